/*
 * Drives the roster login step inside the login dialog. loadFrame replaces the docking area's
 * content with the authentication layout, then wires up the roster spinner, password field,
 * remember-password box and error line. The HiTeach mode, read from the main activity at that
 * point, decides which fields show and how handleConfirm acts. A typed password goes to
 * RosterAuthenticationWidget together with the device OID and roster ID from the shared
 * RosterSettingWidget. An empty password either logs in directly in the fixed modes or reports a
 * blank password, and every view field stays null until loadFrame has run.
 */
package com.velnedor.hiLearningProduct.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.interfaceDef.FrameHandlerInterface;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;
import com.velnedor.hiteachclient.widget.RosterAuthenticationWidget;
import com.velnedor.hiteachclient.widget.RosterSettingWidget;

public class AuthenticationFrameHandler implements FrameHandlerInterface, CommonInterface, HiTeachInterface {
	
	/**
	 * Holds the last password read by handleConfirm; it is an empty string until then.
	 */
	private String inputPassword = "";
	/**
	 * This is only copied into the authentication widget inside initializeUI, so setDebugMode must
	 * be called before loadFrame to take effect.
	 */
	private boolean isDebugMode = false;
	/**
	 * Stays zero until initializeUI reads it from the main activity; with zero neither switch
	 * matches, so confirming an empty password does nothing.
	 */
	private int hiTeachMode;
	//******************************
	// UI Component
	private HiTeachClient mainActivity;
	private Dialog dialog;
	private LinearLayout dockingArea;
	private LayoutInflater inflater;
	private Spinner rosterList;
	private EditText rosterPWD;
	private TextView rosterPWDTitle;
	private CheckBox rememberPWDCheckBox;
	private TextView errorMessageText;
	//******************************
	// Object
	private RosterSettingWidget rosterSettingWidget;
	private RosterAuthenticationWidget rosterAuthenticationWidget;
	
	public AuthenticationFrameHandler(Dialog dialog, LinearLayout dockingArea, HiTeachClient mainActivity) {
		this.dialog = dialog;
		this.dockingArea = dockingArea;
		this.mainActivity = mainActivity;
		
		// The cast requires the HiTeachClient passed in to be an Activity; any other
		// implementation throws ClassCastException here.
		inflater = ((Activity)mainActivity).getLayoutInflater();
	}
	
	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}
	
	@Override
	public void loadFrame() {
		dockingArea.removeAllViews();
		// The layout must be inflated into the docking area before initializeUI, because
		// initializeUI finds its views through the dialog, which only sees them once they are
		// attached.
		inflater.inflate(R.layout.authentication_fragment, dockingArea);
		initializeUI();
	}
	
	@Override
	public void hideInputKeyboard() {
		// Uses rosterPWD, so calling this before loadFrame passes a null view.
		UIHelper.hideInputMethodKeyboard((Activity) mainActivity, rosterPWD);
	}

	/**
	 * Compares the roster ID chosen in the setting widget with the one the main activity holds;
	 * rosterSettingWidget only exists after loadFrame.
	 */
	public boolean isRosterIDChanged() {
		return (rosterSettingWidget.getInputRosterID() != mainActivity.getRosterID());
	}
	
	public void handleConfirm() {
		inputPassword = rosterPWD.getText().toString();
		// Any non-empty text, even spaces, counts as a password and is sent for authentication;
		// only an exactly empty field takes the mode-specific path.
		if (!inputPassword.equals("")) {
			CommonLogger.log(getClass().getSimpleName(), "Class Login with inputIPAddress = " + mainActivity.getServerIP() 
					+ " inputDeviceOID = " + rosterSettingWidget.getInputDeviceOID());
			rosterAuthenticationWidget.requestAuthentication(
					rosterSettingWidget.getInputDeviceOID(), 
					rosterSettingWidget.getInputRosterID(), 
					inputPassword
					);
		} else { //密碼為空白
			switch (hiTeachMode) { 
			// fixed modes: log in directly without a password
			case 62001:
			case 62002:
				CommonLogger.log(getClass().getSimpleName(), "Fixed Login with inputIPAddress = " + mainActivity.getServerIP() 
						+ " inputDeviceOID = " + rosterSettingWidget.getInputDeviceOID());
				// Order matters here: flag auto-login, close the login dialog, show progress, push
				// server IP and port plus the chosen device OID and roster ID into the
				// configuration, and only then notify the server-check thread of the new network.
				mainActivity.setFixedModeAutoLogin(true);
	            mainActivity.closeLoginDialog();
	            mainActivity.displayLoginProgressDialog();
	            mainActivity.updateConfiguration(mainActivity.getServerIP(), 
	            		mainActivity.getServerPort(), 
	            		rosterSettingWidget.getInputDeviceOID(), 
	            		rosterSettingWidget.getInputRosterID() 
	            		);
	            mainActivity.setCheckServerThreadNewNetwork();
				break;
			// Mode 62003 requires a password, so a blank one keeps the dialog open with an error
			// text and a status report; any mode other than the three listed does nothing.
			case 62003:
				errorMessageText.setText(R.string.password_blank);
				mainActivity.displayEbookServerStatus(51502, "");
				break;
			}
		}
	}
	
	public void fillRosterWithList() {
		// The null check means a roster refresh requested before loadFrame simply does nothing.
		if (rosterSettingWidget != null) {
			rosterSettingWidget.fillRosterWithList();
		}
	}
	
	public void displayErrorMessage(String errorMessage) {
		// Messages that arrive before loadFrame are dropped rather than stored.
		if (errorMessageText != null) {
			errorMessageText.setText(errorMessage);
		}
	}
	
	private void initializeUI() {
        rosterList = (Spinner)dialog.findViewById(R.id.rosterList);
        rosterPWD = (EditText)dialog.findViewById(R.id.inputPasswordEdit);
        rosterPWDTitle = (TextView)dialog.findViewById(R.id.inputPasswordTitle);
        
        rememberPWDCheckBox = (CheckBox)dialog.findViewById(R.id.rememberLoginCheckBox);
        // The listener is attached before setChecked, so restoring the stored choice is written
        // back through setRememberPWD whenever it changes the box's state.
        rememberPWDCheckBox.setOnCheckedChangeListener(rememberPWDOnChangedListener);
        rememberPWDCheckBox.setChecked(mainActivity.isRememberPWD());
        
        errorMessageText = (TextView)dialog.findViewById(R.id.errorMessageText);
        // Clears any message left from an earlier attempt each time the frame loads.
        errorMessageText.setText("");
        
        // The setting widget comes from the main activity and is bound only to this spinner;
        // handleConfirm reads the device OID and roster ID from it.
        rosterSettingWidget = mainActivity.getRosterSettingWidget(null, rosterList, null);
        rosterAuthenticationWidget = new RosterAuthenticationWidget(mainActivity);
		rosterAuthenticationWidget.setDebugMode(isDebugMode);
        
        hiTeachMode = mainActivity.getHiTeachMode();
        // Mode 62003 shows the password field and opens the keyboard on it; the fixed modes hide
        // the password title, the field and the remember box, since they log in without a
        // password.
        switch (hiTeachMode) { // 不同mode下要顯示或藏起UI的information
        case 62003:
        	rosterPWDTitle.setVisibility(View.VISIBLE); 
        	rosterPWD.setVisibility(View.VISIBLE);
        	rememberPWDCheckBox.setVisibility(View.GONE); //class mode：不顯示，隱藏記住密碼checkbox
        	UIHelper.showInputMethodKeyboard((Activity) mainActivity, rosterPWD);
        	break;
        case 62001: 
        case 62002: 
        	rosterPWDTitle.setVisibility(View.GONE);
        	rosterPWD.setVisibility(View.GONE);
        	rememberPWDCheckBox.setVisibility(View.GONE);
        	break;
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initializeUI attaches it.
	 */
	private CompoundButton.OnCheckedChangeListener rememberPWDOnChangedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mainActivity.setRememberPWD(isChecked);
		}
	};
}
