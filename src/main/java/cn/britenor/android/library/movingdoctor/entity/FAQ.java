/*
 * Read-only question entry holding a title and its contents text.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class FAQ {

	private String title;
	private String contents;

	public String getTitle() {
		return title;
	}

	public String getContents() {
		return contents;
	}
}
