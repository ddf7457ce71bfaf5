/*
 * Read-only user record that combines identity (uid, token, mobile, nickname, sex and userType
 * codes, real name, head URL, age) with province, city and workplace strings, ability and honor
 * text, a checkStatus code, fans and publish counters, and two relationship flags. No field has a
 * setter, so its values stay as deserialised.
 */
package cn.britenor.android.library.movingdoctor.entity;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

	private int uid;
	private String token;
	private String mobile;
	private String nickname;
	private int sex;
	private int userType;
	private String realname;
	private String headUrl;
	private int age;
	private String province;
	private String city;
	private String hospital;
	private String office;
	private String jobTitle;
	private String ability;
	private String honor;
	private int checkStatus;
	private int fans;
	private int publish;
	/**
	 * Gson accepts "attention" or "isAttention" for this flag.
	 */
	@SerializedName(value = "attention", alternate = {"isAttention"})
	private boolean attention;
	/**
	 * The same two-spelling mapping applies here: "friend" or "isFriend".
	 */
	@SerializedName(value = "friend", alternate = {"isFriend"})
	private boolean friend;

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

	public int getAge() {
		return age;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getHospital() {
		return hospital;
	}

	public String getOffice() {
		return office;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public String getAbility() {
		return ability;
	}

	public String getHonor() {
		return honor;
	}

	public int getCheckStatus() {
		return checkStatus;
	}

	public int getFans() {
		return fans;
	}

	public int getPublish() {
		return publish;
	}

	public boolean isAttention() {
		return attention;
	}

	public boolean isFriend() {
		return friend;
	}
}
