/*
 * Reports free space on the primary external storage, in whole megabytes, as a value or as a log
 * line.
 */
package com.velnedor.commonutils.device;

import android.os.Environment;
import android.os.StatFs;

import com.velnedor.commonutils.utils.CommonLogger;

public class StorageInfoUtils
{
	private StorageInfoUtils(){}

	/**
	 * @return	free space of the primary external storage in MB
	 */
	public static long getPrimaryExternalStorageFreeSpace()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Integer division rounds down: 1.9 MB free gives 1.
		return stat.getAvailableBytes() / (1024 * 1024);
	}

	public static void reportPrimaryExternalStorageFreeSpace()
	{
		CommonLogger.log("StorageInfoUtils", "Storage freespace(MB) left : " + getPrimaryExternalStorageFreeSpace());
	}
}
