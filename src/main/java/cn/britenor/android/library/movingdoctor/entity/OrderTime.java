/*
 * Booking record holding the person (uid, realname, headUrl), a description, a vip flag and a list
 * of WhatTime slots, plus two selection fields that callers set after loading.
 */
package cn.britenor.android.library.movingdoctor.entity;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class OrderTime {

	private int reservationId;
	private int uid;
	private String realname;
	private String headUrl;
	private String description;
	private List<WhatTime> dates;
	/**
	 * Starts at -1 to mean nothing chosen yet, and selectTime starts empty rather than null, so
	 * both can be read before any choice without a null check.
	 */
	private int chooseDate = -1;
	private String selectTime = "";
	/**
	 * Gson accepts either "vip" or "isVip" for this flag.
	 */
	@SerializedName(value = "vip", alternate = {"isVip"})
	private boolean vip;

	public int getReservationId() {
		return reservationId;
	}

	public int getUid() {
		return uid;
	}

	public String getRealname() {
		return realname;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getDescription() {
		return description;
	}

	public List<WhatTime> getDates() {
		return dates;
	}

	public int getChooseDate() {
		return chooseDate;
	}

	public String getSelectTime() {
		return selectTime;
	}

	public void setChooseDate(int chooseDate) {
		this.chooseDate = chooseDate;
	}

	public void setSelectTime(String selectTime) {
		this.selectTime = selectTime;
	}

	public boolean isVip() {
		return vip;
	}
}
