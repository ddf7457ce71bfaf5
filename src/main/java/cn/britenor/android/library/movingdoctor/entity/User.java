/*
 * Mutable user record: uid and token, mobile, real name, sex code, head URL, a loginTimes counter
 * and a checkStatus code, each with a getter and setter. It is a smaller, writable counterpart to
 * UserInfo, which has no setters and carries many more fields.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class User {

	private int uid;
	private String token;
	private String mobile;
	private String realname;
	private int sex;
	private String headUrl;
	private int loginTimes;
	private int checkStatus;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public int getLoginTimes() {
		return loginTimes;
	}

	public void setLoginTimes(int loginTimes) {
		this.loginTimes = loginTimes;
	}

	public int getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(int checkStatus) {
		this.checkStatus = checkStatus;
	}
}
