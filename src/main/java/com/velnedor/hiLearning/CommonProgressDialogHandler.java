/*
 * Shows a non-cancelable, untitled progress dialog with a transparent window, a changeable title
 * and a cancel button. Pressing that button closes the dialog and, unless the message code given
 * at construction is 989101, posts that code to the supplied handler, setting arg1 only when it is
 * not -1. createDialog has to run before changeTitleText, which uses the title view that
 * createDialog finds. closeDialog does nothing until a dialog exists.
 */
package com.velnedor.hiLearning;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velnedor.commonClient.interfaceDef.CommonClientInterface;

public class CommonProgressDialogHandler implements CommonClientInterface {
    private Dialog dialog;
    private TextView titleText;
    private Handler threadHandler;
    private int notifyMessageCode, notifyArg1;

    public CommonProgressDialogHandler(Handler threadHandler, int notifyMessageCode){
        // A value of -1 means arg1 is left unset on the posted message.
        this(threadHandler, notifyMessageCode, -1);
    }

    public CommonProgressDialogHandler(Handler threadHandler, int notifyMessageCode, int notifyArg1){
        this.threadHandler = threadHandler;
        this.notifyMessageCode = notifyMessageCode;
        this.notifyArg1 = notifyArg1;
    }

    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {        
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.cancelProgressDialogBtn:
                    closeDialog();

                    // The dialog is cancelled before the message is queued, so the handler is
                    // notified only after the dialog has been closed.
                    if(notifyMessageCode != 989101){
                        Message msg = threadHandler.obtainMessage(notifyMessageCode);
                        if(notifyArg1 != -1) msg.arg1 = notifyArg1;
                        threadHandler.sendMessage(msg);
                    }
                    break;                
            }
        }
    };

    public void createDialog(Context context, String title){
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Neither the back key nor an outside touch can dismiss it, so only the cancel button or
        // closeDialog closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);       
        dialog.setContentView(R.layout.common_progress_dialog);
        titleText = (TextView)dialog.findViewById(R.id.titleText);
        titleText.setText(title);
        Button cancelDialogBtn = (Button)dialog.findViewById(R.id.cancelProgressDialogBtn);
        cancelDialogBtn.setOnClickListener(buttonOnClickListener);
        dialog.show();
    }

    public void changeTitleText(String title){
        titleText.setText(title);
    }

    public void closeDialog(){
        if(dialog != null) dialog.cancel();        
    }  
}
