/*
 * Shows a network settings frame where the server IP and port are entered by hand, copied from a
 * row of the service list, or filled from a scanned QR code. handleConfirm closes the login dialog
 * and shows progress. It then pushes the IP and port into the activity configuration and tells the
 * server check thread to use the new network. The QR path runs in order:
 * fillQRScanInputAndCheckPinCode saves the scanned PIN and starts a PIN request.
 * checkPinCodeValidation then compares that PIN and calls handleConfirm with the result flag.
 * loadFrame must run before any other method because it binds all the widgets.
 */
package com.velnedor.hiLearningProduct.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiLearningProduct.HiLearningMainActivity;
import com.velnedor.hiLearningProduct.HiLearningPreferenceActivity;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.interfaceDef.FrameHandlerInterface;
import com.velnedor.hiteach.metadata.QRCodeInfo.QRCodeServiceInfo;
import com.velnedor.hiteachclient.core.GetPinCodeThread;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;
import com.velnedor.hiteachclient.widget.NetworkSettingWidget;

public class SettingFrameHandler implements FrameHandlerInterface,
													CommonInterface {

	private Dialog dialog;
	private LinearLayout dockingArea;
	private HiTeachClient mainActivity;
	private LayoutInflater inflater;
	
	//Global Widget
	private EditText ipPart1Edit;
    private EditText ipPart2Edit;
    private EditText ipPart3Edit;
    private EditText ipPart4Edit;
    private EditText ipPortEdit;
    private EditText[] ipPartEdits;
    private ListView serviceList;
    private TextView classNameView;
    private TextView hostNameView;
    private TextView userNameView;
    private TextView hiddenHostIPView;
    private TextView hiddenServicePort;
    
    //Handler
    private HostServiceInfoAreaHandler hostInfoAreaHandler;
    
    //Main
    private NetworkSettingWidget networkSettingWidget;
    /**
     * PIN taken from the last QR scan; it stays empty until a scan fills it, so an unscanned check
     * compares "" with the activity PIN.
     */
    private String qrScanedPinCode = "";
    
	//Debug Flag
	private boolean isDebugMode = false;
	/**
	 * One-shot result of the QR PIN check, handed to updateConfiguration and then reset by
	 * handleConfirm.
	 */
	private boolean isQRScanedPinCodeCorrect = false;
	
	//Local Listener
	private AdapterView.OnItemClickListener serviceListOnClickListener
												= new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			
			// A clicked row counts as a service row only when it holds a hidden host IP view. Its
			// IP goes whole into the first IP field and its port into the port field.
			hiddenHostIPView = (TextView)view.findViewById(R.id.hiddenHostIP);
	    	hiddenServicePort = (TextView)view.findViewById(R.id.hiddenServicePort);
	    	
	    	if(hiddenHostIPView != null) {
	    		
	    		ipPart1Edit.setText(hiddenHostIPView.getText().toString());
	    		ipPortEdit.setText(hiddenServicePort.getText().toString());
	    		
	    	}
	    	
	    	// Host details are shown only when a handler was set through setHostInfoAreaHandler
	    	// and the row has all three name views.
	    	if (hostInfoAreaHandler != null) {
	    		
	    		classNameView = (TextView)view.findViewById(R.id.className);
	    		hostNameView = (TextView)view.findViewById(R.id.hostName);
	    		userNameView = (TextView)view.findViewById(R.id.userName);

	    		if(classNameView != null && hostNameView != null && userNameView != null) {
	    			
	    			hostInfoAreaHandler.displayInfo(classNameView.getText().toString(),
	    												hostNameView.getText().toString(),
	    												userNameView.getText().toString());
	    			
	    		}
	    	}
		}
		
	};

	/**
	 * mainActivity must also be an Activity, for the inflater cast here and for the keyboard
	 * helpers.
	 */
	public SettingFrameHandler (Dialog dialog, LinearLayout dockingArea, HiTeachClient mainActivity) {
		
		this.dialog = dialog;
		this.dockingArea = dockingArea;
		this.mainActivity = mainActivity;
		this.inflater = ((Activity)this.mainActivity).getLayoutInflater();
		
	}
	
	
	/* Public Get & Set */
	public void setHostInfoAreaHandler(HostServiceInfoAreaHandler hostInfoAreaHandler) {
		this.hostInfoAreaHandler = hostInfoAreaHandler;
	}
	
	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}
	
	
	/* Public Method */
	
	public void loadFrame() {
		
		dockingArea.removeAllViews();
		inflater.inflate(R.layout.setting_fragment, dockingArea);
		
		initializeUI();
		
	}
	
	public void hideInputKeyboard() {
		
		// Targets ipPart4Edit, the same field initializeUI opens the keyboard on.
		UIHelper.hideInputMethodKeyboard((Activity)mainActivity, ipPart4Edit);
		
	}
	

	/* Public Mothod For UI */
	
	public void fillQRScanInputAndCheckPinCode(QRCodeServiceInfo qrCodeServiceInfo) {
    	        
        // Updates both the widget's stored address and the visible field, so that handleConfirm,
        // which reads the field, sees the scanned host.
        networkSettingWidget.setInputIPAddress(qrCodeServiceInfo.getHostIP());
        qrScanedPinCode = qrCodeServiceInfo.getPinCode();
        
        ipPart1Edit.setText(qrCodeServiceInfo.getHostIP());
        ipPortEdit.setText(qrCodeServiceInfo.getListenPort());
        
        if (isDebugMode) 
        	CommonLogger.log(getClass().getSimpleName(), "qrScanedPinCode = " + qrScanedPinCode);
        
        // Sends the PIN request to the scanned host and port instead of the activity's configured
        // server.
        GetPinCodeThread pinCodeThread = new GetPinCodeThread(qrCodeServiceInfo.getHostIP(), 
        										qrCodeServiceInfo.getListenPort(), 
        										mainActivity.getHttpTimeout(),
        										mainActivity.getMainThreadHandler(), 
        										999103, 
        										false,
        										mainActivity.isDebugMode());
        
        pinCodeThread.start();     
		
	}
	
	public void checkPinCodeValidation() {
        
        // An empty scanned PIN matches only if the activity PIN is also empty.
        isQRScanedPinCodeCorrect = qrScanedPinCode.equals(mainActivity.getPinCode());
        
        handleConfirm();
		
	}
	
	public void handleConfirm() {
        	
		hideInputKeyboard();
		// The login dialog is closed and the progress dialog shown before the configuration
		// update, so the user sees progress while the new settings apply.
		mainActivity.closeLoginDialog();
		mainActivity.displayLoginProgressDialog();
		
		// The full address is read from the first IP field only; the other three part fields are
		// not read here.
		String prefDeviceIP = ipPart1Edit.getText().toString();
        String prefServicePort = ipPortEdit.getText().toString();
        
        networkSettingWidget.setInputIPAddress(prefDeviceIP);
        
        mainActivity.updateConfiguration(prefDeviceIP, prefServicePort, 
        									mainActivity.getDeviceOID(), 
        									mainActivity.getRosterID(), 
        									isQRScanedPinCodeCorrect);
        // Reset so that a later manual confirm passes false unless a new QR check sets it again.
        isQRScanedPinCodeCorrect = false;
        
    	CommonLogger.log(getClass().getSimpleName(),
    				"Update inputIPAddress = " + networkSettingWidget.getInputIPAddress()
    				+ " prefDeviceOID = " + mainActivity.getDeviceOID());
    	
    	// Runs last, after updateConfiguration has the new IP and port.
    	mainActivity.setCheckServerThreadNewNetwork();
    	
	}
	
	public boolean isIPAddressChanged() {
		
		return !ipPart1Edit.getText().toString().equals(mainActivity.getServerIP());
		
	}
	
	public String getServerIP() {
		
		return ipPart1Edit.getText().toString();
		
	}
	
	
	/* Private Method */
	
	private void initializeUI() {
		
		//Server
		ipPart1Edit = (EditText) dialog.findViewById(R.id.ipPart1Edit);
		ipPart2Edit = (EditText) dialog.findViewById(R.id.ipPart2Edit);
		ipPart3Edit = (EditText) dialog.findViewById(R.id.ipPart3Edit);
		ipPart4Edit = (EditText) dialog.findViewById(R.id.ipPart4Edit);
		// Order matters: the NetworkSettingWidget receives the four part fields in this sequence.
		ipPartEdits = new EditText[] {ipPart1Edit, ipPart2Edit, ipPart3Edit, ipPart4Edit};
		ipPortEdit = (EditText) dialog.findViewById(R.id.portEdit);
		serviceList = (ListView) dialog.findViewById(R.id.serviceList);
		
		// The adapter comes from the activity, so the list shows whatever services the activity
		// currently holds.
		serviceList.setAdapter(mainActivity.getServiceListAdapter());
		serviceList.setOnItemClickListener(serviceListOnClickListener);
        
        networkSettingWidget = new NetworkSettingWidget(mainActivity,
                null,
                null,
                ipPartEdits);
	        
        //Auto Popup Keyboard
		UIHelper.showInputMethodKeyboard((Activity)mainActivity ,ipPart4Edit);
				
		/* Initial Mode */
		String prefIP;
		String prefPort;
		
		// When the DSC mode preference equals "62004", the fields start blank whatever server is
		// stored.
		if (HiLearningPreferenceActivity.getHiTeachDSCMode((HiLearningMainActivity) mainActivity).equals("62004")) {
			prefIP = "";
			prefPort = "";
		} else {
			prefIP = mainActivity.getServerIP().toString();
			prefPort = mainActivity.getServerPort();
		}
		
		// With an empty IP, the field is cleared, shows a sample hint and the port defaults to
		// "80"; otherwise the stored IP and port are shown.
		if( prefIP.length() > 0 ){
			ipPart1Edit.setText(prefIP);
			ipPortEdit.setText(prefPort);
		}else{
			ipPart1Edit.setText("");
			ipPart1Edit.setHint("192.168.XXX.XXX");
			ipPortEdit.setText("80");
		}
				
	}
	
}
