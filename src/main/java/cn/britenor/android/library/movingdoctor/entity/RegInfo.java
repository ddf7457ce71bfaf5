/*
 * Mutable registration values: acount, password and rePassword, all plain strings. Nothing here
 * checks that the two passwords match, and nothing here hashes them.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class RegInfo {

	private String acount;
	private String password;
	private String rePassword;

	public String getAcount() {
		return acount;
	}

	public void setAcount(String acount) {
		this.acount = acount;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRePassword() {
		return rePassword;
	}

	public void setRePassword(String rePassword) {
		this.rePassword = rePassword;
	}
}
