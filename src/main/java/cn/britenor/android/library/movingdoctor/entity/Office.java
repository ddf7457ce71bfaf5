/*
 * Office entry shaped like Hospital: a read-only officeId and a name with a setter.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class Office {

	private int officeId;
	private String name;

	public int getOfficeId() {
		return officeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
