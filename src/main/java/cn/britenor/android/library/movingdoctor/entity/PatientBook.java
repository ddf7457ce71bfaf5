/*
 * Read-only entry with a title, contents and a list of PatientBookDetail items; nothing here
 * initialises itemList, so it stays null unless it is filled in.
 */
package cn.britenor.android.library.movingdoctor.entity;

import java.util.List;

public class PatientBook {

	private String title;
	private String contents;
	private List<PatientBookDetail> itemList;

	public String getTitle() {
		return title;
	}

	public String getContents() {
		return contents;
	}

	public List<PatientBookDetail> getItemList() {
		return itemList;
	}
}
