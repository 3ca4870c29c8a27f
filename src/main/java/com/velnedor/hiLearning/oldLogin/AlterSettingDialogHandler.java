package com.velnedor.hiLearning.oldLogin;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnedor.hiLearning.HiLearningMainActivity;
import com.velnedor.hiLearning.R;
import com.velnedor.hiLearning.core.EnableWiFiThread;
import com.velnedor.hiTeachClient.widget.NetworkSettingWidget;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.UIHelper;

/**
 * Handles a dialog that edits only the server IP address, and keeps the stored device OID and
 * roster ID.
 */
public class AlterSettingDialogHandler
{
    private HiLearningMainActivity mainActivity;
    private Dialog dialog = null;

    private NetworkSettingWidget networkSettingWidget;

    private TextView titleText;
    private Button enableWiFiBtn;
    private TextView wiFiStatusText;

    private EditText ipPart1Edit;
    private EditText ipPart2Edit;
    private EditText ipPart3Edit;
    private EditText ipPart4Edit;
    private EditText[] ipPartEdits;

    private boolean isClosed = false;

    public AlterSettingDialogHandler(HiLearningMainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    // the dialog is constructed and displayed in the method
    public void createDialog(String title)
    {
        // create the dialog
        if (dialog==null)
        {
            // Only one dialog exists at a time; a call while it is open is ignored.
            dialog = new Dialog(mainActivity); // build a dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // remove the title bar of the dialog box
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // transparent window background
            dialog.setCancelable(false); // disable "Back" menu button to close the dialog
            dialog.setCanceledOnTouchOutside(false); // disable touch on blank area to close the dialog
            dialog.setContentView(R.layout.setting_dialog); // set view which defines the UI for the dialog

            // initialize UI instances of dialog
            titleText = (TextView) dialog.findViewById(R.id.titleText);
            titleText.setText(title);

            initializeUI();

            // show the dialog
            isClosed = false;
            dialog.show();
        }
    }

    public void closeDialog()
    {
        if (dialog != null)
        {
            // The keyboard is hidden through ipPart4Edit before the dialog is cancelled.
            UIHelper.hideInputMethodKeyboard(mainActivity, ipPart4Edit);
            isClosed = true;
            dialog.cancel();
            // A null reference lets the next createDialog rebuild the dialog and its widget.
            dialog = null;
        }
    }

    /**
     * Hiding keeps the dialog alive and leaves isClosed unchanged.
     */
    public void hideDialog(boolean hide)
    {
        if (dialog != null)
        {
            if (hide)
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
        // to receive the click event of Enable WIFI button
        enableWiFiBtn = (Button) dialog.findViewById(R.id.enableWiFiBtn);
        enableWiFiBtn.setOnClickListener( buttonOnClickListener );

        // to receive the click event of Setting COMMIT button
        Button settingCommitBtn = (Button) dialog.findViewById(R.id.settingCommitBtn);
        settingCommitBtn.setOnClickListener( buttonOnClickListener );

        // to receive the click event of Setting CANCEL button
        Button settingCancelBtn = (Button) dialog.findViewById(R.id.settingCancelBtn);
        settingCancelBtn.setOnClickListener( buttonOnClickListener );

        wiFiStatusText = (TextView) dialog.findViewById(R.id.wiFiStatusText);

        ipPart1Edit = (EditText) dialog.findViewById(R.id.ipPart1Edit);
        ipPart2Edit = (EditText) dialog.findViewById(R.id.ipPart2Edit);
        ipPart3Edit = (EditText) dialog.findViewById(R.id.ipPart3Edit);
        ipPart4Edit = (EditText) dialog.findViewById(R.id.ipPart4Edit);
        ipPartEdits = new EditText[] {ipPart1Edit, ipPart2Edit, ipPart3Edit, ipPart4Edit};

        networkSettingWidget = new NetworkSettingWidget(mainActivity, wiFiStatusText, enableWiFiBtn, ipPartEdits);
    }


    // ===============================================================
    // OnClickListener and the implementation to handle click event
    // ===============================================================

    // Create an anonymous implementation of OnClickListener
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            int viewID = v.getId();

            if (viewID == R.id.enableWiFiBtn)
            {
                // -1 is passed as the network ID to EnableWiFiThread.
                handleEnableWiFi(-1);
            }

            if (viewID == R.id.settingCommitBtn)
            {
                handleSettingCommit();
            }

            if (viewID == R.id.settingCancelBtn)
            {
                closeDialog();
            }
        }
    };

    private void handleEnableWiFi(int networkID)
    {
        closeDialog();
        // Registered before the thread starts, so no state change is missed.
        mainActivity.registerNetworkStateReceiver(); // Register Listener for receiving Network state changed information

        // enable WiFi to connect to a specific network
        EnableWiFiThread enableThread = new EnableWiFiThread(mainActivity, networkID);
        enableThread.start();
    }

    /**
     * There is no check against the current IP, so every commit reconfigures, even when nothing
     * changed.
     */
    private void handleSettingCommit()
    {
        closeDialog();
        // The device OID and roster ID are passed back unchanged; only the IP address comes from
        // the input.
        mainActivity.updateConfiguration(networkSettingWidget.getInputIPAddress(), mainActivity.getDeviceOID(), mainActivity.getRosterID());
        CommonLogger.log(getClass().getSimpleName(), "Update inputIPAddress = " + networkSettingWidget.getInputIPAddress() + " prefDeviceOID = " + mainActivity.getDeviceOID());
        // Called after the configuration update, so the check uses the new IP.
        mainActivity.setCheckServerThreadNewNetwork();
    }
}
