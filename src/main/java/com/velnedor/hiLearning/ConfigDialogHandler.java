/*
 * Runs a settings dialog in two variants: a PIN-entry dialog and a configuration dialog for the
 * server IP, the Wi-Fi network, the roster entry and an optional advanced area. Click listeners,
 * text watchers and spinner listeners store pending choices in inputIPAddress, inputDeviceOID and
 * inputRosterID. These reach the main activity only on commit or on a network switch. Server
 * queries run on their own threads. They parse the server mode into hiTeachMode, replace groupList
 * or studentList, and post the result to the main thread handler. fillRosterWithList then shows
 * the fetched list. The PIN dialog starts GetPinCodeThread, and checkAndShowPinValidationResult
 * later compares the code and opens the configuration dialog.
 */
package com.velnedor.hiLearning;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velnedor.commonInterface.MessageInterface;
import com.velnedor.hiLearning.core.EnableWiFiThread;
import com.velnedor.hiLearning.core.OnItemUserSelectedListener;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiLearning.lockInternet.WifiConfigurationUpdater;
import com.velnedor.hiLearning.metadata.WorkbookSpaceFileCleanUtils;
import com.velnedor.hiTeach.EBookHTTPClient;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.hiTeach.metadata.GroupInfo;
import com.velnedor.hiTeach.metadata.StudentInfo;
import com.velnedor.hiTeachClient.core.GetPinCodeThread;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.IPAddressUtils;
import com.velnedor.utils.NetworkUtils;
import com.velnedor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Through MessageInterface, callers read messageID, the result code left by the last background
 * query. The mode values 62000 to 62003 and the message codes appear as bare numbers throughout.
 */
public class ConfigDialogHandler implements MessageInterface, HiTeachInterface, CommonInterface {

	/**
	 * Seeds inputIPAddress with the activity's current server IP, so the IP fields and the
	 * update-roster button start from it. httpTimeout is in milliseconds.
	 */
	public ConfigDialogHandler(HiLearningMainActivity hiLearningMainActivity,
			int httpTimeout) {
		mainActivity = hiLearningMainActivity;
		wifiManager = (WifiManager) mainActivity.getSystemService(Context.WIFI_SERVICE);
		mainThreadHandler = mainActivity.getMainThreadHandler();
		inputIPAddress = mainActivity.getServerIP();
		this.httpTimeout = httpTimeout;
	}
	
	/**
	 * Only getRosterList passes this flag on to its HTTP client; getStudentName does not.
	 */
	public void setDebugMode(boolean isDebug) {
		isDebugMode = isDebug;
	}
	
	// Interface - MessageInterface
	@Override
	public String getExceptionMessage() {
		// Returns whatever is stored in exceptionMessage; fillRosterWithGroupList and
		// fillRosterWithStudentList also pass it to displayEbookServerStatus.
		return exceptionMessage;
	}
	@Override
	public int getMessageID() {
		// The value is written by the worker threads in getStudentName and getRosterList, so it
		// reflects whichever query finished last.
		return messageID;
	}
	
	/**
	 * Builds a new Dialog on every call and replaces the field, so the close, hide and lookup
	 * methods always act on the most recent one. Only CONFIG_PASSWD and CONFIG select a layout.
	 */
	public void createDialog(Context context, int dialogType, 
			String subTitle, int hiTeachMode) {
		this.dialogType = dialogType;
		this.hiTeachMode = hiTeachMode;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setOnCancelListener(dialogOnCancelListener);
		if (this.dialogType == CONFIG_PASSWD) {
			dialog.setContentView(R.layout.config_pincode_dialog);
		}
		if (this.dialogType == CONFIG) {
			dialog.setContentView(R.layout.config_dialog);
		}
		// Both layouts contain a titleText view, so the subtitle is set before branching on the
		// type.
		TextView titleText = (TextView) dialog.findViewById(R.id.titleText);
		titleText.setText(subTitle);
		if (this.dialogType == CONFIG_PASSWD) {
			pinCodeEdit = (EditText) dialog.findViewById(R.id.pinCodeEdit);
			Button configPasswdCommitBtn = (Button) dialog.findViewById(R.id.configPWDCommitBtn);
			Button configPasswdCancelBtn = (Button) dialog.findViewById(R.id.configPWDCancelBtn);
			configPasswdCommitBtn.setOnClickListener(configDialogListener);
			configPasswdCancelBtn.setOnClickListener(configDialogListener);
		}
		else if (this.dialogType == CONFIG) {
			Button enableWiFiBtn = (Button) dialog.findViewById(R.id.enableWiFiBtn);
			enableWiFiBtn.setOnClickListener(configDialogListener);
			Button configCommitBtn = (Button) dialog.findViewById(R.id.config_commitBtn);
			configCommitBtn.setOnClickListener(configDialogListener);
			Spinner connectionList = (Spinner) dialog.findViewById(R.id.connectionList);
			connectionList.setOnItemSelectedListener(configConnectionSelectListener);
			ipPart1Edit = (EditText) dialog.findViewById(R.id.ipPart1Edit);
			ipPart2Edit = (EditText) dialog.findViewById(R.id.ipPart2Edit);
			ipPart3Edit = (EditText) dialog.findViewById(R.id.ipPart3Edit);
			ipPart4Edit = (EditText) dialog.findViewById(R.id.ipPart4Edit);
			// The array order is octet order; IPAddressUtils uses it both to split inputIPAddress
			// into the fields and to rebuild the address from them.
			ipPartEdits = new EditText[] {ipPart1Edit, ipPart2Edit, 
					ipPart3Edit, ipPart4Edit};
			for (EditText ipPart : ipPartEdits) {
				ipPart.addTextChangedListener(configIPAddressPartChangedListener);
			}
			Button updateRosterListBtn = (Button) dialog.findViewById(R.id.updateRosterListBtn);
			updateRosterListBtn.setOnClickListener(updateRosterListBtnListener);
			rosterListTitle = (TextView) dialog.findViewById(R.id.rosterListTitle);
			// Mode 62002 is the one getHiTeachMode sets for a "TBL_Fixed" server and which lists
			// groups, so it gets the group-ID title; every other mode gets the student-ID title.
			int titleResId = (hiTeachMode == 62002) ? R.string.gid_list_title : R.string.sid_list_title;
			rosterListTitle.setText(titleResId);
			rosterList = (Spinner) dialog.findViewById(R.id.rosterList);
			Button dropDownBtn = (Button) dialog.findViewById(R.id.dropDownBtn);
			dropDownBtn.setOnClickListener(configDialogListener);
			Button pullUpBtn = (Button) dialog.findViewById(R.id.pullUpBtn);
			pullUpBtn.setOnClickListener(configDialogListener);
			// Must come after ipPartEdits, rosterList and rosterListTitle are assigned, since it
			// fills the IP fields and the roster spinner.
			prepareConfigInputData();
		}
		// Reset before showing; dialogOnCancelListener and closeDialog set it back to true.
		isClosed = false;
		dialog.show();
	}

	/**
	 * The field is not cleared, so hideDialog can still show the cancelled dialog. Cancelling also
	 * fires dialogOnCancelListener, which sets isClosed a second time.
	 */
	public void closeDialog() {
		if (dialog != null) {
			isClosed = true;
			dialog.cancel();
		}
	}
	
	/**
	 * Hiding keeps the dialog and isClosed unchanged, unlike closeDialog. Before the first
	 * createDialog both branches do nothing.
	 */
	public void hideDialog(boolean hide) {
		if (dialog != null) {
			if (hide) {
				dialog.hide();
			}
			else {
				dialog.show();
			}
		}
	}
	
	public boolean isClosed() {
		return isClosed;
	}
	
	/**
	 * On a new thread it reads the server's initial info to refresh hiTeachMode. In student modes
	 * 62001 and 62003 it refetches studentList, then takes the name at list index sid. It posts
	 * message 53502 with arg1 set to the mode, arg2 to the list size and obj to the name. For
	 * other modes messageID takes the mode value, and the list is left as it was.
	 */
	public void getStudentName(final String serverIP, final int sid) {    	
		Thread getStudentNameThread = new Thread() {
			@Override
			public void run() {
				EBookHTTPClient ebookClient = new EBookHTTPClient();
				ebookClient.setServerIP(serverIP);
				ebookClient.setConnectionTimeout(httpTimeout);
				// The read timeout is 7 seconds longer than the connect timeout; for example,
				// httpTimeout 5000 gives a 12000 ms read timeout.
				ebookClient.setReadTimeout(httpTimeout + 7000);
				List<String> initInfo = ebookClient.getServerInitialInfo();
				getHiTeachMode(initInfo);
				int listSize = 0;
				if (hiTeachMode == 62001 || hiTeachMode == 62003) {
					if (studentList != null) {
						studentList.clear();
						studentList = null;
					}
					// getHiTeachMode sets 61001 whenever a MODE token is found; only then is the
					// fixed-mode student call used.
					if (hiTeachCompatibility == 61001) {
						studentList = ebookClient.getFixedModeStudentList();
					}
					else {
						studentList = ebookClient.getStudentList();
					}
					listSize = studentList.size();
					if (listSize == 0) {
						messageID = 51404;
					}
				}
				else {
					messageID = hiTeachMode;
				}
				CommonLogger.log(LOG_TAG, "getStudentName : " + 
						"Query with IP = " + serverIP + ", list size = " + listSize);
				// With nothing found and Wi-Fi off, 51101 replaces any earlier code, so a Wi-Fi
				// problem takes priority over an empty list.
				if (listSize == 0 && !wifiManager.isWifiEnabled()) {
					messageID = 51101;
				}
				else if (studentList != null && sid >= 0 && sid < studentList.size()) {
					studentName = studentList.get(sid).getName();
				}
				// Report the query result to the main thread.
				Message msg = mainThreadHandler.obtainMessage(53502);
				msg.arg1 = hiTeachMode;
				msg.arg2 = listSize;
				msg.obj =  studentName;
				mainThreadHandler.sendMessage(msg);
			}
		};
		getStudentNameThread.start();
	}
	
	/**
	 * Dispatches on the mode set by the last getHiTeachMode. Mode 62000, the result when no known
	 * MODE value is found, shows nothing.
	 */
	public void fillRosterWithList() {		
		if (hiTeachMode == 62002) {
			fillRosterWithGroupList();
		}
		else if (hiTeachMode == 62001 || hiTeachMode == 62003) {
			fillRosterWithStudentList();
		}
	}
	
	/**
	 * Empties the lists in place and keeps the references, so later size() and add() calls on them
	 * still work.
	 */
	public void cleanResources() {
		CommonLogger.log(getClass().getSimpleName(), "Perform resources cleaning...");
		if (networkList != null) {
			networkList.clear();
		}
		if (groupList != null) {
			groupList.clear();
		}
		if (studentList != null) {
			studentList.clear();
		}
	}
	
	// Data members
	public static final int CONFIG_PASSWD = 201;
	/**
	 * dialogType values for createDialog: CONFIG_PASSWD selects the PIN layout and CONFIG the
	 * configuration layout.
	 */
	public static final int CONFIG = 202;
	//
	private final String LOG_TAG = "ConfigDialogHandler";
	//
	private HiLearningMainActivity mainActivity;
	private WifiManager wifiManager;
	private Handler mainThreadHandler;
	/**
	 * Holds the result code of the last query; worker threads write it, and the main thread reads
	 * it through getMessageID and displayEbookServerStatus.
	 */
	private int messageID;
	private String exceptionMessage;
	//
	private int dialogType;
	private Dialog dialog;
	private EditText pinCodeEdit;
	/**
	 * Set in handleConfigPasswdOk with "" as fallback, so checkPinCode never calls equals on null.
	 */
	private String inputPinCode = "";
	/**
	 * Pending server address; the IP watcher updates it only when the edited part is valid.
	 */
	private String inputIPAddress = null;
	/**
	 * Spinner position of the chosen roster row; fillRosterWith* reuse it as the selection index
	 * after a refill.
	 */
	private int inputDeviceOID;
	/**
	 * ID parsed from the text of the selected roster row, compared with the activity's roster ID
	 * on commit.
	 */
	private int inputRosterID;
	/**
	 * Starts as the value given to createDialog, then is overwritten by getHiTeachMode on each
	 * server query.
	 */
	private int hiTeachMode;
	private int hiTeachCompatibility;
	private int httpTimeout; // milliseconds
	//
	private EditText ipPart1Edit;
	private EditText ipPart2Edit;
	private EditText ipPart3Edit;
	private EditText ipPart4Edit;
	private EditText[] ipPartEdits;
	//
	private TextView rosterListTitle;
	private Spinner rosterList;
	private List<WifiConfiguration> networkList;
	/**
	 * Saved configuration whose networkId matches the current connection; stays null when Wi-Fi is
	 * off or nothing matches.
	 */
	private WifiConfiguration currentWifiConfiguration;
	/**
	 * Worker threads replace both lists wholesale, while displayCurrentRosterOnRosterList appends
	 * a placeholder entry to them.
	 */
	private List<GroupInfo> groupList = new ArrayList<GroupInfo>();
	private List<StudentInfo> studentList = new ArrayList<StudentInfo>();
	//
	private boolean isClosed = false;
	private boolean isDebugMode = false;
	/**
	 * -1 means no connection has been selected yet; the first spinner callback only records the
	 * ID.
	 */
	private int lastNetworkID = -1;
	//
	private String studentName = "";
	//
	private View.OnClickListener configDialogListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves the buttons of both layouts and of the advanced area, and
			// dispatches on the view ID.
			final int buttonId = v.getId();
			if (buttonId == R.id.configPWDCommitBtn) {
				handleConfigPasswdOk();
			}
			if (buttonId == R.id.configPWDCancelBtn) {
				/* Hide the soft keyboard. */
				UIHelper.hideInputMethodKeyboard(mainActivity, pinCodeEdit);
				closeDialog();
			}

			if (buttonId == R.id.enableWiFiBtn) {
				handleEnableWiFi(-1);
			}
			// ipPart4Edit gets focus in prepareConfigInputData, so the keyboard is dismissed
			// through it before the dialog closes.
			if (buttonId == R.id.config_commitBtn) {
				/* Hide the soft keyboard. */
				UIHelper.hideInputMethodKeyboard(mainActivity, ipPart4Edit);
				handleConfigCommit();
			}

			if (buttonId == R.id.dropDownBtn) {
				handleDropDown();
			}
			if (buttonId == R.id.pullUpBtn) {
				handlePullUp();
			}
			if (buttonId == R.id.selectGalleryPathBtn || 
					buttonId == R.id.configGalleryPathText) {
				handleSelectGalleryPath();
			}
			// The configuration dialog is cancelled before the activity shows the workbook dialog.
			if (buttonId == R.id.displayDeleteWorkbookDialogBtn) {
				closeDialog();
				mainActivity.displayWorkbookDialog();
			}
		}

	};
	
	private View.OnClickListener updateRosterListBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing without an address. Otherwise the title and spinner stay hidden until
			// fillRosterWithGroupList or fillRosterWithStudentList makes them visible again.
			if (inputIPAddress != null && !inputIPAddress.isEmpty()) {
				rosterListTitle.setVisibility(View.INVISIBLE);
				rosterList.setVisibility(View.INVISIBLE);
				getRosterList(inputIPAddress);
			}
		}
		
	};
	
	private TextWatcher configIPAddressPartChangedListener = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Only the edited part is validated, but the address is rebuilt from all four fields
			// as they stand. An invalid edit leaves inputIPAddress at its last value.
			String text = s.toString();
			if (IPAddressUtils.isValidIPPart(text)) {
				inputIPAddress = IPAddressUtils.combineIPFourPartsIntoIPAddress(ipPartEdits);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	};
	
	private TextWatcher configGalleryPathChangedListener = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
            // Text containing a dot is cut at its last slash; for example, "/sdcard/DCIM/a.jpg"
            // becomes "/sdcard/DCIM". A dot in a folder name also triggers this, so
            // "/sdcard/my.pics" becomes "/sdcard". Text without a slash is kept whole.
            String selectedFilePath = s.toString();
            int length = selectedFilePath.length();
            if (selectedFilePath.contains(".")) {
            	selectedFilePath = selectedFilePath.substring(0, 
            			(selectedFilePath.lastIndexOf('/') != -1) ?
            					selectedFilePath.lastIndexOf('/') : length);
            }
			mainActivity.setGalleryPath(selectedFilePath);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	};
	
	/**
	 * Finds the network ID whose saved SSID contains the chosen spinner text; the first match
	 * wins, and networkID stays -1 if none matches.
	 */
	private AdapterView.OnItemSelectedListener configConnectionSelectListener = 
			new OnItemUserSelectedListener(new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			int networkID = -1;
			String networkSSID = parent.getItemAtPosition(position).toString();
			for (WifiConfiguration wifiConfig : networkList) {
				if (wifiConfig.SSID.contains(networkSSID)) {
					networkID = wifiConfig.networkId;
					break;
				}
			}
			CommonLogger.log(LOG_TAG, "Select SSID - networkID = " + networkSSID + 
					" - " + networkID + " last networkID = " + lastNetworkID);
			// For example, with last ID 4 and new ID 7, it pushes the pending configuration and
			// enables network 7. Choosing 4 again, or the first callback while lastNetworkID is
			// -1, only records the ID.
			if (lastNetworkID != -1 && lastNetworkID != networkID) {
				updateMainActivityConfiguration();
				handleEnableWiFi(networkID);
			}
			lastNetworkID = networkID;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	});
	
	private AdapterView.OnItemSelectedListener configGroupSelectListener = 
			new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Stores the row position as the device OID and parses the configGID text as the
			// roster ID. Non-numeric text is ignored, so inputRosterID keeps its previous value.
			if (view != null) {
				inputDeviceOID = position;
				TextView gidText = (TextView) view.findViewById(R.id.configGID);
				try {
					inputRosterID = Integer.parseInt(gidText.getText().toString());
					CommonLogger.log(LOG_TAG, "Select group index = " + inputDeviceOID +
							" group id = " + gidText.getText());
				}
				catch (NumberFormatException ne) { }
				catch (Exception e) {
					CommonLogger.log(LOG_TAG, "Exception occurs!");
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	};
	
	private AdapterView.OnItemSelectedListener configStudentSelectListener = 
			new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Same as the group listener, but reads the configSID field of the chosen student row.
			if (view != null) {
				inputDeviceOID = position;
				TextView sidText = (TextView) view.findViewById(R.id.configSID);
				try {
					inputRosterID = Integer.parseInt(sidText.getText().toString());
					CommonLogger.log(LOG_TAG, "Select student index = " + inputDeviceOID +
							" student SID = " + sidText.getText());
				}
				catch (NumberFormatException ne) { }
				catch (Exception e) {
					CommonLogger.log(LOG_TAG, "Exception occurs!");
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	};
	
	private DialogInterface.OnCancelListener dialogOnCancelListener =
			new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialogInterface) {
			// Also runs when the user dismisses a cancelable dialog, for example with the back
			// button, so isClosed covers user dismissals as well as closeDialog.
			isClosed = true;
		}
		
	};

	/**
	 * Order of steps: show the network status, split inputIPAddress into the four fields, focus
	 * the last octet, load the activity's OID and roster ID, then show that roster ID as a single
	 * disabled spinner entry.
	 */
	private void prepareConfigInputData() {
		updateNetworkConnectionList();
		IPAddressUtils.populateIPAddressIntoIPFourParts(ipPartEdits, inputIPAddress);
		ipPart4Edit.requestFocus();
		inputDeviceOID = mainActivity.getDeviceOID();
		inputRosterID = mainActivity.getRosterID();
		displayCurrentRosterOnRosterList();
	}
	
	/**
	 * Runs after handleDropDown inflates the advanced layout, because each view looked up here
	 * exists only in that layout.
	 */
	private void prepareConfigAdvancedArea() {
		// Button for opening workbook delete dialog.
		Button displayDeleteWorkbookDialogBtn = 
				(Button) dialog.findViewById(R.id.displayDeleteWorkbookDialogBtn);
		displayDeleteWorkbookDialogBtn.setOnClickListener(configDialogListener);
		// Display current device IP address.
		TextView deviceIPText = (TextView) dialog.findViewById(R.id.deviceIPText);
		NetworkUtils.displayLocalIPAddress(1, deviceIPText, false);
		TextView deviceSubnetText = (TextView) dialog.findViewById(R.id.deviceSubnetText);
		NetworkUtils.displayNetworkPrefix(1, deviceSubnetText);
		// Also, Drawing mode.
		ToggleButton scribbleDrawTogBtn = 
				(ToggleButton) dialog.findViewById(R.id.scribbleDrawModeTogBtn);
		scribbleDrawTogBtn.setChecked(mainActivity.isAlterScribbleDrawMode());
		scribbleDrawTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mainActivity.setAlterScribbleDrawMode(isChecked);
			}
			
		});
		// Update WiFi Gateway.
		Button updateGatewayBtn = (Button) dialog.findViewById(R.id.updateGatewayBtn);
		updateGatewayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleUpdateWiFiGateway();
			}
			
		});
		LinearLayout ipAndControlLayout = (LinearLayout) dialog.findViewById(R.id.ipAndControlLayout);
		LinearLayout gatewayDNSLayout = (LinearLayout) dialog.findViewById(R.id.gatewayDNSLayout);
		// When the gateway is shown, the gateway/DNS section replaces the IP and control section
		// in the same space, and the update button becomes visible.
		if (mainActivity.isShowGateway()) {
			ipAndControlLayout.setVisibility(View.INVISIBLE);
			gatewayDNSLayout.setVisibility(View.VISIBLE);
			updateGatewayBtn.setVisibility(View.VISIBLE);
		}
		else {
			ipAndControlLayout.setVisibility(View.VISIBLE);
			gatewayDNSLayout.setVisibility(View.INVISIBLE);
		}
		if (mainActivity.isShowGateway()) {
			displayWiFiGatewayAndConfiguration();
		}
		// Delete folder button.
		ImageButton deleteFolderBtn = 
				(ImageButton) dialog.findViewById(R.id.deleteFolderBtn);
		deleteFolderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
			
		});
		// Select gallery path button.
		Button selectGalleryPathBtn = 
				(Button) dialog.findViewById(R.id.selectGalleryPathBtn);
		selectGalleryPathBtn.setOnClickListener(configDialogListener);
		TextView galleryPathText = (TextView) dialog.findViewById(R.id.configGalleryPathText);
		// The text is set before the watcher is added, so filling in the current path does not
		// call setGalleryPath again.
		galleryPathText.setText(mainActivity.getGalleryPath());
		galleryPathText.addTextChangedListener(configGalleryPathChangedListener);
		galleryPathText.setOnClickListener(configDialogListener);
	}
	
	/**
	 * With Wi-Fi on, it shows the connected SSID and records the matching saved configuration for
	 * the gateway controls. With Wi-Fi off, it shows the type name of any active network and
	 * offers the enable button. The connection spinner is hidden in both branches.
	 */
	private void updateNetworkConnectionList() {
		TextView wiFiStatusText = (TextView) dialog.findViewById(R.id.wiFiStatusText);
		Button enableWiFiBtn = (Button) dialog.findViewById(R.id.enableWiFiBtn);
		Spinner connectionList = (Spinner) dialog.findViewById(R.id.connectionList);
		if (wifiManager.isWifiEnabled()) {
			wiFiStatusText.setVisibility(View.VISIBLE);
			connectionList.setVisibility(View.INVISIBLE);
			enableWiFiBtn.setVisibility(View.INVISIBLE);
			// Cleared first, so an earlier configuration is not reused when no saved entry matches
			// the current connection.
			currentWifiConfiguration = null;
			WifiInfo currentConnectionInfo = wifiManager.getConnectionInfo();
			if (currentConnectionInfo != null && currentConnectionInfo.getSSID() != null) {
				wiFiStatusText.setText(currentConnectionInfo.getSSID());
				List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
				if (configuredNetworks != null) {
					for (WifiConfiguration wifiConfig : configuredNetworks) {
						if (wifiConfig.networkId == currentConnectionInfo.getNetworkId()) {
							currentWifiConfiguration = wifiConfig;
							break;
						}
					}
				}
			}
		}
		else {
			ConnectivityManager connectivityManager = 
					(ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null) {
				wiFiStatusText.setVisibility(View.VISIBLE);
				wiFiStatusText.setText(info.getTypeName());
			}
			else {
				wiFiStatusText.setVisibility(View.VISIBLE);
			}
			enableWiFiBtn.setVisibility(View.VISIBLE);
			connectionList.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Runs after the PIN thread has finished. On a match it closes the PIN dialog and reopens this
	 * handler as CONFIG with the activity's mode. Otherwise the error text is shown in the
	 * still-open PIN dialog.
	 */
	public void checkAndShowPinValidationResult () {
		if ( checkPinCode() ) {
			closeDialog();
			String title = mainActivity.getResources().getString(R.string.config_title);
			createDialog(mainActivity, CONFIG, title, mainActivity.getHiTeachMode());
		}
		else {
			TextView errorMessageText = (TextView) dialog.findViewById(R.id.errorMessageText);
			errorMessageText.setText(R.string.pin_code_error);
		}
	}
	
	/**
	 * The activity's PIN code is tried first, then its default PIN code; either match passes.
	 */
	private boolean checkPinCode() {
		boolean result;
		/* check for global pinCode */
		result = inputPinCode.equals( mainActivity.getPinCode() );
		if (result == false) {
			/* check for default code */
			result = inputPinCode.equals( mainActivity.getDefaultPinCode() );
		}
		return result;
	}
	
	private void handleConfigPasswdOk() {
		// Only captures the entered code and starts the thread; the comparison happens later in
		// checkAndShowPinValidationResult.
		inputPinCode = (pinCodeEdit != null) ? pinCodeEdit.getText().toString() : "";
		GetPinCodeThread getPinCodeThread = 
				new GetPinCodeThread (inputIPAddress, httpTimeout, mainThreadHandler,
						999101, mainActivity.isOffline(),mainActivity.isDebugMode());
		getPinCodeThread.start();
	}
	
	/**
	 * The dialog is closed first; the configuration is pushed only when the IP or the roster ID
	 * changed. For example, with the same IP and roster 5 changed to 7, it resets the UI, pushes
	 * the new values, then calls setCheckServerThreadNewNetwork.
	 */
	private void handleConfigCommit() {
		closeDialog();
		if ((!inputIPAddress.equals(mainActivity.getServerIP())) || (inputRosterID != mainActivity.getRosterID())) {
			mainActivity.setUIInitialState();
			updateMainActivityConfiguration();
			mainActivity.setCheckServerThreadNewNetwork();
		}
	}
	
	/**
	 * The button passes -1 and the connection spinner passes a chosen ID. The network state
	 * receiver is registered before the thread starts.
	 */
	private void handleEnableWiFi(int networkID) {
		closeDialog();
		mainActivity.registerNetworkStateReceiver();
        EnableWiFiThread enableThread = new EnableWiFiThread(mainActivity, networkID);
        enableThread.start();
	}
	
	/**
	 * Hiding the drop-down button keeps the advanced layout from being inflated twice;
	 * handlePullUp removes the views and shows the button again.
	 */
	private void handleDropDown() {
		Button dropDownBtn = (Button) dialog.findViewById(R.id.dropDownBtn);
		dropDownBtn.setVisibility(View.INVISIBLE);
		// Prevent keyboard staying.
		UIHelper.hideInputMethodKeyboard(mainActivity, ipPart1Edit);
		LinearLayout advancedLayout = 
				(LinearLayout) dialog.findViewById(R.id.advancedConfigArea);
		LayoutInflater inflater = LayoutInflater.from(mainActivity);
		inflater.inflate(R.layout.config_dialog_advanced, advancedLayout);
		prepareConfigAdvancedArea();
	}
	
	private void handlePullUp() {
		LinearLayout advancedLayout = 
				(LinearLayout) dialog.findViewById(R.id.advancedConfigArea);
		advancedLayout.removeAllViews();
		Button dropDownBtn = (Button) dialog.findViewById(R.id.dropDownBtn);
		dropDownBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hands the current path text and the text view itself to the activity's file browser along
	 * with 3101.
	 */
	private void handleSelectGalleryPath() {
		TextView galleryPathText = (TextView) dialog.findViewById(R.id.configGalleryPathText);
		mainActivity.displayFileBrowserDialog(3101, galleryPathText.getText().toString(), galleryPathText);
	}
	
	/**
	 * Closes the dialog, shows a progress hint and deletes downloads, photos, uploads and
	 * screenshots on a worker thread. It then hides the hint with 62007 and logs the elapsed time.
	 */
	private void handleDeleteFolder() {
		closeDialog();
		mainActivity.displayProgressDialogHint(R.string.wait_for_delete_file);
		Thread deleteFolderThread = new Thread() {
			@Override
			public void run() {
				CommonLogger.startTimeLog();
				WorkbookSpaceFileCleanUtils fileUtil = WorkbookSpaceFileCleanUtils.getInstance();
				fileUtil.deleteAllDownloads();
				fileUtil.deleteAllPhotos();
				fileUtil.deleteAllUploads();
				fileUtil.deleteAllScreenshots();
				mainActivity.hideProgressDialogHint(62007, -1);
				CommonLogger.endTimeLog("ConfigDialogHandler", "Delete all folder files");
			}			
		};
		deleteFolderThread.start();
	}
	
	private void handleUpdateWiFiGateway() {
		// Does nothing while currentWifiConfiguration is null. updateNetworkConnectionList sets
		// it to the saved configuration of the current connection when Wi-Fi is enabled.
		if (currentWifiConfiguration != null) {
			int networkId = currentWifiConfiguration.networkId;
			WifiConfigurationUpdater wifiConfigUpdater = 
					new WifiConfigurationUpdater(mainActivity, currentWifiConfiguration);
			// Save assigned ip and gateway.
			wifiConfigUpdater.displayCurrentIPAssignment();
			wifiConfigUpdater.displayCurrentGateway();
			wifiConfigUpdater.saveIPAssignmentToFile();
			wifiConfigUpdater.saveGatewayToFile();
			//
			wifiConfigUpdater.setIpAssignment("STATIC");
			wifiConfigUpdater.setDummyGateway();
			//
			wifiManager.updateNetwork(currentWifiConfiguration);
			wifiManager.disconnect();
			wifiManager.enableNetwork(networkId, true);
			closeDialog();
		}
	}
	
	/**
	 * Cuts the DhcpInfo text from "gateway" up to "netmask" and from "dns1" up to "dns2", so it
	 * depends on that order of fields in toString. With a known configuration, it then loads the
	 * saved assignment and gateway from files.
	 */
	private void displayWiFiGatewayAndConfiguration() {
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		String dhcpInfoString = dhcpInfo.toString();
		CommonLogger.log("DHCP configuration = " + dhcpInfoString);
		TextView gatewayDNSText = (TextView) dialog.findViewById(R.id.gatewayDNSText);
		String gatewayString = dhcpInfoString.substring(
				dhcpInfoString.indexOf("gateway"), dhcpInfoString.indexOf("netmask"));
		String dnsString = dhcpInfoString.substring(
				dhcpInfoString.indexOf("dns1"), dhcpInfoString.indexOf("dns2"));
		gatewayDNSText.setText(gatewayString + " " + dnsString);
		if (currentWifiConfiguration != null) {
			WifiConfigurationUpdater wifiConfigUpdater = 
					new WifiConfigurationUpdater(mainActivity, currentWifiConfiguration);
			wifiConfigUpdater.displayCurrentIPAssignment();
			wifiConfigUpdater.displayCurrentGateway();
			wifiConfigUpdater.loadIPAssignmentFromFile();
			wifiConfigUpdater.loadGatewayFromFile(true);
		}
	}
	
	/**
	 * Resets to 62000, then splits each record without "FAIL" on commas; the token after "MODE"
	 * picks the mode, and any MODE token sets compatibility 61001. For example, "VER,3,MODE,Class"
	 * gives 62003. Later records can overwrite earlier ones. A trailing "MODE" throws, which is
	 * caught and logged, keeping the mode found so far.
	 */
	private void getHiTeachMode(List<String> recordList) {
		hiTeachMode = 62000;
		for (String record : recordList) {
			if (!record.contains("FAIL")) {
				try {
					StringTokenizer parser = new StringTokenizer(record, ",");
					while (parser.hasMoreTokens()) {
						if (parser.nextToken().equals("MODE")) {
							String hiTeachModeString = parser.nextToken();
							if (hiTeachModeString.equals("Fixed")) {
								hiTeachMode = 62001;
							}
							if (hiTeachModeString.equals("TBL_Fixed")) {
								hiTeachMode = 62002;
							}
							if (hiTeachModeString.equals("Class")) {
								hiTeachMode = 62003;
							}
							hiTeachCompatibility = 61001;
						}
					}
				}
				catch (Exception e) {
					CommonLogger.log(getClass().getSimpleName(), "parse error = " + e.getMessage());
				}
				
			}
			else {
				// A FAIL record falls back to fixed mode with the older compatibility.
				hiTeachMode = 62001;
				// Stops at the first FAIL record, so records after it are not parsed.
				hiTeachCompatibility = 61002;
				break;
			}
		}
	}
	
	/**
	 * Like getStudentName, but also handles group mode 62002 and starts from messageID 51401. It
	 * posts 53501 with arg1 set to messageID and arg2 to 999101; unlike 53502, it carries no mode
	 * value.
	 */
	private void getRosterList(final String serverIP) {
		Thread getRosterListThread = new Thread() {
			@Override
			public void run() {
				EBookHTTPClient ebookClient = new EBookHTTPClient();
				ebookClient.setServerIP(serverIP);
				ebookClient.setConnectionTimeout(httpTimeout);
				ebookClient.setReadTimeout(httpTimeout + 7000);
				ebookClient.setDebugMode(isDebugMode);
				List<String> initInfo = ebookClient.getServerInitialInfo();
				getHiTeachMode(initInfo);
				messageID = 51401;
				int listSize = 0;
				if (hiTeachMode == 62002) {
					if (groupList != null) {
						groupList.clear();
						groupList = null;
					}
					groupList = ebookClient.getTBLFixedModeGroupList();
					listSize = groupList.size();
					if (listSize == 0) {
						messageID = 51403;
					}
				}
				else if (hiTeachMode == 62001 || hiTeachMode == 62003) {
					if (studentList != null) {
						studentList.clear();
						studentList = null;
					}
					if (hiTeachCompatibility == 61001) {
						studentList = ebookClient.getFixedModeStudentList();
					}
					else {
						studentList = ebookClient.getStudentList();
					}
					listSize = studentList.size();
					if (listSize == 0) {
						messageID = 51404;
					}
				}
				else {
					messageID = hiTeachMode;
				}
				CommonLogger.log(LOG_TAG, "Query with IP = " + serverIP + ", list size = " + listSize);
				if (listSize > 0) {
					UIHelper.hideInputMethodKeyboard(mainActivity, ipPart1Edit);
				}
				if (listSize == 0 && !wifiManager.isWifiEnabled()) {
					messageID = 51101;
				}
				// Report the query result to the main thread.
				Message msg = mainThreadHandler.obtainMessage(53501);
				msg.arg1 = messageID;
				msg.arg2 = 999101;
				mainThreadHandler.sendMessage(msg);
			}
		};
		getRosterListThread.start();
	}
	
	/**
	 * Shows the title and spinner again, which updateRosterListBtnListener hid. A non-empty list
	 * is bound, the earlier position is selected, the listener attached, and the dropdown opened.
	 * An empty list falls back to the current roster placeholder and a status message.
	 */
	private void fillRosterWithGroupList() {
		rosterListTitle.setText(R.string.gid_list_title);
		rosterListTitle.setVisibility(View.VISIBLE);
		rosterList.setVisibility(View.VISIBLE);
		if (groupList.size() > 0) {
    		rosterList.setEnabled(true);
    		rosterList.setAdapter(mainActivity.getGroupListAdapter(groupList));
    		rosterList.setSelection(inputDeviceOID);
    		rosterList.setOnItemSelectedListener(configGroupSelectListener);
    		rosterList.performClick();
		}
		else {
			displayCurrentRosterOnRosterList();
			mainActivity.displayEbookServerStatus(messageID, exceptionMessage);
		}
	}
	
	/**
	 * Same flow as fillRosterWithGroupList for students; setSelection with false selects without
	 * animation.
	 */
	private void fillRosterWithStudentList() {
		rosterListTitle.setText(R.string.sid_list_title);
		rosterListTitle.setVisibility(View.VISIBLE);
		rosterList.setVisibility(View.VISIBLE);
		if (studentList.size() > 0) {
    		rosterList.setEnabled(true);
    		rosterList.setAdapter(mainActivity.getStudentListAdapter(studentList));
    		rosterList.setSelection(inputDeviceOID, false);
    		rosterList.setOnItemSelectedListener(configStudentSelectListener);
    		rosterList.performClick();
		}
		else {
			displayCurrentRosterOnRosterList();
			mainActivity.displayEbookServerStatus(messageID, exceptionMessage);
		}
	}
	
	/**
	 * Appends one entry carrying the activity's roster ID and disables the spinner, so only the
	 * current value is visible. For example, an empty student list becomes one disabled row with
	 * that SID. In mode 62000 nothing is added.
	 */
	private void displayCurrentRosterOnRosterList() {
		if (hiTeachMode == 62002) {
			GroupInfo info = new GroupInfo();
			info.setGroupID(mainActivity.getRosterID());
			groupList.add(info);
			rosterList.setEnabled(false);
			rosterList.setAdapter(mainActivity.getGroupListAdapter(groupList));
		}
		if (hiTeachMode == 62001 ||
			hiTeachMode == 62003) {
			StudentInfo info = new StudentInfo();
			info.setStudentSID(mainActivity.getRosterID());
			studentList.add(info);
			rosterList.setEnabled(false);
			rosterList.setAdapter(mainActivity.getStudentListAdapter(studentList));
		}		
	}
	
	/**
	 * Turns on fixed-mode auto-login, then passes the pending IP, OID and roster ID. An exception
	 * is only logged, so the activity keeps its previous configuration.
	 */
	private void updateMainActivityConfiguration() {
		try {
			CommonLogger.log(getClass().getSimpleName(), 
					"Config Update inputIPAddress = " + inputIPAddress + " inputDeviceOID = " + inputDeviceOID);
			mainActivity.setFixedModeAutoLogin(true);			
			mainActivity.updateConfiguration(inputIPAddress, inputDeviceOID, inputRosterID);
		}
		catch (Exception e) {
			CommonLogger.log(e.getMessage() + ", no configuration has been updated!");
		}
	}


}
