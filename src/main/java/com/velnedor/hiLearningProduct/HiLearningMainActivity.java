/*
 * Runs the main drawing screen of a classroom client that edits workbook pages and exchanges
 * pages, messages and answers with a teaching server over HTTP, FTP and UDP. onCreate loads stored
 * settings and prepares directories and synchronizers. It then builds the network clients, finds
 * and wires the views, and starts three worker threads: a server-status checker, a page downloader
 * that shares pagePushMsgQueue with it, and a screenshot sender that shares
 * requestScreenShotMsgQueue. Workers, receivers and dialogs report back through MainThreadHandler,
 * whose message codes drive the login flow, the online and offline look, page display and upload
 * results. A page is shown as a saved image with drag, text and scribble layers on top, and those
 * layers are flattened into the page file and its thumbnail before the page changes. onPause saves
 * settings, and onDestroy releases views, threads and queues.
 */
package com.velnedor.hiLearningProduct;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.velnedor.barcode.interfacedef.ZxingBarCodeInterface;
import com.velnedor.clipboard.ClipboardHandler;
import com.velnedor.commonclient.adapter.ServiceListAdapter;
import com.velnedor.commonui.ScribbleDrawModeUtils;
import com.velnedor.commonui.ViewGraphicProcess;
import com.velnedor.commonui.dragimage.DragImageView;
import com.velnedor.commonui.framework.ScribbleView;
import com.velnedor.commonui.metadata.TextBox;
import com.velnedor.commonui.scribbleviewv2.ScribbleViewBuilder;
import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.commonutils.device.DeviceInfo;
import com.velnedor.commonutils.device.StorageInfoUtils;
import com.velnedor.commonutils.device.SystemInfoUtils;
import com.velnedor.commonutils.device.VersionInfo;
import com.velnedor.commonutils.file.FileBrowserDialogBuilder;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.commonutils.utils.Base64Utils;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.DateUtils;
import com.velnedor.commonutils.utils.ResourceUtil;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.gestureinput.gestureconfig.ViewConfigurationGetter;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.camera.CameraActivity;
import com.velnedor.hiLearningProduct.core.CameraSizeInfoDetector;
import com.velnedor.hiLearningProduct.core.DownloadPageThread;
import com.velnedor.hiLearningProduct.core.NetworkStateReceiver;
import com.velnedor.hiLearningProduct.core.SendScreenShotThread;
import com.velnedor.hiLearningProduct.core.UploadThread;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.lockInternet.LockInternetThread;
import com.velnedor.hiLearningProduct.login.LoginDialogHandler;
import com.velnedor.hiLearningProduct.messageUI.SendNRecvMessageDialogHandler;
import com.velnedor.hiLearningProduct.metadata.Page;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;
import com.velnedor.hiLearningProduct.metadata.Workbook;
import com.velnedor.hiLearningProduct.metadata.WorkbookSpaceSynchronizer;
import com.velnedor.hiLearningProduct.metadata.WorkbookSynchronizer;
import com.velnedor.hiLearningProduct.oldLogin.AlterLoginDialogHandler;
import com.velnedor.hiLearningProduct.parcelable.CameraSizeListP;
import com.velnedor.hiLearningProduct.parcelable.CameraSizeP;
import com.velnedor.hiLearningProduct.util.CommonLoadingDialogHandler;
import com.velnedor.hiLearningProduct.util.FilePathHelper;
import com.velnedor.hiLearningProduct.util.ImageResizeHelper;
import com.velnedor.hiLearningProduct.util.PhotoActionDialogHelper;
import com.velnedor.hiLearningProduct.util.PhotoActionDialogListener;
import com.velnedor.hiteach.EBookFTPClient;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.EBookServerMessage;
import com.velnedor.hiteach.metadata.GroupInfo;
import com.velnedor.hiteach.metadata.HiTeachClientInfo;
import com.velnedor.hiteach.metadata.HiTeachServerInfo;
import com.velnedor.hiteach.metadata.QRCodeInfo.QRCodeServiceInfoUtils;
import com.velnedor.hiteach.metadata.StudentInfo;
import com.velnedor.hiteachclient.adapter.ConfigGroupListAdapter;
import com.velnedor.hiteachclient.adapter.ConfigStudentListAdapter;
import com.velnedor.hiteachclient.adapter.TextMessageListAdapter;
import com.velnedor.hiteachclient.core.CheckServerStatusThread;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;
import com.velnedor.hiteachclient.metadata.DeviceInfoSynchronizer;
import com.velnedor.hiteachclient.metadata.TextMessage;
import com.velnedor.hiteachclient.metadata.TextMessageSynchronizer;
import com.velnedor.hiteachclient.metadata.UserInfoSynchronizer;
import com.velnedor.hiteachclient.widget.RosterSettingWidget;
import com.velnedor.network.UDPAccess;
import com.velnedor.network.interfacedef.UDPInterface;
import com.velnedor.network.metadata.HostServiceInfo;
import com.velnedor.network.metadata.HostServiceInfoCollector;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;

import ixroZa.IxroZaDialogHandler;

/**
 * Holds the state of the main screen. Instance fields belong to one Activity instance, so whatever
 * is kept only here is lost whenever Android destroys and recreates the activity.
 *
 * Main screen. It owns the drawing canvas, the bottom and side panel buttons, the workbook
 * synchronizers and the queues of server messages.
 *
 * Main screen. It finds every view once in initializeUI, builds the network-bound dialogs in
 * initializeNetworkDependentUI, and then attaches listeners in setUIListener. Each step reads
 * fields that the step before it assigns.
 *
 * Main screen: loads and saves settings, builds client info, and owns the server-check,
 * page-download and screenshot-upload threads and the queues that connect them.
 *
 * Activity that serves as the shared context for the HiTeach client, graphics, barcode, UDP and
 * common interfaces, so collaborators call back into it for server settings, paths and UI hints.
 */
public class HiLearningMainActivity
        extends Activity
        implements HiTeachClient,
        HiTeachClientInterface,
        HiTeachInterface,
        GraphicInterface,
        ZxingBarCodeInterface,
        CommonDefineInterface,
        UDPInterface,
        CommonInterface {
    /**
     * 準備 device 的相關資訊
      */
   //產品 APP 版本資訊
    private String versionName;
    //設備型號
    public static final String DEVICE_MODEL = Build.MODEL;
    //Android OS 版本資訊
    public static final int SDK_LEVEL = Build.VERSION.SDK_INT;
    //記憶體不足重試機制
    private int oomNumOfRetry;
    /**
     * Loaded by loadPreference along with oomNumOfRetry, and passed to the download thread through
     * setOOMRetryParameters, so both values reach it only when startDownloadPageThread runs.
     */
    private int oomRetryDelay;

    /**
     * Starts offline and not logged in (isLogin below) until a connection or login changes these
     * flags.
     *
     * While true, network buttons and demo upload do nothing.
     */
    private boolean isOffline = true;

    //FTP 連線參數
    private int ftpConnectionTimeout;
    /**
     * Falls back to 70000 when the stored text is not a number. It becomes the default timeout of
     * all three FTP clients built in initializeNetworkComponents.
     */
    private int ftpOpenTimeout;
    /**
     * Falls back to 60000 and becomes the data timeout of all three FTP clients.
     * ftpConnectionTimeout, with fallback 6000, is set only on the download client.
     */
    private int ftpDataTimeout;
    /**
     * The same ID and password go to the download, upload and screenshot FTP clients, and
     * savePreference writes them back on every pause.
     */
    private String ftpID;
    private String ftpPWD;
    /**
     * Read only when the FTP clients are constructed, so a later change here does not reach
     * clients that already exist.
     */
    private boolean ftpPassiveMode;
    /**
     * Kept as text and handed unchanged to each FTP client constructor. The host comes from
     * serverIP with any ':port' part removed.
     */
    private String ftpPort;
    /**
     * Given to every UploadThread this class creates: multi-page, single-file and demo uploads.
     */
    private int uploadRetryDelay;
    /**
     * Falls back to 4000. The HTTP client takes it as connection timeout and httpTimeout + 5000 as
     * read timeout, so 4000 gives a 9000 read timeout. The status thread, screenshot thread and
     * config dialogs also receive it.
     */
    private int httpTimeout;
    /**
     * Passed to each UploadThread constructor together with the shared upload FTP client and the
     * main handler.
     */
    private int uploadTimeout;

    //Demo Upload
    private DemoUploadBtnAnimationCreator animationCreator;
    /**
     * Used only when versionName ends in "TR". It carries the fly-in and fly-out animations, which
     * are created only for those versions.
     */
    private ImageButton demoUploadAnimationBtn;
    /**
     * Looked up by a different view id depending on the "TR" suffix. It starts not clickable, and
     * only displayAnimatedDemoUploadButton(true) or the upload-finish message makes it clickable
     * again.
     */
    private ImageButton demoUploadBtn;
    /**
     * Created for every version in initializeUI. displayAnimatedDemoUploadButton checks the fade
     * animations for null, and onDestroy sets them to null.
     */
    private Animation demoUploadFadeIn;
    private Animation demoUploadFadeOut;
    /**
     * Null unless versionName ends in "TR", and only used behind that same check.
     */
    private Animation demoUploadFlyIn;
    private Animation demoUploadFlyOut;

    /**
     * A copy of deviceDimension taken once in initializeCanvasDimension. getDisplayDimension
     * returns it, and its x and y size the ViewGraphicProcess bitmaps.
     */
    private Point canvasDimension;
    /**
     * Assigned in initializeCanvasDimension from UIHelper. It also gives the "WxH" resolution
     * string in the client info and the full width used to widen the IRS layout.
     */
    private Point deviceDimension;
    /**
     * Read by loadPreference and written back unchanged by savePreference.
     */
    private String displayAspectRatio;
    /**
     * Package-private rather than private, so other classes in this package can read it.
     *
     * Stays 0 until getDensity runs at the end of onCreate.
     */
    float mDensity;

    /**
     * Parsed as a float. Versions ending in "TR" take it from a string resource and savePreference
     * never stores it for them. Text that does not parse gives 1.
     */
    private float tabletToIWBRatio = 1;

    // Login 紀錄相關資訊
    private String classModePassword = "";
    /**
     * When true, class-mode auto-login is tried and the class-mode password is stored with the
     * user info; when false an empty password is stored in its place.
     */
    private boolean rememberPWD = true;

    /**
     * Debug flag for the HTTP client and the server-status thread. isDebugMode, below, is the one
     * passed to most other helpers.
     */
    private boolean isServerDebugMode = false;
    /**
     * Starts false. loadPreference does not read it, but savePreference writes it.
     */
    private boolean isDebugMode = false;
    /**
     * Chooses CommonLogger output mode 1002 with a time-stamped log file, or mode 1001 without
     * one. onDestroy closes the file only in the first case.
     */
    private boolean isLogFile = true;
    /**
     * Set by message 53504: false only for result 700 and true for every other result. The
     * unconnectable dialog's close button uses it to choose between init option 989201 and option
     * 989203 plus the settings frame.
     */
    private boolean validProductUsage = false;

    /**
     * Parsed from preferences with fallback 1. When no device OID is stored it also gives
     * deviceOID = rosterID - 1, floored at 0.
     */
    private int rosterID = 1;
    /**
     * Group id taken from message 2103 in modes 62001 and 62003. uploadMultiplePages uses it as
     * the share target when the upload target is -1.
     */
    private int fixedModeGID = 0;
    /**
     * Third comma field of the roster-token reply. Once logged in, workbook space init uses it to
     * pick the user's own directory.
     */
    private String deviceOwnerUserID = "";

    /**
     * Loaded and saved with the other settings and returned through getDefaultPinCode.
     */
    private String defaultPinCode;
    //是否自動以單機模式自動登入
    private boolean fixedModeAutoLogin = false;
    /**
     * Set when class-mode auto-login starts. The next workbook-space init finish clears it and
     * loads the user's last workbook instead of following the option in arg1.
     */
    private boolean autoLoadWorkbook = false;
    /**
     * Becomes true only when a roster-token reply carries 51501, and logout clears it. Workbook
     * space init reads it to choose between the user's directory with type 56562 and type 56561.
     */
    private boolean isLogin = false;
    /**
     * Set only through the five-argument updateConfiguration. In the fixed modes, when no earlier
     * branch applies, it chooses the authentication frame over the pin code frame.
     */
    private boolean isQRScanedPinCodeCorrect = false;

    //儲存外部相簿路徑
    private String galleryPath;
    //儲存教材路徑
    private String workbookPath;
    //上傳檔案路徑
    private String uploadPath;
    //儲存教材圖片縮小後的儲存路徑
    private String shrinkedWorkbookPath;
    /**
     * This field and the other workbook paths are set only by setWorkbookSpacePath and joined to
     * file names by plain concatenation, so each needs a trailing separator.
     */
    private String metaPath;
    /**
     * Set only by setCommonDirectory. onCreate appends a time-stamped file name to it when opening
     * the log file.
     */
    private String logPath;
    //產品拍照捕捉畫面儲存路徑
    private String photoPath;
    //螢幕擷取圖片的路徑
    private String screenshotPath;

    /**
     * Written by the load handlers once a page decode finishes. gotoPage returns it, so a caller
     * gets the result of whichever load last reached its handler.
     */
    private boolean loadPageFromFileResult = true;
    /**
     * In kilobytes, with fallback 10240. A chosen file is uploaded only if its length is at most
     * this times 1024, so 10240 allows 10485760 bytes.
     */
    private int uploadFilesizeLimit;

    /**
     * Replaced by the pin code reply (message 53503) when its result is 65331 and the message
     * carries an object.
     */
    private String pinCode;

    /**
     * The code tests the literal "TR" rather than this constant, in the demo upload layout, the
     * animations and the ratio source.
     */
    public static final String VERSION_SUFFIX_TURKEY = "TR";

    // Intent extra 的 key
    public static final String BACK_CAMERA_SIZE_LIST_KEY = "BACK_CAMERA_SIZE_LIST";
    /**
     * openCamera writes these keys as literal strings, so changing a value here does not change
     * what CameraActivity receives.
     */
    public static final String FRONT_CAMERA_SIZE_LIST_KEY = "FRONT_CAMERA_SIZE_LIST";
    public static final String PHOTO_HEIGHT_KEY = "PHOTO_HEIGHT";
    public static final String PHOTO_PATH_KEY = "PHOTO_PATH";
    public static final String PHOTO_WIDTH_KEY = "PHOTO_WIDTH";
    public static final String PREVIEW_HEIGHT_KEY = "PREVIEW_HEIGHT";
    public static final String PREVIEW_WIDTH_KEY = "PREVIEW_WIDTH";
    public static final String SCALED_MIN_FLING_VELOCITY_KEY = "SCALED_MIN_FLING_VELOCITY";
    public static final String SCALED_PAGING_TOUCH_SLOP_KEY = "SCALED_PAGING_TOUCH_SLOP";

    /**
     * A singleton whose static photo and preview sizes feed both the camera intent and the
     * resizing of gallery picks.
     */
    private CameraSizeInfoDetector cameraSizeInfoDetector;
    /**
     * Set whenever the camera button is pressed. A granted camera permission result clears it and
     * opens the camera, so the press completes after the system prompt.
     */
    private boolean isOpenCamera;

    /**
     * UDP 監聽
     */
    private UDPAccess UDPListener;

    /**
     * UDPAccess reads the port, delay and receive timeout only once, in
     * initializeServiceDiscoveryComponents.
     */
    private int UDPListenPort;
    private int UDPListenDelay;

    private int UDPReceiveTimeout;

    //網路通訊相關參數
    // Socket 連線管理
    private int downloadInitialDelayBase;
    /**
     * The initial delay base and the retry delay are handed to the download thread when
     * startDownloadPageThread runs.
     */
    private int downloadRetryDelay;
    /**
     * Loaded and saved with the settings. No other code in this class reads it.
     */
    private int serviceSearchTimeout;
    /**
     * The only network setting that is public and has a default: 10 retries.
     *
     * Read only when the HTTP client is set up, so a later change has no effect on an existing
     * client.
     *
     * Initial value only; loadPreference replaces it with the stored setting.
     */
    public int downloadNumOfRetry = 10;
    /**
     * May carry a ':port' part. The FTP clients get only the text before the first colon, while
     * the HTTP client gets the whole text plus serverPort. logout sets it to "".
     */
    private String serverIP;
    /**
     * Kept as text and passed to the HTTP client and both worker threads together with serverIP.
     */
    private String serverPort;

    //HiTeach 產品相關
    private boolean isTestMode = false;
    /**
     * Given to the status thread constructor each time startCheckServerThread creates one.
     */
    private int checkStateFailureCount;

    /**
     * undo checks editMode against these values. In scribble mode it undoes strokes; in image mode
     * it unloads or undoes the drag image and removes the selected text view.
     */
    public static final int SCRIBBLE_EDIT_MODE = 71001;
    public static final int IMAGE_EDIT_MODE = 71002;
    /**
     * Starts in scribble mode. The value is one of the two edit mode constants above.
     *
     * Starts at 71001. The text button sets it to 71002.
     */
    private int editMode = SCRIBBLE_EDIT_MODE;

    /**
     * Exposed through isResizeDownloadPage() and round-tripped through preferences.
     */
    private boolean isResizeDownloadPage = true;
    /**
     * Loaded and saved with the settings. No other code in this class reads it.
     */
    private boolean isAlterUIMode = false;
    /**
     * Forced on for one device model in loadPreference. It selects the async scribble layouts,
     * hides undo and redo in scribble mode, and enables the preview and hide calls of the scribble
     * view.
     */
    private boolean isAsyncDraw = false;
    /**
     * A stored -1 lets ScribbleDrawModeUtils decide; any other stored value is converted. In this
     * mode the eraser paints the back colour and the palette button reloads the page instead of
     * restarting drawing.
     */
    private boolean isAlterScribbleDrawMode = false;
    /**
     * Loaded and saved with the settings and exposed through isShowGateway.
     */
    private boolean showGateway = false;
    /**
     * Reset to true by every workbook-space init finish and exposed to other classes through its
     * getter and setter.
     */
    private boolean isFirstSelectWorkbook = true;
    /**
     * Makes loadUniversalWorkbook run once. logout clears it so that the next call loads again.
     */
    private boolean universalWorkbookLoaded = false;
    /**
     * Lets the 989201 init finish open the workbook dialog only the first time. Later inits with
     * the same option skip it.
     */
    private boolean isFirstCreate = true;

    /**
     * Non-null only while the loading dialog is open. The display and close methods test it, so
     * repeated calls neither stack dialogs nor close one twice.
     */
    private CommonLoadingDialogHandler commonLoadingDialogHandler = null;
    /**
     * Same pattern as the loading dialog. The init-finish branch for auto-login changes its title,
     * and it relies on the dialog shown when auto-login began.
     */
    private CommonProgressDialogHandler loginProgressDialogHandler = null;
    /**
     * Replaced by each upload. Its dialog is bound to the upload thread's handler, and messages
     * 63001 and 63002 close it or retitle it.
     */
    private CommonProgressDialogHandler uploadProgressDialogHandler;

    /**
     * Created by displayProgressDialogHint. The delete handlers dismiss it without a null check,
     * so it must exist when they run.
     */
    private ProgressDialog progressDialog;

    // log
    private static final String LOG_PREFIX = "HiLA";

    /**
     * Shared by reference with the workbook space synchronizer and the status thread. It is saved
     * to file on logout and exit, and loaded again during workbook space init.
     */
    private HashSet<String> downloadFileKeySet = new HashSet<>();
    //保存異常圖片檔案路徑
    /**
     * A CopyOnWriteArrayList lets the list be iterated while other threads add to it.
     *
     * A CopyOnWriteArrayList can be iterated while other threads add to it; each write copies the
     * backing array.
     *
     * A CopyOnWriteArrayList, so fixBrokenThumbnailImage can remove entries while iterating over
     * the same list.
     */
    private List<String> brokenImageFileList = new CopyOnWriteArrayList<>();
    /**
     * A single Toast reused for almost every hint by changing its text and gravity, so the bottom
     * gravity set in initializeUI can be overridden per call.
     */
    private Toast toastMessage;

    /**
     * Built in createHiTeachClientInfo, after initializeNetworkComponents, because it reads
     * connectivityManager. The status thread receives it when started.
     */
    private HiTeachClientInfo hiTeachClientInfo = null;
    /**
     * Loaded and saved with the settings, and copied into the client info.
     */
    private String softwareType = "HLSTD";
    /**
     * A stored -1 means none, and loadPreference then derives it from rosterID.
     * updateConfiguration replaces it; the server-up message updates only the HTTP and screenshot
     * clients, not this field.
     */
    private int deviceOID = 0;
    // 主線程處理畫面相關的 UI 物件與內部訊息處理
    private Handler innerUIHandler;
    /**
     * Created during construction on the UI thread, so messages from workers, the network
     * receiver, UDP and dialogs are all handled on that thread.
     */
    private Handler mainThreadHandler = new MainThreadHandler();
    // Background Threads
    private CheckServerStatusThread checkServerStatusThread;
    /**
     * Each start method shuts down an earlier instance before making a new one, and the shutdown
     * methods null the field.
     */
    private SendScreenShotThread sendScreenShotThread;
    private DownloadPageThread downloadPageThread;

    // Execute multiple permission during runtime
    private final int REQUEST_CODE_ASK_PERMISSIONS = 10;
    /**
     * Holds the current page's text boxes and their folder. Every page switch calls
     * saveTextBoxList before setPageContentFolderPath, so boxes are stored under the page they
     * belong to.
     */
    private PageContentSynchronizer pageContentSynchronizer;
    /**
     * Loads all user records in onCreate; login, auto-login and class-mode workbook choice read
     * and update it.
     */
    private UserInfoSynchronizer userInfoSynchronizer;
    //文字橫幅推播相關
    private TextMessageSynchronizer textMessageSynchronizer;
    /**
     * Owns the workbook set, directories, downloaded key set and broken-image list. Its create
     * calls run in onCreate before logging opens logPath.
     */
    private WorkbookSpaceSynchronizer workbookSpaceSynchronizer;
    /**
     * Reads and writes page metadata. loadWorkbookMetaData gives it the paths, workbook list and
     * graphic processor on the init worker thread.
     */
    private WorkbookSynchronizer workbookSynchronizer;

    //監控網路連線狀態
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Set in initializeNetworkComponents and given to the network state receiver and the client
     * info.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Obtained from the application context. UDPAccess takes it, and isWiFiEnable reads it.
     */
    private WifiManager wifiManager;

    //與 FTP 相關 Handler
    private EBookFTPClient screenShotUploadClient;
    /**
     * Replaced by each upload. While it runs, the download thread's processing is off until
     * message 63001 turns it back on.
     */
    private UploadThread uploadThread;
    /**
     * Shared with the IRS note dialog and every UploadThread.
     */
    private EBookFTPClient uploadFTPClient;
    /**
     * The only FTP client with a connection timeout. The download thread drives it, and
     * setWorkbookSpacePath sets its download folder.
     */
    private EBookFTPClient downloadFTPClient;

    /**
     * 1-based: setCurrentWorkbook looks up workbookNo - 1 and updateWorkbookImposeName indexes the
     * name array with currentWorkbookNo - 1.
     */
    private int currentWorkbookNo;
    /**
     * Replaced by loadWorkbookMetaData and setCurrentWorkbook. Most page methods read its page
     * list directly.
     */
    private Workbook currentWorkbook;
    /**
     * 0-based index into the current workbook's page list, shown on screen as index + 1.
     */
    private int currentPageIndex = 0;
    /**
     * Read from resources in onCreate and passed when the workbook set is loaded.
     */
    private String[] defaultWorkbookNameArray;

    // HiTeach Listener 訊號
    private int preHiTeachMode = 62000;
    /**
     * Stays 0 until message 52501 sets it. logReceivedHiTeachMode labels 62000 as not found, 62001
     * as Fixed, 62002 as TBL fixed and 62003 as Class.
     */
    private int hiTeachMode = 0;
    /**
     * Logged as new for 61001 and old for 61002. 61002 hides the understand buttons and clears the
     * group name.
     */
    private int hiTeachCompatibility = 61001;
    /**
     * Set to "<sender>." when a group page push arrives. The student-name reply appends the name,
     * and the result replaces "#" in the hint.
     */
    private String senderString;
    /**
     * The same instance goes to the status thread and the login dialog, and logReceivedHiTeachMode
     * and isOldEbookServer read its versions.
     */
    private HiTeachServerInfo hiTeachServerInfo = new HiTeachServerInfo();
    /**
     * One HTTP client shared with the IRS, message and understand handlers and the upload threads,
     * so updateConfiguration retargets all of them at once.
     */
    private EBookHTTPClient ebookClient = new EBookHTTPClient();
    /**
     * Collects services found by UDP. The UDP messages add entries, drop expired ones or reset the
     * list.
     */
    private HostServiceInfoCollector serviceInfoCollector;
    /**
     * Rebuilt by getServiceListAdapter. updateServiceList refreshes it only when it exists.
     */
    private ServiceListAdapter serviceListAdapter;

    // 伺服器訊息佇列
    private int serverMessageQueueLength = 150;
    /**
     * Created in onCreate, before startCheckServerThread, with the loaded queue length. The status
     * thread and the download thread share it.
     */
    private BlockingQueue<EBookServerMessage> pagePushMsgQueue;
    /**
     * Holds twice as many entries as the page-push queue, for example 300 for a length of 150.
     */
    private BlockingQueue<EBookServerMessage> requestScreenShotMsgQueue;
    /**
     * Passed only to the download thread.
     */
    private SynchronousQueue<Boolean> synchronousQueue = new SynchronousQueue<>();
    /**
     * Page-push hint with "@" already replaced. The student-name reply later fills in "#".
     */
    private String groupPagePushHintMessage;

    /**
     * The delete-page message treats arg1 of -1 like a match on the current workbook and reloads
     * it.
     */
    public static final int ARG_ALL_WORKBOOK_PAGE = -1;
    /**
     * Message codes shared with the workers. MainThreadHandler compares msg.what with these
     * numbers, often written as literals.
     */
    public static final int MSG_DISPLAY_FIRST_PAGE = 51002;
    public static final int MSG_WAIT_FOR_SAVE_PAGE = 51001;
    public static final int MSG_DOWNLOAD_FAIL_STATUS = 51004;
    public static final int MSG_WIFI_CONNECTED = 62001;
    public static final int MSG_OUT_OF_MEMORY_OCCURS = 61001;
    //初始化教材空間完成
    public static final int MSG_INIT_WORKBOOK_SPACE_FINISH = 62005;
    //刪除教材頁面
    public static final int MSG_DELETE_WORKBOOK_PAGE = 62006;
    //刪除資料夾內所有檔案操作
    public static final int MSG_DELETE_ALL_FOLDER_FILE = 62007;
    //按鈕透明度
    public static final int DISABLE_ALPHA = 100;
    /**
     * The 0-255 alpha values for buttons: 100 looks disabled, 255 is normal.
     */
    public static final int PRESSED_ALPHA = 115;
    public static final int NORMAL_ALPHA = 255;

    /**
     * Serves both as the permission request code and the activity request code, so
     * onRequestPermissionsResult and onActivityResult both branch on it.
     */
    public static final int REQUEST_CODE_FOR_GALLERY = 9000;
    /**
     * displayFileBrowserDialog picks the directory-selection title for 3101 and the file-selection
     * title for any other mode.
     */
    public static final int GALLERY_DIR_DIALOG = 3101;
    public static final int FILE_UPLOAD_DIALOG = 3103;

    /**
     * Shows the saved page image. Its bitmap is recycled before each replacement and copied when
     * the page is flattened.
     */
    private ImageView pageImageView;
    //圖片縮放與拖曳相關參數與方法
    private DragImageView dragImageCompositeView;
    /**
     * Manages the drag panel for pictures placed on the page, bound to the composite view and the
     * text content in initializeUI.
     */
    private DragPanelBuilder dragPanelBuilder;
    /**
     * Screen width minus the side bar button width and both paddings, for example 1280 - 80 - 10 -
     * 10 = 1180.
     */
    private int draggableViewMaxWidth;
    /**
     * Shows a flattened copy of the page for zooming. Several server messages unload it.
     */
    private ScaleImageLayoutHandler scaleImageLayoutHandler;
    private ScribbleViewBuilder scribbleViewBuilder;
    /**
     * Sized to the canvas in onCreate. It saves bitmaps, composes layers and reports status
     * through getMessageID.
     */
    private ViewGraphicProcess graphicProcessor;
    /**
     * Built once in prepareFileBrowserDialog and reused by every file browser dialog.
     */
    private FileBrowserDialogBuilder fileBrowserDialogBuilder;
    //暫存狀態因素
    private Bitmap tempImage = null;
    /**
     * tempImage and tempPage are written by loader threads and read by the handlers they post to,
     * so they pass one load's result to the UI thread.
     */
    private Page tempPage = null;

    /**
     * Dialog UI 物件處理與封裝
     */
    //首頁登入選單
    private LoginDialogHandler loginDialogHandler;
    //舊版登入畫面
    private AlterLoginDialogHandler alterLoginDialogHandler;
    //側邊選單
    private SideMenuHandler sideMenuHandler;
    //IRS 作答對話視窗
    private IRSDialogHandler irsDialogHandler;
    /**
     * Found in initializeUI. Its XML width is kept in the next field so the layout can be restored
     * after being widened.
     */
    private LinearLayout irsDialogDragLayout;
    private int irsDialogDragLayoutWidth;
    //IRS筆記板功能
    private IxroZaDialogHandler irsNoteDialogHandler;
    /**
     * Found in initializeUI. Its layout width goes to the IRS note handler.
     */
    private LinearLayout irsNoteDragLayout;
    private int irsNoteDragLayoutWidth;
    /**
     * Edits text boxes in the text editor drag layout, using the clipboard handler made in
     * initializeUI.
     */
    private DragTextEditDialogHandler dragTextEditDialogHandler;
    /**
     * Sends and lists text messages, and is built with the shared HTTP client and the text message
     * synchronizer.
     */
    private SendNRecvMessageDialogHandler sendNRecvMessageDialogHandler;
    private LinearLayout sendTextDragLayout;
    /**
     * Sends understand and not-understand replies through the shared HTTP client.
     */
    private SendUnderstandHandler sendUnderstandHandler;
    /**
     * Shows the page's text boxes as views. Page switches reload them, and clearCurrentView
     * empties them.
     */
    private TextViewStackHandler textViewStackHandler;
    /**
     * Groups the bottom panel buttons' pressed look, built in initializeUI.
     */
    private BottomPanelPressedStateHandler bottomPanelPressedStateHandler;
    //自訂對話視窗處理流程與參數
    private ConfigDialogHandler configDialogHandler;
    /**
     * Recreated by each confirm or list dialog. enableBlackScreen hides it when it is open.
     */
    private CommonDialogHandler commonDialogHandler;
    /**
     * Recreated on every gotoPage, with that load's handler.
     */
    private CommonProgressDialogHandler loadPageProgressDialogHandler;
    //管理教材選單的對話視窗
    private CommonDialogHandler workbookDialogHandler;

    /**
     * Last status code from a bitmap load, a server reply or a handler message. Several methods
     * read it right after the call that sets it.
     */
    private int messageID;
    //換頁方式
    private static final int PREV_PAGE = 2;
    /**
     * traversePage and gotoPage compare the direction with the literals 1 and 2. Direction 0 means
     * a direct jump that saves the current page first.
     */
    private static final int NEXT_PAGE = 1;
    private static final int GOTO_PAGE = 0;

    //鎖住裝置標籤
    private boolean isLockDevice = false;
    //螢幕阻隔
    private boolean isBlackScreen = false;
    /**
     * The overlay shown for the black and freeze screen states. Its touch listener consumes every
     * touch.
     */
    private LinearLayout blackScreenLayout;

    // 畫面元件
    private ImageButton addPageBtn;
    private ImageButton cameraBtn;
    private ImageButton cleanCurrentPageBtn;
    private ImageButton eraserMenuBtn;
    private ImageButton galleryBtn;
    private ImageButton nextBtn;
    private ImageButton paintStyleMenuBtn;
    private ImageButton paletteMenuBtn;
    private ImageButton polygonMenuBtn;
    private ImageButton prevBtn;
    private ImageButton redoBtn;
    private ImageButton scaleMenuBtn;
    private ImageButton selectBtn;
    private ImageButton sendIRSDialogBtn;
    private ImageButton sendNotUnderstandBtn;
    private ImageButton sendTextDialogBtn;
    private ImageButton sendUnderstandBtn;
    private ImageButton settingMenuBtn;
    private ImageButton textBtn;
    private ImageButton undoBtn;
    private ImageButton uploadBtn;
    /**
     * Layout around the two understand buttons. It follows their offline alpha, and the HiTeach
     * mode can hide it.
     */
    private LinearLayout understandBtnLayout;
    private TextView groupNameText;
    private TextView hintMessageBar;
    private ProgressBar hintProgressBar;
    private TextView nameText;
    private TextView pageNumText;
    private TextView sidText;
    /**
     * A hidden text view that receives the chosen file path from the file browser. Its watcher
     * checks the size and asks to upload.
     */
    private TextView uploadFilePathText;
    private TextView workbookImposeName;

    // Bottom panel buttons
    private View.OnClickListener bottomPanelOnClickListener = new View.OnClickListener() {
        // Handles each bottom-panel button by view id. The checks are separate ifs, but any one id
        // matches at most one action.
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Any bottom-panel press closes the side menu first.
            sideMenuHandler.hideSideMenu();

            // Network-dependent buttons are ignored while offline or disabled
            if (id == R.id.uploadBtn || id == R.id.sendTextDialogBtn || id == R.id.sendIRSDialogBtn
                    || id == R.id.understandBtn || id == R.id.notUnderstandBtn) {
                // The offline hint shows even when the button is also disabled, while a disabled
                // button in online mode returns without a hint.
                if (isOffline) {
                    displayHintMessage(R.string.unavailable_network_service);
                }
                if (isOffline || !view.isEnabled()) {
                    return;
                }
            }

            // These actions first close the message dialog.
            if (id == R.id.uploadBtn || id == R.id.sendIRSDialogBtn || id == R.id.cameraBtn || id == R.id.galleryBtn) {
                sendNRecvMessageDialogHandler.unloadDialog();
            }
            if (id == R.id.prevBtn) {
                // 2 steps back a page and 1 steps forward; traversePage saves the current page
                // before moving.
                traversePage(2);
            }
            if (id == R.id.nextBtn) {
                traversePage(1);
            }
            if (id == R.id.uploadBtn) {
                displayUploadDialog();
            }
            if (id == R.id.sendTextDialogBtn) {
                // Closes the text editor and shows the scribble preview before toggling the
                // message dialog.
                dragTextEditDialogHandler.unloadDialog();
                scribbleViewBuilder.showPreview(true);
                sendNRecvMessageDialogHandler.handleButtonClick();
            }
            if (id == R.id.sendIRSDialogBtn) {
                irsDialogHandler.handleButtonClick();
            }
            if (id == R.id.understandBtn) {
                // Both understand buttons pass their own id to the same handler.
                sendUnderstandHandler.handleButtonClick(id);
            }
            if (id == R.id.notUnderstandBtn) {
                sendUnderstandHandler.handleButtonClick(id);
            }
            if (id == R.id.cameraBtn) {
                displayCameraActivity();
            }
            if (id == R.id.galleryBtn) {
                displayGalleryBrowserDialog();
            }
            if (id == R.id.undoBtn) {
                handleUndo();
            }
            if (id == R.id.redoBtn) {
                handleRedo();
            }
            if (id == R.id.cleanCurrentPageBtn) {
                // Only opens a confirmation dialog with mode 101; the page is not touched here.
                confirmToCleanPage();
            }
        }
    };

    // Side bar panel buttons
    private View.OnClickListener sideBarPanelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each branch sets the edit mode, turns off drag transform and closes the dialogs that
            // overlap before opening its menu.
            int id = view.getId();
            if (id == R.id.settingMenuBtn) {
                // Opening settings closes all three floating dialogs.
                irsDialogHandler.unloadDialog();
                sendNRecvMessageDialogHandler.unloadDialog();
                dragTextEditDialogHandler.unloadDialog();
                sideMenuHandler.showSideMenu(R.id.settingMenu);
            } else if (id == R.id.selectBtn) {
                // Image edit mode makes undo act on drag images and text views.
                changeToImageEditMode();
                dragPanelBuilder.enableTransform(false);
                sendNRecvMessageDialogHandler.unloadDialog();
                dragTextEditDialogHandler.unloadDialog();
                sideMenuHandler.hideSideMenu();
            } else if (id == R.id.paintStyleMenuBtn) {
                changeToScribbleEditMode();
                dragPanelBuilder.enableTransform(false);
                sendNRecvMessageDialogHandler.unloadDialog();
                dragTextEditDialogHandler.unloadDialog();
                sideMenuHandler.showSideMenu(R.id.paintStyleMenu);
            } else if (id == R.id.eraserMenuBtn) {
                changeToScribbleEditMode();
                sideMenuHandler.changeMenuButtonPressedState(view.getId());
                dragPanelBuilder.enableTransform(false);
                dragTextEditDialogHandler.unloadDialog();
                sideMenuHandler.showSideMenu(R.id.eraserMenu);
                if (isAlterScribbleDrawMode) {
                    // The alternate mode paints the back colour; otherwise the eraser draws with
                    // width 25.
                    scribbleViewBuilder.drawBackColor();
                } else {
                    scribbleViewBuilder.eraserDraw(25.0F);
                }
            } else if (id == R.id.textBtn) {
                sideMenuHandler.hideSideMenu();
                dragPanelBuilder.enableTransform(false);
                // Sets editMode directly instead of calling changeToImageEditMode, which would set
                // isTextSelectMode back to false.
                textViewStackHandler.isTextSelectMode = true;
                editMode = IMAGE_EDIT_MODE;
                scribbleViewBuilder.stopDraw();
                sideMenuHandler.changeMenuButtonPressedState(R.id.textBtn);
            } else if (id == R.id.polygonMenuBtn) {
                stopDrawScribbleView();
                dragPanelBuilder.enableTransform(false);
                dragTextEditDialogHandler.unloadDialog();
                sideMenuHandler.showSideMenu(R.id.polygonMenu);
            } else if (id == R.id.paletteMenuBtn) {
                changeToScribbleEditMode();
                dragPanelBuilder.enableTransform(false);
                dragTextEditDialogHandler.unloadDialog();
                sideMenuHandler.showSideMenu(R.id.paletteMenu);
                if (isAlterScribbleDrawMode) {
                    // In the alternate scribble mode the page is saved and reloaded through
                    // gotoPage; otherwise drawing restarts.
                    gotoPage(currentPageIndex);
                } else {
                    startDrawScribbleView();
                }
            } else if (id == R.id.addPageBtn) {
                stopDrawScribbleView();
                dragTextEditDialogHandler.unloadDialog();
                sideMenuHandler.hideSideMenu();
                if (dragPanelBuilder.dragPanelLoaded()) {
                    // A loaded drag image is saved through saveDragImage before insertNewPage
                    // saves and clears the current page.
                    saveDragImage();
                }
                insertNewPage();
            } else if (id == R.id.scaleMenuBtn) {
                dragTextEditDialogHandler.unloadDialog();
                // In async draw mode the scribble view is hidden first.
                hideDrawScribbleView(true);
                // compositePageImage returns a new composite when something changed, or else the
                // bitmap shown in pageImageView. Either one is kept in tempImage for the scale
                // view.
                tempImage = compositePageImage();
                scaleImageLayoutHandler.loadScaleImage(tempImage);
            }
        }
    };

    private View.OnClickListener demoUploadBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignored while offline, without a hint.
            if (!isOffline) {
                uploadDemoPage();
            }
        }
    };

    // Load the chosen gallery image into the drag panel
    private TextWatcher galleryPathTextOnChangedListener = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Accepts only existing files ending in ".jpg" or ".png", matched with exact case, so
            // "A.JPG" is ignored.
            String path = editable.toString();
            if (new File(path).isFile() && (path.endsWith(".jpg") || path.endsWith(".png"))) {
                changeToImageEditMode();
                dragPanelBuilder.loadImagePreviewFromFileOrBitmap(path, null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    // Upload the chosen file if it is within the size limit
    private TextWatcher uploadFilePathTextOnChangedListener = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            String path = editable.toString();
            File file = new File(path);
            // A path that is not an existing file does nothing.
            if (file.isFile()) {
                // With the fallback of 10240, a file of 10485760 bytes passes, and one byte more
                // shows the limit hint instead.
                if (file.length() <= uploadFilesizeLimit * 1024) {
                    confirmToUploadFile();
                } else {
                    displayHintMessage(R.string.upload_file_excess_limit);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    // Show the page list dialog
    private View.OnClickListener pageNumTextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Replaces commonDialogHandler with a new dialog in mode 204, titled with the page
            // list title.
            sideMenuHandler.hideSideMenu();
            String title = getText(R.string.page_list_title).toString();
            commonDialogHandler = new CommonDialogHandler(HiLearningMainActivity.this);
            commonDialogHandler.createDialog(HiLearningMainActivity.this, 204, title);
        }
    };

    /**
     * Runs setup in a fixed order. Settings come first because later steps read paths, timeouts
     * and flags. Then come directories, logging, device and camera data, canvas size, network and
     * UI objects, client info and queues, and last the three threads that need all of these.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Get version name
        versionName = VersionInfo.getVersionName(this);

        // Execute multiple permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When either the camera or the write-storage permission is missing, both are
            // requested together with code 10, and the answer arrives in
            // onRequestPermissionsResult.
            int hasCameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int hasWriteContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean granted = hasCameraPermission == PackageManager.PERMISSION_GRANTED && hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED;

            if (!granted) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        }

        // Load stored preferences
        loadPreference();

        // Default names used when loadWorkbookMetaData loads the workbook set.
        defaultWorkbookNameArray = getResources().getStringArray(R.array.workbookNameArray);
        workbookSpaceSynchronizer = new WorkbookSpaceSynchronizer(this);
        workbookSpaceSynchronizer.setDebugMode(true);
        // The directories are created before logging starts. logPath, used below, is assigned only
        // by setCommonDirectory.
        workbookSpaceSynchronizer.createCommonDirectory();
        workbookSpaceSynchronizer.createUniversalWorkbookSpaceDirectory();
        // The key set and the broken-image list are shared by reference, so the synchronizer's
        // loads fill the same objects this activity reads.
        workbookSpaceSynchronizer.setDownloadFileKeySet(downloadFileKeySet);
        workbookSpaceSynchronizer.setBrokenImageFileList(brokenImageFileList);

        workbookSynchronizer = new WorkbookSynchronizer(this);
        workbookSynchronizer.setDebugMode(isDebugMode);

        // Initialize log service
        CommonLogger.defaultPrefix = "HiLA";
        // These CommonLogger fields are static, so the prefix and tag apply to the whole process.
        CommonLogger.defaultTag = getClass().getSimpleName();

        if (isLogFile) {
            CommonLogger.outputMode = 1002;

            // Open a time-stamped log file
            CommonLogger.openLogFile(
                    logPath + DateUtils.getCurrentDateString("yyyy-MMdd-HHmm-ss") + ".txt");
        } else {
            CommonLogger.outputMode = 1001;
        }

        // Fetch the specific device information
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Receives a freshly created, unfilled DisplayMetrics.
        DeviceInfo.reportFullDeviceInfo("HiLearning", versionName, deviceDimension, displayMetrics,
                this);

        // Initialize ViewConfigurationGetter
        ViewConfigurationGetter.getInstance().initialize(this);

        // Initialize camera size information for Camera activity
        cameraSizeInfoDetector = CameraSizeInfoDetector.getInstance();
        // Detects the back camera's default sizes now. onRequestPermissionsResult repeats both
        // calls after any permission answer.
        cameraSizeInfoDetector.initializeEx(this);
        cameraSizeInfoDetector.detectDefaultPhotoAndPreviewSize(CameraSizeInfoDetector.BACK_CAMERA);

        // Initialize canvas dimension
        initializeCanvasDimension();

        // Must run before initializeUI, which passes draggableViewMaxWidth to the text stack and
        // the message dialog.
        setInitialDraggableViewMaxWidth();

        // The processor makes its blank and composite bitmaps at the full canvas size.
        graphicProcessor = new ViewGraphicProcess(canvasDimension.x, canvasDimension.y, this,
                R.drawable.blank_thumbnail);

        userInfoSynchronizer = new UserInfoSynchronizer(this);
        userInfoSynchronizer.setDebugMode(true);
        // Loads the stored user records. Auto-login and class-mode workbook choice read them
        // later.
        userInfoSynchronizer.loadAllUserInfo();

        pageContentSynchronizer = new PageContentSynchronizer();
        pageContentSynchronizer.setDebugMode(isDebugMode);

        textMessageSynchronizer = new TextMessageSynchronizer(this);
        // Titles used to tell teacher messages from outgoing ones.
        textMessageSynchronizer.setMessageTitleString(
                getString(R.string.teacher_message_title),
                getString(R.string.outbound_message_title));

        // Display loading dialog
        displayLoadingDialog();

        // Network components come first: UDPAccess needs wifiManager, and createHiTeachClientInfo
        // needs connectivityManager.
        initializeNetworkComponents();
        initializeServiceDiscoveryComponents();
        // initializeUI must precede setUIListener and initializeNetworkDependentUI, which use the
        // views and layouts it finds.
        initializeUI();
        setUIListener();
        initializeNetworkDependentUI();

        createHiTeachClientInfo();

        // The queues are made here with the length from loadPreference, and startCheckServerThread
        // below needs them.
        pagePushMsgQueue = new ArrayBlockingQueue<EBookServerMessage>(serverMessageQueueLength);
        // Double capacity, for example 300 for a length of 150.
        requestScreenShotMsgQueue = new ArrayBlockingQueue<>(serverMessageQueueLength * 2);

        startCheckServerThread();

        startDownloadPageThread();
        startSendScreenShotThread();
        getDensity();
    }

    /**
     * Handles both the code 10 requests (startup and camera button) and the gallery request 9000.
     * The camera detector is refreshed whatever the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For camera service
        cameraSizeInfoDetector.initializeEx(this);
        cameraSizeInfoDetector.detectDefaultPhotoAndPreviewSize(CameraSizeInfoDetector.BACK_CAMERA);

        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // Index 0 is checked only when it is the camera permission, so the camera-only request
            // from displayCameraActivity is handled here as well.
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Not support camera service
                    if (cameraSizeInfoDetector.getNumOfCamera() == 0) {
                        // Hide camera button
                        cameraBtn.setVisibility(View.GONE);
                    }
                    // The camera button is hidden when no camera exists or the detector reports
                    // its service as not normal.
                    if (!cameraSizeInfoDetector.isCameraServiceNormal()) {
                        // Hide camera button
                        cameraBtn.setVisibility(View.GONE);
                    }
                } else {
                    displayHintMessage(R.string.camera_permission);
                }

                // Finishes a camera open that was waiting for this permission.
                if (isOpenCamera && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isOpenCamera = false;
                    openCamera();
                }
            }
            // Only the startup request has a second entry, and denying storage there closes the
            // activity.
            if (permissions.length > 1) {
                if (permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        finish();
                    }
                }
            }
        }

        // Once the gallery permission is granted, the picker opens at once.
        if (requestCode == REQUEST_CODE_FOR_GALLERY) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        REQUEST_CODE_FOR_GALLERY);
            }
        }
    }

    /**
     * Reads the display density into mDensity. ShowTextEditDialog passes it on when an existing
     * text box is edited.
     */
    private void getDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
    }

    /**
     * Hides the status bar and the action bar on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Hide the status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Hide the action bar
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    /**
     * Settings are saved on every pause, so they survive the process being stopped in the
     * background. The login handler's DSC thread is stopped here as well.
     */
    @Override
    protected void onPause() {
        // For persisting user configuration
        savePreference();

        // Inform LoginDialogHandler to stop its DSC thread
        loginDialogHandler.stopDSCThread();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: accepted only as request 10000 with result code 10001, carrying the file
        // name, rotation and requested size.
        if (requestCode == 10000 && resultCode == 10001) {
            if (data.getExtras() != null) {
                Bundle extras = data.getExtras();
                CheckImageUsage(extras.getString("PHOTO_FILE_NAME"), extras.getInt("PHOTO_ROTATION_DEGREE"), (CameraSizeP) extras.getParcelable("REQUEST_PHOTO_SIZE"));
            }
        }
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            //get the scanned content.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // A cancelled scan leaves the login dialog as it was.
            if (scanResult == null || scanResult.getContents() == null) {
                Toast toast = Toast.makeText(this, "Scan was canceled!!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                //retrieve scan result
                String scanContent = scanResult.getContents();
                //delete byte order mark(BOM), only valid when scanContent is not empty
                if (!scanContent.isEmpty() && scanContent.startsWith("\uFEFF")) {
                    // Removes one leading U+FEFF so the scanned text starts with its first real
                    // character.
                    scanContent = scanContent.substring(1);
                }
                if (isDebugMode) {
                    String[] scanFields = QRCodeServiceInfoUtils.dumpFields(scanContent);
                    if (scanFields != null && scanFields.length > 0) {
                        for(final String field : scanFields){
                            printLog("onActivityResult - Scan field:"+field);
                        }
                    }
                }
                // The cleaned scan text is handed to the login dialog.
                loginDialogHandler.fillQRScanResult(scanContent);
            }
        }
        //gallery
        if (requestCode == REQUEST_CODE_FOR_GALLERY &&
                resultCode == Activity.RESULT_OK) {
            // No URI means nothing was picked, so the method returns.
            Uri selectedImageUri = data.getData();
            if(selectedImageUri == null){
                return;
            }
            try {
                // Each gallery pick gets a file of its own. The name handed to CheckImageUsage
                // below must match the name used here.
                String galleryFileName = FileUtils.getTimeStampFileName(".png");
                String galleryFilePath = photoPath + galleryFileName;
                // Converts the content URI to a file path, which the resizer then reads.
                String filePath = FilePathHelper.getInstance().convertUriToFilePath(getApplicationContext(), selectedImageUri);
                //resize image
                ImageResizeHelper.getInstance().resizeToNewFile(filePath, galleryFilePath, 2, CameraSizeInfoDetector.photoWidth, CameraSizeInfoDetector.photoHeight);
                //adjust image rotate
                int rotateDegree = getImageFileRotateDegree(selectedImageUri, galleryFilePath);
                // The size record copies the detector's static sizes, so insertPhotoPage shrinks
                // to the same photo size the camera would use.
                CameraSizeP cameraSizeInfo = new CameraSizeP();
                //record camera size info
                cameraSizeInfo.photoWidth = CameraSizeInfoDetector.photoWidth;
                cameraSizeInfo.photoHeight = CameraSizeInfoDetector.photoHeight;
                cameraSizeInfo.previewWidth = CameraSizeInfoDetector.previewWidth;
                cameraSizeInfo.previewHeight = CameraSizeInfoDetector.previewHeight;
                CheckImageUsage(galleryFileName, rotateDegree, cameraSizeInfo);
            } catch (IOException e) {
                // A failed copy or EXIF read is only logged, and the photo is dropped.
                printLog("onActivityResult - gallery error:"+convertStackTrace(e));
            }
        }
    }

    /**
     * Ignores a null or empty file name. Otherwise the dialog chooses between a new page (any drag
     * image is saved, then mode 25003) and the current page (mode 25001, then a reload).
     */
    private void CheckImageUsage(final String photoFileName, final int rotateDegree, final CameraSizeP requestSize) {
        if (photoFileName == null || photoFileName.isEmpty()) {
            return;
        }
        PhotoActionDialogHelper.getInstance().createDialog(this, new PhotoActionDialogListener() {
            @Override
            public void onNewPageClick() {
                saveDragImage();
                insertPhotoPage(photoFileName, rotateDegree, requestSize, 25003);
            }

            @Override
            public void onCurrentPageClick() {
                insertPhotoPage(photoFileName, rotateDegree, requestSize, 25001);
                reloadCurrentPage();
            }
        });
    }

    /**
     * Prefers the ORIENTATION column of the media store row and reads EXIF from the resized file
     * only when the query gives no row. For example, EXIF ROTATE_270 gives 270, and NORMAL or any
     * value not listed gives 0.
     */
    private int getImageFileRotateDegree(Uri uri, String filePath) throws IOException {
        // try-with-resources closes the cursor on both the early return and the fall-through.
        try (Cursor cur = this.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            if (cur != null && cur.moveToFirst()) {
                return cur.getInt(0);
            }
        }
        // if can`t get orientation from cursor, try to get it from exif interface
        ExifInterface exif = new ExifInterface(filePath);
        final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotateDegree = 0;
        switch (orientation) {
            // FLIP_VERTICAL falls through to the 90-degree case.
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotateDegree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotateDegree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotateDegree = 270;
                break;
            default:
                break;
        }
        return rotateDegree;
    }


    /**
     * While the black screen is up, losing focus collapses the status bar through
     * StatusBarManager.collapse, reached by reflection. Any failure is logged and ignored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            if (!hasFocus) {
                if (isBlackScreen) {
                    Object statusBarService = getSystemService("statusbar");
                    Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
                    Method collapse = statusBarManager.getMethod("collapse");
                    collapse.setAccessible(true);
                    collapse.invoke(statusBarService);
                }
            }
        } catch (Exception e) {
            printLog("onWindowFocusChanged - error:"+convertStackTrace(e));
        }
    }

    /**
     * Back does nothing while the black screen is up. Otherwise promptToLogout asks to log out in
     * class mode or to exit.
     */
    @Override
    public void onBackPressed() {
        if (!isBlackScreen) {
            promptToLogout();
        }
    }


    @Override
    protected void onDestroy() {
        // When the stored DSC mode is "62004", a fixed server address with port 80 is stored
        // before anything is released.
        if (HiLearningPreferenceActivity.getHiTeachDSCMode(this).equals("62004")) {
            this.serverIP = "192.168.10.1";
            HiLearningPreferenceActivity.setServerIP(this, serverIP);
            this.serverPort = "80";
            HiLearningPreferenceActivity.setServerPort(this, serverPort);
        }
        sendNRecvMessageDialogHandler.cleanResources();
        fileBrowserDialogBuilder.cleanResources();
        irsNoteDialogHandler.destroy();
        //release the page bitmap and detach it from the view
        BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
        pageImageView.setImageBitmap(null);

        // The isRecycled check skips a bitmap already freed together with the view above.
        if (tempImage != null && !tempImage.isRecycled()) {
            tempImage.recycle();
            tempImage = null;
        }
        workbookSpaceSynchronizer.cleanResources();
        brokenImageFileList.clear();
        // The list is cleared and dropped here, after the workbook space synchronizer has released
        // its resources.
        brokenImageFileList = null;
        textMessageSynchronizer.cleanResources();
        textMessageSynchronizer = null;
        scaleImageLayoutHandler.cleanResources();
        dragImageCompositeView.cleanResources();
        scribbleViewBuilder.cleanResources();
        sideMenuHandler.cleanResources();
        bottomPanelPressedStateHandler.cleanResources();
        graphicProcessor.destroy();
        graphicProcessor = null;
        animationCreator = null;
        demoUploadFlyIn = null;
        demoUploadFlyOut = null;
        demoUploadFadeIn = null;
        demoUploadFadeOut = null;
        cameraSizeInfoDetector.cleanResources();
        // Unregisters only when the receiver object exists; unRegisterNetworkStateReceiver also
        // catches a receiver that was never registered.
        if (networkStateReceiver != null) {
            unRegisterNetworkStateReceiver();
            networkStateReceiver = null;
        }
        // The listener is stopped before its resources are released.
        UDPListener.stopListenUDP();
        UDPListener.cleanResources();
        UDPListener = null;
        serviceInfoCollector.cleanResources();
        serviceInfoCollector = null;

        // The threads are shut down before their queues are cleared and set to null below.
        shutdownCheckServerThread();
        shutdownDownloadPageThread();
        shutdownSendScreenShotThread();

        pagePushMsgQueue.clear();
        pagePushMsgQueue = null;
        requestScreenShotMsgQueue.clear();
        requestScreenShotMsgQueue = null;
        downloadFileKeySet.clear();
        downloadFileKeySet = null;
        System.gc();
        SystemInfoUtils.reportMemoryUsage();
        // Removes any default-app choices recorded for this package.
        getPackageManager().clearPackagePreferredActivities(getPackageName());
        if (isLogFile) {
            CommonLogger.closeLogFile();
        }
        super.onDestroy();
    }

    //Save All Data To WorkbookSpace and then exit
    public void saveWorkbookDataAndExit() {
        //Save Data
        this.workbookSynchronizer.savePageMetaToFile();
        //dispose userInfo
        this.userInfoSynchronizer.saveAllUserInfo();
        // The user records are saved before cleanResources releases them. The activity then clears
        // the text views, saves text boxes, the broken list, the key set and the workbook set, and
        // finishes.
        this.userInfoSynchronizer.cleanResources();
        //clean TextViewStack
        this.textViewStackHandler.clearAllTextViews();
        //Save TextBox json to pageData
        this.pageContentSynchronizer.saveTextBoxList();
        //cache broken image list
        this.workbookSpaceSynchronizer.saveBrokenImageListToFile();
        //cache download file key set
        this.workbookSpaceSynchronizer.saveDownloadFileKeySetToFile();
        //save workbook set
        this.workbookSpaceSynchronizer.saveWorkbookSet();
        //close Activity
        this.finish();
    }

    /**
     * Pauses the status thread, clears login state and the server address, switches the UI offline
     * and saves the key set, broken list and workbook set. Because isLogin is already false, the
     * re-init with option 989202 uses space type 56561.
     */
    @Override
    public void logout() {
        this.userInfoSynchronizer.clearUserInfo();
        this.checkServerStatusThread.setPause(true);
        this.isLogin = false;
        this.serverIP = "";
        this.updateAndChangeUIToOffline(true);
        this.closePendingDialog();
        this.workbookSpaceSynchronizer.saveDownloadFileKeySetToFile();
        this.workbookSpaceSynchronizer.saveBrokenImageListToFile();
        this.workbookSpaceSynchronizer.saveWorkbookSet();
        startInitWorkbookSpaceThread(989202);
        // Cleared so the next loadUniversalWorkbook call loads again.
        this.universalWorkbookLoaded = false;
    }

    /**
     * Builds the HTTP client and three separate FTP clients from the loaded settings. Later
     * address changes reach them only through updateConfiguration.
     */
    private void initializeNetworkComponents(){
        //init http client
        this.ebookClient.setServerIP(this.serverIP, this.serverPort);
        this.ebookClient.setDeviceOID(this.deviceOID);
        this.ebookClient.setConnectionTimeout(this.httpTimeout);
        this.ebookClient.setReadTimeout(this.httpTimeout + 5000); //should be more than connectionTimeout
        this.ebookClient.setNumOfRetry(this.downloadNumOfRetry);
        this.ebookClient.setDebugMode(isServerDebugMode);
        //init FTP Client
        // strip the port from the server address
        String indexIP = this.serverIP;
        // For example "host:8080" gives "host", and text without ':' is used whole.
        int separatorPosition = indexIP.indexOf(":");
        if(separatorPosition >= 0){
            indexIP = this.serverIP.substring(0,separatorPosition);
        }
        // The download client alone also gets ftpConnectionTimeout.
        this.downloadFTPClient = new EBookFTPClient(indexIP, this.ftpPort, this.ftpID, this.ftpPWD);
        this.downloadFTPClient.setPassiveMode(this.ftpPassiveMode);
        this.downloadFTPClient.setDefaultTimeout(this.ftpOpenTimeout);
        this.downloadFTPClient.setConnectionTimeout(this.ftpConnectionTimeout);
        this.downloadFTPClient.setDataTimeout(this.ftpDataTimeout);
        this.uploadFTPClient = new EBookFTPClient(indexIP, this.ftpPort, this.ftpID, this.ftpPWD);
        this.uploadFTPClient.setPassiveMode(this.ftpPassiveMode);
        this.uploadFTPClient.setDefaultTimeout(this.ftpOpenTimeout);
        this.uploadFTPClient.setDataTimeout(this.ftpDataTimeout);
        this.screenShotUploadClient = new EBookFTPClient(indexIP, this.ftpPort, this.ftpID, this.ftpPWD);
        this.screenShotUploadClient.setPassiveMode(this.ftpPassiveMode);
        this.screenShotUploadClient.setDefaultTimeout(this.ftpOpenTimeout);
        this.screenShotUploadClient.setDataTimeout(this.ftpDataTimeout);
        //init wifiManager
        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // init Connectivity Manager
        this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        //init network state receiver
        this.networkStateReceiver = new NetworkStateReceiver();
        // The receiver reports to mainThreadHandler. It is not registered here;
        // registerNetworkStateReceiver does that.
        this.networkStateReceiver.setConnectivityManager(this.connectivityManager);
        this.networkStateReceiver.setMainThreadHandler(this.mainThreadHandler);
    }

    /**
     * UDPAccess needs wifiManager, so this runs after initializeNetworkComponents. Received data
     * goes to mainThreadHandler, which feeds serviceInfoCollector.
     */
    private void initializeServiceDiscoveryComponents(){
        //init UDP listener
        this.UDPListener = new UDPAccess(this.UDPListenPort, this.UDPListenDelay, this.UDPReceiveTimeout, this.wifiManager, this.mainThreadHandler, this.isDebugMode);
        //init server info collector
        this.serviceInfoCollector = new HostServiceInfoCollector(this.isDebugMode);
    }
    
 
	//=============================================================================
	// Private Method - Initialize
	//=============================================================================
 
	private void initializeUI() {
	    
		// Finds every view once and builds the helpers that only need views and local data;
		// network-bound dialogs come later.
		this.pageImageView = (ImageView)this.findViewById(R.id.pageImageView);

        this.dragImageCompositeView = (DragImageView)this.findViewById(R.id.imageCompositeView);
        // The text stack shares pageContentSynchronizer with the editor and message dialogs, so
        // all of them see the same text boxes.
        this.textViewStackHandler = new TextViewStackHandler(
                this,
                R.id.textImageStackLayout,
                R.layout.stack_text_view,
                R.id.stackTextView,
                R.id.stackTextViewLayout,
                this.pageContentSynchronizer
                );
        this.textViewStackHandler.setViewMaxWidth(this.draggableViewMaxWidth);
        this.textViewStackHandler.setDebugMode(this.isDebugMode);
        
        // The async flag chooses between the plain and the async scribble layouts, and the preview
        // layout is given as well.
        this.scribbleViewBuilder = new ScribbleViewBuilder(
                this,
                this.isAsyncDraw,
                R.id.scribbleViewDockLayout,
                R.layout.scribble_view,
                R.layout.async_scribble_view,
                R.id.scribbleView,
                R.id.scribblePreviewDockLayout,
                R.layout.async_scribble_preview,
                R.id.scribblePreview
                );
        
        // Drawing starts enabled to match the initial scribble edit mode.
        this.scribbleViewBuilder.startDraw();

		this.blackScreenLayout = (LinearLayout)this.findViewById(R.id.blackScreenLayout);
		// the black screen swallows every touch
    	blackScreenLayout.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			return true;
    		}		
    	});
	    
	    this.sendTextDragLayout = (LinearLayout)this.findViewById(R.id.sendTextDragLayout);

	    LinearLayout textBoxEditorDragLayout =
			    (LinearLayout)this.findViewById(R.id.textBoxEditorDragLayout);

	    this.irsDialogDragLayout = (LinearLayout)this.findViewById(R.id.irsDialogDragLayout);
	    
	    // The XML width is kept so that changeIRSDialogDragLayoutDimension can restore it after
	    // widening the layout to full screen.
	    this.irsDialogDragLayoutWidth = this.irsDialogDragLayout.getLayoutParams().width;

	    this.irsNoteDragLayout = (LinearLayout)this.findViewById(R.id.irsNoteDragLayout);
	    
	    this.irsNoteDragLayoutWidth = this.irsNoteDragLayout.getLayoutParams().width;
	    
		//------- Bottom status bar above bottom panel
		this.sidText = (TextView)this.findViewById(R.id.sidText);
		this.nameText = (TextView)this.findViewById(R.id.nameText);        
		this.groupNameText = (TextView)this.findViewById(R.id.groupNameText);
		this.pageNumText = (TextView)this.findViewById(R.id.pageNumText);
		this.hintProgressBar = (ProgressBar)this.findViewById(R.id.workProgressBar);
		this.hintMessageBar = (TextView)this.findViewById(R.id.hintMessageBar);
		this.workbookImposeName = (TextView)this.findViewById(R.id.workbookImposeName);
        
		// A hidden text view whose watcher loads a picked image into the drag panel.
		TextView galleryPathText = (TextView)this.findViewById(R.id.galleryPathText);
		galleryPathText.setVisibility(View.GONE);
		galleryPathText.addTextChangedListener(galleryPathTextOnChangedListener);
		
		this.uploadFilePathText = (TextView)this.findViewById(R.id.uploadFilePathText);
		this.uploadFilePathText.setVisibility(View.GONE);
		this.uploadFilePathText.addTextChangedListener(
				uploadFilePathTextOnChangedListener);
		
		//------- Bottom Panel
		this.prevBtn = (ImageButton)this.findViewById(R.id.prevBtn);
		this.uploadBtn = (ImageButton)this.findViewById(R.id.uploadBtn);
		this.sendTextDialogBtn = (ImageButton)this.findViewById(R.id.sendTextDialogBtn);
		this.sendIRSDialogBtn = (ImageButton)this.findViewById(R.id.sendIRSDialogBtn);
        this.sendUnderstandBtn = (ImageButton)this.findViewById(R.id.understandBtn);
        this.sendNotUnderstandBtn = (ImageButton)this.findViewById(R.id.notUnderstandBtn);
        this.understandBtnLayout = (LinearLayout)this.findViewById(R.id.understandLayout);

			this.cameraBtn = (ImageButton)this.findViewById(R.id.cameraBtn);
			this.galleryBtn = (ImageButton)this.findViewById(R.id.galleryBtn);
            this.undoBtn = (ImageButton)this.findViewById(R.id.undoBtn);
            this.redoBtn = (ImageButton)this.findViewById(R.id.redoBtn);
            this.cleanCurrentPageBtn = 
            		(ImageButton)this.findViewById(R.id.cleanCurrentPageBtn);
			this.nextBtn = (ImageButton)this.findViewById(R.id.nextBtn);
            
        // The bottom panel starts with its offline look before the pressed-state group is built.
        this.changeBottomPanelUIForOfflineMode(true);
        this.bottomPanelPressedStateHandler = new BottomPanelPressedStateHandler(this);
        this.bottomPanelPressedStateHandler.createButtonPressedStateGroup();

			//------- Side Menu
            this.settingMenuBtn = (ImageButton)this.findViewById(R.id.settingMenuBtn);
    		this.selectBtn = (ImageButton)this.findViewById(R.id.selectBtn);
            this.paintStyleMenuBtn = (ImageButton)this.findViewById(R.id.paintStyleMenuBtn);
            this.eraserMenuBtn = (ImageButton)this.findViewById(R.id.eraserMenuBtn);
            this.textBtn = (ImageButton)this.findViewById(R.id.textBtn);
            this.paletteMenuBtn = (ImageButton)this.findViewById(R.id.paletteMenuBtn);
            this.addPageBtn = (ImageButton)this.findViewById(R.id.addPageBtn);
            this.scaleMenuBtn = (ImageButton)this.findViewById(R.id.scaleMenuBtn);
            this.polygonMenuBtn = (ImageButton)this.findViewById(R.id.polygonMenuBtn);

		this.sideMenuHandler = new SideMenuHandler(this);
        this.sideMenuHandler.enableClickCanvasHideSideMenu(R.id.menuArea);
        this.sideMenuHandler.createMenuButtonPressedStateMap();
        // Paint style starts pressed to match scribble mode.
        this.sideMenuHandler.changeMenuButtonPressedState(R.id.paintStyleMenuBtn);
		
		//------- Demo Upload
        this.demoUploadBtn = 
                (ImageButton)this.findViewById(
                        this.versionName.endsWith("TR") ? 
                                R.id.demoUploadBtn : R.id.demoUploadCircleBtn);
        // Not clickable until displayAnimatedDemoUploadButton shows it.
        this.demoUploadBtn.setClickable(false);

        this.prepareFileBrowserDialog();
		
		this.dragPanelBuilder = new DragPanelBuilder(this);
		this.dragPanelBuilder.setDebugMode(this.isDebugMode);
        this.dragPanelBuilder.prepareImageCompositeViewHandler(
                this.dragImageCompositeView, null);
        this.dragPanelBuilder.setPageContentSynchronizer(this.pageContentSynchronizer);

		ClipboardHandler clipboardHandler = new ClipboardHandler(this);
		// Empties the clipboard text at startup.
		clipboardHandler.cleanClipText();
		
		this.dragTextEditDialogHandler = 
				new DragTextEditDialogHandler(
						this, 
						textBoxEditorDragLayout, 
						this.textViewStackHandler,
						this.pageContentSynchronizer
						);
		this.dragTextEditDialogHandler.setClipboardHandler(clipboardHandler);
		// The text editor's debug output is always on, whatever isDebugMode holds.
		this.dragTextEditDialogHandler.setDebugMode(true);
		
		//-------
		this.scaleImageLayoutHandler = new ScaleImageLayoutHandler(this);
		
		this.demoUploadAnimationBtn = 
		        (ImageButton)this.findViewById(R.id.demoUploadAnimation);
		// The offsets come from dimension resources and set where the animations start.
		float demoUploadAnimationBtnOffsetLeft = 
		        this.getResources().getDimension(R.dimen.demoUploadBtnLeft);
		float demoUploadAnimationBtnOffsetTop = 
                this.getResources().getDimension(R.dimen.demoUploadBtnTop);
		
		this.animationCreator = 
                new DemoUploadBtnAnimationCreator(
                        demoUploadAnimationBtnOffsetLeft,
                        demoUploadAnimationBtnOffsetTop
                );
		
		if(this.versionName.endsWith("TR")) {
    		this.demoUploadFlyIn = 
    		        this.animationCreator.createFlyInAnimation();
    		this.demoUploadFlyOut = 
    		        this.animationCreator.createFlyOutAnimation();
		}
		this.demoUploadFadeIn = 
                this.animationCreator.createFadeInAnimation();
		this.demoUploadFadeOut = 
                this.animationCreator.createFadeOutAnimation();
		
		//------- 
        this.sidText.setText("\u3000");
        // Ideographic spaces (U+3000) fill the labels until real values arrive.
        this.nameText.setText("\u3000\u3000\u3000");        
        this.groupNameText.setText("");
        this.pageNumText.setText("\u3000\u3000\u3000");
        this.workbookImposeName.setText("\u3000\u3000\u3000");
		
        //------- make UI float toast message
        this.toastMessage = 
                Toast.makeText(this, "", Toast.LENGTH_SHORT);    // set text later
        // Bottom gravity is only the default, since displayHintMessage sets gravity on every call.
        this.toastMessage.setGravity(
                Gravity.BOTTOM, 
                0,
                0
        );
        
        Resources resourceHelper = this.getResources();
        // The dimension is divided by density and truncated, so 36 px at density 2.0 gives 18.
        float textSize = 
                resourceHelper.getDimension(R.dimen.toastTextSize);
        float scaledDensitySize = 
                textSize / resourceHelper.getDisplayMetrics().density;
        float toastTextSize = 
                (int)scaledDensitySize;
        UIHelper.adjustToastTextSize(this.toastMessage, toastTextSize);
	}
	
	/**
	 * Builds the dialogs that talk to the server. They take the HTTP client, the upload FTP client
	 * and the main handler from initializeNetworkComponents, and the drag layouts found in
	 * initializeUI.
	 */
	private void initializeNetworkDependentUI() {
	    
	    this.loginDialogHandler = new LoginDialogHandler(this);
	    this.loginDialogHandler.setDebugMode(this.isDebugMode);
	    
        this.alterLoginDialogHandler = 
                new AlterLoginDialogHandler(this);
        this.alterLoginDialogHandler.setDebugMode(this.isDebugMode);
        
        this.irsNoteDialogHandler = 
                new IxroZaDialogHandler(
                        this, 
                        this.irsNoteDragLayout, 
                        this.irsNoteDragLayoutWidth,
                        -1, 
                        true
                        );
        this.irsNoteDialogHandler.setEbookClient(this.ebookClient);
        this.irsNoteDialogHandler.setUploadFTPClient(this.uploadFTPClient);
        this.irsNoteDialogHandler.setMainThreadHandler(this.mainThreadHandler);
        this.irsNoteDialogHandler.setAlterScribbleDrawMode(this.isAlterScribbleDrawMode);
        
        // Widens the IRS layout to the full device width before the IRS handler is built around
        // it.
        this.changeIRSDialogDragLayoutDimension(true);
        
        this.irsDialogHandler = 
                new IRSDialogHandler(this, this.irsDialogDragLayout);
        this.irsDialogHandler.setEBookHTTPClient(this.ebookClient);
        // The IRS handler receives the original XML width.
        this.irsDialogHandler.setIRSNoteDialogHandler(this.irsNoteDialogHandler, this.irsDialogDragLayoutWidth);
		
		this.sendNRecvMessageDialogHandler =
				new SendNRecvMessageDialogHandler(
						this, 
						this.sendTextDragLayout,
						this.ebookClient,
						this.textMessageSynchronizer,
						this.textViewStackHandler,
						this.pageContentSynchronizer);
        this.sendNRecvMessageDialogHandler.setViewMaxWidth(this.draggableViewMaxWidth);
		
		this.sendNRecvMessageDialogHandler.setDebugMode(this.isDebugMode);
		
	    this.sendUnderstandHandler = new SendUnderstandHandler(this.ebookClient);
	}
	
	/**
	 * Attaches listeners to views found in initializeUI. The workbook label opens the workbook
	 * dialog.
	 */
	private void setUIListener() {
    
		//========== Bottom Panel ================        
	    this.setBottomPanelListener();
        
        //========== Side Menu Panel ================
	    this.setSideBarPanelListener();
        
        //========== Bottom status bar above bottom panel ================
        this.pageNumText.setOnClickListener(this.pageNumTextOnClickListener);
        this.workbookImposeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayWorkbookDialog();
            }
        });
        //========== Demo Upload ================
        this.demoUploadBtn.setOnClickListener(this.demoUploadBtnOnClickListener);
	}
	
    //=============================================================================
	// Private Method - Others
	//=============================================================================

    private void setBottomPanelListener() {
        //------- Bottom Panel		        
        this.prevBtn.setOnClickListener(this.bottomPanelOnClickListener);
        // All bottom-panel buttons share one listener that branches on view id.
        this.uploadBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.sendTextDialogBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.sendIRSDialogBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.sendUnderstandBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.sendNotUnderstandBtn.setOnClickListener(this.bottomPanelOnClickListener);
		this.cameraBtn.setOnClickListener(this.bottomPanelOnClickListener);
		this.galleryBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.undoBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.redoBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.cleanCurrentPageBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.nextBtn.setOnClickListener(this.bottomPanelOnClickListener);
        
        // Async drawing has no undo or redo buttons.
        if(this.isAsyncDraw) {
            this.undoBtn.setVisibility(View.GONE);
        }

        if(this.isAsyncDraw) {
            this.redoBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * A long press on settings shows the version dialog. The polygon button gets no click listener
     * and is hidden.
     */
    private void setSideBarPanelListener() {
        
        this.settingMenuBtn.setOnClickListener(this.sideBarPanelOnClickListener);
        this.settingMenuBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                displayVersionDialog();
                return true;
            }
        });
        this.selectBtn.setOnClickListener(this.sideBarPanelOnClickListener);
        this.paintStyleMenuBtn.setOnClickListener(this.sideBarPanelOnClickListener);
        this.eraserMenuBtn.setOnClickListener(this.sideBarPanelOnClickListener);
        this.textBtn.setOnClickListener(this.sideBarPanelOnClickListener);
        this.paletteMenuBtn.setOnClickListener(this.sideBarPanelOnClickListener);
		this.addPageBtn.setOnClickListener(this.sideBarPanelOnClickListener);
		this.scaleMenuBtn.setOnClickListener(this.sideBarPanelOnClickListener);
        this.polygonMenuBtn.setVisibility(View.GONE);
    }


    /**
     * Reads each setting into its field. Numeric settings stored as text are parsed with their own
     * fallbacks: roster 1, workbook 1, HTTP 4000, FTP open 70000, connect 6000, data 60000 and
     * file limit 10240. The 989203 init finish runs it again.
     */
    private void loadPreference() {
        isLogFile = HiLearningPreferenceActivity.getLogFile(this);
        isServerDebugMode = HiLearningPreferenceActivity.getServerDebugMode(this);
        isAlterUIMode = HiLearningPreferenceActivity.getAlterUIMode(this);
        isTestMode = HiLearningPreferenceActivity.getTestMode(this);
        isAsyncDraw = HiLearningPreferenceActivity.getAsyncDrawMode(this);
        // One device model always uses async drawing, whatever is stored.
        if (DeviceInfo.DEVICE_MODEL.equals("A3-A20FHD")) {
            isAsyncDraw = true;
        }
        int saveScribbleDrawMode = HiLearningPreferenceActivity.getAlterScribbleDrawMode(this);
        // A stored -1 lets ScribbleDrawModeUtils decide the mode for this device.
        if (saveScribbleDrawMode == -1) {
            isAlterScribbleDrawMode = ScribbleDrawModeUtils.decideAlterScribbleMode(this);
        } else {
            isAlterScribbleDrawMode = ScribbleDrawModeUtils.valueToBoolean(saveScribbleDrawMode);
        }
        showGateway = HiLearningPreferenceActivity.getShowGateway(this);
        oomNumOfRetry = HiLearningPreferenceActivity.getOOMNumOfRetry(this);
        oomRetryDelay = HiLearningPreferenceActivity.getOOMRetryDelay(this);

        defaultPinCode = HiLearningPreferenceActivity.getDefaultPinCode(this);
        pinCode = HiLearningPreferenceActivity.getPinCode(this);
        deviceOID = HiLearningPreferenceActivity.getDeviceOID(this);
        try {
            rosterID = Integer.parseInt(HiLearningPreferenceActivity.getRosterID(this));
        } catch (NumberFormatException nfe) {
            printLog("MainActivity - loadPreference - rosterID error:" + convertStackTrace(nfe));
            rosterID = Integer.parseInt("1");
        }
        // Derive the device OID from the roster ID when none is stored
        if (deviceOID == -1) {
            // For example rosterID 5 gives deviceOID 4, and rosterID 0 gives 0.
            deviceOID = (rosterID - 1 >= 0) ? rosterID - 1 : 0;
        }

        rememberPWD = HiLearningPreferenceActivity.getRememberPWD(this);
        try {
            currentWorkbookNo = Integer.parseInt(HiLearningPreferenceActivity.getWorkbookNo(this));
        } catch (NumberFormatException nfe) {
            printLog("MainActivity - loadPreference - currentWorkbookNo error:" + convertStackTrace(nfe));
            currentWorkbookNo = Integer.parseInt("1");
        }
        softwareType = HiLearningPreferenceActivity.getSoftwareType(this);
        serverIP = HiLearningPreferenceActivity.getServerIP(this);
        serverPort = HiLearningPreferenceActivity.getServerPort(this);
        ftpPort = HiLearningPreferenceActivity.getFTPPort(this);
        ftpID = HiLearningPreferenceActivity.getFTPID(this);
        ftpPWD = HiLearningPreferenceActivity.getFTPPWD(this);
        ftpPassiveMode = HiLearningPreferenceActivity.getFTPPassiveMode(this);
        try {
            httpTimeout = Integer.parseInt(HiLearningPreferenceActivity.getHTTPTimeout(this));
        } catch (NumberFormatException nfe) {
            printLog("MainActivity - loadPreference - httpTimeout error:" + convertStackTrace(nfe));
            httpTimeout = Integer.parseInt("4000");
        }
        try {
            ftpOpenTimeout = Integer.parseInt(HiLearningPreferenceActivity.getFTPOpenTimeout(this));
        } catch (NumberFormatException nfe) {
            printLog("MainActivity - loadPreference - ftpOpenTimeout error:" + convertStackTrace(nfe));
            ftpOpenTimeout = Integer.parseInt("70000");
        }
        try {
            ftpConnectionTimeout = Integer.parseInt(HiLearningPreferenceActivity.getFTPConnectionTimeout(this));
        } catch (NumberFormatException nfe) {
            printLog("MainActivity - loadPreference - ftpConnectionTimeout error:" + convertStackTrace(nfe));
            ftpConnectionTimeout = Integer.parseInt("6000");
        }
        try {
            ftpDataTimeout = Integer.parseInt(HiLearningPreferenceActivity.getFTPDataTimeout(this));
        } catch (NumberFormatException nfe) {
            printLog("MainActivity - loadPreference - ftpDataTimeout error:" + convertStackTrace(nfe));
            ftpDataTimeout = Integer.parseInt("60000");
        }

        checkStateFailureCount = HiLearningPreferenceActivity.getCheckStateFailureCount(this);
        downloadNumOfRetry = HiLearningPreferenceActivity.getDownloadNumOfRetry(this);
        UDPListenPort = HiLearningPreferenceActivity.getUDPPort(this);
        UDPListenDelay = HiLearningPreferenceActivity.getUDPListenDelay(this);
        UDPReceiveTimeout = HiLearningPreferenceActivity.getUDPReceiveTimeout(this);
        serviceSearchTimeout = HiLearningPreferenceActivity.getServiceDiscoveryTimeout(this);
        downloadInitialDelayBase = HiLearningPreferenceActivity.getDownloadInitialDelayBase(this);
        downloadRetryDelay = HiLearningPreferenceActivity.getDownloadRetryDelay(this);
        // Parsed without a try block, so stored text that is not a number throws
        // NumberFormatException out of loadPreference.
        serverMessageQueueLength = Integer.parseInt(HiLearningPreferenceActivity.getDownloadQueueLength(this));
        isResizeDownloadPage = HiLearningPreferenceActivity.getResizeDownloadPage(this);
        uploadRetryDelay = HiLearningPreferenceActivity.getUploadRetryDelay(this);
        uploadTimeout = HiLearningPreferenceActivity.getUploadTimeout(this);
        try {
            uploadFilesizeLimit = Integer.parseInt(HiLearningPreferenceActivity.getUploadFilesizeLimit(this));
        } catch (NumberFormatException nfe) {
            printLog("MainActivity - loadPreference - uploadFilesizeLimit error:" + convertStackTrace(nfe));
            uploadFilesizeLimit = Integer.parseInt("10240");
        }

        galleryPath = HiLearningPreferenceActivity.getGalleryPath(this);
        displayAspectRatio = HiLearningPreferenceActivity.getDisplayAspectRatio(this);
        try {
            // Versions ending in "TR" take the ratio from a string resource.
            if (versionName.endsWith("TR")) {
                tabletToIWBRatio = Float.parseFloat(getString(R.string.default_tablet_to_iwb_ratio));
            } else {
                tabletToIWBRatio = Float.parseFloat(HiLearningPreferenceActivity.getTabletToIWBRatio(this));
            }
        } catch (NumberFormatException nfe) {
            printLog("MainActivity - loadPreference - displayAspectRatio error:" + convertStackTrace(nfe));
            tabletToIWBRatio = 1;
        }
    }

    /**
     * Writes back the settings, plus isDebugMode and hiTeachMode. Versions ending in "TR" skip the
     * ratio, so the resource value is never stored.
     */
    public void savePreference() {
        HiLearningPreferenceActivity.setLogFile(this, isLogFile);
        HiLearningPreferenceActivity.setDebugMode(this, isDebugMode);
        HiLearningPreferenceActivity.setAlterUIMode(this, isAlterUIMode);
        HiLearningPreferenceActivity.setTestMode(this, isTestMode);
        HiLearningPreferenceActivity.setAsyncDrawMode(this, isAsyncDraw);
        // Stored as a converted value, which loadPreference converts back.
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
        HiLearningPreferenceActivity.setHiTeachMode(this, hiTeachMode);
        HiLearningPreferenceActivity.setServerIP(this, serverIP);
        HiLearningPreferenceActivity.setServerPort(this, serverPort);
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
        if (!versionName.endsWith("TR")) {
            HiLearningPreferenceActivity.setTabletToIWBRatio(this, String.valueOf(tabletToIWBRatio));
        }

        HiLearningPreferenceActivity.setGalleryPath(this, galleryPath);
    }

    /**
     * The file browser gets icons for file, folder and parent, and type icons for text, image,
     * PDF, zip and APK files.
     */
    private void prepareFileBrowserDialog() {
        fileBrowserDialogBuilder = new FileBrowserDialogBuilder(this,
                new int[]{R.drawable.icon_file, R.drawable.icon_folder, R.drawable.icon_up},
                new int[]{R.drawable.type_txt, R.drawable.type_image, R.drawable.type_pdf,
                        R.drawable.type_zip, R.drawable.type_apk});
        fileBrowserDialogBuilder.setUIResource(R.layout.file_browser_dialog, R.id.fileBrowserDialogTitleText,
                R.id.fileBrowserDialogFilePathText, R.id.fileBrowserDialogFileItemList,
                R.id.closeBrowserDialogBtn, R.string.no_file_item);
    }

    /**
     * The device UUID is read from a file and, when missing, generated once and saved, so it stays
     * the same across launches.
     */
    private void createHiTeachClientInfo() {
        hiTeachClientInfo = new HiTeachClientInfo();
        hiTeachClientInfo.setDeviceOID(deviceOID);
        hiTeachClientInfo.setSoftwareType(softwareType);
        hiTeachClientInfo.setSoftwareVersion(versionName);
        hiTeachClientInfo.setConnectionType(connectivityManager);
        // For example "1280X800".
        hiTeachClientInfo.setDeviceResolution(String.valueOf(deviceDimension.x) + "X" + String.valueOf(deviceDimension.y));
        DeviceInfoSynchronizer deviceInfoSyncer = new DeviceInfoSynchronizer(this);
        String deviceUUID = deviceInfoSyncer.loadDeviceIDFromFile();
        if (deviceUUID == null) {
            deviceUUID = UUID.randomUUID().toString();
            deviceInfoSyncer.saveDeviceIDToFile(deviceUUID);
        }
        hiTeachClientInfo.setDeviceUUID(deviceUUID);
    }

    /**
     * Shuts down any running checker and starts a new one wired to both queues, the shared key set
     * and the server and client info. pagePushMsgQueue must already exist.
     */
    public void startCheckServerThread() {
        printLog("startCheckServerThread");
        if (checkServerStatusThread != null) checkServerStatusThread.shutdown();

        checkServerStatusThread =
                new CheckServerStatusThread(this, mainThreadHandler,
                        pagePushMsgQueue, httpTimeout, checkStateFailureCount);
        checkServerStatusThread.setDebugMode(isServerDebugMode);
        checkServerStatusThread.setHiTeachClientInfo(hiTeachClientInfo);
        checkServerStatusThread.setHiTeachServerInfo(hiTeachServerInfo);

        checkServerStatusThread.setDownloadFileKeySet(downloadFileKeySet);
        checkServerStatusThread.setRequestScreenShotMsgQueue(requestScreenShotMsgQueue);
        // Gives the thread the current address, device id and timeout before it starts.
        checkServerStatusThread.initializeThreadAndServerStatus(serverIP, serverPort, deviceOID, httpTimeout, isServerDebugMode);
        checkServerStatusThread.start();
    }

    /**
     * The new thread takes pagePushMsgQueue, uses downloadFTPClient and calls back into this
     * activity.
     */
    private void startDownloadPageThread() {
        if (downloadPageThread != null) {
            downloadPageThread.shutdown();
        }
        downloadPageThread = new DownloadPageThread(downloadFTPClient);
        downloadPageThread.setServerMsgQueue(pagePushMsgQueue);
        downloadPageThread.setSynchronousQueue(synchronousQueue);
        downloadPageThread.setDownloadInitialDelayBase(downloadInitialDelayBase);
        downloadPageThread.setDownloadRetryDelay(downloadRetryDelay);
        downloadPageThread.setOOMRetryParameters(oomNumOfRetry, oomRetryDelay);
        downloadPageThread.setMainActivity(this);
        downloadPageThread.start();
    }

    /**
     * Drains requestScreenShotMsgQueue with its own FTP client and uploads to screenshotPath.
     */
    private void startSendScreenShotThread() {
        if (sendScreenShotThread != null) sendScreenShotThread.shutdown();
        sendScreenShotThread = new SendScreenShotThread(requestScreenShotMsgQueue, serverMessageQueueLength, this);
        sendScreenShotThread.setFTPClient(screenShotUploadClient);
        sendScreenShotThread.setUploadPath(screenshotPath);
        sendScreenShotThread.initializeThread(serverIP, serverPort, deviceOID, httpTimeout, isDebugMode);
        sendScreenShotThread.start();
        sendScreenShotThread.getThreadHandler();
    }

    /**
     * Shows the progress hint and disables paging and camera buttons. A worker thread then picks
     * the workbook space, loads the key set, repairs thumbnails and reads metadata, and posts
     * MSG_INIT_WORKBOOK_SPACE_FINISH with option in arg1.
     */
    private void startInitWorkbookSpaceThread(final int option) {
        displayProgressHintAndDisableButtons(R.string.wait_for_load_page);
        new Thread() {
            @Override
            public void run() {
                // isLogin is read on the worker thread when the thread runs, not when it is
                // created.
                if (isLogin) {
                    workbookSpaceSynchronizer.initializeUserWorkbookSpaceDirectory(deviceOwnerUserID);
                    workbookSpaceSynchronizer.setWorkbookSpaceTypeAndPath(56562);
                } else {
                    workbookSpaceSynchronizer.setWorkbookSpaceTypeAndPath(56561);
                }
                workbookSpaceSynchronizer.loadDownloadFileKeySetFromFile();
                fixBrokenThumbnailImage();
                loadWorkbookMetaData();
                Message msg = mainThreadHandler.obtainMessage(MSG_INIT_WORKBOOK_SPACE_FINISH, option, 0);
                mainThreadHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Setting the field to null makes a later shutdown call skip it.
     */
    private void shutdownCheckServerThread() {
        if (checkServerStatusThread != null) {
            checkServerStatusThread.shutdown();
            checkServerStatusThread = null;
        }
    }

    private void shutdownDownloadPageThread() {
        if (downloadPageThread != null) {
            downloadPageThread.shutdown();
            downloadPageThread = null;
        }
    }

    private void shutdownSendScreenShotThread() {
        if (sendScreenShotThread != null) {
            sendScreenShotThread.shutdown();
            sendScreenShotThread = null;
        }
    }

    /**
     * Reloads the list from file, retries each thumbnail, drops the ones that now save and writes
     * the rest back. For example, three entries with one success leave two.
     */
    private void fixBrokenThumbnailImage() {
        workbookSpaceSynchronizer.loadBrokenImageListFromFile();
        if (!brokenImageFileList.isEmpty()) {
            for (String imageFile : brokenImageFileList) {
                if (savePageThumbnailToFile(imageFile)) {
                    brokenImageFileList.remove(imageFile);
                }
            }
        }
        if (!brokenImageFileList.isEmpty()) {
            printLog("fixBrokenThumbnailImage - Unfixed image file remain:" + brokenImageFileList.size());
        }
        workbookSpaceSynchronizer.saveBrokenImageListToFile();
    }

	/**
	 * Runs on the init worker thread. The paths it passes must already be set by
	 * setWorkbookSpacePath.
	 */
	private void loadWorkbookMetaData() {

		// read workbook set and create workbooks
		workbookSpaceSynchronizer.loadWorkbookSet(defaultWorkbookNameArray);

		// Load workbook meta
		workbookSynchronizer.setWorkbookList(workbookSpaceSynchronizer
				.getWorkbookSet());
		workbookSynchronizer.setWorkbookSpaceType(workbookSpaceSynchronizer
				.getSpaceType());
		workbookSynchronizer.setWorkbookPath(metaPath, workbookPath,
				shrinkedWorkbookPath, photoPath);
		workbookSynchronizer.setCurrentWorkbookNo(currentWorkbookNo);
		workbookSynchronizer.setProcessor(graphicProcessor);
		workbookSynchronizer.loadPageMetaFromFile();

		// get current workbook
		currentWorkbook = workbookSpaceSynchronizer
				.getWorkbook(currentWorkbookNo);
	}

	/**
	 * Broadcasts the launcher's install-shortcut action with this activity, the app name and the
	 * logo.
	 */
	private void addShortcut() {
		Intent shortcutIntent = new Intent(this, HiLearningMainActivity.class);
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.logo);
		Intent intent = new Intent();
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconResource);
		getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * isOpenCamera is set first so that a permission grant can finish the open. From API 23 a
	 * missing camera permission is requested with code 10.
	 */
	private void displayCameraActivity() {
		isOpenCamera = true;

		if (Build.VERSION.SDK_INT >= 23) {
			int status = ActivityCompat.checkSelfPermission(
					HiLearningMainActivity.this, Manifest.permission.CAMERA);
			if (status == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				String[] grantPermissions = { Manifest.permission.CAMERA };
				// camera permission request code
				ActivityCompat.requestPermissions(HiLearningMainActivity.this,
						grantPermissions, 10);
			}
		} else {
			openCamera();
		}
	}

	/**
	 * Packs the photo path, the target photo and preview sizes, both cameras' size lists and the
	 * touch-slop and fling values. onActivityResult handles the answer as request 10000.
	 */
	private void openCamera() {
		Intent cameraIntent = new Intent(HiLearningMainActivity.this,
				CameraActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("PHOTO_PATH", photoPath);
		bundle.putInt("PHOTO_WIDTH", CameraSizeInfoDetector.photoWidth);
		bundle.putInt("PHOTO_HEIGHT", CameraSizeInfoDetector.photoHeight);
		bundle.putInt("PREVIEW_WIDTH", CameraSizeInfoDetector.previewWidth);
		bundle.putInt("PREVIEW_HEIGHT", CameraSizeInfoDetector.previewHeight);

		// put back camera size list
		CameraSizeListP backCameraSizeListP = new CameraSizeListP();
		backCameraSizeListP
				.setSizeList(cameraSizeInfoDetector
						.getCameraSizeList(CameraSizeInfoDetector.BACK_CAMERA));
		bundle.putParcelable("BACK_CAMERA_SIZE_LIST", backCameraSizeListP);

		// put front camera size list
		CameraSizeListP frontCameraSizeListP = new CameraSizeListP();
		frontCameraSizeListP.setSizeList(cameraSizeInfoDetector
				.getCameraSizeList(CameraSizeInfoDetector.FRONT_CAMERA));
		bundle.putParcelable("FRONT_CAMERA_SIZE_LIST", frontCameraSizeListP);

		// put screen info
		bundle.putInt("SCALED_PAGING_TOUCH_SLOP",
				ViewConfigurationGetter.scaledPagingTouchSlop);
		bundle.putInt("SCALED_MIN_FLING_VELOCITY",
				ViewConfigurationGetter.scaledMinimumFlingVelocity);

		cameraIntent.putExtras(bundle);
		// photo capture request code
		startActivityForResult(cameraIntent, 10000);
	}

	/**
	 * Without read permission it requests read and write with code 9000, and the picker then opens
	 * from onRequestPermissionsResult; with permission the picker opens at once.
	 */
	private void displayGalleryBrowserDialog() {
		try {
			int status = ActivityCompat.checkSelfPermission(
					HiLearningMainActivity.this,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			if (status != PackageManager.PERMISSION_GRANTED) {
				String[] grantPermissions = {
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE };
				// external storage permission request code
				ActivityCompat.requestPermissions(
						HiLearningMainActivity.this, grantPermissions,
						REQUEST_CODE_FOR_GALLERY);
			} else {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// photo picker request code
				startActivityForResult(photoPickerIntent,
						REQUEST_CODE_FOR_GALLERY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the current page, lists the root path and shows the browser. The chosen path is
	 * written into view.
	 */
	public void displayFileBrowserDialog(int iDialogMode,
			String strGalleryRootPath, TextView view) {
		updateAndSaveModifiedCurrentPage();

		File f = new File(strGalleryRootPath);
		fileBrowserDialogBuilder.createFilePathTraverseList(f);

		String strDialogTitle = "";
		// 3101: directory selection mode
		if (iDialogMode == GALLERY_DIR_DIALOG) {
			strDialogTitle = getString(R.string.gallery_dir_selection_title);
		} else {
			strDialogTitle = getString(R.string.gallery_file_selection_title);
		}
		fileBrowserDialogBuilder.setTitleString(strDialogTitle);
		fileBrowserDialogBuilder.setUIInterface(view, toastMessage);
		fileBrowserDialogBuilder.createDialog();
	}

	/**
	 * Only "TR" versions animate the extra button. The main button's visibility and clickability
	 * follow the fade animations, which are skipped once they are null.
	 */
	private void displayAnimatedDemoUploadButton(boolean bDisplay) {
		if (bDisplay) {
			if (versionName.endsWith("TR")) {
				demoUploadAnimationBtn.startAnimation(demoUploadFlyIn);
				demoUploadAnimationBtn.setVisibility(View.VISIBLE);
			}
			if (demoUploadFadeIn != null) {
				demoUploadBtn.startAnimation(demoUploadFadeIn);
				demoUploadBtn.setVisibility(View.VISIBLE);
				demoUploadBtn.setClickable(true);
			}
		} else {
			if (versionName.endsWith("TR")) {
				demoUploadAnimationBtn.startAnimation(demoUploadFlyOut);
				demoUploadAnimationBtn.setVisibility(View.GONE);
			}
			if (demoUploadFadeOut != null) {
				demoUploadBtn.startAnimation(demoUploadFadeOut);
				demoUploadBtn.setVisibility(View.GONE);
				demoUploadBtn.setClickable(false);
			}
		}
	}

	/**
	 * For example SID 7 shows "07", an empty name shows three ideographic spaces, and null keeps
	 * the old name. The group label is always cleared.
	 */
	private void updateDisplayRosterInfo(int iSID, String strName) {
		// format student id
		DecimalFormat formatter = new DecimalFormat("00");
		sidText.setText(formatter.format(iSID));

		// set student name
		if (strName != null) {
			nameText.setText(strName.equals("") ? "\u3000\u3000\u3000" : strName);
		}
		groupNameText.setText("");
	}

	/**
	 * A null or empty name leaves the label as it is, so passing "" does not clear it.
	 */
	private void updateDisplayGroupName(String gorupName) {
		if (gorupName != null && !gorupName.equals("")) {
			groupNameText.setText("- " + gorupName);
		}
	}

	/**
	 * For example page 3 of 12 shows "03/12", and values over 99 print all their digits.
	 */
	private void updateDisplayPageNum(int pageNo, int pageCount) {
		DecimalFormat formatter = new DecimalFormat("00");
		StringBuffer pageInfo = new StringBuffer(formatter.format(pageNo));
		pageInfo.append("/").append(formatter.format(pageCount));
		pageNumText.setText(pageInfo);
	}

	/**
	 * msg.arg2 is the number of pages added by the download, so the first of them is at size -
	 * count. For example 10 pages after 3 downloads opens index 7. On success the server is told,
	 * on a worker thread, that the file key finished.
	 */
	private void displayFirstDownloadPage(Message msg, final String strFileKey) {
		int iDownloadImageCount = msg.arg2; // number of downloaded images

		// recover UI
		hideProgressHintAndEnableButtons();

		if (iDownloadImageCount > 0) {
			updateDisplayPageNum(currentPageIndex + 1, currentWorkbook
					.getPageList().size());

			// show the first of the downloaded pages
			if (gotoPage(currentWorkbook.getPageList().size()
					- iDownloadImageCount)) {
				StorageInfoUtils.reportPrimaryExternalStorageFreeSpace();
				// 41005: no storage space
				if (msg.arg1 == 41005) {
					displayHintMessage(R.string.no_storage_space);
				}
			}

			new Thread() {
				@Override
				public void run() {
					ebookClient.sendDownloadFinishNotification(strFileKey);
				}
			}.start();
		} else {
			// 53001: FTP password error, 41005: no storage space, 51007: connection timeout
			if (msg.arg1 == 53001) {
				displayHintMessage(R.string.ftp_password_error);
			} else if (msg.arg1 == 41005) {
				displayHintMessage(R.string.no_storage_space);
			} else if (msg.arg1 == 51007) {
				displayHintMessage(R.string.connection_timeout);
			} else {
				displayHintMessage(R.string.connect_failure);
			}
		}
	}

	/**
	 * Saves and clears the current page, creates a blank bitmap at canvas size, saves it under a
	 * time-stamped name and inserts it. Metadata is saved at once. The add button is disabled
	 * meanwhile, and the scribble layer is cleared at the end.
	 */
	private void insertNewPage() {
		// disable button
		addPageBtn.setEnabled(false);

		updateAndSaveModifiedCurrentPage();
		clearCurrentView();

		Bitmap blankBitmap = graphicProcessor.createBlankBitmap();

		int iMessageID = 0;
		if (blankBitmap != null) {
			Page newPage = new Page(FileUtils.getTimeStampFileName(".png"));
			iMessageID = savePageImageIntoFile(blankBitmap, newPage.getFilename());
			// 51001: image saving complete
			if (iMessageID == 51001) {
				/*
				 * Case1 : Adding one new page to the existing pages.
				 * Description : If there are one or more pages inside workbook,
				 * insert the new page right after the current page
				 */
				/*
				 * Case2 : Adding one new page for the empty workbook.
				 * Description : If there are not any pages inside workbook, add
				 * the new page at the current page index
				 */
				List<Page> pageList = currentWorkbook.getPageList();
				// For example, pages A and B at index 0 put the new page at 1, and the index
				// becomes 1. An empty list adds at currentPageIndex without changing it.
				pageList.add(currentWorkbook.getPageList().size() == 0 ? currentPageIndex
						: ++currentPageIndex, newPage);
				workbookSynchronizer.savePageMetaToFile();

				// display new page
				BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
				pageImageView.setImageBitmap(blankBitmap);
				updateDisplayPageNum(currentPageIndex + 1, currentWorkbook
						.getPageList().size());
				// save text boxes info and set content folder path
				pageContentSynchronizer.saveTextBoxList();
				// The old page's text boxes are saved before the folder switches to the new page.
				pageContentSynchronizer.setPageContentFolderPath(newPage.getFilename());

				StorageInfoUtils.reportPrimaryExternalStorageFreeSpace();
			} else if (iMessageID != 41005) {
				displayHintMessage(R.string.new_page_failure);
			}
		} else {
			displayOutOfMemoryHintMessage();
		}

		// enable button
		addPageBtn.setEnabled(true);

		changeToClearScribbleEditMode();
	}

	/**
	 * Loads the photo, shrinks it to the requested size when the sizes differ and rotates it. Mode
	 * 25001 puts it in the drag panel; 25002 does so over a new blank page; 25003 composes it onto
	 * a new saved page; any other mode does nothing. The ".jpg" part of the name becomes ".png".
	 */
	public void insertPhotoPage(String strFileName, int iOrientation,
			CameraSizeP pfSize, int iPhotoOperationMode) {
		Bitmap bitmap = GraphicUtils.loadFileToBitmap(photoPath + strFileName);
		messageID = GraphicUtils.getStaticMessageID();
		if (bitmap == null) {
			// 54005: memory error
			if (messageID == 54005) {
				displayHintMessage(R.string.memory_error_suggestion);
			} else {
				displayHintMessage(R.string.new_photo_page_failure);
			}
			return;
		}

		// shrink bitmap
		if (!(bitmap.getWidth() == pfSize.photoWidth && bitmap.getHeight() == pfSize.photoHeight)) {
			Bitmap shrinkedBitmap = ViewGraphicProcess
					.shrinkBitmap(bitmap, pfSize.photoWidth, pfSize.photoHeight);
			if (shrinkedBitmap != null) {
				bitmap = shrinkedBitmap;
			}
		}

		// rotate bitmap
		Bitmap rotatedBitmap = ViewGraphicProcess.rotateBitmap(bitmap,
				iOrientation);
		// When rotation fails, the unrotated bitmap is used and a memory hint is shown.
		if (rotatedBitmap == null) {
			rotatedBitmap = bitmap;
			displayHintMessage(R.string.memory_error_suggestion);
		}

		// handle photo page by operation mode
		int resultMessageID = 51002;
		if (iPhotoOperationMode == 25001) {
			// insert drag photo: display drag bar
			changeToImageEditMode();
			dragPanelBuilder.loadImagePreviewFromFileOrBitmap(null,
					rotatedBitmap);
			resultMessageID = 51001;
		} else if (iPhotoOperationMode == 25002) {
			// insert drag photo in new page: display drag bar
			changeToImageEditMode();
			dragPanelBuilder.loadImagePreviewFromFileOrBitmap(null,
					rotatedBitmap);

			updateAndSaveModifiedCurrentPage();
			clearCurrentView();

			Bitmap blankBitmap = graphicProcessor.createBlankBitmap();

			if (blankBitmap != null) {
				String strCompositeFileName = strFileName.replace(".jpg", ".png");
				resultMessageID = savePageImageIntoFile(blankBitmap,
									strCompositeFileName);
				if (resultMessageID == 51001) {
					// display page
					BitmapRecycleUtils
							.recycleBitmapInsideImageView(pageImageView);
					pageImageView.setImageBitmap(blankBitmap);
					// ++currentPageIndex inserts the new page right after the current one.
					currentWorkbook.getPageList().add(++currentPageIndex,
							new Page(strCompositeFileName));
					updateDisplayPageNum(currentPageIndex + 1, currentWorkbook
							.getPageList().size());

					// save text box use to create folder
					pageContentSynchronizer.saveTextBoxList();
					pageContentSynchronizer
							.setPageContentFolderPath(strCompositeFileName);
					StorageInfoUtils.reportPrimaryExternalStorageFreeSpace();
				}
			}
		} else if (iPhotoOperationMode == 25003) {
			// insert composite photo in new page
			updateAndSaveModifiedCurrentPage();
			clearCurrentView();

			// Prepares the processor for the composite below. The returned bitmap is not kept.
			graphicProcessor.createBlankBitmap();

			// compose two bitmap
			Bitmap compositeBitmap = graphicProcessor.getCompositeBitmap(
					rotatedBitmap, 6802, -1f);

			if (compositeBitmap != null) {
				String strCompositeFileName = strFileName.replace(".jpg", ".png");
				resultMessageID = savePageImageIntoFile(compositeBitmap,
						strCompositeFileName);
				if (resultMessageID == 51001) {
					// display page
					BitmapRecycleUtils
							.recycleBitmapInsideImageView(pageImageView);
					pageImageView.setImageBitmap(compositeBitmap);
					currentWorkbook.getPageList().add(++currentPageIndex,
							new Page(strCompositeFileName));
					updateDisplayPageNum(currentPageIndex + 1,
							currentWorkbook.getPageList().size());

					StorageInfoUtils
							.reportPrimaryExternalStorageFreeSpace();
				}
			}
		} else {
			resultMessageID = 51001;
		}

		// 41005 was already shown inside savePageImageIntoFile.
		if (resultMessageID != 51001
				&& resultMessageID != 41005) {
			displayHintMessage(R.string.new_photo_page_failure);
		}
	}

	public void appendPageMeta(String newPageFileName) {
		// Adds only metadata, at the end of the list; no image or file is written.
		currentWorkbook.getPageList().add(new Page(newPageFileName));
	}

	/**
	 * Flattens the page. When any layer holds changes and pages exist, it copies the page bitmap
	 * and draws all four layers on it; otherwise it returns the bitmap shown in pageImageView.
	 * Returns null on failure.
	 */
	public Bitmap compositePageImage() {
		Bitmap currentPageBitmap = null, compositeBitmap = null;
		try {
			if ((dragPanelBuilder.dragPanelLoaded()
					|| dragImageCompositeView.isModified()
					|| pageContentSynchronizer.hasTextBox() || scribbleViewBuilder
					.isModified()) && currentWorkbook.getPageList().size() > 0) {
				currentPageBitmap = getCurrentPageBitmap();
				if (currentPageBitmap == null) {
					if (messageID == 54005) {
						displayHintMessage(R.string.memory_error_suggestion);
					} else {
						displayHintMessage(R.string.save_page_failure);
					}
				} else {
					// Mode 6802 is also used by the page save path.
					graphicProcessor.createExistedBitmap(currentPageBitmap,
							6802);
					graphicProcessor
							.setPageContentFolderPath(pageContentSynchronizer
									.getPageContentFolderPath());
					compositeBitmap = graphicProcessor.getCompositeBitmap(
							dragImageCompositeView.getViewBitmap(),
							dragPanelBuilder.getCurrentDragImage(),
							pageContentSynchronizer.getTextBoxList(),
							scribbleViewBuilder.getDrawingBitmap());
				}
			} else {
				compositeBitmap = ((BitmapDrawable) pageImageView.getDrawable())
						.getBitmap();
			}
		} catch (Exception e) {
			displayHintMessage(R.string.save_page_failure);
			e.printStackTrace();
		}

		// Only the working copy from getCurrentPageBitmap is recycled here.
		if (currentPageBitmap != null) {
			currentPageBitmap.recycle();
		}
		System.gc();

		SystemInfoUtils
				.reportMemoryUsage("compositePageImage : after clean bitmap");

		return compositeBitmap;
	}

	/**
	 * Update current page and save it into file. The page bitmap is composed
	 * into a newly allocated bitmap.
	 */
	public void updateAndSaveModifiedCurrentPage() {
		Bitmap currentPageBitmap = null;
		try {
			// An empty workbook has no page to save.
			if (currentWorkbook.getPageList().size() > 0) {
				currentPageBitmap = getCurrentPageBitmap();
				if (currentPageBitmap == null) {
					if (messageID == 54005) {
						displayHintMessage(R.string.memory_error_suggestion);
					} else {
						displayHintMessage(R.string.save_page_failure);
					}
				} else {
					graphicProcessor.createExistedBitmap(currentPageBitmap,
							6802);
					// Only the composite view and the scribble layer are merged here; drag image
					// and text boxes are not drawn in, unlike in compositePageImage.
					saveCurrentPage(graphicProcessor.getCompositeBitmap(
							dragImageCompositeView.getViewBitmap(),
							scribbleViewBuilder.getDrawingBitmap()));
				}
			}
		} catch (Exception e) {
			displayHintMessage(R.string.save_page_failure);
			e.printStackTrace();
		}
		if (currentPageBitmap != null) {
			currentPageBitmap.recycle();
		}
		// The processor's resources are released after every attempt, even a failed one.
		graphicProcessor.cleanResources();
		System.gc();
	}

	/**
	 * Save modified current page into file
	 * 
	 * @param saveBitmap the page image to save; it is recycled afterwards
	 */
	public void saveCurrentPage(Bitmap saveBitmap) {
		// Writes to the file of the page at currentPageIndex. A null bitmap means the composite
		// failed, and the memory hint is shown.
		if (saveBitmap != null) {
			// This local messageID leaves the field of the same name unchanged.
			int messageID = savePageImageIntoFile(
					saveBitmap, currentWorkbook
							.getPageList().get(currentPageIndex).getFilename());
			if (messageID != 51001
					&& messageID != 41005) {
				displayHintMessage(R.string.save_page_failure);
			}
			saveBitmap.recycle();
		} else {
			displayOutOfMemoryHintMessage();
		}
	}

	/**
	 * Acts only when the composite view or the scribble layer changed. A worker thread saves the
	 * page, reloads its file and posts the result to a new ReloadCurrentPageUIHandler.
	 */
	public void reloadCurrentPage() {
		if (dragImageCompositeView.isModified() || scribbleViewBuilder.isModified()) {
			innerUIHandler = new ReloadCurrentPageUIHandler();
			new Thread() {
				@Override
				public void run() {
					updateAndSaveModifiedCurrentPage();
					tempPage = currentWorkbook.getPageList().get(
							currentPageIndex);
					tempImage = GraphicUtils.loadFileToBitmap(workbookPath
							+ tempPage.getFilename());
					// The message carries what 0, and arg1 holds the load result from
					// GraphicUtils. tempPage and tempImage pass the reloaded page from this worker
					// thread to the handler made on the UI thread.
					Message msg = innerUIHandler.obtainMessage(0);
					msg.arg1 = GraphicUtils.getStaticMessageID();
					innerUIHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Rebuilds a thumbnail from the full page file and returns true only for 51001. A missing file
	 * or failed shrink gives false without a hint, and 41005 shows the storage hint.
	 */
	private boolean savePageThumbnailToFile(String strFileName) {
		String imagePathName = workbookPath + strFileName;
		Bitmap webImage = GraphicUtils.loadFileToBitmap(imagePathName);
		String strSaveFileName;
		Bitmap saveBitmap;
		boolean bResult = false;

		if (webImage != null) {
			strSaveFileName = shrinkedWorkbookPath + strFileName;
			saveBitmap = ViewGraphicProcess
					.shrinkThumbnailBitmap(webImage);
			if (saveBitmap != null) {
				graphicProcessor.saveBitmapIntoFile(saveBitmap,
						strSaveFileName, 2);
				if (graphicProcessor.getMessageID() == 51001) {
					bResult = true;
				} else if (graphicProcessor.getMessageID() == 41005) {
					displayHintMessage(R.string.no_storage_space);
				}
				saveBitmap.recycle();
			}
		}

		return bResult;
	}

    /**
     * Saves the page and then its thumbnail, and returns 51001 for success, 41005 for no storage
     * or 51002 otherwise. If the page saves but the thumbnail fails for another reason, a blank
     * thumbnail is written; if that reports 51007, the page is listed as broken and the result
     * still counts as 51001.
     */
    public int savePageImageIntoFile(Bitmap targetBitmap, String targetFilename) {
        int messageID = 51002;
        if (graphicProcessor != null) {
            String imageFilePath = workbookPath + targetFilename;
            graphicProcessor.saveBitmapIntoFile(targetBitmap, imageFilePath, 2);
            messageID = (graphicProcessor != null) ? graphicProcessor.getMessageID() : 51002;
        }
        if (messageID == 51001) {
            String shrinkedImageFilePath = shrinkedWorkbookPath + targetFilename;
            // The thumbnail is made from the same bitmap just saved.
            Bitmap thumbnailBitmap = ViewGraphicProcess.shrinkThumbnailBitmap(targetBitmap);
            if (thumbnailBitmap != null) {
                graphicProcessor.saveBitmapIntoFile(thumbnailBitmap, shrinkedImageFilePath, 2);
                messageID = (graphicProcessor != null) ? graphicProcessor.getMessageID() : 51002;
                if ((messageID != 51001) && (messageID == 41005)) {
                    displayHintMessage(R.string.no_storage_space);
                }
                thumbnailBitmap.recycle();
                thumbnailBitmap = null;
            } else {
                messageID = 51002;
            }
            // Thumbnail could not be written: fall back to a blank thumbnail and mark the image as broken
            if ((messageID != 51001) && (messageID != 41005)) {
                displayOutOfMemoryHintMessage();
                graphicProcessor.createBlankThumbnail(shrinkedImageFilePath);
                if (graphicProcessor.getMessageID() == 51007) {
                    workbookSpaceSynchronizer.addBrokenImageFileToList(targetFilename);
                    messageID = 51001;
                } else {
                    messageID = 51002;
                }
            }
        } else if (messageID == 41005) {
            displayHintMessage(R.string.no_storage_space);
        }
        return messageID;
    }

    /**
     * Saves the drag image and the page, clears the view and moves the index by one within bounds,
     * then loads it through gotoPage, which skips a second save. For example, index 4 of 5 pages
     * forward stays at 4, shows the last-page toast and reloads page 4.
     */
    private void traversePage(int traveseDirection) {
        saveDragImage();
        updateAndSaveModifiedCurrentPage();
        clearCurrentView();
        if (traveseDirection == 1) {
            if ((currentPageIndex + 1) >= currentWorkbook.getPageList().size()) {
                toastMessage.makeText(getApplicationContext(), R.string.already_last_page, Toast.LENGTH_SHORT).show();
            } else {
                currentPageIndex++;
            }
        } else if (traveseDirection == 2) {
            if (currentWorkbook.getPageList().size() > 0) {
                if (currentPageIndex > 0) {
                    currentPageIndex--;
                } else {
                    toastMessage.makeText(getApplicationContext(), R.string.already_fist_page, Toast.LENGTH_SHORT).show();
                }
            }
        }
        gotoPage(currentPageIndex, traveseDirection);
    }

    /**
     * Direction 0 makes the private overload save and clear the current page first.
     */
    public boolean gotoPage(int pageIndex) {
        return gotoPage(pageIndex, 0);
    }

    /**
     * Does nothing when the list is empty or the index is past the end. The pressed direction
     * button stays disabled until the load arrives. Decoding runs on a worker thread, and the
     * handler made here puts up the image, updates the page number and swaps the text-box folder.
     */
    private boolean gotoPage(final int pageIndex, final int direction) {
        if ((currentWorkbook.getPageList().size() > 0) && (pageIndex < currentWorkbook.getPageList().size())) {
            if (direction == 0) {
                saveDragImage();
                updateAndSaveModifiedCurrentPage();
                clearCurrentView();
            }
            if (direction == 1)
                nextBtn.setEnabled(false);
            if (direction == 2)
                prevBtn.setEnabled(false);

            displayLoadPageProgressDialog(R.string.wait_for_load_page, innerUIHandler);
            Thread loadPageThread = new Thread() {
                public void run() {
                    // The page file is decoded on a background thread. The previous tempImage is
                    // still shown, so it is left to be recycled on the UI thread with the view.
                    tempPage = (Page) currentWorkbook.getPageList().get(pageIndex);
                    String pageFilePath = workbookPath + tempPage.getFilename();
                    tempImage = GraphicUtils.loadFileToBitmap(pageFilePath);
                    Message loadPageMessage = innerUIHandler.obtainMessage(989101);
                    loadPageMessage.arg1 = GraphicUtils.getStaticMessageID();
                    innerUIHandler.sendMessage(loadPageMessage);
                }
            };
            innerUIHandler = new Handler() {
                public void handleMessage(Message loadPageMessage) {
                    closeLoadPageProgressDialog();
                    if (direction == 1)
                        nextBtn.setEnabled(true);
                    if (direction == 2)
                        prevBtn.setEnabled(true);
                    if (tempImage != null) {
                        if (isAlterScribbleDrawMode)
                            scribbleViewBuilder.recycleBitmap();
                        // Records success for the next caller of gotoPage.
                        loadPageFromFileResult = true;
                        BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
                        pageImageView.setImageBitmap(tempImage);
                        currentPageIndex = pageIndex;
                        updateDisplayPageNum(currentPageIndex + 1, currentWorkbook.getPageList().size());
                        // The old page's text boxes are saved before the folder switches to the
                        // loaded page.
                        pageContentSynchronizer.saveTextBoxList();
                        pageContentSynchronizer.setPageContentFolderPath(tempPage.getFilename());
                        pageContentSynchronizer.loadTextBoxList();
                        textViewStackHandler.loadAllTextViews();
                    } else {
                        loadPageFromFileResult = false;
                        if (loadPageMessage.arg1 == 54005) {
                            displayHintMessage(R.string.memory_error_suggestion);
                        } else {
                            displayHintMessage(R.string.load_page_failure);
                        }
                    }
                }
            };
            // Started once its handler exists, which the thread posts the loaded page to.
            loadPageThread.start();

            // Runs right away, before the load finishes.
            changeToClearScribbleEditMode();
        }
        // Returns the flag as it stands now; this load's handler sets it later.
        return loadPageFromFileResult;
    }

    /**
     * Mode 101 with the clean-page text; the dialog handler acts on the choice.
     */
    public void confirmToCleanPage() {
        String confirmText = this.getText(R.string.confirm_to_clean_page).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 101, confirmText);
    }

    /**
     * Replaces the page file with a blank bitmap. Only after the save succeeds does it show that
     * bitmap and delete the page's text content.
     */
    public void cleanCurrentPage() {
        tempPage = (Page) currentWorkbook.getPageList().get(currentPageIndex);
        tempImage = graphicProcessor.createBlankBitmap();
        if (tempImage != null) {
            int operationStatus = savePageImageIntoFile(tempImage, tempPage.getFilename());
            if (operationStatus == 51001) {
                BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
                pageImageView.setImageBitmap(tempImage);

                pageContentSynchronizer.deletePageContentFolder();
                pageContentSynchronizer.clearTextBoxList();
            } else if (operationStatus != 41005) {
                displayHintMessage(R.string.save_page_failure);
            }
        }
    }

    /**
     * Only modified layers are cleared, but text views are always removed.
     */
    public void clearCurrentView() {
        if (dragImageCompositeView.isModified()) {
            dragImageCompositeView.clearView();
        }
        textViewStackHandler.clearAllTextViews();
        if (scribbleViewBuilder.isModified()) {
            scribbleViewBuilder.clearDraw();
        }
    }

    public void confirmToDeletePage() {
        String confirmText = this.getText(R.string.confirm_to_delete_page).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 102, confirmText);
    }

    /**
     * With two or more pages it deletes the page file, thumbnail and text content, removes the
     * entry, saves metadata and shows the page now at that index, or the one before it when the
     * last page was deleted. For example, deleting index 2 of 3 moves to index 1. One page is
     * blanked instead.
     */
    public void deleteCurrentPage() {
        if (currentWorkbook.getPageList().size() > 1) {
            Page brokenImagePage = (Page) currentWorkbook.getPageList().get(currentPageIndex);
            FileUtils.deleteFile(workbookPath + brokenImagePage.getFilename());
            FileUtils.deleteFile(shrinkedWorkbookPath + brokenImagePage.getFilename());

            pageContentSynchronizer.deletePageContentFolder();
            pageContentSynchronizer.clearTextBoxList();

            currentWorkbook.getPageList().remove(currentPageIndex);
            workbookSynchronizer.savePageMetaToFile();
            if (currentWorkbook.getPageList().size() == currentPageIndex) {
                currentPageIndex--;
                tempPage = (Page) currentWorkbook.getPageList().get(currentPageIndex);
            } else if (currentWorkbook.getPageList().size() > 0) {
                tempPage = (Page) currentWorkbook.getPageList().get(currentPageIndex);
            }
            if (tempPage != null) {
                String pageFilePath = workbookPath + tempPage.getFilename();
                tempImage = GraphicUtils.loadFileToBitmap(pageFilePath);
                messageID = GraphicUtils.getStaticMessageID();
                if (tempImage != null) {
                    BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
                    pageImageView.setImageBitmap(tempImage);
                    updateDisplayPageNum(currentPageIndex + 1, currentWorkbook.getPageList().size());
                    pageContentSynchronizer.setPageContentFolderPath(tempPage.getFilename());
                    pageContentSynchronizer.loadTextBoxList();
                    textViewStackHandler.loadAllTextViews();
                } else if (messageID == 54005) {
                    displayHintMessage(R.string.memory_error_suggestion);
                } else {
                    displayHintMessage(R.string.load_page_failure);
                }
            }
        } else if (currentWorkbook.getPageList().size() == 1) {
            cleanCurrentPage();
        }
    }

    public void confirmToDeleteWorkbookPages() {
        String confirmText = this.getText(R.string.confirm_to_delete_workbook_page).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 103, confirmText);
    }

    /**
     * Delegates to the workbook dialog, which must have been opened by displayWorkbookDialog.
     */
    public void deleteWorkbookPages() {
        workbookDialogHandler.deleteworkbookPages();
    }

    public void confirmToDeleteAllWorkbookPages() {
        String confirmText = this.getText(R.string.confirm_to_delete_all_workbook_page).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 104, confirmText);
    }

    public void deleteAllWorkbookPages() {
        workbookDialogHandler.deleteAllWorkbookPages();
    }

    public void confirmToLogout() {
        String confirmText = this.getText(R.string.confirm_to_logout).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 106, confirmText);
    }

    /**
     * Only class mode (62003) shows the logout hint; every other mode asks to exit.
     */
    public void promptToLogout() {
        if (hiTeachMode == 62003) {
            String promptText = this.getText(R.string.hint_to_logout).toString();
            commonDialogHandler = new CommonDialogHandler(this);
            commonDialogHandler.createDialog(this, 107, promptText);
        } else {
            confirmToExit();
        }
    }

    public void confirmToExit() {
        String confirmText = this.getText(R.string.confirm_to_exit_program).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 105, confirmText);
    }

    /**
     * Text boxes are saved before the upload dialog opens.
     */
    private void displayUploadDialog() {
        pageContentSynchronizer.saveTextBoxList();
        String titleText = this.getText(R.string.upload_page_title).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 202, titleText);
    }

    public void confirmToUploadFile() {
        String titleText = this.getText(R.string.upload_file_title).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 203, titleText);
    }

    /**
     * Names the pack "<time>_<deviceOID>_9999_PageCollection.apack" in uploadPath, pauses page
     * downloads and starts an UploadThread in mode 1001 with the chosen pages' file names. A
     * target of -1 shares with fixedModeGID instead. Message 63001 turns downloads back on.
     */
    public void uploadMultiplePages(int uploadTargetID, List<Integer> pageIndexList) {
        String uploadFilename = DateUtils.getCurrentDateString("yyyyMMddhhmmssSSS") + "_" + deviceOID + "_9999_PageCollection";
        String uploadPackPath = uploadPath + uploadFilename + ".apack";
        uploadThread = new UploadThread(uploadFTPClient, ebookClient, mainThreadHandler, uploadTimeout);
        displayUploadProgressDialog(R.string.wait_for_upload_page, uploadThread.getThreadHandler());
        downloadPageThread.setEnableProcess(false);
        List<String> pageFilenameList = new ArrayList<>();
        for (Integer pageIndex : pageIndexList) {
            pageFilenameList.add(((Page) currentWorkbook.getPageList().get(pageIndex.intValue())).getFilename());
        }
        uploadThread.setupInputData(1001, null, null, uploadPackPath, uploadFilename);
        // -1 means the pages are shared within the fixed mode group
        if (uploadTargetID != -1) {
            uploadThread.setupExtraInputDataForMultiplePageUpload(pageFilenameList, workbookPath, uploadPath, graphicProcessor, uploadTargetID);
        } else {
            uploadThread.setupExtraInputDataForMultiplePageShare(pageFilenameList, workbookPath, uploadPath, graphicProcessor,
                    fixedModeGID);
        }
        uploadThread.setUploadRetryDelay(uploadRetryDelay);
        uploadThread.start();
    }

    /**
     * Keeps the picked file's extension with its dot, so "notes.pdf" uploads as
     * "<time>_<deviceOID>_9999_File.pdf". A name without a dot gets no extension.
     */
    public void uploadFile() {
        String selectedFilename = new File(getUploadFilePath()).getName();
        int extensionIndex = selectedFilename.lastIndexOf('.');
        String fileExtension = (extensionIndex >= 0) ? selectedFilename.substring(extensionIndex) : "";
        String uploadFilename = DateUtils.getCurrentDateString("yyyyMMddhhmmssSSS") + "_" + deviceOID + "_9999_File" + fileExtension;
        String uploadFilePath = uploadPath + uploadFilename;
        uploadThread = new UploadThread(uploadFTPClient, ebookClient, mainThreadHandler, uploadTimeout);
        displayUploadProgressDialog(R.string.wait_for_upload_file, uploadThread.getThreadHandler());
        downloadPageThread.setEnableProcess(false);
        uploadThread.setupInputData(1002, getUploadFilePath(), uploadFilePath, null, uploadFilename);
        uploadThread.setUploadRetryDelay(uploadRetryDelay);
        uploadThread.start();
    }

    /**
     * Flattens the page and saves it as "<name>_0.png" plus a pack file. Only when both report
     * 51001 does it disable the demo button and start an UploadThread in mode 1003; message 63001
     * enables the button again.
     */
    private void uploadDemoPage() {
            String uploadFilename = DateUtils.getCurrentDateString("yyyyMMddhhmmssSSS");
            uploadFilename += ("_" + deviceOID + "_9999_PageCollection");
            String uploadThumbPath = uploadPath + uploadFilename + "_0.png";
            String uploadPackPath = uploadPath + uploadFilename + ".apack";

            Bitmap demoPageBitmap = compositePageImage();
            if (demoPageBitmap != null){
                graphicProcessor.saveBitmapIntoFile(demoPageBitmap, uploadThumbPath, 2);
                System.gc();
                if (graphicProcessor.getMessageID() != 51001) {
                    if (graphicProcessor.getMessageID() == 41005) {
                        toastMessage.setText(this.getText(R.string.no_storage_space));
                    } else {
                        toastMessage.setText(this.getText(R.string.save_page_failure));
                    }
                    toastMessage.show();
                }else{
                    graphicProcessor.savePackFile(uploadPackPath);
                    if (graphicProcessor.getMessageID() != 51001){
                        toastMessage.setText(R.string.save_page_failure);
                        toastMessage.show();
                    }else{
                        demoUploadBtn.setEnabled(false);
                        demoUploadBtn.setClickable(false);
                        uploadThread = new UploadThread(uploadFTPClient, ebookClient, mainThreadHandler, uploadTimeout);
                        displayUploadProgressDialog(R.string.wait_for_upload_demo_page, uploadThread.getThreadHandler());
                        downloadPageThread.setEnableProcess(false);
                        uploadThread.setupInputData(1003, null, uploadThumbPath, uploadPackPath, uploadFilename);
                        uploadThread.setUploadRetryDelay(uploadRetryDelay);
                        uploadThread.start();
                    }
                }
            }else{
                toastMessage.setText(R.string.save_page_failure);
                toastMessage.show();
            }
    }

    /**
     * In image mode it unloads a loaded drag panel or undoes the last drag image, and removes the
     * selected text view. In scribble mode it undoes a stroke when the layer is modified.
     */
    private void handleUndo() {
        if (editMode == IMAGE_EDIT_MODE) {
            if (dragPanelBuilder.dragPanelLoaded()) {
                dragPanelBuilder.unloadDragPanel();
            } else {
                dragPanelBuilder.undoDragImage();
            }
            textViewStackHandler.removeSelectedTextView();
        }
        if (editMode == SCRIBBLE_EDIT_MODE) {
            sideMenuHandler.changeMenuButtonPressedState(R.id.paintStyleMenuBtn);
            if (scribbleViewBuilder.isModified()) {
                scribbleViewBuilder.undoDraw();
            }
        }
    }

    /**
     * Redo acts only on the scribble layer, and only when isModified reports true.
     */
    private void handleRedo() {
        if (scribbleViewBuilder.isModified()) {
            scribbleViewBuilder.redoDraw();
        }
    }
    //--------------------------------------------------------------------------------
    // Update and change UI to offline or online mode
    //--------------------------------------------------------------------------------
    private void updateAndChangeUIToOffline(boolean offlineStatus) {
        // The side buttons only change their background here; the bottom panel is switched
        // separately below.
        isOffline = offlineStatus;
        settingMenuBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        selectBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        paintStyleMenuBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        eraserMenuBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        textBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        polygonMenuBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        paletteMenuBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        addPageBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        scaleMenuBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        changeBottomPanelUIForOfflineMode(offlineStatus);
    }

    /**
     * Offline gives alpha 100 and INVISIBLE, which keeps the layout space; online gives 255 and
     * VISIBLE.
     */
    private void changeBottomPanelUIForOfflineMode(boolean offlineStatus) {
        uploadBtn.setAlpha((offlineStatus) ? DISABLE_ALPHA : NORMAL_ALPHA);
        sendTextDialogBtn.setAlpha((offlineStatus) ? DISABLE_ALPHA : NORMAL_ALPHA);
        sendIRSDialogBtn.setAlpha((offlineStatus) ? DISABLE_ALPHA : NORMAL_ALPHA);
        sendUnderstandBtn.setAlpha((offlineStatus) ? DISABLE_ALPHA : NORMAL_ALPHA);
        sendNotUnderstandBtn.setAlpha((offlineStatus) ? DISABLE_ALPHA : NORMAL_ALPHA);
        understandBtnLayout.setAlpha((offlineStatus) ? DISABLE_ALPHA : NORMAL_ALPHA);
        uploadBtn.setVisibility((offlineStatus) ? View.INVISIBLE : View.VISIBLE);
        sendTextDialogBtn.setVisibility((offlineStatus) ? View.INVISIBLE : View.VISIBLE);
        sendIRSDialogBtn.setVisibility((offlineStatus) ? View.INVISIBLE : View.VISIBLE);
        sendUnderstandBtn.setVisibility((offlineStatus) ? View.INVISIBLE : View.VISIBLE);
        sendNotUnderstandBtn.setVisibility((offlineStatus) ? View.INVISIBLE : View.VISIBLE);
        this.findViewById(R.id.understandLayout).setVisibility((offlineStatus) ? View.INVISIBLE : View.VISIBLE);
    }

	/**
	 * Mode 62002 hides the IRS and understand buttons. 62001 and 62003 show IRS, and show
	 * understand unless compatibility is 61002. Other modes leave visibility as it is.
	 */
	private void changeUIForHiTeachMode(){
		if(hiTeachMode == 62002){
			sendIRSDialogBtn.setVisibility(View.GONE);
			sendUnderstandBtn.setVisibility(View.GONE);
			sendNotUnderstandBtn.setVisibility(View.GONE);
			understandBtnLayout.setVisibility(View.GONE);
		}else if(hiTeachMode == 62001 ||
				hiTeachMode == 62003){
			sendIRSDialogBtn.setVisibility(View.VISIBLE);
			if(hiTeachCompatibility == 61002){
				sendUnderstandBtn.setVisibility(View.GONE);
				sendNotUnderstandBtn.setVisibility(View.GONE);
				understandBtnLayout.setVisibility(View.GONE);
			}else{
				sendUnderstandBtn.setVisibility(View.VISIBLE);
				sendNotUnderstandBtn.setVisibility(View.VISIBLE);
				understandBtnLayout.setVisibility(View.VISIBLE);			
			}			
		}
		if(hiTeachMode == 62002 ||
				hiTeachCompatibility == 61002){
			updateDisplayGroupName("");
		}
	}
	
	/**
	 * Hides the demo button and unloads the IRS and message dialogs.
	 */
	private void closePendingDialog() {
		displayAnimatedDemoUploadButton(false);
		irsDialogHandler.unloadDialog();
		sendNRecvMessageDialogHandler.unloadDialog();
	}
	
	private void hideUndoUI(boolean hide) {
		undoBtn.setVisibility(hide ? View.GONE : View.VISIBLE);
		redoBtn.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/**
	 * Undoes displayProgressHintAndDisableButtons and also gives the bottom panel its online look,
	 * whatever isOffline holds.
	 */
	private void hideProgressHintAndEnableButtons(){
		hintMessageBar.setText("");
		hintMessageBar.setVisibility(View.INVISIBLE);
		hintProgressBar.setVisibility(View.INVISIBLE);
		nextBtn.setEnabled(true);
		prevBtn.setEnabled(true);
		cameraBtn.setEnabled(true);
		galleryBtn.setEnabled(true);		
		nextBtn.setAlpha(NORMAL_ALPHA);
		prevBtn.setAlpha(NORMAL_ALPHA);
		cameraBtn.setAlpha(NORMAL_ALPHA);
		galleryBtn.setAlpha(NORMAL_ALPHA);
		changeBottomPanelUIForOfflineMode(false);
	}
	
	/**
	 * Shows the version in a simple alert that the long press on settings opens.
	 */
	private void displayVersionDialog() {
		String appInfo = "           Version " + versionName;
		appInfo += "\n\n     Copyright(C) 2013-2016, EXAMPLECO   \n"
				+ "            www.exampleco.example         \n                        ";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("          HiLearning Android");
		builder.setMessage(appInfo);
		builder.setPositiveButton(R.string.version_confirm_btn_text,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
	/**
	 * Records the state and lets LockInternetThread apply it.
	 */
	private void lockInternetAccess(boolean lockDevice) {
		isLockDevice = lockDevice;
		LockInternetThread lockInternetThread = new LockInternetThread(this);
		lockInternetThread.setLockInternet(lockDevice);
		lockInternetThread.start();
	}
	
	/**
	 * lightValue is the colour resource used as background, so one overlay serves both the black
	 * and the freeze states.
	 */
	private void enableBlackScreen(boolean enable, int lightValue) {
		blackScreenLayout.setBackgroundResource(lightValue);
		blackScreenLayout.invalidate();
		this.enableBlackScreen(enable);
	}

	/**
	 * While the overlay is up it hides any open common, config and file dialogs and the input
	 * keyboards. When it goes the dialogs are shown again, but the keyboards are not restored.
	 */
	private void enableBlackScreen(boolean enable){
		if (enable) {			
			if (commonDialogHandler != null) {
				if (!commonDialogHandler.isClosed()) {
					commonDialogHandler.hideDialog(true);
				}
			}
			if (configDialogHandler != null) {
				if (!configDialogHandler.isClosed()) {
					configDialogHandler.hideDialog(true);
				}
			}
			if (fileBrowserDialogBuilder != null) {
				if (!fileBrowserDialogBuilder.isClosed()) {
					fileBrowserDialogBuilder.hideDialog(true);
				}
			}
			if(irsNoteDialogHandler != null){
				irsNoteDialogHandler.hideInputKeyboard();
			}
			if(dragTextEditDialogHandler != null){
				dragTextEditDialogHandler.hideInputKeyboard();
			}
		} else {
			if (commonDialogHandler != null) {
				if (!commonDialogHandler.isClosed()) {
					commonDialogHandler.hideDialog(false);
				}
			}
			if (configDialogHandler != null) {
				if (!configDialogHandler.isClosed()) {
					configDialogHandler.hideDialog(false);
				}
			}
			if (fileBrowserDialogBuilder != null) {
				if (!fileBrowserDialogBuilder.isClosed()) {
					fileBrowserDialogBuilder.hideDialog(false);
				}
			}
		}
		blackScreenLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
		isBlackScreen = enable;
	}
	
	/**
	 * The canvas starts as an exact copy of the display size.
	 */
	private void initializeCanvasDimension() {
		deviceDimension = UIHelper.getCurrentDisplayDimension(this);
		canvasDimension = new Point();
		canvasDimension.x = deviceDimension.x;
		canvasDimension.y = deviceDimension.y;
	}

	/**
	 * Widths and paddings come from integer resources; the result is shown on the field.
	 */
	private void setInitialDraggableViewMaxWidth() {
		Point screenDim = UIHelper.getCurrentDisplayDimension(this);
		int cellWidth = ResourceUtil.getResourceInteger(this,
				R.dimen.sideBarButtonWidth);
		int cellPaddingLeft = ResourceUtil.getResourceInteger(this,
				R.dimen.sideBarButtonLeftPadding);
		int cellPaddingRight = ResourceUtil.getResourceInteger(this,
				R.dimen.sideBarButtonRightPadding);
		draggableViewMaxWidth = screenDim.x - cellWidth - cellPaddingLeft
				- cellPaddingRight;
	}

	/**
	 * Acts only in scribble mode.
	 */
	public void startDrawScribbleView() {
		if (editMode == SCRIBBLE_EDIT_MODE)
			scribbleViewBuilder.startDraw();
	}

	public void stopDrawScribbleView() {
		if (editMode == SCRIBBLE_EDIT_MODE)
			scribbleViewBuilder.stopDraw();
	}

    /**
     * Acts only when drawing is async.
     */
    public void showDrawScribblrPreview(boolean showBtn) {
        if (isAsyncDraw)
            scribbleViewBuilder.showPreview(showBtn);
    }

	public void hideDrawScribbleView(boolean showBtn) {
		if (isAsyncDraw)
			scribbleViewBuilder.hide(showBtn);
	}

    /**
     * Also wipes the scribble layer, which page switches and new pages rely on.
     */
    public void changeToClearScribbleEditMode(){
        changeToScribbleEditMode();
        scribbleViewBuilder.clearDraw();
    }

	/**
	 * Marks paint style pressed, restarts drawing and hides the selected text border. Async mode
	 * also hides undo and redo.
	 */
	public void changeToScribbleEditMode(){
		editMode = SCRIBBLE_EDIT_MODE;
		sideMenuHandler.changeMenuButtonPressedState(R.id.paintStyleMenuBtn);
        scribbleViewBuilder.startDraw();
        textViewStackHandler.hideSelectedTextViewBorder(true);

        if(isAsyncDraw)
        	hideUndoUI(true);        
	}
    
	/**
	 * Marks select pressed, stops drawing, shows the selected text border, shows undo and redo in
	 * async mode and ends text selection mode.
	 */
	public void changeToImageEditMode(){
		editMode = IMAGE_EDIT_MODE;
		sideMenuHandler.changeMenuButtonPressedState(R.id.selectBtn);
        scribbleViewBuilder.stopDraw();
        textViewStackHandler.hideSelectedTextViewBorder(false);
        
        if(isAsyncDraw)
        	hideUndoUI(false);
        
        textViewStackHandler.isTextSelectMode = false;
	}

	public Point getDisplayDimension() {
		return canvasDimension;
	}

	public float getTabletToIWBRatio() {
		return tabletToIWBRatio;
	}

	public ScribbleView getDrawingView() {
		return scribbleViewBuilder;
	}

	/**
	 * Returns a mutable ARGB_8888 copy of the shown bitmap. On any exception it decodes the page
	 * file instead and records the load status in messageID. The result is also stored in
	 * tempImage.
	 */
	public Bitmap getCurrentPageBitmap() {
		tempImage = null;
		
		if (currentWorkbook.getPageList().size() > 0) {
			try {
				tempImage = ((BitmapDrawable) (pageImageView.getDrawable()))
						.getBitmap();
				tempImage = tempImage.copy(Bitmap.Config.ARGB_8888, true);
			} catch (Exception ex) {
				tempPage = (Page) currentWorkbook.getPageList().get(
						currentPageIndex);
				tempImage = GraphicUtils.loadFileToBitmap(workbookPath
						+ tempPage.getFilename());
				messageID = GraphicUtils.getStaticMessageID();
			}
		}

		return tempImage;
	}

	/**
	 * Hides the drag panel before its image is saved.
	 */
	public void saveDragImage() {
		dragPanelBuilder.hideDragPanel(true);
		dragPanelBuilder.saveDragImage();
	}

	public void unloadDragImage() {
		dragPanelBuilder.unloadDragPanel();
	}

	/**
	 * Config dialog in mode 201 with the pin code title and the current HiTeach mode.
	 */
	public void displayConfigPasswdDialog() {
		sideMenuHandler.hideSideMenu();
		
		String title = this.getText(R.string.login_pincode_title).toString();
		configDialogHandler = new ConfigDialogHandler(this, this.httpTimeout);
		configDialogHandler.setDebugMode(isDebugMode);
		configDialogHandler.createDialog(this, 201, title,
				this.hiTeachMode);
	}

	/**
	 * Creates the dialog when it is closed; otherwise switches the open one to the given frame.
	 */
	@Override
	public void displayLoginDialog(String inputID) {		
		if(loginDialogHandler != null){
			if(loginDialogHandler.isClosed()){
				loginDialogHandler.createDialog(inputID);
			}else{
				loginDialogHandler.showFrame(inputID);
			}
		}
	}

	@Override
	public void closeLoginDialog() {
		loginDialogHandler.closeDialog();
	}
	
	/**
	 * Kept in workbookDialogHandler so that the delete handlers can refresh its grid.
	 */
	public void displayWorkbookDialog() {
		String title = this.getText(R.string.workbook_selection_title)
				.toString();
		sideMenuHandler.hideSideMenu();

		workbookDialogHandler = new CommonDialogHandler(this);
		workbookDialogHandler.createDialog(this, 201,
				title);
	}

	/**
	 * Browsing starts at "/sdcard" and writes the chosen path into the hidden upload text, whose
	 * watcher checks the size.
	 */
	public void displayFileUploadBrowserDialog() {
		displayFileBrowserDialog(FILE_UPLOAD_DIALOG, "/sdcard",
				uploadFilePathText);
	}

	/**
	 * Loads at most once until logout, and only when there is no server mode (62000) or no login.
	 */
	public void loadUniversalWorkbook() {
		if(!universalWorkbookLoaded){
			universalWorkbookLoaded = true;
			if(hiTeachMode == 62000 || !isLogin)
				loadWorkbook(currentWorkbookNo);
		}
	}
	
	/**
	 * Class mode opens the user's last workbook; other modes open currentWorkbookNo.
	 */
	public void loadCurrentWorkbook() {
		if(hiTeachMode == 62003){	
			loadWorkbook(userInfoSynchronizer.getLastWorkbookNo());
		}else{
			loadWorkbook(currentWorkbookNo);
		}			
	}
	
	/**
	 * Also closes the loading and login progress dialogs, which ends the startup wait.
	 */
	public void loadWorkbook(int workbookNo) {
        printLog("HiLearningMainActivity - loadWorkbook:" + workbookNo);
		setCurrentWorkbook(workbookNo);
		updateWorkbookImposeName();
		closeLoadingDialog();
		closeLoginProgressDialog();		
	}
	/**
	 * Saves the current page, switches to the 1-based workbook and shows its last page. An empty
	 * or missing workbook gets a new blank page. Class mode saves the choice for the user, and the
	 * status thread's command processing is turned on at the end.
	 */
	public void setCurrentWorkbook(int workbookPosition){
		
		int workbookNo = workbookPosition;
		this.printLog("HiLearningMainActivity - setCurrentWorkbook:"+workbookNo);
		updateAndSaveModifiedCurrentPage();		
		clearCurrentView();

		currentWorkbookNo = workbookNo;
		if (hiTeachMode == 62003) {
			userInfoSynchronizer.updateUserLastWorkbook(workbookNo);
		}

		if (workbookSpaceSynchronizer.getWorkbook(workbookNo - 1) != null) {
			currentWorkbook = workbookSpaceSynchronizer.getWorkbook(workbookNo - 1);
			workbookSynchronizer.setCurrentWorkbookNo(workbookNo);			

            if (currentWorkbook.getPageList().size() > 0) {
            	// Opens at the last page, so 6 pages give index 5 and "06/06".
            	currentPageIndex = currentWorkbook.getPageList().size()-1;
                Page cuurentPage = (Page) currentWorkbook.getPageList().get(currentPageIndex);
                Bitmap currentBitmap = GraphicUtils.loadFileToBitmap(workbookPath+ cuurentPage.getFilename());

                BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
                pageImageView.setImageBitmap(currentBitmap);
                updateDisplayPageNum(currentPageIndex + 1, currentWorkbook.getPageList().size());

                // Text boxes of the page being left are saved before the new folder is set.
                pageContentSynchronizer.saveTextBoxList();
                if (currentBitmap != null) {
                    pageContentSynchronizer.setPageContentFolderPath(
                            cuurentPage.getFilename());
                    pageContentSynchronizer.loadTextBoxList();
                    textViewStackHandler.loadAllTextViews();
                } else {
                    messageID = GraphicUtils.getStaticMessageID();
                    if(messageID == 54005)
                        displayHintMessage(R.string.memory_error_suggestion);
                    else
                        displayHintMessage(R.string.load_page_failure);
                }
            } else {
                // empty workbook: start with a new page
            	currentPageIndex = 0;
            	insertNewPage();
            }
        }else{
           this.currentPageIndex = 0;
           insertNewPage();
        }
		
		changeToClearScribbleEditMode();
		checkServerStatusThread.setEnableProcessCommand(true);
	}
	
	/**
	 * currentWorkbookNo is 1-based into the name array, so 1 gives the first name.
	 */
	public void updateWorkbookImposeName(){		
		String[] workbookNames = getResources().getStringArray(R.array.workbookNameArray);		
		workbookImposeName.setText(workbookNames[currentWorkbookNo-1]);
	}

	public int getCurrentWorkbookNo() {
		return currentWorkbookNo;
	}

	public Bitmap[] getCurrentWorkbookShrinkImage() {
		return workbookSynchronizer.loadCurrentShrinkFiles();
	}

	/**
	 * Gives an empty array when the resource cannot be found.
	 */
	public String[] getWorkbookNames() {
		String[] workbookNames;

		try {
			workbookNames = getResources().getStringArray(R.array.workbookNameArray);
		} catch (Resources.NotFoundException ex) {
			workbookNames = new String[0];
		}

		return workbookNames;
	}

	public int[] getWorkbookPageCount() {
		return workbookSpaceSynchronizer.getWorkbookPageCounts();
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}
	
	@Override
	public String getDefaultPinCode() {
		return defaultPinCode;
	}

	@Override
	public String getPinCode() {
		return pinCode;
	}

	// NETWORK
	@Override
	public WifiManager getWifiManager() {
		return wifiManager;
	}

	@Override
	public UDPAccess getUDPListener() {
		return this.UDPListener;
	}

	/**
	 * Clears the collected services and builds a new adapter over the list. updateServiceList
	 * notifies it after each UDP message.
	 */
	@Override
	public ServiceListAdapter getServiceListAdapter() {
		serviceInfoCollector.initializeServiceInfoList();
		List<HostServiceInfo> hostServiceInfoList = serviceInfoCollector.getServiceInfoList();
		this.serviceListAdapter = new ServiceListAdapter(this,
				R.layout.service_list_item, hostServiceInfoList);

		this.serviceListAdapter.setListItemFieldResourceID(R.id.className, R.id.hostName,
				R.id.userName);
		this.serviceListAdapter.setListItemHiddenFieldResourceID(
				R.id.hiddenHostIP, R.id.hiddenServicePort);

		return this.serviceListAdapter;
	}

	@Override
	public void updateServiceList() {
		if (serviceListAdapter != null) {
			serviceListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Wires item fields, areas, triangle views and in and out shapes to layout resources.
	 */
	@Override
	public TextMessageListAdapter getTextMessageListAdapter(List<TextMessage> categoryList) {
		TextMessageListAdapter listAdapter = new TextMessageListAdapter(this, R.layout.message_list_item,
				categoryList);
		listAdapter.setListItemFieldResourceID(R.id.messageTitleText,
				R.id.messageText, R.id.messageReuseBtn);
		listAdapter.setListItemAreaResourceID(R.id.messageListItemLayout, R.id.messageTitleTextArea,
				R.id.messageTitleBtnArea, R.id.messageListItemArea);
		listAdapter.setListItemTriangleViewResourceID(R.id.inboundTriangleView, R.id.outBoundTriangleView);
		listAdapter.setListItemShapeResoureceID(R.drawable.messagelist_item_selector_shape,
				R.drawable.in_message_item_backgnd_shape, R.drawable.out_message_item_backgnd_shape);
		listAdapter.setListItemTriangleShapeResourceID(R.drawable.message_item_triangle_selector_shape,
				R.drawable.in_message_item_triangle_shape, R.drawable.out_message_item_triangle_shape);
		return listAdapter;
	}

	@Override
	public ConfigGroupListAdapter getGroupListAdapter(List<GroupInfo> groupList) {
		ConfigGroupListAdapter listAdapter = new ConfigGroupListAdapter(this,
				R.layout.config_group_list_item, groupList);
		listAdapter.setListItemFieldResourceID(R.id.configGID, R.id.configGroupName);

		return listAdapter;
	}

	@Override
	public ConfigStudentListAdapter getStudentListAdapter(List<StudentInfo> studentList) {
		ConfigStudentListAdapter listAdapter = new ConfigStudentListAdapter(this,
				R.layout.config_student_list_item, studentList);
		listAdapter.setListItemFieldResourceID(R.id.configSID, R.id.configGender,
				R.id.configStudentName);
		listAdapter.setResourceID(R.drawable.man_symbol, R.drawable.woman_symbol);

		return listAdapter;
	}

    /**
     * The widget is created with sender id 999104, the same id the roster-list reply maps to the
     * login dialog.
     */
    @Override
    public RosterSettingWidget getRosterSettingWidget(TextView sidField,
            Spinner genderSpinner, EditText nameField) {
        RosterSettingWidget rosterWidget = new RosterSettingWidget(this,
                sidField, genderSpinner, nameField, 999104, isDebugMode);
        rosterWidget.setRosterListTitleResID(R.string.sid_list_title,
                R.string.gid_list_title);
        rosterWidget.setRosterListItemFieldResID(R.id.configSID, R.id.configGID);
        
        return rosterWidget;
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

	/**
	 * The only place where logPath and screenshotPath are set.
	 */
	public void setCommonDirectory(String log, String screenShot) {
		logPath = log;
		screenshotPath = screenShot;
	}

	/**
	 * Each collaborator gets the paths only if it already exists; one created later does not
	 * receive them from this call.
	 */
	public void setWorkbookSpacePath(String metaPath, String workbook,
			String shrinkedWorkbook, String download, String upload,
			String photo) {
		this.metaPath = metaPath;
		workbookPath = workbook;
		shrinkedWorkbookPath = shrinkedWorkbook;
		uploadPath = upload;
		photoPath = photo;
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

	/**
	 * Returns the hidden upload text, or "" when it has no text.
	 */
	public String getUploadFilePath() {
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

	/**
	 * Saves the choice to preferences at once, and the IRS note dialog follows it.
	 */
	public void setAlterScribbleDrawMode(boolean enableAEM) {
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

	/**
	 * Compares with the mode held before the last 2101 message; preHiTeachMode starts at 62000.
	 */
	@Override
	public boolean isHiTeachModeChange() {
		return (preHiTeachMode != hiTeachMode);

	}

	@Override
	public boolean isLogin() {
		return isLogin;
	}

	@Override
	public boolean isWiFiEnable() {
		// Asks WifiManager directly on each call.
		return wifiManager.isWifiEnabled();
	}

	public boolean noCamera() {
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
		registerReceiver(networkStateReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void unRegisterNetworkStateReceiver() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is caught and logged.
		try {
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

	/**
	 * Keeps the pin-code flag, then applies the rest through the four-argument form.
	 */
	@Override
	public void updateConfiguration(String ip, String port, int did, int rid,
			boolean isQRScanedPinCodeCorrect) {
		this.isQRScanedPinCodeCorrect = isQRScanedPinCodeCorrect;
		updateConfiguration(ip, port, did, rid);
	}

	@Override
	public void updateConfiguration(String ip, String port, int did, int rid) {
		/*
		 * update serverIP and port
		 */
		this.serverIP = ip;
		// Applies the new address to the HTTP client, the host part to all three FTP clients, and
		// the ids to the clients, client info and both threads.
		this.serverPort = port;
		ebookClient.setServerIP(ip, port);
		/*
		 * Cut out IP from whole string
		 */   
		int delimIndex = ip.indexOf(":");
		// For example "host:8080" gives "host", and text without ':' is used whole.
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
		// Runs after serverIP, serverPort and deviceOID are updated, so the status thread and the
		// screenshot thread go on with the new settings. checkServerStatusThread,
		// sendScreenShotThread, hiTeachClientInfo and all three FTP clients must already exist,
		// or this method throws.
		checkServerStatusThread.initializeThreadAndServerStatus(ip, port, did,
				httpTimeout, isServerDebugMode);
		sendScreenShotThread.initializeThread(serverIP, serverPort, deviceOID, httpTimeout, isDebugMode);
		if (irsDialogHandler != null) {
			irsDialogHandler.updateDisplaySID();
		}
	}

	public void changeBottomPanelPressedState(boolean isImageButtonPressed) {
		bottomPanelPressedStateHandler
				.changeButtonPressedState(isImageButtonPressed);
	}

	/**
	 * true widens the IRS layout to the device width; false restores the XML width saved in
	 * initializeUI.
	 */
	public void changeIRSDialogDragLayoutDimension(boolean isSmallestDimension) {
		ViewGroup.LayoutParams dragLayoutParam = irsDialogDragLayout
				.getLayoutParams();
		if (isSmallestDimension) {
			dragLayoutParam.width = deviceDimension.x;
		} else {
			dragLayoutParam.width = irsDialogDragLayoutWidth;
		}
		irsDialogDragLayout.setLayoutParams(dragLayoutParam);
	}

	public void displayProgressDialogHint(int messageNum) {
		int messageSource = messageNum;
		// The text is wrapped in an h1 tag for the HTML-style dialog.
		String message = "<h1>" + getText(messageSource).toString() + "</h1>";
		progressDialog = UIHelper.createHTMLStyleProgressDialog(this, message);
	}

	/**
	 * Posts msgID with finalStepID in arg1 so that the dialog is dismissed on the UI thread, even
	 * when the call comes from a worker.
	 */
	public void hideProgressDialogHint(int msgID, int finalStepID) {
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
		// Reuses the single toast, so a new hint replaces the text of one still showing.
		toastMessage.setText(message);
		toastMessage.setGravity(gravity, 0, 0);
		toastMessage.show();
	}

	public void displayOutOfMemoryHintMessage() {
		toastMessage.setText(R.string.memory_error_suggestion);
		toastMessage.show();
	}

	public void logReceivedHiTeachMode() {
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

	/**
	 * True when the server version is exactly "1.8.0" or has no version text; any other text gives
	 * false.
	 */
	public boolean isOldEbookServer() {
		if (hiTeachServerInfo.getEbookServerVer().equals("1.8.0")
				|| hiTeachServerInfo.getEbookServerVer().equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Centres the toast. Codes without a mapping show an empty toast.
	 */
	@Override
	public void displayEbookServerStatus(int status, String exceptionInfo) {
		String errorMessage = getEbookServerStatusMessage(status, exceptionInfo);
		printLog("displayEbookServerStatus - errorMessage:" + errorMessage);
		toastMessage.setText(errorMessage);
		toastMessage.setGravity(Gravity.CENTER, 0, 0);
		toastMessage.show();
	}


	/**
	 * Closing it starts workbook init: 989201 when product usage is invalid, otherwise 989203 plus
	 * the settings frame. Touching outside does not close it.
	 */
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
		unConnectableDialog.setCanceledOnTouchOutside(false);
		unConnectableDialog.show();
	}

	/**
	 * Maps status codes to string resources. 41003 shows the exception text, and codes not listed
	 * give an empty string.
	 */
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

	/**
	 * Shows the text with a spinner and disables paging, camera and gallery, and gives the bottom
	 * panel its offline look until hideProgressHintAndEnableButtons runs.
	 */
	public void displayProgressHintAndDisableButtons(String message) {
		hintMessageBar.setText(message);
		hintMessageBar.setVisibility(View.VISIBLE);
		hintProgressBar.setVisibility(View.VISIBLE);
		nextBtn.setEnabled(false);
		prevBtn.setEnabled(false);
		cameraBtn.setEnabled(false);
		galleryBtn.setEnabled(false);
		nextBtn.setAlpha(DISABLE_ALPHA);
		prevBtn.setAlpha(DISABLE_ALPHA);
		cameraBtn.setAlpha(DISABLE_ALPHA);
		galleryBtn.setAlpha(DISABLE_ALPHA);
		changeBottomPanelUIForOfflineMode(true);
	}

	@Override
	public void displayLoginProgressDialog() {
		// Created only when none is open, so a second call does nothing.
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
		// Created only when none is open; closeLoadingDialog sets the field back to null.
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

	/**
	 * A new dialog on every call, bound to the given handler with code 989101.
	 */
	public void displayLoadPageProgressDialog(int messageID, Handler handler) {
		loadPageProgressDialogHandler = new CommonProgressDialogHandler(handler,
				989101);
		loadPageProgressDialogHandler.createDialog(this, getString(messageID));
	}

	public void closeLoadPageProgressDialog() {
		loadPageProgressDialogHandler.closeDialog();
	}

	/**
	 * Bound to the upload thread's handler with code 62001.
	 */
	public void displayUploadProgressDialog(int messageID, Handler handler) {
		uploadProgressDialogHandler = new CommonProgressDialogHandler(handler,
				62001);
		uploadProgressDialogHandler.createDialog(this, getString(messageID));
	}

	public void closeUploadProgressDialog() {
		uploadProgressDialogHandler.closeDialog();
	}

	public void enableDownloadPageThreadProcess() {
		downloadPageThread.setEnableProcess(true);
	}

	/**
	 * Ignored while the editor is open. Otherwise it turns off drag transform, hides the side menu
	 * and the message dialog and opens the editor at the touch point.
	 */
	public void ShowTextEditDialog(float eventX, float eventY) {
		if (dragTextEditDialogHandler.isDialogCreated()) {
			return;
		}
		dragPanelBuilder.enableTransform(false);
		sideMenuHandler.hideSideMenu();
		sendNRecvMessageDialogHandler.unloadDialog();
		scribbleViewBuilder.showPreview(true);
		dragTextEditDialogHandler.handleButtonClick(eventX, eventY);
	}

	/**
	 * Same steps for editing an existing box, passing mDensity on.
	 */
	public void ShowTextEditDialog(TextBox box) {

		if (dragTextEditDialogHandler.isDialogCreated()) {
			return;
		}
		dragPanelBuilder.enableTransform(false);
		sideMenuHandler.hideSideMenu();
		sendNRecvMessageDialogHandler.unloadDialog();
		scribbleViewBuilder.showPreview(true);
		dragTextEditDialogHandler.handleButtonClick(box, mDensity);
	}

	/**
	 * Gives the full stack trace as text for printLog.
	 */
	private String convertStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}

	// logging is disabled
	private void printLog(String msg)
	{
	}

	/**
	 * Required by an implemented interface; this activity leaves these three empty.
	 */
	@Override
	public void closeCommonProgressDialog() {
	}

	@Override
	public void displayCommonProgressDialog(int messageID) {
	}

	@Override
	public void displayCommonProgressDialog(String message) {
	}

	/**
	 * Handles every message from workers, receivers and dialogs on the UI thread, branching on
	 * msg.what; each branch logs its code's name.
	 */
	class MainThreadHandler extends Handler {
		private void printHandlerLog(String message) {
			printLog("    - mainThreadHandler handleMessage " + message);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 62001) {
				printHandlerLog("MSG_WIFI_CONNECTED");
			} else if (msg.what == 82201) {
				// Each UDP payload, or "" when obj is null, adds or refreshes a service entry.
				printHandlerLog("MSG_RECEIVE_UDP_DATA");
				String message = "";
				if (( msg.obj != null )) {
					message = msg.obj.toString();
				}
				serviceInfoCollector.addServiceInfo(message);
				updateServiceList();
			} else if (msg.what == 89101) {
				// Removes expired services and refreshes the list.
				printHandlerLog("MSG_UDP_DATA_INVALID");
				serviceInfoCollector.removeExpiredServiceInfo();
				updateServiceList();
			} else if (msg.what == 82202) {
				// Resets the service list after a receive failure.
				printHandlerLog("MSG_RECEIVE_DATA_FAIL");
				serviceInfoCollector.initializeServiceInfoList();
				updateServiceList();
			} else if (msg.what == 53504) {
				// Only result 700 marks product usage invalid.
				messageID = msg.arg1;
				if (messageID == 51801) {
					printHandlerLog("MSG_REPORT_CLIENT_INFO_FINISH - VALID_PRODUCT_USAGE");
					validProductUsage = true;
				} else if (messageID == 700) {
					printHandlerLog("MSG_REPORT_CLIENT_INFO_FINISH - ERROR_INVALID_PRODUCT_USAGE");
					validProductUsage = false;
				} else if (messageID == 2000) {
					printHandlerLog("MSG_REPORT_CLIENT_INFO_FINISH - ERROR_GENERAL_FAIL");
					validProductUsage = true;
				} else {
					printHandlerLog("MSG_REPORT_CLIENT_INFO_FINISH - other");
					validProductUsage = true;
				}
			} else if (msg.what == 52501) {
				// The init-data reply gives mode (arg1), status (arg2) and compatibility, then
				// picks the login flow.
				printHandlerLog("MSG_GET_HITEACH_INIT_DATA_FINISH");
				hiTeachMode = msg.arg1;
				messageID = msg.arg2;
				hiTeachCompatibility = (checkServerStatusThread != null) ? checkServerStatusThread.getHiTeachCompatibility() : 61001;

				if (isDebugMode == true) {
					logReceivedHiTeachMode();
				}

				setHiTeachMode(hiTeachMode);
				closeLoginProgressDialog();
				changeUIForHiTeachMode();
				//check DSC mode
				if (HiLearningPreferenceActivity.getHiTeachDSCMode(HiLearningMainActivity.this).equals("62004")
						&& hiTeachMode != 62000 && !loginDialogHandler.isClosed()) {
					// The DSC mode is reset to 0 once used. With no stored DSC pin code the pin
					// frame opens; otherwise the stored one is shown.
					HiLearningPreferenceActivity.setHiTeachDSCMode(HiLearningMainActivity.this, 0);
					if (HiLearningPreferenceActivity.getHiTeachDSCPincode(HiLearningMainActivity.this).equals("")) {
						loginDialogHandler.showFrame("DSC_PINCODE_FRAME");
					} else {
						loginDialogHandler.showDSCpincode();
					}
					return;
				}

				// Any mode other than 62000 passes the server info to the login dialog.
				if (hiTeachMode != 62000) {
					loginDialogHandler.updateHostServiceInfo(hiTeachServerInfo);
				}

				if (isWiFiEnable() == false) {
					displayUnConnectableDialog();

					startInitWorkbookSpaceThread(989201);
				} else {
					if (hiTeachMode == 62000) {
						displayUnConnectableDialog();
					} else if (hiTeachMode == 62003) {
						// Auto-login needs remember-password on, a stored user for this server and
						// device, and a non-empty saved password.
						if ((rememberPWD == true) &&
							(userInfoSynchronizer.setCurrentUserInfo(serverIP, deviceOID) == true) &&
							(userInfoSynchronizer.getUserPasswd().equals("") == false)) {
							displayLoginProgressDialog();
							loginDialogHandler.performAutoLogin();
							autoLoadWorkbook = true;
						} else {
							startInitWorkbookSpaceThread(989202);
							displayLoginDialog("AUTHENTICATION_FRAME");
						}
					} else if ((hiTeachMode == 62001) || (hiTeachMode == 62002)) {
						// Fixed modes send requests without authentication.
						ebookClient.setRequireAuth(false);

						if (messageID == 51402) {
							startInitWorkbookSpaceThread(989202);
							displayLoginDialog("AUTHENTICATION_FRAME");
						} else if (fixedModeAutoLogin == true) {
							// One-shot: cleared before it is acted on.
							fixedModeAutoLogin = false;
							if (loginDialogHandler.isClosed() == false) {
								loginDialogHandler.closeDialog();
							}
							startInitWorkbookSpaceThread(989201);
						} else if ((messageID == 51404) || (messageID == 51403)) {
							startInitWorkbookSpaceThread(989202);
						} else if (loginDialogHandler.isFixedModeLoginFlowDone() == true) {
							startInitWorkbookSpaceThread(989201);
						} else {
							if (isQRScanedPinCodeCorrect == true) {
								displayLoginDialog("AUTHENTICATION_FRAME");
							} else {
								displayLoginDialog("PINCODE_FRAME");
							}
						}
					}
				}
			} else if (msg.what == 52502) {
				// obj is comma-separated: status, token, user id, class password. For example
				// "51501,t,u1,p" logs in u1, and a status that is not a number becomes 2000.
				printHandlerLog("MSG_GET_ROSTER_TOKEN_FINISH");
				closeLoadingDialog();

				String message = msg.obj.toString();

				String[] infoArray = null;
				infoArray = message.split(",");

				try {
					if (infoArray.length > 0) {
						messageID = Integer.parseInt(infoArray[0]);
					}
				} catch (NumberFormatException e) {
					messageID = 2000;
				}
				String userToken = "";
				if (infoArray.length > 1) {
					userToken = infoArray[1];
				}

				if (infoArray.length > 2) {
					deviceOwnerUserID = infoArray[2];
				}

				if (infoArray.length > 3) {
					classModePassword = infoArray[3];
				}

				if (messageID == 51501) {
					isLogin = true;
					if (loginDialogHandler.isClosed() == false) {
						loginDialogHandler.closeDialog();
					}
					// arg1 and arg2 carry the new device id and roster id.
					updateConfiguration(serverIP, serverPort, msg.arg1, msg.arg2);
					checkServerStatusThread.setRequireAuth(true, userToken);
					ebookClient.setRequireAuth(true);
					ebookClient.setDeviceOwnerToken(userToken);
					checkServerStatusThread.authPassed();

					if (userInfoSynchronizer.setCurrentUserInfo(serverIP, deviceOID) == true) {
						// The class password is stored only when remember-password is on.
						userInfoSynchronizer.updateUserInfo(deviceOwnerUserID, (rememberPWD == true ? classModePassword : ""));
					} else {
						userInfoSynchronizer.addUserInfo(deviceOwnerUserID, (rememberPWD == true ? classModePassword : ""), serverIP, deviceOID);
					}

					userInfoSynchronizer.saveAllUserInfo();
				} else {
					if (loginDialogHandler.isClosed() == true) {
						loginDialogHandler.createDialog("AUTHENTICATION_FRAME");
					}

					// A failed login reopens the authentication frame if needed and shows the
					// mapped error text.
					loginDialogHandler.displayErrorMessage(getEbookServerStatusMessage(messageID, ""));
				}
			} else if (msg.what == 2000) {
				// Goes online and shows SID (arg2) and name (obj). When arg1 is not negative it
				// retargets the HTTP and screenshot clients. Class mode then re-inits the workbook
				// space.
				printHandlerLog("MSG_EBOOK_SERVER_UP");
				scaleImageLayoutHandler.unloadScaleImageLayout();
				updateAndChangeUIToOffline(false);
				if (msg.arg1 >= 0) {
					ebookClient.setDeviceOID(msg.arg1);
					if (sendScreenShotThread != null) {
						sendScreenShotThread.setEbookHTTPClientDeviceOID(msg.arg1);
					}
				}

				updateDisplayRosterInfo(msg.arg2, msg.obj.toString());
				if (irsDialogHandler != null) {
					irsDialogHandler.updateIRSNoteRosterInfo(msg.arg2, msg.obj.toString());
				}

				if (checkServerStatusThread != null) {
					checkServerStatusThread.initializeServerStatus();
				}

				textMessageSynchronizer.initialize();

				if (hiTeachMode == 62003) {
					startInitWorkbookSpaceThread(989201);
				}
			} else if (msg.what == 2001) {
				// Goes offline, closes dialogs, lifts the internet lock and the black screen.
				// Status 4000 shows the invalid-token hint.
				printHandlerLog("MSG_EBOOK_SERVER_DOWN");
				updateAndChangeUIToOffline(true);
				closePendingDialog();
				hideProgressHintAndEnableButtons();
				// Applied again because hideProgressHintAndEnableButtons just gave the bottom
				// panel its online look.
				changeBottomPanelUIForOfflineMode(true);
				if (isLockDevice == true) {
					lockInternetAccess(false);
				}

				if (isBlackScreen == true) {
					enableBlackScreen(false);
				}

				messageID = msg.arg2;
				if (messageID == 4000) {
					displayEbookServerStatus(messageID, "");
				}
			} else if (msg.what == 2101) {
				// For example, a switch between class 62003 and fixed 62001, in either direction,
				// asks the user to log in again.
				printHandlerLog("MSG_HITEACH_MODE_CHANGE");
				preHiTeachMode = hiTeachMode;
				hiTeachMode = msg.arg1;
				hiTeachCompatibility = msg.arg2;

				logReceivedHiTeachMode();

				updateAndChangeUIToOffline(true);
				closePendingDialog();
				if (((preHiTeachMode == 62003) && (hiTeachMode == 62001)) ||
					((preHiTeachMode == 62001) && (hiTeachMode == 62003))) {
					displayHintMessage(R.string.relogin_for_mode_changed);
				}
			} else if (msg.what == 2102) {
				printHandlerLog("MSG_HITEACH_CLASSINFO_CHANGE Classname:" + msg.obj.toString());
			} else if (msg.what == 2103) {
				// Only modes 62001 and 62003 keep the group id and show the name.
				printHandlerLog("MSG_HITEACH_GROUPINFO_CHANGE");
				if ((hiTeachMode == 62001) || (hiTeachMode == 62003)) {
					fixedModeGID = msg.arg1;
					String groupName = msg.obj.toString();
					updateDisplayGroupName(groupName);
				}
			} else if (msg.what == 2104) {
				printHandlerLog("MSG_HITEACH_NAMECOUNT_CHANGE nameCount:" + msg.obj.toString());
			} else if (msg.what == 1001) {
				// Shows the demo upload button.
				printHandlerLog("MSG_BEAM_PAGE_OPEN");
				scaleImageLayoutHandler.unloadScaleImageLayout();
				displayAnimatedDemoUploadButton(true);
			} else if (msg.what == 1002) {
				printHandlerLog("MSG_BEAM_PAGE_EXIT");
				displayAnimatedDemoUploadButton(false);
			} else if (msg.what == 1003) {
				// Closes overlapping dialogs and opens the IRS dialog unless it is already open.
				printHandlerLog("MSG_IRS_BEGIN");
				scaleImageLayoutHandler.unloadScaleImageLayout();
				sendNRecvMessageDialogHandler.unloadDialog();
				dragTextEditDialogHandler.unloadDialog();
				if (irsDialogHandler.isDialogCreated() == false) {
					irsDialogHandler.handleButtonClick();
				}
			} else if (msg.what == 1004) {
				printHandlerLog("MSG_IRS_EXIT");
				irsDialogHandler.unloadDialog();
			} else if (msg.what == 1005) {
				// Locks internet access for this device.
				printHandlerLog("MSG_INTERNET_LOCK");
				lockInternetAccess(true);
			} else if (msg.what == 1006) {
				printHandlerLog("MSG_INTERNET_FREE");
				lockInternetAccess(false);
			} else if (msg.what == 1007) {
				// The black and freeze states differ only in the overlay colour.
				printHandlerLog("MSG_SCREEN_BLACK");
				enableBlackScreen(true, R.color.blackScreenColor);
			} else if (msg.what == 1105) {
				printHandlerLog("MSG_SCREEN_FREEZE");
				enableBlackScreen(true, R.color.freezeScreenColor);
			} else if (msg.what == 1008) {
				printHandlerLog("MSG_SCREEN_FREE");
				enableBlackScreen(false);
			} else if (msg.what == 1101) {
				// Sender 9999 means the server, and "@" becomes arg1. For any other sender the
				// student name is fetched first, and message 53502 finishes the hint.
				printHandlerLog("MSG_SERVER_PAGE_PUSH");
				int sender = msg.arg2;

				if (sender == 9999) {
					String hintMessage = getText(R.string.server_page_push_hint).toString();

					hintMessage = hintMessage.replace("@", Integer.toString(msg.arg1));
					displayProgressHintAndDisableButtons(hintMessage);
				} else {
					groupPagePushHintMessage = getText(R.string.server_group_page_push_hint).toString();
					groupPagePushHintMessage = groupPagePushHintMessage.replace("@", Integer.toString(msg.arg1));

					senderString = sender + ".";
					configDialogHandler = new ConfigDialogHandler(HiLearningMainActivity.this, httpTimeout);
					configDialogHandler.getStudentName(serverIP, serverPort, sender);
				}
				scaleImageLayoutHandler.unloadScaleImageLayout();
			} else if (msg.what == 1104) {
				// obj is Base64 text. After decoding, "<url>" tags are removed and the text is
				// added as a message from sender 9999 and shown in the message dialog.
				printHandlerLog("MSG_SERVER_BROADCAST_RICH_TEXT");
				displayHintMessage(R.string.server_rich_text_broadcast_hint, Gravity.TOP);
				String message = "";
				if (( msg.obj != null )) {
					message = msg.obj.toString();
				}
				message = Base64Utils.decode(message);
				if (message != null) {
					dragTextEditDialogHandler.unloadDialog();
					scribbleViewBuilder.showPreview(true);
					sendNRecvMessageDialogHandler.createDialog();
					message = message.replace("<url>", "");
					message = message.replace("</url>", "");
					textMessageSynchronizer.addTextMessage(message, 9999);
					sendNRecvMessageDialogHandler.updateHisttoryTextMessageList();
				}
				hideProgressHintAndEnableButtons();
			} else if (msg.what == 51001) {
				printHandlerLog("MSG_WAIT_FOR_SAVE_PAGE");
				displayProgressHintAndDisableButtons(R.string.wait_for_save_page);
			} else if (msg.what == 51002) {
				// arg2 is the downloaded page count and obj the file key that is reported back to
				// the server.
				printHandlerLog("MSG_DISPLAY_FIRST_PAGE");
				String imagePath = "";
				if (msg.obj != null) {
					imagePath = msg.obj.toString();
				}
				displayFirstDownloadPage(msg, imagePath);
			} else if (msg.what == MSG_OUT_OF_MEMORY_OCCURS) {
				printHandlerLog("MSG_OUT_OF_MEMORY_OCCURS");
				displayOutOfMemoryHintMessage();
			} else if (msg.what == 57901) {
				printHandlerLog("MSG_PUT_SERVER_QUEUE_FAIL");
				displayHintMessage(R.string.put_server_queue_fail_msg);
			} else if (msg.what == MSG_DOWNLOAD_FAIL_STATUS) {
				// 41005 was reported elsewhere, so only other failures show a hint.
				printHandlerLog("MSG_DOWNLOAD_FAIL_STATUS");
				messageID = msg.arg1;
				if (messageID != 41005) {
					displayHintMessage(R.string.download_file_failure);
				}
			} else if (msg.what == 53501) {
				// On result 51401, arg2 picks which dialog fills its roster: config 999101, old
				// login 999102 or login 999104.
				printHandlerLog("MSG_GET_ROSTER_LIST_FINISH");
				messageID = msg.arg1;
				int sender = msg.arg2;

				if (messageID != 51401) {
					displayEbookServerStatus(messageID, "");
				} else {
					if (sender == 999101) {
						configDialogHandler.fillRosterWithList();
					} else if (sender == 999102) {
						alterLoginDialogHandler.fillRosterWithList();
					} else if (sender == 999104) {
						loginDialogHandler.fillRosterWithList();
					}
				}
			} else if (msg.what == 53502) {
				// Appends the name to senderString and replaces "#" in the stored hint.
				printHandlerLog("MSG_GET_STUDENT_NAME_FINISH");
				String studentName = "";
				if (msg.obj != null) {
					studentName = msg.obj.toString();
				}

				senderString += studentName;
				groupPagePushHintMessage = groupPagePushHintMessage.replace("#", senderString);
				displayProgressHintAndDisableButtons(groupPagePushHintMessage);
			} else if (msg.what == 53503) {
				// The pin code is taken only for 65331 with an object. arg2 picks which dialog
				// checks it.
				printHandlerLog("MSG_GET_PIN_CODE_FINISH");
				messageID = msg.arg1;
				int sender = msg.arg2;

				if ((messageID == 65331) && (msg.obj != null)) {
					pinCode = msg.obj.toString();
				}

				if (sender == 999101) {
					configDialogHandler.checkAndShowPinValidationResult();
				}

				if (sender == 999103) {
					loginDialogHandler.checkPinValidation();
				}

				if (sender == 999104) {
					loginDialogHandler.checkAndShowPinValidationResult();
				}
			} else if (msg.what == MSG_INIT_WORKBOOK_SPACE_FINISH) {
				// arg1 is the init option. Pending auto-login comes first. 989201 opens the
				// workbook dialog only on the first create. 989203 reloads settings, recovers
				// server status and loads the saved workbook. 989202 only enables the buttons
				// again.
				printHandlerLog("MSG_INIT_WORKBOOK_SPACE_FINISH");
				int state = msg.arg1;
				hideProgressHintAndEnableButtons();
				setFirstSelectWorkbook(true);
				if (autoLoadWorkbook == true) {
					autoLoadWorkbook = false;
					loginProgressDialogHandler.changeTitleText(getString(R.string.wait_for_load_workbook));

					loadWorkbook(userInfoSynchronizer.getLastWorkbookNo());
				} else if ((state == 989201) && (isFirstCreate == true)) {
					isFirstCreate = false;
					closeLoadingDialog();
					displayWorkbookDialog();
				} else if (state == 989203) {
					loadPreference();
					checkServerStatusThread.recoverServerStatus(serverIP, serverPort, deviceOID, httpTimeout);
					loadWorkbook(currentWorkbookNo);
				}
			} else if (msg.what == 63001) {
				// Turns downloads back on and closes the dialog. The default text is failure;
				// 52000 is success, 41005 no storage, 82102 or 51007 timeout, 82101 interrupted.
				printHandlerLog("MSG_UPLOAD_FINISH");
				int dataSentMessageID = msg.arg1;
				enableDownloadPageThreadProcess();
				closeUploadProgressDialog();
				demoUploadBtn.setEnabled(true);
				demoUploadBtn.setClickable(true);
				toastMessage.setText(getText(R.string.upload_file_failure));
				if (dataSentMessageID == 52000) {
					toastMessage.setText(getText(R.string.upload_file_success));
				} else if (dataSentMessageID == 41005) {
					toastMessage.setText(getText(R.string.no_storage_space));
				} else if ((dataSentMessageID == 82102) || (dataSentMessageID == 51007)) {
					toastMessage.setText(getText(R.string.upload_timeout));
				} else if (dataSentMessageID == 82101) {
					toastMessage.setText(getText(R.string.upload_interrupted));
				}
				toastMessage.show();
			} else if (msg.what == 63002) {
				// arg1 replaces "@" in the retry text of the upload dialog.
				printHandlerLog("MSG_UPLOAD_RETRY");
				int retrys = msg.arg1;
				String hintText = getText(R.string.upload_retry).toString();
				hintText = hintText.replace("@", Integer.toString(retrys));
				uploadProgressDialogHandler.changeTitleText(hintText);
			} else if (msg.what == 55001) {
				// IRS note result: 52000 also closes the IRS dialog and frees the note resources.
				printHandlerLog("MSG_UPLOAD_STATUS");
				int dataSentMessageID = msg.arg1;
				if (dataSentMessageID == 52000) {
					displayHintMessage(R.string.send_irs_note_success);
					irsDialogHandler.unloadDialog();
					irsNoteDialogHandler.cleanResources(); //clean temporary resources
					System.gc();
				} else if ((dataSentMessageID == 51001) || (dataSentMessageID == 51002)) {
					displayHintMessage(R.string.save_page_failure);
				} else if (dataSentMessageID == 51007) {
					displayHintMessage(R.string.send_irs_failure);
				} else if (dataSentMessageID == 51005) {
					displayHintMessage(R.string.send_irs_note_failure);
				} else if (dataSentMessageID == 41001) {
					displayHintMessage(R.string.no_irs_input);
				} else if (dataSentMessageID == 41002) {

					displayHintMessage(R.string.text_or_stroke_required);
				} else if (dataSentMessageID == 41005) {
					displayHintMessage(R.string.no_storage_space);
				} else {
					displayHintMessage(R.string.send_irs_note_failure);
				}
			} else if (msg.what == MSG_DELETE_WORKBOOK_PAGE) {
				// arg1 is a 0-based workbook index or -1 for all. When it is the current workbook,
				// that workbook reloads; arg1 0 with currentWorkbookNo 1 is an example.
				printHandlerLog("MSG_DELETE_WORKBOOK_PAGE");
				progressDialog.dismiss();
				progressDialog = null;
				workbookDialogHandler.updateWorkbookGrid();
				if (((msg.arg1 + 1) == currentWorkbookNo) || (msg.arg1 == -1)) {
					setCurrentWorkbook(currentWorkbookNo);
				}
			} else if (msg.what == MSG_DELETE_ALL_FOLDER_FILE) {
				printHandlerLog("MSG_DELETE_ALL_FOLDER_FILE");
				progressDialog.dismiss();
				progressDialog = null;
			} else {
				printHandlerLog("other:" + msg);
			}
		}
	}

	/**
	 * Shows the page reloaded by reloadCurrentPage. Below Lollipop the old bitmap is recycled and
	 * a collection is requested; from Lollipop on the view simply takes the new bitmap.
	 */
	class ReloadCurrentPageUIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = null;

			if (tempImage == null) {
				loadPageFromFileResult = false;
				if (msg.arg1 == 54005) {
					displayHintMessage(R.string.memory_error_suggestion);
				} else {
					displayHintMessage(R.string.load_page_failure);
				}
			} else {
				loadPageFromFileResult = true;
				if (SDK_LEVEL < Build.VERSION_CODES.LOLLIPOP) {
					BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
				}
				pageImageView.setImageBitmap(tempImage);
				pageImageView.invalidate();
				if (SDK_LEVEL < Build.VERSION_CODES.LOLLIPOP) {
					System.gc();
				}
			}
		}
	}
}
