/*
 * Describes one patient row in a reminder list: uid, avatar URL and real name, a sureorno flag, a
 * selection flag, a tip count, a schedule id, a linkman uid and a total count. Accessors store and
 * return values as given. isChoose starts false for every new instance, so rows begin unselected.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class RemindPatient {

	/**
	 * uid and linkmanUid are separate ints, and nothing here ties them together or checks one
	 * against the other.
	 */
	private int uid;
	private String headUrl;
	private String realname;
	private boolean sureorno;
	private boolean isChoose = false;// 是否选中
	/**
	 * tipCount and totalCount are set independently; no method keeps tipCount within totalCount.
	 */
	private int tipCount;
	private int scheduleId;
	private int linkmanUid;
	private int totalCount;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public boolean isSureorno() {
		return sureorno;
	}

	public void setSureorno(boolean sureorno) {
		this.sureorno = sureorno;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

	public int getTipCount() {
		return tipCount;
	}

	public void setTipCount(int tipCount) {
		this.tipCount = tipCount;
	}

	public int getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public int getLinkmanUid() {
		return linkmanUid;
	}

	public void setLinkmanUid(int linkmanUid) {
		this.linkmanUid = linkmanUid;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
