/*
 * Presents Office entities as rows with the office name, inflating each row once and afterwards
 * reusing it with the TextView held in a tagged holder.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Office;

import com.cyvevio.doctor.R;

import java.util.List;

public class ChooseOfficeListViewAdapter extends ArrayAdapter<Office> {
    private LayoutInflater inflater;
    private int itemLayout;

    /**
     * The inflater is obtained once from the context, so getView does not fetch one per row.
     */
    public ChooseOfficeListViewAdapter(Context context, int resource, List<Office> objects) {
        super(context, resource, objects);
        itemLayout = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView iv;
        final Office office = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            iv = new itemView();
            iv.tv_office = (TextView)  convertView.findViewById(R.id.tv_office);
            convertView.setTag(iv);
        } else {
            iv = (itemView) convertView.getTag();
        }

        // Set on every call since recycled rows still carry the previous office's name.
        iv.tv_office.setText(office.getName());
        return convertView;
    }

    static class itemView
    {
        TextView tv_office;
    }
}
