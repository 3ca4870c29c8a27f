/*
 * Robolectric tests that draw on a 100 by 100 UIRenderScribbleView with simulated touch strokes
 * and read single pixels of its drawing bitmap. They cover pen colour and width, undo and redo,
 * stopping and clearing, the eraser, the back-colour eraser and the modified flag.
 */
package com.velnedor.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnedor.commonui.scribbleview.UIRenderScribbleView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScribbleViewTest {
	private UIRenderScribbleView view;

	@Before
	public void setUp() {
		view = new UIRenderScribbleView(RuntimeEnvironment.getApplication(), null);
		view.layout(0, 0, 100, 100);
		view.initialize(false, true);
	}

	/**
	 * A horizontal stroke at height y: down at fromX, one move at the midpoint, up at toX.
	 */
	private void stroke(float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	private int pixel(int x, int y) {
		return view.getDrawingBitmap().getPixel(x, y);
	}

	/** A pen stroke puts its colour on the page bitmap; undo takes it back and redo returns it. */
	@Test
	public void strokeUndoRedo() {
		view.changePaintColor(Color.BLUE);
		// A 6 px line at y = 50 reaches only a few pixels above and below it, so y = 20 stays
		// transparent.
		view.changeStrokeWidth(6);
		stroke(10, 90, 50);
		assertEquals(Color.BLUE, pixel(50, 50));
		assertEquals(Color.TRANSPARENT, pixel(50, 20));
		assertTrue(view.isModified());

		view.undoDraw();
		assertEquals(Color.TRANSPARENT, pixel(50, 50));
		view.redoDraw();
		assertEquals(Color.BLUE, pixel(50, 50));

		view.stopDraw();
		// After stopDraw a stroke leaves no mark, which the next assertion checks.
		stroke(10, 90, 20);
		assertEquals(Color.TRANSPARENT, pixel(50, 20));
		view.clearDraw();
		assertEquals(Color.TRANSPARENT, pixel(50, 50));
		// clearDraw also resets the modified flag, not just the pixels.
		assertTrue(!view.isModified());
	}

	/** The eraser clears the strokes under it; the back-colour eraser paints white instead. */
	@Test
	public void erasers() {
		view.changeStrokeWidth(10);
		// Drawn with the view's starting colour, which the assertion at (15, 50) expects to be
		// red.
		stroke(10, 90, 50);
		view.eraserDraw(25);
		// The eraser stroke covers x 40 to 60, so (50, 50) is cleared and (15, 50) keeps the red
		// line.
		stroke(40, 60, 50);
		assertEquals(Color.TRANSPARENT, pixel(50, 50));
		assertEquals(Color.RED, pixel(15, 50));

		view.drawBackColor();
		stroke(10, 20, 50);
		// The back-colour eraser leaves white pixels, not transparent ones.
		assertEquals(Color.WHITE, pixel(15, 50));
		view.changePaintColor(Color.GREEN);
		// Choosing a colour after the back-colour eraser brings back normal pen drawing.
		stroke(10, 90, 80);
		assertEquals(Color.GREEN, pixel(50, 80));
	}
}
