/*
 * Holds one chat line as four public fields with ActiveAndroid column names, though the class
 * neither extends Model nor has a Table annotation.
 */
package cn.britenor.android.library.movingdoctor.entity;

import com.activeandroid.annotation.Column;

public class ChatRecords {
	@Column(name = "uid")
	public int uid;
	@Column(name = "from")
	public int from;
	@Column(name = "to")
	public int to;
	@Column(name = "txt")
	public String txt;
}
