/*
 * Immutable request holder: the type, file key, page count and sender are fixed in the constructor
 * and only read back through getters, with no setters to change them later.
 */
package com.velnedor.hiteach.metadata;

/**
 * A server request queued for a worker thread: a screenshot request (1009 full, 1010 small) or a
 * page push (1101 whole pages, 1102 partial page) with its file name, page count and sender
 * (9999 = teacher).
 */
public class EBookServerMessage {
	private int messageType;
	private String fileKey;
	private int fileCount;
	private int senderID;

	public EBookServerMessage(int messageType) {
		// Defaults for a message without a file: key null, page count 0 and sender 9999.
		this(messageType, null, 0, 9999);
	}

	public EBookServerMessage(int messageType, String fileKey, int fileCount, int senderID) {
		this.messageType = messageType;
		this.fileKey = fileKey;
		this.fileCount = fileCount;
		this.senderID = senderID;
	}

	public int getMessageType() {
		return messageType;
	}
	public String getFileKey() {
		return fileKey;
	}
	public int getFileCount() {
		return fileCount;
	}
	public int getSenderID() {
		return senderID;
	}
}
