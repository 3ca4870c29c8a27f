/*
 * Runs a dialog where the user edits a server IP address in four parts, picks a roster and, in
 * some modes, types a password. createDialog inflates the layout and builds the helper widgets
 * through initializeUI. One shared click listener then sends Wi-Fi, commit and cancel presses to
 * their handlers, and each of these closes the dialog before doing anything else. Commit acts only
 * when the entered IP or roster differs from the activity's current one. It then picks password
 * authentication, direct reconfiguration, or a status message, based on the mode cached at
 * creation.
 */
package com.velnedor.hiLearningProduct.oldLogin;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiLearningProduct.HiLearningMainActivity;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiLearningProduct.core.EnableWiFiThread;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteachclient.widget.NetworkSettingWidget;
import com.velnedor.hiteachclient.widget.RosterAuthenticationWidget;
import com.velnedor.hiteachclient.widget.RosterSettingWidget;

public class AlterLoginDialogHandler implements HiTeachInterface, CommonInterface
{
	private HiLearningMainActivity mainActivity = null;
	private Dialog dialog = null;
	private EditText[] ipPartEdits = null;
	private String inputPassword = "";
	/**
	 * Set true only by closeDialog and false only by createDialog, so hideDialog never changes it.
	 */
	private boolean isClosed = false;
	/**
	 * Read only inside initializeUI, so setDebugMode has to be called before createDialog to reach
	 * the widgets of that dialog.
	 */
	private boolean isDebugMode = false;
	private int hiTeachMode;
	
	private TextView wiFiStatusText = null;
	private EditText ipPart1Edit = null;
    private EditText ipPart2Edit = null;
    private EditText ipPart3Edit = null;
    private EditText ipPart4Edit = null;
	private TextView titleText = null;
	private TextView rosterListTitle = null;
	private TextView rosterPWDTitle = null;
	private Spinner rosterList = null;
	private EditText rosterPWD = null;

	private NetworkSettingWidget networkSettingWidget = null;
	private RosterSettingWidget rosterSettingWidget = null;
	private RosterAuthenticationWidget rosterAuthenticationWidget = null;
	
	public AlterLoginDialogHandler(HiLearningMainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}

	public void setDebugMode(boolean isDebugMode)
	{
		this.isDebugMode = isDebugMode;
	}

	public void createDialog(String title)
	{
		// While a dialog exists a second call is ignored entirely, its title included; closeDialog
		// must run before a new dialog can be built.
		if (dialog != null)
		{
			return;
		}
		dialog = new Dialog(mainActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ColorDrawable(0) is a fully transparent color, so only the layout's own drawing shows
		// around the content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// With back-press and outside-touch cancelling both off, the buttons are the only way out
		// of the dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.alter_login_dialog);
		titleText = (TextView) dialog.findViewById(R.id.titleText);
		titleText.setText(title);
		
		initializeUI();

		isClosed = false;
		dialog.show();
	}

	public void closeDialog()
	{
		if (dialog != null)
		{
			// Hides the soft keyboard through the last address field before the dialog goes away.
			UIHelper.hideInputMethodKeyboard(mainActivity, ipPart4Edit);
			
			isClosed = true;
			dialog.cancel();
			// Dropping the reference lets the next createDialog rebuild the dialog and all
			// widgets, while the view and widget fields keep pointing at the old ones.
			dialog = null;
		}
	}

	/**
	 * Hiding keeps the same dialog instance and its entered values, and showing it again brings
	 * them back unchanged.
	 */
	public void hideDialog(boolean isHide)
	{
		if (dialog != null)
		{
			if (isHide)
			{
				dialog.hide();
			}
			else
			{
				dialog.show();
			}
		}
	}
	
	public boolean isClosed()
	{
		return isClosed;
	}
	
	/**
	 * Does nothing before the first createDialog; after closeDialog it still reaches the last
	 * dialog's widget, because that field is never cleared.
	 */
	public void fillRosterWithList()
	{
		if (rosterSettingWidget != null)
		{
			rosterSettingWidget.fillRosterWithList();
		}
	}

	private void initializeUI()
	{
		enableWiFiBtn = (Button) dialog.findViewById(R.id.enableWiFiBtn);
		enableWiFiBtn.setOnClickListener(buttonOnClickListener);
		((Button) dialog.findViewById(R.id.loginCommitBtn)).setOnClickListener(buttonOnClickListener);
		((Button) dialog.findViewById(R.id.loginCancelBtn)).setOnClickListener(buttonOnClickListener);

		wiFiStatusText = (TextView)dialog.findViewById(R.id.wiFiStatusText);
		ipPart1Edit = (EditText) dialog.findViewById(R.id.ipPart1Edit);
		ipPart2Edit = (EditText) dialog.findViewById(R.id.ipPart2Edit);
		ipPart3Edit = (EditText) dialog.findViewById(R.id.ipPart3Edit);
		ipPart4Edit = (EditText) dialog.findViewById(R.id.ipPart4Edit);
		
		ipPartEdits = new EditText[] { ipPart1Edit, ipPart2Edit, ipPart3Edit, ipPart4Edit };
		
		rosterListTitle = (TextView)dialog.findViewById(R.id.rosterListTitle);
		rosterPWDTitle = (TextView)dialog.findViewById(R.id.rosterPWDTitle);
		rosterList = (Spinner)dialog.findViewById(R.id.rosterList);
		rosterPWD = (EditText)dialog.findViewById(R.id.rosterPWD);

		networkSettingWidget = new NetworkSettingWidget(mainActivity, wiFiStatusText, enableWiFiBtn, ipPartEdits);
		rosterSettingWidget = new RosterSettingWidget(mainActivity, rosterListTitle, rosterList, ipPart1Edit, 999102, isDebugMode);
		rosterAuthenticationWidget = new RosterAuthenticationWidget(mainActivity);
		rosterAuthenticationWidget.setDebugMode(isDebugMode);
		
		// Cached once per dialog; handleLoginCommit decides from this value, not from a fresh
		// read.
		hiTeachMode = mainActivity.getHiTeachMode();
		if (isDebugMode)
		{
			CommonLogger.log(this.getClass().getSimpleName(), "hiTeachMode = " + hiTeachMode);
		}
		// Modes 62001 and 62002 hide the password row, 62003 shows it, and any other mode keeps
		// whatever visibility the layout sets.
		if (hiTeachMode == 62001 ||
			hiTeachMode == 62002)
		{
			rosterPWDTitle.setVisibility(View.GONE);
			rosterPWD.setVisibility(View.GONE);
		}
		else if (hiTeachMode == 62003)
		{
			rosterPWDTitle.setVisibility(View.VISIBLE);
			rosterPWD.setVisibility(View.VISIBLE);
		}
	}

	private Button enableWiFiBtn = null;
	
	private View.OnClickListener buttonOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The ids are distinct, so only one of these separate checks matches a press.
			int id = view.getId();
			if (id == R.id.enableWiFiBtn)
			{
				handleEnableWiFi(-1);
			}
			if (id == R.id.loginCommitBtn)
			{
				// If both the entered IP and the roster ID equal the activity's stored values,
				// commit just closes the dialog and no login happens.
				if (!networkSettingWidget.getInputIPAddress().equals(mainActivity.getServerIP()) ||
					rosterSettingWidget.getInputRosterID() != mainActivity.getRosterID())
				{
					handleLoginCommit();
				}
				else
				{
					closeDialog();
				}
			}
			if (id == R.id.loginCancelBtn)
			{
				closeDialog();
			}
		}
	};

	private void handleEnableWiFi(int type)
	{
		// The receiver is registered before the thread starts, so network changes the thread
		// triggers happen after registration.
		closeDialog();

		mainActivity.registerNetworkStateReceiver();
		new EnableWiFiThread(mainActivity, type).start();
	}

	private void handleLoginCommit()
	{
		closeDialog();

		// Read after closeDialog, which works because the rosterPWD reference is still held after
		// the dialog is cancelled.
		inputPassword = rosterPWD.getText().toString();
		if (!inputPassword.equals(""))
		{
			CommonLogger.log(this.getClass().getSimpleName(), "Login with inputIPAddress = " + networkSettingWidget.getInputIPAddress() + " inputDeviceOID = " + rosterSettingWidget.getInputDeviceOID());
			rosterAuthenticationWidget.requestAuthentication(rosterSettingWidget.getInputDeviceOID(), rosterSettingWidget.getInputRosterID(), inputPassword);
		}
		else if (hiTeachMode == 62001 ||
			hiTeachMode == 62002)
		{
			// Without a password, these modes log in directly
			CommonLogger.log(this.getClass().getSimpleName(), "Login with inputIPAddress = " + networkSettingWidget.getInputIPAddress() + " inputDeviceOID = " + rosterSettingWidget.getInputDeviceOID());
			mainActivity.setFixedModeAutoLogin(true);
			// Passes the new address and chosen device and roster, but keeps the activity's
			// existing port.
			mainActivity.updateConfiguration(networkSettingWidget.getInputIPAddress(), mainActivity.getServerPort(), rosterSettingWidget.getInputDeviceOID(), rosterSettingWidget.getInputRosterID());
			mainActivity.setCheckServerThreadNewNetwork();
		}
		else if (hiTeachMode == 62003)
		{
			// Mode 62003 needs a password, so an empty one only shows status 51502; other modes
			// not listed here do nothing beyond closing.
			mainActivity.displayEbookServerStatus(51502, "");
		}
	}
}
