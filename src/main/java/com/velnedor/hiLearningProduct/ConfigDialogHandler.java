/*
 * Runs the main activity's two configuration dialogs: a PIN entry dialog and, once the PIN
 * matches, a configuration dialog for the server IP address, the roster entry and some device
 * settings. createDialog builds either dialog and attaches shared click, spinner and text
 * listeners, which fill the input fields inputIPAddress, inputDeviceOID and inputRosterID until
 * commit passes them to the main activity. Server lookups run on background threads that overwrite
 * hiTeachMode, the roster lists and messageID, then post a message to the main-thread handler. The
 * code that receives these messages can call fillRosterWithList or checkAndShowPinValidationResult
 * to update the views. The advanced settings area is inflated only when the drop-down button is
 * pressed, and removed again on pull-up.
 */
package com.velnedor.hiLearningProduct;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velnedor.commonutils.commoninterface.MessageInterface;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.IPAddressUtils;
import com.velnedor.commonutils.utils.NetworkUtils;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiLearningProduct.core.EnableWiFiThread;
import com.velnedor.hiLearningProduct.core.OnItemUserSelectedListener;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.lockInternet.WifiConfigurationUpdater;
import com.velnedor.hiLearningProduct.metadata.WorkbookSpaceFileCleanUtils;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.GroupInfo;
import com.velnedor.hiteach.metadata.StudentInfo;
import com.velnedor.hiteachclient.core.GetPinCodeThread;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * getMessageID and getExceptionMessage expose the status of the last server lookup. The main
 * activity's server status display also reads that status.
 */
public class ConfigDialogHandler implements MessageInterface, HiTeachInterface, CommonInterface {
	/**
	 * Dialog type for the PIN entry dialog. createDialog compares its type argument with this
	 * value and CONFIG to choose the layout and wire the listeners.
	 */
	public static final int CONFIG_PASSWD = 201;
	public static final int CONFIG = 202;
	private WifiManager wifiManager = null;
	private boolean isDebugMode = false;
	private Handler mainThreadHandler;
	
	private Dialog dialog;
	private int dialogType;
	
	private EditText[] ipPartEdits;
	private EditText ipPart1Edit;
	private EditText ipPart2Edit;
	private EditText ipPart3Edit;
	private EditText ipPart4Edit;
	/**
	 * Starts as the main activity's server IP. It is rebuilt from the four octet fields whenever
	 * an edited part is accepted as valid.
	 */
	private String inputIPAddress = null;
	private String inputIPPort;
	/**
	 * Spinner position of the selected roster row, not an ID. It is used to restore the selection
	 * when the list is refilled.
	 */
	private int inputDeviceOID;
	/**
	 * Group or student ID parsed from the text of the selected spinner row. It is compared with
	 * the main activity's roster ID on commit.
	 */
	private int inputRosterID;
	private String inputPinCode = "";
	private EditText pinCodeEdit;
	
	/**
	 * Connection timeout given to every EBookHTTPClient created here. The read timeout is this
	 * value plus 7000.
	 */
	private int httpTimeout;
	
	/**
	 * Replaced by server results on background threads. displayCurrentRosterOnRosterList appends
	 * placeholder entries to these lists.
	 */
	private List<GroupInfo> groupList = new ArrayList<GroupInfo>();
	private List<StudentInfo> studentList = new ArrayList<StudentInfo>();
	
	/**
	 * True after closeDialog or any cancel of the dialog. createDialog resets it to false.
	 */
	private boolean isClosed = false;
	/**
	 * Status code from the last lookup: 51401 when a roster was found, 51403 or 51404 for an empty
	 * group or student list, 51101 when the list is empty and Wi-Fi is off, or the mode value
	 * itself when the mode is unknown.
	 */
	private int messageID;
	private String exceptionMessage;
	
	/**
	 * 61001 when the server reported a MODE line, 61002 after a FAIL line. It selects which
	 * student list request is used.
	 */
	private int hiTeachCompatibility;
	
	/**
	 * Set by getHiTeachMode: 62000 when no mode was found, 62001 for Fixed, 62002 for TBL_Fixed
	 * and 62003 for Class.
	 */
	private int hiTeachMode;
	
	private List<WifiConfiguration> networkList;
	/**
	 * -1 means no network has been picked yet, so the first spinner selection only records its
	 * network ID.
	 */
	private int lastNetworkID = -1;
	
	private Spinner rosterList;
	private TextView rosterListTitle;
	
	private HiLearningMainActivity mainActivity;
	
	private String studentName = "";
	
	/**
	 * The saved Wi-Fi configuration whose network ID matches the current connection. It is null
	 * when Wi-Fi is off or no saved entry matches, and the gateway actions then do nothing.
	 */
	private WifiConfiguration currentWifiConfiguration;
	
	/**
	 * Caches the Wi-Fi service, the main-thread handler and the current server IP and port, so the
	 * dialog opens with the address already in use.
	 */
	public ConfigDialogHandler(HiLearningMainActivity mainActivity, int requestTimeout) {
		super();
		this.mainActivity = mainActivity;
		wifiManager = (WifiManager) mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mainThreadHandler = mainActivity.getMainThreadHandler();
		inputIPAddress = mainActivity.getServerIP();
		inputIPPort = mainActivity.getServerPort();
		httpTimeout = requestTimeout;
	}
	
	public void setDebugMode(boolean debugMode) {
		isDebugMode = debugMode;
	}
	
	@Override
	public String getExceptionMessage() {
		return exceptionMessage;
	}

	@Override
	public int getMessageID() {
		return messageID;
	}
	
	/**
	 * Builds a new Dialog on each call, replacing any earlier one in the dialog field. Every other
	 * method that looks up views goes through that field. The layout and listeners depend on type,
	 * and hiTeachMode decides whether the roster shows groups or students.
	 */
	public void createDialog(Context context, int type, String titleString, int currentHiTeachMode) {
		dialogType = type;
		hiTeachMode = currentHiTeachMode;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own background define the dialog's
		// shape.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    	// The cancel listener keeps isClosed correct even when the dialog is cancelled by the
    	// system rather than by closeDialog.
    	dialog.setOnCancelListener(dialogOnCancelListener);
		
    	if(dialogType == CONFIG_PASSWD)
			dialog.setContentView(R.layout.config_pincode_dialog);
		
		if(dialogType == CONFIG)
			dialog.setContentView(R.layout.config_dialog);
		
		TextView title = (TextView) dialog.findViewById(R.id.titleText);
		title.setText(titleString);
		
		Button commitBtn;
		Button cancelBtn;
		
		if(dialogType == CONFIG_PASSWD) {
			pinCodeEdit = (EditText) dialog.findViewById(R.id.pinCodeEdit);
			commitBtn = (Button) dialog.findViewById(R.id.configPWDCommitBtn);
			cancelBtn = (Button) dialog.findViewById(R.id.configPWDCancelBtn);
		
			commitBtn.setOnClickListener(configDialogListener);
			cancelBtn.setOnClickListener(configDialogListener);
		}
		else if(dialogType == CONFIG) {
			Button enableWiFiBtn = (Button) dialog.findViewById(R.id.enableWiFiBtn);
			enableWiFiBtn.setOnClickListener(configDialogListener);
			commitBtn = (Button) dialog.findViewById(R.id.config_commitBtn);
			commitBtn.setOnClickListener(configDialogListener);
			Spinner connection = (Spinner) dialog.findViewById(R.id.connectionList);
			connection.setOnItemSelectedListener(configConnectionSelectListener);
			
			ipPart1Edit = (EditText) dialog.findViewById(R.id.ipPart1Edit);
			ipPart2Edit = (EditText) dialog.findViewById(R.id.ipPart2Edit);
			ipPart3Edit = (EditText) dialog.findViewById(R.id.ipPart3Edit);
			ipPart4Edit = (EditText) dialog.findViewById(R.id.ipPart4Edit);
			// The array order matches the four octets. IPAddressUtils uses it both to split an
			// address into the fields and to join the fields back into one.
			ipPartEdits = new EditText[]{ipPart1Edit, ipPart2Edit, ipPart3Edit, ipPart4Edit};
			
			for(EditText ipPartEdit : ipPartEdits)
				ipPartEdit.addTextChangedListener(configIPAddressPartChangedListener);
			
			Button getRoster = (Button) dialog.findViewById(R.id.updateRosterListBtn);
			getRoster.setOnClickListener(updateRosterListBtnListener);
			
			rosterListTitle = (TextView) dialog.findViewById(R.id.rosterListTitle);
			int titleResID = R.string.sid_list_title;
			// TBL fixed mode lists groups instead of students
			if(hiTeachMode == 62002)
				titleResID = R.string.gid_list_title;
			rosterListTitle.setText(titleResID);
			rosterList	= (Spinner) dialog.findViewById(R.id.rosterList);
			
			Button dropDownBtn = (Button) dialog.findViewById(R.id.dropDownBtn);
			Button pullUpBtn = (Button) dialog.findViewById(R.id.pullUpBtn);
			dropDownBtn.setOnClickListener(configDialogListener);
			pullUpBtn.setOnClickListener(configDialogListener);
			
			// Runs last because it needs ipPartEdits and rosterList, which are assigned just
			// above.
			prepareConfigInputData();
		}
		// Reset before showing, so isClosed describes this new dialog rather than the previous
		// one.
		isClosed = false;
		dialog.show();
	}
	
	/**
	 * isClosed is set before cancel. The cancel listener sets it again, so both paths agree.
	 */
	public void closeDialog() {
		if(dialog != null) {
			isClosed = true;
			dialog.cancel();
		}
	}
	
	/**
	 * Hiding keeps the dialog and its views alive, so a later call with false shows the same state
	 * again.
	 */
	public void hideDialog(boolean enableHide) {
		if(dialog != null) {
			if(enableHide)
				dialog.hide();
			else
				dialog.show();
		}
	}
	
	public boolean isClosed() {
		return isClosed;
	}
	
	/**
	 * Looks up one student's name on a background thread. It detects the server mode, fetches the
	 * student list in Fixed or Class mode, and uses SID as a list index: SID 3 reads the fourth
	 * entry. The result is posted as message 53502, with the mode in arg1, the list size in arg2
	 * and the name in obj. studentName keeps its previous value when the list is empty.
	 */
	public void getStudentName(final String IPStr, final String PortNum, final int SID) {
		new Thread() {
			@Override
			public void run() {
				EBookHTTPClient eBookHTTPClient = new EBookHTTPClient();
				
				eBookHTTPClient.setServerIP(IPStr, PortNum);
				eBookHTTPClient.setConnectionTimeout(httpTimeout);
				// With a timeout of 5000, the connection waits up to 5000 and each read up to
				// 12000.
				eBookHTTPClient.setReadTimeout(httpTimeout + 7000);
				List<String> queryData = eBookHTTPClient.getServerInitialInfo();
				// Overwrites hiTeachMode and hiTeachCompatibility, which the UI thread also reads.
				getHiTeachMode(queryData);
				
				int listSize	= 0;
				// In TBL_Fixed or an unknown mode no student list is fetched, and messageID
				// carries the mode value instead.
				if(hiTeachMode == 62001 || hiTeachMode == 62003) {
					if(studentList != null) {
						studentList.clear();
						studentList = null;
					}
					if (hiTeachCompatibility == 61001)
						studentList = eBookHTTPClient.getFixedModeStudentList();
					else
						studentList = eBookHTTPClient.getStudentList();
					listSize = studentList.size();
					if(listSize == 0)
						messageID = 51404;
				} else {
					messageID = hiTeachMode;
				}
				
				CommonLogger.log("ConfigDialogHandler", "getStudentName : Query with IP = " + IPStr  + ", list size = "+listSize);
				
				// An empty result while Wi-Fi is off is reported as 51101, overriding the
				// empty-list code.
				if (listSize == 0  && !wifiManager.isWifiEnabled()) {
					messageID = 51101;
				} else if (listSize > 0) {
					StudentInfo tmpStudent = studentList.get(SID); 
					studentName = tmpStudent.getName();
				}
				
				Message returnMsg =	mainThreadHandler.obtainMessage(53502);	// Refresh data in main thread 
				returnMsg.arg1 = hiTeachMode;
				returnMsg.arg2 = listSize;
				returnMsg.obj = studentName;
				mainThreadHandler.sendMessage(returnMsg);
			}
		}.start();
	}
	
	/**
	 * Touches views, so it must run on the UI thread after a lookup has finished. In mode 62000
	 * nothing is filled.
	 */
	public void fillRosterWithList() {
		if(hiTeachMode == 62002)
			fillRosterWithGroupList();
		else if(hiTeachMode == 62001 || hiTeachMode == 62003)
			fillRosterWithStudentList();
	}
	
	/**
	 * Empties the lists but keeps the list objects, so later calls to add or size still work.
	 */
	public void cleanResources() {
		CommonLogger.log(getClass().getSimpleName(), "Perform resources cleaning...");
		if(networkList != null)
			networkList.clear();
		if(groupList != null)
			groupList.clear();
		if(studentList != null)
			studentList.clear();
	}
	
	/**
	 * Fills the configuration dialog in order: network status first, then the IP octets from
	 * inputIPAddress, focus on the last octet, and finally a disabled roster spinner showing the
	 * main activity's current roster ID.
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
	 * Finds its views inside the advanced layout, so it must run after handleDropDown has inflated
	 * that layout.
	 */
	private void prepareConfigAdvancedArea() {
		Button displayWBDialogBtn = (Button) dialog.findViewById(R.id.displayDeleteWorkbookDialogBtn);
		displayWBDialogBtn.setOnClickListener(configDialogListener);
		
		NetworkUtils.displayLocalIPAddress(1, (TextView) dialog.findViewById(R.id.deviceIPText), false);
		
		NetworkUtils.displayNetworkPrefix(1, (TextView) dialog.findViewById(R.id.deviceSubnetText));
		
		ToggleButton scribbleDrawTogBtn = (ToggleButton) dialog.findViewById(R.id.scribbleDrawModeTogBtn);
		scribbleDrawTogBtn.setChecked(mainActivity.isAlterScribbleDrawMode());
		scribbleDrawTogBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mainActivity.setAlterScribbleDrawMode(isChecked);
			}
		});
		
		Button updateGatewayBtn = (Button) dialog.findViewById(R.id.updateGatewayBtn);
		updateGatewayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				handleUpdateWiFiGateway();
			}
		});
		
		LinearLayout ipAndControlLayout = (LinearLayout) dialog.findViewById(R.id.ipAndControlLayout);
		LinearLayout gatewayDNSLayout = (LinearLayout) dialog.findViewById(R.id.gatewayDNSLayout);
		// Gateway mode swaps which block is shown. INVISIBLE keeps the space of the hidden block,
		// so the dialog size stays the same.
		if(mainActivity.isShowGateway()) {
			ipAndControlLayout.setVisibility(View.INVISIBLE);
			gatewayDNSLayout.setVisibility(View.VISIBLE);
			updateGatewayBtn.setVisibility(View.VISIBLE);
		} else {
			ipAndControlLayout.setVisibility(View.VISIBLE);
			gatewayDNSLayout.setVisibility(View.INVISIBLE);
		}
		
		if(mainActivity.isShowGateway())
			displayWiFiGatewayAndConfiguration();
		
		ImageButton deleteFolderImageBtn = (ImageButton) dialog.findViewById(R.id.deleteFolderBtn);
		deleteFolderImageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		
		Button selectGalleryPathBtn = (Button) dialog.findViewById(R.id.selectGalleryPathBtn);
		selectGalleryPathBtn.setOnClickListener(configDialogListener);
		
		TextView configGalleryPathText = (TextView) dialog.findViewById(R.id.configGalleryPathText);
		configGalleryPathText.setText(mainActivity.getGalleryPath());
		// The watcher is added after setText, so loading the current path does not call
		// setGalleryPath.
		configGalleryPathText.addTextChangedListener(configGalleryPathChangedListener);
		configGalleryPathText.setOnClickListener(configDialogListener);
	}
	
	/**
	 * With Wi-Fi on, this shows the SSID and sets currentWifiConfiguration to the saved
	 * configuration of the current connection. With Wi-Fi off, it shows the active network type,
	 * if any, and the enable button. The connection spinner is hidden either way.
	 */
	private void updateNetworkConnectionList() {
		TextView wiFiStatus = (TextView) dialog.findViewById(R.id.wiFiStatusText);
		Button enableWiFiBtn = (Button) dialog.findViewById(R.id.enableWiFiBtn);
		Spinner connection = (Spinner) dialog.findViewById(R.id.connectionList);
		
		if(wifiManager.isWifiEnabled())	{
			wiFiStatus.setVisibility(View.VISIBLE);
			connection.setVisibility(View.INVISIBLE);
			enableWiFiBtn.setVisibility(View.INVISIBLE);
			currentWifiConfiguration = null;
			
			WifiInfo currentWifiInfo = wifiManager.getConnectionInfo();
			if(currentWifiInfo != null && currentWifiInfo.getSSID() != null) {
				wiFiStatus.setText(currentWifiInfo.getSSID());
				List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
				if(configuredNetworks != null) {
					for(WifiConfiguration wifiConfig : configuredNetworks) {
						// Matches by network ID rather than SSID, so the configuration found
						// belongs to the network actually connected.
						if(wifiConfig.networkId == currentWifiInfo.getNetworkId()) {
							currentWifiConfiguration = wifiConfig;
							break;
						}
					}
				}
			}
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	        // With Wi-Fi off, the status text shows the type name of any other active network, for
	        // example mobile data.
	        if(networkInfo != null) {
	        	wiFiStatus.setVisibility(View.VISIBLE);
	        	wiFiStatus.setText(networkInfo.getTypeName());
	        } else
	        	wiFiStatus.setVisibility(View.VISIBLE);
	        enableWiFiBtn.setVisibility(View.VISIBLE);
	        connection.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Finds the teaching mode in the server's reply lines. Each line is split on commas, and the
	 * token after "MODE" names the mode: "MODE,Class" gives 62003 with compatibility 61001. A
	 * later MODE line overrides an earlier one, and an unrecognised name leaves 62000 but still
	 * sets 61001. A line containing FAIL sets 62001 with 61002 and stops the scan. An empty reply
	 * leaves 62000 and keeps the earlier compatibility value.
	 */
	private void getHiTeachMode(List<String> queryData) {
		hiTeachMode = 62000;
		String teachTech;
		for(String curString : queryData) {
			if (!curString.contains("FAIL")) {
				try {				
					StringTokenizer st = new StringTokenizer(curString,",");
					String cur;
					while (st.hasMoreTokens()) {
						cur=st.nextToken();
						if( cur.equals("MODE") ) {
							// If "MODE" is the last token, nextToken throws. The catch below logs
							// the error and moves on to the next line.
							teachTech=st.nextToken();
							if (teachTech.equals("Fixed"))
								hiTeachMode = 62001;
							if (teachTech.equals("TBL_Fixed"))
								hiTeachMode = 62002;
							if (teachTech.equals("Class"))
								hiTeachMode = 62003;
							hiTeachCompatibility = 61001;
						}
					}	
				} catch (Exception e) {
					CommonLogger.log(getClass().getSimpleName(), "parse error = "+e.getMessage());
				}
			} else {
				hiTeachMode = 62001;
				hiTeachCompatibility = 61002;
				break;
			}
		}
	}
	
	/**
	 * Fetches the roster on a background thread. Groups are fetched in TBL_Fixed mode and students
	 * in Fixed or Class mode. Completion is posted as message 53501 with messageID in arg1 and
	 * 999101 in arg2, and the views are refilled later through fillRosterWithList.
	 */
	private void getRosterList(final String IPStr, final String PortNum) {
		new Thread() {
			@Override
			public void run() {
				EBookHTTPClient eBookHTTPClient = new EBookHTTPClient();
				
				eBookHTTPClient.setServerIP(IPStr, PortNum);
				eBookHTTPClient.setConnectionTimeout(httpTimeout);
				eBookHTTPClient.setReadTimeout(httpTimeout + 7000);
				eBookHTTPClient.setDebugMode(isDebugMode);
				
				List<String> queryData = eBookHTTPClient.getServerInitialInfo();
				getHiTeachMode(queryData);
				// Preset to 51401 for success. The branches below replace it on an empty list or
				// an unknown mode.
				messageID =	51401;
				
				int listSize	= 0;
				if(hiTeachMode == 62002) {
					if(groupList != null) {
						groupList.clear();
						groupList = null;
					}
					groupList = eBookHTTPClient.getTBLFixedModeGroupList();
					listSize = groupList.size();
					if(listSize == 0)
						messageID = 51403;
				} else if(hiTeachMode == 62001 || hiTeachMode == 62003) {
					if(studentList != null) {
						studentList.clear();
						studentList = null;
					}
					if (hiTeachCompatibility == 61001)
						studentList = eBookHTTPClient.getFixedModeStudentList();
					else
						studentList = eBookHTTPClient.getStudentList();
					listSize = studentList.size();
					if(listSize == 0)
						messageID = 51404;
				} else {
					messageID = hiTeachMode;
				}
				
				CommonLogger.log("ConfigDialogHandler", "Query with IP = " + IPStr  + ", list size = "+listSize);
				
				// Hides the keyboard only when a list arrived, because the spinner is about to
				// open for the user.
				if (listSize > 0) {
					UIHelper.hideInputMethodKeyboard(mainActivity, ipPart1Edit);
				}
				
				if (listSize == 0  && !wifiManager.isWifiEnabled()) {
					messageID = 51101;
				}
				
				Message returnMsg =	mainThreadHandler.obtainMessage(53501);
				returnMsg.arg1 = messageID;
				returnMsg.arg2 = 999101;
				mainThreadHandler.sendMessage(returnMsg);
			}
		}.start();
	}
	
	/**
	 * A non-empty group list becomes the spinner's adapter, the previous position is reselected,
	 * and the list opens at once through performClick. An empty list falls back to the disabled
	 * current-roster entry and shows the server status for messageID.
	 */
	private void fillRosterWithGroupList() {
		rosterListTitle.setText(R.string.gid_list_title);
		rosterListTitle.setVisibility(View.VISIBLE);
		rosterList.setVisibility(View.VISIBLE);
		if(groupList.size() > 0) {
			rosterList.setEnabled(true);
			rosterList.setAdapter(mainActivity.getGroupListAdapter(groupList));
			rosterList.setSelection(inputDeviceOID);
			rosterList.setOnItemSelectedListener(configGroupSelectListener);
			rosterList.performClick();
		} else {
			displayCurrentRosterOnRosterList();
			mainActivity.displayEbookServerStatus(messageID, exceptionMessage);
		}
	}	
	
	private void fillRosterWithStudentList() {
		rosterListTitle.setText(R.string.sid_list_title);
		rosterListTitle.setVisibility(View.VISIBLE);
		rosterList.setVisibility(View.VISIBLE);
		if(studentList.size() > 0) {
			rosterList.setEnabled(true);
			rosterList.setAdapter(mainActivity.getStudentListAdapter(studentList));
			// Passing false selects the row without animation. The group version uses the
			// one-argument form.
			rosterList.setSelection(inputDeviceOID, false);
			rosterList.setOnItemSelectedListener(configStudentSelectListener);
			rosterList.performClick();
		} else {
			displayCurrentRosterOnRosterList();
			mainActivity.displayEbookServerStatus(messageID, exceptionMessage);
		}
	}
	
	/**
	 * Appends an entry carrying the main activity's roster ID and shows it in a disabled spinner,
	 * so the current choice is visible without a server query. The list is not cleared here, so
	 * each call adds one more entry.
	 */
	private void displayCurrentRosterOnRosterList() {
		if(hiTeachMode == 62002) {
			GroupInfo currentGroup = new GroupInfo();
			currentGroup.setGroupID(mainActivity.getRosterID());
			groupList.add(currentGroup);
			rosterList.setEnabled(false);
			rosterList.setAdapter(mainActivity.getGroupListAdapter(groupList));
		}
		if(hiTeachMode == 62001 || hiTeachMode == 62003) {
			StudentInfo currentStudent = new StudentInfo();
			currentStudent.setStudentSID(mainActivity.getRosterID());
			studentList.add(currentStudent);
			rosterList.setEnabled(false);
			rosterList.setAdapter(mainActivity.getStudentListAdapter(studentList));
		}
	}
	
	/**
	 * Turns on fixed-mode auto login, then passes the IP, port, spinner position and roster ID to
	 * the main activity. Any exception from either call is only logged.
	 */
	private void updateMainActivityConfiguration() {
		try {
			CommonLogger.log(getClass().getSimpleName(),
					"Config Update inputIPAddress = "+inputIPAddress 
					+ " inputDeviceOID = "+inputDeviceOID);
			mainActivity.setFixedModeAutoLogin(true);
			mainActivity.updateConfiguration(inputIPAddress, inputIPPort, inputDeviceOID, inputRosterID);
		} catch (Exception e) {
			CommonLogger.log(e.getMessage() + ", no configuration has been updated!");
		}
	}
	
	/**
	 * The entered PIN is accepted if it equals either the main activity's PIN or its default PIN.
	 */
	private boolean checkPinCode() {
		boolean pinCodeResult = inputPinCode.equals(mainActivity.getPinCode());
		if(!pinCodeResult)
			pinCodeResult = inputPinCode.equals(mainActivity.getDefaultPinCode());
		return pinCodeResult;
	}
	
	/**
	 * Reads the entered PIN, then starts a thread that is given the main-thread handler and code
	 * 999101. The comparison happens later, in checkAndShowPinValidationResult.
	 */
	private void handleConfigPasswdOk() {
		inputPinCode = (pinCodeEdit != null) ? pinCodeEdit.getText().toString() : "";
		GetPinCodeThread getPinCodeThread = new GetPinCodeThread(inputIPAddress,
				inputIPPort,
				httpTimeout,
				mainThreadHandler,
				999101,
				mainActivity.isOffline(),
				mainActivity.isDebugMode());
		getPinCodeThread.start();
	}
	
	/**
	 * On a match, the PIN dialog is closed and a CONFIG dialog replaces it, using the main
	 * activity's current mode. Otherwise the error text appears in the still-open PIN dialog.
	 */
	public void checkAndShowPinValidationResult() {
		if(checkPinCode()) {
			closeDialog();
			String title = mainActivity.getResources().getString(R.string.config_title);
			createDialog(mainActivity, CONFIG, title, mainActivity.getHiTeachMode());
		} else {
			TextView errorMessageText = (TextView) dialog.findViewById(R.id.errorMessageText);
			errorMessageText.setText(R.string.pin_code_error);
		}
	}
	
	/**
	 * Closes the dialog first. The configuration is pushed only when the IP or the roster ID
	 * differs from the main activity's values: changing roster 5 to 7 on the same IP triggers an
	 * update, but a change of spinner position alone does not.
	 */
	private void handleConfigCommit() {
		// Update EbookServer IP and roster ID
		closeDialog();
		if(!inputIPAddress.equals(mainActivity.getServerIP()) || (inputRosterID != mainActivity.getRosterID())) {
			mainActivity.setUIInitialState();
			updateMainActivityConfiguration();
			mainActivity.setCheckServerThreadNewNetwork();
		}
	}
	
	/**
	 * The network state receiver is registered before the enable thread starts, so state changes
	 * caused by the thread can be received. The enable button passes -1.
	 */
	private void handleEnableWiFi(final int wiFiNetworkID) {
		closeDialog();
		mainActivity.registerNetworkStateReceiver();
		new EnableWiFiThread(mainActivity, wiFiNetworkID).start();
	}
	
	/**
	 * Inflates the advanced layout into its container and then wires it. The drop-down button is
	 * hidden so the area cannot be inflated twice.
	 */
	private void handleDropDown() {
		((Button) dialog.findViewById(R.id.dropDownBtn)).setVisibility(View.INVISIBLE);
		UIHelper.hideInputMethodKeyboard(mainActivity, ipPart1Edit);
		LinearLayout advancedConfigArea = (LinearLayout) dialog.findViewById(R.id.advancedConfigArea);
		LayoutInflater.from(mainActivity).inflate(R.layout.config_dialog_advanced, advancedConfigArea);
		prepareConfigAdvancedArea();
	}
	
	/**
	 * Removing the views means the next drop-down inflates and wires a fresh copy.
	 */
	private void handlePullUp() {
		((LinearLayout) dialog.findViewById(R.id.advancedConfigArea)).removeAllViews();
		((Button) dialog.findViewById(R.id.dropDownBtn)).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both the current path text and the text view itself are given to the file browser dialog.
	 */
	private void handleSelectGalleryPath() {
		TextView galleryPathText = (TextView) dialog.findViewById(R.id.configGalleryPathText);
		mainActivity.displayFileBrowserDialog(HiLearningMainActivity.GALLERY_DIR_DIALOG, galleryPathText.getText().toString(), galleryPathText);
	}
	
	/**
	 * Closes the dialog and shows a progress hint, then deletes downloads, photos, uploads and
	 * screenshots on a background thread. When done, it hides the hint with code 62007.
	 */
	private void handleDeleteFolder() {
		closeDialog();
		mainActivity.displayProgressDialogHint(R.string.wait_for_delete_file);
		new Thread() {
			@Override
			public void run() {
				CommonLogger.startTimeLog();
				
				WorkbookSpaceFileCleanUtils workbookSpaceFileCleanUtils = WorkbookSpaceFileCleanUtils.getInstance();
				workbookSpaceFileCleanUtils.deleteAllDownloads();
				workbookSpaceFileCleanUtils.deleteAllPhotos();
				workbookSpaceFileCleanUtils.deleteAllUploads();
				workbookSpaceFileCleanUtils.deleteAllScreenshots();
				
				mainActivity.hideProgressDialogHint(62007, -1);
				CommonLogger.endTimeLog("ConfigDialogHandler", "Delete all folder files");
			}
		}.start();
	}
	
	/**
	 * Saves the current IP assignment and gateway to file before changing the network to STATIC
	 * with a dummy gateway. It then disconnects and re-enables the network, so the change takes
	 * effect on reconnect. Nothing happens when no saved configuration matched the connection.
	 */
	private void handleUpdateWiFiGateway() {
		if(currentWifiConfiguration != null) {
			int netID = currentWifiConfiguration.networkId;
			WifiConfigurationUpdater configUpdater = new WifiConfigurationUpdater(mainActivity, currentWifiConfiguration);
			configUpdater.displayCurrentIPAssignment();
			configUpdater.displayCurrentGateway();
			configUpdater.saveIPAssignmentToFile();
			configUpdater.saveGatewayToFile();
			configUpdater.setIpAssignment("STATIC");
			configUpdater.setDummyGateway();
			wifiManager.updateNetwork(currentWifiConfiguration);
			wifiManager.disconnect();
			wifiManager.enableNetwork(netID, true);
			closeDialog();
		}
	}
	
	/**
	 * Takes slices of DhcpInfo.toString: from "gateway" up to "netmask", and from "dns1" up to
	 * "dns2". This relies on that field order in the string. When a configuration is known, the
	 * saved assignment and gateway are then loaded from file.
	 */
	private void displayWiFiGatewayAndConfiguration() {
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		String dhcpString = dhcpInfo.toString();
		CommonLogger.log("DHCP configuration = "+dhcpString);
		
		int gatewayStartIndex = dhcpString.indexOf("gateway");
		int gatewayEndIndex = dhcpString.indexOf("netmask");
		int dns1StartIndex = dhcpString.indexOf("dns1");
		int dns1EndIndex = dhcpString.indexOf("dns2");
		String dhcpSummary = dhcpString.substring(gatewayStartIndex, gatewayEndIndex) + " " +
							dhcpString.substring(dns1StartIndex, dns1EndIndex);
		((TextView) dialog.findViewById(R.id.gatewayDNSText)).setText(dhcpSummary);
		
		if(currentWifiConfiguration != null) {
			WifiConfigurationUpdater configUpdater = new WifiConfigurationUpdater(mainActivity, currentWifiConfiguration);
			configUpdater.displayCurrentIPAssignment();
			configUpdater.displayCurrentGateway();
			configUpdater.loadIPAssignmentFromFile();
			configUpdater.loadGatewayFromFile(true);
		}
	}
	
	/**
	 * Maps the picked SSID to a saved network by a contains match, so an SSID stored inside quotes
	 * still matches, and the first match wins. If nothing matches, the ID is -1. A later pick that
	 * differs from the previous one saves the configuration and switches networks.
	 */
	private OnItemSelectedListener configConnectionSelectListener = new OnItemUserSelectedListener(new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> selectView, View view, int position, long id) {
			int selectedWiFiNetworkID	= -1;
			String selectedWiFiSSID = selectView.getItemAtPosition(position).toString();
			
			for(WifiConfiguration wifiConfig : networkList) {
				if(wifiConfig.SSID.contains(selectedWiFiSSID)) {	
					selectedWiFiNetworkID = wifiConfig.networkId;
					break;
				}
			}
			
			CommonLogger.log("ConfigDialogHandler", "Select SSID - networkID = " + selectedWiFiSSID + " - " +
								 selectedWiFiNetworkID + " last networkID = " + lastNetworkID);
			
			if(lastNetworkID != -1 && lastNetworkID != selectedWiFiNetworkID) {
				updateMainActivityConfiguration();
				handleEnableWiFi(selectedWiFiNetworkID);
			}
			
			lastNetworkID = selectedWiFiNetworkID;
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	});	
	
	/**
	 * Stores the row position, then parses the group ID from the row's configGID text. Non-numeric
	 * text leaves inputRosterID unchanged. A null view is skipped entirely.
	 */
	private OnItemSelectedListener configGroupSelectListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (view != null) {
				// get Spinner Index
				inputDeviceOID = position;
				
				// get group ID
				TextView spinnerGroupID = (TextView) view.findViewById(R.id.configGID);
				try {
					String myGroupID = spinnerGroupID.getText().toString();
					int gourpID = Integer.parseInt(myGroupID);
					inputRosterID = gourpID;
					CommonLogger.log("ConfigDialogHandler", "Select group index = "+inputDeviceOID+" group id = "+spinnerGroupID.getText());	
				} catch (NumberFormatException nfe) {
					// ignored
				} catch (Exception e) {
					CommonLogger.log("ConfigDialogHandler","Exception occurs!");
					e.printStackTrace();
				}

			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Works like the group listener, but reads the student SID from the row's configSID text.
	 */
	private OnItemSelectedListener configStudentSelectListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (view != null) {
				// get Spinner Index
				inputDeviceOID = position;

				// get SID
				TextView spinnerSID = (TextView) view.findViewById(R.id.configSID);
				try {
					inputRosterID = Integer.parseInt(spinnerSID.getText().toString());
					CommonLogger.log("ConfigDialogHandler", "Select student index = "+inputDeviceOID+" student SID = "+spinnerSID.getText());
				} catch (NumberFormatException nfe) {
					// ignored
				} catch (Exception e) {
					CommonLogger.log("ConfigDialogHandler","Exception occurs!");
					e.printStackTrace();
				}

			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Runs for every cancel, including closeDialog and a back press, which the standard Dialog
	 * turns into a cancel.
	 */
	private OnCancelListener dialogOnCancelListener = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			isClosed = true;
		}
	};

	/**
	 * One listener serves every button in both layouts, dispatching on the view ID. Each check is
	 * a separate if. On commit, the keyboard is hidden before handleConfigCommit closes the
	 * dialog.
	 */
	private OnClickListener configDialogListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int clickedBtnID = view.getId();
			if(clickedBtnID == R.id.configPWDCommitBtn)
				handleConfigPasswdOk();
			if(clickedBtnID == R.id.configPWDCancelBtn) {
				UIHelper.hideInputMethodKeyboard(mainActivity, pinCodeEdit);
				closeDialog();
			}
			if(clickedBtnID == R.id.enableWiFiBtn)
				handleEnableWiFi(-1);
			if(clickedBtnID == R.id.config_commitBtn)
				UIHelper.hideInputMethodKeyboard(mainActivity, ipPart4Edit);
			if(clickedBtnID == R.id.config_commitBtn)
				handleConfigCommit();
			if(clickedBtnID == R.id.dropDownBtn)
				handleDropDown();
			if(clickedBtnID == R.id.pullUpBtn)
				handlePullUp();
			if(clickedBtnID == R.id.selectGalleryPathBtn || clickedBtnID == R.id.configGalleryPathText)
				handleSelectGalleryPath();
			if(clickedBtnID == R.id.displayDeleteWorkbookDialogBtn) {
				closeDialog();
				mainActivity.displayWorkbookDialog();
			}
		}
	};
	
	/**
	 * Queries only when an address is set. The roster title and spinner stay hidden until
	 * fillRosterWithList shows them again.
	 */
	private OnClickListener updateRosterListBtnListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if(inputIPAddress != null && !inputIPAddress.isEmpty()) {
				rosterListTitle.setVisibility(View.INVISIBLE);
				rosterList.setVisibility(View.INVISIBLE);
				getRosterList(inputIPAddress, inputIPPort);
			}
		}
	};
	
	/**
	 * Rebuilds the address from all four fields only when IPAddressUtils accepts the edited part.
	 * Otherwise the previous inputIPAddress is kept.
	 */
	private TextWatcher configIPAddressPartChangedListener = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
        	String IPPartText = editable.toString();
			if (IPAddressUtils.isValidIPPart(IPPartText))
				inputIPAddress = IPAddressUtils.combineIPFourPartsIntoIPAddress(ipPartEdits);
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };
    
    private TextWatcher configGalleryPathChangedListener = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
        	String inputPathText = editable.toString();
        	int inputTextLength = inputPathText.length();
        	String inputGalleryPath = inputPathText;
        	// A path containing "." is cut back to its parent folder
        	if(inputPathText.contains("."))
        		inputGalleryPath = inputPathText.substring(0, (inputPathText.lastIndexOf('/') != -1) ? inputPathText.lastIndexOf('/') : inputTextLength);
        	mainActivity.setGalleryPath(inputGalleryPath);
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };
}
