/*
 * Holds one video's id, title, file path, size and duration as public fields.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class VideoEntity {
	public int ID;
	public String title;
	public String filePath;
	public int size;
	public int duration;
}
