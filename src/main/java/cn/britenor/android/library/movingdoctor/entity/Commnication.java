/*
 * ActiveAndroid model stored in the Commnication table, one row per chat message between fromId
 * and toId. Text, picture and voice content sit side by side, with local paths and remote URLs
 * kept in separate columns. Flags record whether the message was read, whether it was sent
 * successfully and whether isMine is set, and the int type and flag columns are stored as given.
 */
package cn.britenor.android.library.movingdoctor.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Commnication")
public class Commnication extends Model {
	@Column(name = "fromId")
	public String fromId;
	@Column(name = "toId")
	public String toId;
	@Column(name = "MsgId")
	public String MsgId;//用于查询
	@Column(name = "messsage")
	public String messsage;
	@Column(name = "headUrl")
	public String headUrl;
	@Column(name = "isRead")
	public boolean isRead;//是不是已经读过

	@Column(name = "uid")
	public String uid;
	@Column(name = "type")
	public int type;
	@Column(name = "isMine")
	public boolean isMine;
	@Column(name = "imageFlag")
	public int imageFlag;
	@Column(name = "voiceFlag")
	public int voiceFlag;
	@Column(name = "bitmapLocal")
	public String bitmapLocal;
	@Column(name = "bitmapUrl")
	public String bitmapUrl;
	@Column(name = "voiceLocal")
	public String voiceLocal;
	@Column(name = "voiceRemoteUrl")
	public String voiceRemoteUrl;
	@Column(name = "isSend")
	public boolean isSend;//是不是发送成功
	
}
