/*
 * Returns true only for a non-null string of exactly eleven digits whose first digit is 1 and
 * second is 3 to 9.
 */
package cn.britenor.android.library.movingdoctor.utils;

public class CheckFormat {

	public static boolean isMobileNO(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}
}
