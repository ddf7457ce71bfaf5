/*
 * Renders District entities as rows carrying only the district name from getDisName, inflating
 * each row once and reusing it through a holder kept in its tag.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.District;

import com.cyvevio.doctor.R;

import java.util.List;

public class ChooseDistrictListViewAdapter extends ArrayAdapter<District> {
    private LayoutInflater inflater;
    private int itemLayout;

    public ChooseDistrictListViewAdapter(Context context, int resource, List<District> objects) {
        super(context, resource, objects);
        itemLayout = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView iv;
        final District district = getItem(position);

        // Rows are inflated without a parent, so the item layout's root layout parameters are
        // dropped and the list assigns its defaults.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            iv = new itemView();
            iv.tv_district = (TextView)  convertView.findViewById(R.id.tv_district);
            convertView.setTag(iv);
        } else {
            // getTag returns the holder stored when this row was first inflated, so any view
            // passed in has to come from this adapter.
            iv = (itemView) convertView.getTag();
        }

        // Only the text changes between bindings, so nothing else on a recycled row needs
        // resetting.
        iv.tv_district.setText(district.getDisName());
        return convertView;
    }

    static class itemView
    {
        TextView tv_district;
    }
}
