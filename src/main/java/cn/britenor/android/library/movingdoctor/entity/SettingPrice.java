/*
 * Mutable pairing of a doctorType string with an integer money amount; unlike Combo, the amount
 * has no fractional part.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class SettingPrice {

	private String doctorType;
	private int money;

	public String getDoctorType() {
		return doctorType;
	}

	public void setDoctorType(String doctorType) {
		this.doctorType = doctorType;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}
}
