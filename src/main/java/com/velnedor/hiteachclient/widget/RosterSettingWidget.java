/*
 * Loads a roster list of groups or students, depending on the client's mode, from the server and
 * shows it in a Spinner so the user can pick an entry. The constructor copies the server address,
 * mode, compatibility, device OID, roster ID, timeout, Handler and WifiManager from the client,
 * then starts a background fetch through getRosterList. That worker stores the list in groupList
 * or studentList and posts a message: what is 53501, arg1 is the outcome code and arg2 is the
 * sender ID. fillRosterWithList reads those fields, so it fills the spinner only after that
 * message has arrived, and it touches views, so it belongs on the UI thread. The selection
 * listeners write the chosen position and the parsed ID back into inputDeviceOID and
 * inputRosterID, which the getters expose.
 */
package com.velnedor.hiteachclient.widget;

import android.app.Activity;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.GroupInfo;
import com.velnedor.hiteach.metadata.StudentInfo;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;

import java.util.ArrayList;
import java.util.List;

public class RosterSettingWidget implements HiTeachInterface {

    private String inputIPAddress = null;
    private String inputIPPort = null;

    /**
     * Mode 62002 selects groups, and 62001 or 62003 select students; any other value loads no
     * list.
     */
    private int hiTeachMode;
    /**
     * With 61001, students come from the fixed-mode query; otherwise they come from the general
     * student list query.
     */
    private int hiTeachCompatibility;
    /**
     * Spinner position of the selected entry, not a server ID; it is used as the initial selection
     * when the list is filled.
     */
    private int inputDeviceOID;
    /**
     * ID parsed from the text of the selected row.
     */
    private int inputRosterID;

    private List<GroupInfo> groupList = new ArrayList<GroupInfo>();
    private List<StudentInfo> studentList = new ArrayList<StudentInfo>();

    private HiTeachClient mainActivity;

    private TextView rosterListTitle;
    private Spinner rosterList;
    private EditText ipPartEdit;

    private int httpTimeout;
    private Handler mainThreadHandler;
    private WifiManager wifiManager;

    /**
     * These resource IDs stay 0 until the setters are called, so call them before
     * fillRosterWithList and before any selection event.
     */
    private int studentListTitleResID;
    private int groupListTitleResID;

    private int sidViewResID;
    private int gidViewResID;

    private int messageID;
    private String exceptionMessage;

    /**
     * When true, a non-empty list is opened as soon as it is filled, via performClick.
     */
    private boolean rosterDialogAutoPop = false;
    private boolean isDebugMode = false;

    private int senderID = 0;

    public RosterSettingWidget(HiTeachClient hiTeachClient, TextView rosterListTitle, Spinner rosterList, EditText ipPartEdit, int senderID, boolean isDebugMode) {
        this.mainActivity = hiTeachClient;
        this.rosterListTitle = rosterListTitle;
        this.rosterList = rosterList;
        this.ipPartEdit = ipPartEdit;
        this.senderID = senderID;
        this.isDebugMode = isDebugMode;
        this.inputIPAddress = hiTeachClient.getServerIP();
        this.inputIPPort = hiTeachClient.getServerPort();
        this.hiTeachMode = hiTeachClient.getHiTeachMode();
        this.hiTeachCompatibility = hiTeachClient.getHiTeachCompatibility();
        this.inputDeviceOID = hiTeachClient.getDeviceOID();

        // The device OID is out of the roster list range: reset it to 0
        if (hiTeachClient.getMessageID() == 51402) {
            // Position 0 is the first spinner row, so a filled list then starts at its first
            // entry.
            this.inputDeviceOID = 0;
            CommonLogger.log("RosterSettingWidget", "Change input deviceOID to default value dueto out of roster range!");
        }

        this.inputRosterID = hiTeachClient.getRosterID();
        this.httpTimeout = hiTeachClient.getHttpTimeout();
        this.mainThreadHandler = hiTeachClient.getMainThreadHandler();
        this.wifiManager = hiTeachClient.getWifiManager();

        // Because the fetch starts here, constructing the widget already triggers a network
        // request and, later, a 53501 message.
        initializeUI();
    }

    public void setRosterListTitleResID(int studentListTitleResID, int groupListTitleResID) {
        this.studentListTitleResID = studentListTitleResID;
        this.groupListTitleResID = groupListTitleResID;
    }

    public void setRosterListItemFieldResID(int sidViewResID, int gidViewResID) {
        this.sidViewResID = sidViewResID;
        this.gidViewResID = gidViewResID;
    }

    public void setDebugMode(boolean isDebugMode) {
        this.isDebugMode = isDebugMode;
    }

    public void setRosterDialogAutoPop(boolean rosterDialogAutoPop) {
        this.rosterDialogAutoPop = rosterDialogAutoPop;
    }


    public void fillRosterWithList() {
        if (hiTeachMode == 62002) {
            fillRosterWithGroupList();
        }
        else if (hiTeachMode == 62001 || hiTeachMode == 62003) {
            fillRosterWithStudentList();
        }
    }

    public int getInputDeviceOID() {
        return inputDeviceOID;
    }

    public int getInputRosterID() {
        return inputRosterID;
    }

    private void initializeUI() {
        getRosterList(inputIPAddress, inputIPPort);
    }


	public void getRosterList(final String serverIP, final String serverPort) {
		
		new Thread() {
			
			public void run() {

                EBookHTTPClient ebookClient = new EBookHTTPClient();

                ebookClient.setServerIP(serverIP, serverPort);

                // Set common client attributes
                ebookClient.setConnectionTimeout(httpTimeout);
                ebookClient.setReadTimeout(httpTimeout + 7000);
                ebookClient.setDebugMode(isDebugMode);

                int rosterListSize = 0;

                // The outcome code starts at 51401 and is replaced only by an empty list, an
                // unknown mode or disabled Wi-Fi.
                messageID = 51401;

                if (hiTeachMode == 62002) {

                    if (groupList != null) {
                        // Clearing first empties any list handed out earlier through getGroupList
                        // before the new one is assigned.
                        groupList.clear();
                        groupList = null;
                    }

                    groupList = ebookClient.getTBLFixedModeGroupList();

                    rosterListSize = groupList.size();

                    if (rosterListSize == 0) {
                        messageID = 51403;
                    }

                }
                else if (hiTeachMode == 62001 || hiTeachMode == 62003) {

                    if (studentList != null) {
                        // As with groups, a list obtained earlier through getStudentList is
                        // emptied here.
                        studentList.clear();
                        studentList = null;
                    }

                    if (hiTeachCompatibility == 61001) {
                        studentList = ebookClient.getFixedModeStudentList();
                    }
                    else {
                        studentList = ebookClient.getStudentList();
                    }

                    rosterListSize = studentList.size();

                    if (rosterListSize == 0) {
                        messageID = 51404;
                    }

                }
                else {
                    // For an unrecognised mode, the mode value itself becomes the outcome code and
                    // the size stays 0.
                    messageID = hiTeachMode;
                }

                CommonLogger.log("RosterSettingWidget", "Query with IP = " + serverIP + ", list size = " + rosterListSize);

                if (rosterListSize > 0) {

                    if (ipPartEdit != null) {

                        // Hide the soft keyboard once the list is loaded
                        UIHelper.hideInputMethodKeyboard((Activity) mainActivity, ipPartEdit);
                    }
                }

                if (rosterListSize == 0) {
                    // Disabled Wi-Fi overrides an empty-list code, e.g. 51404 becomes 51101; with
                    // Wi-Fi on, the empty-list code stays.
                    if (!wifiManager.isWifiEnabled()) {
                        messageID = 51101;
                    }
                }
				
				// The message carries only codes; fillRosterWithList reads the list itself from
				// the fields.
				Message msg = mainThreadHandler.obtainMessage(53501);
                msg.arg1 = messageID;
                msg.arg2 = senderID;
				mainThreadHandler.sendMessage(msg);
			}			
		}.start();
	}


    // Fill group list to roster spinner list
    private void fillRosterWithGroupList() {

        if (rosterListTitle != null) {
            rosterListTitle.setText(groupListTitleResID);
            rosterListTitle.setVisibility(View.VISIBLE);
        }
        rosterList.setVisibility(View.VISIBLE);

        if (groupList.size() > 0) {
            rosterList.setEnabled(true);
            rosterList.setAdapter(mainActivity.getGroupListAdapter(groupList));
            // The saved OID is used as a spinner position, e.g. 3 selects the fourth group.
            rosterList.setSelection(inputDeviceOID);
            rosterList.setOnItemSelectedListener(configGroupSelectListener);
            if (rosterDialogAutoPop) {
                rosterList.performClick();
            }
        }
        else {
            // The status shown uses the current outcome code, e.g. 51403 for no groups or 51101
            // when Wi-Fi is off.
            displayCurrentRosterOnRosterList();
            mainActivity.displayEbookServerStatus(messageID, exceptionMessage);
        }
    }


    // Fill student list to roster spinner list
    private void fillRosterWithStudentList() {

        if (rosterListTitle != null) {
            rosterListTitle.setText(studentListTitleResID);
            rosterListTitle.setVisibility(View.VISIBLE);
        }
        rosterList.setVisibility(View.VISIBLE);

        if (studentList.size() > 0) {
            rosterList.setEnabled(true);
            rosterList.setAdapter(mainActivity.getStudentListAdapter(studentList));
            // Unlike the group variant, this passes animate=false to the two-argument
            // setSelection.
            rosterList.setSelection(inputDeviceOID, false);
            rosterList.setOnItemSelectedListener(configStudentSelectListener);
            if (rosterDialogAutoPop) {
                rosterList.performClick();
            }
        }
        else {
            displayCurrentRosterOnRosterList();
            mainActivity.displayEbookServerStatus(messageID, exceptionMessage);
        }
    }


    // No roster was loaded: put the client's current roster ID into the list and disable it
    private void displayCurrentRosterOnRosterList() {

        // Called only when the fetched list is empty, so the list ends with this one entry; the
        // adapter is replaced and the spinner disabled, so it just shows that value.
        if (hiTeachMode == 62002) {

            GroupInfo tempGroupInfo = new GroupInfo();
            tempGroupInfo.setGroupID(mainActivity.getRosterID());

            groupList.add(tempGroupInfo);

            rosterList.setEnabled(false);
            rosterList.setAdapter(mainActivity.getGroupListAdapter(groupList));
        }

        if (hiTeachMode == 62001 || hiTeachMode == 62003) {

            StudentInfo tempStudentInfo = new StudentInfo();
            // In student mode the roster ID goes into the SID field; in group mode it goes into
            // the group ID field.
            tempStudentInfo.setStudentSID(mainActivity.getRosterID());

            studentList.add(tempStudentInfo);

            rosterList.setEnabled(false);
            rosterList.setAdapter(mainActivity.getStudentListAdapter(studentList));
        }
    }

    /**
     * Returns the live field rather than a copy, and each fetch replaces it.
     */
    public List<GroupInfo> getGroupList() {
        return groupList;
    }

    public List<StudentInfo> getStudentList() {
        return studentList;
    }

	
 // Listener for spinners [Begin]
    /*
     * Set spinner contents -  Users can select which group do they join.
     */
    private AdapterView.OnItemSelectedListener configGroupSelectListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> spinner, View tView, int position, long id) {

            // A null row view is ignored, leaving both inputs unchanged.
            if (tView != null) {
            	
            	// The position is stored before parsing, so a row whose ID text is not a number,
            	// e.g. "A1", updates inputDeviceOID but keeps the previous inputRosterID.
            	inputDeviceOID = position;

                TextView gidView = (TextView) tView.findViewById(gidViewResID);
                try {
                	inputRosterID = Integer.parseInt(gidView.getText().toString());
                    if (isDebugMode) CommonLogger.log("RosterSettingWidget", "Select group index = " + inputDeviceOID + " group id = " + gidView.getText());
            	}
            	catch (NumberFormatException numberFormatException) {
        			return;
        		}
				catch (Exception otherException) {
					CommonLogger.log("RosterSettingWidget", "Exception occurs!");
					otherException.printStackTrace();
				}
        		        		
            }
        }

        public void onNothingSelected(AdapterView<?> spinner) {
            return;
        }
    };

    private AdapterView.OnItemSelectedListener configStudentSelectListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> spinner, View tView, int position, long id) {

            if (tView != null) {
            	
            	// Same order as the group listener: the position is kept even if the SID text
            	// fails to parse.
            	inputDeviceOID = position;
                
                TextView sidView = (TextView) tView.findViewById(sidViewResID);
				try {
					inputRosterID = Integer.parseInt(sidView.getText().toString());
                    if (isDebugMode) CommonLogger.log("RosterSettingWidget", "Select student index = " + inputDeviceOID + " student SID = " + sidView.getText());
        		}
        		catch (NumberFormatException numberFormatException) {
        			return;
        		}
				catch (Exception otherException) {
					CommonLogger.log("RosterSettingWidget", "Exception occurs!");
					otherException.printStackTrace();
				}            	
            }
        }

        public void onNothingSelected(AdapterView<?> spinner) {
            return;
        }
    };
 // Listener for spinners [End]
	
}
