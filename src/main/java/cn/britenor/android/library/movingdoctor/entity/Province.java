/*
 * Read-only province entry pairing ProID with ProName.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class Province {

	private int ProID;
	private String ProName;

	public int getProID() {
		return ProID;
	}

	public String getProName() {
		return ProName;
	}
}
