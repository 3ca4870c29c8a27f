/*
 * Groups status codes for file and storage results (410xx), connection and socket results (510xx)
 * and Wi-Fi absence (511xx), together with a storage-space limit, two message texts, and accessors
 * that implementers use to report an exception message and an int message id.
 */
package com.velnedor.commonutils.commoninterface;

public interface MessageInterface
{
	public final static int SUCCESS                 = 41001;
	public final static int FAIL                    = 41002;
	public final static int EXCEPTION_OCCURS        = 41003;
	public final static int FILE_NOT_FOUND          = 41004;
	public final static int STORAGE_NO_SPACE        = 41005;

	public final static int CONNECTION_SUCCESS		= 51001;
	public final static int CONNECTION_FAILURE		= 51002;
	public final static int CONNECT_EXCEPTION		= 51003;
	public final static int CONNECTION_CLOSE		= 51004;
	public final static int UNKNOWN_HOST_EXCEPTION  = 51005;
	public final static int SOCKET_EXCEPTION        = 51006;
	public final static int SOCKET_TIMEOUT_EXCEPTION= 51007;
	public final static int IO_EXCEPTION            = 51008;
	public final static int CONNECT_REFUSE_ERROR    = 51009;
	public final static int HTTP_BAD_REQUEST        = 51010;

	public final static int NO_WIFI_SERVICE_ERROR   = 51101;

	/**
	 * Measured in megabytes, like the figure that follows MSG_STORAGE_SPACE_LEFT.
	 */
	public final static int STORAGE_SPACE_BOTTOM_LIMIT = 10;     //Storage freespace or SDcard freespace smaller than 10MB

	public final static String MSG_STORAGE_NO_SPACE = "No free external storage space!";
	/**
	 * Ends with a colon and a space, so a megabyte figure can be appended to it directly.
	 */
	public final static String MSG_STORAGE_SPACE_LEFT = "Storage freespace(MB) left : ";

	public String getExceptionMessage();

	public int getMessageID();
}
