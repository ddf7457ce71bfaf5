/*
 * One time slot inside OrderTime.dates: dateTime and week strings with setters, and a read-only
 * sectionTime.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class WhatTime {

	private String dateTime;
	private String week;
	private String sectionTime;

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getSectionTime() {
		return sectionTime;
	}
}
