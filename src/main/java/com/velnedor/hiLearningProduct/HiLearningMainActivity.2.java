package com.velnedor.hiLearningProduct;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import com.velnedor.barcode.interfacedef.ZxingBarCodeInterface;
import com.velnedor.commonui.ViewGraphicProcess;
import com.velnedor.commonui.scribbleviewv2.ScribbleViewBuilder;
import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.commonutils.device.DeviceInfo;
import com.velnedor.commonutils.device.VersionInfo;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.DateUtils;
import com.velnedor.gestureinput.gestureconfig.ViewConfigurationGetter;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.core.CameraSizeInfoDetector;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.login.LoginDialogHandler;
import com.velnedor.hiLearningProduct.messageUI.SendNRecvMessageDialogHandler;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;
import com.velnedor.hiLearningProduct.metadata.WorkbookSpaceSynchronizer;
import com.velnedor.hiLearningProduct.metadata.WorkbookSynchronizer;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.EBookServerMessage;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;
import com.velnedor.hiteachclient.metadata.TextMessageSynchronizer;
import com.velnedor.hiteachclient.metadata.UserInfoSynchronizer;
import com.velnedor.network.interfacedef.UDPInterface;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Main screen. It owns the drawing canvas, the bottom and side panel buttons, the workbook
 * synchronizers and the queues of server messages.
 */
public class HiLearningMainActivity extends Activity implements HiTeachClient, HiTeachClientInterface, HiTeachInterface,
        GraphicInterface, ZxingBarCodeInterface, CommonDefineInterface, UDPInterface, CommonInterface {

    // Page content synchronizer
    private PageContentSynchronizer pageContentSynchronizer;

    // Text message synchronizer
    private TextMessageSynchronizer textMessageSynchronizer;

    // Store user info
    private UserInfoSynchronizer userInfoSynchronizer;

    // View graphic process
    private ViewGraphicProcess graphicProcessor;

    // Scribble view builder
    private ScribbleViewBuilder scribbleViewBuilder;

    // App canvas dimension
    private Point canvasDimension;

    // Layout handler
    private LoginDialogHandler loginDialogHandler;
    private IRSDialogHandler irsDialogHandler;
    private SendNRecvMessageDialogHandler sendNRecvMessageDialogHandler;
    private DragTextEditDialogHandler dragTextEditDialogHandler;
    private TextViewStackHandler textViewStackHandler;
    private SideMenuHandler sideMenuHandler;
    private SendUnderstandHandler sendUnderstandHandler;
    private ScaleImageLayoutHandler scaleImageLayoutHandler;

    // Bottom panel button
    private ImageButton cleanCurrentPageBtn;
    private ImageButton undoBtn;
    private ImageButton redoBtn;

    private ImageButton sendTextDialogBtn;
    private ImageButton sendIRSDialogBtn;

    private ImageButton prevBtn;
    private ImageButton nextBtn;

    private ImageButton uploadBtn;
    private ImageButton cameraBtn;
    private ImageButton galleryBtn;

    // Side bar panel button
    private ImageButton textBtn;
    private ImageButton selectBtn;
    private ImageButton scaleMenuBtn;
    private ImageButton paintStyleMenuBtn;
    private ImageButton polygonMenuBtn;
    private ImageButton paletteMenuBtn;
    private ImageButton addPageBtn;
    private ImageButton eraserMenuBtn;
    private ImageButton settingMenuBtn;

    // Variable for workbook space
    private WorkbookSpaceSynchronizer workbookSpaceSynchronizer;
    private WorkbookSynchronizer workbookSynchronizer;
    private String[] defaultWorkbookNameArray;

    // Parameters for device info
    private String versionName;
    private Point deviceDimension;

    // Build configuration
    private boolean isLogFile = true;
    private boolean isDebugMode = false;
    private boolean isAlterScribbleDrawMode = false;
    /**
     * While true, network buttons and demo upload do nothing.
     */
    private boolean isOffline = true;

    // Path of log files
    private String logPath;

    // Variable for drag view process
    private DragPanelBuilder dragPanelBuilder;
    private CameraSizeInfoDetector cameraSizeInfoDetector;

    /**
     * Starts at 71001. The text button sets it to 71002.
     */
    private int editMode = 71001;
    private int currentPageIndex = 0;

    // Upload file size limit in KB
    private int uploadFilesizeLimit;

    // Synchronization
    private HashSet<String> downloadFileKeySet = new HashSet<String>();
    /**
     * A CopyOnWriteArrayList lets the list be iterated while other threads add to it.
     */
    private List<String> brokenImageFileList = new CopyOnWriteArrayList<String>();

    // Queues of messages received from the server
    private BlockingQueue<EBookServerMessage> pagePushMsgQueue;
    private BlockingQueue<EBookServerMessage> requestScreenShotMsgQueue;

    private CommonDialogHandler commonDialogHandler;
    private Bitmap tempImage = null;
    private int serverMessageQueueLength = 150;

    // Execute multiple permission during runtime
    private final int REQUEST_CODE_ASK_PERMISSIONS = 10;
    /**
     * Stays 0 until getDensity runs at the end of onCreate.
     */
    float mDensity;
    /**
     * Set when a camera open must wait for the permission result.
     */
    private boolean isOpenCamera = false;

    private Handler mainThreadHandler = new MainThreadHandler();

    // Bottom panel buttons
    private View.OnClickListener bottomPanelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Every bottom panel click closes the side menu first.
            sideMenuHandler.hideSideMenu();

            // Network-dependent buttons are ignored while offline or disabled
            if (id == R.id.uploadBtn || id == R.id.sendTextDialogBtn || id == R.id.sendIRSDialogBtn
                    || id == R.id.understandBtn || id == R.id.notUnderstandBtn) {
                // Offline clicks on network buttons show a hint. Online clicks on a disabled
                // button are dropped silently.
                if (isOffline) {
                    displayHintMessage(R.string.unavailable_network_service);
                }
                if (isOffline || !view.isEnabled()) {
                    return;
                }
            }

            // The message dialog is closed before upload, IRS, camera or gallery actions open
            // their own UI.
            if (id == R.id.uploadBtn || id == R.id.sendIRSDialogBtn || id == R.id.cameraBtn || id == R.id.galleryBtn) {
                sendNRecvMessageDialogHandler.unloadDialog();
            }
            // Prev passes 2 and next passes 1 to traversePage.
            if (id == R.id.prevBtn) {
                traversePage(2);
            }
            if (id == R.id.nextBtn) {
                traversePage(1);
            }
            if (id == R.id.uploadBtn) {
                displayUploadDialog();
            }
            if (id == R.id.sendTextDialogBtn) {
                dragTextEditDialogHandler.unloadDialog();
                scribbleViewBuilder.showPreview(true);
                sendNRecvMessageDialogHandler.handleButtonClick();
            }
            if (id == R.id.sendIRSDialogBtn) {
                irsDialogHandler.handleButtonClick();
            }
            if (id == R.id.understandBtn) {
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
                confirmToCleanPage();
            }
        }
    };

    // Side bar panel buttons
    private View.OnClickListener sideBarPanelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.settingMenuBtn) {
                irsDialogHandler.unloadDialog();
                sendNRecvMessageDialogHandler.unloadDialog();
                dragTextEditDialogHandler.unloadDialog();
                sideMenuHandler.showSideMenu(R.id.settingMenu);
            } else if (id == R.id.selectBtn) {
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
                // In the alternate draw mode, the eraser draws the back colour. Otherwise it
                // erases with a width of 25.0F.
                if (isAlterScribbleDrawMode) {
                    scribbleViewBuilder.drawBackColor();
                } else {
                    scribbleViewBuilder.eraserDraw(25.0F);
                }
            } else if (id == R.id.textBtn) {
                sideMenuHandler.hideSideMenu();
                dragPanelBuilder.enableTransform(false);
                // Text mode turns on text selection, sets editMode to 71002 and stops scribble
                // drawing.
                textViewStackHandler.isTextSelectMode = true;
                editMode = 71002;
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
                // In the alternate draw mode, the current page is reloaded instead of starting
                // scribble drawing.
                if (isAlterScribbleDrawMode) {
                    gotoPage(currentPageIndex);
                } else {
                    startDrawScribbleView();
                }
            } else if (id == R.id.addPageBtn) {
                stopDrawScribbleView();
                dragTextEditDialogHandler.unloadDialog();
                sideMenuHandler.hideSideMenu();
                // A loaded drag panel image is saved before the new page is inserted.
                if (dragPanelBuilder.dragPanelLoaded()) {
                    saveDragImage();
                }
                insertNewPage();
            } else if (id == R.id.scaleMenuBtn) {
                dragTextEditDialogHandler.unloadDialog();
                hideDrawScribbleView(true);
                // The composited page is kept in tempImage and handed to the scale layout.
                tempImage = compositePageImage();
                scaleImageLayoutHandler.loadScaleImage(tempImage);
            }
        }
    };

    private View.OnClickListener demoUploadBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unlike the bottom panel, offline clicks here show no hint.
            if (!isOffline) {
                uploadDemoPage();
            }
        }
    };

    // Load the chosen gallery image into the drag panel
    private TextWatcher galleryPathTextOnChangedListener = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            String path = editable.toString();
            // Only an existing file ending in lowercase ".jpg" or ".png" is loaded. ".JPG" or
            // ".jpeg" are ignored.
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
            // Paths that are not an existing regular file, including an empty path or a directory,
            // are ignored without a hint.
            if (file.isFile()) {
                // The limit is in KB and file.length() is in bytes, so it is scaled by 1024. For
                // example, a limit of 2048 allows files up to 2,097,152 bytes. The product is
                // computed as an int.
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
            sideMenuHandler.hideSideMenu();
            String title = getText(R.string.page_list_title).toString();
            // A new dialog handler replaces the previous one on each click.
            commonDialogHandler = new CommonDialogHandler(HiLearningMainActivity.this);
            commonDialogHandler.createDialog(HiLearningMainActivity.this, 204, title);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Get version name
        versionName = VersionInfo.getVersionName(this);

        // Execute multiple permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // Despite the variable name, this checks external storage write permission, not
            // contacts.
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

        defaultWorkbookNameArray = getResources().getStringArray(R.array.workbookNameArray);
        workbookSpaceSynchronizer = new WorkbookSpaceSynchronizer(this);
        // Debug mode is always on for this synchronizer, whatever isDebugMode is.
        workbookSpaceSynchronizer.setDebugMode(true);
        workbookSpaceSynchronizer.createCommonDirectory();
        workbookSpaceSynchronizer.createUniversalWorkbookSpaceDirectory();
        // The synchronizer receives this activity's download key set and broken image list.
        workbookSpaceSynchronizer.setDownloadFileKeySet(downloadFileKeySet);
        workbookSpaceSynchronizer.setBrokenImageFileList(brokenImageFileList);

        workbookSynchronizer = new WorkbookSynchronizer(this);
        workbookSynchronizer.setDebugMode(isDebugMode);

        // Initialize log service
        CommonLogger.defaultPrefix = "HiLA";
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
        DeviceInfo.reportFullDeviceInfo("HiLearning", versionName, deviceDimension, displayMetrics,
                this);

        // Initialize ViewConfigurationGetter
        ViewConfigurationGetter.getInstance().initialize(this);

        // Initialize camera size information for Camera activity
        cameraSizeInfoDetector = CameraSizeInfoDetector.getInstance();
        cameraSizeInfoDetector.initializeEx(this);
        cameraSizeInfoDetector.detectDefaultPhotoAndPreviewSize(CameraSizeInfoDetector.BACK_CAMERA);

        // Initialize canvas dimension
        initializeCanvasDimension();

        setInitialDraggableViewMaxWidth();

        // canvasDimension must already be set by initializeCanvasDimension, because its x and y
        // are read here.
        graphicProcessor = new ViewGraphicProcess(canvasDimension.x, canvasDimension.y, this,
                R.drawable.blank_thumbnail);

        userInfoSynchronizer = new UserInfoSynchronizer(this);
        userInfoSynchronizer.setDebugMode(true);
        userInfoSynchronizer.loadAllUserInfo();

        pageContentSynchronizer = new PageContentSynchronizer();
        pageContentSynchronizer.setDebugMode(isDebugMode);

        textMessageSynchronizer = new TextMessageSynchronizer(this);
        textMessageSynchronizer.setMessageTitleString(
                getString(R.string.teacher_message_title),
                getString(R.string.outbound_message_title));

        // Display loading dialog
        displayLoadingDialog();

        initializeNetworkComponents();
        initializeServiceDiscoveryComponents();
        initializeUI();
        setUIListener();
        initializeNetworkDependentUI();

        createHiTeachClientInfo();

        // The page push queue holds at most 150 messages and the screenshot request queue at most
        // 300. Both are fixed-capacity ArrayBlockingQueues, so they cannot grow when full.
        pagePushMsgQueue = new ArrayBlockingQueue<EBookServerMessage>(serverMessageQueueLength);
        requestScreenShotMsgQueue = new ArrayBlockingQueue<>(serverMessageQueueLength * 2);

        // The background threads are started only after both message queues exist.
        startCheckServerThread();

        startDownloadPageThread();
        getDensity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For camera service
        cameraSizeInfoDetector.initializeEx(this);
        cameraSizeInfoDetector.detectDefaultPhotoAndPreviewSize(CameraSizeInfoDetector.BACK_CAMERA);

        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // The permissions and grantResults arrays are indexed in the order they were requested
            // at the call above: camera first, storage second. A cancelled request yields empty
            // arrays, which the length checks skip.
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Not support camera service
                    if (cameraSizeInfoDetector.getNumOfCamera() == 0) {
                        // Hide camera button
                        cameraBtn.setVisibility(View.GONE);
                    }
                    if (!cameraSizeInfoDetector.isCameraServiceNormal()) {
                        // Hide camera button
                        cameraBtn.setVisibility(View.GONE);
                    }
                } else {
                    displayHintMessage(R.string.camera_permission);
                }

                // A camera open that waited on permission runs only once. The flag is cleared
                // before openCamera is called.
                if (isOpenCamera && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isOpenCamera = false;
                    openCamera();
                }
            }
            // Refusing storage write permission closes the activity. Refusing the camera only
            // shows a hint.
            if (permissions.length > 1) {
                if (permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        finish();
                    }
                }
            }
        }

        // After the permission for request 9000 is granted, the image picker is launched with the
        // same code, 9000.
        if (requestCode == 9000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        9000);
            }
        }
    }

    /**
     * Reads the screen density from the default display.
     */
    private void getDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
    }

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

    @Override
    protected void onPause() {
        // For persisting user configuration
        savePreference();

        // Inform LoginDialogHandler to stop its DSC thread
        loginDialogHandler.stopDSCThread();
        super.onPause();
    }

}
