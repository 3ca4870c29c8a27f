/*
 * Holds one text box's text, font index, style flags, colour with a separate alpha, and its pixel
 * place and size. The copy constructor copies every field one by one, so any new field must be
 * added there too. The three style ids are the keys that convertTextStyleToString and
 * setTextStyleFromString switch on to turn one style flag into "true" or "false" and back.
 */
package com.velnedor.commonui.metadata;

/**
 * One text box of a page: its text, look and place on the page (pixels).
 * Equality stays identity, so lists find and remove the very box they hold.
 */
public class TextBox {
	/**
	 * Style ids: any other id reads as false and is ignored when set.
	 */
	public static final int TEXT_STYLE_BOLD = 75001;
	public static final int TEXT_STYLE_ITALIC = 75002;
	public static final int TEXT_STYLE_UNDERLINE = 75003;

	/**
	 * Stays null unless given by a constructor or the setter; nothing here checks it.
	 */
	private String viewMetaID = null;
	private int stackViewResourceID = 0;
	private String text = "";
	/**
	 * The default size in pixels, used until a real size is set, e.g. by
	 * TextViewUtils.updateTextBoxViewAttributes.
	 */
	private float textSize = 30;
	/**
	 * The colour starts at 0 and the alpha at a full 255; this class never reads the alpha bits of
	 * the colour int.
	 */
	private int textColor = 0;
	private int textAlpha = 255;
	private int textFontIndex = 0;
	private boolean isTextStyleBold = false;
	private boolean isTextStyleItalic = false;
	private boolean isTextStyleUnderline = false;
	/**
	 * Pixels on the page. Width and height are set only together through setDimension; left and
	 * top can also be set together through setPosition.
	 */
	private int left = 0, top = 0, width = 0, height = 0;

	public TextBox() {
	}

	public TextBox(String viewMetaID) {
		this.viewMetaID = viewMetaID;
	}

	/**
	 * The copy is field by field; the text String is shared, since strings cannot change.
	 */
	public TextBox(TextBox textBox) {
		viewMetaID = textBox.viewMetaID;
		stackViewResourceID = textBox.stackViewResourceID;
		text = textBox.text;
		textSize = textBox.textSize;
		textColor = textBox.textColor;
		textAlpha = textBox.textAlpha;
		textFontIndex = textBox.textFontIndex;
		isTextStyleBold = textBox.isTextStyleBold;
		isTextStyleItalic = textBox.isTextStyleItalic;
		isTextStyleUnderline = textBox.isTextStyleUnderline;
		left = textBox.left;
		top = textBox.top;
		width = textBox.width;
		height = textBox.height;
	}

	public String getViewMetaID() {
		return viewMetaID;
	}
	public void setViewMetaID(String viewMetaID) {
		this.viewMetaID = viewMetaID;
	}
	public int getStackViewResourceID() {
		return stackViewResourceID;
	}
	public void setStackViewResourceID(int stackViewResourceID) {
		this.stackViewResourceID = stackViewResourceID;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	/** Text size in pixels. */
	public float getTextSize() {
		return textSize;
	}
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	/** RGB colour; the alpha is kept apart in textAlpha. */
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public int getTextAlpha() {
		return textAlpha;
	}
	public void setTextAlpha(int textAlpha) {
		this.textAlpha = textAlpha;
	}
	public int getTextFontIndex() {
		return textFontIndex;
	}
	public void setTextFontIndex(int textFontIndex) {
		this.textFontIndex = textFontIndex;
	}
	public boolean isTextStyleBold() {
		return isTextStyleBold;
	}
	public void setTextStyleBold(boolean isTextStyleBold) {
		this.isTextStyleBold = isTextStyleBold;
	}
	public boolean isTextStyleItalic() {
		return isTextStyleItalic;
	}
	public void setTextStyleItalic(boolean isTextStyleItalic) {
		this.isTextStyleItalic = isTextStyleItalic;
	}
	public boolean isTextStyleUnderline() {
		return isTextStyleUnderline;
	}
	public void setTextStyleUnderline(boolean isTextStyleUnderline) {
		this.isTextStyleUnderline = isTextStyleUnderline;
	}

	/**
	 * @param textStyle	75001 bold, 75002 italic, 75003 underline
	 * @return "true" or "false", as read back by setTextStyleFromString
	 */
	public String convertTextStyleToString(int textStyle) {
		switch (textStyle) {
		case TEXT_STYLE_BOLD:
			return Boolean.toString(isTextStyleBold);
		case TEXT_STYLE_ITALIC:
			return Boolean.toString(isTextStyleItalic);
		case TEXT_STYLE_UNDERLINE:
			return Boolean.toString(isTextStyleUnderline);
		// Unknown style ids read as off.
		default:
			return Boolean.toString(false);
		}
	}

	public void setTextStyleFromString(int textStyle, String value) {
		// Boolean.parseBoolean ignores case and gives false for null. So " TRUE " turns the style
		// on, while null, "yes" or "1" turn it off; an unknown style id changes nothing.
		boolean isOn = Boolean.parseBoolean(value == null ? null : value.trim());
		switch (textStyle) {
		case TEXT_STYLE_BOLD:
			isTextStyleBold = isOn;
			break;
		case TEXT_STYLE_ITALIC:
			isTextStyleItalic = isOn;
			break;
		case TEXT_STYLE_UNDERLINE:
			isTextStyleUnderline = isOn;
			break;
		}
	}

	public int getLeft() {
		return left;
	}
	public void setLeft(int left) {
		this.left = left;
	}
	public int getTop() {
		return top;
	}
	public void setTop(int top) {
		this.top = top;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public void setPosition(int left, int top) {
		this.left = left;
		this.top = top;
	}
	public void setDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
