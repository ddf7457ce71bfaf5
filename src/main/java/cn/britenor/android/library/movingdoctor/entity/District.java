/*
 * Read-only district entry: its Id, its DisName and a CityID, the same field name City uses as its
 * key.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class District {

	private int Id;
	private String DisName;
	private int CityID;

	public int getId() {
		return Id;
	}

	public String getDisName() {
		return DisName;
	}

	public int getCityID() {
		return CityID;
	}
}
