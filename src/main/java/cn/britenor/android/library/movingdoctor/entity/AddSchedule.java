/*
 * Holds one selectable schedule slot: a part-of-day label such as "上午" and whether the user has
 * ticked it.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class AddSchedule {
	private String partTime;// "上午"
	private boolean isChoose = false;// 是否选中

	public String getPartTime() {
		return partTime;
	}

	public void setPartTime(String partTime) {
		this.partTime = partTime;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
}
