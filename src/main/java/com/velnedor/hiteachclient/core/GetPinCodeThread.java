/*
 * Fetches a dynamic pin code from the server on a background thread and reports the outcome to the
 * main thread through a Handler. The constructor configures the HTTP client with the server
 * address and timeouts. run then posts exactly one message: what is 53503, arg1 is the outcome
 * code, arg2 is the sender ID and obj is the pin code string.
 */
package com.velnedor.hiteachclient.core;

import android.os.Handler;
import android.os.Message;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;

public class GetPinCodeThread extends Thread implements HiTeachInterface {

    private String pinCode = "";
    /**
     * Outcome code sent as arg1; it stays 65331 unless run picks another.
     */
    private int messageID = 65331;
    private boolean isDebugMode = false;

    private EBookHTTPClient ebookClient = new EBookHTTPClient();
    private Handler mainThreadHandler;
    private boolean isOfflineMode;
    private int senderID;

    public GetPinCodeThread(
            String inputIPAddress, String inputIPPort,
            int httpTimeout,
            Handler mainThreadHandler,
            int senderID,
            boolean isOfflineMode,
            boolean isDebugMode) {

        ebookClient.setServerIP(inputIPAddress, inputIPPort);

        // Set common client attributes
        ebookClient.setConnectionTimeout(httpTimeout);
        // The read timeout is 10 seconds longer than the connect timeout, e.g. 5000 gives 15000.
        ebookClient.setReadTimeout(httpTimeout + 10000);
        ebookClient.setDebugMode(isDebugMode);

        this.mainThreadHandler = mainThreadHandler;
        this.senderID = senderID;
        this.isOfflineMode = isOfflineMode;
        this.isDebugMode = isDebugMode;

    }

    @Override
    public void run() {

        if (!isOfflineMode) {

            if (isDebugMode) CommonLogger.log(getClass().getSimpleName(), "Start get dynamic pincode thread ...");

            pinCode = ebookClient.getDynamicPinCode();

            // An empty pin switches the code to 65332; a null pin keeps 65331 and is sent as a
            // null obj.
            if (pinCode != null && pinCode.equals("")) {
                messageID = 65332;
            }

        }
        else {
            // Offline mode makes no request, so obj is the initial empty string.
            messageID = 65333;
            if (isDebugMode) CommonLogger.log(getClass().getSimpleName(), "Offline no get dynamic pincode ...");
        }

        Message msg = mainThreadHandler.obtainMessage(53503, messageID, senderID, pinCode);
        mainThreadHandler.sendMessage(msg);

    }

}
