/*
 * Owns the login dialog and moves the user through three frames that share one docking area:
 * server setting, pin code and authentication. createDialog builds the dialog once and shows a
 * starting frame. showFrame switches frames, starting UDP service discovery only for the setting
 * frame and stopping it for the other two. currentFrameTrace records which frame is visible, and
 * that decides what the back, next, confirm and keyboard actions do. QR results, roster lists, pin
 * checks and error messages are passed on to the frame handler that needs them. closeDialog tears
 * down the dialog, stops discovery and loads the workbook in the main activity.
 */
package com.velnedor.hiLearning.login;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.barCode.interfaceDef.ZxingBarCodeInterface;
import com.velnedor.hiLearning.HiLearningMainActivity;
import com.velnedor.hiLearning.R;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.hiTeach.metadata.HiTeachServerInfo;
import com.velnedor.hiTeach.metadata.QRCodeInfo.QRCodeServiceInfo;
import com.velnedor.hiTeach.metadata.QRCodeInfo.QRCodeServiceInfoUtils;
import com.velnedor.hiTeachClient.metadata.UserInfoSynchronizer;
import com.velnedor.hiTeachClient.widget.NetworkSettingWidget;
import com.velnedor.hiTeachClient.widget.RosterAuthenticationWidget;
import com.velnedor.network.UDPAccess;
import com.velnedor.network.interfaceDef.UDPInterface;
import com.velnedor.network.metadata.HostServiceInfo;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.IPAddressUtils;

public class LoginDialogHandler implements CommonInterface,
		ZxingBarCodeInterface, HiTeachInterface, UDPInterface {

	private HiLearningMainActivity mainActivity;
	private Dialog dialog = null;
	private ImageView loginLogoView;
	private LinearLayout frameDockingArea;
	private ImageButton closeDialogBtn;
	private ImageButton qrcodeBtn;
	private ImageButton backStepBtn;
	private ImageButton nextStepBtn;
	private ImageButton loginConfirmBtn;
	/**
	 * Holds the name of the frame on screen. Only the show*Frame methods set it, and other code
	 * compares it against the same literals.
	 */
	private String currentFrameTrace = "SETTING_FRAME";

	/**
	 * Cleared when a setting confirm or a QR code with roster ID -1 starts a new server flow. Set
	 * again by a QR code with any other roster ID, by handleLoginConfirm before it authenticates,
	 * or by outside callers through the setter.
	 */
	private boolean fixedModeLoginFlowDone = true;
	private TextView serviceNetworkText;
	/**
	 * Filled by updateHostServiceInfo and shown in the info area on the pin code and
	 * authentication frames.
	 */
	private HostServiceInfo hostServiceInfo = new HostServiceInfo();
	private QRCodeServiceInfo qrCodeServiceInfo;
	/**
	 * Server IP from the last QR scan on the setting frame. Every showFrame pushes it into the
	 * main activity until the next button clears it.
	 */
	private String qrScanedServerIP;
	private int qrScanedRosterID;
	private String qrScanedPinCode;
	/**
	 * Stays true whenever no dialog is showing, including before the first createDialog.
	 */
	private boolean isClosed = true;
	private boolean isDebugMode = false;

	private NetworkSettingWidget networkSettingWidget;
	private HostServiceInfoAreaHandler hostInfoAreaHandler;
	private SettingFrameHandler settingFrameHandler;
	private PinCodeFrameHandler pincodeFrameHandler;
	private AuthenticationFrameHandler authenticationFrameHandler;
	private UserInfoSynchronizer userInfoSynchronizer;
	private UDPAccess UDPListener;
	private RosterAuthenticationWidget rosterAuthenticationWidget;

	public LoginDialogHandler(HiLearningMainActivity mainActivity) {
		this.mainActivity = mainActivity;
		this.UDPListener = mainActivity.getUDPListener();
		this.userInfoSynchronizer = mainActivity.getUserInfoSynchronizer();
		// This widget is separate from the one each authentication frame creates; only
		// performAutoLogin uses it.
		this.rosterAuthenticationWidget=new RosterAuthenticationWidget(mainActivity);
	}

	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
		// The authentication frame handler copies isDebugMode only when initializeUI creates it,
		// so a later call here does not reach an already-open dialog.
		rosterAuthenticationWidget.setDebugMode(isDebugMode);
	}

	public void createDialog(String targetFrame) {
		// While a dialog exists, further calls do nothing and targetFrame is ignored.
		if (dialog == null) {
			dialog = new Dialog(mainActivity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// ARGB color 0 is fully transparent, so only the layout's own background shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			// Neither the back key nor a touch outside closes the dialog; it closes only through
			// the close button or closeDialog.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.login_dialog);
			// initializeUI must run after setContentView because it finds its views in that
			// layout.
			initializeUI();
			showFrame(targetFrame);
			isClosed = false;
			dialog.show();
		}
	}

	public void closeDialog() {
		// The keyboard is hidden before cancel, while the frame views still exist. Discovery is
		// stopped and the workbook loaded even when no dialog was open.
		if (dialog != null) {
			hideInputKeyboard();
			isClosed = true;
			dialog.cancel();
			dialog = null;
		}
		stopServiceDiscovery();
		mainActivity.loadUniversalWorkbook();
	}

	/**
	 * Unlike closeDialog, this keeps the dialog and its frame state, and isClosed does not change.
	 */
	public void hideDialog(boolean hide) {
		if (dialog != null) {
			if (hide)
				dialog.hide();
			else
				dialog.show();
		}
	}

	public boolean isClosed() {
		return isClosed;
	}

	public void showFrame(String targetFrame) {
		// Must set serverIP in mainActivity if qrScanedServerIP is set
		if (qrScanedServerIP != null) {
			mainActivity.setServerIP(qrScanedServerIP);
		}
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "ShowFrame : Scan IP = "
					+ qrScanedServerIP);
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(),
					"ShowFrame : mainActivity serverIP = "
							+ mainActivity.getServerIP());

		// An unknown frame name leaves the current frame and the discovery state untouched.
		if (targetFrame.equals("SETTING_FRAME")) {
			startServiceDiscovery();
			showSettingFrame();
		} else if (targetFrame.equals("PINCODE_FRAME")) {
			stopServiceDiscovery();
			showPinCodeFrame();
		} else if (targetFrame.equals("AUTHENTICATION_FRAME")) {
			stopServiceDiscovery();
			showAuthenticationFrame();
		}
	}

	public void updateHostServiceInfo(HiTeachServerInfo hiTeachInitialData) {
		// Only the names are copied here; the info area picks them up the next time the pin code
		// or authentication frame is shown.
		hostServiceInfo.setClassName(hiTeachInitialData.getClassname());
		hostServiceInfo.setHostName(hiTeachInitialData.getComputerName());
		hostServiceInfo.setLoginUser(hiTeachInitialData.getUserName());
	}

	public void fillQRScanResult(String scanResultString) {
		// The scan is parsed before the frame is checked, so on the authentication frame it is
		// parsed and then dropped.
		qrCodeServiceInfo = QRCodeServiceInfoUtils
				.parseFields(scanResultString);
		if (currentFrameTrace.equals("SETTING_FRAME")) {
			qrScanedServerIP = qrCodeServiceInfo.getHostIP();
			if (isDebugMode)
				CommonLogger.log(getClass().getSimpleName(), "Scan IP = "
						+ qrScanedServerIP);
			// Only a valid IP moves the flow on. A roster ID of -1 clears fixedModeLoginFlowDone
			// and any other value sets it.
			if (IPAddressUtils.isValidIPAddress(qrScanedServerIP)) {
				qrScanedRosterID = qrCodeServiceInfo.getRosterID();
				if (qrScanedRosterID != -1) {
					fixedModeLoginFlowDone = true;
				} else {
					fixedModeLoginFlowDone = false;
				}
				settingFrameHandler
						.fillQRScanInputAndCheckPinCode(qrCodeServiceInfo);
				hostInfoAreaHandler.displayInfo(qrCodeServiceInfo);
			} else
				CommonLogger.log(getClass().getSimpleName(), "Scan Invalid IP address = " + qrScanedServerIP);
		}
		if (currentFrameTrace.equals("PINCODE_FRAME")) {
			qrScanedPinCode = qrCodeServiceInfo.getPinCode();
			if (isDebugMode)
				CommonLogger.log(getClass().getSimpleName(), "Scan PinCode = "
						+ qrScanedPinCode);
			try {
				// The pin must parse as an int: "0123" passes, while "12a" or "99999999999" (past
				// the int range) are only logged and the frame stays as it is.
				Integer.parseInt(qrScanedPinCode);
				pincodeFrameHandler
						.fillQRScanInputAndConfirm(qrCodeServiceInfo);
			} catch (NumberFormatException nfe) {
				CommonLogger.log(getClass().getSimpleName(), "Scan Invalid PinCode = "
						+ qrScanedPinCode);
			}
		}
	}

	public void fillRosterWithList() {
		if (authenticationFrameHandler != null) {
			authenticationFrameHandler.fillRosterWithList();
		}
	}

	public void checkPinValidation() {
		if (settingFrameHandler != null) {
			settingFrameHandler.checkPinCodeValidation();
		}
	}

	public void checkAndShowPinValidationResult() {
		if (pincodeFrameHandler != null) {
			pincodeFrameHandler.checkAndShowPinValidationResult();
		}
	}

	public void performAutoLogin() {
		// Uses the device, roster and synchronized password already stored, not the frame input,
		// so it does not need the dialog to be open.
		CommonLogger.log(getClass().getSimpleName(), "Perform auto login ...");
		rosterAuthenticationWidget.requestAuthentication(
						mainActivity.getDeviceOID(), mainActivity.getRosterID(),
						userInfoSynchronizer.getUserPasswd());
	}

	public boolean isFixedModeLoginFlowDone() {
		return fixedModeLoginFlowDone;
	}

	public void setFixedModeLoginFlowDone(boolean fixedModeLoginFlowDone) {
		this.fixedModeLoginFlowDone = fixedModeLoginFlowDone;
	}

	public void displayErrorMessage(String errorMessage) {
		if (authenticationFrameHandler != null) {
			authenticationFrameHandler.displayErrorMessage(errorMessage);
		}
	}
	
	// Initialize interface
	private void initializeUI() {
		loginLogoView = (ImageView) dialog.findViewById(R.id.loginLogoView);
		closeDialogBtn = (ImageButton) dialog
				.findViewById(R.id.closeLoginDialogBtn);
		qrcodeBtn = (ImageButton) dialog.findViewById(R.id.qrcodeBtn);
		backStepBtn = (ImageButton) dialog.findViewById(R.id.backstepBtn);
		nextStepBtn = (ImageButton) dialog.findViewById(R.id.nextstepBtn);
		loginConfirmBtn = (ImageButton) dialog
				.findViewById(R.id.loginConfirmBtn);
		
		// INVISIBLE hides the scan button on devices without a camera while keeping its space in
		// the layout.
		if (mainActivity.noCamera()) {
			qrcodeBtn.setVisibility(View.INVISIBLE);
		}

		closeDialogBtn.setOnClickListener(buttonOnClickListener);
		qrcodeBtn.setOnClickListener(buttonOnClickListener);
		backStepBtn.setOnClickListener(buttonOnClickListener);
		nextStepBtn.setOnClickListener(buttonOnClickListener);
		loginConfirmBtn.setOnClickListener(buttonOnClickListener);

		// New frame handlers are built for each dialog because closeDialog drops the old one. All
		// three share frameDockingArea.
		hostInfoAreaHandler = new HostServiceInfoAreaHandler(dialog);
		frameDockingArea = (LinearLayout) dialog.findViewById(R.id.dockingFrame);
		settingFrameHandler = new SettingFrameHandler(dialog, frameDockingArea, mainActivity);
		settingFrameHandler.setHostInfoAreaHandler(hostInfoAreaHandler);
		pincodeFrameHandler = new PinCodeFrameHandler(dialog, frameDockingArea, mainActivity);
		authenticationFrameHandler = new AuthenticationFrameHandler(dialog, frameDockingArea, mainActivity);
		authenticationFrameHandler.setDebugMode(isDebugMode);
		serviceNetworkText = (TextView) dialog.findViewById(R.id.serviceNetworkText);
		networkSettingWidget = new NetworkSettingWidget(mainActivity, serviceNetworkText, null, null);
	}

	private void showSettingFrame() {
		// Setting frame: QR and next buttons only.
		currentFrameTrace = "SETTING_FRAME";
		loginLogoView.setImageResource(R.drawable.classroom);
		qrcodeBtn.setVisibility(View.VISIBLE);
		backStepBtn.setVisibility(View.GONE);
		nextStepBtn.setVisibility(View.VISIBLE);
		loginConfirmBtn.setVisibility(View.GONE);
		settingFrameHandler.loadFrame();
	}

	private void showPinCodeFrame() {
		// Pin code frame: QR, back and next buttons. The info area is refreshed from
		// hostServiceInfo after the frame loads.
		currentFrameTrace = "PINCODE_FRAME";
		loginLogoView.setImageResource(R.drawable.pincode);
		qrcodeBtn.setVisibility(View.VISIBLE);
		backStepBtn.setVisibility(View.VISIBLE);
		nextStepBtn.setVisibility(View.VISIBLE);
		loginConfirmBtn.setVisibility(View.GONE);
		pincodeFrameHandler.loadFrame();
		hostInfoAreaHandler.displayInfo(hostServiceInfo);
	}

	private void showAuthenticationFrame() {
		// Authentication frame: back and confirm buttons, with QR scanning hidden.
		currentFrameTrace = "AUTHENTICATION_FRAME";
		loginLogoView.setImageResource(R.drawable.authentication);
		qrcodeBtn.setVisibility(View.INVISIBLE);
		backStepBtn.setVisibility(View.VISIBLE);
		nextStepBtn.setVisibility(View.GONE);
		loginConfirmBtn.setVisibility(View.VISIBLE);
		authenticationFrameHandler.loadFrame();
		hostInfoAreaHandler.displayInfo(hostServiceInfo);
	}

	private void hideInputKeyboard() {
		// Only the frame on screen has its input views loaded, so only that handler is asked to
		// hide the keyboard.
		if (currentFrameTrace == "SETTING_FRAME") {
			settingFrameHandler.hideInputKeyboard();
		}
		if (currentFrameTrace == "PINCODE_FRAME") {
			pincodeFrameHandler.hideInputKeyboard();
		}
		if (currentFrameTrace == "AUTHENTICATION_FRAME") {
			authenticationFrameHandler.hideInputKeyboard();
		}
	}

	// QR Code scan
	private void handleQRCodeScan() {
		try {
			// Launched from the main activity, so the result returns there under request code
			// 78701.
			Intent intent = new Intent("com.google.zxing.client.android.SCAN1");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			mainActivity.startActivityForResult(intent, 78701);
		} catch (ActivityNotFoundException anfe) {
			CommonLogger.log(getClass().getSimpleName(), "QR scan utilities not found!");
			anfe.printStackTrace();
		}
	}

	// Click listener
	private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each id matches at most one of these separate checks.
			int id = v.getId();
			if (id == R.id.qrcodeBtn) {
				handleQRCodeScan();
			}
			if (id == R.id.backstepBtn) {
				handleBackStep();
			}
			if (id == R.id.nextstepBtn) {
				handleNextStep();
			}
			if (id == R.id.loginConfirmBtn) {
				handleLoginConfirm();
			}
			if (id == R.id.closeLoginDialogBtn) {
				closeDialog();
			}
		}
	};

	private void handleBackStep() {
		// Back from the authentication frame skips the pin frame in mode 62003 and goes straight
		// to settings; otherwise it returns to the pin code frame. The setting frame has no back
		// step.
		if (currentFrameTrace == "PINCODE_FRAME") {
			showFrame("SETTING_FRAME");
		}
		if (currentFrameTrace == "AUTHENTICATION_FRAME") {
			if (mainActivity.getHiTeachMode() == 62003) {
				showFrame("SETTING_FRAME");
			} else {
				showFrame("PINCODE_FRAME");
			}
		}

	}

	private void handleNextStep() {

		if (currentFrameTrace == "SETTING_FRAME") {
			// Clearing the scanned values stops showFrame from overriding a manually entered
			// server with a previous scan's IP.
			qrScanedServerIP = null;
			qrScanedPinCode = null;
			handleSettingConfirm();
		}

		if (currentFrameTrace == "PINCODE_FRAME") {
			// The pin frame handler decides for itself whether to move on, and is given the
			// authentication frame as the target.
			pincodeFrameHandler.handlePinCodeConfirm("AUTHENTICATION_FRAME");
		}
	}

	private void handleSettingConfirm() {
		// The setting check runs again only when offline or when the IP has changed, and it resets
		// the fixed-mode flag. Otherwise the flow moves straight to the pin code frame.
		if (mainActivity.isOffline()
				|| settingFrameHandler.isIPAddressChanged()) {
			fixedModeLoginFlowDone = false;
			settingFrameHandler.handleConfirm();
		} else {
			showFrame("PINCODE_FRAME");
		}
	}

	private void handleLoginConfirm() {
		// A new authentication runs only when offline, after a mode change or after a roster
		// change. Otherwise the current login stands and the dialog simply closes.
		if (mainActivity.isOffline() || mainActivity.isHiTeachModeChange() ||authenticationFrameHandler.isRosterIDChanged()) {
			fixedModeLoginFlowDone = true;
			authenticationFrameHandler.handleConfirm();
		} else {
			closeDialog();
		}
	}

	private void startServiceDiscovery() {
		UDPListener.listenUDPData();
		// The listener's message ID is checked right after it starts. IDs 58102 and 58101 each
		// show a status string, and any other ID leaves the status text as it was.
		if (UDPListener.getMessageID() == 58102) {
			hostInfoAreaHandler.displayServiceStatus(mainActivity.getString(R.string.Bind_address_in_use));
		}
		if (UDPListener.getMessageID() == 58101) {
			hostInfoAreaHandler.displayServiceStatus(mainActivity.getString(R.string.Socket_error));
		}
	}

	private void stopServiceDiscovery() {
		UDPListener.stopListenUDP();
	}
}
