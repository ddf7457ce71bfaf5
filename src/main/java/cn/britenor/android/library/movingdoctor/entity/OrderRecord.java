/*
 * Read-only record of an integer status code, text contents and a dateTime string.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class OrderRecord {

	private int status;
	private String contents;
	private String dateTime;

	public int getStatus() {
		return status;
	}

	public String getContents() {
		return contents;
	}

	public String getDateTime() {
		return dateTime;
	}
}
