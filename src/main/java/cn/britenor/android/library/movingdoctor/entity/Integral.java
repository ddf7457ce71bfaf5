/*
 * Holds one points entry: the user who gave it, an int jifen amount and a note. All three are
 * reached through plain getters and setters.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class Integral {
	private String fromUser;
	//"jifen": "1"+1,
	private int jifen;
	private String note;
	
	public String getFromUser() {
		return fromUser;
	}
	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}
	public int getJifen() {
		return jifen;
	}
	public void setJifen(int jifen) {
		this.jifen = jifen;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
	
	
}
