/*
 * Holds one coin record: a type code, a coin amount, a note, an amount spent, a date string, a
 * status description and a read status. Each field has a plain getter and setter with no
 * validation.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class MyDoctorIcon {
	private int ftype;
	/**
	 * hcoin is an int here, while Icon keeps its hcoin as a String.
	 */
	private int hcoin;
	private String note;
	private int moneySpend;
	private String dateTime;
	private String statusDesc;
	private int readStatus;//0未读 1已读
	
	public int getReadStatus() {
		return readStatus;
	}
	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}
	public int getFtype() {
		return ftype;
	}
	public void setFtype(int ftype) {
		this.ftype = ftype;
	}
	public int getHcoin() {
		return hcoin;
	}
	public void setHcoin(int hcoin) {
		this.hcoin = hcoin;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
	public int getMoneySpend() {
		return moneySpend;
	}
	public void setMoneySpend(int moneySpend) {
		this.moneySpend = moneySpend;
	}
	

}
