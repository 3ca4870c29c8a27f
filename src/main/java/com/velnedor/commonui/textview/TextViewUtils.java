/*
 * Static helpers map a font index to a Typeface, set bold, italic and underline on a Paint, and
 * stack text boxes vertically. An instance wraps one TextView. calculcateTextBoundary lays out its
 * text with the view's own TextPaint and keeps the StaticLayout. getTextImage draws that layout
 * into a bitmap, and updateTextBoxViewAttributes turns it into a TextBox size and centred
 * position. The kept layout is not refreshed when the text changes, so calculcateTextBoundary must
 * run again after the view's text or paint change.
 */
package com.velnedor.commonui.textview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

import com.velnedor.commonui.metadata.TextBox;
import com.velnedor.commonutils.utils.CommonLogger;

/**
 * Text styles of text views, and the text boxes and images made from a text view: its text laid
 * out with its own paint, wrapped at a maximum width.
 */
public class TextViewUtils {
	/** Font names in the order of the font indexes kept in a TextBox. */
	public static final String[] FONT_TYPEFACE_ARRAY = { "Default", "Sans Serif", "Serif", "Monospace" };
	/**
	 * Same order as FONT_TYPEFACE_ARRAY, so a font index names and picks the same font.
	 */
	private static final Typeface[] FONT_TYPEFACES = { Typeface.DEFAULT, Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE };
	/** The skew of the fake italic style. */
	public static final float ITALIC_TEXT_SKEW = -0.25f;

	private TextView textView;
	private int maxWidth;
	private boolean isTextViewResized;
	private StaticLayout textLayout = null;
	private boolean isDebugMode = false;

	/** The text wraps at the text view's own maximum width. */
	public TextViewUtils(TextView textView) {
		this(textView, textView.getMaxWidth(), false);
	}

	/**
	 * @param maxWidth			the width the text wraps at
	 * @param isTextViewResized	also give the text view the measured size
	 */
	public TextViewUtils(TextView textView, int maxWidth, boolean isTextViewResized) {
		this.textView = textView;
		this.maxWidth = maxWidth;
		this.isTextViewResized = isTextViewResized;
	}

	public static Typeface getTextFont(int fontIndex) {
		// An index out of range, e.g. -1 or 4, falls back to the default typeface.
		return (fontIndex >= 0 && fontIndex < FONT_TYPEFACES.length) ? FONT_TYPEFACES[fontIndex] : Typeface.DEFAULT;
	}

	public static void setTextFont(TextView textView, int fontIndex) {
		textView.setTypeface(getTextFont(fontIndex));
	}

	public static void setTextPaintBoldStyle(Paint paint, boolean isBold) {
		paint.setFakeBoldText(isBold);
	}

	public static void setTextPaintItalicStyle(Paint paint, boolean isItalic) {
		paint.setTextSkewX(isItalic ? ITALIC_TEXT_SKEW : 0f);
	}

	public static void setTextPaintUnderlineStyle(Paint paint, boolean isUnderline) {
		paint.setUnderlineText(isUnderline);
	}

	/**
	 * Places the boxes one under another in their order, centred in the display height; when
	 * they are together taller than the display they overlap evenly to fit.
	 */
	public static void adjustTextBoxGroupVerticalPosition(TextBox[] textBoxes, int displayHeight) {
		int totalHeight = 0;
		for (TextBox textBox : textBoxes) {
			totalHeight += textBox.getHeight();
		}
		float step = 1f;
		// Boxes that fit are centred; e.g. a display 1000 high with boxes 300, 300 and 300 tall
		// gives tops 50, 350 and 650.
		float top = Math.max(0, (displayHeight - totalHeight) / 2f);
		// When the boxes are too tall, the last box keeps its full height and the others share the
		// rest. E.g. on a display 600 high with the same boxes, step is (600 - 300) / (900 - 300)
		// = 0.5 and top starts at 0. That gives tops 0, 150 and 300, and the last box ends at 600.
		// A single box taller than the display is only put at 0.
		if (totalHeight > displayHeight && textBoxes.length > 1) {
			int lastHeight = textBoxes[textBoxes.length - 1].getHeight();
			step = (float) Math.max(0, displayHeight - lastHeight) / Math.max(1, totalHeight - lastHeight);
		}
		for (TextBox textBox : textBoxes) {
			// Each top is rounded from the running float top, so rounding errors do not add up.
			textBox.setTop(Math.round(top));
			top += textBox.getHeight() * step;
		}
	}

	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}

	/** Lays the text out at the maximum width; getTextImage draws it. */
	public void calculcateTextBoundary() {
		CharSequence text = textView.getText();
		TextPaint paint = textView.getPaint();
		// A real maximum wraps the text. A value of 0 or below, or Integer.MAX_VALUE, lays the
		// text out at its natural width, with one pixel of room over the ceiled width.
		int wrapWidth = (maxWidth > 0 && maxWidth < Integer.MAX_VALUE) ? maxWidth
				: (int) Math.ceil(Layout.getDesiredWidth(text, paint)) + 1;
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, wrapWidth)).build();
		int width = 1;
		for (int i = 0; i < layout.getLineCount(); i++) {
			width = Math.max(width, (int) Math.ceil(layout.getLineWidth(i)));
		}
		textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).build();
		if (isTextViewResized) {
			// Padding is added because the layout holds only the text.
			textView.setWidth(textLayout.getWidth() + textView.getTotalPaddingLeft() + textView.getTotalPaddingRight());
			textView.setHeight(textLayout.getHeight() + textView.getTotalPaddingTop() + textView.getTotalPaddingBottom());
		}
		if (isDebugMode) {
			CommonLogger.log(getClass().getSimpleName(), "text boundary = " + textLayout.getWidth() + "/" + textLayout.getHeight());
		}
	}

	/** @return the laid-out text on a transparent bitmap of its boundary; the caller owns it */
	public Bitmap getTextImage() {
		// The first call lays the text out; later calls reuse that layout.
		if (textLayout == null) {
			calculcateTextBoundary();
		}
		// The height is at least 1 because Bitmap.createBitmap throws on a zero size; the width is
		// already at least 1.
		Bitmap textImage = Bitmap.createBitmap(textLayout.getWidth(), Math.max(1, textLayout.getHeight()), Bitmap.Config.ARGB_8888);
		textLayout.draw(new Canvas(textImage));
		return textImage;
	}

	/**
	 * @return a new text box of the view's text, pixel size, colour and alpha, with the given font
	 * and styles, of the measured size and centred in the display
	 */
	public TextBox getTextBox(String viewMetaID, int fontIndex, boolean isBold, boolean isItalic,
			boolean isUnderline, Point displaySize) {
		TextBox textBox = new TextBox(viewMetaID);
		// The text is copied as plain characters; spans such as links are not kept.
		textBox.setText(textView.getText().toString());
		textBox.setTextFontIndex(fontIndex);
		textBox.setTextStyleBold(isBold);
		textBox.setTextStyleItalic(isItalic);
		textBox.setTextStyleUnderline(isUnderline);
		updateTextBoxViewAttributes(textBox, displaySize);
		return textBox;
	}

	/**
	 * Gives the box the view's pixel text size, colour and alpha, and the size of its text wrapped
	 * at the maximum width (at most the display width), centred in the display.
	 */
	public void updateTextBoxViewAttributes(TextBox textBox, Point displaySize) {
		int color = textView.getCurrentTextColor();
		textBox.setTextSize(textView.getTextSize());
		// The colour is split in two: e.g. 0x80FF0000 is kept as an opaque 0xFFFF0000 plus an
		// alpha of 128.
		textBox.setTextColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
		textBox.setTextAlpha(Color.alpha(color));
		// The field itself is lowered to the display width, so later calls on this object also
		// wrap there.
		if (maxWidth <= 0 || maxWidth > displaySize.x) {
			maxWidth = displaySize.x;
		}
		calculcateTextBoundary();
		int width = textLayout.getWidth() + textView.getTotalPaddingLeft() + textView.getTotalPaddingRight();
		int height = textLayout.getHeight() + textView.getTotalPaddingTop() + textView.getTotalPaddingBottom();
		textBox.setDimension(width, height);
		// The box is centred and clamped at 0: e.g. a 400 x 100 box on a 1080 x 1920 display goes
		// to 340, 910, and a box wider than the display starts at 0.
		textBox.setPosition(Math.max(0, (displaySize.x - width) / 2), Math.max(0, (displaySize.y - height) / 2));
	}

	/** Drops the text view and the layout; a text image handed out stays with its caller. */
	public void cleanResources() {
		// Nothing here checks for the dropped view, so the object must not be used afterwards.
		textView = null;
		textLayout = null;
	}
}
