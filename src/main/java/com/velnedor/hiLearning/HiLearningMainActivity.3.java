package com.velnedor.hiLearning;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.velnedor.barCode.interfaceDef.ZxingBarCodeInterface;
import com.velnedor.commonInterface.CommonDefineInterface;
import com.velnedor.commonUI.ViewGraphicProcess;
import com.velnedor.commonUI.dragImage.DragImageView;
import com.velnedor.commonUI.scribbleViewV2.ScribbleViewBuilder;
import com.velnedor.device.DeviceInfo;
import com.velnedor.device.SystemInfoUtils;
import com.velnedor.device.VersionInfo;
import com.velnedor.file.FileBrowserDialogBuilder;
import com.velnedor.gestureConfig.ViewConfigurationGetter;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.core.CameraSizeInfoDetector;
import com.velnedor.hiLearning.core.NetworkStateReceiver;
import com.velnedor.hiLearning.core.UploadTimerHandler;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiLearning.login.LoginDialogHandler;
import com.velnedor.hiLearning.messageUI.SendNRecvMessageDialogHandler;
import com.velnedor.hiLearning.metadata.PageContentSynchronizer;
import com.velnedor.hiLearning.metadata.WorkbookSpaceSynchronizer;
import com.velnedor.hiLearning.metadata.WorkbookSynchronizer;
import com.velnedor.hiLearning.parcelable.CameraSizeP;
import com.velnedor.hiTeach.EBookFTPClient;
import com.velnedor.hiTeach.EBookHTTPClient;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.hiTeach.metadata.EBookServerMessage;
import com.velnedor.hiTeach.metadata.QRCodeInfo.QRCodeServiceInfoUtils;
import com.velnedor.hiTeachClient.core.CheckServerStatusThread;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClient;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClientInterface;
import com.velnedor.hiTeachClient.metadata.TextMessageSynchronizer;
import com.velnedor.hiTeachClient.metadata.UserInfoSynchronizer;
import com.velnedor.ixroZa.IxroZaDialogHandler;
import com.velnedor.network.UDPAccess;
import com.velnedor.network.interfaceDef.UDPInterface;
import com.velnedor.network.metadata.HostServiceInfoCollector;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.DateUtils;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Main screen of the client. It owns the network clients, the discovery listener, the message
 * queues and the workbook synchronizers, and releases them all in onDestroy.
 */
public class HiLearningMainActivity extends Activity 
	implements HiTeachClient, HiTeachClientInterface, HiTeachInterface, GraphicInterface, 
			   ZxingBarCodeInterface, CommonDefineInterface, UDPInterface, CommonInterface 
			   {
	
	public static final int SDK_LEVEL = Build.VERSION.SDK_INT;
	
	private CameraSizeInfoDetector cameraSizeInfoDetector;
	
	// Default setting fields
	private String serverIP;
	private String ftpID;
	private String ftpPWD;
	private String ftpPort;
	private String versionName;
	private String logPath;
	private int deviceOID           = 0;
	private boolean isLogFile       = true;
	private boolean isDebugMode     = false;
	private boolean isServerDebugMode = false;
	private boolean isBlackScreen   = false;
	private boolean isLogin         = false;
	private boolean universalWorkbookLoaded = false;
	
	// Workbook/Notebook Metadata
	private PageContentSynchronizer pageContentSynchronizer;
	
	// User/Message Metadata
	private BlockingQueue<EBookServerMessage> pagePushMsgQueue;
	private BlockingQueue<EBookServerMessage> requestScreenShotMsgQueue;
	/**
	 * Shared with workbookSpaceSynchronizer. Copy-on-write lets iteration run while other threads
	 * add entries without a ConcurrentModificationException.
	 */
	private List<String> brokenImageFileList = new CopyOnWriteArrayList<String>();
	private TextMessageSynchronizer textMessageSynchronizer;
	private UserInfoSynchronizer userInfoSynchronizer;
	
	// Service Discovery Components with Background Threads for getting the main service
	private int UDPListenPort;
	private int UDPListenDelay;
	private int UDPReceiveTimeout;
	private HostServiceInfoCollector serviceInfoCollector;
	private UDPAccess UDPListener;
	
	// Network Channel Components with Background Threads for connect with HiTeach Server 
	private int httpTimeout;
	private int ftpOpenTimeout;
	private int ftpConnectionTimeout;
	private int ftpDataTimeout;
	private EBookHTTPClient ebookClient = new EBookHTTPClient();
	private EBookFTPClient downloadFTPClient;
	private EBookFTPClient uploadFTPClient;
	private EBookFTPClient screenShotUploadClient;
	private NetworkStateReceiver networkStateReceiver;
	private ConnectivityManager connectivityManager;
	private WifiManager wifiManager;
	/**
	 * Shared with workbookSpaceSynchronizer and cleared in onDestroy.
	 */
	private HashSet<String> downloadFileKeySet = new HashSet<String>();
	/**
	 * Capacity of the page-push queue; the screenshot queue gets double this.
	 */
	private int serverMessageQueueLength = 150;
	private CheckServerStatusThread checkServerStatusThread;
	private boolean ftpPassiveMode;
	
	// Timer Threads
	private UploadTimerHandler timerHandler;
	
	// UI components without reference
	private DemoUploadBtnAnimationCreator animationCreator;
	private BottomPanelPressedStateHandler bottomPanelPressedStateHandler;
	private Animation demoUploadFlyIn;
	private Animation demoUploadFlyOut;
	private Animation demoUploadFadeIn;
	private Animation demoUploadFadeOut;
	private Point deviceDimension;
	private Point canvasDimension;
	private DisplayMetrics displayMetrics;
	private String []defaultWorkbookNameArray;
	
	// Gesture configuration
	private ViewConfigurationGetter viewConfigurationGetter;
	
	// UI components without reference but with listeners
	private FileBrowserDialogBuilder fileBrowserDialogBuilder;
	private LoginDialogHandler loginDialogHandler;
	
	// UI Controllers with listeners
	private ViewGraphicProcess graphicProcessor;
	private ScaleImageLayoutHandler scaleImageLayoutHandler;
	private SideMenuHandler sideMenuHandler;
	private TextViewStackHandler textViewStackHandler;
	private ScribbleViewBuilder  scribbleViewBuilder;
	
	// Dialogs with listeners
	private SendNRecvMessageDialogHandler sendNRecvMessageDialogHandler;
	private IxroZaDialogHandler irsNoteDialogHandler;
	
	// Image Components
	private DragImageView dragImageCompositeView;
	private ImageView pageImageView;
	
	// Workbook data control
	private WorkbookSpaceSynchronizer workbookSpaceSynchronizer;
	private WorkbookSynchronizer workbookSynchronizer;
	
    private Bitmap tempImage = null;

    float mDensity;
    
    public int downloadNumOfRetry=10;
    
     
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Get the version name of this application
        versionName = VersionInfo.getVersionName(this);
        
    	// Load local supported workbook list
    	loadPreference();
    	// Runs after loadPreference(), so the preference-backed fields below are read after
    	// preferences are loaded.
    	defaultWorkbookNameArray = this.getResources().getStringArray(R.array.workbookNameArray);
    	
        // Initialize workbook space handler, clean broken files, and workbook list
        workbookSpaceSynchronizer = new WorkbookSpaceSynchronizer(this);
        workbookSpaceSynchronizer.setDebugMode(true);
        workbookSpaceSynchronizer.createCommonDirectory();
        workbookSpaceSynchronizer.createUniversalWorkbookSpaceDirectory();
        workbookSpaceSynchronizer.setDownloadFileKeySet(downloadFileKeySet);
        workbookSpaceSynchronizer.setBrokenImageFileList(brokenImageFileList);
        
        // Handle all workbooks of data and metadata
        workbookSynchronizer = new WorkbookSynchronizer(this);
        workbookSynchronizer.setDebugMode(isDebugMode);

        // Initialize the debugging attribute and set the log file path 
		CommonLogger.defaultPrefix = "HiLA"; 
		CommonLogger.defaultTag  = this.getClass().getSimpleName();
		// Writes one log file per launch, named by the current timestamp. The name is appended
		// directly to logPath, so logPath must end with a path separator.
		if( isLogFile == true ){
			CommonLogger.outputMode = 1002;
			CommonLogger.openLogFile( logPath 
			                    + DateUtils.getCurrentDateString("yyyy-MMdd-HHmm-ss") + ".txt" );
		}else{
			CommonLogger.outputMode = 1001;
		}

		// Report /Build/Device information
		displayMetrics = new DisplayMetrics();
		DeviceInfo.reportFullDeviceInfo(
		                "HiLearning", versionName, deviceDimension, displayMetrics, this);
		
		// Get the gesture configuration info 
		viewConfigurationGetter = ViewConfigurationGetter.getInstance();
		viewConfigurationGetter.initialize(this);
		
		// Detect the default photo and preview size of the back camera
		cameraSizeInfoDetector = CameraSizeInfoDetector.getInstance();
		cameraSizeInfoDetector.initializeEx(this);
		cameraSizeInfoDetector.detectDefaultPhotoAndPreviewSize(CameraSizeInfoDetector.BACK_CAMERA);
		
		// Init the canvas size
		initializeCanvasDimension();
		
		// Init the max width of draggable views
		setInitialDraggableViewMaxWidth();
		
		// Create the graphic processor
		graphicProcessor = new ViewGraphicProcess(canvasDimension.x, canvasDimension.y,
		                                          this, R.drawable.blank_thumbnail  );
		
        userInfoSynchronizer = new UserInfoSynchronizer(this);
        userInfoSynchronizer.setDebugMode( true );
        userInfoSynchronizer.loadAllUserInfo();
        
        pageContentSynchronizer = new PageContentSynchronizer();
        pageContentSynchronizer.setDebugMode( isDebugMode );
        
        // Set up the text message titles
        textMessageSynchronizer = new TextMessageSynchronizer(this);
        textMessageSynchronizer.setMessageTitleString( getString(R.string.teacher_message_title), 
                                                    getString(R.string.outbound_message_title) );
        
        // Relationship: Network components <- Handler <- (External UI components)
        // Create instance of all handlers based on network components
        initializeNetworkComponents();
        // Must follow initializeNetworkComponents(), because the UDP listener is built with the
        // wifiManager created there.
        initializeServiceDiscoveryComponents();
        
        // Initialize UIs
        initializeUI();
        
        // Setup all UI listeners
        setUIListener();
        
        // Some relative miscellaneous initialization after UI initialized
        initializeNetworkDependentUI();
        
        // Create local HiTeach client information
        createHiTeachClientInfo();
        
        // Create service message holder for synchronization
        pagePushMsgQueue = new ArrayBlockingQueue<EBookServerMessage>(
                                           serverMessageQueueLength );
        // Fixed-capacity queues; the screenshot queue holds twice the page-push queue, so 150
        // gives 300. Both exist before the background threads below are started.
        requestScreenShotMsgQueue 
                         = new ArrayBlockingQueue<EBookServerMessage>( 
                                           serverMessageQueueLength * 2 );
        
        // Start some threads to perform background job
        startCheckServerThread();
        startDownloadPageThread();
        
        getDensity();
    }
    
    private void getDensity(){
        DisplayMetrics mDisplayMetrics = new DisplayMetrics(); 
        this.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        
         int width = mDisplayMetrics.widthPixels;
         int height = mDisplayMetrics.heightPixels;
        // Only the density is kept. It is set at the end of onCreate, so code run earlier in
        // onCreate still reads 0.
        mDensity = mDisplayMetrics.density;
        int dpi = mDisplayMetrics.densityDpi;
    }

	@Override
	protected void onResume(){
		// Logged before super.onResume(); the system bar is hidden after it on every resume.
		if( isDebugMode == true ){
			CommonLogger.log("MainActivity is resumed!");
		}
		
		super.onResume();
		
        // On SDK 13, a different method is used to hide the system bar
        if( SDK_LEVEL == 13 ){
        	hideSystemBarForV13();
        }else{
        	hideSystemBar();
        }
        
		changeActivityStatus( 61001 );
	}

	@Override
	protected void onPause(){
		if( isDebugMode == true ){
			CommonLogger.log("MainActivity is paused!");
		}
		
		// Save all preference items in Shared Preference
		savePreference();
		
		// Change the Activity status to paused
		changeActivityStatus( 61002 );
		
		super.onPause();
	}
	
	/**
	 * Handle the result of the photo operations and of the login QR code scanner.
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Photo result: only result code 10001 is handled, and any other result leaves the page
        // untouched with no reload.
        if( requestCode == 10000 ){

         	if( resultCode == 10001 ) {
        		// Assumes a 10001 result always carries extras; a missing photo name is handled
        		// below, but a missing bundle is not.
        		Bundle bundle          = intent.getExtras();
        		String photoFileName   = bundle.getString( "PHOTO_FILE_NAME" );
        		int rotationDegree     = bundle.getInt( "PHOTO_ROTATION_DEGREE" );
        		CameraSizeP requestPhotoSize = (CameraSizeP) bundle.getParcelable( "REQUEST_PHOTO_SIZE" );
        		int requestType        = bundle.getInt( "ACTION_CODE" );
        		
        		if(photoFileName != null){
        			insertPhotoPage(photoFileName, rotationDegree, requestPhotoSize, requestType);
        		}else{
        			CommonLogger.log("Photo filename is null, no photo pastes back!");
        		}
        		
        		// Reload the current page unless a photo was inserted with action code 25002
        		if( photoFileName == null || requestType != 25002 ){
        			// With no photo the page always reloads, whatever the action code.
        			reloadCurrentPage();
        		}
        	}
         	
        }else if( requestCode == 78701 ){
        	// QR scanner result: on RESULT_OK the scan string goes to the login dialog even if it
        	// is null; result codes other than OK and CANCELED are ignored.
        	if( resultCode == RESULT_OK ){
        		String  scanResultString = intent.getStringExtra("SCAN_RESULT");
        		
        		if( isDebugMode == true ){
        			String []fieldArray = QRCodeServiceInfoUtils.dumpFields(scanResultString);
        			
        			// dumpFields() may return null or an empty array; both skip the dump.
        			if( fieldArray != null && fieldArray.length > 0 ){
        				for( String individualField : fieldArray ){
        					CommonLogger.log("Scan field = " + individualField);
        				}
        			}
        		}
        		
        		// Send the scan result to LoginDialogHandler for further processing
        		loginDialogHandler.fillQRScanResult(scanResultString);
        		
        	} else if (resultCode == RESULT_CANCELED) {
        		//Handle cancel
        		Toast toast=Toast.makeText(this, "Scan was canceled!!", Toast.LENGTH_LONG);
        		// Shows the cancel notice centered on the screen.
        		toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
        	}
        }
        
    }
    
    /**
     * <code>onWindowFocusChanged()</code> collapses the status bar when the window 
     * loses focus while the black screen is shown.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
		// Acts only when focus is lost; gaining focus is ignored.
		try {
			if( !hasFocus ) {
				
				// Reaches the status bar service through reflection. Any failure (class or method
				// not found, invocation error) is caught below and only logged, so a focus change
				// never crashes the activity.
				if( isBlackScreen ){
					// Collapse all status bars
					Object statusbarService = this.getSystemService("statusbar");
					Class<?> statusbarManager 
					               = Class.forName("android.app.StatusBarManager");
					Method collapseMethod = statusbarManager.getMethod("collapse");
					collapseMethod.setAccessible(true);
					collapseMethod.invoke(statusbarService);
				}

			}
		} catch (Exception ex) {
			// Collapse status bar failed
			CommonLogger.log("Collapse recent panel fail, error = " + ex.getMessage());
			ex.printStackTrace();
		}  	
    }
    
    /**
     * Prompt to logout unless the black screen is shown.
     */
    @Override
    public void onBackPressed() {
    	// super.onBackPressed() is never called, so Back never finishes the activity; during the
    	// black screen it does nothing at all.
    	if( isBlackScreen == false ){
    		promptToLogout();
    	}            
    }
    
	@Override
    protected void onDestroy() {
		
		// Change the lifecycle status to destroyed
		changeActivityStatus( 61003 );
		
        // Destroy the listeners inside send & receive dialog
		sendNRecvMessageDialogHandler.cleanResources();
		
		// Destroy FileDialog builder
		fileBrowserDialogBuilder.cleanResources();
		
		// Destroy the IRS note
		irsNoteDialogHandler.destroy();
		
		/////////////////////////////////////////////////////////
		////////////// Bitmap and Array List related /////////////
		/////////////////////////////////////////////////////////
		
		BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
		// The reference is cleared after recycling so the view never draws a recycled bitmap.
		pageImageView.setImageBitmap(null);
		
		// Better to check the status of temp bitmap before recycling it
		if( tempImage != null && !tempImage.isRecycled() ){
			tempImage.recycle();
			tempImage = null;
		}
		
		// Clear all records for broken images
		workbookSpaceSynchronizer.cleanResources();
		// Same list as the one given to workbookSpaceSynchronizer, so it is cleared only after
		// that synchronizer's cleanResources(). Setting the field to null drops only this
		// activity's reference.
		brokenImageFileList.clear();
		brokenImageFileList = null;
		
		// Clean all temporal message data
		textMessageSynchronizer.cleanResources();
		textMessageSynchronizer = null;
		
		////////////////////////////////////////////////////////////////////
		///////////// UI & Graphic engine related //////////////////////////
		//////////////////////////////////////////////////////////////////
		
		// Clear all scaled image and blank background handle
		scaleImageLayoutHandler.cleanResources();
		
		// Clear all references and recycle all bitmaps
		dragImageCompositeView.cleanResources();
		
		// Recycle all bitmaps in scribble view
		scribbleViewBuilder.cleanResources();
		
		// Clear the references and bitmap of all view of side menu 
		sideMenuHandler.cleanResources();
		
		// Clear the sets and bitmaps
		bottomPanelPressedStateHandler.cleanResources();

		// Destroy Graphic Process Engine
		graphicProcessor.destroy();
		graphicProcessor = null;
	
		/////////////////// Create from Animation resource /////////////////////
		animationCreator = null;
		demoUploadFlyIn = null;
		demoUploadFlyOut = null;
		demoUploadFadeIn = null;
		demoUploadFadeOut = null;
		
		////////////////////////////////////////////////////////////////
		//////////// Devices Components ////////////////////////////////
		////////////////////////////////////////////////////////////////
		
		// Clean resources of camera size detector
		cameraSizeInfoDetector.cleanResources();
		
		////////////////////////////////////////////////////////////////
		////////// HTTP/FTP/Socket Components & Listeners //////////////
		////////////////////////////////////////////////////////////////
		
		// Unregister the network status receiver
		if( networkStateReceiver != null ){
			unRegisterNetworkStateReceiver();
			this.networkStateReceiver = null;
		}
		
		// Destroy UDP listener
		UDPListener.stopListenUDP();
		// Listening is stopped before the listener's resources are released.
		UDPListener.cleanResources();
		UDPListener = null;
		
		// Clean the service info collector
		serviceInfoCollector.cleanResources();
		serviceInfoCollector = null;

		// Shutdown the check server thread
		shutdownCheckServerThread();
		
		// Shutdown the download page thread
		shutdownDownloadPageThread();
		
		// Shutdown the send screen shot thread
		shutdownSendScreenShotThread();
		
		// Cancel all timers
		if( timerHandler != null ){
			timerHandler.cancelTimer();
		}
		
		//////////////////////////////////////////////////////////////
		//////////// Final step ///////////////////////////////////
		////////////////////////////////////////////////////////////
		
		pagePushMsgQueue.clear();
		pagePushMsgQueue = null;
		
		requestScreenShotMsgQueue.clear();
		requestScreenShotMsgQueue = null;
		
		// This set is the same object handed to workbookSpaceSynchronizer in onCreate, so clearing
		// it also empties the synchronizer's view. saveDownloadFileKeySetToFile() must run before
		// this, as saveWorkbookDataAndExit() and logout() do, or the keys are lost.
		downloadFileKeySet.clear();
		downloadFileKeySet = null;
		
    	// Only a request; the VM may ignore it.
    	System.gc();
    	
    	// Report memory usage messages
    	SystemInfoUtils.reportMemoryUsage();
    	
    	// Clear the preferred-activity defaults of this package
        getPackageManager().clearPackagePreferredActivities( getPackageName() );

		// This is the last log line that can reach the log file before it is closed below.
		CommonLogger.log("Main Activity is destroyed!");
		
		// Release the log file
		if( isLogFile == true ){
			CommonLogger.closeLogFile();
		}
		
		super.onDestroy();
    }
    
    public void saveWorkbookDataAndExit(){

    	workbookSynchronizer.savePageMetaToFile();
		
		userInfoSynchronizer.saveAllUserInfo();
		// User info is released only after it has been saved.
		userInfoSynchronizer.cleanResources();
		
    	textViewStackHandler.clearAllTextViews();
    	
		pageContentSynchronizer.saveTextBoxList();

    	workbookSpaceSynchronizer.saveBrokenImageListToFile();
    	workbookSpaceSynchronizer.saveDownloadFileKeySetToFile();
    	workbookSpaceSynchronizer.saveWorkbookSet();
    	
    	// finish() leads to onDestroy(), which clears the shared key set and broken-image list, so
    	// every save above must stay before it.
    	finish();
    }	
    
    @Override
    public void logout() {
     	CommonLogger.log("Perform class mode logout!");
     	
    	// Clear user detail info
    	userInfoSynchronizer.clearUserInfo();
    	// Pause check server thread on logout
    	checkServerStatusThread.setPause( true );
    	
    	// Recover offline status for memory data
    	isLogin = false;
    	// Set to an empty string rather than null, so a later indexOf(":") on it returns -1
    	// instead of throwing.
    	serverIP = "";
    	
    	// Change UI to logout mode
    	updateAndChangeUIToOffline(true);
    	
    	// Force close any un-closed pending dialog
    	closePendingDialog();

    	// Save all records if this is the logout action	
		workbookSpaceSynchronizer.saveDownloadFileKeySetToFile();
		workbookSpaceSynchronizer.saveBrokenImageListToFile();
		workbookSpaceSynchronizer.saveWorkbookSet();
		
		// Start the background thread to refresh the workbook space
		this.startInitWorkbookSpaceThread( 989202 );
		// Cleared so the universal workbook is treated as not loaded after logout.
		universalWorkbookLoaded = false;
    }

    //////////////////////////////////////////////////////////////////////////
    ///////////// Start of all Initialization related methods /////////////////
    ////////////////////////////////////////////////////////////////////////
    
    /**
     * <code>initializeNetworkComponents()</code> initialize all HTTP, FTP 
     * objects and Wi-Fi related objects.
     */
    private void initializeNetworkComponents(){
    	//////////// Initialize HTTP Components
    	
    	// Pre register for HTTP operations
    	ebookClient.setServerIP( serverIP );
    	ebookClient.setDeviceOID( deviceOID );
    	ebookClient.setConnectionTimeout( httpTimeout );
    	// The read timeout is always 5000 above the connect timeout; an httpTimeout of 10000 gives
    	// 15000.
    	ebookClient.setReadTimeout( httpTimeout + 5000 );
    	// The int is copied here, so later changes to the public downloadNumOfRetry do not reach
    	// ebookClient.
    	ebookClient.setNumOfRetry( downloadNumOfRetry );
    	ebookClient.setDebugMode( isServerDebugMode );
    	
    	//////////// Initialize FTP Components
    	
    	// Strip the port part from the server address
    	String teacherMachineIP = serverIP;
    	int indexOfColon = serverIP.indexOf(":");
    	
    	if( indexOfColon >= 0 ){
    		teacherMachineIP = serverIP.substring( 0, indexOfColon );
    	}
    	
    	// Download, upload and screenshot transfers each get their own client, with the same host
    	// and credentials.
    	downloadFTPClient = new EBookFTPClient( teacherMachineIP, ftpPort, ftpID, ftpPWD);
    	downloadFTPClient.setPassiveMode( ftpPassiveMode );
    	downloadFTPClient.setDefaultTimeout(ftpOpenTimeout);
    	downloadFTPClient.setConnectionTimeout( ftpConnectionTimeout );
    	downloadFTPClient.setDataTimeout( ftpDataTimeout );
    	
    	uploadFTPClient = new EBookFTPClient( teacherMachineIP, ftpPort, ftpID, ftpPWD);
    	uploadFTPClient.setPassiveMode( ftpPassiveMode );
    	uploadFTPClient.setDefaultTimeout(ftpOpenTimeout);
    	uploadFTPClient.setDataTimeout( ftpDataTimeout );
    	
    	screenShotUploadClient = new EBookFTPClient( teacherMachineIP, ftpPort, ftpID, ftpPWD);
    	screenShotUploadClient.setPassiveMode( ftpPassiveMode );
    	screenShotUploadClient.setDefaultTimeout(ftpOpenTimeout);
    	screenShotUploadClient.setDataTimeout( ftpDataTimeout );

    	// Prepare connectivity related objects for detect alive of Wi-Fi or Ethernet
    	wifiManager = (WifiManager)this.getSystemService(WIFI_SERVICE);

    	connectivityManager = (ConnectivityManager)this.getSystemService( CONNECTIVITY_SERVICE );
    	
    	// Create network status receiver 
    	networkStateReceiver = new NetworkStateReceiver();
    	networkStateReceiver.setConnectivityManager( connectivityManager );
    	networkStateReceiver.setMainThreadHandler( mainThreadHandler );
    }
    
    private void initializeServiceDiscoveryComponents(){
    	
    	// Create UDP Listener for automatic server discovery
    	UDPListener = new UDPAccess(UDPListenPort, UDPListenDelay, UDPReceiveTimeout, 
    	                           wifiManager, mainThreadHandler, isDebugMode);
    	
    	// Create HostServiceInfoCollector
    	serviceInfoCollector = new HostServiceInfoCollector(isDebugMode);
    	
    }

}
