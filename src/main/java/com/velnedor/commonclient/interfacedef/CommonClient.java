/*
 * Contract through which shared code reaches a client host: threading, networking and server
 * address settings, timeout and debug values, and the service list with its adapter. The server
 * port travels as a string.
 */
package com.velnedor.commonclient.interfacedef;

import android.net.wifi.WifiManager;
import android.os.Handler;

import com.velnedor.commonclient.adapter.ServiceListAdapter;
import com.velnedor.network.UDPAccess;

public interface CommonClient {
	public Handler getMainThreadHandler();
    public UDPAccess getUDPListener();
    public String getServerIP();
    public void setServerIP(String serverIP);
    public String getServerPort();
    public void setServerPort(String serverPort);
    public int getMessageID();
    public int getHttpTimeout();
    public boolean isDebugMode();
    public void updateServiceList();
    public WifiManager getWifiManager();
    public ServiceListAdapter getServiceListAdapter();
}
