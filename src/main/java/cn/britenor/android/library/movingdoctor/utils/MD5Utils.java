/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters. Any failure,
 * including a null input, surfaces as IllegalStateException because the catch wraps every
 * Exception.
 */
package cn.britenor.android.library.movingdoctor.utils;

import java.security.MessageDigest;

public class MD5Utils {

	public static String GetMD5Code(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// The & 0xff turns a negative byte into its unsigned value, so -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
