/*
 * ActiveAndroid model for the Recently table, one row per recent chat entry, holding a uid,
 * groupId, friendId, name, avatar, user type and a date string.
 */
package cn.britenor.android.library.movingdoctor.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Recently")
public class Recently extends Model {
	@Column(name = "uid")
	public int uid;
	@Column(name = "groupId")
	public String groupId;//群组ID 优先比较
	
	@Column(name = "realname")
	public String realname;
	@Column(name = "headUrl")
	public String headUrl;
	@Column(name = "friendId")
	public String friendId;
	@Column(name = "userType")
	public int userType;// 1：patient 2：doctor
	@Column(name = "date")
	public String date;
	
	/**
	 * msg, unRead, hasChat, nickname and time have no Column annotation, so they live only in
	 * memory and are not saved with the row.
	 */
	public String msg;
	public int unRead;
	public boolean hasChat = false;
	
	public String nickname;//发送消息给谁把他昵称存起来
	
	public long time;
	
}
