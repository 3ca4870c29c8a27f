/*
 * Adds nothing to CommonProgressDialogHandler; it hands the Handler and message code straight to
 * the parent and inherits all behavior.
 */
package com.velnedor.hiLearningProduct.util;

import android.os.Handler;

import com.velnedor.hiLearningProduct.CommonProgressDialogHandler;

/**
 * The loading dialog: the common progress dialog (same layout, cancel button and notify rule).
 */
public class CommonLoadingDialogHandler extends CommonProgressDialogHandler
{
	public CommonLoadingDialogHandler(Handler handler, int messageCode)
	{
		super(handler, messageCode);
	}
}
