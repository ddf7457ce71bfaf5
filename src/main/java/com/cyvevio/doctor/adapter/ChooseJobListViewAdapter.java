/*
 * Binds Job entities to rows displaying each job's name, using a view holder cached in the row tag
 * so recycled rows skip view lookups.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Job;

import com.cyvevio.doctor.R;

import java.util.List;

public class ChooseJobListViewAdapter extends ArrayAdapter<Job> {
    private LayoutInflater inflater;
    private int itemLayout;

    public ChooseJobListViewAdapter(Context context, int resource, List<Job> objects) {
        super(context, resource, objects);
        itemLayout = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView iv;
        final Job job = getItem(position);

        // Only when the list offers no row to reuse is the layout inflated and its TextView looked
        // up, once per new row.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            iv = new itemView();
            iv.tv_job= (TextView) convertView.findViewById(R.id.tv_job);
            convertView.setTag(iv);
        } else {
            iv = (itemView) convertView.getTag();
        }

        // Overwrites the text on every call, replacing whatever job a recycled row showed before.
        iv.tv_job.setText(job.getName());
        return convertView;
    }

    static class itemView
    {
        TextView tv_job;
    }
}
