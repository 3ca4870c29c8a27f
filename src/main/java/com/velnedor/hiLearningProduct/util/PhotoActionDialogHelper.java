/*
 * Shows one full-screen, non-cancelable dialog with two buttons, reports which button was pressed
 * to a listener, then dismisses the dialog. A single shared instance holds the current dialog and
 * listener. createDialog does nothing while a dialog is held, so closeDialog must run before a new
 * dialog and listener can take effect; a button click runs it.
 */
package com.velnedor.hiLearningProduct.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velnedor.hiLearningProduct.R;

public class PhotoActionDialogHelper implements View.OnClickListener {
    private static PhotoActionDialogHelper instance;
    private Dialog dialog;
    private PhotoActionDialogListener photoActionDialogListener;

    public static PhotoActionDialogHelper getInstance() {
        if (instance == null)
            instance = new PhotoActionDialogHelper();

        return instance;
    }

    /**
     * The listener is replaced only when a new dialog is built; a second call while one is open
     * keeps the first listener.
     */
    public void createDialog(Context mContext, PhotoActionDialogListener listener) {
        if(dialog != null)
            return;

        photoActionDialogListener = listener;
        //取消Title
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_photo_action_dialog);
        //取消背景陰影
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //全螢幕
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        //SystemUI
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Neither the back key nor an outside touch closes it, so the dialog ends only through a
        // button or closeDialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Button btn;
        btn = (Button) dialog.findViewById(R.id.new_page_button);
        btn.setOnClickListener(this);
        btn = (Button) dialog.findViewById(R.id.current_page_button);
        btn.setOnClickListener(this);

        dialog.show();
    }

    public void closeDialog() {
        if(dialog == null)
            return;

        if(dialog.isShowing()){
            // Expects the dialog's context to be a ContextWrapper; its base Activity is checked so
            // that dismiss is skipped once that Activity is finishing or destroyed.
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if(context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed())
                    dialog.dismiss();

            } else {
                dialog.dismiss();
            }
        }
        // Cleared even when dismiss was skipped, so the next createDialog builds a fresh dialog.
        dialog = null;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before closeDialog, so it is called while the dialog is still showing.
        if(v.getId() == R.id.new_page_button){
            photoActionDialogListener.onNewPageClick();

        } else if(v.getId() == R.id.current_page_button){
            photoActionDialogListener.onCurrentPageClick();
        }

        closeDialog();
    }
}
