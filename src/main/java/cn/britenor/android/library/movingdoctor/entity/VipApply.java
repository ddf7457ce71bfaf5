/*
 * Offers one VIP plan choice: a month count, its price in hcoin, and an isChoose flag that starts
 * false, so no plan begins selected.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class VipApply {
	private int month; //包月数
	private int hcoin; //价格
	private boolean isChoose = false;//是否选择

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

	public int getHcoin() {
		return hcoin;
	}

	public void setHcoin(int hcoin) {
		this.hcoin = hcoin;
	}	
}
