/*
 * Holds an account name and password, and exposes only setters, so values go in but are never read
 * back through this class.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class Account {

	private String account;
	private String password;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
