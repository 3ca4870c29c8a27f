/*
 * Robolectric tests with native graphics for ViewGraphicProcess. The first builds a page from a
 * text box image on disk, an image dragged in a MatrixTransformImageView and placed in a
 * DragImageView, and a stroke bitmap, then checks pixels where each layer should be. The second
 * checks which files savePackFile lists and in what order.
 */
package com.velnedor.commonui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnedor.commonui.dragimage.DragImage;
import com.velnedor.commonui.dragimage.DragImageView;
import com.velnedor.commonui.metadata.TextBox;
import com.velnedor.commonui.transformimageview.MatrixTransformImageView;
import com.velnedor.graphic.GraphicUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageCompositeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A solid square bitmap of the given colour, size by size pixels.
	 */
	private static Bitmap square(int color, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * The page holds its background, the placed images, the text box images at their left/top
	 * and the strokes; an image moved by the finger keeps that move when it is placed.
	 */
	@Test
	public void compositeHoldsLayersAtTheirPlaces() throws Exception {
		// The trailing slash matters, because file names are appended straight to this path.
		String contentFolder = folder.getRoot().getPath() + "/";
		// The file is named after the text box created next, so the compositor finds its image in
		// the content folder.
		GraphicUtils.saveBitmapToFile(square(Color.RED, 10), contentFolder + "box1.png", 2);
		TextBox textBox = new TextBox("box1");
		// With a 10 px image this covers x 20 to 29 and y 30 to 39, so (25, 35) is red and (35,
		// 35) is blank page.
		textBox.setPosition(20, 30);
		List<TextBox> textBoxes = new ArrayList<TextBox>();
		textBoxes.add(textBox);

		MatrixTransformImageView preview = new MatrixTransformImageView(RuntimeEnvironment.getApplication(), null);
		preview.setImageBitmap(square(Color.BLUE, 10));
		preview.drawImage(11002);
		// The 10 px image starts centred in the 200 by 100 view: left (200-10)/2 = 95, top
		// (100-10)/2 = 45.
		preview.layout(0, 0, 200, 100);
		preview.enableTransform(true);
		long t = SystemClock.uptimeMillis();
		// The drag goes from (100, 50) to (160, 70), a move of +60 and +20.
		preview.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		preview.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, 70, 0));
		preview.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160, 70, 0));
		DragImage moved = preview.getCurrentDragImage();
		// The drag moves left from 95 to 95 + 60 = 155.
		assertEquals(155, moved.getImageRect().left);
		// The drag moves top from 45 to 45 + 20 = 65.
		assertEquals(65, moved.getImageRect().top);

		DragImageView imageView = new DragImageView(RuntimeEnvironment.getApplication(), null);
		imageView.layout(0, 0, 200, 100);
		imageView.addDragImage(moved);
		// A transparent stroke layer with a single green pixel, so only (5, 5) tells whether
		// strokes are drawn.
		Bitmap strokes = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		strokes.setPixel(5, 5, Color.GREEN);

		ViewGraphicProcess processor = new ViewGraphicProcess(200, 100);
		processor.createBlankBitmap();
		processor.setPageContentFolderPath(contentFolder);
		Bitmap page = processor.getCompositeBitmap(imageView.getViewBitmap(), null, textBoxes, strokes);
		assertEquals(Color.RED, page.getPixel(25, 35));
		// The page's blank background is white wherever no layer covers it.
		assertEquals(Color.WHITE, page.getPixel(35, 35));
		// (160, 70) lies inside the moved image, which spans 155 to 164 by 65 to 74.
		assertEquals(Color.BLUE, page.getPixel(160, 70));
		// The image's starting spot is white, so the image was placed where the drag left it.
		assertEquals(Color.WHITE, page.getPixel(100, 50));
		assertEquals(Color.GREEN, page.getPixel(5, 5));

		imageView.undoDragImage();
		// Undo removes the image from the view's bitmap, leaving that spot transparent.
		assertEquals(Color.TRANSPARENT, imageView.getViewBitmap().getPixel(160, 70));
	}

	/** The pack file of an upload lists its page files in page order. */
	@Test
	public void packFileListsPageFiles() throws Exception {
		File root = folder.getRoot();
		// "up_10" before "up_2" in name order tests numeric page order; "other_1" has a different
		// prefix and must be left out.
		for (String name : new String[] { "up_10.png", "up_2.png", "up_1.png", "other_1.png" }) {
			new File(root, name).createNewFile();
		}
		ViewGraphicProcess processor = new ViewGraphicProcess(10, 10);
		// The pack is written into the same folder as the page files and named after their prefix.
		processor.savePackFile(new File(root, "up.apack").getPath());
		assertEquals(51001, processor.getMessageID());
		assertArrayEquals(new String[] { "up_1.png", "up_2.png", "up_10.png" },
				Files.readAllLines(new File(root, "up.apack").toPath()).toArray(new String[0]));
	}
}
