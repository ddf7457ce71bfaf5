/*
 * Read-only job title entry pairing jobTitleId with its name.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class Job {

	private int jobTitleId;
	private String name;

	public int getJobTitleId() {
		return jobTitleId;
	}

	public String getName() {
		return name;
	}
}
