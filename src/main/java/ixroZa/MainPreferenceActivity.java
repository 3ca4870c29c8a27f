/*
 * Stores the IxroZa note screen's settings in a private SharedPreferences file and gives static
 * typed access to it, with a default for every key. onCreate points the preference screen at the
 * same file. Numbers are stored as strings. They are read back through getInt, so text that does
 * not parse falls back to the default, while setters write ints as decimal text.
 */
package ixroZa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.velnedor.hiLearningProduct.R;

/**
 * Settings of the IxroZa note screen, kept apart from HiLearning's settings in their own file. The note
 * screen reads and writes them through the static getters and setters; the screen (res/xml/ixroza_preferences.xml)
 * edits the same keys.
 */
public class MainPreferenceActivity extends PreferenceActivity {

	/**
	 * Used both by getPreferences and by onCreate; the two must stay the same, or the screen and
	 * the getters will use different files.
	 */
	private static final String PREFERENCES_NAME = "ixroZa";

	/**
	 * Public so other code can refer to the same keys.
	 */
	public static final String KEY_LOG_FILE = "logFile";
	public static final String KEY_SERVER_IP = "serverIP";
	public static final String KEY_SERVER_PORT = "serverPort";
	public static final String KEY_FTP_PORT = "ftpPort";
	public static final String KEY_FTP_ID = "ftpID";
	public static final String KEY_FTP_PWD = "ftpPWD";
	public static final String KEY_HTTP_TIMEOUT = "httpTimeout";
	public static final String KEY_FTP_TIMEOUT = "ftpTimeout";
	public static final String KEY_KEEP_ALIVE_TIMEOUT = "keepAliveTimeout";
	public static final String KEY_UPLOAD_FILESIZE_LIMIT = "uploadFilesizeLimit";
	public static final String KEY_ROSTER_ID = "rosterID";

	/**
	 * Used only when a key has never been written; each numeric default must itself parse as an
	 * int, because getInt parses it again when it falls back.
	 */
	private static final boolean DEFAULT_LOG_FILE = true;
	private static final String DEFAULT_SERVER_IP = "127.0.0.1";
	private static final String DEFAULT_SERVER_PORT = "80";
	private static final String DEFAULT_FTP_PORT = "21";
	private static final String DEFAULT_FTP_ID = "";
	private static final String DEFAULT_FTP_PWD = "";
	private static final String DEFAULT_HTTP_TIMEOUT = "4000";
	private static final String DEFAULT_FTP_TIMEOUT = "4000";
	private static final String DEFAULT_KEEP_ALIVE_TIMEOUT = "300";
	private static final String DEFAULT_UPLOAD_FILESIZE_LIMIT = "3072";
	private static final String DEFAULT_ROSTER_ID = "1";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource; otherwise the screen's preferences bind to
		// the app's default preferences file.
		getPreferenceManager().setSharedPreferencesName(PREFERENCES_NAME);
		addPreferencesFromResource(R.xml.ixroza_preferences);
	}

	private static SharedPreferences getPreferences(Context context) {
		// Opened on every call instead of cached, so each getter and setter needs only a Context.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Numbers are kept as text, the way the preference screen edits them. Text that does not parse
	 * gives the default.
	 */
	private static int getInt(Context context, String key, String defaultValue) {
		try {
			// trim lets " 300 " parse to 300; "", "abc", "4000.5" or a value beyond int range
			// throw NumberFormatException, and the default is returned instead.
			return Integer.parseInt(getString(context, key, defaultValue).trim());
		} catch (NumberFormatException e) {
			// Only the default is parsed here, so an invalid stored value never reaches the
			// caller.
			return Integer.parseInt(defaultValue);
		}
	}

	/** A number kept as text; text that does not parse gives the default, so callers can parse it. */
	private static String getNumber(Context context, String key, String defaultValue) {
		// Returns tidied text: a stored " 0300" comes back as "300", and an unparsable one as the
		// default text.
		return String.valueOf(getInt(context, key, defaultValue));
	}

	private static String getString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	private static void putString(Context context, String key, String value) {
		// apply updates the in-memory values at once, so a getter right after a setter sees the
		// new value; the disk write happens later.
		getPreferences(context).edit().putString(key, value).apply();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static boolean getLogFile(Context context) {
		// The only value stored as a boolean; the other settings are strings.
		return getPreferences(context).getBoolean(KEY_LOG_FILE, DEFAULT_LOG_FILE);
	}

	public static void setLogFile(Context context, boolean value) {
		putBoolean(context, KEY_LOG_FILE, value);
	}

	public static String getServerIP(Context context) {
		// String settings are returned as stored, with no check of format.
		return getString(context, KEY_SERVER_IP, DEFAULT_SERVER_IP);
	}

	public static void setServerIP(Context context, String value) {
		putString(context, KEY_SERVER_IP, value);
	}

	public static String getServerPort(Context context) {
		return getString(context, KEY_SERVER_PORT, DEFAULT_SERVER_PORT);
	}

	public static void setServerPort(Context context, String value) {
		putString(context, KEY_SERVER_PORT, value);
	}

	public static String getFTPPort(Context context) {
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

	public static String getHTTPTimeout(Context context) {
		return getNumber(context, KEY_HTTP_TIMEOUT, DEFAULT_HTTP_TIMEOUT);
	}

	/**
	 * Writes the int as decimal text, the same form the screen edits and getInt reads.
	 */
	public static void setHTTPTimeout(Context context, int value) {
		putString(context, KEY_HTTP_TIMEOUT, String.valueOf(value));
	}

	public static String getFTPTimeout(Context context) {
		return getNumber(context, KEY_FTP_TIMEOUT, DEFAULT_FTP_TIMEOUT);
	}

	public static void setFTPTimeout(Context context, int value) {
		putString(context, KEY_FTP_TIMEOUT, String.valueOf(value));
	}

	public static String getKeepAliveTimeout(Context context) {
		return getNumber(context, KEY_KEEP_ALIVE_TIMEOUT, DEFAULT_KEEP_ALIVE_TIMEOUT);
	}

	public static void setKeepAliveTimeout(Context context, int value) {
		putString(context, KEY_KEEP_ALIVE_TIMEOUT, String.valueOf(value));
	}

	public static String getUploadFilesizeLimit(Context context) {
		return getNumber(context, KEY_UPLOAD_FILESIZE_LIMIT, DEFAULT_UPLOAD_FILESIZE_LIMIT);
	}

	/**
	 * Stored as text like the other numbers and read back through getNumber.
	 */
	public static void setUploadFilesizeLimit(Context context, int value) {
		putString(context, KEY_UPLOAD_FILESIZE_LIMIT, String.valueOf(value));
	}

	public static String getRosterID(Context context) {
		// The default "1" is used when the stored text does not parse as an int.
		return getNumber(context, KEY_ROSTER_ID, DEFAULT_ROSTER_ID);
	}

	public static void setRosterID(Context context, int value) {
		putString(context, KEY_ROSTER_ID, String.valueOf(value));
	}
}
