/*
 * Hosts a note dialog backed by an HTTP client and an FTP client, with connection settings taken
 * from the values stored by MainPreferenceActivity. onCreate reads the preferences, fills a shared
 * IRSNote with fixed sample data, creates the local folders, builds both clients and hands them,
 * with the note, to an IxroZaDialogHandler. onResume rereads the preferences, reapplies them to
 * the HTTP client, gives the handler a new FTP client and copies the roster ID into the note.
 * onPause writes the current field values back. onCreate must run before onResume, because
 * onResume dereferences the handler and the note that onCreate creates.
 */
package ixroZa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.velnedor.commonutils.device.SystemInfoUtils;
import com.velnedor.commonutils.device.VersionInfo;
import com.velnedor.commonutils.file.FileProcess;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiteach.EBookFTPClient;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.metadata.IRSNote;

public class IxroZaMainActivity extends Activity
{
	/**
	 * Read once when the class loads and logged by reportDeviceInfo.
	 */
	public final static String DEVICE_MODEL = Build.MODEL;
	public final static String OS_VERSION = Build.VERSION.RELEASE;

	/**
	 * Item IDs passed to menu.add and matched in onOptionsItemSelected; only MENU_PREF has a case
	 * there.
	 */
	private static final int MENU_PREF = Menu.FIRST;
	private static final int MENU_ABOUT = Menu.FIRST + 1;

	private String logPath;
	private boolean isLogFile = true;

	private IxroZaDialogHandler noteDialogHandler;
	private FileProcess fileProcessor;

	private EBookHTTPClient ebookClient = new EBookHTTPClient();
	private EBookFTPClient uploadFTPClient;

	private String serverIP;
	private String serverPort;
	private int httpTimeout;

	/* FTP */
	private int ftpTimeout;
	private String ftpPort;
	private String ftpID;
	private String ftpPWD;

	private int keepAliveTimeout;
	private int uploadFilesizeLimit;
	private String uploadPath; // local upload folder

	/* IRSNote Dialog */
	private int studentSID = 1;

	/**
	 * Created in receiveExternalData, passed to the dialog handler and returned by getIrsNote;
	 * onResume updates this same object in place.
	 */
	private IRSNote irsNote;

	private static String versionName;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Preferences are loaded first because the folders and both clients below are built from
		// the fields this call sets.
		loadPreference();

		// Set before the first log call in this method, so that call already uses this prefix and
		// tag.
		CommonLogger.defaultPrefix = "Note";
		CommonLogger.defaultTag = this.getClass().getSimpleName();
		CommonLogger.log("IxroZaMainActivity" + " is created!");
		VersionInfo.getVersionName(this);
		reportDeviceInfo();

		// Runs after loadPreference, so studentSID holds the note's sample roster ID, not the
		// stored one, until onResume reloads the preferences.
		receiveExternalData();

		// Init Upload paths
		fileProcessor = FileProcess.getInstance();
		// Both folders are created before initializeUI hands uploadPath to the dialog handler.
		fileProcessor.createFolder(uploadPath);
		fileProcessor.createFolder(logPath);

		// Init Http Client
		ebookClient = new EBookHTTPClient();
		ebookClient.setServerIP(serverIP, serverPort);
		ebookClient.setDeviceOID(1);
		ebookClient.setConnectionTimeout(httpTimeout);
		// The read timeout is the connection timeout plus 5000; with the fallback of 4000 that
		// gives 9000.
		ebookClient.setReadTimeout(httpTimeout + 5000);

		// Init Upload FTP Client
		uploadFTPClient = new EBookFTPClient(serverIP, ftpPort, ftpID,ftpPWD);
		uploadFTPClient.setDefaultTimeout(ftpTimeout);

		// Comes last because the handler needs the clients and note built above, and onResume
		// later uses the handler created here.
		initializeUI();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Reloaded so that values changed in MainPreferenceActivity reach the HTTP client on
		// return. The FTP client is rebuilt from the same values and handed to the dialog
		// handler again.
		loadPreference();
		// Init Http Client
		ebookClient.setServerIP(serverIP, serverPort);
		ebookClient.setDeviceOID(1);
		ebookClient.setConnectionTimeout(httpTimeout);
		ebookClient.setReadTimeout(httpTimeout + 5000);
		uploadFTPClient = new EBookFTPClient(serverIP, ftpPort, ftpID,ftpPWD);
		uploadFTPClient.setDefaultTimeout(ftpTimeout);
		noteDialogHandler.setUploadFTPClient(uploadFTPClient);

		// Replaces the sample roster ID with the stored one; a stored roster ID of 7 gives roster
		// 7 and device OID "6", and an unparseable value falls back to 1 and "0".
		irsNote.setRosterID(studentSID);
		irsNote.setDeviceOID(Integer
				.toString(studentSID - 1));
	}

	@Override
	protected void onPause()
	{
		// Saves before super.onPause. The values are the ones last read, so a numeric preference
		// that failed to parse is written back as its fallback number.
		savePreference();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{

		CommonLogger.log("IxroZaMainActivity" + " is destroyed!");
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_PREF, 0, R.string.preference_menu_option_title);
		menu.add(0, MENU_ABOUT, 1, R.string.about_menu_option_title);

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

			case MENU_PREF:
				startActivity(new Intent(this, MainPreferenceActivity.class));
				break;

		}
		// Returns the superclass result even after the preference screen has been started.
		return super.onOptionsItemSelected(item);
	}

	public void exitApp()
	{
		finish();
	}

	public IRSNote getIrsNote() {
		return irsNote;
	}

	private void initializeUI()
	{

		LinearLayout uiDragLayout = (LinearLayout) findViewById(R.id.uiDragLayout);

		noteDialogHandler = new IxroZaDialogHandler(this, uiDragLayout, false);
		noteDialogHandler.setEbookClient(ebookClient);
		noteDialogHandler.setUploadFTPClient(uploadFTPClient);
		noteDialogHandler.setUploadPath(uploadPath);
		noteDialogHandler.setIRSNote(irsNote);
		// Handler() binds to the looper of the calling thread, here the UI thread running
		// onCreate, so the dialog handler can post work back to it.
		noteDialogHandler.setMainThreadHandler(new Handler());

		noteDialogHandler.loadDialog(R.layout.irs_note, R.id.noteLayout);

		CommonLogger.log("Load Note dialog!");
	}

	private void loadPreference()
	{
		isLogFile = MainPreferenceActivity.getLogFile(this);
		serverIP = MainPreferenceActivity.getServerIP(this);
		serverPort = MainPreferenceActivity.getServerPort(this);
		ftpPort = MainPreferenceActivity.getFTPPort(this);
		ftpID = MainPreferenceActivity.getFTPID(this);
		ftpPWD = MainPreferenceActivity.getFTPPWD(this);

		// Each numeric preference is parsed on its own; a non-numeric or null string falls back to
		// a fixed default (4000, 4000, 300, 3072, 1) without affecting the others.
		try {
			httpTimeout = Integer
					.parseInt(MainPreferenceActivity.getHTTPTimeout(this));
		} catch (NumberFormatException e) {
			httpTimeout = Integer
					.parseInt("4000");
		}

		try {
			ftpTimeout = Integer.parseInt(MainPreferenceActivity
					.getFTPTimeout(this));
		} catch (NumberFormatException e) {
			ftpTimeout = Integer
					.parseInt("4000");
		}

		try {
			keepAliveTimeout = Integer.parseInt(MainPreferenceActivity
					.getKeepAliveTimeout(this));
		} catch (NumberFormatException e) {
			keepAliveTimeout = Integer.parseInt("300");
		}
		try {
			uploadFilesizeLimit = Integer.parseInt(MainPreferenceActivity
					.getUploadFilesizeLimit(this));
		} catch (NumberFormatException e) {
			uploadFilesizeLimit = Integer
					.parseInt("3072");
		}

		try {
			studentSID = Integer
					.parseInt(MainPreferenceActivity.getRosterID(this));
		} catch (NumberFormatException e) {
			studentSID = Integer.parseInt("1");
		}
		// The paths are fixed, not read from preferences, and are set again on every load.
		logPath = "/sdcard/IxroZa/log/";
		uploadPath = "/sdcard/IxroZa/upload/";
	}

	private void savePreference()
	{
		MainPreferenceActivity.setLogFile(this, isLogFile);
		MainPreferenceActivity.setServerIP(this, serverIP);
		MainPreferenceActivity.setServerPort(this, serverPort);
		MainPreferenceActivity.setFTPPort(this, ftpPort);
		MainPreferenceActivity.setFTPID(this, ftpID);
		MainPreferenceActivity.setFTPPWD(this, ftpPWD);

		MainPreferenceActivity.setHTTPTimeout(this, httpTimeout);
		MainPreferenceActivity.setFTPTimeout(this, ftpTimeout);

		MainPreferenceActivity.setKeepAliveTimeout(this, keepAliveTimeout);
		MainPreferenceActivity.setUploadFilesizeLimit(this, uploadFilesizeLimit);
		MainPreferenceActivity.setRosterID(this, studentSID);

	}

	/* Fill the note with fixed sample data */
	private void receiveExternalData()
	{
		// Each call builds a new note. It runs only from onCreate, before initializeUI hands the
		// note on.
		irsNote = new IRSNote();
		irsNote.setDeviceOID("3");
		irsNote.setRosterID(4);
		irsNote.setRosterName("王小明");
		irsNote.setIrsData("2");
		// Copies the sample roster ID into studentSID so that the field matches the note.
		studentSID = irsNote.getRosterID();
	}

	private void reportDeviceInfo()
	{
		// CPU core
		int coreNum = Runtime.getRuntime().availableProcessors();

		// Device Model & Android OS version & APK version
		CommonLogger.log("Device " + DEVICE_MODEL + " OS Android " + OS_VERSION
				+ " CPU " + coreNum + " core" + " HiLearning " + versionName);

		// Memory Total Size (MB)
		CommonLogger.log("Device total Memory (MB) = " + SystemInfoUtils.getDeviceTotalMemory());

		// Memory Allocate (MB)
		int appMemAllocateMaxSize = (int) Runtime.getRuntime().maxMemory()
				/ (1024 * 1024);
		// Each cast applies to the byte count before the division, so every value is whole
		// megabytes rounded down; for example, 268435456 bytes gives 256.
		int appMemAllocateCurSize = (int) Runtime.getRuntime().totalMemory()
				/ (1024 * 1024);
		int appMemAllocateFreeSize = (int) Runtime.getRuntime().freeMemory()
				/ (1024 * 1024);

		// "available" is the maximum heap minus the heap currently reserved, not the free memory:
		// a max of 256 and a current size of 40 give 216.
		int appMemAvailableSize = appMemAllocateMaxSize - appMemAllocateCurSize;
		CommonLogger.log("App Memory (MB) max = " + appMemAllocateMaxSize
				+ " used = " + appMemAllocateCurSize + " available = "
				+ appMemAvailableSize);

		// Screen size
		Point size = UIHelper.getCurrentDisplayDimension(this);
		DisplayMetrics dm = new DisplayMetrics();
		UIHelper.getDisplayMetrics(this, dm);
		CommonLogger.log("Device Screen Width/Height = " + size.x + "/" + size.y
							+ " Density DPI = " + dm.densityDpi);

	}

}
