/*
 * Drives the PIN-code entry frame of the login dialog. loadFrame swaps the PIN layout into the
 * docking area and binds the input and error views from the dialog. handlePinCodeConfirm records
 * the typed PIN and the frame to open next, then starts a GetPinCodeThread against the server IP
 * with the main-thread handler and returns without waiting. checkAndShowPinValidationResult later
 * compares the stored PIN with the activity's current and default PIN codes, opening the login
 * dialog for the target frame on a match or showing an error otherwise; the view fields stay null
 * until loadFrame has run.
 */
package com.velnedor.hiLearning.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.hiLearning.R;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiLearning.interfaceDef.FrameHandlerInterface;
import com.velnedor.hiTeach.metadata.QRCodeInfo.QRCodeServiceInfo;
import com.velnedor.hiTeachClient.core.GetPinCodeThread;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClient;
import com.velnedor.utils.UIHelper;

public class PinCodeFrameHandler implements FrameHandlerInterface, CommonInterface {
    private Dialog dialog;
    private LinearLayout dockingArea;
    private HiTeachClient mainActivity;
    private LayoutInflater inflater;

    private EditText inputPinCodeEdit;
    private TextView errorMessageText;
    private String inputPinCode = "";
    private String targetFrame;
    private boolean isDebugMode = false;


    public PinCodeFrameHandler(Dialog dialog, LinearLayout dockingArea, HiTeachClient mainActivity) {
        this.dialog = dialog;
        this.dockingArea = dockingArea;
        this.mainActivity = mainActivity;
        // The cast means mainActivity must be an Activity as well as a HiTeachClient, or
        // construction throws ClassCastException.
        inflater = ((Activity) mainActivity).getLayoutInflater();
    }

    public void setDebugMode(boolean mode) {
        isDebugMode = mode;
    }

    public void loadFrame() {
        // Clearing first keeps the docking area holding only this frame when frames are swapped.
        dockingArea.removeAllViews();
        inflater.inflate(R.layout.pincode_fragment, dockingArea);
        // The views are looked up through the dialog, so this has to follow the inflate that
        // attaches them.
        initializeUI();
    }

    public void hideInputKeyboard() {
        UIHelper.hideInputMethodKeyboard((Activity) mainActivity, inputPinCodeEdit);
    }

    public void fillQRScanInputAndConfirm(QRCodeServiceInfo qrCodeServiceInfo) {
        // Only the field is filled; the PIN is read from it when handlePinCodeConfirm runs.
        inputPinCodeEdit.setText(qrCodeServiceInfo.getPinCode());
    }

    public void handlePinCodeConfirm(String targetFrame) {
        // The text is captured now, so edits made while the thread runs do not change what
        // checkAndShowPinValidationResult compares.
        inputPinCode = inputPinCodeEdit.getText().toString();
        this.targetFrame = targetFrame;
        GetPinCodeThread getPinCodeThread = new GetPinCodeThread(mainActivity.getServerIP(),
                mainActivity.getHttpTimeout(),
                mainActivity.getMainThreadHandler(),
                999104,
                false,
                mainActivity.isDebugMode());
        // start returns at once; this method does not wait for the thread.
        getPinCodeThread.start();
    }

    public void checkAndShowPinValidationResult() {
        // Relies on inputPinCode and targetFrame stored by handlePinCodeConfirm.
        if (checkPinCode()) {
            hideInputKeyboard();
            // Clears any earlier error before the login dialog opens.
            errorMessageText.setText("");
            mainActivity.displayLoginDialog(targetFrame);
        } else {
            errorMessageText.setText(R.string.pin_code_error);
        }
    }

    private void initializeUI() {
        inputPinCodeEdit = (EditText) dialog.findViewById(R.id.inputPinCodeEdit);
        errorMessageText = (TextView) dialog.findViewById(R.id.errorMessageText);
    }

    private boolean checkPinCode() {
        // inputPinCode is never null, so a null PIN from the activity gives false instead of
        // throwing.
        boolean isCorrectPinCode = inputPinCode.equals(mainActivity.getPinCode());

        // Fall back to the default pin code.
        if (!isCorrectPinCode)
            isCorrectPinCode = inputPinCode.equals(mainActivity.getDefaultPinCode());

        return isCorrectPinCode;
    }
}
