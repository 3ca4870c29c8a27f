/*
 * Extends TextBox with chat fields that are set through setters. All flags start false, so a new
 * message counts as outbound, unselected and not updated until they are set.
 */
package com.velnedor.hiteachclient.metadata;

import com.velnedor.commonui.metadata.TextBox;

/**
 * A chat message: a text box with its sender, its direction (in from the teacher or a peer, or
 * out from this device) and its list state.
 */
public class TextMessage extends TextBox {
	private int senderID;
	/**
	 * Starts as "", so a message built without a sender shows an empty name instead of null.
	 */
	private String senderName = "";
	private boolean inBound = false;
	private boolean selected = false;
	private boolean updated = false;

	public void setSenderID(int senderID) {
		this.senderID = senderID;
	}
	public String getSenderName() {
		return senderName;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public boolean isInBound() {
		return inBound;
	}
	public void setInBound(boolean inBound) {
		this.inBound = inBound;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isUpdated() {
		return updated;
	}
	public void setUpdated(boolean updated) {
		this.updated = updated;
	}
}
