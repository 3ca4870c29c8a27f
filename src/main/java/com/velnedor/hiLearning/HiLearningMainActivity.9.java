/*
 * Serves as the shared source of connection settings, mode codes, storage paths and UI feedback
 * that the client's networking helpers, synchronizers and dialogs query or call back into.
 * updateConfiguration pushes a new server address and device ID into the HTTP client, the three
 * FTP clients, the client info and the server-status thread, so all of those must already exist
 * when it runs. setWorkbookSpacePath stores paths and forwards them only to collaborators that are
 * already created. Feedback goes through one reused Toast, several progress-dialog handlers, and a
 * hint bar that also disables the page, camera and gallery buttons while work is running.
 */
package com.velnedor.hiLearning;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velnedor.barCode.interfaceDef.ZxingBarCodeInterface;
import com.velnedor.commonInterface.CommonDefineInterface;
import com.velnedor.commonUI.ScribbleDrawModeUtils;
import com.velnedor.commonUI.metadata.TextBox;
import com.velnedor.commonUI.scribbleViewV2.ScribbleViewBuilder;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.core.CameraSizeInfoDetector;
import com.velnedor.hiLearning.core.DownloadPageThread;
import com.velnedor.hiLearning.core.NetworkStateReceiver;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiLearning.login.LoginDialogHandler;
import com.velnedor.hiLearning.messageUI.SendNRecvMessageDialogHandler;
import com.velnedor.hiLearning.metadata.PageContentSynchronizer;
import com.velnedor.hiLearning.metadata.WorkbookSpaceSynchronizer;
import com.velnedor.hiLearning.metadata.WorkbookSynchronizer;
import com.velnedor.hiTeach.EBookFTPClient;
import com.velnedor.hiTeach.EBookHTTPClient;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.hiTeach.metadata.HiTeachClientInfo;
import com.velnedor.hiTeach.metadata.HiTeachServerInfo;
import com.velnedor.hiTeach.metadata.StudentInfo;
import com.velnedor.hiTeachClient.adapter.ConfigStudentListAdapter;
import com.velnedor.hiTeachClient.core.CheckServerStatusThread;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClient;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClientInterface;
import com.velnedor.hiTeachClient.metadata.UserInfoSynchronizer;
import com.velnedor.hiTeachClient.widget.RosterSettingWidget;
import com.velnedor.ixroZa.IxroZaDialogHandler;
import com.velnedor.network.interfaceDef.UDPInterface;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.UIHelper;
import java.util.List;

public class HiLearningMainActivity extends Activity implements
		HiTeachClient,
		HiTeachClientInterface,
		HiTeachInterface,
		GraphicInterface,
		ZxingBarCodeInterface,
		CommonDefineInterface,
        UDPInterface,
        CommonInterface {

	private EBookFTPClient uploadFTPClient;
	private EBookFTPClient downloadFTPClient;
	private EBookFTPClient screenShotUploadClient;
    /**
     * Created when the activity object is constructed, unlike the FTP clients, so
     * updateConfiguration can always hand it the new address and OID.
     */
    private EBookHTTPClient ebookClient = new EBookHTTPClient();

	private ImageButton nextBtn, prevBtn, cameraBtn, galleryBtn, settingMenuBtn;
	private TextView uploadFilePathText, hintMessageBar;
	private ProgressBar hintProgressBar;
	private ProgressDialog progressDialog;
	private CommonProgressDialogHandler uploadProgressDialogHandler;
	private CommonProgressDialogHandler loadPageProgressDialogHandler;
	/**
	 * Null means no login dialog is showing: displayLoginProgressDialog creates one only while
	 * this is null, and closeLoginProgressDialog resets it, so repeated display calls never stack
	 * dialogs.
	 */
	private CommonProgressDialogHandler loginProgressDialogHandler = null;
	private WorkbookSpaceSynchronizer workbookSpaceSynchronizer;
	private WorkbookSynchronizer workbookSynchronizer;
	private PageContentSynchronizer pageContentSynchronizer;
	private UserInfoSynchronizer userInfoSynchronizer;

	/**
	 * Starts null, yet updateConfiguration calls setDeviceOID on it without a check, so it must be
	 * assigned before any configuration update.
	 */
	private HiTeachClientInfo hiTeachClientInfo = null;
	private CameraSizeInfoDetector cameraSizeInfoDetector;
	private WifiManager wifiManager;
	private NetworkStateReceiver networkStateReceiver;
	private CheckServerStatusThread checkServerStatusThread;
	private DownloadPageThread downloadPageThread;
	private Toast toastMessage;

	private String serverIP;
	private int deviceOID = 0;
    private int rosterID = 1;
	private String uploadPath;
	private String downloadPath;
	private String galleryPath;
	private String photoPath;
	private String logPath;
	private String screenshotPath;
	private String workbookPath;
	private String shrinkedWorkbookPath;
	private String metaPath;
    private int httpTimeout;
    private int messageID;
    private boolean rememberPWD = true;
	private boolean isDebugMode = false;
    private boolean isServerDebugMode = false;
	private boolean isResizeDownloadPage = true;
	private boolean isAlterUIMode = false;
	private boolean isTestMode = false;
	private boolean isAlterScribbleDrawMode = false;
	private boolean isOffline = true;
    private boolean showGateway = false;
    private boolean isLogin = false;
    private boolean fixedModeAutoLogin = false;
    private boolean isQRScanedPinCodeCorrect = false;
	private boolean isFirstSelectWorkbook = true;

	// 搜集所有 Menu button 的相關物件
	private SideMenuHandler sideMenuHandler;

    // 搜集所有 Bottom Panel 的相關物件
    private BottomPanelPressedStateHandler bottomPanelPressedStateHandler;

	// 裝置尺寸解析度
	private Point deviceDimension;
	float mDensity;
	private LinearLayout irsDialogDragLayout;
	private int irsDialogDragLayoutWidth;
	// 所有Dialog 控制物件
	private IRSDialogHandler irsDialogHandler;
	private SendNRecvMessageDialogHandler sendNRecvMessageDialogHandler;
	private LoginDialogHandler loginDialogHandler;
	private IxroZaDialogHandler irsNoteDialogHandler;
	private DragTextEditDialogHandler dragTextEditDialogHandler;

	private ScribbleViewBuilder scribbleViewBuilder;
	private DragPanelBuilder dragPanelBuilder;

	// 目前研習教室模式與轉換的模式
	private int preHiTeachMode = 62000;
	private int hiTeachMode = 62001;
	/**
	 * 61001 is the value logReceivedHiTeachMode reports as the "new" compatibility.
	 */
	private int hiTeachCompatibility = 61001;
	private HiTeachServerInfo hiTeachServerInfo = new HiTeachServerInfo();


	@Override
	public ConfigStudentListAdapter getStudentListAdapter(List<StudentInfo> studentList) {
		// Each row uses config_student_list_item, with the SID, gender and name fields bound by
		// resource ID and the man/woman symbols drawn as the gender icons.
		ConfigStudentListAdapter configStudentListAdapter = new ConfigStudentListAdapter(
				this, R.layout.config_student_list_item, studentList);
		configStudentListAdapter.setListItemFieldResourceID(R.id.configSID,
				R.id.configGender, R.id.configStudentName);
		configStudentListAdapter.setResourceID(R.drawable.man_symbol, R.drawable.woman_symbol);
		return configStudentListAdapter;
	}

	@Override
    public RosterSettingWidget getRosterSettingWidget(TextView rosterListTitle, Spinner rosterList, EditText ipPartEdit){
        // The widget gets this activity's current debug flag at creation time, so a later change
        // to isDebugMode does not reach an already built widget.
        RosterSettingWidget rosterSettingWidget = new RosterSettingWidget(this, rosterListTitle, rosterList, ipPartEdit, 999104, isDebugMode);
        rosterSettingWidget.setRosterListTitleResID(R.string.sid_list_title, R.string.gid_list_title);
        rosterSettingWidget.setRosterListItemFieldResID(R.id.configSID, R.id.configGID);
        return rosterSettingWidget;
    }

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
	public int getRosterID() {
		return rosterID;
	}

    @Override
	public int getHiTeachMode() {
		return hiTeachMode;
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
	public int getMessageID(){
		return messageID;
	}

	@Override
	public Handler getMainThreadHandler() {
		return mainThreadHandler;
	}

	public void setCommonDirectory(String logPath, String screenshotPath) {
		this.logPath = logPath;
		this.screenshotPath = screenshotPath;
	}

	public void setWorkbookSpacePath(String metaPath, String workbookPath,
			String shrinkedWorkbookPath, String downloadPath,
			String uploadPath, String photoPath) {
		this.metaPath = metaPath;
		this.workbookPath = workbookPath;
		this.shrinkedWorkbookPath = shrinkedWorkbookPath;
		this.downloadPath = downloadPath;
		this.uploadPath = uploadPath;
		this.photoPath = photoPath;

		// Fields are stored first and each collaborator is updated only if it already exists, so
		// calling this early just records the paths without failing.
		if (pageContentSynchronizer != null)
			pageContentSynchronizer.setWorkbookPath(workbookPath);
		if (downloadFTPClient != null)
			downloadFTPClient.setDownloadPath(this.downloadPath);
		if (downloadPageThread != null)
			downloadPageThread.setWorkbookSpacePath(workbookPath,
					shrinkedWorkbookPath, downloadPath);
		if (irsNoteDialogHandler != null) 
			irsNoteDialogHandler.setUploadPath(uploadPath);
	}

	public String getGalleryPath() {
		return galleryPath;
	}

	public void setGalleryPath(String galleryPath) {
		this.galleryPath = galleryPath;
	}

	public String getUploadFilePath() {
		// Returns an empty string instead of passing on a null text.
		return (uploadFilePathText.getText() != null) ? uploadFilePathText.getText()
				.toString() : "";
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

	public int getSideBarButtonHeight() {
		// Returns the raw layout height, which can be a negative ViewGroup.LayoutParams constant
		// such as MATCH_PARENT or WRAP_CONTENT rather than a pixel size.
		ViewGroup.LayoutParams SideBarButtonParams = settingMenuBtn
				.getLayoutParams();
		return SideBarButtonParams.height;
	}

	@Override
	public void setFixedModeAutoLogin(boolean fixedModeAutoLogin){
		this.fixedModeAutoLogin = fixedModeAutoLogin;
	}

	@Override
	public void setFixedModeLoginFlowDone(boolean fixedModeLoginFlowDone){
		loginDialogHandler.setFixedModeLoginFlowDone(fixedModeLoginFlowDone);
	}

	public boolean isFirstSelectWorkbook() {
		return isFirstSelectWorkbook;
	}

	public void setFirstSelectWorkbook(boolean isFirstSelectWorkbook) {
		this.isFirstSelectWorkbook = isFirstSelectWorkbook;
	}

	public boolean isResizeDownloadPage() {
		return isResizeDownloadPage;
	}

	public boolean isAlterUIMode() {
		return isAlterUIMode;
	}

	public boolean isTestMode() {
		return isTestMode;
	}

	public boolean isAlterScribbleDrawMode() {
		return isAlterScribbleDrawMode;
	}

	public void setAlterScribbleDrawMode(boolean isAlterScribbleDrawMode) {
		this.isAlterScribbleDrawMode = isAlterScribbleDrawMode;
		// Keeps three places in step: the field, the note dialog, and the stored preference, which
		// gets the boolean converted by ScribbleDrawModeUtils; the note dialog handler must be
		// non-null.
		irsNoteDialogHandler.setAlterScribbleDrawMode(isAlterScribbleDrawMode);
		HiLearningPreferenceActivity.setAlterScribbleDrawMode(this, ScribbleDrawModeUtils.booleanToValue(isAlterScribbleDrawMode));
	}

	@Override
	public boolean isDebugMode() {
		return isDebugMode;
	}

    public boolean isShowGateway() { return showGateway; }

    @Override
    public boolean isOffline() {
		return isOffline;
	}

	@Override
	public boolean isHiTeachModeChange() {
		// True whenever the previous and current mode codes differ, e.g. 62000 versus 62001 at
		// start-up.
		if (preHiTeachMode!=hiTeachMode)
			return true;
		else
			return false;
	}

    @Override
	public boolean isLogin() {
		return isLogin;
	}

	@Override
	public boolean isWiFiEnable(){
		return wifiManager.isWifiEnabled();
	}

	public boolean noCamera() {
		// True only when the detector counts zero cameras; one or more means a camera is
		// available.
		return cameraSizeInfoDetector.getNumOfCamera() == 0;
	}

	@Override
	public boolean isRememberPWD() {
		return rememberPWD;
	}

	@Override
	public void setRememberPWD(boolean rememberPWD) {
		this.rememberPWD = rememberPWD;
	}

	public void registerNetworkStateReceiver() {
		// Listens for CONNECTIVITY_ACTION broadcasts; each call registers the same receiver again,
		// so pair it with unRegisterNetworkStateReceiver.
		registerReceiver(networkStateReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		CommonLogger
				.log(this.getClass().getSimpleName(), "Register network state receiver");
	}

	public void unRegisterNetworkStateReceiver() {
		try {
			// Android throws IllegalArgumentException when the receiver is not registered, so
			// catching it lets this be called twice or before registration without crashing.
			unregisterReceiver(networkStateReceiver);
			CommonLogger.log(this.getClass().getSimpleName(),
					"Unregister network state receiver");
		} catch (IllegalArgumentException e) {
			// 尚未註冊時忽略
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
	public void updateConfiguration(String serverIP, int deviceOID, int rosterID, boolean isQRScanedPinCodeCorrect) {
		// Stores the QR pin-code result first, then runs the three-argument update.
		this.isQRScanedPinCodeCorrect = isQRScanedPinCodeCorrect;
		updateConfiguration(serverIP, deviceOID, rosterID);
	}

	@Override
    public void updateConfiguration(String serverIP, int deviceOID, int rosterID) {
		// 更新教室端IP
		this.serverIP = serverIP;
        // 更新HTTP協定的EBookServer IP
        ebookClient.setServerIP(serverIP);
		// 更新FTP IP
		String ftpIp = serverIP;
		// FTP needs the bare host, so any port suffix is cut off: "host:8080" gives index 4 and
		// "host"; a string with no colon is used whole. The HTTP client above still gets the full
		// string, port included.
		int portIndex = serverIP.indexOf(":");
		if (portIndex >= 0)
			ftpIp = serverIP.substring(0, portIndex);
        uploadFTPClient.setServerIP(ftpIp);
        downloadFTPClient.setServerIP(ftpIp);
        screenShotUploadClient.setServerIP(ftpIp);
		// 更新教室端OID
		this.deviceOID = deviceOID;
        // 更新HTTP協定的EBookServer OID
        ebookClient.setDeviceOID(deviceOID);
        // 更新UserInfo的OID
        hiTeachClientInfo.setDeviceOID(deviceOID);
        // 更新 Check Server 所需資訊
		this.rosterID = rosterID;
        // Reinitializes the server-status thread with the new address and OID, the current HTTP
        // timeout and the server debug flag; rosterID is stored but not passed here.
        checkServerStatusThread.initializeThreadAndServerStatus(
                serverIP, deviceOID, httpTimeout, isServerDebugMode);
		// 更新 IRS Dialog
		if (irsDialogHandler != null)
			irsDialogHandler.updateDisplaySID();
	}

	public void changeSideMenuPressedState(int id) {
		sideMenuHandler.changeMenuButtonPressedState(id);
	}

	public void changeBottomPanelPressedState(boolean enable){
        bottomPanelPressedStateHandler.changeButtonPressedState(enable);
	}

	public void changeIRSDialogDragLayoutDimension(boolean fullScreen) {
		ViewGroup.LayoutParams params = irsDialogDragLayout.getLayoutParams();
		// Full screen takes the device width from deviceDimension.x; otherwise the saved dialog
		// width is restored.
		if (fullScreen){
			params.width = deviceDimension.x;
		}
		else{
			params.width = irsDialogDragLayoutWidth;
		}
		irsDialogDragLayout.setLayoutParams(params);
	}

	public void displayProgressDialogHint(int messageResID) {
		// The text is wrapped in h1 tags so the HTML-style dialog shows it as a heading; the
		// dialog is kept in progressDialog.
		progressDialog = UIHelper.createHTMLStyleProgressDialog(this, "<h1>"
				+ getText(messageResID).toString() + "</h1>");
	}

	public void hideProgressDialogHint(int handlerMessageID, int workbookIndex) {
		// Does not close anything itself: it posts a message whose what is handlerMessageID, arg1
		// is workbookIndex and arg2 is 0 to the main-thread handler, so it can be called from
		// worker threads and the handler does the closing.
		Message msg = mainThreadHandler.obtainMessage(handlerMessageID,
				workbookIndex, 0, null);
		mainThreadHandler.sendMessage(msg);
	}

	public void displayHintMessage(int messageResourceID) {
		// Defaults to bottom placement.
		displayHintMessage(messageResourceID, Gravity.BOTTOM);
	}

	@Override
	public void displayHintMessage(int messageResourceID, int position) {
		displayHintMessage(getString(messageResourceID), position);
	}

	@Override
	public void displayHintMessage(String message, int position) {
		// One Toast is reused, so a new message replaces the text of the one already showing
		// instead of queueing another.
		toastMessage.setText(message);
		toastMessage.setGravity(position, 0, 0);
		toastMessage.show();
	}

	public void displayOutOfMemoryHintMessage() {
		// Unlike displayHintMessage, gravity is left as it was last set.
		toastMessage.setText(R.string.memory_error_suggestion);
		toastMessage.show();
	}

	public void logReceivedHiTeachMode() {
		// The checks are independent ifs, so a mode or compatibility code outside these values
		// logs nothing for that field, while both version strings are always logged.
		if (hiTeachMode == 62001)
			CommonLogger.log("Receive HiTeach mode is Fixed");
		if (hiTeachMode == 62002)
			CommonLogger.log("Receive HiTeach mode is TBL fixed");
		if (hiTeachMode == 62003)
			CommonLogger.log("Receive HiTeach mode is Class");
		if (hiTeachMode == 62000)
			CommonLogger.log("Receive HiTeach mode not found");
		if (hiTeachCompatibility == 61001)
			CommonLogger.log("Receive hiTeachCompatibility is new");
		if (hiTeachCompatibility == 61002)
			CommonLogger.log("Receive hiTeachCompatibility is old");

		CommonLogger.log("Receive HiTeach version = " + hiTeachServerInfo.getHiTeachVer());
		CommonLogger.log("Receive Ebook server version = " + hiTeachServerInfo.getEbookServerVer());
	}

	public boolean isOldEbookServer(){
		// Old means exactly "1.8.0" or an empty version; any other string, such as "1.8.1", counts
		// as new.
		return (hiTeachServerInfo.getEbookServerVer().equals("1.8.0") ||
				hiTeachServerInfo.getEbookServerVer().equals(""));
	}

	@Override
	public void displayEbookServerStatus(int messageID, String exceptionMessage) {
        // An unmapped code yields an empty string, which is still logged and shown centered.
        String errorMessage = getEbookServerStatusMessage(messageID, exceptionMessage);
		CommonLogger.log(this.getClass().getSimpleName(), errorMessage);
		toastMessage.setText(errorMessage);
		toastMessage.setGravity(Gravity.CENTER, 0, 0);
		toastMessage.show();
	}
 
	public String getEbookServerStatusMessage(int messageID, String exceptionMessage) {
		// Maps status codes to string resources. Several share one text: 51003 and 51006 both give
		// connect_exception, 51005 and 62000 both give unknown_host_exception, 2000 and 51601 both
		// give system_error. Only 41003 uses exceptionMessage, e.g. "timeout" becomes "Error :
		// timeout".
		String errorMessage = "";
		if (messageID == 51002)
			errorMessage = getString(R.string.connect_failure);
		else if (messageID == 42001)
			errorMessage = getString(R.string.url_format_error);
		else if (messageID == 51003)
			errorMessage = getString(R.string.connect_exception);
		else if (messageID == 51005)
			errorMessage = getString(R.string.unknown_host_exception);
		else if (messageID == 51006)
			errorMessage = getString(R.string.connect_exception);
		else if (messageID == 51007)
			errorMessage = getString(R.string.connection_timeout);
        else if (messageID == 51101)
            errorMessage = getString(R.string.no_wifi_service_warning);
		else if (messageID == 51403) {
			errorMessage = getString(R.string.group_info_not_found);
		} else if (messageID == 51404) {
			errorMessage = getString(R.string.student_info_not_found);
		} else if (messageID == 62000) {
			errorMessage = getString(R.string.unknown_host_exception);
		} else if (messageID == 700) {
			errorMessage = getString(R.string.invalid_product_usage);
		} else if (messageID == 3300) {
			errorMessage = getString(R.string.password_error);
		} else if (messageID == 51502) {
			errorMessage = getString(R.string.password_blank);
		} else if (messageID == 4000)
			errorMessage = getString(R.string.relogin_for_invalid_token);
		else if (messageID == 2000 || messageID == 51601)
            errorMessage = getString(R.string.system_error);
		else if(messageID == 41003){
			errorMessage = "Error : " + exceptionMessage;
		}
		return errorMessage;
	}

	public void displayProgressHintAndDisableButtons(int messageResourceID) {
		String message = getText(messageResourceID).toString();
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
		// The int overload is ImageView's image alpha on a 0 to 255 scale, so 100 leaves the icons
		// about 39 percent opaque to look disabled.
		nextBtn.setAlpha(100);
		prevBtn.setAlpha(100);
		cameraBtn.setAlpha(100);
		galleryBtn.setAlpha(100);
        // The bottom panel is also switched to its offline look; nothing in this method re-enables
        // the buttons.
        changeBottomPanelUIForOfflineMode(true);
	}

	@Override
	public void displayLoginProgressDialog() {
		if (loginProgressDialogHandler == null){
			// No thread handler is given, so this dialog reports to no worker thread.
			loginProgressDialogHandler = new CommonProgressDialogHandler(null, 989101);
			loginProgressDialogHandler.createDialog(this, getString(R.string.wait_for_login));
		}
	}

	@Override
	public void closeLoginProgressDialog() {
		if (loginProgressDialogHandler != null){
			loginProgressDialogHandler.closeDialog();
			loginProgressDialogHandler = null;
		}
	}

	public void displayLoadPageProgressDialog(int titleResID, Handler threadHandler) {
		// A new handler replaces the previous one on every call, so closeLoadPageProgressDialog
		// closes only the latest dialog and needs a prior display call.
		loadPageProgressDialogHandler = new CommonProgressDialogHandler(threadHandler, 989101);
		loadPageProgressDialogHandler.createDialog(this, getString(titleResID));
	}

	public void closeLoadPageProgressDialog() {
		loadPageProgressDialogHandler.closeDialog();
	}

	public void displayUploadProgressDialog(int titleResID, Handler uploadThreadHandler) {
		// Same pattern as the load-page dialog: the handler is replaced each call and
		// closeUploadProgressDialog needs a prior display call.
		uploadProgressDialogHandler = new CommonProgressDialogHandler(uploadThreadHandler, 62001);
		uploadProgressDialogHandler.createDialog(this, getString(titleResID));
	}

	public void closeUploadProgressDialog() {
		uploadProgressDialogHandler.closeDialog();
	}

	@Override
	public void displayCommonProgressDialog(int titleResID) {
	}

	@Override
	public void displayCommonProgressDialog(String title) {
	}

	@Override
	public void closeCommonProgressDialog() {

	}

	public void enableDownloadPageThreadProcess() {
		// Turns on processing in the download-page thread, which must already be created.
		downloadPageThread.setEnableProcess(true);
	}

	public void ShowTextEditDialog(float touchX, float touchY){
		// The guard keeps a second text-edit dialog from opening. Before opening, panel transforms
		// are turned off, the side menu and message dialog are removed and the scribble preview is
		// shown, so the edit dialog is the only active overlay.
		if(!dragTextEditDialogHandler.isDialogCreated()){
			dragPanelBuilder.enableTransform(false);
			sideMenuHandler.hideSideMenu();
            sendNRecvMessageDialogHandler.unloadDialog();
			scribbleViewBuilder.showPreview(true);
			dragTextEditDialogHandler.handleButtonClick(touchX, touchY);
		}
	}

	/**
	 * Same steps as the touch-point overload, but edits an existing TextBox and passes mDensity
	 * along to the dialog handler.
	 */
	public void ShowTextEditDialog(TextBox tb){
		if(!dragTextEditDialogHandler.isDialogCreated()){
			dragPanelBuilder.enableTransform(false);
			sideMenuHandler.hideSideMenu();
            sendNRecvMessageDialogHandler.unloadDialog();
			scribbleViewBuilder.showPreview(true);
			dragTextEditDialogHandler.handleButtonClick(tb, mDensity);
		}
	}
}
