/*
 * Read-only holder for a single contents string; IntegralRuleResult also uses it as its payload.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class Protocol {

	private String contents;

	public String getContents() {
		return contents;
	}
}
