/*
 * Client-wide constants: default debug and log-file flags, -1 markers for absent indexes and
 * arguments, separator strings, message and dialog type codes, a default UDP port and update
 * status codes.
 */
package com.velnedor.commonclient.interfacedef;

public interface CommonClientInterface
{
	public final static boolean DEFAULT_DEBUG_MODE = false;

	public final static boolean DEFAULT_LOG_FILE   = true;

	/**
	 * NULL_INDEX and NULL_ARGUMENT are both -1, so a check against one also matches the other.
	 */
	public final static int NULL_INDEX = (-1);

	public final static String ALTER_FIELD_SEPERATOR   = ",";

	public final static String COMMON_FIELD_SEPERATOR = "+";

	public final static String COMMON_SERVICE_FIELD_SEPERATOR = "/" ;

	public final static int NULL_ARGUMENT = -1;

	/**
	 * Each code group uses its own range (9891xx, 1988xx, 1999xx), so no two codes in this
	 * interface share a value.
	 */
	public final static int MSG_CODE_NULL   		= 989101;
	public final static int MSG_CODE_CONFIRM 		= 989102;
	public final static int MSG_CODE_CANCEL  		= 989103;

	public final static int COMMON_DIALOG_TYPE_ONE_BUTTON 	= 198801;
	public final static int COMMON_DIALOG_TYPE_TWO_BUTTON 	= 198802;

	public final static int DEFAULT_UDP_PORT               = 1818;

	public final static int SYSTEM_ERROR                   = 199901;
	public final static int UPDATE_SUCCESS                 = 199902;
	public final static int UPDATE_FAIL                    = 199903;
}
