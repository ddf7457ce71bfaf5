/*
 * Wraps a single checkStatus boolean, with a plain getter and setter.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class UserStatus {
	private boolean checkStatus;

	public boolean isCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(boolean checkStatus) {
		this.checkStatus = checkStatus;
	}
}
