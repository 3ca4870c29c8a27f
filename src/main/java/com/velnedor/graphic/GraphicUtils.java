/*
 * Decodes image files into bitmaps, optionally downsampled, and compresses bitmaps back to files;
 * instead of throwing, each call records its outcome code in one static field that callers read
 * afterwards.
 */
package com.velnedor.graphic;

import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.graphic.interfacedef.GraphicInterface;

/**
 * Loads, scales and saves bitmap files. The result code of the last call is kept in a static
 * field for getStaticMessageID.
 */
public class GraphicUtils implements GraphicInterface {
	/**
	 * Shared by every caller and thread; read it right after the call, since the next load or save
	 * replaces it.
	 */
	private static int staticMessageID = 0;

	public static int getStaticMessageID() {
		return staticMessageID;
	}

	/**
	 * @return the bitmap, or null on failure (54005 when out of memory, 54002 otherwise)
	 */
	public static Bitmap loadFileToBitmap(String filePath) {
		return scaleFileToBitmap(filePath, 1);
	}

	/**
	 * Decodes the file at 1/sampleSize of its size.
	 */
	public static Bitmap scaleFileToBitmap(String filePath, int sampleSize) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Example: a sampleSize of 2 decodes a 2000 x 1000 file as 1000 x 500, a quarter of
			// the memory.
			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(filePath, options);
			staticMessageID = (bitmap != null) ? LOAD_FILE_SUCCESS : LOAD_FILE_FAILURE;
		} catch (OutOfMemoryError e) {
			staticMessageID = OUT_OF_MEMORY_ERROR;
			CommonLogger.log("GraphicUtils", "load file out of memory : " + filePath);
		}
		return bitmap;
	}

	/**
	 * @param type	1 = JPG, 2 = PNG, 3 = WEBP; sets 54003 on success and 54004 on failure
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String filePath, int type) {
		Bitmap.CompressFormat format = (type == COMPRESSION_TYPE_JPG) ? Bitmap.CompressFormat.JPEG
				: (type == COMPRESSION_TYPE_WEBP) ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG;
		// Failure is recorded before the checks, so a null or recycled bitmap, a stream error or a
		// false compress result all leave the failure code.
		staticMessageID = SAVE_FILE_FAILURE;
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(filePath)) {
			if (bitmap.compress(format, 100, out)) {
				staticMessageID = SAVE_FILE_SUCCESS;
			}
		} catch (IOException e) {
			CommonLogger.log("GraphicUtils", "save file fail : " + e.getMessage());
		}
	}
}
