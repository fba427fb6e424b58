/*
 * Holds one chosen entry as a Partner or a Group, along with an int type. Nothing here ties the
 * type to which of the two references is set, so callers must keep them consistent.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 选中的联系人或群组（type区分）
 */
public class ContactSelect implements Serializable {

	private int type;
	private Partner partner;
	private Group group;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Partner getPartner() {
		return partner;
	}

	public void setPartner(Partner partner) {
		this.partner = partner;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}
}
