/*
 * Frees the pixel memory of a bitmap shown in an ImageView; null views and drawables other than
 * BitmapDrawable are left alone.
 */
package com.velnedor.graphic;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class BitmapRecycleUtils {
	/**
	 * Detaches and recycles the bitmap an ImageView shows, if it shows one.
	 */
	public static void recycleBitmapInsideImageView(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// The view lets go of the drawable before the recycle, so it never draws a recycled
			// bitmap.
			imageView.setImageDrawable(null);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
