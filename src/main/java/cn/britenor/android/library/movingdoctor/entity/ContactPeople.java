/*
 * Mutable name-and-phone pair with getters and setters, both plain strings with no format check
 * here.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class ContactPeople {

	private String realname;
	private String phone;

	public String getRealname() {
		return realname;
	}

	public String getPhone() {
		return phone;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
