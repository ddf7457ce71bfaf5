/*
 * Read-only wrapper around one integer price.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class VipPrice {

	private int price;

	public int getPrice() {
		return price;
	}
}
