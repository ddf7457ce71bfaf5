/*
 * Mutable article row keyed by healthArticleId and the author's uid, with title, contents, real
 * name and head URL. Unlike HealthDetail, every field has a setter, so rows can be built or edited
 * in code as well as received inside a HealthListResult.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class HealthList {

	private int healthArticleId;
	private int uid;
	private String title;
	private String contents;
	private String realname;
	private String headUrl;

	public int getHealthArticleId() {
		return healthArticleId;
	}

	public void setHealthArticleId(int healthArticleId) {
		this.healthArticleId = healthArticleId;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
}
