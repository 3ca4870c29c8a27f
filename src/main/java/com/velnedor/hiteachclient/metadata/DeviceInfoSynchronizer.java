/*
 * Keeps a device identifier in one private file in the Context's file storage. Saving overwrites
 * the file with the ID on a single line. Loading returns that first line, or null when the file is
 * missing or reading fails, so callers must treat null as having no stored ID.
 */
package com.velnedor.hiteachclient.metadata;

import android.content.Context;

import com.velnedor.commonutils.utils.CommonLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class DeviceInfoSynchronizer {
	
	private static final String DEVICE_ID_FILENAME = "device.id";
	private Context context;
	
	public DeviceInfoSynchronizer(Context context) {
		this.context = context;
	}
	
	public String loadDeviceIDFromFile() {
		String deviceID = null;
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(context.openFileInput(DEVICE_ID_FILENAME)));
			
			// readLine returns null for an empty file, so an empty file also yields null.
			deviceID = reader.readLine();	// Only need to load first line as deviceID
			
		} catch (FileNotFoundException fe) {
			CommonLogger.log(getClass().getSimpleName(), "loadDeviceIDFromFile : device meta file not existed!");
		} catch (IOException e) {
			CommonLogger.log(getClass().getSimpleName(), "loadDeviceIDFromFile : " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return deviceID;
	}
	
	public void saveDeviceIDToFile(String deviceID) {
		PrintWriter writer = null;
		
		try {
			// Mode 0 is Context.MODE_PRIVATE, which replaces any existing content instead of
			// appending to it.
			writer = new PrintWriter(context.openFileOutput(DEVICE_ID_FILENAME, 0));
			
			// println writes a null ID as the text "null", and a later load returns that string
			// rather than null.
			writer.println(deviceID);
		} catch (FileNotFoundException fe) {
			CommonLogger.log(getClass().getSimpleName(), "saveDeviceIDToFile : device meta file not existed!");
		} catch (Exception e) {
			CommonLogger.log(getClass().getSimpleName(), "saveDeviceIDToFile : " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Closing flushes the output. PrintWriter reports write failures only through
			// checkError, so such failures never reach the catch blocks above.
			if (writer != null)
				writer.close();
		}
	}
}
