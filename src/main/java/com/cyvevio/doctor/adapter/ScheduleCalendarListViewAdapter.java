/*
 * Shows a list of Schedule entries as rows of time period, title and contact. getView inflates a
 * row only when no recycled one is offered and keeps its three TextViews in an itemView tag. It
 * then fills the TextViews from the Schedule at that position.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Schedule;

import com.cyvevio.doctor.R;

import java.util.List;

public class ScheduleCalendarListViewAdapter extends ArrayAdapter<Schedule> {
    private int itemLayout;
    private LayoutInflater inflater;

    public ScheduleCalendarListViewAdapter(Context context, int itemLayout, List<Schedule> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Schedule schedule = getItem(position);
        itemView view;
        // Recycled rows reuse the cached views. All three texts are overwritten on each bind, so
        // no text from an earlier item is left behind.
        if (convertView == null) {
            // A null parent means the layout_* attributes on the row's root are not applied.
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.tv_partTime = (TextView) convertView.findViewById(R.id.tv_partTime);
            view.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            view.tv_linkman = (TextView) convertView.findViewById(R.id.tv_linkman);
            convertView.setTag(view);
        } else {
            view = (itemView) convertView.getTag();
        }
        view.tv_partTime.setText(schedule.getPartTime());
        view.tv_title.setText(schedule.getTitle());
        view.tv_linkman.setText(schedule.getLinkman());
        return convertView;
    }

    /**
     * Holds one row's looked-up child views. It is stored as the row's tag so findViewById runs
     * once per inflated row.
     */
    static class itemView {
        TextView tv_partTime;       //时间段
        TextView tv_title;          //标题
        TextView tv_linkman;        //联系人
    }

}
