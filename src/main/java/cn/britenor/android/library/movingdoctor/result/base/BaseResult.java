/*
 * Generic envelope of an integer code, a msg string and a typed data payload, all read-only.
 */
package cn.britenor.android.library.movingdoctor.result.base;

public class BaseResult<T> {

	private int code;
	private String msg;
	private T data;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
