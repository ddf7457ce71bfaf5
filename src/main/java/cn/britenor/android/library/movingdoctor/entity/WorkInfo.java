/*
 * Holds a department head's scheduling data: the same VIP, reservation, invitation and old-patient
 * counts as the workbench, a list of Schedule entries, a part-of-month label, a title and a
 * contact name. Unlike GetWorkBenchData, it has no step methods, so each value changes only
 * through its setter.
 */
package cn.britenor.android.library.movingdoctor.entity;

import java.util.List;

/**
 * 科主任排班数据
 * 
 */
public class WorkInfo {

	private int vipCount;// -1 为未开通
							// 0开通
	private int reservationCount;// 个人信息预约 预约信息（- x）
	private int inviteCount;// 邀请函（x） 邀请函信息
	private int tipsPatientCount;// 老病人提醒（x） 老病人提醒信息

	public int getVipCount() {
		return vipCount;
	}

	public void setVipCount(int vipCount) {
		this.vipCount = vipCount;
	}

	public int getReservationCount() {
		return reservationCount;
	}

	public void setReservationCount(int reservationCount) {
		this.reservationCount = reservationCount;
	}

	public int getInviteCount() {
		return inviteCount;
	}

	public void setInviteCount(int inviteCount) {
		this.inviteCount = inviteCount;
	}

	public int getTipsPatientCount() {
		return tipsPatientCount;
	}

	public void setTipsPatientCount(int tipsPatientCount) {
		this.tipsPatientCount = tipsPatientCount;
	}

	/**
	 * The Schedule list reference is stored and returned as given, so changes a caller makes
	 * through it show up here.
	 */
	private List<Schedule> workList;// 具体信息

	public List<Schedule> getWorkList() {
		return workList;
	}

	public void setWorkList(List<Schedule> workList) {
		this.workList = workList;
	}

	/**
	 * partTime is a text label such as "1/3", not a number, and nothing here parses it.
	 */
	private String partTime;// 上旬"1/3",
	private String title;// 标题:"2015-01-02到2015-01-08工作计划"
	private String linkman;// 联系人

	public String getPartTime() {
		return partTime;
	}

	public void setPartTime(String partTime) {
		this.partTime = partTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

}
