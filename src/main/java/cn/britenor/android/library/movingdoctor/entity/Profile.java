/*
 * Read-only profile snapshot: identity (uid, realname, sex code, head URL), workplace strings
 * (hospital, office, job title), free-text ability and honor, two certificate numbers, a
 * practising picture, and integer counters for fans, publish, integral and banner. Only
 * practisingPic has a setter, so the picture reference is the one field that can change in code
 * after loading.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class Profile {

	private int uid;
	private String realname;
	private int sex;
	private String headUrl;
	private String hospital;
	private String office;
	private String jobTitle;
	private String ability;
	private String honor;
	private String credentialsNo;
	private String practisingNo;
	private String practisingPic;
	private int fans;
	private int publish;
	private int integral;
	private int banner;

	public int getUid() {
		return uid;
	}

	public String getRealname() {
		return realname;
	}

	public int getSex() {
		return sex;
	}

	public String getHeadUrl() {
		return headUrl;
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

	public String getCredentialsNo() {
		return credentialsNo;
	}

	public String getPractisingNo() {
		return practisingNo;
	}

	public String getPractisingPic() {
		return practisingPic;
	}

	public void setPractisingPic(String practisingPic) {
		this.practisingPic = practisingPic;
	}

	public int getFans() {
		return fans;
	}

	public int getPublish() {
		return publish;
	}

	public int getIntegral() {
		return integral;
	}

	public int getBanner() {
		return banner;
	}
}
