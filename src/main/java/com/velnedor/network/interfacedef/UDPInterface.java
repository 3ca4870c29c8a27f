/*
 * Holds the int codes shared by UDPAccess and the handler that gets its messages. The 581xx values
 * are listen results, and the 82xxx and 89101 values are Message.what codes.
 */
package com.velnedor.network.interfacedef;

/**
 * Codes of the UDP service-discovery listener: results read from UDPAccess.getMessageID() and the
 * messages it posts to the main thread handler.
 */
public interface UDPInterface
{
	/**
	 * Codes for success, socket errors other than a bind clash, and a port already in use.
	 */
	public final static int UDP_LISTEN_SUCCESS			= 58100;
	public final static int UDP_SOCKET_ERROR			= 58101;
	public final static int UDP_BIND_ADDRESS_IN_USE		= 58102;

	/**
	 * obj of MSG_RECEIVE_UDP_DATA is the datagram text.
	 */
	public final static int MSG_RECEIVE_UDP_DATA		= 82201;
	/**
	 * Posted when receive fails for any reason other than a timeout or the socket being closed.
	 */
	public final static int MSG_RECEIVE_DATA_FAIL		= 82202;
	/**
	 * Posted when no datagram came within the receive timeout, so expired services can be removed.
	 */
	public final static int MSG_UDP_DATA_INVALID		= 89101;
}
