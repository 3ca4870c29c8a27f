/*
 * Drives the password step of the login dialog. loadFrame inflates the authentication layout into
 * the shared docking area, binds its widgets from the dialog and shows or hides them according to
 * the mode the main activity reports. handleConfirm reads the typed password and takes one of
 * three paths: it sends an authentication request for the chosen device and roster, starts a
 * passwordless login, or shows a blank-password error, depending on the mode. The widget fields
 * stay null until loadFrame has run, so fillRosterWithList and displayErrorMessage check for null,
 * while isRosterIDChanged, handleConfirm and hideInputKeyboard assume the frame is loaded.
 */
package com.velnedor.hiLearning.login;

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

import com.velnedor.hiLearning.R;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiLearning.interfaceDef.FrameHandlerInterface;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClient;
import com.velnedor.hiTeachClient.widget.RosterAuthenticationWidget;
import com.velnedor.hiTeachClient.widget.RosterSettingWidget;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.UIHelper;

public class AuthenticationFrameHandler implements FrameHandlerInterface,
		CommonInterface, HiTeachInterface {
	private Dialog dialog;
	private LinearLayout dockingArea;
	private HiTeachClient mainActivity;
	private LayoutInflater inflater;

	private RosterSettingWidget rosterSettingWidget;
	private RosterAuthenticationWidget rosterAuthenticationWidget;
	private Spinner rosterList;
	private EditText rosterPWD;
	private TextView rosterPWDTitle;
	private TextView errorMessageText;
	/**
	 * Holds the last password read by handleConfirm; it starts empty.
	 */
	private String inputPassword = "";
	private CheckBox rememberPWDCheckBox;
	/**
	 * Read once in initializeUI, so handleConfirm branches on the same mode the visible layout was
	 * built for.
	 */
	private int hiTeachMode;
	/**
	 * Handed to the authentication widget only when the frame loads, so setDebugMode must be
	 * called before loadFrame to take effect.
	 */
	private boolean isDebugMode = false;

	public AuthenticationFrameHandler(Dialog dialog, LinearLayout dockingArea,
			HiTeachClient mainActivity) {
		this.dialog = dialog;
		this.dockingArea = dockingArea;
		this.mainActivity = mainActivity;
		inflater = ((Activity) mainActivity).getLayoutInflater();
	}

	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}

	@Override
	public void loadFrame() {
		// Clearing the area first leaves only this frame in the docking area that the other frame
		// handlers also use.
		dockingArea.removeAllViews();
		inflater.inflate(R.layout.authentication_fragment, dockingArea);
		initializeUI();
	}

	@Override
	public void hideInputKeyboard() {
		UIHelper.hideInputMethodKeyboard((Activity) mainActivity, rosterPWD);
	}

	/**
	 * Compares the roster picked in the setting widget with the one the main activity holds, and
	 * requires loadFrame to have run first.
	 */
	public boolean isRosterIDChanged() {
		return rosterSettingWidget.getInputRosterID() != mainActivity
				.getRosterID();
	}

	public void handleConfirm() {
		inputPassword = rosterPWD.getText().toString();
		// A non-empty password always goes to the authentication widget, whatever the mode.
		if (!inputPassword.equals("")) {
			CommonLogger.log(getClass().getSimpleName(),
					"Class Login with inputIPAddress = "
							+ mainActivity.getServerIP()
							+ " inputDeviceOID = "
							+ rosterSettingWidget.getInputDeviceOID());
			rosterAuthenticationWidget.requestAuthentication(
					rosterSettingWidget.getInputDeviceOID(),
					rosterSettingWidget.getInputRosterID(), inputPassword);
		} else {
			// With a blank password, modes 62001 and 62002 skip authentication. The dialog closes
			// and a progress dialog appears, then the server, device and roster are stored before
			// the server check is pointed at the new network.
			if (hiTeachMode == 62001
					|| hiTeachMode == 62002) {
				CommonLogger.log(getClass().getSimpleName(),
						"Fixed Login with inputIPAddress = "
								+ mainActivity.getServerIP()
								+ " inputDeviceOID = "
								+ rosterSettingWidget.getInputDeviceOID());
				mainActivity.setFixedModeAutoLogin(true);
				mainActivity.closeLoginDialog();
				mainActivity.displayLoginProgressDialog();
				mainActivity.updateConfiguration(mainActivity.getServerIP(),
						rosterSettingWidget.getInputDeviceOID(),
						rosterSettingWidget.getInputRosterID());
				mainActivity.setCheckServerThreadNewNetwork();
			} else if (hiTeachMode == 62003) {
				errorMessageText.setText(R.string.password_blank);
				mainActivity.displayEbookServerStatus(51502, "");
			}
		}
	}

	public void fillRosterWithList() {
		if (rosterSettingWidget != null) {
			rosterSettingWidget.fillRosterWithList();
		}
	}

	public void displayErrorMessage(String errorMessage) {
		if (errorMessageText != null) {
			errorMessageText.setText(errorMessage);
		}
	}

	private void initializeUI() {
		// Views are looked up on the dialog, which works because the layout was inflated into the
		// docking area inside the dialog's content.
		rosterList = (Spinner) dialog.findViewById(R.id.rosterList);
		rosterPWD = (EditText) dialog.findViewById(R.id.inputPasswordEdit);
		rosterPWDTitle = (TextView) dialog.findViewById(R.id.inputPasswordTitle);
		rememberPWDCheckBox = (CheckBox) dialog.findViewById(R.id.rememberLoginCheckBox);
		// The listener is attached before setChecked, so restoring the saved state also passes it
		// back through setRememberPWD.
		rememberPWDCheckBox.setOnCheckedChangeListener(rememberPWDOnChangedListener);
		rememberPWDCheckBox.setChecked(mainActivity.isRememberPWD());
		errorMessageText = (TextView) dialog.findViewById(R.id.errorMessageText);
		// Clears any error left over from an earlier load of this frame.
		errorMessageText.setText("");
		// Only the spinner is bound to the roster widget; the other two arguments are passed as
		// null.
		rosterSettingWidget = mainActivity.getRosterSettingWidget(null,
				rosterList, null);
		rosterAuthenticationWidget = new RosterAuthenticationWidget(mainActivity);
		rosterAuthenticationWidget.setDebugMode(isDebugMode);
		
		hiTeachMode = mainActivity.getHiTeachMode();
		// Modes 62001 and 62002 hide the password entry and the remember box. Mode 62003 shows the
		// password field and opens the keyboard for it but still hides the remember box. Any other
		// mode keeps the visibility the layout was inflated with.
		if (hiTeachMode == 62001 || hiTeachMode == 62002) {
			rosterPWDTitle.setVisibility(View.GONE);
			rosterPWD.setVisibility(View.GONE);
			rememberPWDCheckBox.setVisibility(View.GONE);
		} else if (hiTeachMode == 62003){
			rosterPWDTitle.setVisibility(View.VISIBLE);
			rosterPWD.setVisibility(View.VISIBLE);
			rememberPWDCheckBox.setVisibility(View.GONE);
			UIHelper.showInputMethodKeyboard((Activity) mainActivity, rosterPWD);
		}
	}

	/**
	 * Keeps the main activity's remember-password flag in step with the checkbox.
	 */
	private CompoundButton.OnCheckedChangeListener rememberPWDOnChangedListener =  new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mainActivity.setRememberPWD(isChecked);
		}
	};
}
