/*
 * Read-only follow entry: an item id, text contents, a picture URL string and a creation time kept
 * as an unparsed string.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class FollowRecord {

	private int itemId;
	private String contents;
	private String picUrl;
	private String createTime;

	public int getItemId() {
		return itemId;
	}

	public String getContents() {
		return contents;
	}

	public String getPicUrl() {
		return picUrl;
	}
	public String getCreateTime() {
		return createTime;
	}
}
