/*
 * Mutable pair of an int number and a double money amount, each with a getter and setter.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class Combo {

	private int number;
	private double money;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
