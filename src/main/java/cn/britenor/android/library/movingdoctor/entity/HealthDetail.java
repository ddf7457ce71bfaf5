/*
 * Read-only article detail: the author's head URL and real name, a title, a creation time kept as
 * a string, and the body contents.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class HealthDetail {

	private String headUrl;
	private String title;
	private String realname;
	private String createTime;
	private String contents;

	public String getHeadUrl() {
		return headUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getRealname() {
		return realname;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContents() {
		return contents;
	}
}
