/*
 * Price option with a job title and a double price; isChoose is a mutable flag, false by default,
 * that callers toggle through setChoose.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class PriceTemplate {

	private String jobTitle;
	private double price;
	private boolean isChoose;

	public String getJobTitle() {
		return jobTitle;
	}

	public double getPrice() {
		return price;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
}
