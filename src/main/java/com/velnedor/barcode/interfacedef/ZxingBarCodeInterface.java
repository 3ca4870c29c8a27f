/*
 * Shared constants for a ZXing barcode scan intent: the action string, mode values, result extra
 * keys and a fixed request code number.
 */
package com.velnedor.barcode.interfacedef;

public interface ZxingBarCodeInterface
{
    /**
     * Mode values below are plain strings, meant to be paired with the SCAN_MODE key.
     */
    public final static String ZXING_BARCODE_CLIENT_ACTION	= "com.google.zxing.client.android.SCAN";
    public final static String PRODUCT_MODE		            = "PRODUCT_MODE";
    public final static String QR_CODE_MODE					= "QR_CODE_MODE";
    public final static String SCAN_MODE					= "SCAN_MODE";
    public final static String SCAN_RESULT					= "SCAN_RESULT";
    public final static String SCAN_RESULT_FORMAT			= "SCAN_RESULT_FORMAT";
    public final static String SCAN_RESULT_BYTES			= "SCAN_RESULT_BYTES";

    public final static int QR_SCAN_REQUEST_CODE         	= 78701;
}
