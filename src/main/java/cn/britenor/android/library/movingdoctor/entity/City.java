/*
 * Read-only city entry keyed by CityID, with its name and a ProID, the same field name Province
 * uses as its key.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class City {

	private int CityID;
	private String CityName;
	private int ProID;

	public int getCityID() {
		return CityID;
	}

	public String getCityName() {
		return CityName;
	}

	public int getProID() {
		return ProID;
	}
}
