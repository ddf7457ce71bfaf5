/*
 * Read-only pair of a dateTime string and an integer count for that date.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class ScheduleDate {

	private String dateTime;
	private int count;

	public String getDateTime() {
		return dateTime;
	}

	public int getCount() {
		return count;
	}
}
