/*
 * Read-only holder for one picUrl string.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class UploadFile {

	private String picUrl;

	public String getPicUrl() {
		return picUrl;
	}
}
