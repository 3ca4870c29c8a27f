/*
 * Checks a roster device password against the server on a background thread and reports the result
 * to the main thread. requestAuthentication stores the inputs and points the shared HTTP client at
 * the client's server with the client's timeout. A worker thread then hashes the password, logs in
 * and sends a message: what is 52502, arg1 is the device OID, arg2 is the roster ID and obj is a
 * response string. On success that string is comma-delimited; otherwise it holds only the outcome
 * code.
 */
package com.velnedor.hiteachclient.widget;

import android.os.Handler;
import android.os.Message;

import com.velnedor.commonsecurity.hash.HashUtils;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;

public class RosterAuthenticationWidget implements HiTeachInterface {

    /**
     * One HTTP client is reused across requests; each request resets its address, timeouts and
     * device OID before the worker starts.
     */
    private EBookHTTPClient ebookClient = null;

	private HiTeachClient mainActivity;
	private int httpTimeout;
	private Handler mainThreadHandler;

    private String loginResponseString = "";
    private String inputPassword = ""; // Password here is user-entered plain text, not SHA-1
    private String hashedPassword = "";
    private int inputDeviceOID;
    private int inputRosterID;

    private String deviceOwnerToken = "";
    private String deviceOwnerUserID = "";
    private int messageID;

    private boolean isDebugMode = false;

	public RosterAuthenticationWidget(HiTeachClient hiTeachClient) {

        ebookClient = new EBookHTTPClient();

		this.mainActivity = hiTeachClient;
		// Timeout and Handler are copied once here, so later changes on the client are not seen by
		// this widget.
		httpTimeout = mainActivity.getHttpTimeout();

		mainThreadHandler = mainActivity.getMainThreadHandler();

    }

    public void setDebugMode(boolean isDebugMode) {
        this.isDebugMode = isDebugMode;
    }

    public void requestAuthentication(int inputDeviceOID, int inputRosterID, String inputPassword) {

        this.inputDeviceOID = inputDeviceOID;
        this.inputRosterID = inputRosterID;
        this.inputPassword = inputPassword;

        // Login to check if the password is valid ...
        if (!this.inputPassword.equals("")) {

            // Reached only for a non-empty password; an empty one posts no message at all, so the
            // caller gets no reply, and a null one throws at the check above.
            ebookClient.setServerIP(mainActivity.getServerIP(), mainActivity.getServerPort());

            // Set common client attributes
            ebookClient.setConnectionTimeout(httpTimeout);
            // The read timeout is 7 seconds over the connect timeout, e.g. 5000 gives 12000.
            ebookClient.setReadTimeout(httpTimeout + 7000);
            ebookClient.setDeviceOID(this.inputDeviceOID);
            ebookClient.setDebugMode(isDebugMode);

            new Thread() {
                public void run() {

                    // The server login expects the SHA-1 hash of the password
                    hashedPassword = HashUtils.computeSHA1Hash(inputPassword);

                    deviceOwnerToken = ebookClient.login(hashedPassword);

                    messageID = ebookClient.getMessageID();

                    // Only code 51501 fetches the owner user ID; e.g. token "abc", user "u1" and
                    // password "pw" give "51501,abc,u1,pw".
                    if (messageID == 51501) {

                        // Get userID of the roster device owner
                        deviceOwnerUserID = ebookClient.getDeviceOwnerUserID();

                        // Compose messageID, deviceOwnerToken, deviceOwnerUserID and password by a comma delimited string
                        loginResponseString = messageID + "," + deviceOwnerToken + "," + deviceOwnerUserID + "," + inputPassword;
                    }
                    else {
                        // Any other code is sent alone, e.g. a code of 123 gives "123".
                        loginResponseString = Integer.toString(messageID);
                    }


                    Message msg = mainThreadHandler.obtainMessage(52502, inputDeviceOID, inputRosterID, loginResponseString);
                    mainThreadHandler.sendMessage(msg);

                }
            }.start();
        }
    }


}
