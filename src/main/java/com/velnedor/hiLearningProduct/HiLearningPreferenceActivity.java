/*
 * Stores the app's settings in the default SharedPreferences and shows them on a preference
 * screen. Each setting has a public key, a private default and a static getter and setter, and the
 * getters read the file directly, so they work without the activity being open. Numeric settings
 * are kept as text because the screen edits them as text: setters write String.valueOf(int),
 * getInt parses with a fallback to the default, and getNumber hands the parsed number back as
 * text. Flags are real booleans; addresses, ports and pin codes come back raw.
 */
package com.velnedor.hiLearningProduct;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Settings of HiLearning. The app reads and writes them through the static getters and setters; the screen
 * (res/xml/hilearning_preferences.xml) edits the same keys. An empty server IP makes the login dialog ask for one.
 */
public class HiLearningPreferenceActivity extends PreferenceActivity {

	/**
	 * These strings are what is saved on the device and what the preference screen binds to, so
	 * changing one orphans the saved value. Each key must keep one value type: SharedPreferences
	 * throws ClassCastException when, for example, getString reads a key saved with putBoolean.
	 */
	public static final String KEY_LOG_FILE = "logFile";
	public static final String KEY_DEBUG_MODE = "debugMode";
	public static final String KEY_SERVER_DEBUG_MODE = "serverDebugMode";
	public static final String KEY_ALTER_UI_MODE = "alterUIMode";
	public static final String KEY_TEST_MODE = "testMode";
	public static final String KEY_ASYNC_DRAW_MODE = "asyncDrawMode";
	public static final String KEY_ALTER_SCRIBBLE_DRAW_MODE = "alterScribbleDrawMode";
	public static final String KEY_SHOW_GATEWAY = "showGateway";
	public static final String KEY_OOM_NUM_OF_RETRY = "oomNumOfRetry";
	public static final String KEY_OOM_RETRY_DELAY = "oomRetryDelay";
	public static final String KEY_DEFAULT_PIN_CODE = "defaultPinCode";
	public static final String KEY_PIN_CODE = "pinCode";
	public static final String KEY_DEVICE_OID = "deviceOID";
	public static final String KEY_ROSTER_ID = "rosterID";
	public static final String KEY_REMEMBER_PWD = "rememberPWD";
	public static final String KEY_WORKBOOK_NO = "workbookNo";
	public static final String KEY_SOFTWARE_TYPE = "softwareType";
	public static final String KEY_HI_TEACH_MODE = "hiTeachMode";
	public static final String KEY_SERVER_IP = "serverIP";
	public static final String KEY_SERVER_PORT = "serverPort";
	public static final String KEY_FTP_PORT = "ftpPort";
	public static final String KEY_FTP_ID = "ftpID";
	public static final String KEY_FTP_PWD = "ftpPWD";
	public static final String KEY_FTP_PASSIVE_MODE = "ftpPassiveMode";
	public static final String KEY_HTTP_TIMEOUT = "httpTimeout";
	public static final String KEY_FTP_OPEN_TIMEOUT = "ftpOpenTimeout";
	public static final String KEY_FTP_CONNECTION_TIMEOUT = "ftpConnectionTimeout";
	public static final String KEY_FTP_DATA_TIMEOUT = "ftpDataTimeout";
	public static final String KEY_CHECK_STATE_FAILURE_COUNT = "checkStateFailureCount";
	public static final String KEY_DOWNLOAD_NUM_OF_RETRY = "downloadNumOfRetry";
	public static final String KEY_UDP_PORT = "udpPort";
	public static final String KEY_UDP_LISTEN_DELAY = "udpListenDelay";
	public static final String KEY_UDP_RECEIVE_TIMEOUT = "udpReceiveTimeout";
	public static final String KEY_SERVICE_DISCOVERY_TIMEOUT = "serviceDiscoveryTimeout";
	public static final String KEY_DOWNLOAD_INITIAL_DELAY_BASE = "downloadInitialDelayBase";
	public static final String KEY_DOWNLOAD_RETRY_DELAY = "downloadRetryDelay";
	public static final String KEY_DOWNLOAD_QUEUE_LENGTH = "downloadQueueLength";
	public static final String KEY_RESIZE_DOWNLOAD_PAGE = "resizeDownloadPage";
	public static final String KEY_UPLOAD_RETRY_DELAY = "uploadRetryDelay";
	public static final String KEY_UPLOAD_TIMEOUT = "uploadTimeout";
	public static final String KEY_UPLOAD_FILESIZE_LIMIT = "uploadFilesizeLimit";
	public static final String KEY_GALLERY_PATH = "galleryPath";
	public static final String KEY_DISPLAY_ASPECT_RATIO = "displayAspectRatio";
	public static final String KEY_TABLET_TO_IWB_RATIO = "tabletToIWBRatio";
	public static final String KEY_HI_TEACH_DSC_MODE = "hiTeachDSCMode";
	public static final String KEY_HI_TEACH_DSC_PINCODE = "hiTeachDSCPincode";
	public static final String KEY_HI_TEACH_DSC_ADDRESS = "hiTeachDSCAddress";

	/**
	 * Boolean defaults go straight to getBoolean and apply only until the flag is first saved.
	 */
	private static final boolean DEFAULT_LOG_FILE = true;
	private static final boolean DEFAULT_DEBUG_MODE = false;
	private static final boolean DEFAULT_SERVER_DEBUG_MODE = false;
	private static final boolean DEFAULT_ALTER_UI_MODE = false;
	private static final boolean DEFAULT_TEST_MODE = false;
	private static final boolean DEFAULT_ASYNC_DRAW_MODE = false;
	/**
	 * Defaults read through getInt or getNumber must be valid integer text, since getInt parses
	 * the default again when the stored text fails; a non-integer default would throw there.
	 */
	private static final String DEFAULT_ALTER_SCRIBBLE_DRAW_MODE = "-1";
	private static final boolean DEFAULT_SHOW_GATEWAY = false;
	private static final String DEFAULT_OOM_NUM_OF_RETRY = "3";
	private static final String DEFAULT_OOM_RETRY_DELAY = "1000";
	private static final String DEFAULT_DEFAULT_PIN_CODE = "80650390";
	private static final String DEFAULT_PIN_CODE = "80650390";
	/**
	 * getDeviceOID gives -1 until an OID is saved, or when the saved text does not parse.
	 */
	private static final String DEFAULT_DEVICE_OID = "-1";
	private static final String DEFAULT_ROSTER_ID = "1";
	private static final boolean DEFAULT_REMEMBER_PWD = true;
	private static final String DEFAULT_WORKBOOK_NO = "1";
	private static final String DEFAULT_SOFTWARE_TYPE = "HLSTD";
	private static final String DEFAULT_SERVER_IP = "";
	private static final String DEFAULT_SERVER_PORT = "80";
	private static final String DEFAULT_FTP_PORT = "21";
	/**
	 * FTP ID and password default to empty text and are returned exactly as stored, with no
	 * checks.
	 */
	private static final String DEFAULT_FTP_ID = "";
	private static final String DEFAULT_FTP_PWD = "";
	private static final boolean DEFAULT_FTP_PASSIVE_MODE = true;
	private static final String DEFAULT_HTTP_TIMEOUT = "4000";
	private static final String DEFAULT_FTP_OPEN_TIMEOUT = "70000";
	private static final String DEFAULT_FTP_CONNECTION_TIMEOUT = "6000";
	private static final String DEFAULT_FTP_DATA_TIMEOUT = "60000";
	private static final String DEFAULT_CHECK_STATE_FAILURE_COUNT = "3";
	private static final String DEFAULT_DOWNLOAD_NUM_OF_RETRY = "10";
	private static final String DEFAULT_UDP_PORT = "1818";
	private static final String DEFAULT_UDP_LISTEN_DELAY = "500";
	private static final String DEFAULT_UDP_RECEIVE_TIMEOUT = "3000";
	private static final String DEFAULT_SERVICE_DISCOVERY_TIMEOUT = "5000";
	private static final String DEFAULT_DOWNLOAD_INITIAL_DELAY_BASE = "120";
	private static final String DEFAULT_DOWNLOAD_RETRY_DELAY = "1000";
	private static final String DEFAULT_DOWNLOAD_QUEUE_LENGTH = "150";
	private static final boolean DEFAULT_RESIZE_DOWNLOAD_PAGE = true;
	private static final String DEFAULT_UPLOAD_RETRY_DELAY = "2000";
	private static final String DEFAULT_UPLOAD_TIMEOUT = "180000";
	private static final String DEFAULT_UPLOAD_FILESIZE_LIMIT = "10240";
	/**
	 * Returned as stored; the path is not checked for existence here.
	 */
	private static final String DEFAULT_GALLERY_PATH = "/sdcard";
	private static final String DEFAULT_DISPLAY_ASPECT_RATIO = "";
	/**
	 * Kept as decimal text and read with getString, not getInt, because "1.0" is not an integer
	 * and getInt would throw on this default.
	 */
	private static final String DEFAULT_TABLET_TO_IWB_RATIO = "1.0";
	private static final String DEFAULT_HI_TEACH_DSC_MODE = "0";
	private static final String DEFAULT_HI_TEACH_DSC_PINCODE = "";
	private static final String DEFAULT_HI_TEACH_DSC_ADDRESS = "";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen writes to the same default SharedPreferences that getPreferences reads, so an
		// edit made there is seen by the next getter call.
		addPreferencesFromResource(R.xml.hilearning_preferences);
	}

	private static SharedPreferences getPreferences(Context context) {
		// Every getter and setter goes through this one file, the package's default preferences;
		// any kind of Context reaches the same file.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Numbers are kept as text, the way the preference screen edits them. Text that does not parse
	 * gives the default.
	 */
	private static int getInt(Context context, String key, String defaultValue) {
		try {
			// The stored text is trimmed before parsing. Example: " 1500 " gives 1500; "abc" or ""
			// falls back to the default, so getOOMRetryDelay then gives 1000. Numbers beyond the
			// int range also fail to parse and give the default.
			return Integer.parseInt(getString(context, key, defaultValue).trim());
		} catch (NumberFormatException e) {
			return Integer.parseInt(defaultValue);
		}
	}

	/** A number kept as text; text that does not parse gives the default, so callers can parse it. */
	private static String getNumber(Context context, String key, String defaultValue) {
		// Round-tripping through int normalizes the text: " 042" comes back as "42" and "x" as the
		// default text, so callers can parse the result without a check.
		return String.valueOf(getInt(context, key, defaultValue));
	}

	private static String getString(Context context, String key, String defaultValue) {
		// The default applies only when the key is absent; a stored empty string comes back empty.
		return getPreferences(context).getString(key, defaultValue);
	}

	private static void putString(Context context, String key, String value) {
		// apply updates the in-memory values at once, so the next getter sees the new value, and
		// writes to disk in the background without reporting failure.
		getPreferences(context).edit().putString(key, value).apply();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		// Same as putString: visible at once, saved to disk later.
		getPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static boolean getLogFile(Context context) {
		// Defaults to true; besides this, only remember-password, FTP passive mode and page resize
		// start out true.
		return getPreferences(context).getBoolean(KEY_LOG_FILE, DEFAULT_LOG_FILE);
	}

	public static void setLogFile(Context context, boolean value) {
		putBoolean(context, KEY_LOG_FILE, value);
	}

	public static boolean getDebugMode(Context context) {
		return getPreferences(context).getBoolean(KEY_DEBUG_MODE, DEFAULT_DEBUG_MODE);
	}

	public static void setDebugMode(Context context, boolean value) {
		putBoolean(context, KEY_DEBUG_MODE, value);
	}

	public static boolean getServerDebugMode(Context context) {
		// This class has no setter for the flag, so it changes only through the preference screen;
		// false until then.
		return getPreferences(context).getBoolean(KEY_SERVER_DEBUG_MODE, DEFAULT_SERVER_DEBUG_MODE);
	}

	public static boolean getAlterUIMode(Context context) {
		return getPreferences(context).getBoolean(KEY_ALTER_UI_MODE, DEFAULT_ALTER_UI_MODE);
	}

	public static void setAlterUIMode(Context context, boolean value) {
		// Written as a boolean; the key must never be saved as text, or getAlterUIMode throws
		// ClassCastException.
		putBoolean(context, KEY_ALTER_UI_MODE, value);
	}

	public static boolean getTestMode(Context context) {
		return getPreferences(context).getBoolean(KEY_TEST_MODE, DEFAULT_TEST_MODE);
	}

	public static void setTestMode(Context context, boolean value) {
		putBoolean(context, KEY_TEST_MODE, value);
	}

	public static boolean getAsyncDrawMode(Context context) {
		return getPreferences(context).getBoolean(KEY_ASYNC_DRAW_MODE, DEFAULT_ASYNC_DRAW_MODE);
	}

	public static void setAsyncDrawMode(Context context, boolean value) {
		putBoolean(context, KEY_ASYNC_DRAW_MODE, value);
	}

	public static int getAlterScribbleDrawMode(Context context) {
		// Stored as text like every numeric setting; -1 until a mode is saved or when the text
		// fails to parse.
		return getInt(context, KEY_ALTER_SCRIBBLE_DRAW_MODE, DEFAULT_ALTER_SCRIBBLE_DRAW_MODE);
	}

	public static void setAlterScribbleDrawMode(Context context, int value) {
		// String.valueOf rather than putInt: the screen and getInt both treat the key as a string,
		// and a stored Integer would make getString throw ClassCastException.
		putString(context, KEY_ALTER_SCRIBBLE_DRAW_MODE, String.valueOf(value));
	}

	public static boolean getShowGateway(Context context) {
		return getPreferences(context).getBoolean(KEY_SHOW_GATEWAY, DEFAULT_SHOW_GATEWAY);
	}

	public static void setShowGateway(Context context, boolean value) {
		putBoolean(context, KEY_SHOW_GATEWAY, value);
	}

	public static int getOOMNumOfRetry(Context context) {
		// Defaults to 3; a negative count saved through setOOMNumOfRetry is returned as is, with
		// no range check.
		return getInt(context, KEY_OOM_NUM_OF_RETRY, DEFAULT_OOM_NUM_OF_RETRY);
	}

	public static void setOOMNumOfRetry(Context context, int value) {
		putString(context, KEY_OOM_NUM_OF_RETRY, String.valueOf(value));
	}

	public static int getOOMRetryDelay(Context context) {
		// Defaults to 1000; no lower or upper bound is applied.
		return getInt(context, KEY_OOM_RETRY_DELAY, DEFAULT_OOM_RETRY_DELAY);
	}

	public static void setOOMRetryDelay(Context context, int value) {
		putString(context, KEY_OOM_RETRY_DELAY, String.valueOf(value));
	}

	public static String getDefaultPinCode(Context context) {
		// Pin codes are read as raw text rather than through getNumber, so leading zeros survive:
		// "0123" stays "0123" where getNumber would give "123".
		return getString(context, KEY_DEFAULT_PIN_CODE, DEFAULT_DEFAULT_PIN_CODE);
	}

	public static void setDefaultPinCode(Context context, String value) {
		putString(context, KEY_DEFAULT_PIN_CODE, value);
	}

	public static String getPinCode(Context context) {
		return getString(context, KEY_PIN_CODE, DEFAULT_PIN_CODE);
	}

	public static void setPinCode(Context context, String value) {
		// Writes the working pin code only; the default pin code has its own key and stays
		// unchanged.
		putString(context, KEY_PIN_CODE, value);
	}

	public static int getDeviceOID(Context context) {
		return getInt(context, KEY_DEVICE_OID, DEFAULT_DEVICE_OID);
	}

	public static void setDeviceOID(Context context, int value) {
		putString(context, KEY_DEVICE_OID, String.valueOf(value));
	}

	public static String getRosterID(Context context) {
		// Returned as text through getNumber, so unparsable content becomes "1" and the caller
		// always gets integer text.
		return getNumber(context, KEY_ROSTER_ID, DEFAULT_ROSTER_ID);
	}

	public static void setRosterID(Context context, int value) {
		// Takes an int, so code only ever writes integer text; the screen may still save other
		// text, which getRosterID then maps to the default.
		putString(context, KEY_ROSTER_ID, String.valueOf(value));
	}

	public static boolean getRememberPWD(Context context) {
		return getPreferences(context).getBoolean(KEY_REMEMBER_PWD, DEFAULT_REMEMBER_PWD);
	}

	public static void setRememberPWD(Context context, boolean value) {
		putBoolean(context, KEY_REMEMBER_PWD, value);
	}

	public static String getWorkbookNo(Context context) {
		// Integer text, default "1", normalized the same way as the roster ID.
		return getNumber(context, KEY_WORKBOOK_NO, DEFAULT_WORKBOOK_NO);
	}

	public static void setWorkbookNo(Context context, int value) {
		putString(context, KEY_WORKBOOK_NO, String.valueOf(value));
	}

	public static String getSoftwareType(Context context) {
		// Returned unchanged; any text the screen saves is accepted.
		return getString(context, KEY_SOFTWARE_TYPE, DEFAULT_SOFTWARE_TYPE);
	}

	public static void setSoftwareType(Context context, String value) {
		putString(context, KEY_SOFTWARE_TYPE, value);
	}

	public static void setHiTeachMode(Context context, int value) {
		putString(context, KEY_HI_TEACH_MODE, String.valueOf(value));
	}

	public static String getServerIP(Context context) {
		// Returned without trimming or validation; empty until an address is saved.
		return getString(context, KEY_SERVER_IP, DEFAULT_SERVER_IP);
	}

	public static void setServerIP(Context context, String value) {
		putString(context, KEY_SERVER_IP, value);
	}

	public static String getServerPort(Context context) {
		// The port stays text and is not normalized like the numeric settings, so it can come back
		// empty or non-numeric; callers must check it before use.
		return getString(context, KEY_SERVER_PORT, DEFAULT_SERVER_PORT);
	}

	public static void setServerPort(Context context, String value) {
		putString(context, KEY_SERVER_PORT, value);
	}

	public static String getFTPPort(Context context) {
		// Same raw-text handling as the server port.
		return getString(context, KEY_FTP_PORT, DEFAULT_FTP_PORT);
	}

	public static void setFTPPort(Context context, String value) {
		putString(context, KEY_FTP_PORT, value);
	}

	public static String getFTPID(Context context) {
		return getString(context, KEY_FTP_ID, DEFAULT_FTP_ID);
	}

	public static void setFTPID(Context context, String value) {
		putString(context, KEY_FTP_ID, value);
	}

	public static String getFTPPWD(Context context) {
		return getString(context, KEY_FTP_PWD, DEFAULT_FTP_PWD);
	}

	public static void setFTPPWD(Context context, String value) {
		putString(context, KEY_FTP_PWD, value);
	}

	public static boolean getFTPPassiveMode(Context context) {
		return getPreferences(context).getBoolean(KEY_FTP_PASSIVE_MODE, DEFAULT_FTP_PASSIVE_MODE);
	}

	public static void setFTPPassiveMode(Context context, boolean value) {
		putBoolean(context, KEY_FTP_PASSIVE_MODE, value);
	}

	public static String getHTTPTimeout(Context context) {
		// The HTTP and FTP timeouts are handed out as normalized integer text through getNumber,
		// while the UDP, upload and discovery timeouts below come back as int from getInt.
		return getNumber(context, KEY_HTTP_TIMEOUT, DEFAULT_HTTP_TIMEOUT);
	}

	public static void setHTTPTimeout(Context context, int value) {
		putString(context, KEY_HTTP_TIMEOUT, String.valueOf(value));
	}

	public static String getFTPOpenTimeout(Context context) {
		return getNumber(context, KEY_FTP_OPEN_TIMEOUT, DEFAULT_FTP_OPEN_TIMEOUT);
	}

	public static void setFTPOpenTimeout(Context context, int value) {
		putString(context, KEY_FTP_OPEN_TIMEOUT, String.valueOf(value));
	}

	public static String getFTPConnectionTimeout(Context context) {
		return getNumber(context, KEY_FTP_CONNECTION_TIMEOUT, DEFAULT_FTP_CONNECTION_TIMEOUT);
	}

	public static void setFTPConnectionTimeout(Context context, int value) {
		putString(context, KEY_FTP_CONNECTION_TIMEOUT, String.valueOf(value));
	}

	public static String getFTPDataTimeout(Context context) {
		return getNumber(context, KEY_FTP_DATA_TIMEOUT, DEFAULT_FTP_DATA_TIMEOUT);
	}

	public static void setFTPDataTimeout(Context context, int value) {
		putString(context, KEY_FTP_DATA_TIMEOUT, String.valueOf(value));
	}

	public static int getCheckStateFailureCount(Context context) {
		// Defaults to 3; the text is parsed on every call, so a change on the screen is seen at
		// once.
		return getInt(context, KEY_CHECK_STATE_FAILURE_COUNT, DEFAULT_CHECK_STATE_FAILURE_COUNT);
	}

	public static void setCheckStateFailreCount(Context context, int value) {
		// Writes the same key that getCheckStateFailureCount reads.
		putString(context, KEY_CHECK_STATE_FAILURE_COUNT, String.valueOf(value));
	}

	public static int getDownloadNumOfRetry(Context context) {
		return getInt(context, KEY_DOWNLOAD_NUM_OF_RETRY, DEFAULT_DOWNLOAD_NUM_OF_RETRY);
	}

	public static void setDownloadNumOfRetry(Context context, int value) {
		putString(context, KEY_DOWNLOAD_NUM_OF_RETRY, String.valueOf(value));
	}

	public static int getUDPPort(Context context) {
		// Parsed on each read; out-of-range port numbers are not rejected here.
		return getInt(context, KEY_UDP_PORT, DEFAULT_UDP_PORT);
	}

	public static void setUDPPort(Context context, int value) {
		putString(context, KEY_UDP_PORT, String.valueOf(value));
	}

	public static int getUDPListenDelay(Context context) {
		return getInt(context, KEY_UDP_LISTEN_DELAY, DEFAULT_UDP_LISTEN_DELAY);
	}

	public static void setUDPListenDelay(Context context, int value) {
		putString(context, KEY_UDP_LISTEN_DELAY, String.valueOf(value));
	}

	public static int getUDPReceiveTimeout(Context context) {
		return getInt(context, KEY_UDP_RECEIVE_TIMEOUT, DEFAULT_UDP_RECEIVE_TIMEOUT);
	}

	public static void setUDPReceiveTimeout(Context context, int value) {
		putString(context, KEY_UDP_RECEIVE_TIMEOUT, String.valueOf(value));
	}

	public static int getServiceDiscoveryTimeout(Context context) {
		return getInt(context, KEY_SERVICE_DISCOVERY_TIMEOUT, DEFAULT_SERVICE_DISCOVERY_TIMEOUT);
	}

	public static void setServiceDiscoveryTimeout(Context context, int value) {
		putString(context, KEY_SERVICE_DISCOVERY_TIMEOUT, String.valueOf(value));
	}

	public static int getDownloadInitialDelayBase(Context context) {
		// Like the other int settings, a blank or non-numeric entry on the screen gives back the
		// default, here 120.
		return getInt(context, KEY_DOWNLOAD_INITIAL_DELAY_BASE, DEFAULT_DOWNLOAD_INITIAL_DELAY_BASE);
	}

	public static void setDownloadInitialDelayBase(Context context, int value) {
		putString(context, KEY_DOWNLOAD_INITIAL_DELAY_BASE, String.valueOf(value));
	}

	public static int getDownloadRetryDelay(Context context) {
		return getInt(context, KEY_DOWNLOAD_RETRY_DELAY, DEFAULT_DOWNLOAD_RETRY_DELAY);
	}

	public static void setDownloadRetryDelay(Context context, int value) {
		putString(context, KEY_DOWNLOAD_RETRY_DELAY, String.valueOf(value));
	}

	public static String getDownloadQueueLength(Context context) {
		// Integer text through getNumber, default "150".
		return getNumber(context, KEY_DOWNLOAD_QUEUE_LENGTH, DEFAULT_DOWNLOAD_QUEUE_LENGTH);
	}

	public static void setDownloadQueueLength(Context context, int value) {
		putString(context, KEY_DOWNLOAD_QUEUE_LENGTH, String.valueOf(value));
	}

	public static boolean getResizeDownloadPage(Context context) {
		return getPreferences(context).getBoolean(KEY_RESIZE_DOWNLOAD_PAGE, DEFAULT_RESIZE_DOWNLOAD_PAGE);
	}

	public static void setResizeDownloadPage(Context context, boolean value) {
		putBoolean(context, KEY_RESIZE_DOWNLOAD_PAGE, value);
	}

	public static int getUploadRetryDelay(Context context) {
		return getInt(context, KEY_UPLOAD_RETRY_DELAY, DEFAULT_UPLOAD_RETRY_DELAY);
	}

	public static void setUploadRetryDelay(Context context, int value) {
		putString(context, KEY_UPLOAD_RETRY_DELAY, String.valueOf(value));
	}

	public static int getUploadTimeout(Context context) {
		// Default 180000, the largest numeric default here and still well inside the int range
		// getInt accepts.
		return getInt(context, KEY_UPLOAD_TIMEOUT, DEFAULT_UPLOAD_TIMEOUT);
	}

	public static void setUploadTimeout(Context context, int value) {
		putString(context, KEY_UPLOAD_TIMEOUT, String.valueOf(value));
	}

	public static String getUploadFilesizeLimit(Context context) {
		// Integer text through getNumber, default "10240"; no unit is applied here.
		return getNumber(context, KEY_UPLOAD_FILESIZE_LIMIT, DEFAULT_UPLOAD_FILESIZE_LIMIT);
	}

	public static void setUploadFilesizeLimit(Context context, int value) {
		putString(context, KEY_UPLOAD_FILESIZE_LIMIT, String.valueOf(value));
	}

	public static String getGalleryPath(Context context) {
		return getString(context, KEY_GALLERY_PATH, DEFAULT_GALLERY_PATH);
	}

	public static void setGalleryPath(Context context, String value) {
		putString(context, KEY_GALLERY_PATH, value);
	}

	public static String getDisplayAspectRatio(Context context) {
		// Raw text, empty by default; no format is checked, so callers must parse it themselves.
		return getString(context, KEY_DISPLAY_ASPECT_RATIO, DEFAULT_DISPLAY_ASPECT_RATIO);
	}

	public static void setDisplayAspectRatio(Context context, String value) {
		putString(context, KEY_DISPLAY_ASPECT_RATIO, value);
	}

	public static String getTabletToIWBRatio(Context context) {
		// Raw decimal text, default "1.0"; nothing here checks that it parses as a number.
		return getString(context, KEY_TABLET_TO_IWB_RATIO, DEFAULT_TABLET_TO_IWB_RATIO);
	}

	public static void setTabletToIWBRatio(Context context, String value) {
		putString(context, KEY_TABLET_TO_IWB_RATIO, value);
	}

	public static String getHiTeachDSCMode(Context context) {
		// Integer text through getNumber, default "0".
		return getNumber(context, KEY_HI_TEACH_DSC_MODE, DEFAULT_HI_TEACH_DSC_MODE);
	}

	public static void setHiTeachDSCMode(Context context, int value) {
		// The int is saved as text, so getHiTeachDSCMode reads it back through getNumber
		// unchanged.
		putString(context, KEY_HI_TEACH_DSC_MODE, String.valueOf(value));
	}

	public static String getHiTeachDSCPincode(Context context) {
		// Raw text like the other pin codes; empty by default.
		return getString(context, KEY_HI_TEACH_DSC_PINCODE, DEFAULT_HI_TEACH_DSC_PINCODE);
	}

	public static void setHiTeachDSCPincode(Context context, String value) {
		putString(context, KEY_HI_TEACH_DSC_PINCODE, value);
	}

	public static String getHiTeachDSCAddress(Context context) {
		// Raw text, empty by default, not checked as an address.
		return getString(context, KEY_HI_TEACH_DSC_ADDRESS, DEFAULT_HI_TEACH_DSC_ADDRESS);
	}

	public static void setHiTeachDSCAddress(Context context, String value) {
		putString(context, KEY_HI_TEACH_DSC_ADDRESS, value);
	}
}
