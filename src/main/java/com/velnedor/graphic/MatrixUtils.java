/*
 * Finds the integer bounding box a width-by-height image occupies after a Matrix transform, such
 * as scaling or rotation.
 */
package com.velnedor.graphic;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class MatrixUtils {
	/**
	 * Maps the rectangle (0, 0, width, height) through the matrix into boundary.
	 */
	public static void convertImageBoundaryFromMatrix(Rect boundary, int width, int height, Matrix matrix) {
		RectF rect = new RectF(0, 0, width, height);
		matrix.mapRect(rect);
		rect.round(boundary);
	}
}
