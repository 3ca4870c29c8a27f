/*
 * Builds one styled text view per TextBox inside a container FrameLayout and lets the user select,
 * drag, border, remove or save them as an image. Each inflated view is renamed to a running ID,
 * and its wrapping layout to that ID plus 10000. The ID is stored back in its TextBox, which is
 * how later lookups find the view. A touch listener on the container hit-tests the TextBox
 * rectangles to choose a selection and arms a second listener on the wrappers. That listener drags
 * the selected view and writes its new position into the TextBox. The TextBox list comes from the
 * PageContentSynchronizer, which is also told about removals, position changes and image saves.
 */
package com.velnedor.hiLearningProduct;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velnedor.commonui.framework.CommonUIViewInterface;
import com.velnedor.commonui.metadata.TextBox;
import com.velnedor.commonui.textview.DragRichTextView;
import com.velnedor.commonui.textview.TextViewUtils;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *從存放在TextBoxList的TextBox物件，一個個內嵌TextView到ViewContainerLayout
 * 
 */

public class TextViewStackHandler implements CommonUIViewInterface {
	Context context;
	private LayoutInflater inflater;
	private DragRichTextView textView = null;
	private DragRichTextView prevSelectedTextView = null;
	private LinearLayout stackTextViewLayout;
	private FrameLayout viewContainerLayout;
	/**
	 * Next ID to assign; it restarts at 10001 in initialize, so the first text view gets 10001 and
	 * its wrapping layout 20001.
	 */
	private int viewResourceID = 10001;
	private int stackTextViewLayoutResID;
	private int stackTextViewID, stackTextViewLayoutID;

	private Point displaySize;
	private int viewMaxWidth;
	private PageContentSynchronizer pageContentSynchronizer = null;
	private List<TextBox> textBoxList = null;
	/**
	 * viewWidth and viewHeight are filled by the container hit test and then reused by the drag
	 * listener as the size of the selected view.
	 */
	private int viewWidth, viewHeight, textColor;
	private String viewTextString = null;

	/**
	 * activePointerId is -1 while no drag pointer is tracked.
	 */
	private int action, actionCode, pointerIndex, activePointerId = -1,
			pointerId;
	private float touchX, touchY, prevTouchX, prevTouchY, viewLeft, viewTop;
	private Rect viewRect = new Rect();
	private TextBox currentSelectedTextBox = null;
	/**
	 * Position of currentSelectedTextBox in textBoxList, or -1 when nothing is selected;
	 * removeSelectedTextView uses it to remove the matching entry.
	 */
	private int currentTouchedViewIndex = -1;
	private boolean isDebugMode = false;
	/**
	 * Set only when the container listener hits a TextBox; until then the wrapper listener ignores
	 * touches.
	 */
	private boolean viewLayoutHandleTouch = false;
	/**
	 * When true, a touch on a TextBox removes it and opens the edit dialog for it, and a touch
	 * elsewhere opens the dialog at the touch point.
	 */
	public boolean isTextSelectMode = false;

	public TextViewStackHandler(Context context, int viewContainerLayoutID,
			int stackTextViewLayoutResID, int stackTextViewID,
			int stackTextViewLayoutID,
			PageContentSynchronizer pageContentSynchronizer) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		viewContainerLayout = (FrameLayout) ((Activity) context)
				.findViewById(viewContainerLayoutID);
		this.stackTextViewLayoutResID = stackTextViewLayoutResID;
		this.stackTextViewID = stackTextViewID;
		this.stackTextViewLayoutID = stackTextViewLayoutID;
		this.pageContentSynchronizer = pageContentSynchronizer;

		// Without a synchronizer the handler works on an empty local list.
		if (pageContentSynchronizer != null) {
			textBoxList = pageContentSynchronizer.getTextBoxList();
		} else {
			textBoxList = new ArrayList<TextBox>();

		}

		displaySize = UIHelper.getCurrentDisplayDimension(context);
		// Text views are capped at the display width unless setViewMaxWidth is called before they
		// are added.
		viewMaxWidth = displaySize.x;
		viewContainerLayout.setOnTouchListener(viewContainerOnTouchListener);
	}

	public void setViewMaxWidth(int viewMaxWidth) {
		this.viewMaxWidth = viewMaxWidth;
	}

	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}

	public void addTextView(TextBox textbox) {

		// Add the Dragging TextView
		inflater.inflate(stackTextViewLayoutResID, viewContainerLayout);
		// Earlier inflated views were already renamed away from stackTextViewID, so this lookup
		// finds the view just inflated; renaming it below keeps that true for the next call.
		textView = (DragRichTextView) viewContainerLayout
				.findViewById(stackTextViewID);
		stackTextViewLayout = (LinearLayout) viewContainerLayout
				.findViewById(stackTextViewLayoutID);
		stackTextViewLayout.setOnTouchListener(viewLayoutOnTouchListener);
		// Italic text gets one trailing space; the alpha comes from the TextBox alpha, while red,
		// green and blue come from its text colour.
		viewTextString = textbox.isTextStyleItalic() ? textbox.getText() + " "
				: textbox.getText();
		textView.setText(viewTextString);
		textColor = textbox.getTextColor();
		textView.setTextColor(Color.argb(textbox.getTextAlpha(),
				Color.red(textColor), Color.green(textColor),
				Color.blue(textColor)));
		// The size is applied in raw pixels, with no density scaling.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textbox.getTextSize());
		TextViewUtils.setTextFont(textView, textbox.getTextFontIndex());
		TextViewUtils.setTextPaintBoldStyle(textView.getPaint(),
				textbox.isTextStyleBold());
		TextViewUtils.setTextPaintItalicStyle(textView.getPaint(),
				textbox.isTextStyleItalic());
		TextViewUtils.setTextPaintUnderlineStyle(textView.getPaint(),
				textbox.isTextStyleUnderline());
		// Stores the ID in the TextBox and advances the counter, linking this TextBox to its view
		// and to its wrapper at that ID plus 10000.
		textView.setId(viewResourceID);
		stackTextViewLayout.setId(viewResourceID + 10000);
		textbox.setStackViewResourceID(viewResourceID++);
		textView.setMaxWidth(viewMaxWidth);
		textView.setAutoLinkMask(Linkify.WEB_URLS);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setX(textbox.getLeft());
		textView.setY(textbox.getTop());
		textView.enableTouchHandle(false);
	}

	/**
	 * Same as addTextView but places the view at xpos/ypos; the TextBox's own left and top are not
	 * changed here.
	 */
	public void addTextViewXY(TextBox textbox, float xpos, float ypos) {

		// Add the Dragging TextView
		inflater.inflate(stackTextViewLayoutResID, viewContainerLayout);
		textView = (DragRichTextView) viewContainerLayout
				.findViewById(stackTextViewID);
		stackTextViewLayout = (LinearLayout) viewContainerLayout
				.findViewById(stackTextViewLayoutID);
		stackTextViewLayout.setOnTouchListener(viewLayoutOnTouchListener);
		viewTextString = textbox.isTextStyleItalic() ? textbox.getText() + " "
				: textbox.getText();
		textView.setText(viewTextString);
		textColor = textbox.getTextColor();
		textView.setTextColor(Color.argb(textbox.getTextAlpha(),
				Color.red(textColor), Color.green(textColor),
				Color.blue(textColor)));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textbox.getTextSize());
		TextViewUtils.setTextFont(textView, textbox.getTextFontIndex());
		TextViewUtils.setTextPaintBoldStyle(textView.getPaint(),
				textbox.isTextStyleBold());
		TextViewUtils.setTextPaintItalicStyle(textView.getPaint(),
				textbox.isTextStyleItalic());
		TextViewUtils.setTextPaintUnderlineStyle(textView.getPaint(),
				textbox.isTextStyleUnderline());
		textView.setId(viewResourceID);
		stackTextViewLayout.setId(viewResourceID + 10000);
		textbox.setStackViewResourceID(viewResourceID++);
		textView.setMaxWidth(viewMaxWidth);
		textView.setAutoLinkMask(Linkify.WEB_URLS);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setX(xpos);
		textView.setY(ypos);
		textView.enableTouchHandle(false);
	}

	/**
	 * Removes the selected wrapper from the container and the TextBox at currentTouchedViewIndex
	 * through the synchronizer, then clears the selection so a second call does nothing.
	 */
	public void removeSelectedTextView() {
		if (currentSelectedTextBox != null
				&& currentTouchedViewIndex != -1) {
			stackTextViewLayout = (LinearLayout) viewContainerLayout
					.findViewById(currentSelectedTextBox.getStackViewResourceID() + 10000);
			viewContainerLayout.removeView(stackTextViewLayout);
			pageContentSynchronizer.removeTextBox(currentTouchedViewIndex);
			currentTouchedViewIndex = -1;
			currentSelectedTextBox = null;
			prevSelectedTextView = null;
		}
	}

	public void hideSelectedTextViewBorder(boolean hideBorder) {
		if (currentSelectedTextBox != null && currentTouchedViewIndex != -1) {
			textView = (DragRichTextView) viewContainerLayout
					.findViewById(currentSelectedTextBox.getStackViewResourceID());
			// 0 removes the background; otherwise the selection border drawable is shown.
			textView.setBackgroundResource(hideBorder ? 0
					: R.drawable.drag_panel_border_frame_shape);
		}
	}

	/**
	 * textView is whichever view was last added, selected or bordered, so that is the one saved.
	 */
	public void saveCurrentTextViewToImage() {
		if (textView != null) {
			pageContentSynchronizer.saveCurrentTextViewToImage(
					textView, viewMaxWidth);
		}
	}

	/**
	 * Restarts IDs at 10001 and inflates one view per TextBox in list order, each at its stored
	 * position.
	 */
	public void loadAllTextViews() {
		initialize();
		for (TextBox textbox : textBoxList) {
			addTextView(textbox);
		}
	}

	/**
	 * Empties the container and resets IDs and selection, so a following loadAllTextViews can
	 * reuse the same IDs.
	 */
	public void clearAllTextViews() {
		viewContainerLayout.removeAllViews();
		initialize();
		int childCount = viewContainerLayout.getChildCount();
		if (isDebugMode && (childCount > 0)) {
			CommonLogger.log(getClass().getSimpleName(), "Clear "
					+ childCount + " imageViews");
		}
	}

	// ----- Class Private methods ----//
	private void initialize() {
		viewResourceID = 10001;
		currentTouchedViewIndex = -1;
		currentSelectedTextBox = null;
		prevSelectedTextView = null;
		viewLayoutHandleTouch = false;
	}

	// ------- View Event Listeners ------ //
	private OnTouchListener viewContainerOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_MASK strips the pointer index bits, so only the kind of action is kept.
			action = event.getAction();
			actionCode = action & MotionEvent.ACTION_MASK;
			touchX = event.getX();
			touchY = event.getY();

			// Hit test in list order: the first TextBox whose left/top/width/height rectangle
			// contains the touch wins. For example, a box at 100,50 sized 200x40 gives the rect
			// 100,50-300,90, so a touch at 150,60 selects it.
			for (TextBox textBox : textBoxList) {
				viewWidth = textBox.getWidth();
				viewHeight = textBox.getHeight();
				viewRect.set(textBox.getLeft(), textBox.getTop(), textBox.getLeft()
						+ viewWidth, textBox.getTop() + viewHeight);
				if (viewRect.contains((int) touchX, (int) touchY)) {
					currentSelectedTextBox = textBox;
					currentTouchedViewIndex = textBoxList.indexOf(textBox);
					if (isDebugMode) {
						CommonLogger.log("Select view index = "
								+ currentTouchedViewIndex + " View rect = "
								+ viewRect.toShortString());
					}
					viewLayoutHandleTouch = true;
					textView = (DragRichTextView) viewContainerLayout
							.findViewById(textBox.getStackViewResourceID());
					// The border moves from the previously selected view to this one.
					textView.setBackgroundResource(R.drawable.drag_panel_border_frame_shape);
					if (prevSelectedTextView != null) {
						prevSelectedTextView
								.setBackgroundResource(android.graphics.Color.TRANSPARENT);
					}
					prevSelectedTextView = textView;
					// In text select mode the box is taken off the page before its edit dialog
					// opens.
					if( isTextSelectMode ){
						removeSelectedTextView();
						((HiLearningMainActivity) context).ShowTextEditDialog(
								textBox);
					}
					// Returning false leaves this touch unconsumed; the now armed wrapper listener
					// is what handles later drag events.
					return false;
				}
			}
			// A miss clears the border and selection and disarms dragging; in text select mode it
			// first opens the dialog for a new text at the touch point.
			if(isTextSelectMode){
				((HiLearningMainActivity) context).ShowTextEditDialog(
						touchX,touchY);
			}
			if (prevSelectedTextView != null) {
				prevSelectedTextView
						.setBackgroundResource(android.graphics.Color.TRANSPARENT);
			}
			prevSelectedTextView = null;
			currentSelectedTextBox = null;
			currentTouchedViewIndex = -1;
			viewLayoutHandleTouch = false;
			return true;
		}
	};

	private OnTouchListener viewLayoutOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			action = event.getAction();
			actionCode = action & MotionEvent.ACTION_MASK;
			// Ignores touches until the container listener has selected a box.
			if (viewLayoutHandleTouch == false || currentSelectedTextBox == null) {
				return false;
			}
			touchX = event.getX();
			touchY = event.getY();
			if (actionCode == MotionEvent.ACTION_DOWN) {
				if (isDebugMode) {
					CommonLogger.log("viewLayoutOnTouch : ActionDown on x/y ="
							+ touchX + "/" + touchY);
				}
				// Tracks the first pointer and tells the synchronizer that a position change is
				// starting.
				activePointerId = event.getPointerId(0);
				pageContentSynchronizer.textBoxPositionChanged();
			} else {
				if (actionCode == MotionEvent.ACTION_MOVE) {
					// Moves by the change since the previous event of the tracked pointer. For
					// example, a view at 100,50 with previous touch 20,10 and current touch 30,15
					// gives viewLeft 110 and viewTop 55.
					pointerIndex = event.findPointerIndex(activePointerId);
					touchX = event.getX(pointerIndex);
					touchY = event.getY(pointerIndex);
					viewLeft = textView.getX() + (touchX - prevTouchX);
					viewTop = textView.getY() + (touchY - prevTouchY);
					viewRect.set((int) viewLeft, (int) viewTop,
							(int) (viewLeft + viewWidth),
							(int) (viewTop + viewHeight));
					// The view and its TextBox only move when the touch point lies inside the new
					// rect.
					if (viewRect.contains((int) touchX, (int) touchY)) {
						textView.setX(viewLeft);
						textView.setY(viewTop);
						currentSelectedTextBox.setPosition((int) viewLeft,
								(int) viewTop);
					}
				} else if (actionCode == MotionEvent.ACTION_POINTER_UP) {
					// Extracts which pointer lifted; if it was the tracked one, tracking switches
					// to the other of the first two pointers, and its position becomes the new
					// baseline.
					pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					pointerId = event.getPointerId(pointerIndex);
					if (pointerId == activePointerId) {
						pointerIndex = (pointerIndex == 0) ? 1 : 0;
						touchX = event.getX(pointerIndex);
						touchY = event.getY(pointerIndex);
						activePointerId = event.getPointerId(pointerIndex);
					}
				} else if (actionCode == MotionEvent.ACTION_UP
						|| actionCode == MotionEvent.ACTION_CANCEL) {
					// The end of the gesture disarms dragging, so the next drag needs a new
					// selecting touch on the container.
					activePointerId = -1;
					viewLayoutHandleTouch = false;
				}
			}
			// Every handled event updates the baseline that the next ACTION_MOVE delta is measured
			// from.
			prevTouchX = touchX;
			prevTouchY = touchY;
			return true;
		}
	};

}
