/*
 * Base of StudentInfo and GroupInfo, which expose id and name under their own names; id starts at
 * -1 and name at "" until set.
 */
package com.velnedor.hiteach.metadata;

/**
 * One roster entry of the classroom server: the student seat number or group number, and its name.
 */
public class RosterInfo {
	private int id = -1;
	private String name = "";

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
