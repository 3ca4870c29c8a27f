/*
 * Listens for UDP datagrams on a fixed port and hands each one, as trimmed text, to a handler on
 * the main thread. listenUDPData binds a broadcast-enabled socket and records the result code.
 * Only if that works does it take a Wi-Fi multicast lock and start one background thread running
 * receiveLoop. stopListenUDP clears the volatile listening flag, closes the socket and releases
 * the lock, which ends that thread. The flag, the socket field and the lock are shared between the
 * caller's thread and the receive thread.
 */
package com.velnedor.network;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.network.interfacedef.UDPInterface;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Listens for the classroom servers' discovery datagrams. listenUDPData binds at once, so the
 * caller can read getMessageID() right after it, and receives on a background thread, posting
 * 82201 (obj = datagram text), 89101 (receive timeout) or 82202 (receive error) to the handler.
 */
public class UDPAccess implements UDPInterface
{
	/**
	 * DatagramPacket cuts a longer datagram to this many bytes, so only the first 1024 bytes of an
	 * announcement are read.
	 */
	private static final int MAX_DATAGRAM_SIZE = 1024;

	private int listenPort;
	private int listenDelay;
	private int receiveTimeout;
	private WifiManager wifiManager;
	private WifiManager.MulticastLock multicastLock;
	private Handler mainThreadHandler;
	private boolean isDebugMode;

	/**
	 * The current socket: replaced on each successful listen and set to null by stopListenUDP.
	 */
	private DatagramSocket socket;
	/**
	 * Volatile because the receive thread reads it in postMessage while the caller's thread
	 * changes it.
	 */
	private volatile boolean listening = false;
	/**
	 * Result of the last listen attempt; a call made while already listening leaves it as it was.
	 */
	private int messageID;

	public UDPAccess(int listenPort, int listenDelay, int receiveTimeout, WifiManager wifiManager,
			Handler mainThreadHandler, boolean isDebugMode)
	{
		this.listenPort = listenPort;
		this.listenDelay = listenDelay;
		this.receiveTimeout = receiveTimeout;
		this.wifiManager = wifiManager;
		this.mainThreadHandler = mainThreadHandler;
		this.isDebugMode = isDebugMode;
	}

	public void listenUDPData()
	{
		if (listening)
			return;

		try
		{
			// Created unbound so the broadcast and timeout options are set before bind; a timeout
			// of 0 makes receive wait forever.
			socket = new DatagramSocket(null);
			socket.setBroadcast(true);
			socket.setSoTimeout(receiveTimeout);
			socket.bind(new InetSocketAddress(listenPort));
			messageID = UDP_LISTEN_SUCCESS;
		}
		catch (BindException e)
		{
			// BindException is a SocketException, so it must be caught first; socket cannot be
			// null here because only bind throws it.
			messageID = UDP_BIND_ADDRESS_IN_USE;
			CommonLogger.log(getClass().getSimpleName(), "listenUDPData : " + e.getMessage());
			socket.close();
			return;
		}
		catch (SocketException e)
		{
			messageID = UDP_SOCKET_ERROR;
			CommonLogger.log(getClass().getSimpleName(), "listenUDPData : " + e.getMessage());
			// The constructor itself may have thrown, leaving socket null.
			if (socket != null)
				socket.close();
			return;
		}

		// Broadcast datagrams reach a Wi-Fi device only while a multicast lock is held.
		multicastLock = wifiManager.createMulticastLock(getClass().getSimpleName());
		multicastLock.acquire();

		// Set before the thread starts, so postMessage does not drop the first results.
		listening = true;
		// The thread keeps this socket even after stopListenUDP sets the field to null or a later
		// listen replaces it.
		final DatagramSocket listenSocket = socket;
		new Thread() {
			public void run() {
				receiveLoop(listenSocket);
			}
		}.start();
		CommonLogger.log(getClass().getSimpleName(), "Listen UDP port " + listenPort);
	}

	private void receiveLoop(DatagramSocket listenSocket)
	{
		byte[] buffer = new byte[MAX_DATAGRAM_SIZE];

		// Each loop ends with its own socket, so a loop left over from before a stop and a new
		// listen never receives on a closed socket.
		while (!listenSocket.isClosed())
		{
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try
			{
				listenSocket.receive(packet);
				// Only packet.getLength() bytes are decoded; the rest of the reused buffer comes
				// from older datagrams.
				String data = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
				if (isDebugMode)
					CommonLogger.log(getClass().getSimpleName(), "Receive UDP data = " + data);
				postMessage(MSG_RECEIVE_UDP_DATA, data);
			}
			catch (SocketTimeoutException e)
			{
				// Sent once for every receiveTimeout period with no datagram, and the loop keeps
				// going.
				postMessage(MSG_UDP_DATA_INVALID, null);
			}
			catch (IOException e)
			{
				// Closing the socket in stopListenUDP ends a blocked receive this way too.
				if (listenSocket.isClosed())
					break;
				CommonLogger.log(getClass().getSimpleName(), "Receive UDP data fail : " + e.getMessage());
				postMessage(MSG_RECEIVE_DATA_FAIL, null);
			}

			try
			{
				// Paces the loop after every outcome; listenDelay must not be negative, or
				// Thread.sleep throws IllegalArgumentException.
				Thread.sleep(listenDelay);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	private void postMessage(int what, String data)
	{
		// Once stopListenUDP or cleanResources has run, a result the thread is still finishing is
		// dropped instead of posted.
		if (listening && mainThreadHandler != null)
			mainThreadHandler.sendMessage(Message.obtain(mainThreadHandler, what, data));
	}

	/**
	 * Safe to call when the listener never started.
	 */
	public void stopListenUDP()
	{
		// Cleared before closing, so the IOException that closing causes in receive posts nothing.
		listening = false;
		if (socket != null)
		{
			socket.close();
			socket = null;
		}
		// The isHeld check stops a second stop from releasing a lock that is already released.
		if (multicastLock != null && multicastLock.isHeld())
			multicastLock.release();
		multicastLock = null;
	}

	/**
	 * listenUDPData needs wifiManager, so this instance cannot listen again after this call.
	 */
	public void cleanResources()
	{
		stopListenUDP();
		mainThreadHandler = null;
		wifiManager = null;
	}

	public int getMessageID()
	{
		return messageID;
	}
}
