/*
 * Shows the device's network status and keeps a server IP address in step with four text fields,
 * one per octet. The constructor takes the saved server IP and WifiManager from the main activity,
 * then fills the fields with that IP. It attaches a watcher to each field and focuses the fourth.
 * Each valid edit to an octet rebuilds the whole address from all four fields. The status text
 * shows the WiFi SSID when WiFi is on, and otherwise shows a button and the active network type.
 */
package com.velnedor.hiteachclient.widget;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnedor.hiteachclient.interfacedef.HiTeachClient;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.IPAddressUtils;

/**
 * Network status and server IP setting UI widget
 */
public class NetworkSettingWidget {

    /**
     * Must also be an Activity, because the status check casts it to get the connectivity service.
     */
    private HiTeachClient mainActivity;
    private TextView wiFiStatusText;
    private Button enableWiFiBtn;
    /**
     * Expected to hold at least four fields in octet order, since index 3 is taken as the last
     * octet.
     */
    private EditText[] ipPartEdits;
    private EditText ipPart4Edit;
    private WifiManager wifiManager;
    /**
     * Starts as the activity's saved server IP, then tracks valid edits in the fields.
     */
    private String inputIPAddress = null;
    private WifiInfo currentConnectionInfo = null;
    private boolean isDebugMode = false;
    

    public NetworkSettingWidget(HiTeachClient mainActivity, TextView wiFiStatusText, 
                                Button enableWiFiBtn, EditText[] ipPartEdits) {
        this.mainActivity = mainActivity;
        this.wiFiStatusText = wiFiStatusText;
        this.enableWiFiBtn = enableWiFiBtn;
        this.ipPartEdits = ipPartEdits;
        // Both values must be set before initializeUI, which fills the fields from inputIPAddress
        // and reads WiFi state from wifiManager.
        this.inputIPAddress = mainActivity.getServerIP();
        this.wifiManager = mainActivity.getWifiManager();
        
        initializeUI();
    }

    public NetworkSettingWidget(HiTeachClient mainActivity, TextView wiFiStatusText, 
                                Button enableWiFiBtn, EditText[] ipPartEdits, boolean isDebugMode) {
        this.mainActivity = mainActivity;
        this.wiFiStatusText = wiFiStatusText;
        this.enableWiFiBtn = enableWiFiBtn;
        this.ipPartEdits = ipPartEdits;
        this.isDebugMode = isDebugMode;
        this.inputIPAddress = mainActivity.getServerIP();
        this.wifiManager = mainActivity.getWifiManager();
        
        initializeUI();
    }

    /**
     * Get input IP address
     * 
     * @return Input IP address
     */
    public String getInputIPAddress() {
        return inputIPAddress;
    }

    /**
     * Set input IP address
     * 
     * @param ipAddress Input IP address
     */
    public void setInputIPAddress(String ipAddress) {
        // Also pushes the address into the four fields so the UI and the stored value match.
        inputIPAddress = ipAddress;
        IPAddressUtils.populateIPAddressIntoIPFourParts(ipPartEdits, ipAddress);
    }

    /**
     * IP address text changed event listener
     */
    private TextWatcher configIPAddressPartChangedListener = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Only the edited octet is checked. An invalid one leaves inputIPAddress at its last
            // valid combined value.
            if (IPAddressUtils.isValidIPPart(s.toString())) {
                inputIPAddress = IPAddressUtils.combineIPFourPartsIntoIPAddress(ipPartEdits);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Initialize IP setting UI
     */
    private void initializeUI() {
        if (wiFiStatusText != null) {
            // Skipped when no status view is given, because the status code writes to it
            // unconditionally.
            updateNetworkConnectionStatus();
        }
        
        if (ipPartEdits != null) {
            // Add IP address text change listener
            for (EditText ipPartEdit: ipPartEdits) {
                ipPartEdit.addTextChangedListener(configIPAddressPartChangedListener);
            }
            
            // Focus goes to the last octet, which is usually the only part that changes within a
            // subnet.
            ipPart4Edit = ipPartEdits[3];

            // Initialize edit IP with input or preference IP
            IPAddressUtils.populateIPAddressIntoIPFourParts(ipPartEdits, inputIPAddress);
            
            if (isDebugMode) {
                CommonLogger.log(getClass().getSimpleName(), "Initialize input IP = " + inputIPAddress);
            }
            
            ipPart4Edit.requestFocus();
        }
    }

    /**
     * Update device network connection status
     */
    private void updateNetworkConnectionStatus() {
        // The enabled flag decides the branch, so WiFi that is on but not connected still hides
        // the enable button.
        if (wifiManager.isWifiEnabled()) {
            wiFiStatusText.setVisibility(View.VISIBLE);
            if (enableWiFiBtn != null) {
                enableWiFiBtn.setVisibility(View.INVISIBLE);
            }
            currentConnectionInfo = wifiManager.getConnectionInfo();
            if (currentConnectionInfo != null && currentConnectionInfo.getSSID() != null) {
                wiFiStatusText.setText(currentConnectionInfo.getSSID());
            }
            // The connection info is dropped after use and not kept between calls.
            currentConnectionInfo = null;            
        } else { // Network is not connected or use other network type
            wiFiStatusText.setVisibility(View.VISIBLE);
            if (enableWiFiBtn != null) {
                enableWiFiBtn.setVisibility(View.VISIBLE);
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) 
                    ((Activity)mainActivity).getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
            if (netWorkInfo != null) {
                wiFiStatusText.setText(netWorkInfo.getTypeName());
            }
        }
    }  
}
