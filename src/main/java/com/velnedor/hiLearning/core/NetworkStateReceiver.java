/*
 * Follows connectivity broadcasts to notice when the device loses its connection and later regains
 * it over Wi-Fi, posting message 62001 to the main-thread handler on each regain. isConnected,
 * count and isFirstRun are static, so every receiver instance shares them, and initialize resets
 * the first-run flag so the next broadcast is checked for Wi-Fi whatever the stored state. The
 * handler and connectivity manager must be set before a broadcast arrives; the text view is
 * optional, and without it events go to the log.
 */
package com.velnedor.hiLearning.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.UIHelper;

import java.util.Locale;

// receive network connectivity action from Context object
public class NetworkStateReceiver extends BroadcastReceiver {
    public static final String WIFI_TYPE_NAME = "WIFI";
    public static final String MOBILE_TYPE_NAME = "MOBILE";
    /**
     * isConnected turns false on a no-connectivity extra and true on an active Wi-Fi network;
     * count only numbers the output lines.
     */
    private static boolean isConnected = true;
    private static int count = 0;
    private static boolean isFirstRun = true;

    private Handler mainThreadHandler;
    private TextView messageText;
    private ConnectivityManager connectivityManager;

    public static void initialize() {
        isFirstRun = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String key = "";
            for (String eachKey : extras.keySet()) {
                key = eachKey;
                // Only the no-connectivity extra is acted on, and only while connected or on the
                // first run; its presence alone marks the device disconnected.
                if (!isConnected && !isFirstRun || !key.equals(ConnectivityManager.EXTRA_NO_CONNECTIVITY))
                    continue;

                isConnected = false;
                if (messageText != null) {
                    UIHelper.appendTextView("Received " + (count++) + " " + action,
                            messageText);
                    UIHelper.appendTextView("[" + key + "] " + extras.get(key).toString(),
                            messageText);
                    UIHelper.appendTextView("", messageText);
                } else {
                    CommonLogger.log(getClass().getSimpleName(),
                            "Received " + (count++) + " [" + key + "] "
                                    + extras.get(key).toString());
                }
            }
        }

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Runs after a loss or on the first broadcast, so an active Wi-Fi network at that point
        // sends 62001; any other network type changes nothing.
        if ((!isConnected || isFirstRun) && info != null) {
            if (info.getTypeName().equalsIgnoreCase(WIFI_TYPE_NAME)) {
                isConnected = true;

                // send wifi enable message to main thread
                Message msg = mainThreadHandler.obtainMessage(62001);
                mainThreadHandler.sendMessage(msg);

                if (messageText != null) {
                    UIHelper.appendTextView("Received " + (count++) + " " + action,
                            messageText);
                    UIHelper.appendTextView(
                            "Type/subtype  : " + info.getTypeName() + " "
                                    + info.getSubtypeName(), messageText);
                    UIHelper.appendTextView("Network state : " + info.getState(), messageText);
                    UIHelper.appendTextView("", messageText);
                } else {
                    String message = String.format(Locale.US, "Received %d %s %s %s", (count++),
                            info.getTypeName(), info.getSubtypeName(), info.getState());
                    CommonLogger.log(getClass().getSimpleName(), message);
                }
            }
        }
        if (isFirstRun) {
            // Clears the flag after the first broadcast, so later ones depend on isConnected
            // alone.
            isFirstRun = isFirstRun ? false : true;
        }
    }

    public void setMainThreadHandler(Handler handler) {
        this.mainThreadHandler = handler;
    }

    public void setMessageText(TextView messageText) {
        this.messageText = messageText;
    }

    public void setConnectivityManager(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }
}
