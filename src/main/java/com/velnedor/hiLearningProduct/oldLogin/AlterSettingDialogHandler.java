/*
 * Shows a dialog that cannot be cancelled, for changing only the server IP address (entered in
 * four parts), with a button that turns on Wi-Fi. createDialog inflates the layout and builds a
 * NetworkSettingWidget over the address fields. A shared click listener routes the button presses,
 * and each button closes the dialog before acting. Commit rewrites the configuration with the
 * entered address while keeping the activity's current port, device and roster, then asks the
 * activity to check the server on the new network.
 */
package com.velnedor.hiLearningProduct.oldLogin;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiLearningProduct.HiLearningMainActivity;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiLearningProduct.core.EnableWiFiThread;
import com.velnedor.hiteachclient.widget.NetworkSettingWidget;

public class AlterSettingDialogHandler 
{
	private HiLearningMainActivity mainActivity = null;
	private Dialog dialog = null;
	private EditText[] ipPartEdits = null;
	/**
	 * Turned true by closeDialog and false by createDialog; hiding the dialog leaves it as it is.
	 */
	private boolean isClosed = false;

	private TextView wiFiStatusText = null;
	private EditText ipPart1Edit = null;
    private EditText ipPart2Edit = null;
    private EditText ipPart3Edit = null;
    private EditText ipPart4Edit = null;
	private TextView titleText = null;
	
	private NetworkSettingWidget networkSettingWidget = null;
	
	public AlterSettingDialogHandler(HiLearningMainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}

	public void createDialog(String title)
	{
		// A call while a dialog is already open is ignored, title included; callers must close
		// first.
		if (dialog != null)
		{
			return;
		}
		dialog = new Dialog(mainActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent background color, so only the layout's own drawing is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.setting_dialog);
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
			// Uses the last address field to hide the soft keyboard before the dialog is
			// cancelled.
			UIHelper.hideInputMethodKeyboard(mainActivity, ipPart4Edit);
			
			isClosed = true;			
			dialog.cancel();
			// Clearing this reference is what lets the next createDialog rebuild the dialog and
			// its widget.
			dialog = null;
		}
	}
	
	/**
	 * Hiding keeps the same dialog and its typed values, so showing it again resumes where the
	 * user left off.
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
	
	private void initializeUI()
	{
		enableWiFiBtn = (Button) dialog.findViewById(R.id.enableWiFiBtn);
		enableWiFiBtn.setOnClickListener(buttonOnClickListener);
		((Button) dialog.findViewById(R.id.settingCommitBtn)).setOnClickListener(buttonOnClickListener);
		((Button) dialog.findViewById(R.id.settingCancelBtn)).setOnClickListener(buttonOnClickListener);

		wiFiStatusText = (TextView)dialog.findViewById(R.id.wiFiStatusText);
		ipPart1Edit = (EditText) dialog.findViewById(R.id.ipPart1Edit);
		ipPart2Edit = (EditText) dialog.findViewById(R.id.ipPart2Edit);
		ipPart3Edit = (EditText) dialog.findViewById(R.id.ipPart3Edit);
		ipPart4Edit = (EditText) dialog.findViewById(R.id.ipPart4Edit);
		
		// The array runs from part 1 to part 4 and is handed as is to NetworkSettingWidget, which
		// reads the address from it.
		ipPartEdits = new EditText[] { ipPart1Edit, ipPart2Edit, ipPart3Edit, ipPart4Edit };

		networkSettingWidget = new NetworkSettingWidget(mainActivity, wiFiStatusText, enableWiFiBtn, ipPartEdits);
	}

	private Button enableWiFiBtn = null;

	private View.OnClickListener buttonOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int id = view.getId();
			if (id == R.id.enableWiFiBtn)
			{
				handleEnableWiFi(-1);
			}
			// The button ids are distinct, so each press matches exactly one of these separate
			// checks.
			if (id == R.id.settingCommitBtn)
			{
				handleSettingCommit();
			}
			if (id == R.id.settingCancelBtn)
			{
				closeDialog();
			}
		}
	};
	
	private void handleEnableWiFi(int type)
	{
		// The network receiver is in place before the thread starts, so changes the thread causes
		// are not missed by registering late.
		closeDialog();

		mainActivity.registerNetworkStateReceiver();
		new EnableWiFiThread(mainActivity, type).start();
	}
	
	private void handleSettingCommit()
	{
		closeDialog();

		// Unlike the login dialog, nothing is compared first, so commit updates the configuration
		// even when the address is unchanged.
		mainActivity.updateConfiguration(networkSettingWidget.getInputIPAddress(), mainActivity.getServerPort(), mainActivity.getDeviceOID(), mainActivity.getRosterID());
		CommonLogger.log(this.getClass().getSimpleName(), "Update inputIPAddress = " + networkSettingWidget.getInputIPAddress() + " prefDeviceOID = " + mainActivity.getDeviceOID());
		mainActivity.setCheckServerThreadNewNetwork();
	}
}
