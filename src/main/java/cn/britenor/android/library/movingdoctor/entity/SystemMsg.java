/*
 * Read-only notice keyed by noticeId, with title, contents and creation time. Only readStatus has
 * a setter, so the read state can change locally without rebuilding the object.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class SystemMsg {

	private int noticeId;
	private String title;
	private String contents;
	private String createTime;
	private int readStatus;

	public int getNoticeId() {
		return noticeId;
	}

	public String getTitle() {
		return title;
	}

	public String getContents() {
		return contents;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}
}
