/*
 * Holds shared constants: meta file names and separators, chooser modes, space types, selection
 * flags, frame keys and message-sender codes; as interface fields they are implicitly public
 * static final.
 */
package com.velnedor.hiLearning.interfaceDef;

public interface CommonInterface {
	// meta
	String FILE_NAME_SEPERATOR = ",";
	/**
	 * Same comma as the file-name separator, so text holding both kinds of field cannot be told
	 * apart by splitting on it.
	 */
	String META_FIELD_SEPERATOR = ",";
	
	int PAGE_META_FILENAME_LENGTH = 65;
	String UNIVERSAL_PAGE_META_FILENAME = "HiLearning.meta";
	String USER_PAGE_META_FILENAME = "userSpacePage.meta";
	String WORKBOOK_INFO_META_FILENAME = "workbook.meta";
	String BROKEN_IMAGE_LIST_FILENAME = "brokenImage.list";
	String DOWNLOAD_FILE_KET_SET_FILENAME = "downloadFileKey.list";
	
	String PAGE_FILE_LIST_DELIMITER = "=";
	
	
	// chooser
	int DISPLAY_WORKBOOK_SELECTION = 989201;
	int LOAD_WORKBOOK_META_ONLY = 989202;
	
	int SPACE_TYPE_UNIVERSAL = 56561;
	int SPACE_TYPE_USER = 56562;
	
	/**
	 * Selection states are strings, so compare them with equals, not ==.
	 */
	String SELECTED = "1";
	String UNSELECTED = "0";
	String NOTSELECTED = "2";
	
	int DEFAULT_NUM_OF_WORKBOOK = 10;
	
	
	// frames
	String AUTHENTICATION_FRAME = "AUTHENTICATION_FRAME";
	String PINCODE_FRAME = "PINCODE_FRAME";
	String SETTING_FRAME = "SETTING_FRAME";
	
	// sender of message
	int MSG_SENDER_CONFIG = 999101;
	int MSG_SENDER_ALTERLOGIN = 999102;
	int MSG_SENDER_SETTING_FRAME = 999103;
	int MSG_SENDER_PINCODE_FRAME = 999104;
}
