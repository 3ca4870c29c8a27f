/*
 * Static helpers for everyday view chores: soft keyboard for an EditText, display size and
 * metrics, the memory of a full-screen bitmap, toast text size, appending TextView lines and a
 * modal progress dialog with HTML text. They keep no state and act at once on the objects passed
 * in.
 */
package com.velnedor.commonutils.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class UIHelper
{
	private UIHelper(){}

	public static void hideInputMethodKeyboard(Context context, EditText editText)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is dismissed through the window that holds the EditText, so the view must
		// be attached; flag 0 asks for no special hide behavior.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showInputMethodKeyboard(Context context, EditText editText)
	{
		// Focus is taken first because the input method service shows a keyboard only for the
		// focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * @return	width (x) and height (y) of the display in pixels
	 */
	public static Point getCurrentDisplayDimension(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		return size;
	}

	public static void getDisplayMetrics(Activity activity, DisplayMetrics outMetrics)
	{
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	}

	/**
	 * @return	size in MB of one ARGB_8888 bitmap as large as the display
	 */
	public static float getDisplayRequiredBitmapSizeInMB(Activity activity)
	{
		Point size = getCurrentDisplayDimension(activity);
		// The product is computed in int before the float division. Example: 1080 x 1920 pixels x
		// 4 bytes = 8,294,400 bytes, / 1,048,576 = about 7.91 MB.
		return (size.x * size.y * 4) / (1024f * 1024f);
	}

	/**
	 * @param textSize	text size in sp
	 */
	public static void adjustToastTextSize(Toast toast, float textSize)
	{
		// A plain text toast has no view of its own on Android 11 and later
		View view = toast.getView();
		if (view == null)
			return;
		TextView messageText = (TextView) view.findViewById(android.R.id.message);
		if (messageText != null)
			messageText.setTextSize(textSize);
	}

	/**
	 * Append a line (with line feed) to the text view.
	 */
	public static void appendTextView(String line, TextView textView)
	{
		textView.append(line + "\n");
	}

	/**
	 * Show a spinner progress dialog whose message is HTML.
	 */
	public static ProgressDialog createHTMLStyleProgressDialog(Activity activity, String htmlMessage)
	{
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(Html.fromHtml(htmlMessage));
		// The back key cannot dismiss the dialog, so the caller must keep the returned dialog and
		// dismiss it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}
}
