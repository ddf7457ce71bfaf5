/*
 * Hospital entry with a read-only hospitalId and a name that can be replaced through its setter.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class Hospital {

	private int hospitalId;
	private String name;

	public int getHospitalId() {
		return hospitalId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
