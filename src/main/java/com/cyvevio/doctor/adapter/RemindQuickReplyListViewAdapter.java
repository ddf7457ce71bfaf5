/*
 * Binds a list of RemindQuickReply items to rows that show each item's message and a delete icon.
 * A mode flag, changed through setOptionFlag, controls the icon column: when the flag is off the
 * icon is hidden, and when it is on the icon is shown only for items whose deleteFlag is set.
 * getView reads both the flag and each item's deleteFlag every time it binds a row, so a change
 * shows up only when rows are bound again.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.RemindQuickReply;

import com.cyvevio.doctor.R;

import java.util.List;

public class RemindQuickReplyListViewAdapter extends ArrayAdapter<RemindQuickReply> {
    private int itemLayout;
    private LayoutInflater inflater;
    /**
     * When false, every row's delete icon is GONE and takes no space. When true, rows keep the
     * icon's space and show it only for items with deleteFlag set.
     */
    private boolean optionFlag = false;//是否操作

    public RemindQuickReplyListViewAdapter(Context context, int itemLayout, List<RemindQuickReply> list) {
        super(context, itemLayout, list);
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
        itemView view;
        RemindQuickReply remindQuickReply = getItem(position);
        // A row is inflated only when the list offers no recycled view, and its children are
        // cached in an itemView tag. A recycled row brings the previous item's state with it, so
        // every view below is set again on each bind.
        if (convertView == null) {
            // With a null parent, the layout_* attributes on the row's root element are not
            // applied.
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            view.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(view);
        } else {
            view = (itemView) convertView.getTag();
        }
        view.tv_content.setText(remindQuickReply.messsage);
        if (optionFlag) {         //需要操作
            if (remindQuickReply.deleteFlag) { //选中状态
                view.iv_delete.setVisibility(View.VISIBLE);
                view.iv_delete.setImageResource(R.drawable.delect_icon);
            } else {                       //没有选中状态
                // INVISIBLE keeps the icon's space, so unselected rows stay aligned with selected
                // ones while the mode is on. Clearing the image also drops the icon a recycled row
                // may still hold.
                view.iv_delete.setVisibility(View.INVISIBLE);
                view.iv_delete.setImageBitmap(null);
            }
        } else {
            // GONE drops the icon's space entirely outside the mode.
            view.iv_delete.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class itemView {
        TextView tv_content;
        ImageView iv_delete;
    }
}
