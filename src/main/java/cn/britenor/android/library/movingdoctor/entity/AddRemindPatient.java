/*
 * Read-only reminder record: title, remark, date and part-time strings, period and read-status
 * codes, and a remind flag.
 */
package cn.britenor.android.library.movingdoctor.entity;

import com.google.gson.annotations.SerializedName;

public class AddRemindPatient {

	private String title;
	private String remark;
	private String dateTime;
	private String partTime;
	private int periodType;
	private int readStatus;
	/**
	 * Gson fills this flag from either a "remind" or an "isRemind" key, so both JSON spellings
	 * give the same value.
	 */
	@SerializedName(value = "remind", alternate = {"isRemind"})
	private boolean remind;

	public String getTitle() {
		return title;
	}

	public String getRemark() {
		return remark;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getPartTime() {
		return partTime;
	}

	public int getPeriodType() {
		return periodType;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public boolean isRemind() {
		return remind;
	}
}
