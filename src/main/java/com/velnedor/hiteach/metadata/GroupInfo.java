/*
 * Adds only group-named accessors over RosterInfo's id and name, and keeps no state of its own.
 */
package com.velnedor.hiteach.metadata;

/**
 * A group of the roster; the group ID and name are the roster ID and name.
 */
public class GroupInfo extends RosterInfo {
	public int getGroupID() {
		return getId();
	}
	public void setGroupID(int groupID) {
		setId(groupID);
	}
	public String getGroupName() {
		return getName();
	}
}
