/*
 * Holds one family member's group, user name, phone number, admin marker and relation as plain
 * strings with getters and setters. getGUID and setGUID read and write the same GroupName field as
 * getGroupName and setGroupName.
 */
package com.melnevik.smart.data;

public class FamilyMemberNode {
	private String GroupName;
	private String UserName;
	private String Cellphone;
	private String IsAdmin;
	private String Relation;
	
	public String getGroupName() {
		return GroupName;
	}
	public void setGroupName(String groupname) {
		this.GroupName = groupname;
	}
	public String getGUID() {
		return GroupName;
	}
	public void setGUID(String groupname) {
		this.GroupName = groupname;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String username) {
		this.UserName = username;
	}
	public String getCellphone() {
		return Cellphone;
	}
	public void setCellphone(String cellphone) {
		this.Cellphone = cellphone;
	}
	public String getIsAdmin() {
		return IsAdmin;
	}
	public void setIsAdmin(String isadmin) {
		this.IsAdmin = isadmin;
	}
	public String getRelation() {
		return Relation;
	}
	public void setRelation(String relationship) {
		this.Relation = relationship;
	}
	
	/**
	 * Lists every field except GroupName, each followed by " ; ", so the text ends with a trailing
	 * separator.
	 */
	@Override
	public String toString() {
		String separator = " ; ";
		return "UserName: " + UserName
							+ separator + "Cellphone: " + Cellphone
							+ separator + "IsAdmin: " + IsAdmin
							+ separator + "Relation: " + Relation
							+ separator;
	}	
}
