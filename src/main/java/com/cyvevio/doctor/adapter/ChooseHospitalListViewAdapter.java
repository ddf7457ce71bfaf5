/*
 * Turns Hospital entities into list rows that show the hospital name, recycling rows and caching
 * their TextView in a holder set as the row tag.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Hospital;

import com.cyvevio.doctor.R;

import java.util.List;

public class ChooseHospitalListViewAdapter extends ArrayAdapter<Hospital> {
    private LayoutInflater inflater;
    private int itemLayout;

    public ChooseHospitalListViewAdapter(Context context, int resource, List<Hospital> objects) {
        super(context, resource, objects);
        itemLayout = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView iv;
        // getItem indexes the list handed to the constructor; the position comes from the list
        // view and lies within getCount.
        final Hospital hospital = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            iv = new itemView();
            iv.tv_hospital = (TextView)  convertView.findViewById(R.id.tv_hospital);
            convertView.setTag(iv);
        } else {
            iv = (itemView) convertView.getTag();
        }

        // getName supplies the displayed text; it is reapplied on every bind because recycled rows
        // keep their old text.
        iv.tv_hospital.setText(hospital.getName());
        return convertView;
    }

    static class itemView
    {
        TextView tv_hospital;
    }
}
