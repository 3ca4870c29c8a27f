/*
 * Drives the server-setting frame of the login dialog, where the host address is chosen by typing,
 * by picking an entry from the service list, or from a scanned QR code. The whole address lives in
 * the first IP field: initializeUI and a list click write the full IP string there, and
 * handleConfirm and isIPAddressChanged read only that field. The QR path stores the scanned PIN
 * and starts a GetPinCodeThread against the scanned host; checkPinCodeValidation then compares
 * that PIN with the activity's PIN and calls handleConfirm. handleConfirm closes the login dialog,
 * shows progress, pushes the address, device OID, roster ID and PIN result into the activity
 * configuration and restarts the server check thread.
 */
package com.velnedor.hiLearning.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnedor.hiLearning.R;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiLearning.interfaceDef.FrameHandlerInterface;
import com.velnedor.hiTeach.metadata.QRCodeInfo.QRCodeServiceInfo;
import com.velnedor.hiTeachClient.core.GetPinCodeThread;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClient;
import com.velnedor.hiTeachClient.widget.NetworkSettingWidget;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.UIHelper;

public class SettingFrameHandler implements FrameHandlerInterface, CommonInterface {
    private Dialog dialog;
    private LinearLayout dockingArea;
    private HiTeachClient mainActivity;
    private LayoutInflater inflater;

    private EditText ipPart1Edit;
    private EditText ipPart2Edit;
    private EditText ipPart3Edit;
    private EditText ipPart4Edit;
    private EditText[] ipPartEdits;
    private ListView serviceList;

    private NetworkSettingWidget networkSettingWidget;
    private HostServiceInfoAreaHandler hostInfoAreaHandler;

    private String qrScanedPinCode = "";
    private boolean isDebugMode = false;
    private boolean isQRScanedPinCodeCorrect = false;

    private TextView hiddenHostIPView;
    private TextView classNameView;
    private TextView hostNameView;
    private TextView userNameView;

    public SettingFrameHandler(Dialog dialog, LinearLayout dockingArea, HiTeachClient mainActivity) {
        this.dialog = dialog;
        this.dockingArea = dockingArea;
        this.mainActivity = mainActivity;
        // The cast means mainActivity must also be an Activity.
        inflater = ((Activity) mainActivity).getLayoutInflater();
    }

    /**
     * Optional; while null, list clicks update only the IP field.
     */
    public void setHostInfoAreaHandler(HostServiceInfoAreaHandler hostInfoAreaHandler) {
        this.hostInfoAreaHandler = hostInfoAreaHandler;
    }

    public void setDebugMode(boolean mode) {
        isDebugMode = mode;
    }

    public void loadFrame() {
        // Clearing first keeps only this frame in the docking area.
        dockingArea.removeAllViews();
        inflater.inflate(R.layout.setting_fragment, dockingArea);
        initializeUI();
    }

    public void hideInputKeyboard() {
        // Uses ipPart4Edit, the field initializeUI gives the keyboard to.
        UIHelper.hideInputMethodKeyboard((Activity) mainActivity, ipPart4Edit);
    }

    public void fillQRScanInputAndCheckPinCode(QRCodeServiceInfo qrCodeServiceInfo) {
        networkSettingWidget.setInputIPAddress(qrCodeServiceInfo.getHostIP());
        // Kept until checkPinCodeValidation compares it.
        qrScanedPinCode = qrCodeServiceInfo.getPinCode();

        if(isDebugMode)
            CommonLogger.log(getClass().getSimpleName(), "qrScanedPinCode = " + qrScanedPinCode);

        // The thread targets the scanned host IP, not mainActivity.getServerIP(), and this method
        // returns without waiting for it.
        GetPinCodeThread getPinCodeThread = new GetPinCodeThread(qrCodeServiceInfo.getHostIP(),mainActivity.getHttpTimeout(),
                                                                mainActivity.getMainThreadHandler(), 999103,
                                                                false,mainActivity.isDebugMode());
        getPinCodeThread.start();
    }

    public void checkPinCodeValidation() {
        // The flag persists; a direct call to handleConfirm reuses whatever the last check left,
        // false if none ran.
        isQRScanedPinCodeCorrect = qrScanedPinCode.equals(mainActivity.getPinCode());
        handleConfirm();
    }

    public void handleConfirm() {
        hideInputKeyboard();
        // The login dialog is closed before the progress dialog is shown.
        mainActivity.closeLoginDialog();
        mainActivity.displayLoginProgressDialog();

        // The full address is read from the first field only.
        String ipAddress = ipPart1Edit.getText().toString();

        networkSettingWidget.setInputIPAddress(ipAddress);

        // The device OID and roster ID are passed back unchanged; only the address and PIN flag
        // come from this frame.
        mainActivity.updateConfiguration(ipAddress, mainActivity.getDeviceOID(),mainActivity.getRosterID(), isQRScanedPinCodeCorrect);

        CommonLogger.log(getClass().getSimpleName(), "Update inputIPAddress = " + networkSettingWidget.getInputIPAddress()
                + " prefDeviceOID = " + mainActivity.getDeviceOID());

        // Restart the check server thread on the new network.
        mainActivity.setCheckServerThreadNewNetwork();
    }

    public boolean isIPAddressChanged() {
        return !ipPart1Edit.getText().toString().equals(mainActivity.getServerIP());
    }

    private AdapterView.OnItemClickListener serviceListOnClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Each click overwrites this field with the clicked row's view.
            hiddenHostIPView = (TextView) v.findViewById(R.id.hiddenHostIP);

            // A row without a hiddenHostIP view leaves the IP field unchanged.
            if (hiddenHostIPView != null)
                ipPart1Edit.setText(hiddenHostIPView.getText().toString());

            if(hostInfoAreaHandler!=null) {
                classNameView = (TextView) v.findViewById(R.id.className);
                hostNameView = (TextView) v.findViewById(R.id.hostName);
                userNameView = (TextView) v.findViewById(R.id.userName);

                // The info area is updated only when the row has all three views.
                if (classNameView != null && hostNameView != null && userNameView != null) {
                    hostInfoAreaHandler.displayInfo(classNameView.getText().toString(), hostNameView.getText().toString(),
                                                    userNameView.getText().toString());
                }
            }
        }
    };

    private void initializeUI() {
        ipPart1Edit = (EditText) dialog.findViewById(R.id.ipPart1Edit);
        ipPart2Edit = (EditText) dialog.findViewById(R.id.ipPart2Edit);
        ipPart3Edit = (EditText) dialog.findViewById(R.id.ipPart3Edit);
        ipPart4Edit = (EditText) dialog.findViewById(R.id.ipPart4Edit);
        // The widget is given all four fields even though the address is read from the first one.
        ipPartEdits = new EditText[]{ipPart1Edit, ipPart2Edit, ipPart3Edit, ipPart4Edit};
        serviceList = (ListView) dialog.findViewById(R.id.serviceList);
        serviceList.setAdapter(mainActivity.getServiceListAdapter());
        serviceList.setOnItemClickListener(serviceListOnClickListener);
        networkSettingWidget = new NetworkSettingWidget(mainActivity, null, null, ipPartEdits);
        // The keyboard is opened on ipPart4Edit, the same field hideInputKeyboard closes it from.
        UIHelper.showInputMethodKeyboard((Activity) mainActivity, ipPart4Edit);

        String ip = mainActivity.getServerIP().toString();

        // An empty server IP leaves the field as inflated.
        if (ip.length() > 0)
            ipPart1Edit.setText(ip);
    }

}
