/*
 * Hosts the note screen. On creation it reads settings from MainPreferenceActivity into fields,
 * logs device details, builds an IRSNote, creates the upload and log folders, and configures an
 * HTTP client and an FTP client from those settings. It then hands the clients, the upload path
 * and the note to an IxroZaDialogHandler, which loads the note dialog. onPause writes the fields
 * back and onResume reloads them, pushing them into the same HTTP client, a fresh FTP client and
 * the note, so edits made in the preference screen opened from the menu take effect on return.
 */
package com.velnedor.ixroZa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.velnedor.device.SystemInfoUtils;
import com.velnedor.device.VersionInfo;
import com.velnedor.file.FileProcess;
import com.velnedor.hiTeach.EBookFTPClient;
import com.velnedor.hiTeach.EBookHTTPClient;
import com.velnedor.hiTeach.metadata.IRSNote;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.UIHelper;

public class IxroZaMainActivity extends Activity {
	private static String versionName;
	public static final String DEVICE_MODEL = Build.MODEL;
	public static final String OS_VERSION = Build.VERSION.RELEASE;
	
	/**
	 * Menu.FIRST is 1, so MENU_PREF is 1 and MENU_ABOUT is 2; onOptionsItemSelected matches the
	 * literal 1 for the preference entry.
	 */
	private static final int MENU_PREF = (Menu.FIRST + 0);
	private static final int MENU_ABOUT = (Menu.FIRST + 1);	
	
	/**
	 * Settings mirrored from MainPreferenceActivity: loadPreference fills them and savePreference
	 * writes them back.
	 */
	private boolean isLogFile = true;
	private String ftpID;
	private String ftpPWD;
	private String ftpPort;
	private String logPath;
	private String uploadPath;
	private String serverIP;

	private int keepAliveTimeout;
	private int ftpTimeout;
	private int httpTimeout;
	private int uploadFilesizeLimit;
	/**
	 * Roster number; onResume also derives the note's device OID from it as studentSID-1.
	 */
	private int studentSID = 1;	
	
	private EBookHTTPClient ebookClient = new EBookHTTPClient();
	private EBookFTPClient uploadFTPClient;
	
	private FileProcess fileProcessor;
	
	private IxroZaDialogHandler noteDialogHandler;
	private IRSNote irsNote;
	  	
    /** 當此Activity第一次被產生的時候 */    	
   	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 將此Activity與res/layout/main.xml產生關聯
        setContentView(R.layout.main);
      	// 讀取設定值
		loadPreference();    
		
		// Set before the first log call below so that it already uses this prefix and tag.
		CommonLogger.defaultPrefix = "Note";
		CommonLogger.defaultTag = this.getClass().getSimpleName();  		
		CommonLogger.log("IxroZaMainActivity is created!");	
		// Get App Version Name		
		VersionInfo.getVersionName(this);
		// Report DeviceInfo
		reportDeviceInfo();
		// Set up note data
		receiveExternalData();
		// 取得File Process
		fileProcessor = FileProcess.getInstance();
		// Both folder paths are assigned in loadPreference, which must run earlier in onCreate or
		// these fields would still be null.
		fileProcessor.createFolder(uploadPath);
		fileProcessor.createFolder(logPath);
		
		// serverIP and the timeouts come from loadPreference; the read timeout is the connect
		// timeout plus 5000, so a setting of 4000 gives 9000.
		ebookClient = new EBookHTTPClient();
		ebookClient.setServerIP(serverIP);
		ebookClient.setDeviceOID(1);
		ebookClient.setConnectionTimeout(httpTimeout);
		ebookClient.setReadTimeout(httpTimeout+5000);
		// initializeUI must come after this, since it passes both clients and the irsNote built by
		// receiveExternalData to the dialog handler.
		uploadFTPClient = new EBookFTPClient(serverIP,ftpPort,ftpID,ftpPWD);
		uploadFTPClient.setDefaultTimeout(ftpTimeout);

		// 初始化UI元件
		initializeUI();		   	
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// read preference
		loadPreference();    	
		// Reapplies the server settings to the existing HTTP client, since the preference screen
		// may have changed them while paused. The FTP client is rebuilt from the same values and
		// handed to the dialog handler again.
		ebookClient.setServerIP(serverIP);
		ebookClient.setDeviceOID(1);
		ebookClient.setConnectionTimeout(httpTimeout);
		ebookClient.setReadTimeout(httpTimeout+5000);		
		uploadFTPClient = new EBookFTPClient(serverIP,ftpPort,ftpID,ftpPWD);
		uploadFTPClient.setDefaultTimeout(ftpTimeout);
		// onResume always follows onCreate, so the handler and note already exist; without this
		// call the handler would keep the FTP client built from the old settings.
		noteDialogHandler.setUploadFTPClient(uploadFTPClient);
		// 設定新的預存座號
		irsNote.setRosterID(studentSID);
		// The roster now follows the stored setting, overriding the value from
		// receiveExternalData; for example, studentSID 4 gives roster 4 and device OID "3".
		irsNote.setDeviceOID(Integer.toString(studentSID-1));
    }
    
    @Override
    protected void onPause() {
    	// write preference
    	savePreference();
    	// Settings are saved as the activity pauses, so the preference screen started from the
    	// menu opens with the current values.
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	CommonLogger.log("IxroZaMainActivity is destroyed!");
    	super.onDestroy();
    }
    
    /** 建立選單及各選單項目 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add(0, MENU_PREF, 0, R.string.preference_menu_option_title);
		menu.add(0, MENU_ABOUT, 1, R.string.about_menu_option_title);
		return super.onCreateOptionsMenu(menu);
	}

	/** 處理當點擊選單時的事件 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only id 1 (MENU_PREF) is handled, opening MainPreferenceActivity; every other item goes
		// straight to the superclass.
		switch (item.getItemId()) {
		case 1:
			Intent prefActivity = new Intent(IxroZaMainActivity.this,MainPreferenceActivity.class);
			startActivity(prefActivity);			
			break;
		}
		return super.onOptionsItemSelected(item);
	}	
	
    public void exitApp()
    {
    	finish();
    }
    
    public IRSNote getIrsNote() {
    	return irsNote;
    }
    
    /**
     * Depends on loadPreference, receiveExternalData and the client setup in onCreate having run,
     * because it copies uploadPath, both clients and irsNote into the handler before loading the
     * dialog.
     */
    private void initializeUI() {
    	LinearLayout uiDragLayout = (LinearLayout)findViewById(R.id.uiDragLayout);
    
    	noteDialogHandler = new IxroZaDialogHandler(this, uiDragLayout, false);
        noteDialogHandler.setEbookClient(ebookClient);
    	noteDialogHandler.setUploadFTPClient(uploadFTPClient);
    	noteDialogHandler.setUploadPath(uploadPath);
    	noteDialogHandler.setIRSNote(irsNote);
    	noteDialogHandler.loadDialog(R.layout.irs_note, R.id.noteLayout);
    	CommonLogger.log("Load Note dialog!");   	
    }  
    
    private void loadPreference() {
    	isLogFile = MainPreferenceActivity.getLogFile(this);
    	serverIP = MainPreferenceActivity.getServerIP(this);
     	ftpPort = MainPreferenceActivity.getFTPPort(this);
    	ftpID = MainPreferenceActivity.getFTPID(this);
    	ftpPWD = MainPreferenceActivity.getFTPPWD(this);
    	
    	// Integer.parseInt throws NumberFormatException on null, empty or non-numeric text, so
    	// each setting falls back to its default; for example, "abc" for the HTTP timeout gives
    	// 4000.
    	try {
    		httpTimeout = Integer.parseInt(MainPreferenceActivity.getHTTPTimeout(this));
    	} catch (NumberFormatException e) {
    		httpTimeout = Integer.parseInt("4000");
    	}
    	
    	try {
    		ftpTimeout = Integer.parseInt(MainPreferenceActivity.getFTPTimeout(this));
    	} catch (NumberFormatException e) {
    		ftpTimeout = Integer.parseInt("4000");
    	}

    	try {
    		keepAliveTimeout = Integer.parseInt(MainPreferenceActivity.getKeepAliveTimeout(this));
    	} catch (NumberFormatException e) {
    		keepAliveTimeout = Integer.parseInt("300");
    	}    	
    	
    	try {
    		uploadFilesizeLimit = Integer.parseInt(MainPreferenceActivity.getUploadFilesizeLimit(this));
    	} catch (NumberFormatException e) {
    		uploadFilesizeLimit = Integer.parseInt("3072");
    	}     	
    	
    	try {
    		studentSID = Integer.parseInt(MainPreferenceActivity.getRosterID(this));
    	} catch (NumberFormatException e) {
    		studentSID = Integer.parseInt("1");
    	}
    	
        // These paths are fixed, not read from preferences, and savePreference does not store
        // them.
        logPath = "/sdcard/IxroZa/log/";
        uploadPath = "/sdcard/IxroZa/upload/";  
    }
    
    private void savePreference() {
    	MainPreferenceActivity.setLogFile(this, isLogFile);
    	MainPreferenceActivity.setServerIP(this, serverIP);
    	MainPreferenceActivity.setFTPPort(this, ftpPort);
    	MainPreferenceActivity.setFTPID(this, ftpID);
    	MainPreferenceActivity.setFTPPWD(this, ftpPWD);
    	MainPreferenceActivity.setHTTPTimeout(this, httpTimeout);
    	MainPreferenceActivity.setFTPTimeout(this, ftpTimeout);
    	MainPreferenceActivity.setKeepAliveTimeout(this, keepAliveTimeout);
    	MainPreferenceActivity.setUploadFilesizeLimit(this, uploadFilesizeLimit);
    	MainPreferenceActivity.setRosterID(this, studentSID);
    }
    
    /**
     * Fills the note with fixed roster and IRS values and copies its roster number into
     * studentSID; the next loadPreference call in onResume replaces that number with the stored
     * one.
     */
    private void receiveExternalData() {
    	irsNote = new IRSNote();
    	//set irsNote related data
    	irsNote.setDeviceOID("3");
    	irsNote.setRosterID(4);
    	irsNote.setRosterName("王小明");
    	irsNote.setIrsData("2");
    	
    	studentSID = irsNote.getRosterID();
    }
    
    private void reportDeviceInfo() {
    	// Report Device Information
		int numOfCPU = Runtime.getRuntime().availableProcessors();
		CommonLogger.log("Device " + DEVICE_MODEL + " OS Android " + OS_VERSION + " CPU "  + numOfCPU + " core " + "HiLearning " + versionName);
		CommonLogger.log("Device total Memory (MB) = " + SystemInfoUtils.getDeviceTotalMemory());
		// Runtime reports bytes, shown here in MB; "available" is the maximum heap minus the heap
		// already allocated, for example 192 - 20 = 172.
		int maxMemSize = (int)Runtime.getRuntime().maxMemory()/(1024*1024);
		int usedMemSize = (int)Runtime.getRuntime().totalMemory()/(1024*1024);
		int freeMemSize = (int)Runtime.getRuntime().freeMemory()/(1024*1024);
		int availableMemSize = maxMemSize - usedMemSize;
		CommonLogger.log("App Memory (MB) max = " + maxMemSize + " used = " + usedMemSize + " available = " + availableMemSize);
		// Report Screen Information
		Point screenSize =  UIHelper.getCurrentDisplayDimension(this);
		DisplayMetrics dm = new DisplayMetrics();
		UIHelper.getDisplayMetrics(this, dm);
		CommonLogger.log("Device Screen Width/Height = " + screenSize.x + "/" + screenSize.y + " Density DPI = " + dm.densityDpi);    	
    }    
    
}
