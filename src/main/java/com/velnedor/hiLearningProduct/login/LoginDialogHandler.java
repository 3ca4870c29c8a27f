/*
 * Runs the login dialog for the main activity as a set of frames that share one docking area. The
 * standard layout steps through setting, PIN code and authentication frames; the DSC layout steps
 * through DSC and DSC PIN code frames. createDialog picks a layout, binds its buttons to one of
 * two click listeners and builds the frame handlers. showFrame then swaps frames and records the
 * visible one in currentFrameTrace, and the button, keyboard and QR-scan handlers all branch on
 * that value. UDP service discovery runs only while the setting frame is shown, and closing the
 * dialog has the main activity load the universal workbook.
 */
package com.velnedor.hiLearningProduct.login;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.velnedor.barcode.interfacedef.ZxingBarCodeInterface;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.IPAddressUtils;
import com.velnedor.hiLearningProduct.HiLearningMainActivity;
import com.velnedor.hiLearningProduct.HiLearningPreferenceActivity;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.HiTeachServerInfo;
import com.velnedor.hiteach.metadata.QRCodeInfo.QRCodeServiceInfo;
import com.velnedor.hiteach.metadata.QRCodeInfo.QRCodeServiceInfoUtils;
import com.velnedor.hiteachclient.metadata.UserInfoSynchronizer;
import com.velnedor.hiteachclient.widget.NetworkSettingWidget;
import com.velnedor.hiteachclient.widget.RosterAuthenticationWidget;
import com.velnedor.network.UDPAccess;
import com.velnedor.network.interfacedef.UDPInterface;
import com.velnedor.network.metadata.HostServiceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one Dialog at a time; each createDialog builds new frame handlers bound to that
 * dialog's views, so handlers never outlive the dialog they were made for.
 */
public class LoginDialogHandler implements CommonInterface, ZxingBarCodeInterface,
                                           HiTeachInterface, UDPInterface {

	//Member variables
	private Dialog dialog = null;
	
	//MainActivity Callback - Member variable
	private HiLearningMainActivity mainActivity;
	
	//Global variables
	private AuthenticationFrameHandler authenticationFrameHandler;
	/**
	 * Built only by the standard-layout branch of initializeUI, so this stays null until a non-DSC
	 * dialog exists; the same holds for the setting and PIN code handlers and
	 * networkSettingWidget.
	 */
	private HostServiceInfoAreaHandler hostInfoAreaHandler;
	private SettingFrameHandler settingFrameHandler;
	private PinCodeFrameHandler pincodeFrameHandler;
	/**
	 * Built only by the DSC-layout branch of initializeUI; stopDSCThread checks it for null for
	 * that reason.
	 */
	private DSCFrameHnadler dscFrameHnadler;
	private NetworkSettingWidget networkSettingWidget; 
	private RosterAuthenticationWidget rosterAuthenticationWidget;
	/**
	 * Name of the frame on screen; only the show...Frame methods and showDSCpincode set it, and
	 * back/next, keyboard hiding and QR handling read it to choose their action.
	 */
	private String currentFrameTrace = "SETTING_FRAME"; 
	/**
	 * Result of the last scan; the legacy parser replaces the whole object, while the URL format
	 * updates this instance field by field.
	 */
	private QRCodeServiceInfo qrCodeServiceInfo = new QRCodeServiceInfo();
	private UserInfoSynchronizer userInfoSynchronizer;
	private UDPAccess UDPListener;
	/**
	 * Starts true; handleSettingConfirm sets it false, handleLoginConfirm sets it true, and a
	 * valid setting-frame scan sets it by whether the code carried a roster ID.
	 */
	private boolean fixedModeLoginFlowDone = true ;
	/**
	 * Filled by updateHostServiceInfo and shown in the host info area when the PIN code or
	 * standard authentication frame opens.
	 */
	private HostServiceInfo hostServiceInfo = new HostServiceInfo();
	/**
	 * True until createDialog shows a dialog, and true again once either close path cancels it.
	 */
	private boolean isClosed = true;
	private boolean isDebugMode = false;
	/**
	 * Set by the DSC confirm button and cleared by DSC close and by standard PIN code next;
	 * handleLoginConfirm reads it to choose which DSC mode value to store.
	 */
	private boolean isDSCMode = false;
	/**
	 * Survives frame changes so showFrame can push the scanned IP into the main activity each
	 * time; handleNextStep clears it once the user confirms the setting frame.
	 */
	private String qrScanedServerIP;
	private String qrScanedPinCode;
	private int qrScanedRosterID;
	
	//HiTeach 3.0 : QR code URL carries a base64-encoded JSON string in the query parameter below
	public final static String MAIN_TA_CONNECT_HITEACH3_URL_HOST = "api.classroom-service.example";
	/**
	 * Name of the query parameter whose value is decoded from base64 into JSON by
	 * fillQRScanResult.
	 */
	public final static String MAIN_TA_CONNECT_HITEACH3_URL_KEY = "s";
	
	//Global variables - UI
	private LinearLayout serviceInfoArea;
	/**
	 * Container that every frame handler of the current dialog loads its views into.
	 */
	private LinearLayout frameDockingArea;
		
	private TextView serviceNetworkText;
	
	private ImageView loginLogoView;
	private ImageButton qrcodeBtn;
	private ImageButton backStepBtn;
	private ImageButton nextStepBtn;
	private ImageButton loginConfirmBtn;
	private ImageButton closeDialogBtn;	
	
	/**
	 * Takes the shared UDP listener and user info synchronizer from the activity; the roster
	 * widget is built here, so setDebugMode and performAutoLogin work before any dialog exists.
	 */
	public LoginDialogHandler(HiLearningMainActivity mainActivity){
		this.mainActivity = mainActivity;
		this.UDPListener = mainActivity.getUDPListener(); 
		this.userInfoSynchronizer = mainActivity.getUserInfoSynchronizer(); 
		this.rosterAuthenticationWidget = new RosterAuthenticationWidget(mainActivity); 
	}
	
	/**
	 * Frame handlers built later copy this flag in initializeUI; an authentication handler that
	 * already exists keeps its old setting.
	 */
	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
		this.rosterAuthenticationWidget.setDebugMode(isDebugMode);
	}

	/**
	 * Does nothing while a dialog already exists; dialogName picks both the layout ("DSC_FRAME" or
	 * any other name for the standard one) and the first frame shown.
	 */
	public void createDialog(String dialogName){
		if ( this.dialog != null )
			return;
		this.dialog = new Dialog(this.mainActivity);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Back presses and outside touches are ignored, so the dialog ends only through the close
		// buttons or closeDialog.
		this.dialog.setCancelable(false);
		this.dialog.setCanceledOnTouchOutside(false);
		if (dialogName.equals("DSC_FRAME")){
			this.dialog.setContentView(R.layout.dsc_login_dialog);
		}else{
			this.dialog.setContentView(R.layout.login_dialog);
		}
		// initializeUI must run before showFrame, because the show...Frame methods use the buttons
		// and frame handlers it looks up.
		initializeUI(dialogName);
		showFrame(dialogName);
		this.isClosed = false;
		this.dialog.show();
	}

	/**
	 * Hides the keyboard before cancelling, while the current frame's views still exist; discovery
	 * is stopped and the workbook loaded even when no dialog is open.
	 */
	public void closeDialog(){
		if (this.dialog != null){
			hideInputKeyboard();
			this.isClosed = true;
			this.dialog.cancel();
			this.dialog = null;
		}
		stopServiceDiscovery();	
		this.mainActivity.loadUniversalWorkbook();
	}
	
	/**
	 * true hides the dialog and false shows it again; the dialog object and its frame state are
	 * kept either way.
	 */
	public void hideDialog(boolean condition){
		if (this.dialog != null){
			if(condition){
				this.dialog.hide();
			}
			else{
				this.dialog.show();
			}
		}
	}
	
	public boolean isClosed(){
		return this.isClosed;
	}
	
	/**
	 * Pushes any scanned server IP into the activity first, so frames read it from there; a name
	 * matching no branch changes nothing else.
	 */
	public void showFrame(String frameName){
		if (this.qrScanedServerIP != null) {
			this.mainActivity.setServerIP(this.qrScanedServerIP);
		}
		if(this.isDebugMode) {
			CommonLogger.log(this.getClass().getSimpleName(), "ShowFrame : Scan IP = " + this.qrScanedServerIP);
		}
		if(this.isDebugMode) {
			CommonLogger.log(this.getClass().getSimpleName(), "ShowFrame : mainActivity serverIP = " + this.mainActivity.getServerIP());
		}
		// Discovery starts only for the setting frame and stops when moving to PIN code or
		// authentication, so hosts are heard only while the user is picking one.
		if (frameName.equals("SETTING_FRAME")){
			startServiceDiscovery();
			showSettingFrame();
		}else if (frameName.equals("PINCODE_FRAME")){
			stopServiceDiscovery();
			showPinCodeFrame();
		}else if (frameName.equals("AUTHENTICATION_FRAME")){
			stopServiceDiscovery();
			showAuthenticationFrame(frameName);
		}else if (frameName.equals("DSC_FRAME")){
			showDSCFrame();
		}else if (frameName.equals("DSC_PINCODE_FRAME")){
			this.mainActivity.setServerIP(this.dscFrameHnadler.currentIP+":"+this.dscFrameHnadler.currentPort);
			showAuthenticationFrame(frameName);
		}
	}
	
	/**
	 * Copies class name, computer name and user name into the info shown in later frames.
	 */
	public void updateHostServiceInfo(HiTeachServerInfo hiTeachServerInfo){
		this.hostServiceInfo.setClassName(hiTeachServerInfo.getClassname());
		this.hostServiceInfo.setHostName(hiTeachServerInfo.getComputerName());
		this.hostServiceInfo.setLoginUser(hiTeachServerInfo.getUserName());
	}
	
	/**
	 * Takes two scan formats: a URL with the expected host and key parameter, whose value is
	 * base64 JSON, or any other string handed to QRCodeServiceInfoUtils. The parsed info is then
	 * used according to the frame currently shown.
	 */
	public void fillQRScanResult(String scanContent){
		Uri uri = Uri.parse(scanContent);
		if (uri != null && MAIN_TA_CONNECT_HITEACH3_URL_HOST.equals(uri.getHost()) && uri.getQueryParameterNames().contains(MAIN_TA_CONNECT_HITEACH3_URL_KEY)) {	//HiTeach 3.0 : base64-encoded JSON string in the query parameter
			try {
				// Base64.decode throws IllegalArgumentException on bad input, which is caught
				// below.
				String jsonMsg = new String(Base64.decode(uri.getQueryParameter(MAIN_TA_CONNECT_HITEACH3_URL_KEY), Base64.NO_WRAP));
				JSONObject jObject = new JSONObject(jsonMsg);
				// getString throws JSONException when a key is missing, so all four keys must be
				// present for the later setters to run.
				String scanHostIP = jObject.getString("IP");
				String listenPort = jObject.getString("CPOT");
				String pinCode = jObject.getString("PIN");
				String className = jObject.getString("HN");
				this.qrCodeServiceInfo.setHostIP(scanHostIP);
				this.qrCodeServiceInfo.setListenPort(listenPort);
				this.qrCodeServiceInfo.setPinCode(pinCode);
				this.qrCodeServiceInfo.setClassName(className);
			} catch (JSONException e) {} catch (IllegalArgumentException e) {}
		} else {
			this.qrCodeServiceInfo = QRCodeServiceInfoUtils.parseFields(scanContent);
		}
		// In the setting frame, the scan is used only if the host IP passes IPAddressUtils;
		// otherwise it is logged and the frame is left untouched.
		if(currentFrameTrace.equals("SETTING_FRAME")){
			this.qrScanedServerIP = qrCodeServiceInfo.getHostIP();
			
			if(this.isDebugMode) {
				CommonLogger.log(this.getClass().getSimpleName(), "Scan IP = " + this.qrScanedServerIP);
			}
			
			if (IPAddressUtils.isValidIPAddress(this.qrScanedServerIP)){
				// A roster ID of -1 sets fixedModeLoginFlowDone to false; any other value sets it
				// to true before the setting frame is filled.
				this.qrScanedRosterID = qrCodeServiceInfo.getRosterID();
				if (this.qrScanedRosterID != -1)
					this.fixedModeLoginFlowDone = true;
				else this.fixedModeLoginFlowDone = false;
				
				settingFrameHandler.fillQRScanInputAndCheckPinCode(qrCodeServiceInfo);
				hostInfoAreaHandler.displayInfo(qrCodeServiceInfo);
			}else{
				CommonLogger.log(this.getClass().getSimpleName(), "Scan Invalid IP address = "+this.qrScanedServerIP);
			}
		}
		// In the PIN code frame, the PIN must parse as an int: "0123" passes, while "12a4", null
		// or an 11-digit value throws NumberFormatException and is only logged.
		if (currentFrameTrace.equals("PINCODE_FRAME")){
			this.qrScanedPinCode = qrCodeServiceInfo.getPinCode();
			if(this.isDebugMode) {
				CommonLogger.log(this.getClass().getSimpleName(), "Scan PinCode = " + this.qrScanedPinCode);
			}
			try {
				Integer.parseInt(this.qrScanedPinCode);
				pincodeFrameHandler.fillQRScanInputAndConfirm(qrCodeServiceInfo);
			} catch (NumberFormatException e){
				CommonLogger.log(this.getClass().getSimpleName(), "Scan Invalid PinCode = "+this.qrScanedPinCode);
			}
		}
	}
	
	/**
	 * Forwards to the authentication handler if one exists; before any dialog is built this call
	 * does nothing.
	 */
	public void fillRosterWithList(){
		if (this.authenticationFrameHandler != null){
			this.authenticationFrameHandler.fillRosterWithList();
		}
		
	}
	
	public void checkPinValidation(){
		if(this.settingFrameHandler != null){
			this.settingFrameHandler.checkPinCodeValidation();
		}
		
	}
	
	public void checkAndShowPinValidationResult(){
		if(this.pincodeFrameHandler != null){
			this.pincodeFrameHandler.checkAndShowPinValidationResult();
		}
	}
	
	/**
	 * Requests authentication with the device OID and roster ID stored in the activity and the
	 * password held by the synchronizer, without opening any frame.
	 */
	public void performAutoLogin(){
		CommonLogger.log(this.getClass().getSimpleName(), "Perform auto login ...");
		this.rosterAuthenticationWidget.requestAuthentication(
				this.mainActivity.getDeviceOID(), this.mainActivity.getRosterID(),
				this.userInfoSynchronizer.getUserPasswd());
	}
	
	public boolean isFixedModeLoginFlowDone(){
		return this.fixedModeLoginFlowDone;
	}
	
	public void setFixedModeLoginFlowDone(boolean status){
		this.fixedModeLoginFlowDone = status;
	}
	
	/**
	 * Shown only through the authentication handler; a call before any dialog was built is
	 * dropped.
	 */
	public void displayErrorMessage(String msg){
		if (this.authenticationFrameHandler != null)
			this.authenticationFrameHandler.displayErrorMessage(msg);
	}
	
	//private methods
	private void initializeUI(String dialogName){
		// IDs differ between the two layouts, so each branch looks up its own views; fields the
		// other branch sets stay as they were.
		if (dialogName.equals("DSC_FRAME")){
			this.frameDockingArea = (LinearLayout)this.dialog.findViewById(R.id.dsc_dockingFrame);
			this.loginLogoView = (ImageView)this.dialog.findViewById(R.id.dsc_loginLogoView);
			
			this.qrcodeBtn = (ImageButton)this.dialog.findViewById(R.id.dsc_qrcodeBtn);
			// The DSC layout never offers QR scanning.
			this.qrcodeBtn.setVisibility(View.INVISIBLE);
			this.closeDialogBtn = (ImageButton)this.dialog.findViewById(R.id.dsc_closeLoginDialogBtn);
			this.backStepBtn = (ImageButton)this.dialog.findViewById(R.id.dsc_backstepBtn);
			this.nextStepBtn = (ImageButton)this.dialog.findViewById(R.id.dsc_nextstepBtn);
			this.loginConfirmBtn = (ImageButton)this.dialog.findViewById(R.id.dsc_confirmBtn);
			this.dscFrameHnadler = new DSCFrameHnadler(this.dialog,this.frameDockingArea,this.mainActivity);
			
			this.backStepBtn.setOnClickListener(this.dscButtonOnClickListener);
			this.loginConfirmBtn.setOnClickListener(this.dscButtonOnClickListener);
			this.closeDialogBtn.setOnClickListener(this.dscButtonOnClickListener);
			this.nextStepBtn.setOnClickListener(this.dscButtonOnClickListener);
			
			// Both layouts share an authentication handler, which lets
			// showFrame("DSC_PINCODE_FRAME") reuse the standard authentication frame.
			this.authenticationFrameHandler = new AuthenticationFrameHandler(this.dialog,this.frameDockingArea,this.mainActivity);
			this.authenticationFrameHandler.setDebugMode(this.isDebugMode);
			
		}else{
			this.loginLogoView = (ImageView)this.dialog.findViewById(R.id.loginLogoView);
			
			this.closeDialogBtn = (ImageButton)this.dialog.findViewById(R.id.closeLoginDialogBtn);
			
			this.qrcodeBtn = (ImageButton)this.dialog.findViewById(R.id.qrcodeBtn);
			this.backStepBtn = (ImageButton)this.dialog.findViewById(R.id.backstepBtn);
			this.nextStepBtn = (ImageButton)this.dialog.findViewById(R.id.nextstepBtn);
			this.loginConfirmBtn = (ImageButton)this.dialog.findViewById(R.id.loginConfirmBtn);
			
			// Hides the QR button when the activity reports no camera.
			if(this.mainActivity.noCamera()){
				this.qrcodeBtn.setVisibility(View.INVISIBLE);
			}
			
			this.closeDialogBtn.setOnClickListener(this.buttonOnClickListener);
			this.qrcodeBtn.setOnClickListener(this.buttonOnClickListener);
			this.backStepBtn.setOnClickListener(this.buttonOnClickListener);
			this.nextStepBtn.setOnClickListener(this.buttonOnClickListener);
			this.loginConfirmBtn.setOnClickListener(this.buttonOnClickListener);
			
			this.hostInfoAreaHandler = new HostServiceInfoAreaHandler(this.dialog);
			
			//Find frame docking area, to handle UI mainActivity relation
			this.frameDockingArea = (LinearLayout)this.dialog.findViewById(R.id.dockingFrame);
			this.settingFrameHandler = new SettingFrameHandler(this.dialog,this.frameDockingArea, this.mainActivity);
			// The setting handler needs the host info area to show details of the host the user
			// picks.
			this.settingFrameHandler.setHostInfoAreaHandler(this.hostInfoAreaHandler);
			this.pincodeFrameHandler = new PinCodeFrameHandler(this.dialog,this.frameDockingArea, this.mainActivity);
			this.authenticationFrameHandler = new AuthenticationFrameHandler(this.dialog,this.frameDockingArea, this.mainActivity);
			this.authenticationFrameHandler.setDebugMode(this.isDebugMode);
			
			this.serviceNetworkText = (TextView)this.dialog.findViewById(R.id.serviceNetworkText);
			// Binds the service network text view to the network setting widget; the other two
			// arguments are passed as null.
			this.networkSettingWidget = new NetworkSettingWidget(this.mainActivity,this.serviceNetworkText,null,null);
		}
	}
	
	//inner classes
	private View.OnClickListener buttonOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Each button ID matches at most one branch, so one click runs one action.
			int buttonId = v.getId();
			if ( buttonId == R.id.qrcodeBtn){
				handleQRCodeScan();
			}
			if ( buttonId == R.id.backstepBtn){
				handleBackStep();
			}
			if ( buttonId == R.id.nextstepBtn){
				handleNextStep();
			}
			if ( buttonId == R.id.loginConfirmBtn){
				handleLoginConfirm();
			}
			if ( buttonId == R.id.closeLoginDialogBtn){
				closeDialog();
			}
		}		
	};
	
	private View.OnClickListener dscButtonOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int buttonId = v.getId();
			// Back stops the DSC frame's thread, clears the expected PIN and both server lists,
			// then reloads the DSC frame from scratch.
			if(buttonId == R.id.dsc_backstepBtn){
				dscFrameHnadler.setStopThread();
				dscFrameHnadler.currentPincode = "";
				dscFrameHnadler.preDSCServerList.clear();
				dscFrameHnadler.dscServerList.clear();

				showFrame("DSC_FRAME");
			}else if (buttonId == R.id.dsc_nextstepBtn){
				// In the DSC frame, next needs a selected IP; it then stores the DSC mode value,
				// writes "ip:port" into the activity configuration, starts the server check thread
				// and shows the login progress dialog.
				if(currentFrameTrace == "DSC_FRAME"){
					if(!dscFrameHnadler.currentIP.equals("")){
						dscFrameHnadler.setStopThread();
						HiLearningPreferenceActivity.setHiTeachDSCMode(mainActivity, Integer.parseInt("62004"));
						mainActivity.updateConfiguration(dscFrameHnadler.currentIP+":"+dscFrameHnadler.currentPort,"",mainActivity.getDeviceOID(),mainActivity.getRosterID(),false);
						mainActivity.setCheckServerThreadNewNetwork();
						mainActivity.displayLoginProgressDialog(); 
					}else{
						Toast.makeText(mainActivity, R.string.login_dsc_class, Toast.LENGTH_SHORT).show();
					}
				}else if (currentFrameTrace == "DSC_PINCODE_FRAME"){
					// The typed PIN must equal the stored PIN string exactly before moving on to
					// the authentication frame.
					if (dscFrameHnadler.inputPinCodeEdit.getText().toString().equals(dscFrameHnadler.currentPincode)){
						hideInputKeyboard();
						showFrame("DSC_PINCODE_FRAME");
					}else{
						Toast.makeText(mainActivity, R.string.login_dsc_pincode_error, Toast.LENGTH_SHORT).show();
					}
				}
			}else if(buttonId == R.id.dsc_confirmBtn){	
				
				// Set before handleLoginConfirm, which reads it to store the DSC mode value.
				isDSCMode = true;
				hideInputKeyboard();
				handleLoginConfirm();
			}
			else if(buttonId == R.id.dsc_closeLoginDialogBtn){
							
				// Closes like closeDialog but does not stop UDP discovery or load the workbook; it
				// stops the DSC thread and closes the loading dialog instead.
				isDSCMode = false;
				
				if (dialog != null){
					hideInputKeyboard();
					isClosed = true;
					dialog.cancel();
					dialog = null;
				}
				dscFrameHnadler.setStopThread();
				mainActivity.closeLoadingDialog();
			}
			
		}
	};
	
	//Frame handling methods
	private void showSettingFrame(){
		
		// Each show method sets currentFrameTrace first, then the logo and button visibility, then
		// loads its frame into the docking area.
		this.currentFrameTrace = "SETTING_FRAME";
		this.loginLogoView.setImageResource(R.drawable.classroom);
		this.qrcodeBtn.setVisibility(View.VISIBLE);
		this.backStepBtn.setVisibility(View.GONE);
		this.nextStepBtn.setVisibility(View.VISIBLE);
		this.loginConfirmBtn.setVisibility(View.GONE);
		
		this.settingFrameHandler.loadFrame();
	}
	private void showDSCFrame(){
		this.currentFrameTrace = "DSC_FRAME";
		this.loginLogoView.setImageResource(R.drawable.classroom);
		this.backStepBtn.setVisibility(View.GONE);
		this.nextStepBtn.setVisibility(View.VISIBLE);
		this.loginConfirmBtn.setVisibility(View.GONE);
		
		this.dscFrameHnadler.loadFrame("DSC_FRAME");
	}
	
	private void showPinCodeFrame(){

		this.currentFrameTrace = "PINCODE_FRAME";
		this.loginLogoView.setImageResource(R.drawable.pincode);
		this.qrcodeBtn.setVisibility(View.VISIBLE);
		this.backStepBtn.setVisibility(View.VISIBLE);
		this.nextStepBtn.setVisibility(View.VISIBLE);
		this.loginConfirmBtn.setVisibility(View.GONE);
		
		this.pincodeFrameHandler.loadFrame();
		//Display hostServiceInfoArea
		this.hostInfoAreaHandler.displayInfo(this.hostServiceInfo);
	}
	
	private void showAuthenticationFrame(String nameString){

		this.currentFrameTrace = "AUTHENTICATION_FRAME";
		this.loginLogoView.setImageResource(R.drawable.authentication);
		this.qrcodeBtn.setVisibility(View.INVISIBLE);
		this.backStepBtn.setVisibility(View.VISIBLE);
		this.nextStepBtn.setVisibility(View.GONE);
		this.loginConfirmBtn.setVisibility(View.VISIBLE);
		this.authenticationFrameHandler.loadFrame();
		//Display hostServiceInfoArea
		if (!nameString.equals("DSC_PINCODE_FRAME"))this.hostInfoAreaHandler.displayInfo(this.hostServiceInfo);
	}
	
	/**
	 * Delegates to the handler of the frame now shown; every trace set by showFrame has a branch
	 * here.
	 */
	private void hideInputKeyboard(){
		if ( this.currentFrameTrace == "SETTING_FRAME"){
			this.settingFrameHandler.hideInputKeyboard();
		}
		if ( this.currentFrameTrace == "PINCODE_FRAME"){
			this.pincodeFrameHandler.hideInputKeyboard();
		}
		if ( this.currentFrameTrace == "AUTHENTICATION_FRAME"){
			this.authenticationFrameHandler.hideInputKeyboard();
		}
		if ( this.currentFrameTrace == "DSC_FRAME"){
			this.dscFrameHnadler.hideInputKeyboard("DSC_FRAME");
		}
		if ( this.currentFrameTrace == "DSC_PINCODE_FRAME"){
			this.dscFrameHnadler.hideInputKeyboard("DSC_PINCODE_FRAME");
		}
	}
	
	/**
	 * Sets the trace to "DSC_PINCODE_FRAME" so the DSC next button checks the entered PIN instead
	 * of the selected IP.
	 */
	public void showDSCpincode(){
		this.currentFrameTrace = "DSC_PINCODE_FRAME";
		this.loginLogoView.setImageResource(R.drawable.classroom);
		this.backStepBtn.setVisibility(View.VISIBLE);
		this.nextStepBtn.setVisibility(View.VISIBLE);
		this.loginConfirmBtn.setVisibility(View.GONE);
		
		this.dscFrameHnadler.loadFrame("DSC_PINCODE_FRAME");
	}

	//Login dialog button actions
	private void handleQRCodeScan(){
		// initiateScan starts the zxing scanner activity; the scan result goes back to the
		// activity, not to this method.
		try {
			IntentIntegrator integrator = new IntentIntegrator(this.mainActivity);
			integrator.initiateScan();
		}catch (ActivityNotFoundException e) {
            CommonLogger.log(this.getClass().getSimpleName(),"QR scan utilities not found!");
            e.printStackTrace();
        }
	}
	
	/**
	 * From authentication, back goes straight to the setting frame when the activity reports mode
	 * 62003, skipping the PIN code frame; otherwise it goes to the PIN code frame.
	 */
	private void handleBackStep(){
		if ( this.currentFrameTrace == "PINCODE_FRAME"){
			this.showFrame("SETTING_FRAME");
		}
		if ( this.currentFrameTrace == "AUTHENTICATION_FRAME"){
			if(this.mainActivity.getHiTeachMode() == 62003)
				this.showFrame("SETTING_FRAME");
			else
				this.showFrame("PINCODE_FRAME");
		}
	}
	
	private void handleNextStep(){
		if ( this.currentFrameTrace == "SETTING_FRAME"){
			// An empty IP only shows a toast; nothing else changes.
			if ( this.settingFrameHandler.getServerIP().isEmpty() ){
				Toast.makeText(this.mainActivity, R.string.empty_ip_error_toast, Toast.LENGTH_SHORT).show();
			} else{
				//Clear
				this.qrScanedServerIP = null;
				this.qrScanedPinCode = null;
				this.handleSettingConfirm();
				//Trigger server check thread
				this.mainActivity.startCheckServerThread();
			}
		} else if ( this.currentFrameTrace == "PINCODE_FRAME"){
			isDSCMode = false;
			this.pincodeFrameHandler.handlePinCodeConfirm("AUTHENTICATION_FRAME");
		}
	}
	
	/**
	 * When online and the IP is unchanged, the PIN code frame opens directly; otherwise the
	 * setting handler handles the confirmation.
	 */
	private void handleSettingConfirm(){
		this.fixedModeLoginFlowDone = false;
		if ( !this.mainActivity.isOffline() && !this.settingFrameHandler.isIPAddressChanged()){
			this.showFrame("PINCODE_FRAME");
		} else{
			this.settingFrameHandler.handleConfirm();
		}
	}
	
	private void handleLoginConfirm(){
		// When online and neither HiTeach mode nor roster ID changed, the dialog just closes;
		// otherwise the authentication handler confirms, then the DSC mode value is stored, or 0
		// when not in DSC mode.
		if ( !this.mainActivity.isOffline() && !this.mainActivity.isHiTeachModeChange() && !this.authenticationFrameHandler.isRosterIDChanged() ){
			this.closeDialog();
		} else{
			this.fixedModeLoginFlowDone = true;
			authenticationFrameHandler.handleConfirm();
			if(isDSCMode == true ){
				HiLearningPreferenceActivity.setHiTeachDSCMode(this.mainActivity, Integer.parseInt("62004"));
			}else{
				HiLearningPreferenceActivity.setHiTeachDSCMode(this.mainActivity, 0);
			}
		}		
	}
	
	//Start or stop UDP listener when enter or exit SETTING_FRAME
	private void startServiceDiscovery(){
		// Starts listening, then reads the listener's message ID: 58102 shows the
		// bind-address-in-use text and 58101 the socket error text in the host info area.
		this.UDPListener.listenUDPData();
		if ( this.UDPListener.getMessageID() == 58102 )
			this.hostInfoAreaHandler.displayServiceStatus(this.mainActivity.getString(R.string.Bind_address_in_use));
		if ( this.UDPListener.getMessageID() == 58101 )
			this.hostInfoAreaHandler.displayServiceStatus(this.mainActivity.getString(R.string.Socket_error));	
	}
	
	private void stopServiceDiscovery(){
		this.UDPListener.stopListenUDP();
	}
	
	/**
	 * Safe to call whatever layout was built, since it checks for the DSC handler first.
	 */
	public void stopDSCThread(){
		if(this.dscFrameHnadler!=null)
			this.dscFrameHnadler.setStopThread();
	}
}
