/*
 * Records one spoken remark as three null-initialized strings (speaker, time spoken and the
 * words), each with a getter and setter.
 */
package com.garratia.ibu.model;

public class SmallMeetingComment {
	private String spoketime;
	
	
	public String getSpoketime() {
		return spoketime;
	}

	public void setSpoketime(String spoketime) {
		this.spoketime = spoketime;
	}

	public String getSpokeman() {
		return spokeman;
	}

	public void setSpokeman(String spokeman) {
		this.spokeman = spokeman;
	}

	public String getSpoke() {
		return spoke;
	}

	public void setSpoke(String spoke) {
		this.spoke = spoke;
	}

	/**
	 * Declared after its accessors, which Java allows.
	 */
	private String spokeman;

	private String spoke;
	
}
