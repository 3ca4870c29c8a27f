/*
 * Shows a progress dialog with no title bar that cannot be canceled, holding a title text and a
 * cancel button. Pressing the button reports back to the caller's Handler. The constructor fixes
 * the message code and an optional arg1; createDialog builds and shows the dialog, and
 * changeTitleText updates it afterwards.
 */
package com.velnedor.hiLearningProduct;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velnedor.commonclient.interfacedef.CommonClientInterface;

public class CommonProgressDialogHandler implements CommonClientInterface {
	private TextView titleText;
	private Dialog dialog;
	private Handler threadHandler;
	private int notifyMessageCode;
	private int notifyArg1;
	
	/**
	 * Passes -1 as arg1, which the click listener treats as no argument, so arg1 is left as
	 * obtained.
	 */
	public CommonProgressDialogHandler(Handler handler, int messageCode) {
		this(handler, messageCode, -1);
	}
	
	public CommonProgressDialogHandler(Handler handler, int messageCode, int arg1) {
		threadHandler = handler;
		notifyMessageCode = messageCode;
		notifyArg1 = arg1;
	}
	
	public void createDialog(Context context, String title) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.common_progress_dialog);
		titleText = (TextView) dialog.findViewById(R.id.titleText);
		titleText.setText(title);
		
		Button btn = (Button) dialog.findViewById(R.id.cancelProgressDialogBtn);
		btn.setOnClickListener(buttonOnClickListener);
		dialog.show();
	}
	
	/**
	 * Needs createDialog to have run first, since titleText is assigned only there.
	 */
	public void changeTitleText(String text) {
		titleText.setText(text);
	}
	
	public void closeDialog() {
		if(dialog != null) {
			dialog.cancel();
		}
	}
	
	private android.view.View.OnClickListener buttonOnClickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.cancelProgressDialogBtn:
					closeDialog();
					// With message code 989101 the dialog only closes. Any other code is sent to
					// the handler, for example code 5 with arg1 2 arrives as what 5, arg1 2.
					if(notifyMessageCode != 989101) {
						Message msg = threadHandler.obtainMessage(notifyMessageCode);
						if(notifyArg1 != -1) {
							msg.arg1 = notifyArg1;
						}
						threadHandler.sendMessage(msg);
					}
					break;
			}
		}
	};
}
