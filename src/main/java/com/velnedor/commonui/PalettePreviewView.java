/*
 * Draws a single circle that previews the current pen width or colour at a set centre. Each setter
 * stores its value and invalidates, so onDraw rebuilds the paint from the colour and alpha on the
 * next frame.
 */
package com.velnedor.commonui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the chosen colour and width: a dot of the stroke width, or a colour circle.
 */
public class PalettePreviewView extends View {
	/** A filled dot of the stroke width. */
	public static final int SHAPE_STROKE_SAMPLE = 1001;
	/** A filled colour circle with an outline. */
	public static final int SHAPE_COLOR_CIRCLE = 1002;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Any value other than SHAPE_COLOR_CIRCLE draws the stroke sample.
	 */
	private int shapeType = SHAPE_STROKE_SAMPLE;
	/**
	 * The centre starts at the view origin, so until setPosition is called only a quarter of the
	 * circle shows.
	 */
	private int centerX = 0, centerY = 0;
	private int diameter = 4;
	private int color = Color.BLACK;
	private int colorAlpha = 255;

	public PalettePreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.GRAY);
		outlinePaint.setStrokeWidth(2);
	}

	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
		invalidate();
	}

	/** The centre of the shape in view coordinates. */
	public void setPosition(int x, int y) {
		centerX = x;
		centerY = y;
		invalidate();
	}

	public void setDiameter(int diameter) {
		this.diameter = diameter;
		invalidate();
	}

	/** RGB of the colour; the alpha is set apart by setColorAlpha. */
	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setColorAlpha(int colorAlpha) {
		this.colorAlpha = colorAlpha;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The alpha inside color is dropped; only colorAlpha sets the transparency.
		paint.setColor(Color.argb(colorAlpha, Color.red(color), Color.green(color), Color.blue(color)));
		float radius = diameter / 2f;
		if (shapeType == SHAPE_COLOR_CIRCLE) {
			// The radius shrinks by the 2 px outline width so the outline, drawn centred on the
			// radius, stays inside the diameter: a diameter of 40 gives a radius of 18 and an
			// outline from 17 to 19.
			radius -= outlinePaint.getStrokeWidth();
			canvas.drawCircle(centerX, centerY, radius, paint);
			canvas.drawCircle(centerX, centerY, radius, outlinePaint);
		} else {
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
	}
}
