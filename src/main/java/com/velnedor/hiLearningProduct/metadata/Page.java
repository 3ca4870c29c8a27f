/*
 * Pairs a page's image file name, fixed at construction, with an in-memory bitmap; getImage
 * returns null while no bitmap is held.
 */
package com.velnedor.hiLearningProduct.metadata;

import android.graphics.Bitmap;

/**
 * A workbook page, known by its image file name.
 */
public class Page
{
	private String filename;
	private Bitmap image;

	public Page(String filename)
	{
		this.filename = filename;
	}

	public String getFilename()
	{
		return filename;
	}

	/**
	 * @return	the page image held in memory, null when none is held
	 */
	public Bitmap getImage()
	{
		return image;
	}
}
