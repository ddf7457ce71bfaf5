/*
 * Read-only wrapper around one int, monthNumber, with no setter.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class EveryMonth {

	private int monthNumber;

	public int getMonthNumber() {
		return monthNumber;
	}
}
