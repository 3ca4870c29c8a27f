/*
 * Splits scanned text into trimmed fields with dumpFields, then copies them by position into a new
 * QRCodeServiceInfo in parseFields; both methods are static and keep no state.
 */
package com.velnedor.hiteach.metadata.QRCodeInfo;

import com.velnedor.commonclient.interfacedef.CommonClientInterface;

/**
 * Reads the plain QR code text "className/hostName/userName/hostIP/httpPort/pinCode/rosterID"
 * (the discovery datagram's fields, then the PIN and roster ID, -1 for none).
 */
public class QRCodeServiceInfoUtils implements CommonClientInterface {

	/**
	 * Never null: missing fields stay "" and the roster ID -1.
	 */
	public static QRCodeServiceInfo parseFields(String scanContent) {
		QRCodeServiceInfo serviceInfo = new QRCodeServiceInfo();
		String[] fields = dumpFields(scanContent);
		if (fields == null)
			return serviceInfo;

		// Fields are taken by position, so "A/B/C" sets only the class, host and user names and
		// leaves the rest at their defaults.
		if (fields.length > 0) serviceInfo.setClassName(fields[0]);
		if (fields.length > 1) serviceInfo.setHostName(fields[1]);
		if (fields.length > 2) serviceInfo.setLoginUser(fields[2]);
		if (fields.length > 3) serviceInfo.setHostIP(fields[3]);
		if (fields.length > 4) serviceInfo.setListenPort(fields[4]);
		if (fields.length > 5) serviceInfo.setPinCode(fields[5]);
		if (fields.length > 6) {
			try {
				// A roster field such as "abc" falls back to NULL_INDEX instead of failing the
				// whole scan.
				serviceInfo.setRosterID(Integer.parseInt(fields[6]));
			} catch (NumberFormatException e) {
				serviceInfo.setRosterID(NULL_INDEX);
			}
		}
		return serviceInfo;
	}

	/**
	 * @return the trimmed fields, or null for null content
	 */
	public static String[] dumpFields(String scanContent) {
		if (scanContent == null)
			return null;
		// The limit -1 keeps trailing empty fields, so "a/b//" gives four fields, not two. Blank
		// content gives one empty field, so only the class name is set, to "".
		String[] fields = scanContent.trim().split(COMMON_SERVICE_FIELD_SEPERATOR, -1);
		for (int i = 0; i < fields.length; i++)
			fields[i] = fields[i].trim();
		return fields;
	}
}
