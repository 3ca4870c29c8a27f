/*
 * Groups the constants shared by the client: numeric status and result codes, error codes, e-book
 * status codes, mode and version codes, completion message codes, and the string keys, separators
 * and markers used to build and split text records. Every field in an interface is implicitly
 * public, static and final, so any class that implements it, such as the server-info holder, can
 * use these names unqualified. The interface declares no methods.
 */
package com.velnedor.hiteach.interfacedef;

public interface HiTeachInterface {
	final static public int    NONE_ID                     = -1;
	final static public int    TEACHER_SID                 = 9999;
	/**
	 * Success and error codes sit in adjacent pairs, e.g. 51102 and 51103 for group info; every
	 * integer value in this interface is distinct, so one switch can tell them all apart.
	 */
	final static public int    GET_GROUP_INFO_SUCCESS      = 51102;
	final static public int    GET_GROUP_INFO_ERROR        = 51103;
	final static public int    GET_STUDENT_INFO_SUCCESS    = 51104;
	final static public int    GET_STUDENT_INFO_ERROR      = 51105;
	final static public int    GET_PIN_CODE_SUCCESS        = 65331;
	final static public int    GET_PIN_CODE_FAILURE        = 65332;
	final static public int    OFFLINE_NO_PIN_CODE         = 65333;


	final static public int    VALID_PRODUCT_USAGE			= 51801;
	final static public int    INVALID_PRODUCT_USAGE		= 51802;
	final static public int    ROSTER_INFO_FOUND			= 51401;
	final static public int    ROSTER_ID_OUTRANGE			= 51402;
	final static public int    GROUP_INFO_NOT_FOUND			= 51403;
	final static public int    STUDENT_INFO_NOT_FOUND		= 51404;
	final static public int    RESPONSE_FORMAT_ERROR		= 51601;
	final static public int    ROSTER_PASSWORD_CORRECT		= 51501;
	final static public int    ROSTER_PASSWORD_BLANK		= 51502;
			
	// Error Code for http response.
	final static public int QUERY_USAGE_SID					= 9001;
	
	final static public int ERROR_GENERAL_FAIL				= 2000;
	final static public int ERROR_PASSWORD_FAIL				= 3300;
	final static public int ERROR_INVALID_PRODUCT_USAGE		= 700;
	final static public int ERROR_INVALID_IRS_USAGE			= 701;
	final static public int ERROR_INVALID_FILE_USAGE		= 702;
	final static public int ERROR_INVALID_CMD_USAGE			= 703;
	final static public int ERROR_INVALID_TEXT_USAGE		= 704;
	final static public int ERROR_HITEACH_MODE_CHANGE		= 4001;
	final static public int ERROR_INVALID_TOKEN				= 4000;										
		
	final static public int EBOOK_STATUS_NORMAL				= 7001;
	final static public int EBOOK_STATUS_BEAM_PAGE_OPEN		= 7002;
	final static public int EBOOK_STATUS_IRS_BEGIN			= 7003;
	final static public int EBOOK_STATUS_BEAM_PAGE_IRS		= 7004;
	
		

	// tokens & user id for HTTP cmd APIs
	final static public String	TOKEN_FIELD_KEY				= "TOKEN=";
	/**
	 * The token and user-id keys already end in this separator, so splitting a field such as
	 * "USERID=42" on "=" yields the bare key "USERID" and the value "42".
	 */
	final static public String	TOKEN_FIELD_SEPERATOR		= "=";
	final static public String	USERID_FIELD_KEY			= "USERID=";
	final static public String	RECORD_PREFIX				= "<br>";
	/**
	 * As a regular expression the brackets form a character class, so this matches any single one
	 * of '<', 'b', 'r' or '>' rather than the whole tag.
	 */
	final static public String	RECORD_PREFIX_EXPRESSION	= "[<br>]";
	/**
	 * The parentheses form a capturing group, so this matches the full "<br>" sequence as one
	 * unit.
	 */
	final static public String	RECORD_PREFIX_GROUP_EXPRESSION	= "(<br>)";
	/**
	 * A bare '|' means alternation in a regular expression, but inside brackets it is a literal
	 * pipe, so splitting "a|b" on this gives "a" and "b".
	 */
	final static public String	RECORD_SEPERATOR_EXPRESSION	= "[|]";
	final static public String	RECORD_FIELD_SEPERATOR		= ",";

	final static public String	API_SUCCESS_KEY				= "SUCCESS";
	final static public String	API_ERROR_KEY				= "ERROR";
	final static public String	UNKNOWN_API_ERROR			= "FAIL";
	final static public String	NUMBER_VAR_SYMBOL			= "@";
	final static public String	SENDER_VAR_SYMBOL			= "#";
	
	// HiTeach string mode and error code
	final static public	String	MODE_NOT_FOUND				= "NoMode";
	final static public	String	MODE_CLASS_STRING			= "Class";
	final static public String  MODE_FIXED_STRING			= "Fixed";
	final static public String	MODE_TBL_FIXED_STRING		= "TBL_Fixed";

	
	final static public int	HITEACH_MODE_NOT_FOUND			= 62000;
	final static public int	HITEACH_MODE_FIXED				= 62001;
	final static public int	HITEACH_MODE_TBL_FIXED			= 62002;
	final static public int	HITEACH_MODE_CLASS				= 62003;
	
	final static public int	HITEACH_VERSION_NEW				= 61001;
	final static public int	HITEACH_VERSION_OLD				= 61002;
	
	
	// Final message code values
	final static public int MSG_GET_ROSTER_LIST_FINISH			= 53501;
	final static public int MSG_GET_STUDENT_NAME_FINISH			= 53502;
	final static public int MSG_GET_PIN_CODE_FINISH				= 53503;
	final static public int MSG_REPORT_CLIENT_INFO_FINISH		= 53504;
	final static public int MSG_GET_HITEACH_INIT_DATA_FINISH	= 52501;
	final static public int MSG_GET_ROSTER_TOKEN_FINISH			= 52502;

	
	// EBook Version Definition
	final static public String	EBOOK_VERSION_1_6_0				= "";
	final static public String	EBOOK_VERSION_1_8_0				= "1.8.0";
	final static public String	EBOOK_VERSION_1_8_5				= "1.8.5.0";
	
	
	/**
	 * Client-info field names; unlike the token and user-id keys, these carry no trailing '='.
	 */
	final static public String	SID_FIELD_KEY				    = "SID";
	final static public String	SOFT_VER_FIELD_KEY			    = "SOFTVER";
	final static public String	SOFT_TYPE_FIELD_KEY			    = "SOFTTYPE";
	final static public String	DEVICE_MODEL_FIELD_KEY			= "DEVICEMODEL";
	final static public String	DEVICE_OS_FIELD_KEY			    = "DEVICEOS";
	final static public String	CONNECT_TYPE_FIELD_KEY		    = "CONNECTTYPE";
	final static public String	CONNECT_NAME_FIELD_KEY			= "CONNECTNAME";
	final static public String	DEVICE_RESOLUTION_FIELD_KEY	    = "DEVICERESOLUTION";
	final static public String	DEVICE_RATIO_FIELD_KEY			= "DEVICERATIO";
	final static public String	DEVICE_UUID_FIELD_KEY			= "UUID";	
	/**
	 * This is the four-letter text "NULL", not a Java null reference, so only a string compare
	 * with equals matches it.
	 */
	final static public String	CLIENT_INFO_EMPTY_STRING		= "NULL";		

	// Platform definition	
	final static public String  SOFT_TYPE_HILEARNING			= "HLSTD";
	final static public String  SOFT_TYPE_HILEARNING_MOBILE		= "HLM";
	
	final static public String  DEVICE_MODEL_PHONE				= "PHONE";
	final static public String  DEVICE_MODEL_TABLET				= "TABLET";
			
	final static public String  DEVICE_OS_ANDROID				= "ANDROID";
			
	final static public String  CONNECT_TYPE_WIFI				= "WiFi";
	final static public String  CONNECT_TYPE_LAN				= "Lan";		
	final static public String  CONNECT_TYPE_3G					= "3G";
			
	final static public String	URL_LINK_PREFIX				    = "<url>";
	final static public String	URL_LINK_SUFFIX				    = "</url>";		
	
}
