/*
 * Loads and saves this activity's settings through the HiLearningPreferenceActivity accessors,
 * builds the client identity it reports to the server, and starts or stops three background
 * workers: server status check, page download and screenshot upload. The workers are wired
 * together through shared fields: pagePushMsgQueue goes to both the status thread and the download
 * thread, requestScreenShotMsgQueue goes to both the status thread and the screenshot thread, and
 * synchronousQueue goes to the download thread. Workbook-space setup runs on a separate thread and
 * reports back by posting message 62005 to mainThreadHandler. createHiTeachClientInfo and the
 * start methods read fields that loadPreference fills, so it needs to run first; otherwise they
 * see field defaults instead of stored values.
 */
package com.velnedor.hiLearning;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.velnedor.barCode.interfaceDef.ZxingBarCodeInterface;
import com.velnedor.commonInterface.CommonDefineInterface;
import com.velnedor.commonUI.ScribbleDrawModeUtils;
import com.velnedor.commonUI.ViewGraphicProcess;
import com.velnedor.device.DeviceInfo;
import com.velnedor.file.FileBrowserDialogBuilder;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.core.DownloadPageThread;
import com.velnedor.hiLearning.core.SendScreenShotThread;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiLearning.metadata.Workbook;
import com.velnedor.hiLearning.metadata.WorkbookSpaceSynchronizer;
import com.velnedor.hiLearning.metadata.WorkbookSynchronizer;
import com.velnedor.hiTeach.EBookFTPClient;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.hiTeach.metadata.EBookServerMessage;
import com.velnedor.hiTeach.metadata.HiTeachClientInfo;
import com.velnedor.hiTeach.metadata.HiTeachServerInfo;
import com.velnedor.hiTeachClient.core.CheckServerStatusThread;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClient;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClientInterface;
import com.velnedor.hiTeachClient.metadata.DeviceInfoSynchronizer;
import com.velnedor.network.interfaceDef.UDPInterface;
import com.velnedor.utils.CommonLogger;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;

//主Activity
public class HiLearningMainActivity extends Activity implements
		HiTeachClient,
		HiTeachClientInterface,
		HiTeachInterface,
		GraphicInterface,
		ZxingBarCodeInterface,
		CommonDefineInterface,
		UDPInterface,
		CommonInterface {




	//變形比例，在平板繪圖資料要轉換到白板解析度座標時使用
	private float tabletToIWBRatio = 1.0f;

	//目前的推播模式
	private int hiTeachMode = 62001;
	//上次的推播模式
	private int lastHiTeachMode;

	//目前的PIN碼
	private String pinCode;
	//預設的PIN碼
	private String defaultPinCode;

	//目前的編號
	private int deviceOID;
	/**
	 * Defaults to 1, and loadPreference falls back to 1 when the stored text is not an integer; it
	 * also seeds deviceOID when the stored OID is -1.
	 */
	private int rosterID = 1;
	//設備使用者 ID
	private String deviceOwnerUserID = "";

	//是否記住密碼
	private boolean rememberPWD = true;

	//TR 版本的登入狀態變數
	private boolean isLogin;

	//目前的電子書編號
	private int currentWorkbookNo;

	//伺服器的相關資訊
	private HiTeachServerInfo hiTeachServerInfo = new HiTeachServerInfo();
	//教學端的相關資訊
	private HiTeachClientInfo hiTeachClientInfo = null;
	//現在使用的電子書

	private WorkbookSynchronizer workbookSynchronizer;
	/**
	 * Set by loadWorkbookMetaData to the workbook at index 0 of the space's set, not looked up by
	 * currentWorkbookNo.
	 */
	private Workbook currentWorkbook;
	/**
	 * Used from the background thread started by startInitWorkbookSpaceThread; its load and save
	 * of the broken-image list bracket the thumbnail repair pass.
	 */
	private WorkbookSpaceSynchronizer workbookSpaceSynchronizer;

	/**
	 * Created in createHiTeachClientInfo and used to load or persist the device UUID.
	 */
	private DeviceInfoSynchronizer deviceInfoSynchronizer = null;
	//裝置 UUID
	private String deviceUUID = "NULL";

	/**
	 * Replaced by the stored value in loadPreference and copied into hiTeachClientInfo.
	 */
	private String softwareType = "HLSTD";

	/**
	 * Passed to both the status thread and the screenshot thread when they are initialized.
	 */
	private String serverIP;
	private String ftpPort;
	private String ftpID;
	private String ftpPWD;
	/**
	 * The FTP fields are read in loadPreference and written back unchanged by savePreference;
	 * ftpPort stays a String throughout.
	 */
	private boolean ftpPassiveMode;

	//裝置的解析度
	private Point deviceDimension;

	//取得網路連線狀態的變數
	private ConnectivityManager connectivityManager;

	//圖形處理器
	private ViewGraphicProcess graphicProcessor;

	//私有路徑：電子書、設備截圖
	private String workbookPath;
	private String photoPath;
	/**
	 * Given to SendScreenShotThread as its upload path; metaPath, workbookPath,
	 * shrinkedWorkbookPath and photoPath go to workbookSynchronizer.setWorkbookPath in that order.
	 */
	private String screenshotPath;
	private String metaPath;
	private String shrinkedWorkbookPath;

	//FTP 用戶端
	private EBookFTPClient downloadFTPClient;
	/**
	 * A separate client from downloadFTPClient, so uploads and page downloads each go through
	 * their own FTP client.
	 */
	private EBookFTPClient screenShotUploadClient;

	private boolean isLogFile = true;

	//程式除錯模式(用於 LogCat)
	private boolean isDebugMode = false;
	//伺服器除錯模式(用於傳輸錯誤訊息)
	private boolean isServerDebugMode = false;
	//縮小推播圖檔(需鏡像推播時才適用)
	private boolean isResizeDownloadPage = true;
	//是否更改 UI
	private boolean isAlterUIMode = false;
	//測試用的模式
	private boolean isTestMode = false;
	//是否使用非同步方式畫圖
	private boolean isAsyncDraw = false;
	//是否替換畫筆模式
	private boolean isAlterScribbleDrawMode = false;
	//是否顯示 Gateway 圖示
	private boolean showGateway = false;

	//網路連線逾時時間
	private int httpTimeout;
	//FTP 連線逾時時間
	private int ftpOpenTimeout;
	/**
	 * Falls back to 6000 (connection) and 60000 (data) when the stored text is not an integer; the
	 * open timeout falls back to 70000.
	 */
	private int ftpConnectionTimeout;
	private int ftpDataTimeout;

	//取得中控台狀態失敗次數限制
	private int checkStateFailureCount;
	//檢查中控台狀態執行緒 
	private CheckServerStatusThread checkServerStatusThread;

	//自動推播頁面佇列
	private BlockingQueue<EBookServerMessage> pagePushMsgQueue;
	/**
	 * Passed to the SendScreenShotThread constructor; falls back to 150 when the stored text does
	 * not parse.
	 */
	private int serverMessageQueueLength = 150;
	//截圖請求佇列
	private BlockingQueue<EBookServerMessage> requestScreenShotMsgQueue;

	//處理推播頁面執行緒
	private DownloadPageThread downloadPageThread;
	//傳送設備截圖執行緒
	private SendScreenShotThread sendScreenShotThread;
	//截圖執行緒使用的 Handler
	private Handler screenShotThreadHandler;

	//下載過的檔案 Key 型別為 String
	private HashSet<String> downloadFileKeySet = new HashSet<String>();

	//下載失敗次數
	public int downloadNumOfRetry = 10;

	//下載頁面佇列同步器
	private SynchronousQueue<Boolean> synchronousQueue = new SynchronousQueue<Boolean>();

	//預設電子書列表
	private String[] defaultWorkbookNameArray;

	//損毀的縮圖檔案列表
	private List<String> brokenImageFileList = new CopyOnWriteArrayList<String>();


	//UDP Socket 封包接收逾時時間
	private int UDPReceiveTimeout;
	//UDP Socket 監聽間隔時間(ms)
	private int UDPListenDelay;
	//UDP Socket Service 的 Port
	private int UDPListenPort;
	//裝置加入時的等待逾時時間(ms)
	private int serviceSearchTimeout;

	//對話框 Builder Class 
	private FileBrowserDialogBuilder fileBrowserDialogBuilder;
	//私有照片目錄
	private String galleryPath;

	//下載頁面等待每次延遲
	private int downloadInitialDelayBase;
	//下載頁面失敗重試延遲
	private int downloadRetryDelay;
	/**
	 * Loaded and saved as a plain int with no parse fallback, like the other upload settings
	 * except the file size limit.
	 */
	private int uploadRetryDelay;
	//上傳逾時限制
	private int uploadTimeout;
	//上傳檔案大小限制
	private int uploadFilesizeLimit;
	//OOM 的重試次數上限
	private int oomNumOfRetry;
	//OOM 的延遲間隔
	private int oomRetryDelay;
	//顯示比例
	private String displayAspectRatio;

	/**
	 * Both loadPreference and savePreference call endsWith("TR") on it, so it must be set before
	 * either runs; it is also reported as the software version.
	 */
	private String versionName;



	/**
	 * 載入 preference
	 */
	private void loadPreference() {
		// Each flag is read first; isAsyncDraw may then be overridden below, so the model check
		// has to come after its read.
		isLogFile = HiLearningPreferenceActivity.getLogFile(this);
		isDebugMode = HiLearningPreferenceActivity.getDebugMode(this);
		isServerDebugMode = HiLearningPreferenceActivity.getServerDebugMode(this);
		isAlterUIMode = HiLearningPreferenceActivity.getAlterUIMode(this);
		isTestMode = HiLearningPreferenceActivity.getTestMode(this);
		isAsyncDraw = HiLearningPreferenceActivity.getAsyncDrawMode(this);

		//特定機型切換為強制非同步模式
		if (DeviceInfo.DEVICE_MODEL.equals("A3-A20FHD")) {
			// Forced on for this model regardless of the stored choice; since savePreference
			// writes isAsyncDraw back, the forced value is what gets persisted.
			isAsyncDraw = true;
			CommonLogger.log("Switch to Async draw mode!");
		}

		//從設定檔中讀取是否要替換畫筆模式
		int scribbleDrawModeValue = HiLearningPreferenceActivity.getAlterScribbleDrawMode(this);
		// A stored -1 means no explicit choice, so the mode is decided from the device; any other
		// stored value is converted to a boolean as it stands.
		if(scribbleDrawModeValue == -1) {
			isAlterScribbleDrawMode = ScribbleDrawModeUtils.decideAlterScribbleMode(this);
		}
		else {
			isAlterScribbleDrawMode = ScribbleDrawModeUtils.valueToBoolean(scribbleDrawModeValue);
		}

		showGateway = HiLearningPreferenceActivity.getShowGateway(this);
		oomNumOfRetry = HiLearningPreferenceActivity.getOOMNumOfRetry(this);
		oomRetryDelay = HiLearningPreferenceActivity.getOOMRetryDelay(this);
		defaultPinCode = HiLearningPreferenceActivity.getDefaultPinCode(this);
		pinCode = HiLearningPreferenceActivity.getPinCode(this);
		deviceOID = HiLearningPreferenceActivity.getDeviceOID(this);

		try {
			// A non-numeric stored roster ID falls back to 1.
			rosterID = Integer.parseInt(HiLearningPreferenceActivity.getRosterID(this));
		} catch(NumberFormatException e) {
			rosterID = Integer.parseInt("1");
		}

		//對從 Preference 載入的 OID 進行 Transfer，只在此部份將 OID 為 -1 的視為 Transfer 情形
		if(deviceOID == -1) {
			// Derives the OID from the roster ID: roster 5 gives OID 4, while roster 1, 0 or a
			// negative value gives 0. savePreference then stores this non-negative OID, so the
			// conversion happens only once.
			deviceOID = (rosterID - 1 >= 0) ? rosterID - 1 : 0; 

			CommonLogger.log("Preference transfer from SID to OID!");
		}


		// Stored flag for whether the password is remembered.
		rememberPWD = HiLearningPreferenceActivity.getRememberPWD(this);

		try {
			// Falls back to workbook 1 when the stored number does not parse.
			currentWorkbookNo = Integer.parseInt(HiLearningPreferenceActivity.getWorkbookNo(this));
		} catch(NumberFormatException e) {
			currentWorkbookNo = Integer.parseInt("1");
		}
		softwareType = HiLearningPreferenceActivity.getSoftwareType(this);
		// Fills the previous mode; savePreference writes the current hiTeachMode, so the mode in
		// effect at save time becomes lastHiTeachMode on the next load.
		lastHiTeachMode = Integer.parseInt(HiLearningPreferenceActivity.getHiTeachMode(this));
		serverIP = HiLearningPreferenceActivity.getServerIP(this);
		ftpPort = HiLearningPreferenceActivity.getFTPPort(this);
		ftpID = HiLearningPreferenceActivity.getFTPID(this);
		ftpPWD = HiLearningPreferenceActivity.getFTPPWD(this);
		ftpPassiveMode = HiLearningPreferenceActivity.getFTPPassiveMode(this);

		try {
			// Falls back to 4000 when the stored text is not an integer; the same value is later
			// passed to the status thread and the screenshot thread.
			httpTimeout = Integer.parseInt(HiLearningPreferenceActivity.getHTTPTimeout(this));
		} catch(NumberFormatException e) {
			httpTimeout = Integer.parseInt("4000");
		}

		try {
			// Each FTP timeout is parsed on its own, so one bad value falls back without affecting
			// the others.
			ftpOpenTimeout = Integer.parseInt(HiLearningPreferenceActivity.getFTPOpenTimeout(this));
		} catch(NumberFormatException e) {
			ftpOpenTimeout = Integer.parseInt("70000");
		}

		try {
			ftpConnectionTimeout = Integer.parseInt(HiLearningPreferenceActivity.getFTPConnectionTimeout(this));
		} catch(NumberFormatException e) {
			ftpConnectionTimeout = Integer.parseInt("6000");
		}

		try {
			ftpDataTimeout = Integer.parseInt(HiLearningPreferenceActivity.getFTPDataTimeout(this));
		} catch(NumberFormatException e) {
			ftpDataTimeout = Integer.parseInt("60000");
		}

		// The values in this run are plain ints from the accessors, with no parse fallback here.
		checkStateFailureCount = HiLearningPreferenceActivity.getCheckStateFailureCount(this);
		downloadNumOfRetry = HiLearningPreferenceActivity.getDownloadNumOfRetry(this);
		UDPListenPort = HiLearningPreferenceActivity.getUDPPort(this);
		UDPListenDelay = HiLearningPreferenceActivity.getUDPListenDelay(this);
		UDPReceiveTimeout = HiLearningPreferenceActivity.getUDPReceiveTimeout(this);
		serviceSearchTimeout = HiLearningPreferenceActivity.getServiceDiscoveryTimeout(this);
		downloadInitialDelayBase = HiLearningPreferenceActivity.getDownloadInitialDelayBase(this);
		downloadRetryDelay = HiLearningPreferenceActivity.getDownloadRetryDelay(this);
		try {
			// Same text-to-int pattern as the timeouts, with 150 as the fallback.
			serverMessageQueueLength = Integer.parseInt(HiLearningPreferenceActivity.getDownloadQueueLength(this));
		} catch(NumberFormatException e) {
			serverMessageQueueLength = Integer.parseInt("150");
		}
		isResizeDownloadPage = HiLearningPreferenceActivity.getResizeDownloadPage(this);

		uploadRetryDelay = HiLearningPreferenceActivity.getUploadRetryDelay(this);
		uploadTimeout = HiLearningPreferenceActivity.getUploadTimeout(this);

		try {
			// Falls back to 10240 when the stored text is not an integer.
			uploadFilesizeLimit = Integer.parseInt(HiLearningPreferenceActivity.getUploadFilesizeLimit(this));
		} catch(NumberFormatException e) {
			uploadFilesizeLimit = Integer.parseInt("10240");
		}

		//選定圖庫
		galleryPath = HiLearningPreferenceActivity.getGalleryPath(this);

		displayAspectRatio = HiLearningPreferenceActivity.getDisplayAspectRatio(this);

		// One catch covers both branches, so a bad resource string or a bad stored value both
		// reset the ratio to 1.0. For example, "1.5" gives 1.5f and "abc" gives 1.0f.
		try {
			//Version name 以 TR 結尾的版本
			if (versionName.endsWith("TR")) {
				//如果是 TR 版本則載入 String 資源預設值
				tabletToIWBRatio = Float.parseFloat(getString(R.string.default_tablet_to_iwb_ratio));
			} else {
				//如果不是則從 Preference 取得使用者設定的數值
				tabletToIWBRatio = Float.parseFloat(HiLearningPreferenceActivity.getTabletToIWBRatio (this));
			}
		} catch(NumberFormatException e) {
			//如果解析發生錯誤則將預設值設回 1
			tabletToIWBRatio = 1.0f;
			CommonLogger.log(getClass().getSimpleName(), "Tablet To IWB ratio parsing error! restore to 1:1");
		}
	}

	/**
	 * 儲存 Preference
	 */
	private void savePreference() {
		// Writes back nearly every field loadPreference reads; the ratio is the exception, saved
		// only on non-TR builds.
		HiLearningPreferenceActivity.setLogFile(this, isLogFile);
		HiLearningPreferenceActivity.setDebugMode(this, isDebugMode);
		HiLearningPreferenceActivity.setAlterUIMode(this, isAlterUIMode);
		HiLearningPreferenceActivity.setTestMode(this, isTestMode);
		HiLearningPreferenceActivity.setAsyncDrawMode(this, isAsyncDraw);
		HiLearningPreferenceActivity.setAlterScribbleDrawMode(this, ScribbleDrawModeUtils.booleanToValue(isAlterScribbleDrawMode));
		HiLearningPreferenceActivity.setShowGateway(this, showGateway);
		HiLearningPreferenceActivity.setOOMNumOfRetry(this, oomNumOfRetry);
		HiLearningPreferenceActivity.setOOMRetryDelay(this, oomRetryDelay);
		HiLearningPreferenceActivity.setDefaultPinCode(this, defaultPinCode);
		HiLearningPreferenceActivity.setPinCode(this, pinCode);
		HiLearningPreferenceActivity.setDeviceOID(this, deviceOID);
		HiLearningPreferenceActivity.setRosterID(this, rosterID);
		HiLearningPreferenceActivity.setRememberPWD(this, rememberPWD);
		HiLearningPreferenceActivity.setWorkbookNo(this, currentWorkbookNo);
		HiLearningPreferenceActivity.setSoftwareType(this, softwareType);
		// Saves the current mode, which becomes lastHiTeachMode the next time loadPreference runs.
		HiLearningPreferenceActivity.setHiTeachMode(this, hiTeachMode);
		HiLearningPreferenceActivity.setServerIP(this, serverIP);
		HiLearningPreferenceActivity.setFTPPort(this, ftpPort);
		HiLearningPreferenceActivity.setFTPID(this, ftpID);
		HiLearningPreferenceActivity.setFTPPWD(this, ftpPWD);
		HiLearningPreferenceActivity.setFTPPassiveMode(this, ftpPassiveMode);
		HiLearningPreferenceActivity.setHTTPTimeout(this, httpTimeout);
		HiLearningPreferenceActivity.setFTPOpenTimeout(this, ftpOpenTimeout);
		HiLearningPreferenceActivity.setFTPConnectionTimeout(this, ftpConnectionTimeout);
		HiLearningPreferenceActivity.setFTPDataTimeout(this, ftpDataTimeout);
		HiLearningPreferenceActivity.setCheckStateFailreCount(this, checkStateFailureCount);
		HiLearningPreferenceActivity.setDownloadNumOfRetry(this, downloadNumOfRetry);
		HiLearningPreferenceActivity.setUDPPort(this, UDPListenPort);
		HiLearningPreferenceActivity.setUDPListenDelay(this, UDPListenDelay);
		HiLearningPreferenceActivity.setUDPReceiveTimeout(this, UDPReceiveTimeout);
		HiLearningPreferenceActivity.setServiceDiscoveryTimeout(this, serviceSearchTimeout);
		HiLearningPreferenceActivity.setDownloadInitialDelayBase(this, downloadInitialDelayBase);
		HiLearningPreferenceActivity.setDownloadRetryDelay(this, downloadRetryDelay);
		HiLearningPreferenceActivity.setDownloadQueueLength(this, serverMessageQueueLength);
		HiLearningPreferenceActivity.setResizeDownloadPage(this, isResizeDownloadPage);

		HiLearningPreferenceActivity.setUploadRetryDelay(this, uploadRetryDelay);
		HiLearningPreferenceActivity.setUploadTimeout(this, uploadTimeout);
		HiLearningPreferenceActivity.setUploadFilesizeLimit(this, uploadFilesizeLimit);
		HiLearningPreferenceActivity.setDisplayAspectRatio(this, displayAspectRatio);

		//如果不是 TR 版本的話才儲存目前的設定值
		if (!versionName.endsWith("TR")) {
			HiLearningPreferenceActivity.setTabletToIWBRatio(this, String.valueOf(tabletToIWBRatio));
		}

		HiLearningPreferenceActivity.setGalleryPath(this, galleryPath);

	}

	/**
	 * 準備瀏覽檔案的對話框
	 */
	private void prepareFileBrowserDialog() {
		// The builder receives two resource-id arrays: navigation icons (file, folder, up) and
		// file-type icons.
		fileBrowserDialogBuilder = new FileBrowserDialogBuilder(this, new int[]{R.drawable.icon_file, R.drawable.icon_folder, R.drawable.icon_up}, new int[]{R.drawable.type_txt, R.drawable.type_image, R.drawable.type_pdf, R.drawable.type_zip, R.drawable.type_apk});
		// Binds the dialog layout, its view ids and the empty-list text to the builder.
		fileBrowserDialogBuilder.setUIResource(R.layout.file_browser_dialog, R.id.fileBrowserDialogTitleText, R.id.fileBrowserDialogFilePathText, R.id.fileBrowserDialogFileItemList, R.id.closeBrowserDialogBtn, R.string.no_file_item);
	}

	/**
	 * 建立 HiTeach Client 的相關資訊
	 */
	private void createHiTeachClientInfo() {
		//載入 HiTeach Client Info
		hiTeachClientInfo = new HiTeachClientInfo();
		// Needs deviceOID, softwareType, versionName, connectivityManager and deviceDimension to
		// be set already.
		hiTeachClientInfo.setDeviceOID(deviceOID);
		hiTeachClientInfo.setSoftwareType(softwareType);
		hiTeachClientInfo.setSoftwareVersion(versionName);
		hiTeachClientInfo.setConnectionType(connectivityManager);
		// Formats the resolution as width, "X", height; for example 1280 by 800 becomes
		// "1280X800".
		hiTeachClientInfo.setDeviceResolution(deviceDimension.x + "X" + deviceDimension.y);

		//載入裝置UUID
		deviceInfoSynchronizer = new DeviceInfoSynchronizer(this);

		//如果無法從檔案中載入裝置UUID則產生一個隨機UUID並儲存之
		if((deviceUUID = deviceInfoSynchronizer.loadDeviceIDFromFile()) == null) {
			deviceUUID = UUID.randomUUID().toString();
			deviceInfoSynchronizer.saveDeviceIDToFile(deviceUUID);

			CommonLogger.log("Generate device UUID = " + deviceUUID);
		}

		// Set after the load-or-generate step, so it always receives a non-null UUID.
		hiTeachClientInfo.setDeviceUUID(deviceUUID);
	}

	/**
	 * 啟動檢查中控台狀態執行緒
	 */
	private boolean startCheckServerThread() {
		// Stays false unless the new thread reports the server is up.
		boolean result = false;
		//檢查伺服器狀態執行緒
		if(checkServerStatusThread != null) {
			// Shuts down any existing thread before replacing the reference, so at most one status
			// thread is held.
			checkServerStatusThread.shutdown();
		}
		//啟動CheckServerStatusThread
		checkServerStatusThread = new CheckServerStatusThread(this, mainThreadHandler, pagePushMsgQueue, httpTimeout, checkStateFailureCount);
		//設定除錯模式
		checkServerStatusThread.setDebugMode(isServerDebugMode);
		checkServerStatusThread.setHiTeachClientInfo(hiTeachClientInfo);
		checkServerStatusThread.setHiTeachServerInfo(hiTeachServerInfo);
		checkServerStatusThread.setDownloadFileKeySet(downloadFileKeySet);
		// The same queue that SendScreenShotThread receives in its constructor.
		checkServerStatusThread.setRequestScreenShotMsgQueue(requestScreenShotMsgQueue);
		//初始化執行緒
		checkServerStatusThread.initializeThreadAndServerStatus(serverIP, deviceOID, httpTimeout, isServerDebugMode);
		//啟動檢查中控台狀態執行緒
		checkServerStatusThread.start();

		// Reads the server state right after start(), so the result reflects whatever
		// initialization and the new thread have set by then.
		if(!checkServerStatusThread.isServerDown()) {
			result = true;
		}
		return result;
	}

	/**
	 * 啟動處理推播頁面執行緒
	 */
	private void startDownloadPageThread() {
		// Same replace pattern as the status thread: stop the old worker, then build a new one.
		if (downloadPageThread != null) {
			downloadPageThread.shutdown();
		}
		//啟動 DownloadPageThread
		downloadPageThread = new DownloadPageThread(downloadFTPClient);
		//設定Server Msg Queue
		downloadPageThread.setServerMsgQueue(pagePushMsgQueue);
		// SynchronousQueue holds no elements, so a put blocks until another thread takes from it.
		downloadPageThread.setSynchronousQueue(synchronousQueue);
		//設定下載頁面的等待間隔與失敗重試延遲
		downloadPageThread.setDownloadInitialDelayBase(downloadInitialDelayBase);
		downloadPageThread.setDownloadRetryDelay(downloadRetryDelay);
		// OOM retry count and delay come from loadPreference.
		downloadPageThread.setOOMRetryParameters(oomNumOfRetry, oomRetryDelay);

		//回嵌至 MainActivity 來執行部份操作
		downloadPageThread.setMainActivity(this);

		//啟動執行緒
		downloadPageThread.start();  
	}

	/**
	 * 啟動送出設備截圖執行緒
	 */
	private void startSendScreenShotThread() {
		// Stops the previous uploader before a new one is created.
		if (sendScreenShotThread != null) {
			sendScreenShotThread.shutdown();
		}
		//Send Screen Shot Thread
		sendScreenShotThread = new SendScreenShotThread(requestScreenShotMsgQueue, serverMessageQueueLength, this);
		sendScreenShotThread.setFTPClient(screenShotUploadClient);
		sendScreenShotThread.setUploadPath(screenshotPath);
		// Uses isDebugMode, while the status thread uses isServerDebugMode.
		sendScreenShotThread.initializeThread(serverIP, deviceOID, httpTimeout, isDebugMode);
		//啟動 SendScreenShotThread
		sendScreenShotThread.start();
		//取得 SendScreenThread 的 Thread Handler
		screenShotThreadHandler = sendScreenShotThread.getThreadHandler();
	}

	/**
	 * 啟動讀取用戶電子書執行緒
	 * @param option 要讀取的電子書狀態
	 */
	private void startInitWorkbookSpaceThread(final int option) {
		// Shown on the calling thread before the file work moves to a new thread; completion is
		// reported only through the message posted at the end.
		displayProgressHintAndDisableButtons(R.string.wait_for_load_page);
		new Thread() {
			public void run() {
				//準備目錄
				if (isLogin) {
					//初始化用戶電子書空間目錄
					workbookSpaceSynchronizer.initializeUserWorkbookSpaceDirectory(deviceOwnerUserID);

					//設定電子書空間路徑與類型(用戶空間)
					workbookSpaceSynchronizer.setWorkbookSpaceTypeAndPath(56562);
				} else {
					//設定電子書空間路徑與類型(預設空間)
					workbookSpaceSynchronizer.setWorkbookSpaceTypeAndPath(56561);



				}


				// Runs only after the space type and path are set.
				workbookSpaceSynchronizer.loadDownloadFileKeySetFromFile();

				//修正損毀的縮圖
				fixBrokenThumbnailImage();

				loadWorkbookMetaData();


				//通知主執行緒已完成電子書空間初始化
				Message msg = mainThreadHandler.obtainMessage(62005, option, 0);
				mainThreadHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 關閉檢查中控台狀態執行緒
	 */
	private void shutdownCheckServerThread() {
		//關閉檢查中控台狀態執行緒
		if (checkServerStatusThread != null) {
			// Clearing the reference lets the start method skip its own shutdown later.
			checkServerStatusThread.shutdown();
			checkServerStatusThread = null;
		}
	}

	/**
	 * 關閉處理推播頁面執行緒
	 */
	private void shutdownDownloadPageThread() {
		//關閉處理推播頁面執行緒
		if (downloadPageThread != null) {
			// Same stop-and-clear pattern as the other two workers.
			downloadPageThread.shutdown();
			downloadPageThread = null;
		}
	}

	/**
	 * 關閉送出設備截圖執行緒
	 */
	private void shutdownSendScreenShotThread() {
		//關閉送出設備截圖執行緒
		if (sendScreenShotThread != null) {
			// Same stop-and-clear pattern as the other two workers.
			sendScreenShotThread.shutdown();
			sendScreenShotThread = null;
		}
	}

	/**
	 * 修正已損毀的縮圖
	 */
	private void fixBrokenThumbnailImage() {
		//修正無法正常讀寫圖檔的問題

		//載入先前無法解析的檔案
		workbookSpaceSynchronizer.loadBrokenImageListFromFile();

		// Nothing is attempted when the list is empty, but the list is still saved at the end.
		if(!brokenImageFileList.isEmpty()) {

			int fixCount = 0;

			CommonLogger.log("Start fix Broken thumbnail image!");

			for(String fileName: brokenImageFileList) {
				// The CopyOnWriteArrayList iterator walks a snapshot, so removing inside the loop
				// does not throw and each entry is visited once. For example, [a, b, c] with only
				// b fixed leaves [a, c] and fixCount 1.
				if(savePageThumbnailToFile(fileName)) {
					brokenImageFileList.remove(fileName);
					fixCount++;
				}
			}

			CommonLogger.log("Totoal image fix count = " + fixCount);
		}

		// Entries still present are the ones savePageThumbnailToFile returned false for.
		if(!brokenImageFileList.isEmpty()) {

			CommonLogger.log("Unfixed image file remain!");
		}

		// Saved whether or not anything was fixed, so the remaining entries carry over to the next
		// run.
		workbookSpaceSynchronizer.saveBrokenImageListToFile();
	}

	/**
	 * 載入電子書 Meta 資料
	 */
	private void loadWorkbookMetaData() {
		//載入電子書設定檔
		workbookSpaceSynchronizer.loadWorkbookSet(defaultWorkbookNameArray);

		// The workbook set is loaded into workbookSpaceSynchronizer first and then handed to
		// workbookSynchronizer.
		workbookSynchronizer.setWorkbookList(workbookSpaceSynchronizer.getWorkbookSet());
		workbookSynchronizer.setWorkbookSpaceType(workbookSpaceSynchronizer.getSpaceType());
		workbookSynchronizer.setWorkbookPath(metaPath, workbookPath,  shrinkedWorkbookPath, photoPath);
		workbookSynchronizer.setCurrentWorkbookNo(currentWorkbookNo);
		workbookSynchronizer.setProcessor(graphicProcessor);
		// The page metadata load comes last, after the list, space type, paths, workbook number
		// and processor have been set.
		workbookSynchronizer.loadPageMetaFromFile();

		// Always takes the first workbook in the set.
		currentWorkbook = workbookSpaceSynchronizer.getWorkbook(0);
	}

	/**
	 * 加捷徑到桌面上
	 */
	private void addShortcut() {
		//建立及加捷徑
		Intent shortcutIntent = new Intent(this, HiLearningMainActivity.class);

		// Uses the app logo as the shortcut icon.
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.logo);

		Intent addShortcutIntent = new Intent();
		// Uses the launcher install-shortcut broadcast action, with an intent that opens this
		// activity.
		addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);

		// Sent through the application context rather than the activity.
		getApplicationContext().sendBroadcast(addShortcutIntent);
	}



}
