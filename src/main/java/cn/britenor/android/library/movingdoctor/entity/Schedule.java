/*
 * Read-only schedule row: scheduleId, a partTime string, title, linkman and an integer type code,
 * with no parsing or validation.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class Schedule {

	private int scheduleId;
	private String partTime;
	private String title;
	private String linkman;
	private int type;

	public int getScheduleId() {
		return scheduleId;
	}

	public String getPartTime() {
		return partTime;
	}

	public String getTitle() {
		return title;
	}

	public String getLinkman() {
		return linkman;
	}

	public int getType() {
		return type;
	}
}
