package com.velnedor.hiLearningProduct;

import android.app.Activity;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import com.velnedor.barcode.interfacedef.ZxingBarCodeInterface;
import com.velnedor.commonui.ScribbleDrawModeUtils;
import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.commonutils.device.DeviceInfo;
import com.velnedor.commonutils.file.FileBrowserDialogBuilder;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.core.DownloadPageThread;
import com.velnedor.hiLearningProduct.core.SendScreenShotThread;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.metadata.WorkbookSpaceSynchronizer;
import com.velnedor.hiteach.EBookFTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.EBookServerMessage;
import com.velnedor.hiteach.metadata.HiTeachClientInfo;
import com.velnedor.hiteach.metadata.HiTeachServerInfo;
import com.velnedor.hiteachclient.core.CheckServerStatusThread;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;
import com.velnedor.hiteachclient.metadata.DeviceInfoSynchronizer;
import com.velnedor.network.interfacedef.UDPInterface;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;

/**
 * Main screen: loads and saves settings, builds client info, and owns the server-check,
 * page-download and screenshot-upload threads and the queues that connect them.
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
        CommonInterface
{
    private String galleryPath;
    private String serverIP;
    private String serverPort;
    private String ftpPort;
    private String ftpID;
    private String ftpPWD;
    private boolean ftpPassiveMode;
    private int httpTimeout;
    private int ftpOpenTimeout;
    private int ftpConnectionTimeout;
    private int ftpDataTimeout;
    private int checkStateFailureCount;
    private int UDPListenPort;
    private int UDPListenDelay;
    private int UDPReceiveTimeout;
    private int serviceSearchTimeout;
    private int uploadRetryDelay;
    private int uploadTimeout;
    private int uploadFilesizeLimit;
    private int downloadInitialDelayBase;
    private int downloadRetryDelay;
    private int oomNumOfRetry;
    private int oomRetryDelay;
    private String defaultPinCode;
    private String pinCode;
    private String versionName;
    private int currentWorkbookNo;
    private String softwareType = "HLSTD";
    private int deviceOID = 0;
    private int rosterID = 1;
    private String deviceOwnerUserID = "";

    private boolean rememberPWD = true;
    private boolean isLogFile = true;
    private boolean isDebugMode = false;
    private boolean isServerDebugMode = false;
    private boolean isResizeDownloadPage = true;  // resize download image
    private boolean isAlterUIMode = false;
    private boolean isTestMode = false;
    private boolean isAsyncDraw = false;
    private boolean isAlterScribbleDrawMode = false;
    private boolean showGateway = false;
    private boolean isLogin = false;
    private Point deviceDimension;
    private String displayAspectRatio;
    private float tabletToIWBRatio = 1;

    private int hiTeachMode = 0;
    private HiTeachClientInfo hiTeachClientInfo = null;
    private HiTeachServerInfo hiTeachServerInfo = new HiTeachServerInfo();

    /**
     * Initial value only; loadPreference replaces it with the stored setting.
     */
    public int downloadNumOfRetry = 10;
    private HashSet<String> downloadFileKeySet = new HashSet<>();
    /**
     * A CopyOnWriteArrayList, so fixBrokenThumbnailImage can remove entries while iterating over
     * the same list.
     */
    private List<String> brokenImageFileList = new CopyOnWriteArrayList<String>();

    private WorkbookSpaceSynchronizer workbookSpaceSynchronizer;

    private FileBrowserDialogBuilder fileBrowserDialogBuilder;

    private String screenshotPath;

    private CheckServerStatusThread checkServerStatusThread = null;
    private DownloadPageThread downloadPageThread; /* For download page thread */
    private SendScreenShotThread sendScreenShotThread; /* For send screenshot thread */

    private EBookFTPClient downloadFTPClient; /* For download thread */
    private EBookFTPClient screenShotUploadClient; /* For screenshot upload thread */

    private BlockingQueue<EBookServerMessage> pagePushMsgQueue; /* Download thread message queue */
    private BlockingQueue<EBookServerMessage> requestScreenShotMsgQueue; /* Screenshot upload thread message queue */

    private ConnectivityManager connectivityManager;
    /**
     * Initial value only; loadPreference replaces it with the stored queue length.
     */
    private int serverMessageQueueLength = 150;

    private SynchronousQueue<Boolean> synchronousQueue = new SynchronousQueue<Boolean>();

    private Handler mainThreadHandler;


    /**
     * Reads every setting into fields. Each string-valued number that fails to parse is logged and
     * replaced by a fixed fallback: rosterID and workbook number 1, HTTP timeout 4000, FTP open
     * 70000, connection 6000, data 60000, upload size limit 10240.
     */
    private void loadPreference() {
        isLogFile = HiLearningPreferenceActivity.getLogFile(this);
        isServerDebugMode = HiLearningPreferenceActivity.getServerDebugMode(this);
        isAlterUIMode = HiLearningPreferenceActivity.getAlterUIMode(this);
        isTestMode = HiLearningPreferenceActivity.getTestMode(this);
        isAsyncDraw = HiLearningPreferenceActivity.getAsyncDrawMode(this);
        // On this device model async drawing is forced on whatever the preference says.
        // savePreference then stores the forced value.
        if (DeviceInfo.DEVICE_MODEL.equals("A3-A20FHD")) {
            isAsyncDraw = true;
        }
        int saveScribbleDrawMode = HiLearningPreferenceActivity.getAlterScribbleDrawMode(this);
        // -1 means no mode was saved, so the mode is decided from the device. Otherwise the stored
        // value is converted to a boolean.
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
            // Worked numbers: rosterID 5 gives deviceOID 4, rosterID 1 gives 0, and rosterID 0 or
            // below is clamped to 0.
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
            // versionName must be assigned before loadPreference runs, because it is dereferenced
            // here. Builds whose version ends in "TR" always take the ratio from the string
            // resource and ignore the stored preference.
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
     * Writes the current field values back, mostly mirroring loadPreference, so values changed at
     * runtime (including forced or fallback ones) become the stored settings.
     */
    public void savePreference() {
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
        // For "TR" builds the ratio comes from the resource, so it is not written back. The stored
        // preference keeps whatever value it had.
        if (!versionName.endsWith("TR")) {
            HiLearningPreferenceActivity.setTabletToIWBRatio(this, String.valueOf(tabletToIWBRatio));
        }

        HiLearningPreferenceActivity.setGalleryPath(this, galleryPath);
    }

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
     * hiTeachClientInfo stays null until this runs, and startCheckServerThread passes whatever is
     * set at that moment.
     */
    private void createHiTeachClientInfo() {
        hiTeachClientInfo = new HiTeachClientInfo();
        hiTeachClientInfo.setDeviceOID(deviceOID);
        hiTeachClientInfo.setSoftwareType(softwareType);
        hiTeachClientInfo.setSoftwareVersion(versionName);
        // connectivityManager must already be assigned when client info is created.
        hiTeachClientInfo.setConnectionType(connectivityManager);
        // deviceDimension must be set before this call. A 1920 by 1200 screen is reported as
        // "1920X1200".
        hiTeachClientInfo.setDeviceResolution(String.valueOf(deviceDimension.x) + "X" + String.valueOf(deviceDimension.y));
        DeviceInfoSynchronizer deviceInfoSyncer = new DeviceInfoSynchronizer(this);
        // A null result means no ID has been saved yet. A new random UUID is then generated and
        // persisted, so the device reports the same ID on later runs.
        String deviceUUID = deviceInfoSyncer.loadDeviceIDFromFile();
        if (deviceUUID == null) {
            deviceUUID = UUID.randomUUID().toString();
            deviceInfoSyncer.saveDeviceIDToFile(deviceUUID);
        }
        hiTeachClientInfo.setDeviceUUID(deviceUUID);
    }

    public void startCheckServerThread() {
        printLog("startCheckServerThread");
        // Stop any earlier instance before the reference is overwritten, because after that it
        // could no longer be shut down from here.
        if (checkServerStatusThread != null) checkServerStatusThread.shutdown();

        // The same pagePushMsgQueue is handed to the download thread, and
        // requestScreenShotMsgQueue to the screenshot thread. Both queues link these threads
        // together, so all three must be built from the same field values.
        checkServerStatusThread =
                new CheckServerStatusThread(this, mainThreadHandler,
                        pagePushMsgQueue, httpTimeout, checkStateFailureCount);
        checkServerStatusThread.setDebugMode(isServerDebugMode);
        checkServerStatusThread.setHiTeachClientInfo(hiTeachClientInfo);
        checkServerStatusThread.setHiTeachServerInfo(hiTeachServerInfo);

        checkServerStatusThread.setDownloadFileKeySet(downloadFileKeySet);
        checkServerStatusThread.setRequestScreenShotMsgQueue(requestScreenShotMsgQueue);
        checkServerStatusThread.initializeThreadAndServerStatus(serverIP, serverPort, deviceOID, httpTimeout, isServerDebugMode);
        checkServerStatusThread.start();
    }

    /**
     * Any running download thread is stopped before a new one takes over the same message queue
     * and synchronous queue.
     */
    private void startDownloadPageThread() {
        if (downloadPageThread != null) {
            downloadPageThread.shutdown();
        }
        // downloadFTPClient must be created before this thread is started.
        downloadPageThread = new DownloadPageThread(downloadFTPClient);
        downloadPageThread.setServerMsgQueue(pagePushMsgQueue);
        // A SynchronousQueue has no capacity: each put blocks until another thread takes the
        // element.
        downloadPageThread.setSynchronousQueue(synchronousQueue);
        downloadPageThread.setDownloadInitialDelayBase(downloadInitialDelayBase);
        downloadPageThread.setDownloadRetryDelay(downloadRetryDelay);
        downloadPageThread.setOOMRetryParameters(oomNumOfRetry, oomRetryDelay);
        downloadPageThread.setMainActivity(this);
        downloadPageThread.start();
    }

    /**
     * Any running screenshot thread is stopped before a new one takes over
     * requestScreenShotMsgQueue.
     */
    private void startSendScreenShotThread() {
        if (sendScreenShotThread != null) sendScreenShotThread.shutdown();
        sendScreenShotThread = new SendScreenShotThread(requestScreenShotMsgQueue, serverMessageQueueLength, this);
        sendScreenShotThread.setFTPClient(screenShotUploadClient);
        sendScreenShotThread.setUploadPath(screenshotPath);
        sendScreenShotThread.initializeThread(serverIP, deviceOID, httpTimeout, isDebugMode);
        sendScreenShotThread.start();
        sendScreenShotThread.getThreadHandler();
    }

    /**
     * Slow file work runs off the main thread while the progress hint is shown. The steps run in
     * order: the space type and path are set first, then the key set and broken-image list are
     * loaded, thumbnails are fixed, and metadata is loaded. Message 62005 is sent only after all
     * of them, with option as arg1, so the handler sees the loaded state.
     */
    private void startInitWorkbookSpaceThread(final int option) {
        displayProgressHintAndDisableButtons(R.string.wait_for_load_page);
        new Thread() {
            @Override
            public void run() {
                // A logged-in user's workbook directory is initialised before the space type and
                // path are set.
                if (isLogin) {
                    workbookSpaceSynchronizer.initializeUserWorkbookSpaceDirectory(deviceOwnerUserID);
                    workbookSpaceSynchronizer.setWorkbookSpaceTypeAndPath(56562);
                } else {
                    workbookSpaceSynchronizer.setWorkbookSpaceTypeAndPath(56561);
                }
                workbookSpaceSynchronizer.loadDownloadFileKeySetFromFile();
                fixBrokenThumbnailImage();
                loadWorkbookMetaData();
                Message msg = mainThreadHandler.obtainMessage(62005, option, 0);
                mainThreadHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * The reference is nulled after shutdown, so a repeated call does nothing and the start
     * methods do not shut the same thread down twice.
     */
    private void shutdownCheckServerThread() {
        if (checkServerStatusThread != null) {
            checkServerStatusThread.shutdown();
            checkServerStatusThread = null;
        }
    }

    /**
     * Same pattern as shutdownCheckServerThread: shut down once, then clear the reference.
     */
    private void shutdownDownloadPageThread() {
        if (downloadPageThread != null) {
            downloadPageThread.shutdown();
            downloadPageThread = null;
        }
    }

    /**
     * Same pattern: shut down once, then clear the reference.
     */
    private void shutdownSendScreenShotThread() {
        if (sendScreenShotThread != null) {
            sendScreenShotThread.shutdown();
            sendScreenShotThread = null;
        }
    }

    /**
     * Retries thumbnail creation for images recorded as broken, then saves the list so later runs
     * see what is still unfixed.
     */
    private void fixBrokenThumbnailImage() {
        workbookSpaceSynchronizer.loadBrokenImageListFromFile();
        if (!brokenImageFileList.isEmpty()) {
            // Removing inside this loop works because a CopyOnWriteArrayList iterator walks a
            // snapshot taken when the loop starts. A plain ArrayList here would throw
            // ConcurrentModificationException on the next step. An entry is dropped only when
            // savePageThumbnailToFile returns true; entries that fail stay in the list and are
            // counted in the log below.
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


}
