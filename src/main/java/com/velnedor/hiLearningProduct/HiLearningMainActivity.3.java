package com.velnedor.hiLearningProduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.velnedor.barcode.interfacedef.ZxingBarCodeInterface;
import com.velnedor.commonui.ViewGraphicProcess;
import com.velnedor.commonui.dragimage.DragImageView;
import com.velnedor.commonui.scribbleviewv2.ScribbleViewBuilder;
import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.commonutils.device.SystemInfoUtils;
import com.velnedor.commonutils.file.FileBrowserDialogBuilder;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.core.CameraSizeInfoDetector;
import com.velnedor.hiLearningProduct.core.NetworkStateReceiver;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.login.LoginDialogHandler;
import com.velnedor.hiLearningProduct.messageUI.SendNRecvMessageDialogHandler;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;
import com.velnedor.hiLearningProduct.metadata.WorkbookSpaceSynchronizer;
import com.velnedor.hiLearningProduct.metadata.WorkbookSynchronizer;
import com.velnedor.hiLearningProduct.parcelable.CameraSizeP;
import com.velnedor.hiLearningProduct.util.FilePathHelper;
import com.velnedor.hiLearningProduct.util.ImageResizeHelper;
import com.velnedor.hiLearningProduct.util.PhotoActionDialogHelper;
import com.velnedor.hiLearningProduct.util.PhotoActionDialogListener;
import com.velnedor.hiteach.EBookFTPClient;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.EBookServerMessage;
import com.velnedor.hiteach.metadata.QRCodeInfo.QRCodeServiceInfoUtils;
import com.velnedor.hiteachclient.core.CheckServerStatusThread;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;
import com.velnedor.hiteachclient.metadata.TextMessageSynchronizer;
import com.velnedor.hiteachclient.metadata.UserInfoSynchronizer;
import com.velnedor.network.UDPAccess;
import com.velnedor.network.interfacedef.UDPInterface;
import com.velnedor.network.metadata.HostServiceInfoCollector;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import ixroZa.IxroZaDialogHandler;

public class HiLearningMainActivity extends Activity implements HiTeachClient, HiTeachClientInterface, HiTeachInterface, GraphicInterface, ZxingBarCodeInterface, CommonDefineInterface, UDPInterface, CommonInterface {
//local variable
    private String ftpPort; //FTP port
    private String ftpID; //FTP ID
    private String ftpPWD; //FTP Password
    private boolean ftpPassiveMode; //use FTP Passive mode
    private int ftpOpenTimeout; //FTP Open timeout
    private int ftpConnectionTimeout; //FTP Connection timeout
    private int ftpDataTimeout; //FTP Data timeout
    private int httpTimeout; //HTTP Timeout
    private int UDPListenPort; //UDP listen port
    private int UDPListenDelay; //UDP listen delay
    private int UDPReceiveTimeout; //UDP Receive timeout
    private String serverIP; //server ip address
    private String serverPort; //server port
    private String photoPath; // photo path
    private LoginDialogHandler loginDialogHandler; //  login dialog handler

    private SendNRecvMessageDialogHandler sendNRecvMessageDialogHandler; //send and receive message dialog handler

    private ConnectivityManager connectivityManager; //network connectivity manager
    private WifiManager wifiManager; //wifi manager
    private NetworkStateReceiver networkStateReceiver; //network state receiver

    private TextMessageSynchronizer textMessageSynchronizer; //text message service
    private UserInfoSynchronizer userInfoSynchronizer; //user info service
    private EBookHTTPClient ebookClient = new EBookHTTPClient(); //HTTP client
    private EBookFTPClient downloadFTPClient; //download FTP client
    private EBookFTPClient uploadFTPClient; // upload FTP client
    private EBookFTPClient screenShotUploadClient; // screen shot upload client
    private PageContentSynchronizer pageContentSynchronizer; //page content synchronizer
    private WorkbookSpaceSynchronizer workbookSpaceSynchronizer; //workbookSpace synchronizer
    private WorkbookSynchronizer workbookSynchronizer; //workbook synchronizer

    private UDPAccess UDPListener; //UDP listener
    private HostServiceInfoCollector serviceInfoCollector; //collector for server information received from UDP listener

    //Camera Size Info Detector
    private CameraSizeInfoDetector cameraSizeInfoDetector;

    //textViewStack handler
    private TextViewStackHandler textViewStackHandler;

    // bottom panel pressed state handler
    private BottomPanelPressedStateHandler bottomPanelPressedStateHandler;

    // ixroZa dialog handler
    private IxroZaDialogHandler irsNoteDialogHandler;

    // GraphicProcessor
    private ViewGraphicProcess graphicProcessor;

    //scribbleView Builder
    private ScribbleViewBuilder scribbleViewBuilder;

    //file Browser Dialog Builder
    private FileBrowserDialogBuilder fileBrowserDialogBuilder;

    // side menu handler
    private SideMenuHandler sideMenuHandler;

    // scale image layout handler
    private ScaleImageLayoutHandler scaleImageLayoutHandler;

    //server daemon
    private CheckServerStatusThread checkServerStatusThread;

    //scale image add view
    private ImageView pageImageView;
    private DragImageView dragImageCompositeView;

    // demo upload button animation creator
    private DemoUploadBtnAnimationCreator animationCreator;

    private Animation demoUploadFlyIn;
    private Animation demoUploadFlyOut;
    private Animation demoUploadFadeIn;
    private Animation demoUploadFadeOut;
    //login state flag
    private boolean isLogin;
    //flag load universal workbook
    private boolean universalWorkbookLoaded;
    private HashSet<String> downloadFileKeySet = new HashSet<>(); //download file key set
    /**
     * A CopyOnWriteArrayList can be iterated while other threads add to it; each write copies the
     * backing array.
     */
    private List<String> brokenImageFileList = new CopyOnWriteArrayList<>();   //broken image file key list

    //temp data
    private Bitmap tempImage = null; //temp image

    /**
     * Read only when the HTTP client is set up, so a later change has no effect on an existing
     * client.
     */
    public int downloadNumOfRetry = 10;

    //deviceOID
    private int deviceOID = 0;

    //message queue for page push message
    private BlockingQueue<EBookServerMessage> pagePushMsgQueue;

    // screen shot message queue
    private BlockingQueue<EBookServerMessage> requestScreenShotMsgQueue;
    //write log file
    private boolean isLogFile = true;

    //flag for debug mode
    private boolean isDebugMode = false;
    private boolean isServerDebugMode = false;

    //main thread handler
    private Handler mainThreadHandler;

    //is in black screen mode
    private boolean isBlackScreen = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10000 && resultCode == 10001) {
            if (data.getExtras() != null) {
                Bundle extras = data.getExtras();
                CheckImageUsage(extras.getString("PHOTO_FILE_NAME"), extras.getInt("PHOTO_ROTATION_DEGREE"), (CameraSizeP) extras.getParcelable("REQUEST_PHOTO_SIZE"));
            }
        }
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            //get the scanned content.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // A null result or null contents means the scan was cancelled.
            if (scanResult == null || scanResult.getContents() == null) {
                Toast toast = Toast.makeText(this, "Scan was canceled!!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                //retrieve scan result
                String scanContent = scanResult.getContents();
                //delete byte order mark(BOM), only valid when scanContent is not empty
                if (!scanContent.isEmpty() && scanContent.startsWith("\uFEFF")) {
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
                loginDialogHandler.fillQRScanResult(scanContent);
            }
        }
        //gallery
        if (requestCode == 9000 &&
                resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            // A result without a URI is ignored.
            if(selectedImageUri == null){
                return;
            }
            try {
                // Every gallery pick overwrites the same file. The name handed to CheckImageUsage
                // below must match the name used here.
                String galleryFilePath = photoPath + "gallery.png";
                String filePath = FilePathHelper.getInstance().convertUriToFilePath(getApplicationContext(), selectedImageUri);
                //resize image
                ImageResizeHelper.getInstance().resizeToNewFile(filePath, galleryFilePath, 2, CameraSizeInfoDetector.photoWidth, CameraSizeInfoDetector.photoHeight);
                //adjust image rotate
                int rotateDegree = getImageFileRotateDegree(selectedImageUri, galleryFilePath);
                // A gallery photo carries no size info, so the detector's current camera sizes are
                // copied in to match what the camera path supplies.
                CameraSizeP cameraSizeInfo = new CameraSizeP();
                //record camera size info
                cameraSizeInfo.photoWidth = CameraSizeInfoDetector.photoWidth;
                cameraSizeInfo.photoHeight = CameraSizeInfoDetector.photoHeight;
                cameraSizeInfo.previewWidth = CameraSizeInfoDetector.previewWidth;
                cameraSizeInfo.previewHeight = CameraSizeInfoDetector.previewHeight;
                CheckImageUsage("gallery.png", rotateDegree, cameraSizeInfo);
            } catch (IOException e) {
                printLog("onActivityResult - gallery error:"+convertStackTrace(e));
            }
        }
    }

    private void CheckImageUsage(final String photoFileName, final int rotateDegree, final CameraSizeP requestSize) {
        // A missing or empty file name shows no dialog.
        if (photoFileName == null || photoFileName.isEmpty()) {
            return;
        }
        PhotoActionDialogHelper.getInstance().createDialog(this, new PhotoActionDialogListener() {
            @Override
            public void onNewPageClick() {
                // The drag image is saved before a new page is inserted so it is not lost by the
                // page switch.
                saveDragImage();
                insertPhotoPage(photoFileName, rotateDegree, requestSize, 25003);
            }

            @Override
            public void onCurrentPageClick() {
                insertPhotoPage(photoFileName, rotateDegree, requestSize, 25001);
                // The current page is reloaded after the insert so the added photo appears.
                reloadCurrentPage();
            }
        });
    }

    private int getImageFileRotateDegree(Uri uri, String filePath) throws IOException {
        // The media store orientation column is tried first and its value is returned as is, in
        // degrees. Try-with-resources closes the cursor on that early return too.
        try (Cursor cur = this.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            if (cur != null && cur.moveToFirst()) {
                return cur.getInt(0);
            }
        }
        // if can`t get orientation from cursor, try to get it from exif interface
        ExifInterface exif = new ExifInterface(filePath);
        final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotateDegree = 0;
        // Orientation values not listed below give 0.
        switch (orientation) {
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


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            // While in black screen mode, losing focus, e.g. to the pulled-down notification
            // shade, collapses the status bar again. StatusBarManager is not public API, so it is
            // reached by reflection; any failure there is only logged.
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

    @Override
    public void onBackPressed() {
        // In black screen mode Back does nothing. Otherwise it asks to log out, and super is not
        // called, so Back never closes the activity directly.
        if (!isBlackScreen) {
            promptToLogout();
        }
    }


    @Override
    protected void onDestroy() {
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

        if (tempImage != null && !tempImage.isRecycled()) {
            tempImage.recycle();
            tempImage = null;
        }
        workbookSpaceSynchronizer.cleanResources();
        brokenImageFileList.clear();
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
        // The receiver is only unregistered if it was created.
        if (networkStateReceiver != null) {
            unRegisterNetworkStateReceiver();
            networkStateReceiver = null;
        }
        // Listening stops before the listener's resources are released.
        UDPListener.stopListenUDP();
        UDPListener.cleanResources();
        UDPListener = null;
        serviceInfoCollector.cleanResources();
        serviceInfoCollector = null;

        // The worker threads are shut down before the message queues are cleared and set to null.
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
        // Removes any default-handler choice made for this package.
        getPackageManager().clearPackagePreferredActivities(getPackageName());
        // The log file is closed last so messages from the cleanup above are still written.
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

    @Override
    public void logout() {
        this.userInfoSynchronizer.clearUserInfo();
        // The status thread is paused, not stopped, so it can resume on the next login.
        this.checkServerStatusThread.setPause(true);
        this.isLogin = false;
        this.serverIP = "";
        this.updateAndChangeUIToOffline(true);
        this.closePendingDialog();
        // Download keys, the broken image list and the workbook set are saved before the workbook
        // space is initialised again, so that work starts from the saved state.
        this.workbookSpaceSynchronizer.saveDownloadFileKeySetToFile();
        this.workbookSpaceSynchronizer.saveBrokenImageListToFile();
        this.workbookSpaceSynchronizer.saveWorkbookSet();
        startInitWorkbookSpaceThread(989202);
        // Cleared so the universal workbook is loaded again on the next login.
        this.universalWorkbookLoaded = false;
    }

    /**
     * Needs serverIP, the FTP settings and mainThreadHandler set beforehand. Must run before
     * initializeServiceDiscoveryComponents, which hands wifiManager to the UDP listener. Settings
     * changed after this call are not pushed to the clients.
     */
    private void initializeNetworkComponents(){
        //init http client
        this.ebookClient.setServerIP(this.serverIP, this.serverPort);
        this.ebookClient.setDeviceOID(this.deviceOID);
        this.ebookClient.setConnectionTimeout(this.httpTimeout);
        // The read timeout is always 5000 ms above the connect timeout, e.g. httpTimeout 10000
        // gives a read timeout of 15000.
        this.ebookClient.setReadTimeout(this.httpTimeout + 5000); //should be more than connectionTimeout
        this.ebookClient.setNumOfRetry(this.downloadNumOfRetry);
        this.ebookClient.setDebugMode(isServerDebugMode);
        //init FTP Client
        // strip the port from the server address
        String indexIP = this.serverIP;
        int separatorPosition = indexIP.indexOf(":");
        if(separatorPosition >= 0){
            indexIP = this.serverIP.substring(0,separatorPosition);
        }
        // Download, upload and screen shot each get their own FTP client with the same host and
        // credentials, so one transfer never has to wait on another's connection.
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
        this.networkStateReceiver.setConnectivityManager(this.connectivityManager);
        this.networkStateReceiver.setMainThreadHandler(this.mainThreadHandler);
    }

    private void initializeServiceDiscoveryComponents(){
        //init UDP listener
        this.UDPListener = new UDPAccess(this.UDPListenPort, this.UDPListenDelay, this.UDPReceiveTimeout, this.wifiManager, this.mainThreadHandler, this.isDebugMode);
        //init server info collector
        this.serviceInfoCollector = new HostServiceInfoCollector(this.isDebugMode);
    }

}
