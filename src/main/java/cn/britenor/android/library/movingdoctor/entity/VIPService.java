/*
 * VIP entry with a read-only uid, vipApplyId, real name and head URL, a settable pinyi string, and
 * two public fields that callers write directly: isChoose, which is false until set, and picResId,
 * which starts at -1.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class VIPService {

	private int uid;
	private int vipApplyId;
	private String realname;
	private String headUrl;
	private String pinyi;
	public boolean isChoose = false;
	public int picResId = -1;

	public int getUid() {
		return uid;
	}

	public int getVipApplyId() {
		return vipApplyId;
	}

	public String getRealname() {
		return realname;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getPinyi() {
		return pinyi;
	}

	public void setPinyi(String pinyi) {
		this.pinyi = pinyi;
	}
}
