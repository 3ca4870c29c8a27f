/*
 * Shared graphics constants: aspect ratios, alignment codes, compression format numbers, and
 * result codes for loading, saving, scaling and rotating images.
 */
package com.velnedor.graphic.interfacedef;

public interface GraphicInterface
{
	/**
	 * Ratios are short side over long side: 9/16 = 0.5625, 10/16 = 0.625, 3/4 = 0.75.
	 */
	public static final float RATIO_16_TO_9  = 0.5625f;
	public static final float RATIO_16_TO_10 = 0.625f;
	public static final float RATIO_4_TO_3   = 0.75f;

	/**
	 * Negative, so it cannot be mistaken for a real ratio, which is always positive.
	 */
	public static final float EMPTY_RATIO = -1f;

	public static final int LEFT_ALIGNMENT   = 6801;
	public static final int CENTER_ALIGNMENT = 6802;
	public static final int RIGHT_ALIGNMENT  = 6803;
	public static final int LEFT_TOP_ALIGNMENT  = 6804;

	/**
	 * Small consecutive numbers 1 to 3, separate from the 54xxx and 55xxx result codes.
	 */
	public static final int COMPRESSION_TYPE_JPG  = 1;
	public static final int COMPRESSION_TYPE_PNG  = 2;
	public static final int COMPRESSION_TYPE_WEBP = 3;

	/**
	 * File load and save results use the 5400x range; scale, byte stream and rotate results use
	 * 5500x.
	 */
	public static final int LOAD_FILE_SUCCESS = 54001;
	public static final int LOAD_FILE_FAILURE = 54002;
	public static final int SAVE_FILE_SUCCESS = 54003;
	public static final int SAVE_FILE_FAILURE = 54004;
	public static final int OUT_OF_MEMORY_ERROR = 54005;

	public final static int SCALE_IMAGE_SUCCESS = 55001;
	public final static int SCALE_IMAGE_FAILURE = 55002;
	public final static int SCALE_FILE_SUCCESS = 55003;
	public final static int SCALE_FILE_FAILURE = 55004;
	public final static int SAVE_BYTESTREAM_SUCCESS = 55005;
	public final static int SAVE_BYTESTREAM_FAILURE = 55006;
	public final static int ROTATE_IMAGE_SUCCESS = 55007;
	public final static int ROTATE_IMAGE_FAILURE = 55008;
}
