/*
 * Holds the running device's API level, named API level numbers to compare it with, and a -1
 * marker for an absent resource id.
 */
package com.velnedor.commonutils.commoninterface;

public interface CommonDefineInterface
{
    /**
     * Read from Build.VERSION.SDK_INT when the interface is initialized.
     */
    public static final int SDK_LEVEL = android.os.Build.VERSION.SDK_INT;

    public static final int SDK_6_0 = 23;

    public static final int SDK_5_1 = 22;

    public static final int SDK_5_0 = 21;

    public static final int SDK_4_4 = 19;

    public static final int SDK_4_3 = 18;

    public static final int SDK_4_2 = 17;

    public static final int SDK_4_1 = 16;

    public static final int SDK_4_0_3 = 15;

    public static final int SDK_4_0 = 14;

    public static final int NONE_RES_ID = (-1);
}
