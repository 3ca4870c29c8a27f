/*
 * Holds the state of the app's main screen and routes everything that background threads report
 * back to the UI. Two text watchers react when a file path is written into a field: the first
 * opens an image for editing, the second checks the size limit before offering an upload. A
 * Handler takes messages keyed by numeric codes for service discovery, server mode changes, login
 * results, connection loss, page pushes, uploads and IRS sends. It reads and updates shared fields
 * such as hiTeachMode, messageID and validProductUsage. Some codes depend on earlier ones: 53504
 * sets validProductUsage before 52501 reads it, and 1101 prepares the group hint that 53502
 * finishes.
 */
package com.velnedor.hiLearning;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.velnedor.barCode.interfaceDef.ZxingBarCodeInterface;
import com.velnedor.commonInterface.CommonDefineInterface;
import com.velnedor.commonUI.scribbleViewV2.ScribbleViewBuilder;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.core.SendScreenShotThread;
import com.velnedor.hiLearning.core.UploadTimerHandler;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiLearning.login.LoginDialogHandler;
import com.velnedor.hiLearning.messageUI.SendNRecvMessageDialogHandler;
import com.velnedor.hiLearning.oldLogin.AlterLoginDialogHandler;
import com.velnedor.hiTeach.EBookHTTPClient;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.hiTeach.metadata.HiTeachServerInfo;
import com.velnedor.hiTeachClient.core.CheckServerStatusThread;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClient;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClientInterface;
import com.velnedor.hiTeachClient.metadata.TextMessageSynchronizer;
import com.velnedor.hiTeachClient.metadata.UserInfoSynchronizer;
import com.velnedor.ixroZa.IxroZaDialogHandler;
import com.velnedor.network.interfaceDef.UDPInterface;
import com.velnedor.network.metadata.HostServiceInfoCollector;
import com.velnedor.utils.Base64Utils;
import com.velnedor.utils.CommonLogger;

import java.io.File;

/**
 * Apart from the first watcher, which calls changeToImageEditMode directly, all the UI reactions
 * below are made from mainThreadHandler when background work posts a message to it.
 */
public class HiLearningMainActivity extends Activity implements 
HiTeachClient, HiTeachClientInterface, HiTeachInterface, GraphicInterface, ZxingBarCodeInterface, CommonDefineInterface, UDPInterface, CommonInterface 
{   
    /**
     * After a successful password check (52502 with 51501) it is closed if open; after a failed
     * one it is reopened on the authentication frame if closed, so that the error text has a
     * dialog to appear in.
     */
    private LoginDialogHandler        loginDialogHandler;
    private String                    galleryPath;
    private DragPanelBuilder          dragPanelBuilder;
        
    private ScaleImageLayoutHandler   scaleImageLayoutHandler; 
    
    /**
     * Its auth flag is cleared when the server reports mode 62001 or 62002, and set along with the
     * device owner token after a successful login.
     */
    private EBookHTTPClient           ebookClient = new EBookHTTPClient();
    
    
    /**
     * Changed only by codes 82201 (add), 89101 (drop expired) and 82202 (reset), and each change
     * is followed by updateServiceList.
     */
    private HostServiceInfoCollector serviceInfoCollector;
    /**
     * Cancelled when an upload result (63001) arrives; it can be null, so it is checked first.
     */
    private UploadTimerHandler       timerHandler; 
    private SendNRecvMessageDialogHandler sendNRecvMessageDialogHandler; 
    private DragTextEditDialogHandler   dragTextEditDialogHandler; 
    private CommonProgressDialogHandler loginProgressDialogHandler = null;
    
    /**
     * Rich text broadcasts are stored here under sender id 9999, and the store is reinitialized
     * when the connection is reset (2000).
     */
    private TextMessageSynchronizer textMessageSynchronizer;    
    /**
     * setCurrentUserInfo(serverIP, deviceOID) returns a boolean; after login it chooses between
     * updating and adding an entry, and in mode 62003 it decides whether an auto-login is tried.
     */
    private UserInfoSynchronizer userInfoSynchronizer; 
    private CommonDialogHandler commonDialogHandler;
    private AlterLoginDialogHandler    alterLoginDialogHandler; 
    private ConfigDialogHandler configDialogHandler;
    private IxroZaDialogHandler   irsNoteDialogHandler;    
    private IRSDialogHandler  irsDialogHandler;
    private SendScreenShotThread  sendScreenShotThread; 
    /**
     * Supplies the compatibility value in 52501, is reset on 2000, and gets the token and
     * authPassed call after a successful login.
     */
    private CheckServerStatusThread  checkServerStatusThread;
    /**
     * Its title is rewritten with the retry count on 63002 and it is closed through
     * closeUploadProgressDialog on 63001.
     */
    private CommonProgressDialogHandler uploadProgressDialogHandler;
    private CommonDialogHandler workbookDialogHandler;
    /**
     * Codes 62006 and 62007 dismiss it and then set it to null, so it must be showing when either
     * of them arrives.
     */
    private ProgressDialog progressDialog;
    private ImageButton demoUploadBtn;
    private SideMenuHandler sideMenuHandler;
    private ScribbleViewBuilder scribbleViewBuilder;
    /**
     * One Toast is reused for every upload result: 63001 changes its text and then shows it again.
     */
    private Toast toastMessage;
    private HiTeachServerInfo hiTeachServerInfo = new HiTeachServerInfo();
    
    /**
     * Set from arg1 of 62005; the workbook dialog opens only when it is 989201 and no auto-load is
     * pending.
     */
    private int option;
    private int httpTimeout;
    /**
     * Counted in units of 1024 bytes: a limit of 500 allows files of up to 512000 bytes.
     */
    private int uploadFilesizeLimit;
    /**
     * Compared with arg1 + 1 of 62006, which is why arg1 seems to count from zero.
     */
    private int currentWorkbookNo;
    /**
     * Read only in 52501: when the mode is 62000 and the previous one was 62003, a valid product
     * goes straight to the settings frame of the login dialog.
     */
    private int lastHiTeachMode;
    private int deviceOID = 0;
    private int fixedModeGID = 0;
    /**
     * Holds the mode that was active before the last 2101 change, so a switch between 62001 and
     * 62003 can be detected.
     */
    private int preHiTeachMode = 62000;
    private int hiTeachMode = 62001;
    /**
     * Refreshed from checkServerStatusThread on 52501, falling back to 61001 when that thread is
     * null, and taken from arg2 on 2101.
     */
    private int hiTeachCompatibility = 61001;
    
    private String receivedServiceString;
    private String pagePushHintMessage;
    private String groupPagePushHintMessage;
    private String senderString; 
    private String richTextMessage;
    /**
     * Only 53503 with code 65331 and a non-null obj sets it.
     */
    private String pinCode;
    private String serverIP;
    private String groupName = "";
    private String deviceOwnerToken = "";
    private String deviceOwnerUserID = "";
    private String classModePassword = "";
    private String className = "";
    private String nameCount = "";
    
    /**
     * Several branches overwrite this field with a status code; branches 63001 and 55001 declare a
     * local variable with the same name, so they leave it untouched.
     */
    private int    messageID;
    /**
     * Sender id 9999 marks a page pushed by the server itself; any other id belongs to a student
     * and starts a name lookup.
     */
    private int    pageSenderID;
    private int    messageSenderID; 
    
    /**
     * When true, the class-mode password is saved with the user entry and can be used for
     * auto-login; when false, an empty password is saved.
     */
    private boolean rememberPWD = true;
    /**
     * Only status 700 in 53504 sets this to false; 51801, 2000 and any other code set it to true.
     */
    private boolean validProductUsage = false;
    private boolean isDebugMode = false;        
    private boolean isLockDevice = false;
    private boolean isBlackScreen = false;
    private boolean isLogin = false;
    /**
     * Set when mode 62003 starts an auto-login and cleared by the next 62005, which then loads the
     * user's last workbook rather than showing the workbook dialog.
     */
    private boolean autoLoadWorkbook = false;
    /**
     * Used once: the first 52501 in mode 62001 or 62002 that sees it clears it, closes the login
     * dialog and initializes the workbook space.
     */
    private boolean fixedModeAutoLogin = false;
    /**
     * Decides whether the login dialog opens on the authentication frame or the pin code frame
     * when a fixed-mode IP login is not yet finished.
     */
    private boolean isQRScanedPinCodeCorrect = false;
    
    /*
     * EventHandler List 
     */
    private TextWatcher galleryPathTextOnChangedListener = new TextWatcher()
    {
        public void afterTextChanged(Editable s)
        {                   
            // The field is used as a path channel: whatever text ends up in it is read as a file
            // path.
            String galleryPath = s.toString();                         
            File filePath = new File(galleryPath);                  
            // Nothing happens for a directory, a path that does not exist, or a partial path typed
            // so far.
            if ( filePath.isFile()== true ) {   
                // The suffix check is case-sensitive, so a file ending in ".JPG" is not opened.
                if (galleryPath.endsWith(".jpg") || galleryPath.endsWith(".png") ) {
                    // Edit mode is entered before the preview loads, so the image lands in the
                    // editing layout.
                    HiLearningMainActivity.this.changeToImageEditMode(); 
                    dragPanelBuilder.loadImagePreviewFromFileOrBitmap(galleryPath, null);
                }
            }
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    
    private TextWatcher uploadFilePathTextOnChangedListener = new TextWatcher()
    {
        public void afterTextChanged(Editable s)
            {                   
                String filePathString = s.toString();             
                      
                File filePath = new File(filePathString);
                
                // Files that do not exist give no feedback; only a real file that is too large
                // shows the hint.
                if ( filePath.isFile()== true) {                             
                    // Example: a limit of 200 gives 204800 bytes, so a 204800-byte file goes on to
                    // the confirmation step and a 204801-byte file shows the hint.
                    if (filePath.length() <= (uploadFilesizeLimit *1024) ) {
                       confirmToUploadFile(); 
                      }
                     else {
                         displayHintMessage(R.string.upload_file_excess_limit);
                        }
                } 
            }                 
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }   
    };
    
    private View.OnClickListener pageNumTextOnClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // The side menu is hidden first so that it does not stay over the page list dialog.
            sideMenuHandler.hideSideMenu();
            String title = getText(R.string.page_list_title).toString();
            // A new dialog handler is created on each click and replaces the one in
            // commonDialogHandler.
            commonDialogHandler = new CommonDialogHandler(HiLearningMainActivity.this);
            commonDialogHandler.createDialog(HiLearningMainActivity.this, 204, title);
        }
    };

    /**
     * Created without a Looper argument, so it runs its messages on the looper of the thread that
     * constructs the activity; callers on other threads post here so UI changes happen on that
     * thread.
     */
    private Handler mainThreadHandler = new Handler () 
    { 
       public void handleMessage (Message msg) 
        { 
          // A message whose code is 62001 is dropped; every other code goes to the chain below.
          if (msg.what != 62001) {
              if (msg.what == 82201){
                  // A null payload is stored as an empty string so the collector always receives a
                  // String.
                  receivedServiceString = (msg.obj != null) ? msg.obj.toString() : "";
                  serviceInfoCollector.addServiceInfo(receivedServiceString); 
                  updateServiceList();
              }else if (msg.what == 89101){
                  serviceInfoCollector.removeExpiredServiceInfo();
                  updateServiceList();                
              }else if(msg.what == 82202){
                  serviceInfoCollector.initializeServiceInfoList();
                  updateServiceList();
              } 
              else if (msg.what == 53504) 
              {               
                  // The product-usage status is kept in the shared messageID as well as being
                  // turned into the validProductUsage flag.
                  messageID = msg.arg1;                   
                if (messageID == 51801) {                 
                    validProductUsage = true;
                    if (isDebugMode)
                        CommonLogger.log("Receive valid product usage!");
                }else if (messageID == 700) {                  
                    validProductUsage = false;
                    if (isDebugMode)
                        CommonLogger.log("Receive invalid product usage code = "+messageID);
                }
                else if (messageID == 2000) {                  
                    validProductUsage = true;
                    if (isDebugMode)
                        CommonLogger.log("Receive invalid API error = "+messageID);
                }else
                    validProductUsage = true;
              }         
              else if (msg.what == 52501) 
              {               
                // arg1 carries the new server mode and arg2 a status code that picks the login
                // frame later in this branch.
                hiTeachMode = msg.arg1;                 
                messageID =  msg.arg2;
                hiTeachCompatibility = checkServerStatusThread != null ? checkServerStatusThread.getHiTeachCompatibility() : 61001;
                
                if(isDebugMode)
                    logReceivedHiTeachMode();
                
                // The login progress dialog is closed before the UI changes, since every mode
                // result ends the wait.
                closeLoginProgressDialog();
                changeUIForHiTeachMode();
                
                // Mode 62000 leaves the host info in the login dialog unchanged.
                if ( hiTeachMode != 62000) 
                    loginDialogHandler.updateHostServiceInfo(hiTeachServerInfo);
                
                // Without Wi-Fi the mode is ignored: status 51101 is shown and the workbook space
                // starts with 989201.
                if ( !isWiFiEnable()) {                   
                    displayEbookServerStatus(51101, ""); 
                    startInitWorkbookSpaceThread(989201); 
                } else if (hiTeachMode == 62000) {  
                    // In mode 62000 the displayed status depends on the last product-usage result:
                    // 62000 if valid, 700 otherwise.
                    displayEbookServerStatus( validProductUsage ? 62000 : 700, "");
                    if (validProductUsage && lastHiTeachMode == 62003) { 
                        startInitWorkbookSpaceThread(989202);
                        displayLoginDialog("SETTING_FRAME");
                    }else {
                        startInitWorkbookSpaceThread(989201); 
                    }                   
                }else if ( hiTeachMode == 62003){     
                    // Auto-login runs only when passwords are remembered, a user entry exists for
                    // this server and device, and its stored password is not empty; every other
                    // case opens the authentication frame.
                    if (rememberPWD) {
                        if(userInfoSynchronizer.setCurrentUserInfo(serverIP, deviceOID)) 
                        {
                            if ( ! userInfoSynchronizer.getUserPasswd().equals("")) {
                                    displayLoginProgressDialog(); 
                                    loginDialogHandler.performAutoLogin();
                                    // Setting this flag makes the next 62005 load the last
                                    // workbook.
                                    autoLoadWorkbook = true;
                            } else {                              
                                    startInitWorkbookSpaceThread(989202); 
                                    displayLoginDialog("AUTHENTICATION_FRAME");
                            }
                        } else {                          
                            startInitWorkbookSpaceThread(989202); 
                                displayLoginDialog("AUTHENTICATION_FRAME");
                        }
                    } else {                          
                        startInitWorkbookSpaceThread(989202); 
                            displayLoginDialog("AUTHENTICATION_FRAME");
                    }
                }else if ((hiTeachMode == 62001) || 
                          (hiTeachMode == 62002 )){
                                                        
                    // These modes do not need authentication for workbook HTTP calls.
                    ebookClient.setRequireAuth(false);
                    // The order of checks matters: status 51402 asks for a password even when
                    // fixedModeAutoLogin is set, and 51403 or 51404 ask for the pin code before
                    // the finished-login check is made.
                    if (messageID == 51402){   
                        startInitWorkbookSpaceThread(989202); 
                        displayLoginDialog("AUTHENTICATION_FRAME");
                    }else if (fixedModeAutoLogin) {
                        fixedModeAutoLogin = false; 
                        if(!loginDialogHandler.isClosed())
                            loginDialogHandler.closeDialog();       
                        startInitWorkbookSpaceThread(989201);
                        if (isDebugMode)
                            CommonLogger.log("User input IP login stage 2...");
                        
                    }else if (  (messageID == 51404) ||
                                (messageID == 51403)) {
                        
                            startInitWorkbookSpaceThread(989202);
                            displayLoginDialog("PINCODE_FRAME");
                        
                    } else if ( loginDialogHandler.isFixedModeLoginFlowDone() ) { 
                        startInitWorkbookSpaceThread(989201); 
                        if (isDebugMode)
                             CommonLogger.log("Existed IP login...");
                    } else {                                        
                          if(isQRScanedPinCodeCorrect)
                              displayLoginDialog("AUTHENTICATION_FRAME");
                          else
                              displayLoginDialog("PINCODE_FRAME");
                         if (isDebugMode)
                            CommonLogger.log("User input IP login stage 1...");
                    }
                        
                }
            }else if (msg.what == 52502) {
                // The payload is a comma-separated list: status, owner token, user id, class-mode
                // password. Example: "51501,tk,u7,pw" gives messageID 51501, token "tk", user "u7"
                // and password "pw".
                String[] validationCode = msg.obj.toString().split(",");                 
                try {
                    // split always returns at least one element, so this check passes; an empty or
                    // non-numeric status throws and is mapped to 2000.
                    if(validationCode.length > 0) 
                        messageID = Integer.parseInt(validationCode[0]);
                } catch (NumberFormatException e) {                 
                    messageID = 2000;
                }                
                
                // A missing token resets it to empty, but a missing user id or password keeps the
                // value from an earlier message.
                if (validationCode.length > 1)
                    deviceOwnerToken = validationCode[1]; 
                else deviceOwnerToken = "";
                if (validationCode.length > 2)
                    deviceOwnerUserID = validationCode[2]; 
                if (validationCode.length > 3)
                    classModePassword = validationCode[3]; 
                
                if(messageID == 51501)  
                {                    
                    isLogin = true;                                                         
                    if(!loginDialogHandler.isClosed())
                        loginDialogHandler.closeDialog();                                          
                                                
                    // arg1 and arg2 of this message are passed on to the configuration update
                    // together with the server IP.
                    updateConfiguration(serverIP, msg.arg1, msg.arg2);
                    
                    // The token goes to both the status thread and the HTTP client so that later
                    // requests from either one carry it.
                    checkServerStatusThread.setRequireAuth(true, deviceOwnerToken);
                    ebookClient.setRequireAuth(true);
                    ebookClient.setDeviceOwnerToken(deviceOwnerToken);
                    
                    checkServerStatusThread.authPassed();                           
                    CommonLogger.log("Password pass! continue check server thread...");       
                    
                    CommonLogger.log("Receive deviceOwnerUserID = " + deviceOwnerUserID);
                                            
                    // One user entry is kept per server IP and device OID: it is updated if it
                    // exists, otherwise added.
                    if (userInfoSynchronizer.setCurrentUserInfo(serverIP, deviceOID) ) 
                    {
                        userInfoSynchronizer.updateUserInfo(deviceOwnerUserID, rememberPWD ? classModePassword : ""); 
                    }else {
                        userInfoSynchronizer.addUserInfo(deviceOwnerUserID, rememberPWD ? classModePassword : "", serverIP, deviceOID); 
                    }
                    
                    
                } else {      
                    // Any status other than 51501 counts as a failed login, and its message is
                    // shown in the authentication frame.
                    if(loginDialogHandler.isClosed())
                        loginDialogHandler.createDialog("AUTHENTICATION_FRAME");
                    
                    loginDialogHandler.displayErrorMessage(getEbookServerStatusMessage(messageID, ""));
                    CommonLogger.log("Password fail! suspend check server thread...");
                    
                }           
            }else if(msg.what == 2000){
                // Connection reset: the layout is first switched to the offline state without the
                // flag that 2001 and 2101 pass.
                scaleImageLayoutHandler.unloadScaleImageLayout();
                updateAndChangeUIToOffline(false);            
                // A negative arg1 means no device OID was sent, so the stored one is kept.
                if(msg.arg1 >= 0){
                    ebookClient.setDeviceOID(msg.arg1);
                    if(sendScreenShotThread != null)
                        sendScreenShotThread.setEbookHTTPClientDeviceOID(msg.arg1);
                }
                // arg2 and the obj text describe the roster and are passed to both the main view
                // and the IRS dialog.
                updateDisplayRosterInfo(msg.arg2, msg.obj.toString());  
                if(irsDialogHandler != null)
                    irsDialogHandler.updateIRSNoteRosterInfo(msg.arg2, msg.obj.toString());
                if(checkServerStatusThread != null)
                    checkServerStatusThread.initializeServerStatus();
                textMessageSynchronizer.initialize();               
                // Only mode 62003 starts a workbook space initialization here.
                if (hiTeachMode == 62003)
                    startInitWorkbookSpaceThread(989201);
                
            }else if(msg.what == 2001){
                // Disconnection removes any lock or black screen that the server set, so the
                // device does not stay locked while offline.
                updateAndChangeUIToOffline(true); 
                closePendingDialog();               
                hideProgressHintAndEnableButtons();             
                
                if ( isLockDevice ) 
                    lockInternetAccess(false); 
                
                if ( isBlackScreen ) 
                    enableBlackScreen(false);
                
                messageID = msg.arg2; 
                
                // Only status 4000 is shown to the user; other disconnection codes pass silently.
                if (messageID == 4000) { 
                    displayEbookServerStatus(messageID, "");                    
                }
            }else if(msg.what == 2101){                
                // The old mode is saved first so the comparison below can see which way the switch
                // went.
                preHiTeachMode = hiTeachMode;
                hiTeachMode = msg.arg1;  
                hiTeachCompatibility = msg.arg2;
                
                logReceivedHiTeachMode();
                
                updateAndChangeUIToOffline(true); 
                closePendingDialog();
                
                // A hint to log in again appears only for a switch between 62001 and 62003, in
                // either direction.
                if( (( preHiTeachMode == 62003) &&
                        ( hiTeachMode ==  62001)) ||
                     ( ( preHiTeachMode == 62001) &&
                             ( hiTeachMode ==  62003 )))
                    displayHintMessage(R.string.relogin_for_mode_changed); 
            }else if(msg.what == 2102){   
                className = msg.obj.toString(); 
                CommonLogger.log("Receive Classname = "+className);
            }
            else if(msg.what == 2103){
                // The group id and name are taken only in modes 62001 and 62003; in other modes
                // the log shows the previous group name.
                if( (hiTeachMode == 62001) || 
                        (hiTeachMode == 62003)){
                    fixedModeGID = msg.arg1;  
                    groupName = msg.obj.toString();
                    updateDisplayGroupName(groupName);
                }
                CommonLogger.log("Receive Groupname = "+groupName);
            }
            else if(msg.what == 2104){
                nameCount = msg.obj.toString();
                CommonLogger.log("Receive HiTeach nameCount = "+nameCount);
            }
            else if(msg.what == 1001){
                // The scaled image layout is closed before the animated upload button appears, so
                // the button is not hidden behind it.
                scaleImageLayoutHandler.unloadScaleImageLayout();
                displayAnimatedDemoUploadButton(true);              
            }else if(msg.what == 1002){
                displayAnimatedDemoUploadButton(false);
            }else if(msg.what == 1003){
                // Other overlays are closed first; the IRS dialog is opened only if it has not
                // been created yet, so a repeated 1003 does not open it twice.
                scaleImageLayoutHandler.unloadScaleImageLayout();
                sendNRecvMessageDialogHandler.unloadDialog();
                dragTextEditDialogHandler.unloadDialog();
                if (!irsDialogHandler.isDialogCreated())
                    irsDialogHandler.handleButtonClick();               
            }else if(msg.what == 1004){
                irsDialogHandler.unloadDialog();
            }else if(msg.what == 1005){                
                lockInternetAccess(true);
            }else if( msg.what == 1006 ){
                lockInternetAccess(false);
            }else if(msg.what == 1007){
                // 1007 and 1105 use the same overlay with different colors; 1008 removes it.
                enableBlackScreen(true, R.color.blackScreenColor);
            }else if( msg.what == 1105 ){
                enableBlackScreen(true, R.color.freezeScreenColor);
            }
            else if( msg.what == 1008 ){
                enableBlackScreen(false);
            }
            else if(msg.what == 1101){              
                pageSenderID = msg.arg2;                                       
                if( pageSenderID == 9999 ) {                    
                    pagePushHintMessage = getText(R.string.server_page_push_hint).toString();
                    // "@" in the hint is replaced with the page number from arg1; for example,
                    // page 3 gives "...3...".
                    pagePushHintMessage = pagePushHintMessage.replace("@", Integer.toString(msg.arg1));
                    displayProgressHintAndDisableButtons(pagePushHintMessage);                  
                }
                else {
                    groupPagePushHintMessage = getText(R.string.server_group_page_push_hint).toString();
                    groupPagePushHintMessage = groupPagePushHintMessage.replace("@", Integer.toString(msg.arg1));                   
                    // Only the "<id>." prefix is stored here; 53502 adds the student's name once
                    // the lookup in the next line returns it.
                    senderString = Integer.toString(pageSenderID)+"."; 
                    configDialogHandler = new ConfigDialogHandler(HiLearningMainActivity.this, httpTimeout);
                    configDialogHandler.getStudentName(serverIP, pageSenderID);                    
                }                           
                // The scaled image layout is closed for both kinds of page push.
                scaleImageLayoutHandler.unloadScaleImageLayout();                                
            }
            else if(msg.what == 1104){                  
                // The hint is shown before decoding, so it appears even when the payload cannot be
                // decoded.
                displayHintMessage(R.string.server_rich_text_broadcast_hint, Gravity.TOP);
                richTextMessage = (msg.obj != null) ? msg.obj.toString() : "";
                if(isDebugMode)
                    CommonLogger.log("Receive richText message = "+richTextMessage);                
                // When decoding returns null, the message is not stored and no dialog opens, but
                // the progress hint is still cleared below.
                richTextMessage = Base64Utils.decode(richTextMessage);                 
                if(richTextMessage != null){                    
                    dragTextEditDialogHandler.unloadDialog();
                    scribbleViewBuilder.showPreview(true);
                    sendNRecvMessageDialogHandler.createDialog();                 
                    // The url tags are removed but the text between them is kept.
                    richTextMessage = richTextMessage.replace("<url>", "").replace("</url>", ""); 
                    // Sender id 9999 files the text as coming from the server.
                    textMessageSynchronizer.addTextMessage(richTextMessage, 9999);  
                    sendNRecvMessageDialogHandler.updateHisttoryTextMessageList();
                    
                    if(isDebugMode) 
                        CommonLogger.log("Decoded richText message = "+richTextMessage);
                }
                
                hideProgressHintAndEnableButtons();
            }
            else if(msg.what == 51001){                
                displayProgressHintAndDisableButtons(R.string.wait_for_save_page);              
            }
            else if(msg.what == 51002){                
                String path;
                // A null payload becomes an empty path before the first downloaded page is shown.
                path = msg.obj == null? "" : msg.obj.toString();                                        
                displayFirstDownloadPage(msg, path);
            }
            else if(msg.what == 61001){
                displayOutOfMemoryHintMessage();
            }
            else if(msg.what == 57901){
                displayHintMessage(R.string.put_server_queue_fail_msg);
            }
            else if(msg.what == 51004){
                messageID = msg.arg1;               
                
                // Status 41005 gives no download-failure hint.
                if( messageID != 41005)                                 
                    displayHintMessage(R.string.download_file_failure); 
            }
            else if(msg.what == 53501){              
                messageID = msg.arg1;
                messageSenderID = msg.arg2;

                // Status 51401 fills the roster list of whichever dialog requested it, identified
                // by sender id; other statuses are shown as server status.
                if(messageID == 51401)
                {
                   if( messageSenderID == 999101 )
                       configDialogHandler.fillRosterWithList();
                
                   if( messageSenderID == 999102 )
                       alterLoginDialogHandler.fillRosterWithList();
                
                   if( messageSenderID == 999104 )                       
                       loginDialogHandler.fillRosterWithList();                        
                }                   
                else {
                    displayEbookServerStatus(messageID, "");
                }               
            }
            else if(msg.what == 53502){
                // Sender name is appended to the "<id>." prefix set when the group page was pushed
                senderString = senderString + ((msg.obj != null) ? msg.obj.toString() : "");
                // replace inserts the sender name literally, so "$" and "\" in it are kept as
                // they are.
                groupPagePushHintMessage = groupPagePushHintMessage.replace("#", senderString);
                // The hint was built in two steps: "@" was replaced on 1101 and "#" here.
                displayProgressHintAndDisableButtons(groupPagePushHintMessage);
        }else if(msg.what == 53503) {
            messageID = msg.arg1;
            messageSenderID = msg.arg2;
            
            // The pin code is taken only for status 65331 with a payload; other statuses keep the
            // previous pin.
            if(messageID == 65331)
            {
                if (msg.obj != null)
                    pinCode = msg.obj.toString();
                else if(messageID == 65333)
                    CommonLogger.log("Offline mode no get dynamic pin code!");
                else if(messageID == 65332)
                        CommonLogger.log("Get dynamic pin code fail!");
                    
            }                   
            
            if(isDebugMode)
            CommonLogger.log("Current dynamic pin code = "+pinCode);
            
            // The sender id chooses which dialog checks the pin: 999101 the config dialog, 999103
            // and 999104 the login dialog through two different checks.
            if( messageSenderID == 999101 )
                configDialogHandler.checkAndShowPinValidationResult();
            
            if( messageSenderID == 999103 )
                loginDialogHandler.checkPinValidation();
            
            if( messageSenderID == 999104 )
                loginDialogHandler.checkAndShowPinValidationResult();                  
        }
        else if( msg.what == 62005 )
        {
            option = msg.arg1;
            hideProgressHintAndEnableButtons();
            // Runs after the workbook space is initialized; the first workbook is selected before
            // any load or dialog.
            setFirstSelectWorkbook(true);
            
            if( autoLoadWorkbook )
            {
                autoLoadWorkbook = false;
                CommonLogger.log( getClass().getSimpleName() , "Perform auto load workbook ..." );
                // The login progress dialog is reused for the workbook load, so its title changes
                // rather than a new dialog opening.
                loginProgressDialogHandler.changeTitleText( getString(  R.string.wait_for_load_workbook ) );
                loadWorkbook( userInfoSynchronizer.getLastWorkbookNo() );
            }
            else if( option == 989201 ){
                displayWorkbookDialog();
            }
        }
        else if( msg.what == 62006 )
        {
                progressDialog.dismiss();               
                progressDialog = null;
                workbookDialogHandler.updateWorkbookGrid();
                // Example: with currentWorkbookNo 3, arg1 2 or -1 makes workbook 3 current again
                // after the grid refresh; any other arg1 leaves it as it is.
                if(msg.arg1  + 1 == currentWorkbookNo || msg.arg1 == -1)
                    setCurrentWorkbook(currentWorkbookNo);
        }
        else if( msg.what == 62007 )
        {
                progressDialog.dismiss();
                progressDialog = null;
        }
        else if (msg.what == 63001){                
            
            int messageID = msg.arg1;    
            
            // The timer is cancelled and the UI unlocked before the result is shown, whatever the
            // result.
            if(timerHandler != null)
                timerHandler.cancelTimer();                                     
            
            enableDownloadPageThreadProcess();
            closeUploadProgressDialog();
            demoUploadBtn.setEnabled(true);
            demoUploadBtn.setClickable(true);
            
            if( messageID == 52000)
            {
                toastMessage.setText( getText( R.string.upload_file_success ));
                CommonLogger.endTimeLog("mainThreadHandler", "Upload Pages/files");
            } 
            else if(messageID == 41005 ) 
            {
                toastMessage.setText( getText( R.string.no_storage_space ));
            } 
            else if(messageID == 82102 || 
                     messageID == 51007 )
            {
                toastMessage.setText( getText( R.string.upload_timeout ));
            } 
            else if( messageID == 82101 )
            {
                    toastMessage.setText( getText( R.string.upload_interrupted ));
            } 
            else {
                    toastMessage.setText( getText( R.string.upload_file_failure ));
                    // Only unclassified failures are logged, together with the payload text.
                    CommonLogger.log("mainThreadHandler", "Upload fail : "+messageID+" "+msg.obj.toString());
            }
                    
            toastMessage.show();                
        }else if (msg.what == 63002){
            int retryCount = msg.arg1;
            // "@" in the retry title is replaced with arg1; for example, the second retry puts "2"
            // in the title.
            String title = getText(R.string.upload_retry).toString().replace("@", Integer.toString(retryCount));
            uploadProgressDialogHandler.changeTitleText(title);
        }else if (msg.what == 55001){
            int messageID = msg.arg1;
            if(messageID == 52000){
                displayHintMessage(R.string.send_irs_note_success);
                // After a successful send the IRS dialog is closed and its note resources freed
                // before a garbage collection is requested.
                irsDialogHandler.unloadDialog();
                irsNoteDialogHandler.cleanResources();
                System.gc();
            }else if((messageID == 51001) || 
              (messageID == 51002)){   
                displayHintMessage(R.string.save_page_failure);
            }else if( messageID == 51007 ){
                displayHintMessage( R.string.send_irs_failure );
            }else if(messageID == 51005){   
                displayHintMessage( R.string.send_irs_note_failure );
            }else if(messageID == 41001){   
                displayHintMessage( R.string.no_irs_input );                
            }else if(messageID == 41002){
                displayHintMessage( R.string.text_or_stroke_required);
            }
            else if(messageID == 41005){                
                displayHintMessage( R.string.no_storage_space );                
            }
            else {  
                displayHintMessage(R.string.send_irs_note_failure);
            }   
        }
        
          }
        }       
    };
    
}
