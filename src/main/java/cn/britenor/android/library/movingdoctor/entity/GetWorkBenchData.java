/*
 * Carries a doctor's workbench data: VIP state, badge counts for reservations, invitations,
 * old-patient reminders and VIP applications, banner, notice and level values, and a list of
 * WorkDetail items. Setters store values unchanged. The paired add and minus methods let callers
 * move a badge count by one in place. Only the counts that have these step methods are kept at
 * zero or above by them. vipCount, banner, integral and the two local fields have only plain
 * accessors.
 */
package cn.britenor.android.library.movingdoctor.entity;

import java.util.List;

public class GetWorkBenchData {
	private int vipCount;// -1 为未开通 0开通
	private int reservationCount;// 个人信息预约 预约信息（- x）红点
	private int inviteCount;// 邀请函（x）红点 邀请函信息
	private int tipsPatientCount;// 老病人提醒（x）红点 老病人提醒信息
	private int vipApplyCount;// VIP业务信息（开通业务）红点

	private int banner;// 开屏图片 0 为无图
	private int notice;// 推送通知数量 0 为无
	private int integral;// 我的等级 0 为无等级

	/**
	 * bannerAdd and integralAdd sit beside banner and integral, but no method here touches them
	 * apart from their own getter and setter.
	 */
	private int bannerAdd;//本地用
	private int integralAdd;//本地用
	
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
	 * The list reference is stored and returned exactly as given, so it is null until setWorkList
	 * is called, and any changes a caller makes through it show up here.
	 */
	private List<WorkDetail> workList;// 具体信息

	public List<WorkDetail> getWorkList() {
		return workList;
	}

	public void setWorkList(List<WorkDetail> workList) {
		this.workList = workList;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getBanner() {
		return banner;
	}

	public void setBanner(int banner) {
		this.banner = banner;
	}

	public int getNotice() {
		return notice;
	}

	public void setNotice(int notice) {
		this.notice = notice;
	}

	public int getVipApplyCount() {
		return vipApplyCount;
	}

	public void setVipApplyCount(int vipApplyCount) {
		this.vipApplyCount = vipApplyCount;
	}

	/**
	 * Each add and minus pair steps its counter by one and then resets a negative result to 0, so
	 * no count is negative right after a step. For example, reservationMinus on 0 gives -1 and
	 * then 0, and reservationAdd on -3 gives -2 and then 0. Adding to Integer.MAX_VALUE wraps to a
	 * negative value, which is likewise reset to 0.
	 */
	public void reservationAdd() {
		reservationCount = reservationCount + 1;
		if (reservationCount < 0) {
			reservationCount = 0;
		}
	}

	public void reservationMinus() {
		reservationCount = reservationCount - 1;
		if (reservationCount < 0) {
			reservationCount = 0;
		}
	}

	public void inviteCountAdd() {
		inviteCount = inviteCount + 1;
		if (inviteCount < 0) {
			inviteCount = 0;
		}
	}

	public void inviteCountMinus() {
		inviteCount = inviteCount - 1;
		if (inviteCount < 0) {
			inviteCount = 0;
		}
	}

	public void tipsPatientCountAdd() {
		tipsPatientCount = tipsPatientCount + 1;
		if (tipsPatientCount < 0) {
			tipsPatientCount = 0;
		}
	}

	public void tipsPatientCountMinus() {
		tipsPatientCount = tipsPatientCount - 1;
		if (tipsPatientCount < 0) {
			tipsPatientCount = 0;
		}
	}

	public void vipServiceAdd() {
		vipApplyCount = vipApplyCount + 1;
		if (vipApplyCount < 0) {
			vipApplyCount = 0;
		}
	}

	public void vipServiceMinus() {
		vipApplyCount = vipApplyCount - 1;
		if (vipApplyCount < 0) {
			vipApplyCount = 0;
		}
	}

	/**
	 * notice has the same clamped step pair, while banner and integral have none.
	 */
	public void noticeMinus() {
		notice = notice - 1;
		if (notice < 0) {
			notice = 0;
		}
	}
	public void noticeAdd() {
		notice = notice + 1;
		if (notice < 0) {
			notice = 0;
		}
	}
	public int getIntegralAdd() {
		return integralAdd;
	}

	public void setIntegralAdd(int integralAdd) {
		this.integralAdd = integralAdd;
	}

	public int getBannerAdd() {
		return bannerAdd;
	}

	public void setBannerAdd(int bannerAdd) {
		this.bannerAdd = bannerAdd;
	}
}
