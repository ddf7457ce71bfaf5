/*
 * Shows AddSchedule entries as grid cells whose text is the part-time label and whose background
 * colour marks whether the slot is chosen. Cells are recycled through a view holder stored in each
 * cell's tag.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.AddSchedule;

import com.cyvevio.doctor.R;

import java.util.List;
import java.util.Map;

public class AddScheduleGridViewAdapter extends ArrayAdapter<AddSchedule> {
    private LayoutInflater inflater;
    private int itemLayout;
    public static Map<Integer, Boolean> isSelected;

    public AddScheduleGridViewAdapter(Context context, int resource, List<AddSchedule> objects) {
        super(context, resource, objects);
        itemLayout = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView iv;
        // getItem reads from the list passed to the constructor, so changing an entry's choose
        // flag and notifying the adapter recolours that cell.
        final AddSchedule schedule = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            iv = new itemView();
            iv.tv_partTime = (TextView) convertView.findViewById(R.id.tv_partTime);
            convertView.setTag(iv);
        } else {
            iv = (itemView) convertView.getTag();
        }

        // Both colours are set explicitly because a recycled cell keeps the background of whatever
        // slot it showed before.
        if(schedule.isChoose()){
            iv.tv_partTime.setBackgroundColor(getContext().getResources().getColor(R.color.theme_time_on));
        }
        else {
            iv.tv_partTime.setBackgroundColor(getContext().getResources().getColor(R.color.theme_time_off));
        }
        iv.tv_partTime.setText(schedule.getPartTime());
        return convertView;
    }

    static class itemView
    {
        TextView tv_partTime;
    }
}
