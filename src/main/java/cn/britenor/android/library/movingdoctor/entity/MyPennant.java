/*
 * Read-only record pairing a fromUser string with an integer amount.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class MyPennant {

	private String fromUser;
	private int amount;

	public String getFromUser() {
		return fromUser;
	}

	public int getAmount() {
		return amount;
	}
}
