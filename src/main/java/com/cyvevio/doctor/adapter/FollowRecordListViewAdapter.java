/*
 * Shows follow-up records, each with an optional picture, a creation date, optional text and a
 * delete button. Tapping the picture opens PhotoViewActivity_ with the picture URL in a Bundle
 * under "url". Tapping delete hands the row position to the Option callback given to the
 * constructor, leaving removal and refresh to the caller. Rows are recycled through an itemView
 * holder in the view tag, and every bind resets the texts, visibility and both click listeners.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.FollowRecord;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.PhotoViewActivity_;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FollowRecordListViewAdapter extends ArrayAdapter<FollowRecord>{
		
	/**
	 * 定义布局
	 */
	private int itemLayout;
	private LayoutInflater inflater;
	/**
	 * Receives the position whose delete button was tapped; the adapter itself removes nothing.
	 */
	public interface  Option{
		public void delete(int position);
	}
	static class  itemView{
		ImageView iv_picUrl;
		TextView tv_createTime;
		TextView tv_contents;
		Button btn_delete;
	}
	/**
	 * Needs to be non-null whenever a delete button is tapped, because the click handler calls it
	 * directly.
	 */
	private Option option = null;
	/**
	 * Used only to format today's date for records that have no creation time.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	public FollowRecordListViewAdapter(Context context, int itemLayout,
									   List<FollowRecord> listItem, Option option) {
		super(context, itemLayout, listItem);
		this.itemLayout = itemLayout;
		this.option = option;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FollowRecord followRecord = getItem(position);
		itemView itemVie;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayout, null);
			itemVie = new itemView();
			itemVie.iv_picUrl = (ImageView) convertView.findViewById(R.id.iv_picUrl);
			itemVie.tv_createTime = (TextView)convertView.findViewById(R.id.tv_createTime);
			itemVie.tv_contents = (TextView)convertView.findViewById(R.id.tv_contents);
			itemVie.btn_delete = (Button)convertView.findViewById(R.id.btn_delete);
			convertView.setTag(itemVie);
		} else {
			itemVie = (itemView) convertView.getTag();
		}
		// The load is requested before the null check further down, which hides the view for
		// records without a URL.
		Tools.setImage(followRecord.getPicUrl(), itemVie.iv_picUrl);
		itemVie.iv_picUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url", followRecord.getPicUrl());
				// PhotoViewActivity_'s intent builder supplies the Intent; the extras carry this
				// record's URL under the key url.
				Intent intent = PhotoViewActivity_.intent(getContext()).get().putExtras(bundle);
				getContext().startActivity(intent);
			}
		});
		itemVie.btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured afresh on each bind, so after recycling the listener
				// reports the row's current position.
				option.delete(position);
			}
		});
		// A record with no creation time shows today's date in yyyy-MM-dd form, computed at bind
		// time, so it can change between redraws.
		String date = followRecord.getCreateTime() != null ? followRecord.getCreateTime() : simpleDateFormat.format(new Date());
		itemVie.tv_createTime.setText(date);
		itemVie.tv_contents.setText(followRecord.getContents());
		// Only a null URL hides the picture; an empty string still leaves it visible. The contents
		// check below uses TextUtils.isEmpty, so null and empty text both hide.
		if(followRecord.getPicUrl() == null){
			itemVie.iv_picUrl.setVisibility(View.GONE);
		}else{
			itemVie.iv_picUrl.setVisibility(View.VISIBLE);
		}
		if(TextUtils.isEmpty(followRecord.getContents())){
			itemVie.tv_contents.setVisibility(View.GONE);
		}else{
			itemVie.tv_contents.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
}
