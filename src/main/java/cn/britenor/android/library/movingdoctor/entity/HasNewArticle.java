/*
 * Wraps a single boolean saying whether there is a new article, with a plain getter and setter.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class HasNewArticle {

	private boolean hasNewArticle;

	public boolean isHasNewArticle() {
		return hasNewArticle;
	}

	public void setHasNewArticle(boolean hasNewArticle) {
		this.hasNewArticle = hasNewArticle;
	}

}
