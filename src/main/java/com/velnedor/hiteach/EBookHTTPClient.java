/*
 * Talks to the classroom server over plain HTTP GET. Setters fix the address, device OID,
 * timeouts, retry count and optional token; each public call then goes through request, which
 * builds the query, retries failed connections, splits the reply into records and sets messageID.
 * Public methods read the records after the status record and may replace messageID with their own
 * code. All calls share one messageID and exceptionMessage, so read them right after a call;
 * overlapping calls would replace each other's result.
 */
package com.velnedor.hiteach;

import com.velnedor.commonutils.commoninterface.MessageInterface;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.GroupInfo;
import com.velnedor.hiteach.metadata.HiTeachClientInfo;
import com.velnedor.hiteach.metadata.RosterInfo;
import com.velnedor.hiteach.metadata.StudentInfo;
import com.velnedor.network.HTTPAccess;
import com.velnedor.network.interfacedef.CommonNetworkInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the classroom (e-book) server's HTTP calls. Each call is a GET of
 * http://serverIP[:serverPort]/callName?OID=deviceOID[&TOKEN=token][&NAME=value...]; the reply is
 * records, each after a "<br>", fields split by ",". The first record is SUCCESS, ERROR,code or
 * FAIL (unknown call); the call's data follow. messageID holds 52000 for a plain success, the
 * call's own success code where it has one, the server's error code, or the connection result.
 */
public class EBookHTTPClient implements MessageInterface, HiTeachInterface, CommonNetworkInterface {

	public static final int HTTP_REQUEST_SUCCESS = 52000;

	private String serverIP = "";
	private String serverPort = "";
	private int deviceOID;
	private int connectionTimeout;
	private int readTimeout;
	/**
	 * Extra attempts after the first; with 0 each call is tried once.
	 */
	private int numOfRetry = 0;
	private boolean isDebugMode = false;

	private boolean requireAuth = false;
	private String deviceOwnerToken = "";
	private String deviceOwnerUserID = "";

	/**
	 * Result of the most recent call, overwritten by each one; request explains how it is chosen.
	 */
	private int messageID;
	private String exceptionMessage;

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	/**
	 * An IP that already holds ":port" is given with an empty port.
	 */
	public void setServerIP(String serverIP, String serverPort) {
		this.serverIP = serverIP;
		this.serverPort = serverPort;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setDeviceOID(int deviceOID) {
		this.deviceOID = deviceOID;
	}

	public int getDeviceOID() {
		return deviceOID;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * A call that cannot reach the server is tried again this many times.
	 */
	public void setNumOfRetry(int numOfRetry) {
		this.numOfRetry = numOfRetry;
	}

	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}

	public void setRequireAuth(boolean requireAuth) {
		this.requireAuth = requireAuth;
	}

	public void setDeviceOwnerToken(String deviceOwnerToken) {
		this.deviceOwnerToken = deviceOwnerToken;
	}

	public String getDeviceOwnerUserID() {
		return deviceOwnerUserID;
	}

	/*********************************************
	 * Server queries                            *
	 *********************************************/

	/**
	 * Reports the device; 51801 = valid product usage, else the server's error code (700, 2000).
	 */
	public void setClientInfo(HiTeachClientInfo clientInfo) {
		// The SID field carries the client info's own device OID, which may differ from this
		// client's deviceOID sent as OID. DEVICE_RATIO is passed as null, so request sends the
		// empty-value placeholder for it, as it does for any null or empty getter result.
		request("setClientInfo",
				SID_FIELD_KEY, Integer.toString(clientInfo.getDeviceOID()),
				SOFT_VER_FIELD_KEY, clientInfo.getSoftwareVersion(),
				SOFT_TYPE_FIELD_KEY, clientInfo.getSoftwareType(),
				DEVICE_MODEL_FIELD_KEY, clientInfo.getDeviceModel(),
				DEVICE_OS_FIELD_KEY, clientInfo.getDeviceOS(),
				CONNECT_TYPE_FIELD_KEY, clientInfo.getConnectionType(),
				CONNECT_NAME_FIELD_KEY, clientInfo.getConnectionName(),
				DEVICE_RESOLUTION_FIELD_KEY, clientInfo.getDeviceResolution(),
				DEVICE_RATIO_FIELD_KEY, null,
				DEVICE_UUID_FIELD_KEY, clientInfo.getDeviceUUID());
		// Only a plain SUCCESS becomes the product code; an ERROR code from the server is left for
		// the caller.
		if (messageID == HTTP_REQUEST_SUCCESS)
			messageID = VALID_PRODUCT_USAGE;
	}

	/**
	 * The key,value records of the server (MODE, CLASSNAME, ...). A server that does not know the
	 * call answers FAIL, which is handed out as a record too; empty when the server is unreachable.
	 */
	public List<String> getServerInitialInfo() {
		List<String> records = request("getServerInitialInfo");
		// Three outcomes: SUCCESS drops the status record and returns the data; a reply holding
		// the unknown-call record keeps all records, status included, so the caller can see it;
		// any other error or no connection gives an empty list.
		if (messageID != HTTP_REQUEST_SUCCESS && !records.contains(UNKNOWN_API_ERROR))
			records.clear();
		else if (messageID == HTTP_REQUEST_SUCCESS)
			records.remove(0);
		return records;
	}

	/**
	 * The poll: out is cleared, then gets the server's records (TYPE,TS,OID,X,payload...).
	 */
	public void checkServerStatus(List<String> out) {
		// out is emptied first, so on any failure the caller sees no records rather than those of
		// an earlier poll.
		out.clear();
		List<String> records = request("checkServerStatus");
		if (messageID == HTTP_REQUEST_SUCCESS)
			out.addAll(records.subList(1, records.size()));
	}

	public String getDynamicPinCode() {
		List<String> records = request("getDynamicPinCode");
		// The pin is the first record after the status; a success with no data record also gives
		// "".
		if (messageID == HTTP_REQUEST_SUCCESS && records.size() > 1)
			return records.get(1);
		return "";
	}

	/**
	 * @param hashedPassword	SHA-1 hash of the password
	 * @return the device owner token; 51501 when the password is right, else the server's code
	 *         (3300 wrong password, 51502 blank) or 51601 for a reply without a token
	 */
	public String login(String hashedPassword) {
		String token = null;
		List<String> records = request("login", "PWD", hashedPassword);
		if (messageID == HTTP_REQUEST_SUCCESS) {
			// Assumed malformed until a token field is found, so a SUCCESS without a token ends
			// with the format error.
			messageID = RESPONSE_FORMAT_ERROR;
			if (records.size() > 1) {
				// Only the first data record is searched; its fields are matched by key prefix and
				// the rest of each field is the value. The user ID is kept even when no token is
				// found, and an earlier user ID stays when the reply has none.
				for (String field : records.get(1).split(RECORD_FIELD_SEPERATOR)) {
					if (field.startsWith(TOKEN_FIELD_KEY))
						token = field.substring(TOKEN_FIELD_KEY.length());
					if (field.startsWith(USERID_FIELD_KEY))
						deviceOwnerUserID = field.substring(USERID_FIELD_KEY.length());
				}
				if (token != null)
					messageID = ROSTER_PASSWORD_CORRECT;
			}
		}
		return token;
	}

	/*
	 * Roster entry of this device OID: 51401 found, or the server's 51402 (OID out of range);
	 * 51403/51404 when the server has no entry.
	 */
	public RosterInfo getGroupInfo() {
		return getRosterInfo("getGroupInfo", new GroupInfo(), GROUP_INFO_NOT_FOUND);
	}

	public RosterInfo getFixedModeStudentInfo() {
		return getRosterInfo("getFixedModeStudentInfo", new StudentInfo(), STUDENT_INFO_NOT_FOUND);
	}

	public RosterInfo getStudentInfo() {
		return getRosterInfo("getStudentInfo", new StudentInfo(), STUDENT_INFO_NOT_FOUND);
	}

	private RosterInfo getRosterInfo(String call, RosterInfo info, int notFoundID) {
		List<String> records = request(call);
		if (messageID != HTTP_REQUEST_SUCCESS)
			return null;
		// Set before the checks, so a SUCCESS with no data record reports not-found.
		messageID = notFoundID;
		if (records.size() < 2)
			return null;
		try {
			// Split into at most two parts, so commas inside the name survive: "7,Group A, East"
			// gives ID 7 and name "Group A, East".
			String[] fields = records.get(1).split(RECORD_FIELD_SEPERATOR, 2);
			info.setId(Integer.parseInt(fields[0].trim()));
			info.setName(fields.length > 1 ? fields[1] : "");
		} catch (NumberFormatException e) {
			// A non-numeric ID gives the format error and null instead of throwing.
			messageID = RESPONSE_FORMAT_ERROR;
			return null;
		}
		messageID = ROSTER_INFO_FOUND;
		return info;
	}

	/*
	 * Roster lists in row order (row index = device OID); empty when the server cannot be asked.
	 */
	public List<GroupInfo> getTBLFixedModeGroupList() {
		List<GroupInfo> groupList = new ArrayList<GroupInfo>();
		// Each row has already been checked for two fields and an all-digit first field before it
		// is parsed here.
		for (String[] fields : getRosterList("getTBLFixedModeGroupList", 2)) {
			GroupInfo groupInfo = new GroupInfo();
			groupInfo.setGroupID(Integer.parseInt(fields[0].trim()));
			groupInfo.setName(fields[1]);
			groupList.add(groupInfo);
		}
		return groupList;
	}

	public List<StudentInfo> getFixedModeStudentList() {
		return getStudentList("getFixedModeStudentList");
	}

	public List<StudentInfo> getStudentList() {
		return getStudentList("getStudentList");
	}

	private List<StudentInfo> getStudentList(String call) {
		List<StudentInfo> studentList = new ArrayList<StudentInfo>();
		// Three fields per row: ID, gender, then the name, which may hold commas because the split
		// stops at three parts.
		for (String[] fields : getRosterList(call, 3)) {
			StudentInfo studentInfo = new StudentInfo();
			studentInfo.setStudentSID(Integer.parseInt(fields[0].trim()));
			studentInfo.setGender(fields[1]);
			studentInfo.setName(fields[2]);
			studentList.add(studentInfo);
		}
		return studentList;
	}

	/**
	 * Rows with fieldCount fields whose first field is a number; others are skipped.
	 */
	private List<String[]> getRosterList(String call, int fieldCount) {
		List<String[]> rows = new ArrayList<String[]>();
		List<String> records = request(call);
		if (messageID != HTTP_REQUEST_SUCCESS)
			return rows;
		// Records after the status are filtered one by one: "x,Group" or a row with too few fields
		// is dropped and the rest kept. On failure the list is empty while messageID holds the
		// error.
		for (String record : records.subList(1, records.size())) {
			String[] fields = record.split(RECORD_FIELD_SEPERATOR, fieldCount);
			if (fields.length == fieldCount && fields[0].trim().matches("\\d+"))
				rows.add(fields);
		}
		return rows;
	}

	/*********************************************
	 * Notifications (52000 = success)           *
	 *********************************************/

	public void sendIRS(int irsValue) {
		// The send calls return nothing; callers learn the outcome only from getMessageID and
		// getExceptionMessage afterwards.
		request("sendIRS", "IRS", Integer.toString(irsValue));
	}

	public void sendTextMessage(String base64Text) {
		request("sendTextMessage", "TEXT", base64Text);
	}

	public void sendControlCommand(String command) {
		request("sendControlCommand", "CMD", command);
	}

	public void sendDownloadFinishNotification(String fileKey) {
		request("sendDownloadFinishNotification", "FILE", fileKey);
	}

	public void sendUploadNotification(String packFileName, int pageCount, int workAreaID) {
		request("sendUploadNotification", "FILE", packFileName, "COUNT", Integer.toString(pageCount),
				"AREA", Integer.toString(workAreaID));
	}

	public void sendGroupUploadNotification(String packFileName, int pageCount, int groupID, int receiverID) {
		request("sendGroupUploadNotification", "FILE", packFileName, "COUNT", Integer.toString(pageCount),
				"GROUP", Integer.toString(groupID), "RECEIVER", Integer.toString(receiverID));
	}

	public void sendDemoUploadNotification(String packFileName) {
		request("sendDemoUploadNotification", "FILE", packFileName);
	}

	public void sendFileUploadNotification(String uploadFileKey, String originalFileName) {
		request("sendFileUploadNotification", "FILE", uploadFileKey, "NAME", originalFileName);
	}

	public void sendScreenShotUploadNotification(String fileName, String screenShotType, String resolution) {
		request("sendScreenShotUploadNotification", "FILE", fileName, "TYPE", screenShotType,
				"RESOLUTION", resolution);
	}

	public void sendIxroZaNotification(String xmlFileName, int irsValue) {
		request("sendIxroZaNotification", "FILE", xmlFileName, "IRS", Integer.toString(irsValue));
	}

	/*********************************************
	 * Private Functions                         *
	 *********************************************/

	/**
	 * Sends one call and returns all reply records, the status record first. Sets messageID: 52000
	 * for SUCCESS, the code of ERROR,code, 51601 for any other reply, or the connection result
	 * (then the list is empty).
	 */
	private List<String> request(String call, String... nameValues) {
		List<String> records = new ArrayList<String>();
		// The OID always comes first; the token and the name=value pairs follow, each after the
		// form separator, with values URL-encoded as UTF-8.
		StringBuilder query = new StringBuilder("OID=" + deviceOID);
		try {
			if (requireAuth)
				query.append(FORM_PARAMETER_SEPERATOR).append(TOKEN_FIELD_KEY)
						.append(URLEncoder.encode(deviceOwnerToken, "UTF-8"));
			// Pairs are read two at a time; an odd trailing name has no value and is dropped. A
			// null or empty value is sent as CLIENT_INFO_EMPTY_STRING, so no parameter is left
			// blank.
			for (int i = 0; i + 1 < nameValues.length; i += 2) {
				String value = nameValues[i + 1];
				if (value == null || value.length() == 0)
					value = CLIENT_INFO_EMPTY_STRING;
				query.append(FORM_PARAMETER_SEPERATOR).append(nameValues[i]).append(FORM_VALUE_SEPERATOR)
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
		}

		String host = serverIP;
		// A null or empty port adds nothing to the host.
		if (serverPort != null && serverPort.length() > 0)
			host += SERVICE_PORT_SEPERATOR + serverPort;
		HTTPAccess httpAccess = new HTTPAccess(host);
		httpAccess.setConnectionTimeout(connectionTimeout);
		httpAccess.setReadTimeout(readTimeout);

		int retry = 0;
		// At least one attempt is made. A URL format error stops at once, since the same URL would
		// fail again; other failures repeat up to numOfRetry more times, so numOfRetry 2 gives at
		// most 3 attempts.
		do {
			httpAccess.submit(URL_SECTION_SEPERATOR + call, query.toString());
			messageID = httpAccess.getMessageID();
			exceptionMessage = httpAccess.getExceptionMessage();
		} while (messageID != HTTP_REQUEST_SUCCESS && messageID != URL_FORMAT_ERROR && retry++ < numOfRetry);

		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), call + " : " + host + " messageID = " + messageID);
		if (messageID != HTTP_REQUEST_SUCCESS)
			return records;

		httpAccess.receive(records);
		// The first received item is the whole reply text; it is split at each record prefix and
		// empty pieces, such as the one before the first prefix, are dropped, leaving the status
		// record at index 0.
		String response = records.remove(0);
		for (String record : response.split(RECORD_PREFIX)) {
			if (record.trim().length() > 0)
				records.add(record.trim());
		}

		String status = records.isEmpty() ? "" : records.get(0);
		// Examples: "SUCCESS" gives 52000; "ERROR,3300" gives 3300; "ERROR,abc" and any other
		// status, FAIL included, give the format error, with the status text kept as
		// exceptionMessage.
		if (status.equals(API_SUCCESS_KEY)) {
			messageID = HTTP_REQUEST_SUCCESS;
		} else if (status.startsWith(API_ERROR_KEY + RECORD_FIELD_SEPERATOR)) {
			try {
				messageID = Integer.parseInt(status.substring(API_ERROR_KEY.length() + 1).trim());
			} catch (NumberFormatException e) {
				messageID = RESPONSE_FORMAT_ERROR;
			}
			exceptionMessage = status;
		} else {
			messageID = RESPONSE_FORMAT_ERROR;
			exceptionMessage = status;
		}
		return records;
	}

	public void destroy() {
		// Drops the address, token, user ID and last error text; the numeric settings and
		// messageID stay as they are.
		serverIP = null;
		serverPort = null;
		deviceOwnerToken = null;
		deviceOwnerUserID = null;
		exceptionMessage = null;
	}

	@Override
	public int getMessageID() {
		return messageID;
	}

	@Override
	public String getExceptionMessage() {
		return exceptionMessage;
	}
}
