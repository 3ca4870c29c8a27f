/*
 * Hosts a dialog panel inside a container of the activity and lets the user drag it by touch
 * within a bounded area. The constructor fixes the drag area and asks the subclass for the
 * boundary. loadDialog inflates the layout, runs the subclass hooks and attaches the touch
 * listener, and unloadDialog undoes this. Dragging changes the inner layout's translation, clamped
 * between the container origin and dragBoundary. A progress dialog can be shown over the panel and
 * closed from any thread.
 */
package com.velnedor.commonui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.velnedor.commonutils.utils.CommonLogger;

/**
 * A dialog inflated into a container layout of the activity, whose inner layout the user drags
 * with a finger inside dragBoundary. Subclasses find their views in initializeUI, attach
 * listeners in setUIListener and set dragBoundary in setDragBoundary.
 */
public abstract class DraggableDialog {
	protected Context context;
	/** The container the dialog layout is inflated into. */
	protected LinearLayout dialogLayout;
	/** The inner layout that is dragged; null while the dialog is not loaded. */
	protected View uiDragLayout = null;
	/** The size of the area the dialog is dragged in; the display size unless given. */
	protected Point dragLayoutSize;
	/** The right and bottom limits of the dragged layout. */
	protected Point dragBoundary;
	protected boolean isDialogCreated = false;
	protected boolean isDebugMode = false;

	private ProgressDialog progressDialog = null;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public DraggableDialog(Context context, LinearLayout dialogLayout) {
		this(context, dialogLayout, -1, -1);
	}

	/**
	 * @param dragLayoutWidth	the width of the drag area, -1 for the display width
	 * @param dragLayoutHeight	the height of the drag area, -1 for the display height
	 */
	public DraggableDialog(Context context, LinearLayout dialogLayout, int dragLayoutWidth, int dragLayoutHeight) {
		this.context = context;
		this.dialogLayout = dialogLayout;
		setDragLayoutDimension(dragLayoutWidth, dragLayoutHeight);
		// dragBoundary starts as the whole drag area, so setDragBoundary only needs to shrink it.
		// setDragBoundary runs from this constructor, before the subclass's own field
		// initializers, so it must not depend on them.
		dragBoundary = new Point(dragLayoutSize);
		setDragBoundary(true);
	}

	/**
	 * Sets dragBoundary from dragLayoutSize.
	 * @param flag	the subclass's own choice of boundary, e.g. keeping clear of the side bar
	 */
	public abstract void setDragBoundary(boolean flag);
	public abstract void changeButtonPressedState(boolean pressed);
	public abstract void initializeUI();
	public abstract void setUIListener();

	/**
	 * @param width		-1 keeps the display width
	 * @param height	-1 keeps the display height
	 */
	public void setDragLayoutDimension(int width, int height) {
		// Only dragLayoutSize is replaced here; dragBoundary keeps its old value until
		// setDragBoundary is called again.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		dragLayoutSize = new Point(width == -1 ? metrics.widthPixels : width,
				height == -1 ? metrics.heightPixels : height);
	}

	/**
	 * Inflates the layout into the container and makes the inner layout draggable.
	 * isDialogCreated is already true when initializeUI runs.
	 */
	public void loadDialog(int layoutID, int dragLayoutID) {
		LayoutInflater.from(context).inflate(layoutID, dialogLayout);
		// If dragLayoutID is not in the inflated layout, uiDragLayout stays null and
		// enableDragging below does nothing.
		uiDragLayout = dialogLayout.findViewById(dragLayoutID);
		isDialogCreated = true;
		initializeUI();
		setUIListener();
		enableDragging(true);
		changeButtonPressedState(true);
		if (isDebugMode) {
			CommonLogger.log(getClass().getSimpleName(), "loadDialog");
		}
	}

	/** Removes the dialog views; does nothing when the dialog is not loaded. */
	public void unloadDialog() {
		if (!isDialogCreated) {
			return;
		}
		// The progress dialog is closed first, so none stays on screen after its panel is removed.
		hideProgressDialogHint();
		dialogLayout.removeAllViews();
		uiDragLayout = null;
		isDialogCreated = false;
		changeButtonPressedState(false);
		if (isDebugMode) {
			CommonLogger.log(getClass().getSimpleName(), "unloadDialog");
		}
	}

	public boolean isDialogCreated() {
		return isDialogCreated;
	}

	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}

	public void enableDragging(boolean enable) {
		if (uiDragLayout != null) {
			uiDragLayout.setOnTouchListener(enable ? dragListener : null);
		}
	}

	/** Shows a waiting dialog with the given message; call it on the UI thread. */
	public void displayProgressDialogHint(int messageResID) {
		// An earlier progress dialog is dismissed first, so two never stack. The new one cannot be
		// cancelled by the user and stays up until hideProgressDialogHint.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(messageResID));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/** Closes the waiting dialog; may be called from any thread. */
	public void hideProgressDialogHint() {
		Runnable dismissTask = new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		};
		// Dialogs are touched only on the main thread. On that thread the dismiss runs at once;
		// elsewhere it is posted, and the field is read only when the task runs.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dismissTask.run();
		} else {
			mainHandler.post(dismissTask);
		}
	}

	/**
	 * Moves the inner layout with the finger, keeping it inside (0, 0) - dragBoundary.
	 */
	private final View.OnTouchListener dragListener = new View.OnTouchListener() {
		private float downRawX, downRawY, downTranslationX, downTranslationY;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are kept because the view itself moves, so its local
				// coordinates would shift under the finger.
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				downTranslationX = view.getTranslationX();
				downTranslationY = view.getTranslationY();
				return true;
			case MotionEvent.ACTION_MOVE:
				// The offset is the finger travel added to the starting translation: a touch down
				// at (100, 200) with translation 0, then a move to (130, 180), gives (30, -20).
				float tx = downTranslationX + event.getRawX() - downRawX;
				float ty = downTranslationY + event.getRawY() - downRawY;
				// The limits are in the parent's coordinates: with left 50, right 350 and
				// dragBoundary.x 1000, tx stays within -50 to 650.
				view.setTranslationX(clamp(tx, -view.getLeft(), dragBoundary.x - view.getRight()));
				view.setTranslationY(clamp(ty, -view.getTop(), dragBoundary.y - view.getBottom()));
				return true;
			}
			// Up, cancel and other actions are consumed as well, so the whole gesture stays with
			// the dragged layout.
			return true;
		}
	};

	private static float clamp(float value, float min, float max) {
		// When max falls below min, as for a view wider than the boundary, max is raised to min
		// and the view is pinned there: min -50 and max -100 give -50.
		return Math.max(min, Math.min(Math.max(min, max), value));
	}
}
