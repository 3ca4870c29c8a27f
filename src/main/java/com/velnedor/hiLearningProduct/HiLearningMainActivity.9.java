package com.velnedor.hiLearningProduct;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.velnedor.barcode.interfacedef.ZxingBarCodeInterface;
import com.velnedor.commonui.ScribbleDrawModeUtils;
import com.velnedor.commonui.metadata.TextBox;
import com.velnedor.commonui.scribbleviewv2.ScribbleViewBuilder;
import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.core.CameraSizeInfoDetector;
import com.velnedor.hiLearningProduct.core.DownloadPageThread;
import com.velnedor.hiLearningProduct.core.NetworkStateReceiver;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.login.LoginDialogHandler;
import com.velnedor.hiLearningProduct.messageUI.SendNRecvMessageDialogHandler;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;
import com.velnedor.hiLearningProduct.metadata.WorkbookSpaceSynchronizer;
import com.velnedor.hiLearningProduct.metadata.WorkbookSynchronizer;
import com.velnedor.hiLearningProduct.util.CommonLoadingDialogHandler;
import com.velnedor.hiteach.EBookFTPClient;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.HiTeachClientInfo;
import com.velnedor.hiteach.metadata.HiTeachServerInfo;
import com.velnedor.hiteachclient.core.CheckServerStatusThread;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;
import com.velnedor.hiteachclient.metadata.UserInfoSynchronizer;
import com.velnedor.network.interfacedef.UDPInterface;
import java.io.PrintWriter;
import java.io.StringWriter;

import ixroZa.IxroZaDialogHandler;

/**
 * Activity that serves as the shared context for the HiTeach client, graphics, barcode, UDP and
 * common interfaces, so collaborators call back into it for server settings, paths and UI hints.
 */
public class HiLearningMainActivity extends Activity implements HiTeachClient,
		HiTeachClientInterface, HiTeachInterface, GraphicInterface,
		ZxingBarCodeInterface, CommonDefineInterface, UDPInterface, CommonInterface {

	private Handler mainThreadHandler;
	private String serverIP, serverPort;
	private int deviceOID = 0, httpTimeout;
	private int rosterID = 1, messageID;
	private boolean rememberPWD = true, validProductUsage = false;
	private boolean isDebugMode = false, isServerDebugMode = false;
	private boolean isResizeDownloadPage = true;
	private boolean isAlterScribbleDrawMode = false;
	private boolean isOffline = true;
	private boolean showGateway = false;
	private boolean isLogin = false;
	private boolean fixedModeAutoLogin = false;
	private boolean isQRScanedPinCodeCorrect = false;
	private boolean isFirstSelectWorkbook = true;
	private String workbookPath, shrinkedWorkbookPath, metaPath;
	private String screenshotPath, logPath;
	private String uploadPath, galleryPath, photoPath;
	private LoginDialogHandler loginDialogHandler;
	private TextView hintMessageBar;
	private TextView uploadFilePathText;
	private ProgressBar hintProgressBar;
	private ImageButton nextBtn, prevBtn, cameraBtn, galleryBtn;
	private LinearLayout irsDialogDragLayout;
	private int irsDialogDragLayoutWidth;
	private CheckServerStatusThread checkServerStatusThread;
	private IRSDialogHandler irsDialogHandler;
	private ScribbleViewBuilder scribbleViewBuilder;
	private IxroZaDialogHandler irsNoteDialogHandler;
	private SendNRecvMessageDialogHandler sendNRecvMessageDialogHandler;
	private DragPanelBuilder dragPanelBuilder;
	private DragTextEditDialogHandler dragTextEditDialogHandler;
	private CommonProgressDialogHandler loginProgressDialogHandler = null;
	private CommonLoadingDialogHandler commonLoadingDialogHandler = null;
	private CommonProgressDialogHandler loadPageProgressDialogHandler;
	private CommonProgressDialogHandler uploadProgressDialogHandler;
	private SideMenuHandler sideMenuHandler;
	private DownloadPageThread downloadPageThread;
	private HiTeachClientInfo hiTeachClientInfo = null;
	private WorkbookSpaceSynchronizer workbookSpaceSynchronizer;
	private PageContentSynchronizer pageContentSynchronizer;
	private WorkbookSynchronizer workbookSynchronizer;
	private UserInfoSynchronizer userInfoSynchronizer;
	private BottomPanelPressedStateHandler bottomPanelPressedStateHandler;
	private Toast toastMessage;
	private Point deviceDimension;
	private NetworkStateReceiver networkStateReceiver;
	private WifiManager wifiManager;
	private CameraSizeInfoDetector cameraSizeInfoDetector;
	float mDensity;
	private int preHiTeachMode = 62000;
	private int hiTeachMode = 0;
	private int hiTeachCompatibility = 61001;
	private HiTeachServerInfo hiTeachServerInfo = new HiTeachServerInfo();

	private EBookFTPClient uploadFTPClient;
	private EBookFTPClient downloadFTPClient;
	private EBookFTPClient screenShotUploadClient;
	private EBookHTTPClient ebookClient = new EBookHTTPClient();
	private ProgressDialog progressDialog;

	@Override
	public int getHttpTimeout() {
		return httpTimeout;
	}

	@Override
	public String getServerIP() {
		return serverIP;
	}

	@Override
	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	@Override
	public String getServerPort() {
		return serverPort;
	}

	@Override
	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	@Override
	public int getRosterID() {
		return rosterID;
	}

	@Override
	public int getHiTeachMode() {
		return hiTeachMode;
	}

	public void setHiTeachMode(int hiTeachMode) {
		this.hiTeachMode = hiTeachMode;
	}

	@Override
	public int getHiTeachCompatibility() {
		return hiTeachCompatibility;
	}

	@Override
	public int getDeviceOID() {
		return deviceOID;
	}

	@Override
	public int getMessageID() {
		return messageID;
	}

	@Override
	public Handler getMainThreadHandler() {
		return mainThreadHandler;
	}

	public void setCommonDirectory(String log, String screenShot) {
		logPath = log;
		screenshotPath = screenShot;
	}

	public void setWorkbookSpacePath(String metaPath, String workbook,
			String shrinkedWorkbook, String download, String upload,
			String photo) {
		this.metaPath = metaPath;
		workbookPath = workbook;
		shrinkedWorkbookPath = shrinkedWorkbook;
		uploadPath = upload;
		photoPath = photo;
		// Each collaborator may not be created yet, so it is skipped when null. The download path
		// is only forwarded here and is not kept on the activity, so a collaborator created after
		// this call never receives it.
		if (pageContentSynchronizer != null) {
			pageContentSynchronizer.setWorkbookPath(workbook);
		}
		if (downloadFTPClient != null) {
			downloadFTPClient.setDownloadPath(download);
		}
		if (downloadPageThread != null) {
			downloadPageThread.setWorkbookSpacePath(workbook,
					shrinkedWorkbook, download);
		}
		if (irsNoteDialogHandler != null) {
			irsNoteDialogHandler.setUploadPath(upload);
		}
	}

	public String getGalleryPath() {
		return galleryPath;
	}

	public void setGalleryPath(String gallery) {
		galleryPath = gallery;
	}

	public String getUploadFilePath() {
		// Returns "" rather than null when the view holds no text.
		return (uploadFilePathText.getText() != null) ? uploadFilePathText
				.getText().toString() : "";
	}

	public WorkbookSpaceSynchronizer getWorkbookSpaceSynchronizer() {
		return workbookSpaceSynchronizer;
	}

	public WorkbookSynchronizer getWorkbookSynchronizer() {
		return workbookSynchronizer;
	}

	public UserInfoSynchronizer getUserInfoSynchronizer() {
		return userInfoSynchronizer;
	}

	@Override
	public void setFixedModeAutoLogin(boolean fixedMode) {
		fixedModeAutoLogin = fixedMode;
	}

	@Override
	public void setFixedModeLoginFlowDone(boolean done) {
		// loginDialogHandler must be set before this is called.
		loginDialogHandler.setFixedModeLoginFlowDone(done);
	}

	public boolean isFirstSelectWorkbook() {
		return isFirstSelectWorkbook;
	}

	public void setFirstSelectWorkbook(boolean isFirst) {
		isFirstSelectWorkbook = isFirst;
	}

	public boolean isResizeDownloadPage() {
		return isResizeDownloadPage;
	}

	public boolean isAlterScribbleDrawMode() {
		return isAlterScribbleDrawMode;
	}

	public void setAlterScribbleDrawMode(boolean enableAEM) {
		// The value is kept in the field, passed to the note dialog and persisted in preferences.
		// irsNoteDialogHandler must already exist.
		isAlterScribbleDrawMode = enableAEM;
		irsNoteDialogHandler.setAlterScribbleDrawMode(enableAEM);
		HiLearningPreferenceActivity
				.setAlterScribbleDrawMode(
						this,
						ScribbleDrawModeUtils
								.booleanToValue(enableAEM));
	}

	@Override
	public boolean isDebugMode() {
		return isDebugMode;
	}

	public boolean isShowGateway() {
		return showGateway;
	}

	@Override
	public boolean isOffline() {
		return isOffline;
	}

	@Override
	public boolean isHiTeachModeChange() {
		// With the initial values, 62000 versus 0, this reports a change until setHiTeachMode sets
		// hiTeachMode to preHiTeachMode.
		return (preHiTeachMode != hiTeachMode);

	}

	@Override
	public boolean isLogin() {
		return isLogin;
	}

	@Override
	public boolean isWiFiEnable() {
		// Reports whether the Wi-Fi adapter is on, not whether a network is connected.
		return wifiManager.isWifiEnabled();
	}

	public boolean noCamera() {
		// True only when the detector reports zero cameras.
		return (cameraSizeInfoDetector.getNumOfCamera() == 0) ? true : false;
	}

	@Override
	public boolean isRememberPWD() {
		return this.rememberPWD;
	}

	@Override
	public void setRememberPWD(boolean rememberPWD) {
		this.rememberPWD = rememberPWD;
	}

	public void registerNetworkStateReceiver() {
		// Listens for connectivity changes. Pair each call with unRegisterNetworkStateReceiver.
		registerReceiver(networkStateReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void unRegisterNetworkStateReceiver() {
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered. Catching it makes a second call, or a call before registering, harmless.
			unregisterReceiver(networkStateReceiver);
		} catch (IllegalArgumentException e) {
			printLog("MainActivity unRegisterNetworkStateReceiver exception:"
					+ convertStackTrace(e));
		}
	}

	@Override
	public void setCheckServerThreadNewNetwork() {
		checkServerStatusThread.setNewNetwork();
	}

	public void setUIInitialState() {
		displayAnimatedDemoUploadButton(false);
	}

	@Override
	public void updateConfiguration(String ip, String port, int did, int rid,
			boolean isQRScanedPinCodeCorrect) {
		// The QR flag is stored before delegating, so it is already set while the four-argument
		// update runs.
		this.isQRScanedPinCodeCorrect = isQRScanedPinCodeCorrect;
		updateConfiguration(ip, port, did, rid);
	}

	@Override
	public void updateConfiguration(String ip, String port, int did, int rid) {
		/*
		 * update serverIP and port
		 */
		this.serverIP = ip;
		this.serverPort = port;
		ebookClient.setServerIP(ip, port);
		/*
		 * Cut out IP from whole string
		 */   
		int delimIndex = ip.indexOf(":");
		String ipAddr;
		if (delimIndex >= 0)
			ipAddr = ip.substring(0, delimIndex);
		else
			ipAddr = ip;
		/*
		 * update ftp IP address
		 */
		uploadFTPClient.setServerIP(ipAddr);
		downloadFTPClient.setServerIP(ipAddr);
		screenShotUploadClient.setServerIP(ipAddr);
		/*
		 * update other information
		 */
		deviceOID = did;
		ebookClient.setDeviceOID(did);
		hiTeachClientInfo.setDeviceOID(did);
		rosterID = rid;
		// Runs after serverIP, serverPort and deviceOID are updated, so the status thread starts
		// with the new settings. checkServerStatusThread, hiTeachClientInfo and all three FTP
		// clients must already exist, or this method throws.
		checkServerStatusThread.initializeThreadAndServerStatus(ip, port, did,
				httpTimeout, isServerDebugMode);
		// The IRS dialog may not be built yet. When it exists, it refreshes its displayed ID from
		// the new settings.
		if (irsDialogHandler != null) {
			irsDialogHandler.updateDisplaySID();
		}
	}

	public void changeBottomPanelPressedState(boolean isImageButtonPressed) {
		bottomPanelPressedStateHandler
				.changeButtonPressedState(isImageButtonPressed);
	}

	public void changeIRSDialogDragLayoutDimension(boolean isSmallestDimension) {
		ViewGroup.LayoutParams dragLayoutParam = irsDialogDragLayout
				.getLayoutParams();
		if (isSmallestDimension) {
			// The smallest setting stretches the layout to the full device width. Otherwise it
			// restores the stored width.
			dragLayoutParam.width = deviceDimension.x;
		} else {
			dragLayoutParam.width = irsDialogDragLayoutWidth;
		}
		irsDialogDragLayout.setLayoutParams(dragLayoutParam);
	}

	public void displayProgressDialogHint(int messageNum) {
		int messageSource = messageNum;
		// The text is wrapped in an h1 tag because the dialog renders its message as HTML.
		String message = "<h1>" + getText(messageSource).toString() + "</h1>";
		progressDialog = UIHelper.createHTMLStyleProgressDialog(this, message);
	}

	public void hideProgressDialogHint(int msgID, int finalStepID) {
		// Posting through the main-thread handler lets worker threads call this. finalStepID
		// travels as arg1 and obj is null.
		Message msg = mainThreadHandler.obtainMessage(msgID, finalStepID, 0,
				null);
		mainThreadHandler.sendMessage(msg);
	}

	public void displayHintMessage(int messageNum) {
		displayHintMessage(messageNum, Gravity.BOTTOM);
	}

	@Override
	public void displayHintMessage(int messageNum, int gravity) {
		displayHintMessage(getString(messageNum), gravity);
	}

	@Override
	public void displayHintMessage(String message, int gravity) {
		// One Toast is reused, so a new hint replaces the text on screen instead of queueing
		// another toast. The gravity set here persists into later shows.
		toastMessage.setText(message);
		toastMessage.setGravity(gravity, 0, 0);
		toastMessage.show();
	}

	public void displayOutOfMemoryHintMessage() {
		// Gravity is not reset here, so this message appears wherever the previous hint placed the
		// toast.
		toastMessage.setText(R.string.memory_error_suggestion);
		toastMessage.show();
	}

	public void logReceivedHiTeachMode() {
		// A mode or compatibility value outside the listed ones logs no line of its own. The two
		// version lines are logged either way.
		if (hiTeachMode == 62001)
			printLog("logReceivedHiTeachMode: Receive HiTeach mode is Fixed");
		if (hiTeachMode == 62002)
			printLog("logReceivedHiTeachMode: Receive HiTeach mode is TBL fixed");
		if (hiTeachMode == 62003)
			printLog("logReceivedHiTeachMode: Receive HiTeach mode is Class");
		if (hiTeachMode == 62000)
			printLog("logReceivedHiTeachMode: Receive HiTeach mode not found");
		if (hiTeachCompatibility == 61001) {
			printLog("logReceivedHiTeachMode: Receive hiTeachCompatibility is new");
		}
		if (hiTeachCompatibility == 61002)
			printLog("logReceivedHiTeachMode: Receive hiTeachCompatibility is old");
		printLog("Receive HiTeach version = " + hiTeachServerInfo.getHiTeachVer());
		printLog("Receive Ebook server version = "
				+ hiTeachServerInfo.getEbookServerVer());
	}

	public boolean isOldEbookServer() {
		// Only the exact version "1.8.0" or an empty version string counts as old. Every other
		// value returns false.
		if (hiTeachServerInfo.getEbookServerVer().equals("1.8.0")
				|| hiTeachServerInfo.getEbookServerVer().equals("")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void displayEbookServerStatus(int status, String exceptionInfo) {
		// Unlisted status codes map to an empty string, so the toast then shows no text.
		String errorMessage = getEbookServerStatusMessage(status, exceptionInfo);
		printLog("displayEbookServerStatus - errorMessage:" + errorMessage);
		toastMessage.setText(errorMessage);
		toastMessage.setGravity(Gravity.CENTER, 0, 0);
		toastMessage.show();
	}


	private void displayUnConnectableDialog() {
		View unConnectableDialogLayout = LayoutInflater.from(this).inflate(
				R.layout.ebook_alert_dialog, null);
		AlertDialog unConnectableDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.empty_ip_error_title_toast)
		.setView(unConnectableDialogLayout)
		.setCancelable(true)
		.setPositiveButton(
				R.string.empty_ip_error_close_toast,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (!validProductUsage) {
							startInitWorkbookSpaceThread(989201);
						} else {
							startInitWorkbookSpaceThread(989203);
							displayLoginDialog("SETTING_FRAME");
						}
					} // onClick
				}).create();
		// Touching outside does not close the dialog, but the back key still cancels it.
		// Cancelling skips onClick, so no workbook-space thread starts on that path.
		unConnectableDialog.setCanceledOnTouchOutside(false);
		unConnectableDialog.show();
	}

	public String getEbookServerStatusMessage(int status, String exceptionInfo) {
		String errorMessage;
		if (status == 51002) {
			errorMessage = getString(R.string.connect_failure);
		} else if (status == 42001) {
			errorMessage = getString(R.string.url_format_error);
		} else if (status == 51003) {
			errorMessage = getString(R.string.connect_exception);
		} else if (status == 51005) {
			errorMessage = getString(R.string.unknown_host_exception);
		} else if (status == 51006) {
			errorMessage = getString(R.string.connect_exception);
		} else if (status == 51007) {
			errorMessage = getString(R.string.connection_timeout);
		} else if (status == 51101) {
			errorMessage = getString(R.string.no_wifi_service_warning);
		} else if (status == 51403) {
			errorMessage = getString(R.string.group_info_not_found);
		} else if (status == 51404) {
			errorMessage = getString(R.string.student_info_not_found);
		} else if (status == 62000) {
			errorMessage = getString(R.string.unknown_host_exception);
		} else if (status == 700) {
			errorMessage = getString(R.string.invalid_product_usage);
		} else if (status == 3300) {
			errorMessage = getString(R.string.password_error);
		} else if (status == 51502) {
			errorMessage = getString(R.string.password_blank);
		} else if (status == 4000) {
			errorMessage = getString(R.string.relogin_for_invalid_token);
		}
		else if (status == 2000
				|| status == 51601) {
			errorMessage = getString(R.string.system_error);
		}
		else if (status == 41003) {
			// This is the only status whose message includes the caller's exceptionInfo. The
			// others use fixed resources, and several codes share the same string.
			errorMessage = ("Error : " + exceptionInfo);
		}
		else {
			errorMessage = "";
		}
		return errorMessage;
	}

	public void displayProgressHintAndDisableButtons(int messageID) {
		String message = getText(messageID).toString();
		displayProgressHintAndDisableButtons(message);
	}

	public void displayProgressHintAndDisableButtons(String message) {
		hintMessageBar.setText(message);
		hintMessageBar.setVisibility(View.VISIBLE);
		hintProgressBar.setVisibility(View.VISIBLE);
		nextBtn.setEnabled(false);
		prevBtn.setEnabled(false);
		cameraBtn.setEnabled(false);
		galleryBtn.setEnabled(false);
		// ImageView.setAlpha(int) takes 0 to 255, so 100 is about 39% opacity (100 / 255). The
		// buttons look dimmed as well as disabled.
		nextBtn.setAlpha(100);
		prevBtn.setAlpha(100);
		cameraBtn.setAlpha(100);
		galleryBtn.setAlpha(100);
		changeBottomPanelUIForOfflineMode(true);
	}

	@Override
	public void displayLoginProgressDialog() {
		// Creates the dialog only once, so repeated calls do not stack dialogs. Closing nulls the
		// field, so the next call builds a fresh one.
		if (loginProgressDialogHandler == null) {
			loginProgressDialogHandler = new CommonProgressDialogHandler(
					null, 989101);
			loginProgressDialogHandler
					.createDialog(this, getString(R.string.wait_for_login));
		}
	}

	@Override
	public void closeLoginProgressDialog() {
		if (loginProgressDialogHandler != null) {
			loginProgressDialogHandler.closeDialog();
			loginProgressDialogHandler = null;
		}
	}

	public void displayLoadingDialog() {
		// Same once-only pattern as the login dialog. Closing resets the field so a later call can
		// show it again.
		if (commonLoadingDialogHandler == null) {
			commonLoadingDialogHandler = new CommonLoadingDialogHandler(
					null, 989101);
			commonLoadingDialogHandler
					.createDialog(this, getString(R.string.wait_for_login));
		}
	}

	public void closeLoadingDialog() {
		if (commonLoadingDialogHandler != null) {
			commonLoadingDialogHandler.closeDialog();
			commonLoadingDialogHandler = null;
		}
	}

	public void displayLoadPageProgressDialog(int messageID, Handler handler) {
		// Each call replaces the held handler, and the close method reaches only the latest one.
		loadPageProgressDialogHandler = new CommonProgressDialogHandler(handler,
				989101);
		loadPageProgressDialogHandler.createDialog(this, getString(messageID));
	}

	public void closeLoadPageProgressDialog() {
		// Needs a prior call to displayLoadPageProgressDialog, otherwise the field is null.
		loadPageProgressDialogHandler.closeDialog();
	}

	public void displayUploadProgressDialog(int messageID, Handler handler) {
		uploadProgressDialogHandler = new CommonProgressDialogHandler(handler,
				62001);
		uploadProgressDialogHandler.createDialog(this, getString(messageID));
	}

	public void closeUploadProgressDialog() {
		// Needs a prior call to displayUploadProgressDialog, otherwise the field is null.
		uploadProgressDialogHandler.closeDialog();
	}

	public void enableDownloadPageThreadProcess() {
		downloadPageThread.setEnableProcess(true);
	}

	public void ShowTextEditDialog(float eventX, float eventY) {
		// Returns early when the editor is already open, so a second tap does not reopen it.
		// Otherwise transform, the side menu and the message dialog are shut down before the
		// editor opens.
		if (dragTextEditDialogHandler.isDialogCreated()) {
			return;
		}
		dragPanelBuilder.enableTransform(false);
		sideMenuHandler.hideSideMenu();
		sendNRecvMessageDialogHandler.unloadDialog();
		scribbleViewBuilder.showPreview(true);
		dragTextEditDialogHandler.handleButtonClick(eventX, eventY);
	}

	public void ShowTextEditDialog(TextBox box) {

		// Same guard and shutdown order as the tap-position overload. This overload edits an
		// existing box scaled by mDensity.
		if (dragTextEditDialogHandler.isDialogCreated()) {
			return;
		}
		dragPanelBuilder.enableTransform(false);
		sideMenuHandler.hideSideMenu();
		sendNRecvMessageDialogHandler.unloadDialog();
		scribbleViewBuilder.showPreview(true);
		dragTextEditDialogHandler.handleButtonClick(box, mDensity);
	}

	private String convertStackTrace(Exception e) {
		// Renders the full stack trace into a string so it can go into a single log message.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}

	// logging is disabled
	private void printLog(String msg)
	{
	}

	@Override
	public void closeCommonProgressDialog() {
	}

	@Override
	public void displayCommonProgressDialog(int messageID) {
	}

	@Override
	public void displayCommonProgressDialog(String message) {
	}

}
