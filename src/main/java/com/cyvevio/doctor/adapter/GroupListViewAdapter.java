/*
 * Lists chat groups from the chat SDK, showing each group's name beside the same default avatar.
 * The avatar bitmap is decoded once in the constructor from a drawable resource. It then goes
 * through Tools.toRoundCorner on every bind. Rows are recycled through an itemView holder kept in
 * the view tag.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.easemob.chat.EMGroup;

import java.util.List;

public class GroupListViewAdapter extends ArrayAdapter<EMGroup>{
	
	/**
	 * 定义布局
	 */
	private int itemLayout;
	private LayoutInflater inflater;
	
	static class  itemView{
		TextView tv_name;
		ImageView avatar;
	}

	
	public GroupListViewAdapter(Context context, int itemLayout,
								List<EMGroup> listItem) {
		super(context, itemLayout, listItem);
		this.itemLayout = itemLayout;
		inflater = LayoutInflater.from(context);
		// head is assigned after its declaration's initializer has already run, since field
		// initializers run before the constructor body, so the decoded bitmap is what remains.
		head = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.commnicate_doctor);
	}
	private Bitmap head = null;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMGroup emGroup = getItem(position);
		itemView itemVie;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayout, null);
			itemVie = new itemView();
			itemVie.tv_name = (TextView) convertView.findViewById(R.id.name);
			itemVie.avatar = (ImageView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(itemVie);
		} else {
			itemVie = (itemView) convertView.getTag();
		}
		// Rounding runs on each bind from the one shared head bitmap rather than once in the
		// constructor.
		itemVie.avatar.setImageBitmap(Tools.toRoundCorner(head, 200));
		itemVie.tv_name.setText(emGroup.getGroupName());
		return convertView;
	}
	
}
