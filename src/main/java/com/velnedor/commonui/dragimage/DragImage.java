/*
 * Holds one image placed on a page: its bitmap, a matrix that places it in view coordinates, an
 * optional source file path and a stack image view ID.
 */
package com.velnedor.commonui.dragimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.velnedor.graphic.MatrixUtils;

/**
 * An image placed on a page: its bitmap, the matrix that places it (view coordinates) and the
 * file it came from.
 */
public class DragImage {
	private Bitmap bitmap;
	private Matrix imageMatrix;
	private String filePath = null;
	private int stackImageViewID = 0;

	public DragImage(Bitmap bitmap, Matrix imageMatrix) {
		// The bitmap is kept as given, not copied.
		this.bitmap = bitmap;
		// The matrix is copied, so later changes to the caller's matrix do not move this image.
		// getImageMatrix hands out this copy itself, so changes made through it do.
		this.imageMatrix = new Matrix(imageMatrix);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Matrix getImageMatrix() {
		return imageMatrix;
	}

	/**
	 * @return the bitmap bounds mapped through the image matrix
	 */
	public Rect getImageRect() {
		Rect rect = new Rect();
		MatrixUtils.convertImageBoundaryFromMatrix(rect, bitmap.getWidth(), bitmap.getHeight(), imageMatrix);
		return rect;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setStackImageViewID(int stackImageViewID) {
		this.stackImageViewID = stackImageViewID;
	}
}
