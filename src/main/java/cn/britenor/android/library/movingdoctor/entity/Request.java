/*
 * Read-only person record (uid, token, mobile, nickname, sex and userType codes, real name, head
 * URL, office, ability) plus isChoose. That flag defaults to false and is the only field with a
 * setter, so callers can flip it on each item in a list.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class Request {

	private int uid;
	private String token;
	private String mobile;
	private String nickname;
	private int sex;
	private int userType;
	private String realname;
	private String headUrl;
	private String office;
	private String ability;
	private boolean isChoose;

	public int getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public int getSex() {
		return sex;
	}

	public int getUserType() {
		return userType;
	}

	public String getRealname() {
		return realname;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getOffice() {
		return office;
	}

	public String getAbility() {
		return ability;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
}
