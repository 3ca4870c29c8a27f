package com.velnedor.hiLearningProduct;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.velnedor.barcode.interfacedef.ZxingBarCodeInterface;
import com.velnedor.commonclient.adapter.ServiceListAdapter;
import com.velnedor.commonui.ViewGraphicProcess;
import com.velnedor.commonui.dragimage.DragImageView;
import com.velnedor.commonui.scribbleviewv2.ScribbleViewBuilder;
import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.commonutils.file.FileBrowserDialogBuilder;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.core.CameraSizeInfoDetector;
import com.velnedor.hiLearningProduct.core.DownloadPageThread;
import com.velnedor.hiLearningProduct.core.NetworkStateReceiver;
import com.velnedor.hiLearningProduct.core.SendScreenShotThread;
import com.velnedor.hiLearningProduct.core.UploadThread;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.login.LoginDialogHandler;
import com.velnedor.hiLearningProduct.messageUI.SendNRecvMessageDialogHandler;
import com.velnedor.hiLearningProduct.metadata.Page;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;
import com.velnedor.hiLearningProduct.metadata.Workbook;
import com.velnedor.hiLearningProduct.metadata.WorkbookSpaceSynchronizer;
import com.velnedor.hiLearningProduct.metadata.WorkbookSynchronizer;
import com.velnedor.hiLearningProduct.oldLogin.AlterLoginDialogHandler;
import com.velnedor.hiLearningProduct.util.CommonLoadingDialogHandler;
import com.velnedor.hiteach.EBookFTPClient;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.EBookServerMessage;
import com.velnedor.hiteach.metadata.HiTeachClientInfo;
import com.velnedor.hiteach.metadata.HiTeachServerInfo;
import com.velnedor.hiteachclient.core.CheckServerStatusThread;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;
import com.velnedor.hiteachclient.metadata.TextMessageSynchronizer;
import com.velnedor.hiteachclient.metadata.UserInfoSynchronizer;
import com.velnedor.network.UDPAccess;
import com.velnedor.network.interfacedef.UDPInterface;
import com.velnedor.network.metadata.HostServiceInfoCollector;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;

import ixroZa.IxroZaDialogHandler;

/**
 * Holds the state of the main screen. Instance fields belong to one Activity instance, so whatever
 * is kept only here is lost whenever Android destroys and recreates the activity.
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
    private int oomRetryDelay;

    /**
     * Starts offline and not logged in (isLogin below) until a connection or login changes these
     * flags.
     */
    private boolean isOffline = true;

    //FTP 連線參數
    private int ftpConnectionTimeout;
    /**
     * Int settings without an initializer, like these, are 0 and the Strings are null until
     * assigned. Nothing in this class guards against using them before that.
     */
    private int ftpOpenTimeout;
    private int ftpDataTimeout;
    private String ftpID;
    private String ftpPWD;
    private boolean ftpPassiveMode;
    private String ftpPort;
    private int uploadRetryDelay;
    private int httpTimeout;
    private int uploadTimeout;

    //Demo Upload
    private DemoUploadBtnAnimationCreator animationCreator;
    private ImageButton demoUploadAnimationBtn;
    private ImageButton demoUploadBtn;
    private Animation demoUploadFadeIn;
    private Animation demoUploadFadeOut;
    private Animation demoUploadFlyIn;
    private Animation demoUploadFlyOut;

    private Point canvasDimension;
    private Point deviceDimension;
    private String displayAspectRatio;
    /**
     * Package-private rather than private, so other classes in this package can read it.
     */
    float mDensity;

    /**
     * Starts at 1, so scaling by it leaves sizes unchanged until it is reassigned.
     */
    private float tabletToIWBRatio = 1;

    // Login 紀錄相關資訊
    private String classModePassword = "";
    private boolean rememberPWD = true;

    private boolean isServerDebugMode = false;
    private boolean isDebugMode = false;
    private boolean isLogFile = true;
    private boolean validProductUsage = false;

    private int rosterID = 1;
    private int fixedModeGID = 0;
    private String deviceOwnerUserID = "";

    private String defaultPinCode;
    //是否自動以單機模式自動登入
    private boolean fixedModeAutoLogin = false;
    private boolean autoLoadWorkbook = false;
    private boolean isLogin = false;
    private boolean isQRScanedPinCodeCorrect = false;

    //儲存外部相簿路徑
    private String galleryPath;
    //儲存教材路徑
    private String workbookPath;
    //上傳檔案路徑
    private String uploadPath;
    //儲存教材圖片縮小後的儲存路徑
    private String shrinkedWorkbookPath;
    private String metaPath;
    private String logPath;
    //產品拍照捕捉畫面儲存路徑
    private String photoPath;
    //螢幕擷取圖片的路徑
    private String screenshotPath;

    private boolean loadPageFromFileResult = true;
    private int uploadFilesizeLimit;

    private String pinCode;

    public static final String VERSION_SUFFIX_TURKEY = "TR";

    // Intent extra 的 key
    public static final String BACK_CAMERA_SIZE_LIST_KEY = "BACK_CAMERA_SIZE_LIST";
    public static final String FRONT_CAMERA_SIZE_LIST_KEY = "FRONT_CAMERA_SIZE_LIST";
    public static final String PHOTO_HEIGHT_KEY = "PHOTO_HEIGHT";
    public static final String PHOTO_PATH_KEY = "PHOTO_PATH";
    public static final String PHOTO_WIDTH_KEY = "PHOTO_WIDTH";
    public static final String PREVIEW_HEIGHT_KEY = "PREVIEW_HEIGHT";
    public static final String PREVIEW_WIDTH_KEY = "PREVIEW_WIDTH";
    public static final String SCALED_MIN_FLING_VELOCITY_KEY = "SCALED_MIN_FLING_VELOCITY";
    public static final String SCALED_PAGING_TOUCH_SLOP_KEY = "SCALED_PAGING_TOUCH_SLOP";

    private CameraSizeInfoDetector cameraSizeInfoDetector;
    private boolean isOpenCamera;

    /**
     * UDP 監聽
     */
    private UDPAccess UDPListener;

    private int UDPListenPort;
    private int UDPListenDelay;

    private int UDPReceiveTimeout;

    //網路通訊相關參數
    // Socket 連線管理
    private int downloadInitialDelayBase;
    private int downloadRetryDelay;
    private int serviceSearchTimeout;
    /**
     * The only network setting that is public and has a default: 10 retries.
     */
    public int downloadNumOfRetry = 10;
    private String serverIP;
    private String serverPort;

    //HiTeach 產品相關
    private boolean isTestMode = false;
    private int checkStateFailureCount;

    public static final int SCRIBBLE_EDIT_MODE = 71001;
    public static final int IMAGE_EDIT_MODE = 71002;
    /**
     * Starts in scribble mode. The value is one of the two edit mode constants above.
     */
    private int editMode = SCRIBBLE_EDIT_MODE;

    private boolean isResizeDownloadPage = true;
    private boolean isAlterUIMode = false;
    private boolean isAsyncDraw = false;
    private boolean isAlterScribbleDrawMode = false;
    private boolean showGateway = false;
    private boolean isFirstSelectWorkbook = true;
    private boolean universalWorkbookLoaded = false;
    private boolean isFirstCreate = true;

    private CommonLoadingDialogHandler commonLoadingDialogHandler = null;
    private CommonProgressDialogHandler loginProgressDialogHandler = null;
    private CommonProgressDialogHandler uploadProgressDialogHandler;

    private ProgressDialog progressDialog;

    // log
    private static final String LOG_PREFIX = "HiLA";

    /**
     * Unlike the list below, a HashSet has no internal locking, so any use from more than one
     * thread must be serialized by the caller.
     */
    private HashSet<String> downloadFileKeySet = new HashSet<>();
    //保存異常圖片檔案路徑
    private List<String> brokenImageFileList = new CopyOnWriteArrayList<>();
    private Toast toastMessage;

    /**
     * Null until assigned, so readers must check it first. By contrast, hiTeachServerInfo and
     * ebookClient below are created with the activity and are never null at start.
     */
    private HiTeachClientInfo hiTeachClientInfo = null;
    private String softwareType = "HLSTD";
    private int deviceOID = 0;
    // 主線程處理畫面相關的 UI 物件與內部訊息處理
    private Handler innerUIHandler;
    private Handler mainThreadHandler;
    // Background Threads
    private CheckServerStatusThread checkServerStatusThread;
    private SendScreenShotThread sendScreenShotThread;
    private DownloadPageThread downloadPageThread;
    /**
     * A blank final: every constructor must assign it exactly once, or the class does not compile.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS;
    private PageContentSynchronizer pageContentSynchronizer;
    private UserInfoSynchronizer userInfoSynchronizer;
    //文字橫幅推播相關
    private TextMessageSynchronizer textMessageSynchronizer;
    private WorkbookSpaceSynchronizer workbookSpaceSynchronizer;
    private WorkbookSynchronizer workbookSynchronizer;

    //監控網路連線狀態
    private NetworkStateReceiver networkStateReceiver;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;

    //與 FTP 相關 Handler
    private EBookFTPClient screenShotUploadClient;
    private UploadThread uploadThread;
    private EBookFTPClient uploadFTPClient;
    private EBookFTPClient downloadFTPClient;

    private int currentWorkbookNo;
    private Workbook currentWorkbook;
    private int currentPageIndex = 0;
    private String[] defaultWorkbookNameArray;

    // HiTeach Listener 訊號
    private int preHiTeachMode = 62000;
    private int hiTeachMode = 0;
    private int hiTeachCompatibility = 61001;
    private String senderString;
    private HiTeachServerInfo hiTeachServerInfo = new HiTeachServerInfo();
    private EBookHTTPClient ebookClient = new EBookHTTPClient();
    private HostServiceInfoCollector serviceInfoCollector;
    private ServiceListAdapter serviceListAdapter;

    // 伺服器訊息佇列
    private int serverMessageQueueLength = 150;
    private BlockingQueue<EBookServerMessage> pagePushMsgQueue;
    private BlockingQueue<EBookServerMessage> requestScreenShotMsgQueue;
    /**
     * Has no capacity: a put blocks until another thread takes the Boolean, so it hands one value
     * from one thread to another and makes the sender wait for the receiver.
     */
    private SynchronousQueue<Boolean> synchronousQueue = new SynchronousQueue<>();
    private String groupPagePushHintMessage;

    /**
     * -1 lies outside the 0-based range that currentPageIndex starts from, so it cannot be taken
     * for a real page.
     */
    public static final int ARG_ALL_WORKBOOK_PAGE = -1;
    /**
     * Keep the message codes distinct from each other. A switch with two equal constants as case
     * labels does not compile.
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
    public static final int PRESSED_ALPHA = 115;
    public static final int NORMAL_ALPHA = 255;

    /**
     * Must stay non-negative: startActivityForResult with a negative request code delivers no
     * result.
     */
    public static final int REQUEST_CODE_FOR_GALLERY = 9000;
    public static final int GALLERY_DIR_DIALOG = 3101;
    public static final int FILE_UPLOAD_DIALOG = 3103;

    private ImageView pageImageView;
    //圖片縮放與拖曳相關參數與方法
    private DragImageView dragImageCompositeView;
    private DragPanelBuilder dragPanelBuilder;
    private int draggableViewMaxWidth;
    private ScaleImageLayoutHandler scaleImageLayoutHandler;
    private ScribbleViewBuilder scribbleViewBuilder;
    private ViewGraphicProcess graphicProcessor;
    private FileBrowserDialogBuilder fileBrowserDialogBuilder;
    //暫存狀態因素
    private Bitmap tempImage = null;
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
    private LinearLayout irsDialogDragLayout;
    private int irsDialogDragLayoutWidth;
    //IRS筆記板功能
    private IxroZaDialogHandler irsNoteDialogHandler;
    private LinearLayout irsNoteDragLayout;
    private int irsNoteDragLayoutWidth;
    private DragTextEditDialogHandler dragTextEditDialogHandler;
    private SendNRecvMessageDialogHandler sendNRecvMessageDialogHandler;
    private LinearLayout sendTextDragLayout;
    private SendUnderstandHandler sendUnderstandHandler;
    private TextViewStackHandler textViewStackHandler;
    private BottomPanelPressedStateHandler bottomPanelPressedStateHandler;
    //自訂對話視窗處理流程與參數
    private ConfigDialogHandler configDialogHandler;
    private CommonDialogHandler commonDialogHandler;
    private CommonProgressDialogHandler loadPageProgressDialogHandler;
    //管理教材選單的對話視窗
    private CommonDialogHandler workbookDialogHandler;

    private int messageID;
    //換頁方式
    private static final int PREV_PAGE = 2;
    private static final int NEXT_PAGE = 1;
    private static final int GOTO_PAGE = 0;

    //鎖住裝置標籤
    private boolean isLockDevice = false;
    //螢幕阻隔
    private boolean isBlackScreen = false;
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
    private LinearLayout understandBtnLayout;
    private TextView groupNameText;
    private TextView hintMessageBar;
    private ProgressBar hintProgressBar;
    private TextView nameText;
    private TextView pageNumText;
    private TextView sidText;
    private TextView uploadFilePathText;
    private TextView workbookImposeName;

    private View.OnClickListener bottomPanelOnClickListener;
    private View.OnClickListener sideBarPanelOnClickListener;
    private View.OnClickListener demoUploadBtnOnClickListener;
    private TextWatcher galleryPathTextOnChangedListener;
    private TextWatcher uploadFilePathTextOnChangedListener;
    private View.OnClickListener pageNumTextOnClickListener;

}
