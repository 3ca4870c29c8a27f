/*
 * Shows a PIN entry frame inside the dialog's docking area and checks the typed PIN before the
 * login dialog opens for a chosen frame. loadFrame must run first, since it inflates the layout
 * and binds the edit and error widgets that every other method uses. handlePinCodeConfirm saves
 * the typed text and the target frame, then starts a GetPinCodeThread.
 * checkAndShowPinValidationResult later reads those saved values.
 */
package com.velnedor.hiLearningProduct.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.interfaceDef.FrameHandlerInterface;
import com.velnedor.hiteach.metadata.QRCodeInfo.QRCodeServiceInfo;
import com.velnedor.hiteachclient.core.GetPinCodeThread;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;

public class PinCodeFrameHandler implements FrameHandlerInterface,
														CommonInterface {
	
	private Dialog dialog;
	private LinearLayout dockingArea;
	private HiTeachClient mainActivity;
	private LayoutInflater inflater;
	
	//Main
	private String inputPinCode = "";
	/**
	 * Frame name saved by handlePinCodeConfirm and passed on to displayLoginDialog when the PIN
	 * matches.
	 */
	private String targetFrame;
	
	//Global Widget
	private EditText inputPinCodeEdit;
	private TextView errorMessageText;
	
	//Debug Flag
	private boolean isDebugMode = false;
	
	/**
	 * mainActivity must also be an Activity, because the cast used to get the inflater throws
	 * ClassCastException otherwise.
	 */
	public PinCodeFrameHandler(Dialog dialog, LinearLayout dockingArea, HiTeachClient mainActivity) {
		
		this.dialog = dialog;
		this.dockingArea = dockingArea;
		this.mainActivity = mainActivity;
		this.inflater = ((Activity)this.mainActivity).getLayoutInflater(); 	
	
	}
	
	
	/* Public Get & Set */
	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}
	
	
	/* Public Method */

	public void loadFrame() {
		
		// Clears any previous frame so the PIN layout is the only content of the docking area.
		dockingArea.removeAllViews();
		inflater.inflate(R.layout.pincode_fragment, dockingArea);
		
		initializeUI();
		
	}
	
	public void hideInputKeyboard() {
		
		UIHelper.hideInputMethodKeyboard((Activity)mainActivity, inputPinCodeEdit);
		
	}
	
	/* Public Mothod For UI */
	
	public void fillQRScanInputAndConfirm(QRCodeServiceInfo qrCodeServiceInfo) {
		
		inputPinCodeEdit.setText(qrCodeServiceInfo.getPinCode());
        
	}
	
	public void handlePinCodeConfirm(String targetFrame) {

        // Saves the text now, so the later check compares what was typed at confirm time rather
        // than any edit made afterwards.
        inputPinCode = inputPinCodeEdit.getText().toString();
        this.targetFrame = targetFrame;
        
        // Uses the activity's configured server address, port and timeout, and the activity's
        // main-thread handler; 999104 and the flags are passed as given.
        GetPinCodeThread pinCodeThread = new GetPinCodeThread(mainActivity.getServerIP(), 
        										mainActivity.getServerPort(), 
        										mainActivity.getHttpTimeout(),
        										mainActivity.getMainThreadHandler(), 
        										999104, 
        										false,
        										mainActivity.isDebugMode());
        
        pinCodeThread.start();
        
	}
	
	public void checkAndShowPinValidationResult() {
		
		// On success the keyboard is hidden and any earlier error text is cleared before the login
		// dialog opens; on failure only the error text changes.
		if (checkPinCode()) {
        	
        	hideInputKeyboard();
        	errorMessageText.setText("");
			mainActivity.displayLoginDialog(targetFrame);
			
		} else {
			
			errorMessageText.setText(R.string.pin_code_error);
			
		}
		
	}
	
	
	/* Private Method */
	
	private void initializeUI() {
		
		// Looks up views through the dialog, so dockingArea must sit inside the dialog's view tree
		// or these fields stay null.
		inputPinCodeEdit = (EditText) dialog.findViewById(R.id.inputPinCodeEdit);
		errorMessageText = (TextView) dialog.findViewById(R.id.errorMessageText);

	}
	
	private boolean checkPinCode() {
		
		// Accepts either the current PIN or the default PIN. For example, with typed "1234",
		// current "5678" and default "1234", the first test fails and the second passes.
		boolean isCorrectPinCode = inputPinCode.equals(mainActivity.getPinCode());
		
		if ( !isCorrectPinCode )
        	isCorrectPinCode = inputPinCode.equals(mainActivity.getDefaultPinCode());
        
        return isCorrectPinCode;
		
	}

}
