/*
 * Read-only list row pairing a patientBookId with its title.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class PatientBookList {

	private int patientBookId;
	private String title;

	public int getPatientBookId() {
		return patientBookId;
	}

	public String getTitle() {
		return title;
	}
}
