/*
 * Lists quick-reply texts for declining, with a per-row delete icon in editing mode. optionFlag,
 * set by the caller through setOptionFlag, turns that mode on or off. The adapter does not refresh
 * itself, so the change shows only after the list is redrawn, for example after
 * notifyDataSetChanged. Rows are recycled through an itemView holder kept in the view tag.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.DeclinedQuickReply;

import com.cyvevio.doctor.R;

import java.util.List;

public class DeclinedQuickReplayListViewAdapter extends ArrayAdapter<DeclinedQuickReply>{
	/**
	 * 定义布局
	 */
	private int itemLayout;
	private LayoutInflater inflater;
	/**
	 * False by default, which hides every delete icon with GONE so it takes no space.
	 */
	private boolean optionFlag = false;
	
	static class  itemView{
		TextView tv_content;
		ImageView iv_delete;
	}

	public DeclinedQuickReplayListViewAdapter(Context context, int itemLayout,
											  List<DeclinedQuickReply> listItem) {
		super(context, itemLayout, listItem);
		this.itemLayout = itemLayout;
		inflater = LayoutInflater.from(context);
	}
	
public boolean isOptionFlag() {
		return optionFlag;
	}

	

	public void setOptionFlag(boolean optionFlag) {
		this.optionFlag = optionFlag;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DeclinedQuickReply declinedQuickReply=getItem(position);
		itemView itemVie;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayout, null);
			itemVie = new itemView();
			itemVie.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			itemVie.iv_delete = (ImageView)convertView.findViewById(R.id.iv_delete);
			convertView.setTag(itemVie);
		} else {
			itemVie = (itemView) convertView.getTag();
		}
		itemVie.tv_content.setText(declinedQuickReply.messsage);
		// In editing mode the icon slot keeps its space. Replies with deleteFlag show the delete
		// drawable; the rest are INVISIBLE with the bitmap cleared.
		if(optionFlag==true){
			if(declinedQuickReply.deleteFlag==true){
				itemVie.iv_delete.setVisibility(View.VISIBLE);
				itemVie.iv_delete.setImageResource(R.drawable.delect_icon);
			}else{
				itemVie.iv_delete.setVisibility(View.INVISIBLE);
				itemVie.iv_delete.setImageBitmap(null);
			}
		}else{
			// Outside editing mode the icon is GONE regardless of deleteFlag.
			itemVie.iv_delete.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
