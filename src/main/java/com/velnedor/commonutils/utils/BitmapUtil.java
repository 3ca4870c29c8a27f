/*
 * Resizes a bitmap to a target width, scaling the height by the same ratio.
 */
package com.velnedor.commonutils.utils;

import android.graphics.Bitmap;

public class BitmapUtil
{
	private BitmapUtil(){}

	/**
	 * Scale to the target width, keeping the aspect ratio. When a new bitmap is made the source
	 * is recycled; a bitmap already at that width (or null) is returned as it is.
	 */
	public static Bitmap scaleImage(Bitmap source, int targetWidth)
	{
		if ((source == null) || (source.getWidth() == targetWidth))
			return source;
		// Example: 400x300 scaled to width 200 gives round(300 * 200 / 400) = 150.
		int targetHeight = Math.round((float) source.getHeight() * targetWidth / source.getWidth());
		Bitmap scaled = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
		// The guard keeps the bitmap being returned from being recycled; callers must stop using
		// the source once it differs from the result.
		if (scaled != source)
			source.recycle();
		return scaled;
	}
}
