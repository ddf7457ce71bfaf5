/*
 * Holds one reservation request: its id, a token, the inviting user's uid, a status code, a date,
 * a part of day, a time slot, an avatar URL, a rejection note and a week label. All ten fields are
 * private, with plain getters and setters that store and return values unchanged.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class Reservation {
	// "reservationId": 3005,
	// "token": "<token>",
	// "inviteUid": 1001,
	// "status": 0 // 0待确认，1同意，2拒绝
	// "dateTime": "2015-01-15",
	// "partTime": "下午",
	// "headUrl": "url",
	// "sectionTime": "18:30",
	// "rejectNote": "内容"

	private int reservationId;
	private String token;
	private int inviteUid;
	/**
	 * status is kept as a bare int, with no check against the codes listed in the sample above, so
	 * any value is stored as given.
	 */
	private int status;
	private String dateTime;
	private String partTime;
	private String rejectNote;
	private String headUrl;
	private String sectionTime;
	/**
	 * week is not part of the sample payload above; it is set and read only through its own
	 * accessors here.
	 */
	private String week;
	
	public int getReservationId() {
		return reservationId;
	}

	public void setReservationId(int reservationId) {
		this.reservationId = reservationId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getInviteUid() {
		return inviteUid;
	}

	public void setInviteUid(int inviteUid) {
		this.inviteUid = inviteUid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getPartTime() {
		return partTime;
	}

	public void setPartTime(String partTime) {
		this.partTime = partTime;
	}

	public String getRejectNote() {
		return rejectNote;
	}

	public void setRejectNote(String rejectNote) {
		this.rejectNote = rejectNote;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getSectionTime() {
		return sectionTime;
	}

	public void setSectionTime(String sectionTime) {
		this.sectionTime = sectionTime;
	}

}
