/*
 * Group record pairing an id and a name, both starting as empty strings.
 */
package com.garratia.ibu.location.common.entity;

public class CardsGroup {
	
	private String mGroupId = "";
	private String mGroupName = "";

	/**
	 * The parameter is called name, but it sets the group id.
	 */
	public void setGroupId(String name) {
		mGroupId = name;
	}
		
	public String getGroupId() {
    	return mGroupId;
	}
	
	public void setGroupName(String name) {
		mGroupName = name;
	}
		
	public String getGroupName() {
    	return mGroupName;
	}
	
}
