/*
 * Shows each TextBox as a draggable rich text view stacked inside a FrameLayout container, and
 * keeps the views in step with a PageContentSynchronizer. A touch on the container finds the box
 * whose rectangle holds the point, highlights its view and marks it selected. The touch listener
 * on the selected layout then drags it, writing the new position back to the TextBox. Both
 * listeners share the selection and touch fields below, so viewLayoutOnTouchListener only moves
 * something after the container listener has set viewLayoutHandleTouch and currentSelectedTextBox.
 */
package com.velnedor.hiLearning;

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
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velnedor.commonUI.framework.CommonUIViewInterface;
import com.velnedor.commonUI.metadata.TextBox;
import com.velnedor.commonUI.textView.DragRichTextView;
import com.velnedor.commonUI.textView.TextViewUtils;
import com.velnedor.hiLearning.metadata.PageContentSynchronizer;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the scratch state of both touch listeners and the ID counter used to find inflated views
 * again.
 */
public class TextViewStackHandler implements CommonUIViewInterface {
	// View Contain Layout
    Context context;
    private FrameLayout viewContainerLayout = null;
    private LinearLayout stackTextViewLayout = null;
    private DragRichTextView textView = null, prevSelectedTextView = null;
	private LayoutInflater inflater = null;
	/**
	 * Resource IDs of the layout template, and of the text view and wrapping layout inside it, as
	 * they appear straight after inflation.
	 */
	private int stackTextViewLayoutResID = 0, stackTextViewID = 0, stackTextViewLayoutID = 0;
	// Base ID of the text views; each text view layout gets this ID plus 10000
	private int viewResourceID = 10001;
	private PageContentSynchronizer pageContentSynchronizer = null;
	private List<TextBox> textBoxList = null;
	private String viewTextString = null;
	/**
	 * viewWidth and viewHeight are set by the container listener from the touched box, and the
	 * drag handler then reuses them for its bounds test.
	 */
	private int textColor = 0, action = 0, actionCode = 0, pointerIndex = 0, pointerId = 0, activePointerId = -1, viewWidth=0, viewHeight = 0, viewMaxWidth = 0;
	private float touchX = 0, touchY = 0, prevTouchX = 0, prevTouchY = 0, viewLeft = 0, viewTop = 0;
	private Point displaySize = null;
	private Rect viewRect = new Rect();
	private TextBox currentSelectedTextBox = null;
	private int currentTouchedViewIndex = -1;
	private boolean isDebugMode = false, viewLayoutHandleTouch = false;
	public boolean isTextSelectMode = false;
	
	/**
	 * The context must be an Activity, since the container is looked up through it. Text boxes
	 * come from the synchronizer, or from an empty list when none is given. The maximum text width
	 * defaults to the display width.
	 */
	public TextViewStackHandler(Context context, int viewContainerLayoutID, int viewLayoutResID, int viewID, int viewLayoutID, PageContentSynchronizer pageContentSynchronizer) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.viewContainerLayout = (FrameLayout)((Activity) context).findViewById(viewContainerLayoutID);
		stackTextViewLayoutResID = viewLayoutResID;
		stackTextViewID = viewID;
		this.stackTextViewLayoutID = viewLayoutID;
		this.pageContentSynchronizer = pageContentSynchronizer;
		if(pageContentSynchronizer != null) {
			textBoxList = pageContentSynchronizer.getTextBoxList();
		} else {
			textBoxList = new ArrayList<TextBox>();
		}
		
		displaySize = UIHelper.getCurrentDisplayDimension(context);
		viewMaxWidth = displaySize.x;
		
		// Set viewContainerLayout touch listener
		viewContainerLayout.setOnTouchListener(viewContainerOnTouchListener);
		
	}
	
	/**
	 * Hit-tests the touch point against each box's stored left, top, width and height, in list
	 * order, so the first box that matches wins. On a hit it moves the border highlight from the
	 * old view to the new one and returns false. In text select mode the hit box's view is removed
	 * and handed to the edit dialog. On a miss it clears the whole selection and returns true.
	 */
	private View.OnTouchListener viewContainerOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Retrieve action code
			action = event.getAction();
	        actionCode = action & MotionEvent.ACTION_MASK;
			touchX = event.getX();
			touchY = event.getY();

			for(TextBox textBox : textBoxList) {
				viewWidth = textBox.getWidth();
				viewHeight = textBox.getHeight();
				viewRect.set(textBox.getLeft(), textBox.getTop(), textBox.getLeft() + viewWidth, textBox.getTop() + viewHeight);
				if(viewRect.contains((int) touchX,	(int) touchY)) {
					// A text balloon is touched
					currentSelectedTextBox = textBox;
					currentTouchedViewIndex = textBoxList.indexOf(textBox);
					if(isDebugMode) CommonLogger.log("Select view index = "+currentTouchedViewIndex+" View rect = "+viewRect.toShortString());
						// Enable viewLayoutOnTouchListener
						viewLayoutHandleTouch = true;
						textView = (DragRichTextView)viewContainerLayout.findViewById(textBox.getStackViewResourceID());// Get textView layout
						textView.setBackgroundResource(R.drawable.drag_panel_border_frame_shape);
						if(prevSelectedTextView != null)
							prevSelectedTextView.setBackgroundResource(0);
						prevSelectedTextView = textView;
						if(isTextSelectMode) {
							removeSelectedTextView();
							((HiLearningMainActivity)context).ShowTextEditDialog(textBox);// Edit text balloon
						}
						// Do not consume the event
						return false;
				}
			}
			
			// No text balloon is touched: open a new text edit dialog in text select mode and cancel the old selection
			if(isTextSelectMode) {
				((HiLearningMainActivity) context).ShowTextEditDialog(touchX, touchY);
			}
			if(prevSelectedTextView != null) {
				prevSelectedTextView.setBackgroundResource(0);// Unselect current selection
			}
			
			prevSelectedTextView = null;
			currentSelectedTextBox = null;
			currentTouchedViewIndex = -1;
			viewLayoutHandleTouch = false;
			return true;
		}
	};
	
	/**
	 * Drags the selected view, and passes the event on (returns false) unless a box is selected
	 * and drag handling is on. ACTION_DOWN records the active pointer and flags the position as
	 * changed. ACTION_UP and ACTION_CANCEL turn drag handling off again.
	 */
	private View.OnTouchListener viewLayoutOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Retrieve action code
			action = event.getAction();
	        actionCode = action & MotionEvent.ACTION_MASK;
	        
			if(viewLayoutHandleTouch && currentSelectedTextBox != null) {
				touchX = event.getX();
				touchY = event.getY();
				
		        // Users put finger down and the first finger will always have pointer index 0
		        if(actionCode == MotionEvent.ACTION_DOWN) {
		        	if(isDebugMode) CommonLogger.log("viewLayoutOnTouch : ActionDown on x/y ="+touchX+"/"+touchY);
		            // Save the ID of this pointer
		            activePointerId = event.getPointerId(0);
		            pageContentSynchronizer.textBoxPositionChanged();// Set position changed flag
		        } else if (actionCode == MotionEvent.ACTION_MOVE) {
		        	// Get the index of the active pointer ID and fix touches event position to that pointer
		            pointerIndex = event.findPointerIndex(activePointerId);		        
		            touchX = event.getX(pointerIndex);
		            touchY = event.getY(pointerIndex);
		            
		            // Calculate the distance moved
		            viewLeft = textView.getX() + (touchX-prevTouchX);
		            viewTop = textView.getY() + (touchY-prevTouchY);
		            
		            viewRect.set((int)viewLeft, (int)viewTop, (int)(viewLeft + viewWidth), (int)(viewTop + viewHeight));
		            	
		            // A move is applied only if the finger still lies inside the view's rectangle
		            // at the new position, so a jump that leaves the finger outside is ignored.
		            if(viewRect.contains((int)touchX, (int)touchY)) {
			            // Move the selected view to its new location
		            	textView.setX(viewLeft);
		            	textView.setY(viewTop);
		            	currentSelectedTextBox.setPosition((int)viewLeft, (int)viewTop);
		            }
		            	
		        } else if (actionCode == MotionEvent.ACTION_POINTER_UP) {
		            // Extract the index of the pointer that left the touch screen
		            pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		            pointerId = event.getPointerId(pointerIndex);
		            if (pointerId == activePointerId) {
		                // This was our active pointer going up. Choose a new active pointer and adjust accordingly
		                pointerIndex = pointerIndex == 0 ? 1 : 0;
		                touchX = event.getX(pointerIndex);
		                touchY = event.getY(pointerIndex);
		                activePointerId = event.getPointerId(pointerIndex);
		            }
		        } else if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL) {
		        	// Reset active pointer ID and flag
		        	activePointerId = -1;
		        	viewLayoutHandleTouch = false;
		        }
				
				prevTouchX = touchX;
				prevTouchY = touchY;
				// Consume this event
				return true;
			} else {
				// Pass through this event to next listener
				return false;
			}
		}
	};
	
	public void setViewMaxWidth(int width) {
		viewMaxWidth = width;
	}
	
	public void setDebugMode(boolean enable) {
		isDebugMode = enable;
	}
	
	/**
	 * After each inflation the new views are renamed, the text view to viewResourceID and its
	 * layout to viewResourceID plus 10000, for example 10001 and 20001, then 10002 and 20002. So
	 * the next lookup by the template IDs can only find the newest copy. The box keeps the text
	 * view ID so that selection and removal can find the views again.
	 */
	@Override
	public void addTextView(TextBox textBox) {
		inflater.inflate(stackTextViewLayoutResID, viewContainerLayout);
		// Get added layout and its id
		textView = (DragRichTextView) viewContainerLayout.findViewById(stackTextViewID);
		stackTextViewLayout = (LinearLayout) viewContainerLayout.findViewById(stackTextViewLayoutID);
		stackTextViewLayout.setOnTouchListener(viewLayoutOnTouchListener);
		// Set caption text and font
		viewTextString = ((textBox.isTextStyleItalic()) ? textBox.getText() + " " : textBox.getText());
		textView.setText(viewTextString);
		textColor = textBox.getTextColor();		
		// The box's separate alpha replaces the alpha of its color. For example, a color of
		// 0xFF336699 with alpha 128 becomes argb(128, 0x33, 0x66, 0x99).
		textView.setTextColor(Color.argb(textBox.getTextAlpha(),Color.red(textColor),Color.green(textColor),Color.blue(textColor)));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBox.getTextSize());
		TextViewUtils.setTextFont(textView, textBox.getTextFontIndex());				
		TextViewUtils.setTextPaintBoldStyle(textView.getPaint(), textBox.isTextStyleBold());
		TextViewUtils.setTextPaintItalicStyle(textView.getPaint(), textBox.isTextStyleItalic());
		TextViewUtils.setTextPaintUnderlineStyle(textView.getPaint(), textBox.isTextStyleUnderline());			
		textView.setId(viewResourceID);
		stackTextViewLayout.setId(viewResourceID + 10000);
		textBox.setStackViewResourceID(viewResourceID++);
		
		textView.setMaxWidth(viewMaxWidth);
			// Web URLs in the text become clickable links, and the view's own drag handling is
			// switched off so that the layout listener does the moving.
			textView.setAutoLinkMask(Linkify.WEB_URLS);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		// Position the text
		textView.setX(textBox.getLeft());
		textView.setY(textBox.getTop());
		textView.enableTouchHandle(false);
	}
	
	/**
	 * Builds a view exactly as addTextView does, but places it at the given coordinates instead of
	 * the box's stored left and top.
	 */
	public void addTextViewXY(TextBox textBox, float x, float y) {
		inflater.inflate(stackTextViewLayoutResID, viewContainerLayout);
		// Get added layout and its id
		textView = (DragRichTextView) viewContainerLayout.findViewById(stackTextViewID);
		stackTextViewLayout = (LinearLayout) viewContainerLayout.findViewById(stackTextViewLayoutID);
		stackTextViewLayout.setOnTouchListener(viewLayoutOnTouchListener);
		// Set caption text and font
		viewTextString = ((textBox.isTextStyleItalic()) ? textBox.getText() + " " : textBox.getText());
		textView.setText(viewTextString);
		textColor = textBox.getTextColor();		
		textView.setTextColor(Color.argb(textBox.getTextAlpha(),Color.red(textColor),Color.green(textColor),Color.blue(textColor)));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBox.getTextSize());
		TextViewUtils.setTextFont(textView, textBox.getTextFontIndex());				
		TextViewUtils.setTextPaintBoldStyle(textView.getPaint(), textBox.isTextStyleBold());
		TextViewUtils.setTextPaintItalicStyle(textView.getPaint(), textBox.isTextStyleItalic());
		TextViewUtils.setTextPaintUnderlineStyle(textView.getPaint(), textBox.isTextStyleUnderline());			
		textView.setId(viewResourceID);
		stackTextViewLayout.setId(viewResourceID + 10000);
		textBox.setStackViewResourceID(viewResourceID++);
		
		textView.setMaxWidth(viewMaxWidth);
			textView.setAutoLinkMask(Linkify.WEB_URLS);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		// Position the text
		textView.setX(x);
		textView.setY(y);
		textView.enableTouchHandle(false);
	}
		
    @Override
    public void removeSelectedTextView() {
    	// Acts only when a box is selected. The wrapping layout is found at the box's ID plus
    	// 10000, and removing it also removes the text view. The synchronizer then drops the box
    	// by its index in the list.
    	if(currentSelectedTextBox != null && currentTouchedViewIndex != -1) {
	    	// Get viewLayout from container
	    	stackTextViewLayout = (LinearLayout) viewContainerLayout.findViewById(currentSelectedTextBox.getStackViewResourceID() + 10000);
	    	viewContainerLayout.removeView(stackTextViewLayout);
	    	
			// Update textBoxList
			pageContentSynchronizer.removeTextBox(currentTouchedViewIndex);
			// Reset flags
			currentTouchedViewIndex = -1;
			currentSelectedTextBox = null;
			prevSelectedTextView = null;
    	}
    }
    
    @Override
    public void hideSelectedTextViewBorder(boolean hide) {
    	// Toggles the border drawable on the selected view only, which lets it be hidden, for
    	// example while the page is captured.
    	if(currentSelectedTextBox != null && currentTouchedViewIndex != -1) {
    		textView = (DragRichTextView)viewContainerLayout.findViewById(currentSelectedTextBox.getStackViewResourceID());// Get textView layout
    		if(hide) textView.setBackgroundResource(0);// Unselect current selection
    		else textView.setBackgroundResource(R.drawable.drag_panel_border_frame_shape);
    	}
    }
    
    /**
     * textView is whichever view was added or selected last, so the view that gets saved depends
     * on the most recent add or touch.
     */
    public void saveCurrentTextViewToImage() {
    	if(textView != null)
    		pageContentSynchronizer.saveCurrentTextViewToImage(textView, viewMaxWidth);
    }
    
	/**
	 * Resets the numbering so the boxes get view IDs from 10001 upward in list order, then builds
	 * a view for each box.
	 */
	@Override
	public void loadAllTextViews() {
		initialize();
        for(TextBox textBox : textBoxList) {
        	addTextView(textBox);
        }
	}
	
	@Override
	public void clearAllTextViews() {
        // The child count is read before removal so that the debug log can report how many views
        // were cleared.
        int viewCount = viewContainerLayout.getChildCount();
		viewContainerLayout.removeAllViews();
        initialize();// Initialize flags and resource ID
        if(isDebugMode && viewCount > 0) CommonLogger.log(getClass().getSimpleName(),"Clear "+viewCount+" imageViews");
	}
	
	/**
	 * Restarts the ID counter and drops any selection, so no listener can act on a view that has
	 * been removed.
	 */
	private void initialize() {
		viewResourceID = 10001;
		currentTouchedViewIndex = -1;
		currentSelectedTextBox = null;
		prevSelectedTextView = null;
		viewLayoutHandleTouch = false;
	}

	
}
