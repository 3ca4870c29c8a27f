/*
 * Composes page bitmaps of one canvas size and writes them out as image and pack files. The
 * background is set first by createBlankBitmap, createTransparentBitmap or createExistedBitmap, or
 * is made white on demand. Each getCompositeBitmap draws over a fresh copy of the background,
 * which therefore stays unchanged between calls. The save methods report through messageID and
 * exceptionMessage instead of throwing. The static helpers shrink, rotate, scale and load bitmaps
 * without touching instance state.
 */
package com.velnedor.commonui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.TreeMap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.velnedor.commonui.dragimage.DragImage;
import com.velnedor.commonui.metadata.TextBox;
import com.velnedor.commonutils.commoninterface.MessageInterface;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.graphic.interfacedef.GraphicInterface;

/**
 * Builds page images of a fixed canvas size: a background ("orig") bitmap, with drawing layers,
 * a placed image and text box images composited over it; saves them and writes the pack file
 * that lists the page files of an upload.
 * Bitmaps handed out are owned by the caller; cleanResources only recycles bitmaps made for
 * internal use.
 */
public class ViewGraphicProcess implements GraphicInterface, MessageInterface {
	/**
	 * These result codes are read back through getMessageID. OUT_OF_MEMORY_ERROR, STORAGE_NO_SPACE
	 * and the alignment and compression constants come from the implemented interfaces.
	 */
	public static final int SAVE_IMAGE_SUCCESS = 51001;
	public static final int SAVE_IMAGE_FAILURE = 51002;
	public static final int THUMBNAIL_CREATED = 51007;

	public static final int THUMBNAIL_MAX_WIDTH = 200;
	public static final int THUMBNAIL_MAX_HEIGHT = 150;
	public static final String PACK_FILE_EXTENSION = ".apack";

	/**
	 * The canvas size in pixels; every bitmap created, copied or fitted here is measured against
	 * it.
	 */
	private final int width, height;
	private Context context = null;
	private int blankThumbnailResID = -1;
	private String pageContentFolderPath = "";
	private Bitmap origBitmap = null;
	/** True when origBitmap was made only for compositing and so may be recycled here. */
	private boolean isOrigBitmapInternal = false;
	private int messageID = 0;
	private String exceptionMessage = "";
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	public ViewGraphicProcess(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * @param blankThumbnailResID	the drawable written by createBlankThumbnail
	 */
	public ViewGraphicProcess(int width, int height, Context context, int blankThumbnailResID) {
		this(width, height);
		this.context = context;
		this.blankThumbnailResID = blankThumbnailResID;
	}

	/** The canvas is the activity's display size; -1 for no blank thumbnail drawable. */
	public ViewGraphicProcess(Activity activity, int blankThumbnailResID) {
		this(displayMetrics(activity).widthPixels, displayMetrics(activity).heightPixels, activity, blankThumbnailResID);
	}

	private static DisplayMetrics displayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		UIHelper.getDisplayMetrics(activity, metrics);
		return metrics;
	}

	public int getMessageID() {
		return messageID;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public void setPageContentFolderPath(String pageContentFolderPath) {
		this.pageContentFolderPath = pageContentFolderPath;
	}

	public Bitmap getOrigBitmap() {
		return origBitmap;
	}

	/** A white page of the canvas size; it also becomes the background. */
	public Bitmap createBlankBitmap() {
		Bitmap bitmap = createColorBitmap(Color.WHITE);
		// The bitmap is passed as not internal, so a later background change or cleanResources
		// never recycles this caller-owned bitmap. If creation ran out of memory, the background
		// becomes null and copyOrigBitmap later makes a white one.
		setOrigBitmap(bitmap, false);
		return bitmap;
	}

	/** A transparent bitmap of the canvas size, null when out of memory; it also becomes the background. */
	public Bitmap createTransparentBitmap() {
		Bitmap bitmap = createColorBitmap(Color.TRANSPARENT);
		setOrigBitmap(bitmap, false);
		return bitmap;
	}

	/** A bitmap of the canvas size filled with the colour, null when out of memory. */
	public Bitmap createColorBitmap(int color) {
		try {
			// ARGB_8888 takes 4 bytes a pixel, so a 1280 x 800 canvas needs 4,096,000 bytes. On
			// success, messageID is left as it was.
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(color);
			return bitmap;
		} catch (OutOfMemoryError e) {
			messageID = OUT_OF_MEMORY_ERROR;
			CommonLogger.log(getClass().getSimpleName(), "createColorBitmap : out of memory");
			return null;
		}
	}

	/**
	 * Makes the background from an existing page: a white canvas with the page drawn at its own
	 * size (shrunk to fit if larger) at the given alignment. The page itself is not kept.
	 */
	public Bitmap createExistedBitmap(Bitmap pageBitmap, int alignment) {
		Bitmap bitmap = createColorBitmap(Color.WHITE);
		if (bitmap != null && pageBitmap != null) {
			// The scale is capped at 1, so a page is only ever shrunk: on a 1280 x 800 canvas a
			// 1600 x 1000 page is drawn at 0.8, and a 640 x 400 page at its own size.
			float scale = Math.min(1f, fitScale(pageBitmap));
			drawAligned(new Canvas(bitmap), pageBitmap, alignment, scale);
		}
		// This runs even when bitmap is null, and so drops the earlier background.
		setOrigBitmap(bitmap, false);
		return bitmap;
	}

	/**
	 * @return a new bitmap: the background, layer1, the placed image by its matrix, each text box
	 * image ("<page content folder><viewMetaID>.png") at its left and top, then layer2. Any
	 * argument may be null.
	 */
	public Bitmap getCompositeBitmap(Bitmap layer1, DragImage dragImage, List<TextBox> textBoxList, Bitmap layer2) {
		Bitmap compositeBitmap = copyOrigBitmap();
		if (compositeBitmap == null) {
			return null;
		}
		Canvas canvas = new Canvas(compositeBitmap);
		drawLayer(canvas, layer1);
		if (dragImage != null && dragImage.getBitmap() != null && !dragImage.getBitmap().isRecycled()) {
			canvas.drawBitmap(dragImage.getBitmap(), dragImage.getImageMatrix(), bitmapPaint);
		}
		if (textBoxList != null) {
			for (TextBox textBox : textBoxList) {
				// Each text image is decoded, drawn and recycled before the next, so only one is
				// held at a time. A missing file decodes to null and is logged and skipped.
				Bitmap textImage = BitmapFactory.decodeFile(pageContentFolderPath + textBox.getViewMetaID() + ".png");
				if (textImage != null) {
					canvas.drawBitmap(textImage, textBox.getLeft(), textBox.getTop(), bitmapPaint);
					textImage.recycle();
				} else {
					CommonLogger.log(getClass().getSimpleName(), "no text image of text box " + textBox.getViewMetaID());
				}
			}
		}
		// layer2 is drawn last, so it lies above the placed image and the text boxes.
		drawLayer(canvas, layer2);
		return compositeBitmap;
	}

	/** @return a new bitmap: the background with layer1 then layer2 over it */
	public Bitmap getCompositeBitmap(Bitmap layer1, Bitmap layer2) {
		return getCompositeBitmap(layer1, null, null, layer2);
	}

	/**
	 * @return a new bitmap: the image drawn on the background at the alignment, scaled by ratio, or
	 * fitted into the canvas when ratio is EMPTY_RATIO (-1)
	 */
	public Bitmap getCompositeBitmap(Bitmap image, int alignment, float ratio) {
		Bitmap compositeBitmap = copyOrigBitmap();
		if (compositeBitmap != null && image != null) {
			// Any ratio of 0 or less means fit, and fitting may enlarge: a 640 x 400 image on a
			// 1280 x 800 canvas is drawn at 2.0.
			float scale = (ratio > 0) ? ratio : fitScale(image);
			drawAligned(new Canvas(compositeBitmap), image, alignment, scale);
		}
		return compositeBitmap;
	}

	/** @return a new bitmap of the image scaled, aspect kept, to fit the canvas; null when out of memory */
	public Bitmap resizeBitmapByAspectRatio(Bitmap bitmap) {
		float scale = fitScale(bitmap);
		// Fitting 1600 x 900 to 1280 x 800 gives a scale of min(0.8, 0.889) = 0.8, so the result
		// is 1280 x 720. Math.max(1, ...) keeps a side from rounding to zero.
		return scaleBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)));
	}

	/**
	 * @param type	1 = JPG, 2 = PNG; the result is 51001, 41005 when the storage is full, else 51002
	 */
	public void saveBitmapIntoFile(Bitmap bitmap, String filePath, int type) {
		// messageID starts as failure, so the null check, a false compress and an exception all
		// leave failure without each setting it.
		messageID = SAVE_IMAGE_FAILURE;
		exceptionMessage = "";
		if (bitmap == null || bitmap.isRecycled()) {
			exceptionMessage = "no bitmap to save";
			return;
		}
		// Any type other than JPG gives PNG; the quality of 100 matters only for JPEG.
		Bitmap.CompressFormat format = (type == COMPRESSION_TYPE_JPG) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		File file = new File(filePath);
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (bitmap.compress(format, 100, out)) {
				out.flush();
				messageID = SAVE_IMAGE_SUCCESS;
			}
		} catch (IOException e) {
			setIOFailure(file, e);
		}
	}

	/**
	 * Writes the blank thumbnail drawable (or a white one) as a thumbnail file: 51007 when written.
	 */
	public void createBlankThumbnail(String filePath) {
		Bitmap thumbnail = null;
		if (context != null && blankThumbnailResID != -1) {
			thumbnail = BitmapFactory.decodeResource(context.getResources(), blankThumbnailResID);
		}
		// A white 200 x 150 image is used when no context or resource was given, or the resource
		// did not decode, as after destroy.
		if (thumbnail == null) {
			thumbnail = Bitmap.createBitmap(THUMBNAIL_MAX_WIDTH, THUMBNAIL_MAX_HEIGHT, Bitmap.Config.ARGB_8888);
			thumbnail.eraseColor(Color.WHITE);
		}
		saveBitmapIntoFile(thumbnail, filePath, COMPRESSION_TYPE_PNG);
		if (messageID == SAVE_IMAGE_SUCCESS) {
			messageID = THUMBNAIL_CREATED;
		}
		// The thumbnail is made only here, so it is recycled once written.
		thumbnail.recycle();
	}

	/**
	 * Writes the pack file of an upload: the names of the page files "<name>_<n>.png" beside it
	 * (for "<name>.apack"), one a line in page order. 51001 when written.
	 */
	public void savePackFile(String packFilePath) {
		messageID = SAVE_IMAGE_FAILURE;
		exceptionMessage = "";
		File packFile = new File(packFilePath);
		String packName = packFile.getName();
		// "lesson.apack" gives the prefix "lesson_". A name without the extension keeps its whole
		// name, so "lesson" also gives "lesson_".
		String baseName = (packName.endsWith(PACK_FILE_EXTENSION)
				? packName.substring(0, packName.length() - PACK_FILE_EXTENSION.length()) : packName) + "_";
		File folder = packFile.getAbsoluteFile().getParentFile();
		TreeMap<Integer, String> pageFileMap = new TreeMap<Integer, String>();
		// A missing or unlistable folder gives null here, which leaves the map empty.
		String[] fileNames = (folder != null) ? folder.list() : null;
		if (fileNames != null) {
			for (String fileName : fileNames) {
				if (fileName.startsWith(baseName) && fileName.endsWith(".png")) {
					try {
						// The text between the prefix and ".png" must parse as an integer, so
						// "lesson_a.png" and "lesson_.png" throw and are skipped. The TreeMap
						// sorts by number, so pages 1, 2 and 10 keep that order. "lesson_01.png"
						// and "lesson_1.png" share key 1, and the one listed later wins.
						pageFileMap.put(Integer.valueOf(fileName.substring(baseName.length(), fileName.length() - 4)), fileName);
					} catch (NumberFormatException e) {
						// not a page file of this pack
					}
				}
			}
		}
		try (PrintWriter writer = new PrintWriter(new FileOutputStream(packFile))) {
			for (String fileName : pageFileMap.values()) {
				writer.println(fileName);
			}
			writer.flush();
			// PrintWriter does not throw on write errors, so checkError decides success; the catch
			// only sees the stream failing to open.
			if (!writer.checkError()) {
				messageID = SAVE_IMAGE_SUCCESS;
			}
		} catch (IOException e) {
			setIOFailure(packFile, e);
		}
	}

	/** Drops the working bitmaps; bitmaps handed to callers stay usable. */
	public void cleanResources() {
		// The background is recycled only if it was made here; a caller-owned one is just dropped.
		setOrigBitmap(null, false);
	}

	public void destroy() {
		cleanResources();
		// Without a context, createBlankThumbnail uses its white fallback.
		context = null;
	}

	/** @return a page thumbnail no larger than 200 x 150, aspect kept */
	public static Bitmap shrinkThumbnailBitmap(Bitmap bitmap) {
		return shrinkBitmap(bitmap, THUMBNAIL_MAX_WIDTH, THUMBNAIL_MAX_HEIGHT);
	}

	/**
	 * @return the bitmap shrunk, aspect kept, to fit maxWidth x maxHeight (a new bitmap), the
	 * bitmap itself when it fits already, or null on failure
	 */
	public static Bitmap shrinkBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		// 800 x 600 gives min(0.25, 0.25) = 0.25, so 200 x 150; 400 x 100 gives min(0.5, 1.5) =
		// 0.5, so 200 x 50.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1f) {
			// The same instance comes back, so a caller must not recycle both the input and the
			// result as if they were distinct.
			return bitmap;
		}
		return scaleBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)));
	}

	/** @return the bitmap turned clockwise by degrees, null when out of memory */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			CommonLogger.log("ViewGraphicProcess", "rotateBitmap : out of memory");
			return null;
		}
	}

	/** @return the decoded file, null on failure */
	public static Bitmap loadFileIntoBitmap(String filePath) {
		try {
			return BitmapFactory.decodeFile(filePath);
		} catch (OutOfMemoryError e) {
			CommonLogger.log("ViewGraphicProcess", "loadFileIntoBitmap : out of memory " + filePath);
			return null;
		}
	}

	private static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		try {
			Bitmap scaled = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(scaled);
			// The canvas is scaled and the source drawn at 0, 0 with filtering, so it fills the
			// new bitmap even when the width and height scale differently.
			canvas.scale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
			canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
			return scaled;
		} catch (OutOfMemoryError e) {
			CommonLogger.log("ViewGraphicProcess", "scaleBitmap : out of memory");
			return null;
		}
	}

	private void setOrigBitmap(Bitmap bitmap, boolean isInternal) {
		// Only a background made here is recycled, and never when the same bitmap is set again or
		// it is already recycled.
		if (isOrigBitmapInternal && origBitmap != null && origBitmap != bitmap && !origBitmap.isRecycled()) {
			origBitmap.recycle();
		}
		origBitmap = bitmap;
		isOrigBitmapInternal = isInternal;
	}

	/** The background to composite on; a white page when none was made. */
	private Bitmap copyOrigBitmap() {
		try {
			if (origBitmap == null || origBitmap.isRecycled()) {
				// This also covers a background the caller has recycled; the new white page is
				// marked internal, so the next change frees it.
				setOrigBitmap(createColorBitmap(Color.WHITE), true);
			}
			return (origBitmap == null) ? null : origBitmap.copy(Bitmap.Config.ARGB_8888, true);
		} catch (OutOfMemoryError e) {
			messageID = OUT_OF_MEMORY_ERROR;
			CommonLogger.log(getClass().getSimpleName(), "composite : out of memory");
			return null;
		}
	}

	private void drawLayer(Canvas canvas, Bitmap layer) {
		if (layer != null && !layer.isRecycled()) {
			canvas.drawBitmap(layer, 0, 0, bitmapPaint);
		}
	}

	private float fitScale(Bitmap bitmap) {
		return Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
	}

	private void drawAligned(Canvas canvas, Bitmap image, int alignment, float scale) {
		float imageWidth = image.getWidth() * scale, imageHeight = image.getHeight() * scale;
		// top defaults to vertically centred, and only LEFT_TOP moves it to 0. Values other than
		// the three named ones centre horizontally: 640 x 400 on a 1280 x 800 canvas lands at
		// (320, 200) when centred and at (640, 200) when right-aligned.
		float left, top = (height - imageHeight) / 2;
		if (alignment == LEFT_ALIGNMENT || alignment == LEFT_TOP_ALIGNMENT) {
			left = 0;
			if (alignment == LEFT_TOP_ALIGNMENT) {
				top = 0;
			}
		} else if (alignment == RIGHT_ALIGNMENT) {
			left = width - imageWidth;
		} else {
			left = (width - imageWidth) / 2;
		}
		canvas.drawBitmap(image, null, new RectF(left, top, left + imageWidth, top + imageHeight), bitmapPaint);
	}

	private void setIOFailure(File file, IOException e) {
		File folder = file.getAbsoluteFile().getParentFile();
		// The limit is in megabytes and is multiplied as a long, so the byte count cannot overflow
		// an int. A missing folder reports a plain failure.
		boolean noSpace = (folder != null && folder.exists() && folder.getUsableSpace() < STORAGE_SPACE_BOTTOM_LIMIT * 1024L * 1024L);
		messageID = noSpace ? STORAGE_NO_SPACE : SAVE_IMAGE_FAILURE;
		exceptionMessage = e.getMessage();
		CommonLogger.log(getClass().getSimpleName(), "save " + file.getPath() + " fail : " + exceptionMessage);
	}
}
