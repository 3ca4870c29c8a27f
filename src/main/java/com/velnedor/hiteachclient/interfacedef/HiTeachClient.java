/*
 * Declares what a hosting client must provide on top of CommonClient: login and network status,
 * configuration updates, progress, hint and status display, adapter and widget factories for
 * roster lists and text messages, and queries for the current mode, device OID, roster ID and pin
 * codes. The widgets in this package keep a reference of this type and call back into it.
 * RosterSettingWidget reads the server address, mode, compatibility, device OID and roster ID from
 * it and asks it for list adapters. Both widgets also take the timeout, Handler and server address
 * that this type inherits from CommonClient.
 */
package com.velnedor.hiteachclient.interfacedef;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnedor.commonclient.interfacedef.CommonClient;
import com.velnedor.hiteach.metadata.GroupInfo;
import com.velnedor.hiteach.metadata.StudentInfo;
import com.velnedor.hiteachclient.adapter.ConfigGroupListAdapter;
import com.velnedor.hiteachclient.adapter.ConfigStudentListAdapter;
import com.velnedor.hiteachclient.adapter.TextMessageListAdapter;
import com.velnedor.hiteachclient.metadata.TextMessage;
import com.velnedor.hiteachclient.widget.RosterSettingWidget;

import java.util.List;

public interface HiTeachClient extends CommonClient {

    /* Global Settings - START
     * Setting values that will shared in the whole application.
     */

    /* Execution Status - START */

    void closeCommonProgressDialog();

    void closeLoginProgressDialog();
    void closeLoginDialog();

    void logout();
    boolean isLogin();
    boolean isOffline();
    boolean isWiFiEnable();
    boolean isHiTeachModeChange();

    void setCheckServerThreadNewNetwork();

    /* Execution Status - END */


    /* Parameter Setting - START */

    void setFixedModeLoginFlowDone(boolean fixedModeLoginFlowDone);
    void setFixedModeAutoLogin(boolean fixedModeAutoLogin);

    void setRememberPWD(boolean isRememberPWD);
    boolean isRememberPWD();

    void updateConfiguration(String inputIPAddress, String inputIPPort, int deviceOID, int rosterID);
    /**
     * The second overload also carries whether a scanned pin code was accepted; the four-argument
     * form has no such flag.
     */
    void updateConfiguration(String inputIPAddress, String inputIPPort, int deviceOID, int rosterID, boolean isQRScanedPinCodeCorrect);

    /* Parameter Setting - END */

    /* Global Settings - END */



    /* GUI Functions - START
     * Functions provide to call GUI and display messages or dialogs.
     */
    void displayCommonProgressDialog(int useModeStringResId);
    void displayCommonProgressDialog(String message);
    /**
     * RosterSettingWidget calls this with its outcome code and exception message whenever a
     * fetched roster list comes back empty.
     */
    void displayEbookServerStatus(int messageID, String exceptionMessage);

    void displayHintMessage(int messageStringResId, int duration);
    void displayHintMessage(String hintMessage, int duration);

    void displayLoginProgressDialog();
    void displayLoginDialog(String dynamicPinCode);

    ConfigGroupListAdapter getGroupListAdapter(List<GroupInfo> groupList);
    ConfigStudentListAdapter getStudentListAdapter(List<StudentInfo> studentList);

    /**
     * The label and edit views passed here may be null, since the widget checks both before use;
     * the spinner may not.
     */
    RosterSettingWidget getRosterSettingWidget(TextView rosterListTitle, Spinner rosterList, EditText ipPartEdit);
    TextMessageListAdapter getTextMessageListAdapter(List<TextMessage> messageList);
    /* GUI Functions - END */



    /* Client Querying Methods - START */
    int getHiTeachMode();
    int getHiTeachCompatibility();
    int getDeviceOID();
    int getRosterID();

    String getPinCode();

    String getDefaultPinCode();

    /* Client Querying Methods - END */

}
