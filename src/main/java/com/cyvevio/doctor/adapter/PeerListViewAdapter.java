/*
 * Lists peer contacts with avatar, name and an unread-message count. Each time a row is bound, it
 * counts that contact's unread Commnication records through an ActiveAndroid query, using the
 * current user's uid from shared preferences. It stores the count on the Contact and passes it to
 * the avatar helper for display. The preferences and editor are static, so all instances share
 * them and every constructor replaces them.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Commnication;
import cn.britenor.android.library.movingdoctor.entity.Contact;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.activeandroid.query.Select;
import com.cyvevio.doctor.R;
import com.cyvevio.doctor.utils.Settings;

import java.util.List;
import java.util.Map;

public class PeerListViewAdapter extends ArrayAdapter<Contact> {

	private LayoutInflater inflater;
	private int itemLayout;
	public static Map<Integer,Boolean> isSelected;
	/**
	 * Static, so the last constructed adapter's preferences are the ones every instance reads in
	 * getView.
	 */
	protected static SharedPreferences preferences=null;
	protected static SharedPreferences.Editor editor=null;
	public PeerListViewAdapter(Context context, int itemLayout, List<Contact> list) {
		super(context, itemLayout, list);
		this.itemLayout = itemLayout;
		inflater=LayoutInflater.from(context);
		preferences= getContext().getSharedPreferences(Settings.preferencesName, Context.MODE_PRIVATE);
		editor=preferences.edit();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact contact=getItem(position);
		itemView item;
		if(convertView==null){
			convertView=inflater.inflate(itemLayout,null);
			item=new itemView();
			item.iv_logo=(ImageView)convertView.findViewById(R.id.iv_peer_pic);
			item.tv_title=(TextView)convertView.findViewById(R.id.tv_peer);
			convertView.setTag(item);
		}else{
			item=(itemView)convertView.getTag();
		}
		// A missing uid reads as 0, and the query below then runs with 0 as the user id.
		int uid=preferences.getInt("uid", 0);
		//获取未读信息条数
		List<Commnication> commnications=new Select().from(Commnication.class).where("uid = ? and toId = ? and fromId = ? " +" and isRead = ?",
				uid,uid,contact.uid,false).execute();
		// The query selects messages owned by this user, sent to this user by this contact, and
		// not yet read. Its size is written into the contact's count field, which changes the
		// model item itself.
		contact.count=commnications.size();
		// This overload also takes the unread count, so the avatar can show it.
		Tools.setImageRound(contact.headUrl, item.iv_logo, contact.count);
		item.tv_title.setText(contact.realname);
		return convertView;
	}

	static class itemView{
		ImageView iv_logo;
		TextView tv_title;
	}
}
