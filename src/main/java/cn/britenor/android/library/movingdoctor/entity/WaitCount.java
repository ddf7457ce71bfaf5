/*
 * Keeps three waiting counts that start at 0; getCount returns their sum, so 2, 1 and 3 give 6.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class WaitCount {

	public int doctorCount = 0;
	public int selfCount = 0;
	public int recommendCount = 0;
	
	public int getCount(){
		return doctorCount + selfCount + recommendCount;
	}
}
