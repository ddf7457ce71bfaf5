/*
 * ActiveAndroid model stored in the Contact table, one row per person, with ids, names, mobile,
 * sex and user type codes, pinyin, a login count and a token.
 */
package cn.britenor.android.library.movingdoctor.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Contact")
public class Contact extends Model {
	@Column(name = "uid")
	public String uid;
	@Column(name = "realname")
	public String realname;
	@Column(name = "headUrl")
	public String headUrl;
	@Column(name = "userid")
	public String userid;
	@Column(name = "mobile")
	public String mobile;
	@Column(name = "nickname")
	public String nickname;
	@Column(name = "sex")
	public int sex;// 1：男2：女
	@Column(name = "userType")
	public int userType;// 1：patient 2：doctor
	@Column(name = "pinyi")
	public String pinyi;

	@Column(name = "loginTimes")//登录次数 用于排重用
	public long loginTimes;
	
	
	@Column(name = "token")
	public String token;

	/**
	 * count, isChoose and picResId carry no Column annotation, so ActiveAndroid does not store
	 * them; each new instance starts them at -1, false and -1.
	 */
	public int count = -1;// 未读消息 默认-1
	public boolean isChoose = false;// 是否选中
	public int picResId = -1;// 图片资源ID 默认-1

}
