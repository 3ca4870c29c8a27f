/*
 * Main screen of the app: one Activity that holds the page-editing state, network and server
 * settings, file paths, UI widgets and helper handlers as instance fields. Its two main click
 * listeners map a view id to an action. The bottom-panel listener first hides the side menu and
 * blocks network buttons while offline. The side-bar listener switches between scribble and image
 * editing and opens the matching side menu. Both listeners read shared fields such as isOffline,
 * editMode, currentPageIndex and isAlterScribbleDrawMode, so changing these fields changes what
 * the buttons do.
 */
package com.velnedor.hiLearning;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnedor.barCode.interfaceDef.ZxingBarCodeInterface;
import com.velnedor.clipboard.ClipboardHandler;
import com.velnedor.commonClient.adapter.ServiceListAdapter;
import com.velnedor.commonInterface.CommonDefineInterface;
import com.velnedor.commonUI.ViewGraphicProcess;
import com.velnedor.commonUI.dragImage.DragImageView;
import com.velnedor.commonUI.scribbleViewV2.ScribbleViewBuilder;
import com.velnedor.file.FileBrowserDialogBuilder;
import com.velnedor.gestureConfig.ViewConfigurationGetter;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.core.CameraSizeInfoDetector;
import com.velnedor.hiLearning.core.DownloadPageThread;
import com.velnedor.hiLearning.core.NetworkStateReceiver;
import com.velnedor.hiLearning.core.SendScreenShotThread;
import com.velnedor.hiLearning.core.UploadThread;
import com.velnedor.hiLearning.core.UploadTimerHandler;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiLearning.login.LoginDialogHandler;
import com.velnedor.hiLearning.messageUI.SendNRecvMessageDialogHandler;
import com.velnedor.hiLearning.metadata.Page;
import com.velnedor.hiLearning.metadata.PageContentSynchronizer;
import com.velnedor.hiLearning.metadata.Workbook;
import com.velnedor.hiLearning.metadata.WorkbookSpaceSynchronizer;
import com.velnedor.hiLearning.metadata.WorkbookSynchronizer;
import com.velnedor.hiLearning.oldLogin.AlterLoginDialogHandler;
import com.velnedor.hiLearning.oldLogin.AlterSettingDialogHandler;
import com.velnedor.hiTeach.EBookFTPClient;
import com.velnedor.hiTeach.EBookHTTPClient;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.hiTeach.metadata.EBookServerMessage;
import com.velnedor.hiTeach.metadata.HiTeachClientInfo;
import com.velnedor.hiTeach.metadata.HiTeachServerInfo;
import com.velnedor.hiTeachClient.core.CheckServerStatusThread;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClient;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClientInterface;
import com.velnedor.hiTeachClient.metadata.DeviceInfoSynchronizer;
import com.velnedor.hiTeachClient.metadata.TextMessageSynchronizer;
import com.velnedor.hiTeachClient.metadata.UserInfoSynchronizer;
import com.velnedor.ixroZa.IxroZaDialogHandler;
import com.velnedor.network.UDPAccess;
import com.velnedor.network.interfaceDef.UDPInterface;
import com.velnedor.network.metadata.HostServiceInfo;
import com.velnedor.network.metadata.HostServiceInfoCollector;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;

/**
 * Implementing all these interfaces lets the same Activity instance be passed wherever any of
 * these callback or constant interface types is expected.
 */
public class HiLearningMainActivity extends Activity 
								implements HiTeachClient, 
										   HiTeachClientInterface, 
									       HiTeachInterface,
									       GraphicInterface,
									       ZxingBarCodeInterface,
									       CommonDefineInterface,
									       UDPInterface,
									       CommonInterface{	
	
	/**
	 * Direction codes for traversePage; the prev and next buttons pass PREV_PAGE and NEXT_PAGE,
	 * and each code must stay distinct.
	 */
	private static final int GOTO_PAGE  = 0;                				//前往某頁
	private static final int NEXT_PAGE  = 1;	  			                //下一頁
	private static final int PREV_PAGE  = 2;                				//前一頁
	
	/**
	 * The two values of editMode; the side-bar listener switches between them, and the text button
	 * assigns IMAGE_EDIT_MODE directly.
	 */
	public  static final int SCRIBBLE_EDIT_MODE = 71001;    				//手寫資料編輯模式
	public  static final int IMAGE_EDIT_MODE    = 71002;    				//大頭針編輯模式
	
	/**
	 * A -1 sentinel cannot collide with a real page index, because page indexes such as
	 * currentPageIndex start at 0.
	 */
	public  static final int ARG_ALL_WORKBOOK_PAGE = -1;    				//請求所有書的所有頁資料
	
	/**
	 * Public string keys, so other classes can store and read these size and path values under the
	 * same spelling.
	 */
	public  static final String PREVIEW_WIDTH_KEY    = "PREVIEW_WIDTH";
	public  static final String PREVIEW_HEIGHT_KEY   = "PREVIEW_HEIGHT";
	public  static final String PHOTO_WIDTH_KEY      = "PHOTO_WIDTH";
	public  static final String PHOTO_HEIGHT_KEY     = "PHOTO_HEIGHT";
	public  static final String PHOTO_PATH_KEY       = "PHOTO_PATH";
	public  static final String FRONT_CAMERA_SIZE_LIST_KEY   = "FRONT_CAMERA_SIZE_LIST";
	public  static final String BACK_CAMERA_SIZE_LIST_KEY  = "BACK_CAMERA_SIZE_LIST";
	
	/**
	 * Keys for gesture thresholds read through a ViewConfiguration-style getter; they are public
	 * so readers and writers use the same names.
	 */
	public  static final String SCALED_MIN_FLING_VELOCITY_KEY = "SCALED_MIN_FLING_VELOCITY";
	public  static final String SCALED_PAGING_TOUCH_SLOP_KEY  = "SCALED_PAGING_TOUCH_SLOP";
	
	/**
	 * Dialog identifiers; 3101 to 3103 are kept distinct so one dialog id cannot be mistaken for
	 * another.
	 */
	public  static final int    FILE_UPLOAD_DIALOG   =  3103;				//上傳檔案對話盒
	
	public  static final int    GALLERY_DIR_DIALOG   =  3101;				//相簿目錄清單對話盒
	public  static final int    GALLERY_DIALOG       =  3102;				//相簿對話盒
	
	/**
	 * Read from android.os.Build once, when the class is loaded, and fixed for the process
	 * lifetime.
	 */
	public  static final String DEVICE_MODEL        =  Build.MODEL;  
	public  static final String OS_VERSION          =  Build.VERSION.RELEASE;
	public  static final int    SDK_LEVEL           =  Build.VERSION.SDK_INT;
	
	public static final String VERSION_SUFFIX_TURKEY = "TR";
	
	private static final String LOG_PREFIX = "HiLA"; 			            //統一於Log訊息的該Tag可以看到
	
	/**
	 * Alpha values on the 0 to 255 scale: 255 is fully opaque, and the disabled value 100 and the
	 * pressed value 115 make a button visibly dimmer.
	 */
	public  static final int  NORMAL_ALPHA       = 255;   					//輔助前景透明度
	public  static final int  DISABLE_ALPHA      = 100;                     //輔助前景透明度(按鍵disable)
	public  static final int  PRESSED_ALPHA      = 115;                     //輔助前景透明度(按鍵pressed)
	
	/**
	 * Message codes, grouped by range (62xxx, 61xxx, 51xxx); each code must be unique among the
	 * messages a handler dispatches on.
	 */
	public  static final int MSG_WIFI_CONNECTED 	    = 62001; 			//WiFi連線成功
	public  static final int MSG_WIFI_DISCONNECTED 	    = 62002; 			//WiFi連線中斷
	public  static final int MSG_LOAD_FILE_FINISH 	    = 62003; 			//檔案讀取完成
	public  static final int MSG_INIT_WORKBOOK_SPACE_FINISH 	= 62005; 	//初始化WorkbookSpace完成
	public  static final int MSG_DELETE_WORKBOOK_PAGE 	= 62006; 			//刪除Workbook Page
	public  static final int MSG_DELETE_ALL_FOLDER_FILE 	= 62007; 		//刪除作業目錄內所有檔案
	
	public  static final int MSG_OUT_OF_MEMORY_OCCURS  =   61001; 			//此記憶體操作發生OutOfMemoryError
	public  static final int MSG_TIMER_TIMEOUT         =   61002;
	
	public  static final int MSG_WAIT_FOR_SAVE_PAGE    =   51001; 			//正在儲存頁面資料
	public  static final int MSG_DISPLAY_FIRST_PAGE    =   51002; 			//顯示第一頁
	
	public  static final int MSG_DOWNLOAD_FAIL_STATUS = 51004; 				//更新下載過程顯示結果(下載失敗)
	
	private CommonDialogHandler workbookDialogHandler;	
	
	/*DragView UI*/
	private LinearLayout textBoxEditorDragLayout;
	
	/**
	 * Kept as a Point, so x holds the canvas width and y holds its height.
	 */
	private Point canvasDimension;												//教學墊畫布尺寸
	
	/*Progress Dialog*/
	private ProgressDialog progressDialog;
	private CommonProgressDialogHandler loginProgressDialogHandler   = null;	//登入時會用到此Dialog	
	private CommonProgressDialogHandler loadPageProgressDialogHandler;
	private CommonProgressDialogHandler uploadProgressDialogHandler;
	
	/*Canvas*/
	private float tabletToIWBRatio = 1.0f; 										//平板與IWB座標的比例
	
	private int bottomPanelHeight = 0;											//底部按鍵工具列高度
	
	private HiTeachClientInfo hiTeachClientInfo = null;							//作為Client端與Server端的溝通
	private DeviceInfoSynchronizer deviceInfoSynchronizer = null;
	/**
	 * The default is the literal text "NULL", not a Java null, so string methods called on it do
	 * not throw NullPointerException.
	 */
	private String deviceUUID = "NULL";											//裝置的UUID
	private String softwareType = "HLSTD";										//軟體類型
	/**
	 * Zero defaults for object and group ids; rosterID starts at 1 instead.
	 */
	private int deviceOID = 0;												    //Device ObjectID
	private int rosterID  = 1;
	private int fixedModeGID = 0;												//使用者登入固定模式的Group ObjectID
	private String groupName = "";												//要綁定的群組名稱
	private String deviceOwnerToken = "";										//已登入教師的Token
	private String deviceOwnerUserID = "";										//已登入教師的UserID
	private String classModePassword = "";
	/**
	 * The password is remembered by default, while product usage starts as not valid.
	 */
	private boolean rememberPWD      = true;
	private boolean validProductUsage = false;
	/*版本編號*/
	private String versionName;
	
	/*test parameter*/
	private boolean isLogFile = true;										   	//將Log訊息輸出到檔案中
	
	/**
	 * Test and debug switches; all of them are plain booleans with fixed initial values.
	 */
	private boolean isDebugMode = false;										//套用測試用設定
	private boolean isServerDebugMode = false; 									//Server開啟DebugMode
	private boolean isResizeDownloadPage = true;
	private boolean isAlterUIMode = false;
	private boolean isTestMode = false;
	
	private boolean isAsyncDraw = false;
	
	private boolean isAlterScribbleDrawMode = false;
	
	/*Offline Mode*/
	private boolean isOffline = true;											//為true表示網路異常
	
	private boolean showGateway = false;
	/*Common Device Control*/
	private boolean isLockDevice  = false;   									//所有裝置或特定裝置是否被鎖定
	private boolean isBlackScreen = false;										//所有裝置或特定裝置是否要閉幕
	private boolean isLogin = false;											//目前是否登入
	private boolean autoLoadWorkbook = false;									//登入後，是否要讀取預設教科書
	private boolean fixedModeAutoLogin = false;
	
	private boolean isQRScanedPinCodeCorrect = false;
	/**
	 * Flips to false after the first pick, so code can tell the first workbook selection from
	 * later ones.
	 */
	private boolean isFirstSelectWorkbook = true;								//在未點選選單內的書之前為true，點選後為false
	private boolean universalWorkbookLoaded = false;
	
	/**
	 * Starts in scribble mode, so the canvas accepts drawing before any side-bar button is
	 * pressed.
	 */
	private int editMode = SCRIBBLE_EDIT_MODE;									//交叉筆(畫筆、線段等)、大頭釘(文字、圖片)兩種繪圖模式的編輯模式
	private int currentPageIndex = 0;     									    //目前所看到的頁碼，從０開始
			
	/**
	 * A plain HashSet is not synchronized, unlike the broken-image list below; a
	 * CopyOnWriteArrayList copies its array on each write, so other threads can iterate it while
	 * entries are added.
	 */
	private HashSet<String> downloadFileKeySet = new HashSet<String>();
	private List<String> brokenImageFileList = new CopyOnWriteArrayList<String>();      //壞掉圖片清單
	
	/**
	 * tempImage receives the composited page image from the scale button before it is handed to
	 * the scale layout.
	 */
	private Bitmap tempImage = null;
	private Page tempPage = null;   											 
	private boolean loadPageFromFileResult = true;								//讀取PAGE資料結果
	
	private String pagePushHintMessage;										   //頁面更新的提示訊息字串
	private String groupPagePushHintMessage;

	/**
	 * Retry count and delay used when a memory operation hits OutOfMemoryError.
	 */
	private int oomNumOfRetry;
	private int oomRetryDelay;
	
	
	private PageContentSynchronizer pageContentSynchronizer;
	
    /**
     * A SynchronousQueue has no capacity: each put of a Boolean blocks until another thread takes
     * it, so it works as a one-value handoff between threads.
     */
    private SynchronousQueue<Boolean> synchronousQueue = new SynchronousQueue<Boolean>();
    
    /**
     * Public, with a default of 10 attempts, so other classes can read or change the download
     * retry limit.
     */
    public  int downloadNumOfRetry = 10;

	/**
	 * Handles the bottom toolbar; every click hides the side menu before any other step.
	 */
	private View.OnClickListener bottomPanelOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			int id = v.getId();
			sideMenuHandler.hideSideMenu();
			// The five network buttons are gated: when offline, a hint is shown and the click
			// ends; when online but the button is disabled, the click ends with no hint. For
			// example, tapping uploadBtn while offline only shows unavailable_network_service.
			if((id == R.id.uploadBtn || id == R.id.sendTextDialogBtn || id == R.id.sendIRSDialogBtn 
			|| id == R.id.understandBtn || id == R.id.notUnderstandBtn)){
				if(isOffline){
					displayHintMessage(R.string.unavailable_network_service);
				}
				if(isOffline || !v.isEnabled()){
					return;
				}
			}			
			// Upload, IRS, camera and gallery each close the message dialog first, so it does not
			// stay open over the screen they open.
			if(id == R.id.uploadBtn || id == R.id.sendIRSDialogBtn || id == R.id.cameraBtn 
					|| id == R.id.galleryBtn){
				sendNRecvMessageDialogHandler.unloadDialog();
			}

			// These are separate if statements rather than else-if, but since view ids are
			// distinct, at most one branch runs per click.
			if(id == R.id.prevBtn){
				traversePage(PREV_PAGE);
			}
			if(id == R.id.nextBtn){
				traversePage(NEXT_PAGE);
			}	
			if(id == R.id.uploadBtn){
				displayUploadDialog();
			}
			// The drag text dialog is closed and the scribble preview shown before the message
			// dialog button is handled.
			if(id == R.id.sendTextDialogBtn){
				dragTextEditDialogHandler.unloadDialog();
				scribbleViewBuilder.showPreview(true);				
				
				sendNRecvMessageDialogHandler.handleButtonClick();
			}
			if(id == R.id.sendIRSDialogBtn) {
				irsDialogHandler.handleButtonClick();
			}
			// Both the understand and not-understand buttons call the same handler with the
			// clicked id, so the handler tells the two apart.
			if(id == R.id.understandBtn){
				sendUnderstandHandler.handleButtonClick(id);
			}
			if(id == R.id.notUnderstandBtn){
				sendUnderstandHandler.handleButtonClick(id);
			}	
			if(id == R.id.cameraBtn){
				displayCameraActivity();
			}
			if(id == R.id.galleryBtn){
				displayGalleryBrowserDialog();
			}
			if(id == R.id.undoBtn){
				handleUndo();
			}
			if(id == R.id.redoBtn){
				handleRedo();
			}
			if(id == R.id.cleanCurrentPageBtn){
				confirmToCleanPage();
			}			
		}
	};	
	
	/**
	 * Handles the side toolbar through an else-if chain, so exactly one branch runs for a matching
	 * id and nothing runs for any other id.
	 */
	private View.OnClickListener sideBarPanelOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			int id = v.getId();
			// The IRS, message and drag-text dialogs are closed before the setting menu is shown,
			// so none of them stays on top of it.
			if(id == R.id.settingMenuBtn){
				irsDialogHandler.unloadDialog();
				sendNRecvMessageDialogHandler.unloadDialog();
				dragTextEditDialogHandler.unloadDialog();
				sideMenuHandler.showSideMenu(R.id.settingMenu);
			}else if(id == R.id.selectBtn){
				// Select switches to image editing, turns drag-panel transform off, closes both
				// dialogs and hides the side menu rather than opening one.
				changeToImageEditMode();
				dragPanelBuilder.enableTransform(false);
				sendNRecvMessageDialogHandler.unloadDialog();
				dragTextEditDialogHandler.unloadDialog();
				sideMenuHandler.hideSideMenu();
			}else if(id == R.id.paintStyleMenuBtn){
				changeToScribbleEditMode();
				dragPanelBuilder.enableTransform(false);
				sendNRecvMessageDialogHandler.unloadDialog();
				dragTextEditDialogHandler.unloadDialog();
				sideMenuHandler.showSideMenu(R.id.paintStyleMenu);
			}else if(id == R.id.eraserMenuBtn){
				changeToScribbleEditMode();
				// The eraser button is marked pressed, then in the alternate draw mode the
				// background color is drawn; otherwise eraserDraw is called with 25.0f.
				sideMenuHandler.changeMenuButtonPressedState(v.getId());
				dragPanelBuilder.enableTransform(false);
				dragTextEditDialogHandler.unloadDialog();
				sideMenuHandler.showSideMenu(R.id.eraserMenu);
					if(isAlterScribbleDrawMode){
						scribbleViewBuilder.drawBackColor();
					}else{
						scribbleViewBuilder.eraserDraw(25.0f);
					}
					
			}else if(id == R.id.textBtn){
				// Text selection sets editMode directly and stops the scribble drawing, instead of
				// going through changeToImageEditMode.
				sideMenuHandler.hideSideMenu();
				dragPanelBuilder.enableTransform(false);
				textViewStackHandler.isTextSelectMode = true;
				editMode = IMAGE_EDIT_MODE;
				scribbleViewBuilder.stopDraw();	
				sideMenuHandler.changeMenuButtonPressedState(R.id.textBtn);			
			}else if(id == R.id.polygonMenuBtn){
				stopDrawScribbleView();
				dragPanelBuilder.enableTransform(false);
				dragTextEditDialogHandler.unloadDialog();
				sideMenuHandler.showSideMenu(R.id.polygonMenu);
			}else if(id == R.id.paletteMenuBtn){
				changeToScribbleEditMode();
				dragPanelBuilder.enableTransform(false);
				dragTextEditDialogHandler.unloadDialog();
				sideMenuHandler.showSideMenu(R.id.paletteMenu);
				// In the alternate scribble mode the current page is reloaded through
				// gotoPage(currentPageIndex); otherwise drawing on the scribble view restarts.
				if(isAlterScribbleDrawMode){
					gotoPage(currentPageIndex);
				}else{
					startDrawScribbleView();
				}
			}else if(id == R.id.addPageBtn){
				// Drawing is stopped and a loaded drag panel's image is saved before insertNewPage
				// runs, so that content is stored before the new page is inserted.
				stopDrawScribbleView();

				dragTextEditDialogHandler.unloadDialog();
				sideMenuHandler.hideSideMenu();
				if(dragPanelBuilder.dragPanelLoaded()){
					saveDragImage();
				}
				insertNewPage();
			}
			else if(id== R.id.scaleMenuBtn){
				dragTextEditDialogHandler.unloadDialog();
				// The scribble view is hidden, and the page is composited into one bitmap kept in
				// tempImage, which the scale layout then loads.
				hideDrawScribbleView(true);
				tempImage = compositePageImage();
				scaleImageLayoutHandler.loadScaleImage(tempImage);
			}
		}
	};
	
	/**
	 * Demo upload runs only when online; when offline the click is ignored with no hint, unlike
	 * the bottom-panel network buttons.
	 */
	private View.OnClickListener demoUploadBtnOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			if(!isOffline){
				uploadDemoPage();
			}
		}
	};
	
	// for eBook
	private String ftpID;
	private String ftpPWD;
	private String ftpPort;
	private boolean ftpPassiveMode;
	private int ftpOpenTimeout;
	private int ftpConnectionTimeout;
	private int ftpDataTimeout;	
	private int uploadFilesizeLimit;
	private int uploadTimeout;
	private int uploadRetryDelay;
	private int downloadRetryDelay;
	private int downloadInitialDelayBase;
	private int httpTimeout;
	/**
	 * Created when the field is declared, so it is never null before server details are filled in.
	 */
	private HiTeachServerInfo hiTeachServerInfo = new HiTeachServerInfo();
	private String pinCode;    
	/**
	 * Both the download and upload FTP clients, plus a separate client for screenshot uploads, are
	 * kept as separate fields.
	 */
	private int currentWorkbookNo;
	private EBookFTPClient downloadFTPClient;
	private EBookFTPClient uploadFTPClient;
	private EBookFTPClient screenShotUploadClient;
	private UploadThread uploadThread;
	private DownloadPageThread downloadPageThread;
	/**
	 * Local directory paths for logs, metadata, workbooks, downloads, uploads, gallery, photos,
	 * screenshots and shrinked workbooks.
	 */
	private String logPath;
	private String metaPath;
	private String workbookPath;
	private String downloadPath;
	private String uploadPath;
	private String galleryPath;
	private String photoPath;
	private String screenshotPath;
	private String shrinkedWorkbookPath;
	private Workbook currentWorkbook;
	
	private String className = "";
	private String nameCount = "";
	private String[] defaultWorkbookNameArray;
	private String defaultPinCode;
	
	/**
	 * Sender and message ids from the most recent page push or text message.
	 */
	private int pageSenderID;
	private int messageSenderID; 										 
	private int messageID;
	
	
	private String richTextMessage;  
	
    /**
     * Created eagerly, together with a queue length of 150 that is meant to size the server
     * message queues below.
     */
    private EBookHTTPClient ebookClient = new EBookHTTPClient();
    private int serverMessageQueueLength = 150; 
    
	/**
	 * BlockingQueue lets a consumer thread wait until a page-push or screenshot request message
	 * arrives.
	 */
	private BlockingQueue<EBookServerMessage> pagePushMsgQueue;
	private BlockingQueue<EBookServerMessage> requestScreenShotMsgQueue;
	
	private DisplayMetrics displayMetrics;
    
    /*主要的Layout變數宣告區*/
    private DragPanelBuilder dragPanelBuilder;
    private DragImageView dragImageCompositeView;
    /**
     * Holds the widest size a draggable view may reach.
     */
    private int draggableViewMaxWidth;
    private TextViewStackHandler textViewStackHandler;
	private Point deviceDimension;
	/**
	 * Stored as a string rather than a number.
	 */
	private String displayAspectRatio;
	/**
	 * Separate handlers for the screenshot thread and for inner UI work.
	 */
	private Handler screenShotThreadHandler;
	private Handler innerUIHandler;
	private SendScreenShotThread sendScreenShotThread;   	
	private ViewGraphicProcess graphicProcessor;
	private CameraSizeInfoDetector cameraSizeInfoDetector;
	
	/**
	 * Bottom-panel buttons whose ids the bottom listener dispatches on.
	 */
	private ImageButton prevBtn;
	private ImageButton nextBtn;
	private ImageButton uploadBtn;

	private ImageButton demoUploadBtn;	
	private ImageButton demoUploadAnimationBtn;
	private ImageButton sendTextDialogBtn;
	private ImageButton sendIRSDialogBtn;
	private ImageButton sendUnderstandBtn;
	private ImageButton sendNotUnderstandBtn;

	
	private ImageButton cleanCurrentPageBtn;	
	private ImageButton undoBtn;
	private ImageButton redoBtn;
	
	private ImageButton cameraBtn;
	private ImageButton galleryBtn;
	
	private TextView pageNumText;
	private TextView hintMessageBar;
	private TextView galleryPathText;
	private TextView uploadFilePathText;
	
	private ProgressBar hintProgressBar;

	private Toast toastMessage;
	
	/*Background Layout*/
	private ImageView pageImageView; 		 

	/*SideBar*/
	private SideMenuHandler sideMenuHandler;
	private ScaleImageLayoutHandler scaleImageLayoutHandler;
	private ClipboardHandler clipboardHandler;
	private IRSDialogHandler irsDialogHandler;
	private SendNRecvMessageDialogHandler sendNRecvMessageDialogHandler;
	/*DemoUploadBtn*/
	private Animation demoUploadFadeIn;
	private Animation demoUploadFadeOut;
	private Animation demoUploadFlyIn;
	private Animation demoUploadFlyOut;

	private int lastHiTeachMode;
	private int option;
	private DragTextEditDialogHandler dragTextEditDialogHandler;
	private LinearLayout sendTextDragLayout;
	private LinearLayout understandBtnLayout;
	/*新增LinearLayout變數代表各個小白板內容*/
	private LinearLayout irsDialogDragLayout;
	private LinearLayout irsNoteDragLayout;
	private int irsNoteDragLayoutWidth;
	private int irsDialogDragLayoutWidth;

	private IxroZaDialogHandler irsNoteDialogHandler;   

	private AlterSettingDialogHandler settingDialogHandler;  
	private ViewConfigurationGetter viewConfigurationGetter;
	private LinearLayout blackScreenLayout;
	private ImageButton settingMenuBtn;   
	/**
	 * Mode values start at 62000 and 62001, so preHiTeachMode and hiTeachMode differ before any
	 * update.
	 */
	private int preHiTeachMode = 62000;
	private int hiTeachMode = 62001;
	/**
	 * Starts at 61001.
	 */
	private int hiTeachCompatibility = 61001;
	private LoginDialogHandler loginDialogHandler;
	private ConfigDialogHandler configDialogHandler;
	private AlterLoginDialogHandler alterLoginDialogHandler;

	private FileBrowserDialogBuilder fileBrowserDialogBuilder;

	private CommonDialogHandler commonDialogHandler;

	/**
	 * Side-bar buttons whose ids the side-bar listener dispatches on.
	 */
	private ImageButton selectBtn;
	private ImageButton paintStyleMenuBtn;
	private ImageButton eraserMenuBtn;
	private ImageButton addPageBtn;
	private ImageButton textBtn;
	
	private ImageButton paletteMenuBtn;
	private ImageButton polygonMenuBtn;
	private ImageButton scaleMenuBtn;

	private ScribbleViewBuilder scribbleViewBuilder;
	private TextMessageSynchronizer textMessageSynchronizer;
	
	/**
	 * Synchronizers that hold workbook, workbook-space, user-info and text-message data shared
	 * with the server.
	 */
	private WorkbookSynchronizer  workbookSynchronizer;                     //教科書同步物件
	private WorkbookSpaceSynchronizer workbookSpaceSynchronizer;
	private UserInfoSynchronizer  userInfoSynchronizer;      

	private CheckServerStatusThread checkServerStatusThread;
	
	/**
	 * Counts consecutive failed server status checks.
	 */
	private int checkStateFailureCount;
	private NetworkStateReceiver networkStateReceiver;
	private ConnectivityManager connectivityManager;
	private WifiManager wifiManager;
	private UploadTimerHandler timerHandler;
	
	/**
	 * Package-private field, so classes in the same package can read it directly.
	 */
	float mDensity;
	
	private BottomPanelPressedStateHandler bottomPanelPressedStateHandler;
	
	private SendUnderstandHandler sendUnderstandHandler;								//傳送了解或不了解Handler
	private HostServiceInfoCollector serviceInfoCollector;								//網路上的Service資訊蒐集
	/**
	 * Discovered host services, shown through serviceListAdapter.
	 */
	private List<HostServiceInfo> serviceInfoList;										//主機Service清單
	private ServiceListAdapter serviceListAdapter;										//Service List Adapter
	
	private String serverIP;
	/**
	 * UDP listener with its port, delay and receive timeout; serviceSearchTimeout bounds the
	 * broadcast search.
	 */
	private UDPAccess UDPListener;														//教學廣播檢查Thread
	private int UDPListenPort;
	private int UDPListenDelay;
	private int UDPReceiveTimeout;
	private String receivedServiceString;
	private String senderString;
	private int serviceSearchTimeout;													//網路搜索廣播的Timeout
			
	private TextView nameText;															//HiLearning主頁面的使用者名稱
	private TextView sidText;                                                           //顯示SID資訊
	private TextView workbookImposeName;												//HiLearning主頁面的workbook名稱

	/**
	 * Shows the group name on the main page.
	 */
	private TextView groupNameText;														//HiLearning主頁面的群組名稱
	
	private DemoUploadBtnAnimationCreator animationCreator;
	
}
