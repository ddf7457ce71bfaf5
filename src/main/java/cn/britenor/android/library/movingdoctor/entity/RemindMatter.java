/*
 * Read-only reminder entry keyed by scheduleId, with integer times, status and readStatus codes
 * plus a title and a remark. The codes are passed through as received, with no checks.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class RemindMatter {

	private int scheduleId;
	private int times;
	private int status;
	private int readStatus;
	private String title;
	private String remark;

	public int getScheduleId() {
		return scheduleId;
	}

	public int getTimes() {
		return times;
	}

	public int getStatus() {
		return status;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public String getTitle() {
		return title;
	}

	public String getRemark() {
		return remark;
	}
}
