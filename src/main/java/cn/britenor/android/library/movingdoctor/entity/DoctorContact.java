/*
 * Plain pair of an int bitmap value and a real name, reached through getters and setters, with no
 * persistence.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class DoctorContact {
	private int bitmap;
	private String realname;

	public int getBitmap() {
		return bitmap;
	}

	public void setBitmap(int bitmap) {
		this.bitmap = bitmap;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

}
