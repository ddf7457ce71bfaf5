/*
 * Lists canned quick-reply messages, with a per-row delete icon. The optionFlag field puts the
 * whole list into or out of delete mode. In delete mode, each reply's own deleteFlag decides
 * whether its icon shows. The flag is read only in getView, so a change takes effect as each row
 * is next bound.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.QuickReply;

import com.cyvevio.doctor.R;

import java.util.List;

public class QuickReplyListViewAdapter extends ArrayAdapter<QuickReply> {

	private LayoutInflater inflater;
	private int itemLayout;
	/**
	 * 是否处于删除处理
	 */
	private boolean optionFlag=false;
	
	public boolean isOptionFlag() {
		return optionFlag;
	}

	/**
	 * Only stores the flag. Rows already on screen keep their old look until they are bound again.
	 */
	public void setOptionFlag(boolean optionFlag) {
		this.optionFlag = optionFlag;
	}

	public QuickReplyListViewAdapter(Context context, int itemLayout, List<QuickReply> list) {
		super(context, itemLayout, list);
		this.itemLayout = itemLayout;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuickReply reply=getItem(position);
		itemView item;
		if(convertView==null){
			convertView=inflater.inflate(itemLayout,null);
			item=new itemView();
			item.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
			item.iv_delete=(ImageView)convertView.findViewById(R.id.iv_delete);
			convertView.setTag(item);
		}else{
			item=(itemView)convertView.getTag();
		}
		
		item.tv_content.setText(reply.messsage);
		// There are three states. In delete mode a marked reply shows the icon. In delete mode an
		// unmarked reply is INVISIBLE, so it still takes up space and the text stays aligned.
		// Outside delete mode the icon is GONE and takes up no space.
		if(optionFlag){//处于删除处理
			if(reply.deleteFlag){//选中删除
				item.iv_delete.setVisibility(View.VISIBLE);
				item.iv_delete.setImageResource(R.drawable.delect_icon);
			}else{
				item.iv_delete.setVisibility(View.INVISIBLE);
				// The image is cleared, so a recycled row does not hold the delete drawable while
				// hidden.
				item.iv_delete.setImageBitmap(null);
			}
		}else{
			item.iv_delete.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	static class itemView{
		TextView tv_content;
		ImageView iv_delete;
	}
}
