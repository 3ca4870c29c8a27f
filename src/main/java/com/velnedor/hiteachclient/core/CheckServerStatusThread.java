/*
 * Runs a background polling loop that keeps the client in step with a classroom server through
 * EBookHTTPClient and reports every change to the UI thread as Android Messages posted on
 * mainThreadHandler. When newNetwork is set, run reports client info, reads the server's mode and
 * initial data, fetches roster info and decides whether polling starts paused. After that, each
 * cycle calls checkServerStatus to fill messageList, checks it for a mode change, refetches roster
 * info while the server is marked down and, when enabled, lets processCommand turn the listed
 * items into state flags, handler messages and queued page-push or screenshot requests. Server
 * state is kept as current/previous pairs so that a message goes out only on a transition. The
 * code may dereference hiTeachClientInfo, hiTeachServerInfo, downloadFileKeySet and
 * requestScreenShotMsgQueue, so their setters need to be called before the paths that use them are
 * reached.
 */
package com.velnedor.hiteachclient.core;

import android.os.Handler;
import android.os.Message;

import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.EBookServerMessage;
import com.velnedor.hiteach.metadata.HiTeachClientInfo;
import com.velnedor.hiteach.metadata.HiTeachServerInfo;
import com.velnedor.hiteach.metadata.RosterInfo;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;
import com.velnedor.commonutils.utils.CommonLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * Most fields are read and written only by the polling thread; stop, pause and
 * enableProcessCommand are volatile because other threads change them through shutdown, setPause,
 * authPassed and setEnableProcessCommand.
 */
public class CheckServerStatusThread extends Thread implements HiTeachInterface, HiTeachClientInterface
{
    /**
     * This is the only partial-push file type that processPartialPagePush queues. It is compared
     * as a string against a token taken from a FILE item.
     */
    public static final String  FILE_TYPE_IMAGE = "0";
    
    private EBookHTTPClient     ebookClient;
    /**
     * Set by shutdown; the loop tests it at the top of each iteration and again before posting
     * roster info in fixed modes.
     */
    private volatile boolean    stop;
    /**
     * When true, the next loop iteration runs the full initial handshake and then clears the flag;
     * it starts true, so the first iteration always does the handshake.
     */
    private boolean             newNetwork;
    /**
     * While true, failed polls are not counted, and the next poll with ID 52000 must fetch roster
     * info before the server is reported up again.
     */
    private boolean             serverDown;
    private volatile boolean    enableProcessCommand;
    private boolean             isDebugMode;

    /**
     * While pause is set and stop is not, the loop only sleeps and does not poll.
     */
    private volatile boolean    pause;
    /**
     * Set by parseHiTeachModeChange. Only the newNetwork handshake clears it, so after a mode
     * change the loop keeps sleeping until setNewNetwork is called.
     */
    private boolean             hiTeachModeChanged;

    private boolean             collegeMode;
    private boolean             testMode;

    private Handler             mainThreadHandler;
    /**
     * Milliseconds passed to Thread.sleep between cycles, in both the polling branch and the
     * paused branch.
     */
    private int                 checkTimeout;

    /**
     * Counts consecutive non-52000 polls while the server is up and is reset by each 52000 reply.
     * With checkStateFailureCount = 3, the third failure in a row marks the server down. The test
     * is ==, so a threshold of 0 or below is never reached.
     */
    private long                failureCount;
    private int                 checkStateFailureCount;

    /**
     * Holds the ID of whichever client call ran last, because reportClientInfo, getRosterInfo and
     * each poll all overwrite it; the branches in run read it right after a specific call for that
     * reason.
     */
    private int                 messageID;
    /**
     * Filled by ebookClient.checkServerStatus; each entry is one comma-separated record that both
     * parseHiTeachModeChange and processCommand scan.
     */
    private ArrayList<String>   messageList;

    /**
     * Timestamps of items already acted on, so an item the server repeats in later polls is
     * skipped. It is cleared whenever the client is pointed at a server again.
     */
    private CopyOnWriteArraySet<String> doneSet;
    private String              command;
    private String              messageType;
    private String              timestamp;
    private String              fileName;
    private int                 oid;
    private int                 gid;
    /**
     * Split fields of the item that parseHiTeachModeChange is currently reading.
     */
    private String[]            fieldArray;

    private HiTeachClientInfo   hiTeachClientInfo;
    /**
     * Set by reportClientInfo; parseServerInitialData ignores server data while it is false, and
     * in modes other than Fixed, TBL_Fixed and Class it decides whether polling starts paused.
     */
    private boolean             validProductUsage;
    private boolean             lastValidProductUsage;

    private HiTeachServerInfo   hiTeachServerInfo;
    private String              hiTeachMode;
    private String              className;
    private String              groupName;
    private String              nameCountStr;
    /**
     * The pre* fields hold the last values reported to the UI; processCommand and
     * parseHiTeachModeChange compare against them so that only changes are posted.
     */
    private String              preHiTeachMode;
    private String              preClassName;
    private String              preGroupName;
    private String              preNameCountStr;
    /**
     * Either 61001 or 61002, chosen by parseServerInitialData. It selects the roster API in
     * getRosterInfo and is sent as arg2 with a mode-change message.
     */
    private int                 hiTeachCompatibility;

    private RosterInfo          rosterInfo;
    private int                 rosterID;
    private String              rosterName;

    /**
     * Each flag set from CMD items is paired with a pre* status; processCommand posts an
     * open/close style message only when the two differ.
     */
    private boolean             isIRSBegin;
    private boolean             isBeamPageOpen;
    private boolean             preBeamPageStatus;
    private boolean             isInternetLock;
    private boolean             preInternetLockStatus;
    private boolean             isScreenBlack;
    private boolean             isScreenFreeze;
    private boolean             preScreenBlackStatus;

    private BlockingQueue<EBookServerMessage>   pagePushMsgQueue;
    private HiTeachClient       mainActivity;
    /**
     * Keys of files the caller already holds; page and partial pushes whose key is in this set are
     * not queued.
     */
    private HashSet<String>     downloadFileKeySet;
    
    private EBookServerMessage  partialPushMessage;
    private EBookServerMessage  pagePushMessage;

    /* RequestScreenShotMessage Queue */
    private BlockingQueue<EBookServerMessage> requestScreenShotMsgQueue;

    /**
     * Only stores settings and resets state. ebookClient has no server address until
     * initializeThreadAndServerStatus runs, and newNetwork starts true so the first loop iteration
     * does the handshake.
     */
    public CheckServerStatusThread(HiTeachClient mainActivity, Handler mainThreadHandler, BlockingQueue<EBookServerMessage> pagePushMsgQueue, 
                                   int checkTimeout, int checkStateFailureCount)
    {
            this.stop = false;
            this.newNetwork = true;
        this.pause = false;
        this.hiTeachModeChanged = false;
            this.enableProcessCommand = false;
            this.isDebugMode = false;
        this.testMode = false;
        this.collegeMode = false;
        this.checkTimeout = checkTimeout;
        this.failureCount = 0;
        this.checkStateFailureCount = checkStateFailureCount;
        this.serverDown = false;

        messageList = new ArrayList<String>();

        doneSet = new CopyOnWriteArraySet<String>();
        validProductUsage = false;
        lastValidProductUsage = false;
        
        // Starting at "Fixed" means that, if initial data never sets a mode, a later MODE item
        // naming Fixed is not treated as a change.
        preHiTeachMode = "Fixed";
        preClassName = "";
        preGroupName = "";
        preNameCountStr = "";
        
        hiTeachMode = "";
        className = "";
        groupName = "";
        nameCountStr = "";
        
        rosterInfo = null;
        
        isIRSBegin = false;
        isBeamPageOpen = false;
        preBeamPageStatus = false;
        isInternetLock = false;
        preInternetLockStatus = false;
        isScreenBlack = false;
        preScreenBlackStatus = false;
        isScreenFreeze = false;

        ebookClient = new EBookHTTPClient();
        this.mainActivity = mainActivity;
        this.mainThreadHandler = mainThreadHandler;
        this.pagePushMsgQueue = pagePushMsgQueue;
        // Stays 61001 unless the initial data contains a FAIL record.
        hiTeachCompatibility = 61001;
    }
    
    public void setDebugMode(boolean isDebugMode)
    {
        this.isDebugMode = isDebugMode;
    }
    
    public void setHiTeachClientInfo(HiTeachClientInfo hiTeachClientInfo)
    {
        this.hiTeachClientInfo = hiTeachClientInfo;
    }

    public void setHiTeachServerInfo(HiTeachServerInfo hiTeachServerInfo)
    {
        this.hiTeachServerInfo = hiTeachServerInfo;
    }
    
    public void setTestMode(boolean testMode)
    {
        this.testMode = testMode;
    }
    
    public void setCollegeMode(boolean collegeMode)
    {
        this.collegeMode = collegeMode;
    }

    public void setDownloadFileKeySet(HashSet<String> downloadFileKeySet)
    {
        this.downloadFileKeySet = downloadFileKeySet;
    }

    public void setEnableProcessCommand(boolean enableProcessCommand)
    {
        this.enableProcessCommand = enableProcessCommand;
    }

    public void setRequestScreenShotMsgQueue(BlockingQueue<EBookServerMessage> requestScreenShotMsgQueue)
    {
        this.requestScreenShotMsgQueue = requestScreenShotMsgQueue;
    }
    
    /**
     * Resets server-side flags and the done timestamps, then configures the HTTP client. It does
     * not set newNetwork; setNewNetwork does that.
     */
    public void initializeThreadAndServerStatus(String serverIP, String serverPort, int deviceOID, int httpTimeout, boolean isDebugMode)
    {
        /* Reset parameter */ 
        this.initializeServerStatus();
        
        // Timestamps seen from a previous server must not cause items from this server to be
        // skipped.
        doneSet.clear();

        ebookClient.setServerIP(serverIP, serverPort);
        ebookClient.setDeviceOID(deviceOID);
        ebookClient.setConnectionTimeout(httpTimeout);
        // The read timeout is always five seconds longer than the connect timeout; for example,
        // httpTimeout 10000 gives 15000.
        ebookClient.setReadTimeout(httpTimeout + 5000);
        ebookClient.setDebugMode(isDebugMode);
    }
    
    /**
     * Points the running thread at the (reloaded) server settings again.
     */
    public void recoverServerStatus(String serverIP, String serverPort, int deviceOID, int httpTimeout)
    {
        // Keeps the debug mode already stored on this thread instead of taking a new one.
        initializeThreadAndServerStatus(serverIP, serverPort, deviceOID, httpTimeout, isDebugMode);
    }
    
    /**
     * Clears both the current and the previous status flags so no transition message fires for the
     * old server's state. hiTeachMode and preHiTeachMode are left as they are.
     */
    public void initializeServerStatus()
    {
        preBeamPageStatus = false;
        preInternetLockStatus = false;
        preScreenBlackStatus = false;
        isIRSBegin = false;
        isBeamPageOpen = false;
        isInternetLock = false;
        isScreenBlack = false;
        isScreenFreeze = false;
        preClassName = "";
        preGroupName = "";
        preNameCountStr = "";
        className = "";
        groupName = "";
        nameCountStr = "";
    }
    
    /**
     * The handshake runs at the start of the next loop iteration, which is also the only way to
     * clear hiTeachModeChanged.
     */
    public void setNewNetwork()
    {
        newNetwork = true;
    }
    
    public void setRequireAuth(boolean requireAuth, String deviceOwnerToken)
    {
        ebookClient.setRequireAuth(requireAuth);
        ebookClient.setDeviceOwnerToken(deviceOwnerToken);
    }
    
    public void setPause(boolean pause)
    {
        this.pause = pause;
    }

    /**
     * Besides unpausing, marking the server down makes the next 52000 poll fetch roster info and
     * post message 2000.
     */
    public void authPassed()
    {
        this.pause = false;
        serverDown = true;
    }
    
    @Override
    public void run()
    {
        CommonLogger.log(getClass().getSimpleName(), "Start Check server thread!");

        // Each pass either polls once and sleeps, or only sleeps while paused or after a mode
        // change. Thread interrupts do not end the loop; only stop does.
        while (!stop)
        {
            /* Get the initial value from server */
            if (newNetwork)
            {
                newNetwork = false;
                hiTeachModeChanged = false;
                CommonLogger.log(getClass().getSimpleName(), "Check server at " + ebookClient.getServerIP());
                // reportClientInfo must run first, because parseServerInitialData reads the
                // validProductUsage it sets, and the mode it leaves in hiTeachMode picks the
                // branch below.
                reportClientInfo();
                getServerInfoAndRosterInfo();
        
                // Fixed modes always start polling. A roster goes to the UI as message 2000 with
                // the device OID, roster ID and roster name.
                if (hiTeachMode.equals("Fixed") || hiTeachMode.equals("TBL_Fixed"))
                {
                    pause = false;
                    if (rosterInfo != null && !stop)
                    {
                        rosterID = rosterInfo.getId();
                        rosterName = rosterInfo.getName(); 
                        Message msg = mainThreadHandler.obtainMessage(2000, ebookClient.getDeviceOID(), rosterID, rosterName);
                        mainThreadHandler.sendMessage(msg);
                    }
                    else
                    {
                        // messageID here comes from the last getRosterInfo call; any ID other than
                        // 51402 keeps the server marked down, so the polling branch retries the
                        // roster.
                        if (messageID != 51402)
                        {
                            serverDown = true;
                            CommonLogger.log(getClass().getSimpleName(), "Get roster info no data at new network, keep server down status!");
                        }
                    }
                }
                else if (hiTeachMode.equals("Class"))
                {
                    // Class mode starts paused and only polls after another thread calls
                    // setPause(false) or authPassed.
                    pause = true;
                }
                else
                {  
                    // Covers NoMode and any unmatched mode. With invalid product usage the loop
                    // pauses and posts 2001 with the status from getEBookServerStatus and the last
                    // message ID.
                    pause = !validProductUsage;
                    
                    if (!validProductUsage)
                    {
                        serverDown = true;
                        CommonLogger.log(getClass().getSimpleName(), "Server mark as down due to invalid product usage!");
                        Message msg = mainThreadHandler.obtainMessage(2001, getEBookServerStatus(), messageID, null);
                        mainThreadHandler.sendMessage(msg);
                    }
                }
            }

            // This evaluates as (!pause && !hiTeachModeChanged) || stop, so if stop is set during
            // an iteration, that iteration still polls once before the loop ends.
            if (!pause && !hiTeachModeChanged || stop)
            {
                /* When use In Class mode, report client info for disconnect device */
                if (hiTeachMode.equals("Class") && serverDown)
                {
                    hiTeachClientInfo.setDeviceOID(ebookClient.getDeviceOID());
                    reportClientInfo();
                }

                try
                {
                    // A thrown exception is only logged; the message ID is still read from the
                    // client afterwards and decides the outcome.
                    ebookClient.checkServerStatus(messageList);
                }
                catch (Exception e1)
                {
                    CommonLogger.log(getClass().getSimpleName(), "CheckServerStatus error : " + e1.getMessage());
                    e1.printStackTrace();
                }

                messageID = ebookClient.getMessageID();

                if (isDebugMode)
                {
                    CommonLogger.log(getClass().getSimpleName(), "check server result messageID = " + messageID);
                }
                
                // 52000 is the only reply treated as success; every other ID counts toward the
                // failure threshold.
                if (messageID == 52000)
                {
                    failureCount = 0;

                    // A mode change skips roster recovery and command processing; continue also
                    // skips the sleep, and the next iteration goes to the paused branch.
                    parseHiTeachModeChange();
                    if (hiTeachModeChanged)
                    {
                        continue;
                    }

                    if (serverDown)
                    {
                        // Up to two roster fetches per cycle; if both return null, the server
                        // stays down and the next successful poll tries again.
                        rosterInfo = getRosterInfo();
                        if (rosterInfo == null)
                        {
                            CommonLogger.log(getClass().getSimpleName(), "Reget roster info again!");
                            rosterInfo = getRosterInfo();
                        }

                        if (rosterInfo != null)
                        {
                            serverDown = false;
                            CommonLogger.log(getClass().getSimpleName(), "Server is up!");
                            rosterID = rosterInfo.getId();
                            rosterName = rosterInfo.getName(); 
                            Message msg = mainThreadHandler.obtainMessage(2000, ebookClient.getDeviceOID(), rosterID, rosterName);
                            mainThreadHandler.sendMessage(msg);
                        }
                        else
                        {
                            CommonLogger.log(getClass().getSimpleName(), "Get roster info no data, keep server down status!");
                        }
                    }

                    if (enableProcessCommand)
                    {
                        processCommand();
                    }
                }
                else
                {
                    // Failures are counted only while the server is up, so message 2001 is sent
                    // once per outage when the count reaches the threshold.
                    if(!serverDown)
                    {
                        failureCount ++;
                        CommonLogger.log(getClass().getSimpleName(), "messageID = " + messageID + " failure count = " + failureCount);
                        if (failureCount == checkStateFailureCount)
                        {
                            serverDown = true;
                            CommonLogger.log(getClass().getSimpleName(), "Server is down!");
                            Message msg = mainThreadHandler.obtainMessage(2001, getEBookServerStatus(), messageID, null);
                            mainThreadHandler.sendMessage(msg);
                        }
                    }
                }

                try
                {
                    // An interrupt only cuts the sleep short; the loop then continues.
                    Thread.sleep(checkTimeout);
                }
                catch (InterruptedException e)
                {
                }
            }
            else
            {
                // Paused branch: nothing is polled. Leaving a mode-change pause needs
                // setNewNetwork, and leaving a plain pause needs setPause(false) or authPassed.
                try
                {
                    Thread.sleep(checkTimeout);
                }
                catch (InterruptedException e)
                {
                }
				
                if (isDebugMode && pause)
                {
					CommonLogger.log(getClass().getSimpleName(), "Pause checkServerThread wait for user input...");
                }

                if (isDebugMode && hiTeachModeChanged)
                {
                    CommonLogger.log(getClass().getSimpleName(), "Pause checkServerThread wait for user login...");
                }
            }
        } /* End while */

        // Runs once, after the loop ends; it releases the collections this thread filled.
        cleanResource();
        CommonLogger.log(getClass().getSimpleName(), "Stop Check server thread!");
    }
    
    /**
     * Only raises the flag; the loop ends after the current HTTP call and at most one checkTimeout
     * of sleep.
     */
    public void shutdown()
    {
        this.stop = true;
    }

    public boolean isServerDown()
    {
        return this.serverDown;
    }
    
    public int getHiTeachCompatibility()
    {
        return hiTeachCompatibility;
    }

    /*********************************************
     * Private Functions                         *
     *********************************************/
    private void reportClientInfo()
    {
        ebookClient.setClientInfo(hiTeachClientInfo);
        messageID = ebookClient.getMessageID();
        if (messageID == 51801)
        {
            validProductUsage = true;
            CommonLogger.log(getClass().getSimpleName(), "reportClientInfo : Receive valid product usage!");
        }
        else if (messageID == 700)
        {
            validProductUsage = false;
            CommonLogger.log(getClass().getSimpleName(), "reportClientInfo : Receive invalid product usage code = " + messageID);
        }
        else if (messageID == 2000)
        {
            // With reply 2000, a non-mobile client is still treated as having valid usage.
            validProductUsage = hiTeachClientInfo.isSoftwareTypeMobile() ? false : true;
            CommonLogger.log(getClass().getSimpleName(), "reportClientInfo : Receive invalid API error = " + messageID);
        }
        else
        {
            validProductUsage = true;
            CommonLogger.log(getClass().getSimpleName(), "reportClientInfo : Receive message ID = " + messageID);
        }
        
        lastValidProductUsage = validProductUsage;

        Message msg = mainThreadHandler.obtainMessage(53504, messageID, 0, null);
        mainThreadHandler.sendMessage(msg);
    }

    /**
     * Posts 52501 with arg1 set from the mode (for example "TBL_Fixed" gives 62002, "Class" gives
     * 62003) and arg2 set to the message ID of the last roster fetch.
     */
    private void getServerInfoAndRosterInfo()
    {
        Message msg = mainThreadHandler.obtainMessage(52501);
        // Fills hiTeachMode, className and hiTeachServerInfo before the mode is mapped and the
        // roster is fetched for that mode.
        parseServerInitialData(ebookClient.getServerInitialInfo());

        if (hiTeachMode.equals("NoMode"))
        {
            msg.arg1 = 62000;
        }
        
        if (hiTeachMode.equals("Fixed"))
        {
            msg.arg1 = 62001;
        }

        if (hiTeachMode.equals("TBL_Fixed"))
        {
            msg.arg1 = 62002;
        }

        if (hiTeachMode.equals("Class"))
        {
            msg.arg1 = 62003;
        }
    
        // The roster is fetched for the mode just parsed; one retry follows a null result. The
        // result is left in rosterInfo for run to use.
        rosterInfo = getRosterInfo();
        if (rosterInfo == null)
        {
            CommonLogger.log(getClass().getSimpleName(), "Reget roster info when new network!");
            rosterInfo = getRosterInfo();
        }

        msg.arg2 = messageID;
        mainThreadHandler.sendMessage(msg);
    }
    
    /**
     * An empty list or invalid usage gives "NoMode". Otherwise a record containing FAIL sets Fixed
     * with compatibility 61002 and ends the scan, and other records are read as key,value token
     * pairs. For example, "MODE,Class,CLASSNAME,7A" sets the mode to Class and the class name to
     * 7A. preHiTeachMode is synced so the first poll does not report the mode as changed.
     */
    private void parseServerInitialData(List<String> recordArray)
    {
        if (recordArray.size() == 0 || !validProductUsage)
        {
            hiTeachMode = "NoMode";
            if (validProductUsage)
            {
                CommonLogger.log(getClass().getSimpleName(), "HiTeach Mode not found, maybe unreachable IP address!");
            }
            else
            {
                CommonLogger.log(getClass().getSimpleName(), "HiTeach Mode mark as not found due to invalid product usage!");
            }
        }
        else
        {
            for (String item : recordArray)
            {
                if (item.contains("FAIL"))
                {
                    hiTeachMode = "Fixed";
                    hiTeachCompatibility = 61002;
                    preHiTeachMode = hiTeachMode;
                    CommonLogger.log(getClass().getSimpleName(), "Old version HiTeach Mode default to " + hiTeachMode);
                    break;
                }
                else
                {
                    /* Parse Mode, ClassName */
                    try
                    {
                        StringTokenizer parser = new StringTokenizer(item,",");
                        // A key that is not listed here is consumed on its own, so its value token
                        // is then read as the next key.
                        while(parser.hasMoreTokens())
                        {
                            String dataType = parser.nextToken();
                            if(dataType.equals("MODE"))
                            {
                                // A key with no following token throws, which is caught below and
                                // ends parsing of this record only; earlier records keep their
                                // effect.
                                hiTeachMode = parser.nextToken();
                                hiTeachCompatibility = 61001;
                                preHiTeachMode = hiTeachMode;
                                CommonLogger.log(getClass().getSimpleName(), "HiTeach Mode init to " + hiTeachMode);
                            }
                            if(dataType.equals("CLASSNAME"))
                            {
                                className = parser.nextToken();
                                hiTeachServerInfo.setClassname(className);
                                CommonLogger.log(getClass().getSimpleName(), "Classname init to " + className);
                            }
                            if(dataType.equals("HITEACH"))
                            {
                                hiTeachServerInfo.setHiTeachVer(parser.nextToken());
                                CommonLogger.log(getClass().getSimpleName(), "HiTeach version init to " + hiTeachServerInfo.getHiTeachVer());
                            }
                            if(dataType.equals("EBOOKSERVER"))
                            {
                                hiTeachServerInfo.setEbookServerVer(parser.nextToken());
                                CommonLogger.log(getClass().getSimpleName(), "EbookServer version init to " + hiTeachServerInfo.getEbookServerVer());
                            }
                            if(dataType.equals("RESOLUTION"))
                            {
                                hiTeachServerInfo.setResolution(parser.nextToken());
                                CommonLogger.log(getClass().getSimpleName(), "Resolution init to " + hiTeachServerInfo.getResolution());
                            }
                            if(dataType.equals("COMPUTERNAME"))
                            {
                                hiTeachServerInfo.setComputerName(parser.nextToken());
                                CommonLogger.log(getClass().getSimpleName(), "ComputerName init to " + hiTeachServerInfo.getComputerName());
                            } 
                            if(dataType.equals("USERNAME"))
                            {
                                hiTeachServerInfo.setUserName(parser.nextToken());
                                CommonLogger.log(getClass().getSimpleName(), "UserName init to " + hiTeachServerInfo.getUserName());
                            } 
                        }
                    }
                    catch (Exception e)
                    {
                        CommonLogger.log(getClass().getSimpleName(), "Initial data parse error = " + e.getMessage());
                    }
                }
            }
        }
    }    

    /**
     * TBL_Fixed uses group info; Fixed and Class use the fixed-mode student API when compatibility
     * is 61001 and the other student API otherwise. Any other mode returns null, and messageID is
     * then still read from whatever client call ran last.
     */
    private RosterInfo getRosterInfo()
    {
        RosterInfo info = null;

        if (hiTeachMode.equals("TBL_Fixed"))
        {
            info = ebookClient.getGroupInfo();
        }

        if (hiTeachMode.equals("Fixed") || hiTeachMode.equals("Class"))
        {
            if (hiTeachCompatibility == 61001)
            {
                info = ebookClient.getFixedModeStudentInfo();
            }
            else
            {
                info = ebookClient.getStudentInfo();
            }
        }

        messageID = ebookClient.getMessageID();

        if (info == null)
        {
            if (isDebugMode)
            {
                CommonLogger.log(getClass().getSimpleName(), "getRosterInfo : info is null, HiTeachmode/messageID = " + hiTeachMode + "/" + messageID);
            }
        }
        
        return info;
    }
    
    /**
     * Only the first MODE item in the list is considered, and its mode is the fifth field; for
     * example "MODE,t,5,x,Class" gives Class. On a change, message 2101 carries the mode code in
     * arg1 and the compatibility in arg2, and hiTeachModeChanged pauses the loop. An item too
     * short to index throws, is logged in debug mode, and the scan moves to the next item.
     */
    private void parseHiTeachModeChange()
    {
        for (String item : messageList)
        {
            try
            {
                fieldArray = item.split(","); 
                messageType = fieldArray[0];

                if (messageType.equals("MODE"))
                {
                    // hiTeachMode is overwritten even when it matches the previous mode; only the
                    // comparison decides whether anything is posted.
                    hiTeachMode = fieldArray[4];
                    if (isDebugMode)
                    {
                        CommonLogger.log(getClass().getSimpleName(), "Parse HiTeach Mode = " + hiTeachMode);
                    }

                    if (!preHiTeachMode.equals(hiTeachMode))
                    {
                        preHiTeachMode = hiTeachMode;

                        Message msg = mainThreadHandler.obtainMessage(2101);
                        if (hiTeachMode.equals("Fixed"))
                        {
                            msg.arg1 = 62001;
                        }
                        
                        if (hiTeachMode.equals("TBL_Fixed"))
                        {
                            msg.arg1 = 62002;
                        }
                        
                        if (hiTeachMode.equals("Class"))
                        {
                            msg.arg1 = 62003;
                        }
                        
                        msg.arg2 = hiTeachCompatibility;
                        mainThreadHandler.sendMessage(msg);

                        hiTeachModeChanged = true;
                        
                        if (isDebugMode)
                        {
                            CommonLogger.log(getClass().getSimpleName(), "From CMD : HiTeach Mode change to " + hiTeachMode);
                        }
                    }
                    
                    break;
                }
            }
            catch (Exception e)
            {
                if (isDebugMode)
                {
                    CommonLogger.log(getClass().getSimpleName(), "parse error = " + e.getMessage());
                }
            }
        }
    }

    /**
     * Each item is read as type, timestamp, then for known types an oid and either a gid or a
     * skipped field, then a payload. Items whose timestamp is already done are skipped. After all
     * items are read, current values are compared with the pre* copies and a handler message is
     * posted only for those that changed.
     */
    private void processCommand()
    {
        String unknownToken;
        String transfer_status;
        String richTextMessage;
        
        for (String item : messageList)
        {
            try
            {  
                StringTokenizer parser = new StringTokenizer(item,",");
                // Normally one pass handles a whole item, because leftover tokens are drained at
                // the bottom; the while only repeats if tokens remain after draining.
                while(parser.hasMoreTokens())
                {
                    messageType = parser.nextToken();
                    if (isDebugMode)
                    {
                        CommonLogger.log(getClass().getSimpleName(), "messageType = " + messageType);
                    }

                    timestamp = parser.nextToken();
                    // This break leaves only the current item; the outer loop moves on to the next
                    // one.
                    if (doneSet.contains(timestamp))
                    {
                        /* Done with this timestamp */
                        break;
                    }
                    else
                    {
	                    // State items are never marked done, so class name, group name, name count
	                    // and mode are read again on every poll, while one-shot commands run once
	                    // per timestamp.
	                    if (!messageType.equals("MODE") &&
	                        !messageType.equals("CLASSNAME") && 
	                        !messageType.equals("GROUPNAME") && 
	                        !messageType.equals("NAME_COUNT"))
	                    {
	                        doneSet.add(timestamp);
	                        if (isDebugMode)
	                        {
	                            CommonLogger.log(getClass().getSimpleName(), "Add timestamp " + timestamp);
	                        }
	                    }
                    }

                    if(messageType.equals("CMD") || 
                       messageType.equals("FILE") || 
                       messageType.equals("IRS")  || 
                       messageType.equals("TEXT") || 
                       messageType.equals("MODE") || 
                       messageType.equals("CLASSNAME") || 
                       messageType.equals("GROUPNAME") || 
                       messageType.equals("NAME_COUNT"))
                    {
                        try
                        {
                            // A missing or non-numeric oid becomes 0 rather than dropping the
                            // item.
                            oid = Integer.parseInt(parser.nextToken());
                        }
                        catch (Exception e)
                        {
                            oid = 0;
                        }
                        
                        // For GROUPNAME the fourth field is the group ID sent with message 2103;
                        // for other types that field is read and discarded.
                        if (messageType.equals("GROUPNAME"))
                        {
                            try
                            {
                                gid = Integer.parseInt(parser.nextToken());
                            }
                            catch (Exception e)
                            {
                                gid = 0;
                            }
                        }
                        else
                        {
                            parser.nextToken();
                        }
                    }

                    if(messageType.equals("MODE"))
                    {
                        /* Mode change is handled by parseHiTeachModeChange */
                    }
                    else if(messageType.equals("CLASSNAME"))
                    {
                        className = parser.nextToken();
                        if (isDebugMode)
                        {
                            CommonLogger.log(getClass().getSimpleName(), "Get Classname = " + className);
                        }
                    }
                    else if(messageType.equals("GROUPNAME"))
                    {
                        groupName = parser.nextToken();
                        if (isDebugMode)
                        {
                            CommonLogger.log(getClass().getSimpleName(), "Get Groupname = " + groupName);
                        }
                    }
                    else if(messageType.equals("NAME_COUNT"))
                    {
                        nameCountStr = parser.nextToken();
                        if (isDebugMode)
                        {
                            CommonLogger.log(getClass().getSimpleName(), "Get Namecount = " + nameCountStr);
                        }
                    }
                    else if(messageType.equals("CMD"))
                    {
                        command = parser.nextToken();

                        if (command.equals("BEAM_PAGE_OPEN"))
                        {
                            isBeamPageOpen = true;
                        }

                        if (command.equals("BEAM_PAGE_EXIT"))
                        {
                            isBeamPageOpen = false;
                        }

                        // IRS begin and exit are posted right away (1003 and 1004) instead of
                        // through the transition checks below.
                        if (command.equals("IRS_SINGLE") || command.equals("IRS_MULTI") || command.equals("IRS_TEXT"))
                        {
                            isIRSBegin = true;
                            Message msg = mainThreadHandler.obtainMessage(1003);
                            mainThreadHandler.sendMessage(msg);
                            CommonLogger.log(getClass().getSimpleName(), "IRS Begin!");
                        }

                        if (command.equals("IRS_EXIT"))
                        {
                            isIRSBegin = false;
                            Message msg = mainThreadHandler.obtainMessage(1004);
                            mainThreadHandler.sendMessage(msg);
                            CommonLogger.log(getClass().getSimpleName(), "IRS Exit!");
                        }

                        if (command.equals("INTERNET_LOCK"))
                        {
                            isInternetLock = true;
                        }

                        if (command.equals("INTERNET_FREE"))
                        {
                            isInternetLock = false;
                        }
                        
                        if (command.equals("SCREEN_BLACK"))
                        {
                            isScreenBlack = true;
                            isScreenFreeze = false;
                        }
                        
                        // Freeze also sets the black flag, so the transition check below sends
                        // 1105 instead of 1007.
                        if (command.equals("SCREEN_FREEZE"))
                        {
                            isScreenBlack = true;
                            isScreenFreeze = true;
                        }
                        
                        if (command.equals("SCREEN_FREE"))
                        {
                            isScreenBlack = false;
                            isScreenFreeze = false;
                        }

                        if (command.equals("CLIENT_SCREEN_FULL"))
                        {
                            CommonLogger.log(getClass().getSimpleName(), "Server request full snapshot!");
                            
                            // In college mode, screenshot requests and page pushes from the server
                            // are read but not queued.
                            if (!collegeMode)
                            	processRequestScreenShot(1009);
                        }
                        
                        if (command.equals("CLIENT_SCREEN_SMALL"))
                        {
                            CommonLogger.log(getClass().getSimpleName(), "Server request small snapshot! timestamp = " + timestamp);
                            
                            if (!collegeMode)
                            	processRequestScreenShot(1010);
                        }
                    }
                    else if(messageType.equals("FILE"))
                    {
                        // A FILE item continues with a file name, a sub-command and one argument
                        // whose meaning depends on that sub-command.
                        fileName = parser.nextToken();
                        command = parser.nextToken();
                        
                        if(command.equals("DOWNLOAD_FINISHED"))
                        {
                            transfer_status = parser.nextToken();
                            if (isDebugMode)
                            {
                                CommonLogger.log(getClass().getSimpleName(), "Server receive " + fileName + " " + transfer_status);
                            }
                        }
                        else if(command.equals("PAGE_PUSH"))
                        {
                            String fileCount = parser.nextToken();
                            
                            if (!collegeMode)
                            	processServerPagePush(1101, fileName, fileCount);
                        }
                        else if(command.equals("GROUP_PAGE_PUSH"))
                        {
                            String fileCount = parser.nextToken();
                            
                            if (!collegeMode)
                            	processServerPagePush(1103, fileName, fileCount);
                        }
                        else if(command.equals("PART_PUSH"))
                        {
                            String fileType = parser.nextToken();
                            
                            if (!collegeMode)
                            	processPartialPagePush(fileName, fileType);
                        }
                    }
                    else if (messageType.equals("TEXT"))
                    {
                        // Only the next comma-delimited token is taken as the text.
                        richTextMessage = parser.nextToken();

                        Message msg = mainThreadHandler.obtainMessage(1104, richTextMessage);
                        mainThreadHandler.sendMessage(msg);
                        CommonLogger.log(getClass().getSimpleName(), "Server broadcast rich text message!");
                    }
                    else if (messageType.equals("IRS"))
                    {
                        if (isDebugMode)
                        {
                            CommonLogger.log(getClass().getSimpleName(), "Remains " + parser.countTokens() + " tokens!");
                        }
                        
                        while(parser.hasMoreTokens())
                        {  
                            unknownToken = parser.nextToken();

                            if (isDebugMode)
                            {
                                CommonLogger.log(getClass().getSimpleName(), "token = " + unknownToken);
                            }
                        }
                    }
                    else
                    {
                        if (isDebugMode)
                        {
                            CommonLogger.log(getClass().getSimpleName(), "Unknown message type for item = " + item);
                        }
                    }

                    if (parser.hasMoreTokens())
                    {
                        if (isDebugMode)
                        {
                            CommonLogger.log(getClass().getSimpleName(), "Remains " + parser.countTokens() + " tokens for unknown command!");
                        }
                    }
                    
                    // Tokens left after the handled fields are consumed here, so the next pass of
                    // the while, if any, starts on a fresh type token.
                    while(parser.hasMoreTokens())
                    {  
                        unknownToken = parser.nextToken();
                        if (isDebugMode)
                        {
                            CommonLogger.log(getClass().getSimpleName(), "token = " + unknownToken);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                if (isDebugMode)
                {
                    CommonLogger.log(getClass().getSimpleName(), "parse error = " + e.getMessage());
                }
            }
        }

        // Class name, group name and name count changes are posted after all items are read, so
        // several updates in one poll produce one message carrying the last value.
        if (!className.equals(preClassName))
        {
            preClassName = className;

            Message msg = mainThreadHandler.obtainMessage(2102, className);
            mainThreadHandler.sendMessage(msg);

            if (isDebugMode)
            {
                CommonLogger.log(getClass().getSimpleName(), "From CMD : Classname change to " + className);
            }
        }
        
        if (!groupName.equals(preGroupName))
        {
            preGroupName = groupName;

            // gid is whatever the last parsed GROUPNAME item held.
            Message msg = mainThreadHandler.obtainMessage(2103, gid, 0, groupName);
            mainThreadHandler.sendMessage(msg);

            if (isDebugMode)
            {
                CommonLogger.log(getClass().getSimpleName(), "From CMD : Groupname change to " + groupName);
            }
        }
        
        if (!nameCountStr.equals(preNameCountStr))
        {
            preNameCountStr = nameCountStr;

            Message msg = mainThreadHandler.obtainMessage(2104, nameCountStr);
            mainThreadHandler.sendMessage(msg);

            if (isDebugMode)
            {
                CommonLogger.log(getClass().getSimpleName(), "Name count change to " + nameCountStr);
            }
        }

        if (!preBeamPageStatus && isBeamPageOpen)
        {
            Message msg = mainThreadHandler.obtainMessage(1001);
            mainThreadHandler.sendMessage(msg);
            preBeamPageStatus = true;
            CommonLogger.log(getClass().getSimpleName(), "ServerBeamPage Open!");
        }
        else if (preBeamPageStatus && !isBeamPageOpen)
        {
            Message msg = mainThreadHandler.obtainMessage(1002);
            mainThreadHandler.sendMessage(msg);
            preBeamPageStatus = false;
            CommonLogger.log(getClass().getSimpleName(), "ServerBeamPage Close!");
        }

        if (!preInternetLockStatus && isInternetLock)
        {
            Message msg = mainThreadHandler.obtainMessage(1005);
            mainThreadHandler.sendMessage(msg);
            preInternetLockStatus = true;
            CommonLogger.log(getClass().getSimpleName(), "Internet Lock!");
        }
        else if (preInternetLockStatus && !isInternetLock)
        {
            Message msg = mainThreadHandler.obtainMessage(1006);
            mainThreadHandler.sendMessage(msg);
            preInternetLockStatus = false;
            CommonLogger.log(getClass().getSimpleName(), "Internet Free!");
        }

        // Going from black to freeze while already black posts nothing, because
        // preScreenBlackStatus is already true.
        if (!preScreenBlackStatus && isScreenBlack)
        {
        	Message msg;
        	
        	if (isScreenFreeze)
        	{
        		msg = mainThreadHandler.obtainMessage(1105);
        	}
        	else
        	{
        		msg = mainThreadHandler.obtainMessage(1007);
        	}
        	
            mainThreadHandler.sendMessage(msg);
            preScreenBlackStatus = true;
            CommonLogger.log(getClass().getSimpleName(), "Screen Black!");
        }
        else if (preScreenBlackStatus && !isScreenBlack)
        {
            Message msg = mainThreadHandler.obtainMessage(1008);
            mainThreadHandler.sendMessage(msg);
            preScreenBlackStatus = false;
            CommonLogger.log(getClass().getSimpleName(), "Screen Free!");
        }
    }

    /**
     * Skips the push when the file's key, the name without its last extension, is already
     * downloaded; for example "page12.zip" is checked as "page12". A plain push gets sender 9999
     * and a group push gets the item's oid, but the queued message always has type 1101. A
     * fileCount that does not parse stays 0.
     */
    private void processServerPagePush(int messageType, String compressedFileName, String fileCountStr)
    {
        int senderID = 9999;
    	int fileCount = 0;
    	
    	try
        {
            fileCount = Integer.parseInt(fileCountStr);
        }
        catch (NumberFormatException e)
        {
            // do nothing
        }
        
        /* Push all file regardless its type and content */
		if (compressedFileName != null && !downloadFileKeySet.contains(compressedFileName.substring(0, compressedFileName.lastIndexOf('.'))))
		{
            CommonLogger.log(getClass().getSimpleName(), "CheckServerThread : Receive server page push, fileCount = " + fileCount);
            if (messageType == 1101)
            	senderID = 9999;
            if (messageType == 1103)
            	senderID = oid;
        	pagePushMessage = new EBookServerMessage(1101, compressedFileName, fileCount, senderID);
        	putServerMessageToQueue(pagePushMessage, pagePushMsgQueue);
		}
    }
    
    /**
     * Unlike full pushes, the key checked here is the whole file name, extension included, and
     * only FILE_TYPE_IMAGE items are queued, with a file count of 1 and sender 9999.
     */
    private void processPartialPagePush(String fileName, String fileType)
    {
    	int messageType = 1102;
    	int fileCount = 1;

    	/* Just handle for FILE_TYPE_IMAGE partial push */
    	if (fileType.equals(FILE_TYPE_IMAGE) && fileName != null && !downloadFileKeySet.contains(fileName))
    	{
        	partialPushMessage = new EBookServerMessage(messageType, fileName, fileCount, 9999);
        	putServerMessageToQueue(partialPushMessage, pagePushMsgQueue);
    	}
    }
    
    /**
     * Builds a message carrying only its type, 1009 for full or 1010 for small, for whoever drains
     * the screenshot queue.
     */
    private void processRequestScreenShot(int messageType)
    {
        EBookServerMessage message = new EBookServerMessage(messageType);
        putServerMessageToQueue(message, requestScreenShotMsgQueue);
    }

    /**
     * Waits up to five seconds for space. On timeout the message is dropped and the UI gets 57901,
     * and an interrupt also drops it. The polling cycle can therefore stall for up to five seconds
     * per push.
     */
    private void putServerMessageToQueue(EBookServerMessage serverMessage, BlockingQueue<EBookServerMessage> messageQueue)
    {
        boolean result;
        try
        {
            result = messageQueue.offer(serverMessage, 5L, TimeUnit.SECONDS);
            if (!result)
            {
                // Inside this branch result is always false, so the log always says "fail!".
                CommonLogger.log(getClass().getSimpleName(), "Put server message Queue " + (result ? "success!" : "fail!" ));
                Message msg = mainThreadHandler.obtainMessage(57901);
                mainThreadHandler.sendMessage(msg);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps the beam-page and IRS flags to a status: neither gives 7001, beam only gives 7002, IRS
     * only gives 7003, and both give 7004.
     */
    private int getEBookServerStatus()
    {
        int statusID = 7001;

        if (isBeamPageOpen && !isIRSBegin)
        {
            statusID = 7002;
        }

        if (!isBeamPageOpen && isIRSBegin)
        {
            statusID = 7003;
        }

        if (isBeamPageOpen && isIRSBegin)
        {
            statusID = 7004;
        }

        return statusID;
    }
    
    private void cleanResource()
    {
        messageList.clear();
        messageList = null;
        doneSet.clear();
        doneSet = null;
    }
}
