/*
 * Shows Province entities as rows with the province name from getProName, recycling rows and
 * keeping their TextView in a holder attached as the tag.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Province;

import com.cyvevio.doctor.R;

import java.util.List;

public class ChooseProvinceListViewAdapter extends ArrayAdapter<Province> {
    private LayoutInflater inflater;
    private int itemLayout;

    public ChooseProvinceListViewAdapter(Context context, int resource, List<Province> objects) {
        super(context, resource, objects);
        itemLayout = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView iv;
        final Province province = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            iv = new itemView();
            iv.tv_province = (TextView)  convertView.findViewById(R.id.tv_province);
            convertView.setTag(iv);
        } else {
            // Within this adapter a recycled row's tag is always an itemView, because every
            // inflated row gets one before it is returned.
            iv = (itemView) convertView.getTag();
        }

        // Rewritten on every bind so a reused row never shows a stale province.
        iv.tv_province.setText(province.getProName());
        return convertView;
    }

    static class itemView
    {
        TextView tv_province;
    }
}
