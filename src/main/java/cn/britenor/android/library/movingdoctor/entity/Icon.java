/*
 * Holds a user's hcoin balance as a String, not as a number.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class Icon {
	//"hcoin": "当前用戶通宝币0",
	private String hcoin;

	public String getHcoin() {
		return hcoin;
	}

	public void setHcoin(String hcoin) {
		this.hcoin = hcoin;
	}
	
}
