/*
 * Lists SystemMsg items as rows with title, contents, creation time and a read button. The button
 * shows only while a message's read status is not 1. A click passes the row's position to the
 * Option given at construction, and the adapter itself changes no message. After that caller
 * updates the status, the button hides only once the row is bound again.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.SystemMsg;

import com.cyvevio.doctor.R;

import java.util.List;

public class SystemMsgListViewAdapter extends ArrayAdapter<SystemMsg> {
    private int itemLayout;
    private LayoutInflater inflater;
    /**
     * Receives the read-button clicks. It is set once, in the constructor.
     */
    private Option option = null;

    public SystemMsgListViewAdapter(final Context context, int itemLayout, List<SystemMsg> list,Option option) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
        this.option = option;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SystemMsg msg = getItem(position);
        itemView view;
        if (convertView == null) {
            // New rows are inflated and their children cached in the tag. Recycled rows reuse that
            // holder, so every view is reset below.
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            view.tv_createTime = (TextView) convertView.findViewById(R.id.tv_createTime);
            view.tv_contents = (TextView) convertView.findViewById(R.id.tv_contents);
            view.btn_read = (Button) convertView.findViewById(R.id.btn_read);
            view.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
            convertView.setTag(view);
        } else {
            view = (itemView) convertView.getTag();
        }
        view.tv_title.setText(msg.getTitle());
        view.tv_contents.setText(msg.getContents());
        view.tv_createTime.setText(msg.getCreateTime());
        // Only status 1 hides the button. Any other value, such as 0, shows it.
        if (msg.getReadStatus() == 1) {     //已读
            view.btn_read.setVisibility(View.GONE);
        } else {                            //未读
            view.btn_read.setVisibility(View.VISIBLE);
        }
        // A fresh listener is attached on each bind, so a recycled row reports its current
        // position and not the one it was first built for. position is final so the anonymous
        // class can capture it.
        view.btn_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.readMessage(position);
            }
        });
        return convertView;
    }

    static class itemView {
        TextView tv_title;
        TextView tv_createTime;
        TextView tv_contents;
        Button btn_read;
        ImageView iv_flag;
    }

    /**
     * Implemented by the list's owner. readMessage gets the adapter position of the row whose
     * button was tapped.
     */
    public interface Option {
        public void readMessage(int position);
    }
}
