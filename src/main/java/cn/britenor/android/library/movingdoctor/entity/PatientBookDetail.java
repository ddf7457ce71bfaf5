/*
 * Read-only detail entry: a picture URL, a jiuzhenTime string and text contents.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class PatientBookDetail {

	private String picUrl;
	private String jiuzhenTime;
	private String contents;

	public String getPicUrl() {
		return picUrl;
	}

	public String getJiuzhenTime() {
		return jiuzhenTime;
	}

	public String getContents() {
		return contents;
	}
}
