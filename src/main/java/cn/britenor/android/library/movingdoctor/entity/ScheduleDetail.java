/*
 * Read-only detail of one schedule entry: title, dateTime and partTime strings, remark, linkman
 * and a remind flag.
 */
package cn.britenor.android.library.movingdoctor.entity;

import com.google.gson.annotations.SerializedName;

public class ScheduleDetail {

	private String title;
	private String dateTime;
	private String partTime;
	private String remark;
	private String linkman;
	/**
	 * As in AddRemindPatient, Gson reads this flag from either "remind" or "isRemind".
	 */
	@SerializedName(value = "remind", alternate = {"isRemind"})
	private boolean remind;

	public String getTitle() {
		return title;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getPartTime() {
		return partTime;
	}

	public String getRemark() {
		return remark;
	}

	public String getLinkman() {
		return linkman;
	}

	public boolean isRemind() {
		return remind;
	}
}
