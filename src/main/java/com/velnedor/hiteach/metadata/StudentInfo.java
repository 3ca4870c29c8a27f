/*
 * Adds gender to RosterInfo. The SID is the inherited id, so setStudentSID and setId change the
 * same value.
 */
package com.velnedor.hiteach.metadata;

/**
 * A student of the roster; the SID and student name are the roster ID and name. Gender is "M" for
 * male, anything else female, and "" when the server gave none.
 */
public class StudentInfo extends RosterInfo {
	private String gender = "";

	public int getStudentSID() {
		return getId();
	}
	public void setStudentSID(int studentSID) {
		setId(studentSID);
	}
	public String getStudentName() {
		return getName();
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
}
