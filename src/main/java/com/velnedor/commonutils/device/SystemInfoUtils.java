/*
 * Memory figures in megabytes: heap limit and heap in use from Runtime, and device total from
 * /proc/meminfo. The report methods log max, used and their difference under a tag and label.
 */
package com.velnedor.commonutils.device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import com.velnedor.commonutils.utils.CommonLogger;

public class SystemInfoUtils
{
	/**
	 * A float, so the divisions keep fractions of a megabyte.
	 */
	private static final float MB = 1024f * 1024f;

	private SystemInfoUtils(){}

	/**
	 * @return	the most heap memory this app may use, in MB
	 */
	public static float getAppHeapMemorySize()
	{
		return Runtime.getRuntime().maxMemory() / MB;
	}

	/**
	 * @return	heap memory this app uses now, in MB
	 */
	public static float getAppUsedMemorySize()
	{
		Runtime runtime = Runtime.getRuntime();
		// This is the part of the heap taken now that is allocated; heap not yet claimed from the
		// system is not counted.
		return (runtime.totalMemory() - runtime.freeMemory()) / MB;
	}

	/**
	 * @return	total memory of the device in MB (MemTotal of /proc/meminfo), 0 when unreadable
	 */
	public static long getDeviceTotalMemory()
	{
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo")))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				// /proc/meminfo gives MemTotal in kB; stripping every non-digit leaves that
				// number, and 2048000 kB / 1024 gives 2000 MB.
				if (line.startsWith("MemTotal:"))
					return Long.parseLong(line.replaceAll("\\D+", "")) / 1024;
			}
		}
		catch (IOException | NumberFormatException e)
		{
			CommonLogger.log("SystemInfoUtils", "Read /proc/meminfo failed : " + e.getMessage());
		}
		// Reached when no MemTotal line is found or reading or parsing fails.
		return 0;
	}

	public static void reportMemoryUsage()
	{
		reportMemoryUsage("SystemInfoUtils", "");
	}

	public static void reportMemoryUsage(String label)
	{
		reportMemoryUsage("SystemInfoUtils", label);
	}

	public static void reportMemoryUsage(String tag, String label)
	{
		float heap = getAppHeapMemorySize();
		float used = getAppUsedMemorySize();
		// Available is the room left before the heap limit, not free system memory.
		CommonLogger.log(tag, label + " App memory (MB) max = " + heap + " used = " + used
				+ " available = " + (heap - used));
	}
}
