/*
 * Holds one receipt's id, date, detail and note as plain strings, each with a getter and setter.
 * All start null, and the date is stored as unparsed text.
 */
package com.garratia.ibu.model;

public class Receipt {
	private String receiptdate;
	private String receiptdetail;
	private String id;
	private String receiptnote;

	public String getReceiptdate() {
		return receiptdate;
	}

	public void setReceiptdate(String receiptdate) {
		this.receiptdate = receiptdate;
	}

	public String getReceiptdetail() {
		return receiptdetail;
	}

	public void setReceiptdetail(String receiptdetail) {
		this.receiptdetail = receiptdetail;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReceiptnote() {
		return receiptnote;
	}

	public void setReceiptnote(String receiptnote) {
		this.receiptnote = receiptnote;
	}

}
