/*
 * Shows a login dialog over the main activity that cannot be dismissed by Back or by touching
 * outside it, wires its three buttons to one shared click listener, and passes the entered server
 * address, roster choice and password to the activity or to an authentication widget. createDialog
 * must run first: it inflates the layout and, through initializeUI, builds the network, roster and
 * authentication widgets that the click handlers and fillRosterWithList read. Every button action
 * closes the dialog before acting. The password row is shown or hidden according to the activity's
 * mode at build time.
 */
package com.velnedor.hiLearning.oldLogin;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnedor.hiLearning.HiLearningMainActivity;
import com.velnedor.hiLearning.R;
import com.velnedor.hiLearning.core.EnableWiFiThread;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.hiTeachClient.widget.NetworkSettingWidget;
import com.velnedor.hiTeachClient.widget.RosterAuthenticationWidget;
import com.velnedor.hiTeachClient.widget.RosterSettingWidget;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.UIHelper;

public class AlterLoginDialogHandler implements HiTeachInterface, CommonInterface
{
    private HiLearningMainActivity mainActivity;
    /**
     * Null before the first createDialog and again after closeDialog; createDialog only builds a
     * dialog while this is null.
     */
    private Dialog dialog = null;

    private NetworkSettingWidget networkSettingWidget;
    private RosterSettingWidget rosterSettingWidget;
    private RosterAuthenticationWidget rosterAuthenticationWidget;

    private TextView titleText;
    private Button enableWiFiBtn;
    private TextView wiFiStatusText;

    private EditText ipPart1Edit;
    private EditText ipPart2Edit;
    private EditText ipPart3Edit;
    private EditText ipPart4Edit;
    private EditText[] ipPartEdits;

    private TextView rosterListTitle;
    private TextView rosterPWDTitle;

    private Spinner rosterList;
    private EditText rosterPWD;

    private String inputPassword = "";

    /**
     * Copied from the activity in initializeUI, so it holds the mode from when the dialog was last
     * built, not from the moment of a click.
     */
    private int hiTeachMode;

    /**
     * Set to false when the dialog is shown and true when it is closed; hideDialog leaves it
     * unchanged, and it is also false before any dialog is created.
     */
    private boolean isClosed = false;

    private boolean isDebugMode = false;

    public AlterLoginDialogHandler(HiLearningMainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    public void setDebugMode(boolean isDebugMode)
    {
        this.isDebugMode = isDebugMode;
    }

    // the dialog is constructed and displayed in the method
    public void createDialog(String title)
    {
        // create the dialog
        if (dialog==null)
        {
            // If a dialog already exists, createDialog does nothing, so a different title passed
            // in a second call is not applied.
            dialog = new Dialog(mainActivity); // build a dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // remove the title bar of the dialog box
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // transparent window background
            dialog.setCancelable(false); // disable "Back" menu button to close the dialog
            dialog.setCanceledOnTouchOutside(false); // disable touch on blank area to close the dialog
            dialog.setContentView(R.layout.alter_login_dialog); // set view which defines the UI for the dialog

            // initialize UI instances of dialog
            titleText = (TextView) dialog.findViewById(R.id.titleText);
            titleText.setText(title);

            // Must come after setContentView, because every lookup inside it searches this
            // dialog's view tree.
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
            // The fourth IP field serves as the anchor view for hiding the soft keyboard.
            UIHelper.hideInputMethodKeyboard(mainActivity, ipPart4Edit);
            isClosed = true;
            dialog.cancel();
            // Clearing the reference lets the next createDialog build a fresh dialog; the view
            // fields still point at the old views, which is why handleLoginCommit can read the
            // password after closing.
            dialog = null;
        }
    }

    /**
     * Hides or reshows the existing dialog without rebuilding it; once closeDialog has run,
     * neither branch does anything.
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

    public void fillRosterWithList()
    {
        // The widget is null until the first createDialog, so a call before then is skipped.
        if (rosterSettingWidget != null)
        {
            rosterSettingWidget.fillRosterWithList();
        }
    }

    private void initializeUI()
    {
        // to receive the click event of Enable WIFI button
        enableWiFiBtn = (Button) dialog.findViewById(R.id.enableWiFiBtn);
        enableWiFiBtn.setOnClickListener( buttonOnClickListener );

        // to receive the click event of Login COMMIT button
        Button loginCommitBtn = (Button) dialog.findViewById(R.id.loginCommitBtn);
        loginCommitBtn.setOnClickListener( buttonOnClickListener );

        // to receive the click event of Login CANCEL button
        Button loginCancelBtn = (Button) dialog.findViewById(R.id.loginCancelBtn);
        loginCancelBtn.setOnClickListener( buttonOnClickListener );

        wiFiStatusText = (TextView) dialog.findViewById(R.id.wiFiStatusText);

        ipPart1Edit = (EditText) dialog.findViewById(R.id.ipPart1Edit);
        ipPart2Edit = (EditText) dialog.findViewById(R.id.ipPart2Edit);
        ipPart3Edit = (EditText) dialog.findViewById(R.id.ipPart3Edit);
        ipPart4Edit = (EditText) dialog.findViewById(R.id.ipPart4Edit);
        ipPartEdits = new EditText[] {ipPart1Edit, ipPart2Edit, ipPart3Edit, ipPart4Edit};

        rosterListTitle = (TextView) dialog.findViewById(R.id.rosterListTitle);
        rosterPWDTitle = (TextView) dialog.findViewById(R.id.rosterPWDTitle);

        rosterList = (Spinner) dialog.findViewById(R.id.rosterList);
        rosterPWD = (EditText) dialog.findViewById(R.id.rosterPWD);

        // New widgets are built on every createDialog, each bound to that dialog's views.
        networkSettingWidget = new NetworkSettingWidget(mainActivity, wiFiStatusText, enableWiFiBtn, ipPartEdits);
        rosterSettingWidget = new RosterSettingWidget(mainActivity, rosterListTitle, rosterList, ipPart1Edit, 999102, isDebugMode);
        rosterAuthenticationWidget = new RosterAuthenticationWidget(mainActivity);
        rosterAuthenticationWidget.setDebugMode(isDebugMode);

        hiTeachMode = mainActivity.getHiTeachMode();

        if (isDebugMode)
            CommonLogger.log(getClass().getSimpleName(), "hiTeachMode = " + hiTeachMode);

        // For a mode other than these three values, the password row keeps whatever visibility the
        // layout gives it.
        if (hiTeachMode == 62001 || hiTeachMode == 62002)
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


    // ===============================================================
    // OnClickListener and the implementation to handle click event
    // ===============================================================

    // Create an anonymous implementation of OnClickListener
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // The three checks are separate ifs, but the IDs differ, so one click runs at most one
            // branch.
            int viewID = v.getId();

            if (viewID == R.id.enableWiFiBtn)
            {
                handleEnableWiFi(-1);
            }

            if (viewID == R.id.loginCommitBtn)
            {
                // Goes on only when the typed address differs from the stored server IP (string
                // comparison) or the chosen roster ID differs; for example, the same IP and the
                // same roster simply close the dialog with no new login.
                if (!networkSettingWidget.getInputIPAddress().equals(mainActivity.getServerIP()) || rosterSettingWidget.getInputRosterID() != mainActivity.getRosterID())
                {
                    handleLoginCommit();
                }
                else
                {
                    closeDialog();
                }
            }

            if (viewID == R.id.loginCancelBtn)
            {
                closeDialog();
            }
        }
    };

    private void handleEnableWiFi(int networkID)
    {
        // The dialog is closed before the network receiver is registered and the enable thread
        // starts; the click handler passes -1 as the network ID.
        closeDialog();
        mainActivity.registerNetworkStateReceiver(); // Register Listener for receiving Network state changed information

        // enable WiFi to connect to a specific network
        EnableWiFiThread enableThread = new EnableWiFiThread(mainActivity, networkID);
        enableThread.start();
    }

    private void handleLoginCommit()
    {
        closeDialog();
        // Read after closeDialog; the EditText still holds its text because only the Dialog
        // reference was cleared.
        inputPassword = rosterPWD.getText().toString();

        // to filter out the case: select server and save without password
        if (!(inputPassword.equals("")))
        {
            CommonLogger.log(getClass().getSimpleName(), "Login with inputIPAddress = " + networkSettingWidget.getInputIPAddress() + " inputDeviceOID = " + rosterSettingWidget.getInputDeviceOID());
            // A non-empty password takes the authentication path whatever the mode, sending device
            // OID, roster ID and password to the widget.
            rosterAuthenticationWidget.requestAuthentication(rosterSettingWidget.getInputDeviceOID(), rosterSettingWidget.getInputRosterID(), inputPassword);
        }
        else
        {
            // With an empty password, modes 62001 and 62002 turn on automatic login, save the new
            // address, device OID and roster ID, and then ask the activity to recheck the server
            // on the new network; mode 62003 only reports status 51502, and any other mode does
            // nothing.
            if (hiTeachMode == 62001 || hiTeachMode == 62002)
            {
                CommonLogger.log(getClass().getSimpleName(), "Login with inputIPAddress = " + networkSettingWidget.getInputIPAddress() + " inputDeviceOID = " + rosterSettingWidget.getInputDeviceOID());
                mainActivity.setFixedModeAutoLogin(true);
                mainActivity.updateConfiguration(networkSettingWidget.getInputIPAddress(), rosterSettingWidget.getInputDeviceOID(), rosterSettingWidget.getInputRosterID());
                mainActivity.setCheckServerThreadNewNetwork();
            }
            else if (hiTeachMode == 62003)
            {
                mainActivity.displayEbookServerStatus(51502, "");
            }
        }
    }
}
