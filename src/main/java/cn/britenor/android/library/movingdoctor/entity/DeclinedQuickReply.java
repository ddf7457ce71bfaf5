/*
 * ActiveAndroid model for the DeclinedQuickReply table: one reply text, stored in the "message"
 * column, and a delete flag.
 */
package cn.britenor.android.library.movingdoctor.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "DeclinedQuickReply")
public class DeclinedQuickReply extends Model {
	@Column(name = "message")
	public String messsage;
	@Column(name = "deleteFlag")
	public boolean deleteFlag;//删除标志 
	
}
