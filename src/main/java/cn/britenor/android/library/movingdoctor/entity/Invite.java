/*
 * Holds one invitation record: invite id, doctor and patient names, the doctor's uid and avatar
 * URL, a date, a part of day, a time slot, a status code, a rejection note and a read status.
 * Every field is private and reached through a plain getter and setter that stores and returns the
 * value unchanged.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class Invite {

	// "doctorInviteId": 1001,
	// "doctorUid": 103001,
	// "headUrl":"URL"
	// "dateTime": "2015-01-05",
	// "partTime": "下午",
	// "sectionTime": "18:30",
	// "status": 0 //0 申请中，1 同意，2 拒绝
	// "rejectNote": "我没时间"

	private int doctorInviteId;
	/**
	 * doctor, patient and readStatus do not appear in the sample payload above; they are filled
	 * through their setters like the other fields.
	 */
	private String doctor;
	private int doctorUid;
	private String patient;
	private String headUrl;
	private String dateTime;
	private String partTime;
	private String sectionTime;
	/**
	 * status is a bare int, and nothing here checks it against the codes listed in the sample, so
	 * any value is kept as given.
	 */
	private int status;
	private String rejectNote;
	private int readStatus;
	
	public int getDoctorInviteId() {
		return doctorInviteId;
	}

	public void setDoctorInviteId(int doctorInviteId) {
		this.doctorInviteId = doctorInviteId;
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public int getDoctorUid() {
		return doctorUid;
	}

	public void setDoctorUid(int doctorUid) {
		this.doctorUid = doctorUid;
	}

	public String getPatient() {
		return patient;
	}

	public void setPatient(String patient) {
		this.patient = patient;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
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

	public String getSectionTime() {
		return sectionTime;
	}

	public void setSectionTime(String sectionTime) {
		this.sectionTime = sectionTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRejectNote() {
		return rejectNote;
	}

	public void setRejectNote(String rejectNote) {
		this.rejectNote = rejectNote;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

}
