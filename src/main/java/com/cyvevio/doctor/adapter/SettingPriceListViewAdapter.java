/*
 * Shows SettingPrice items as rows of doctor type and amount. Each row's two TextViews are looked
 * up once when it is inflated and cached in an itemView tag. Every bind, fresh or recycled, then
 * fills them from the item at that position.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.SettingPrice;

import com.cyvevio.doctor.R;

import java.util.List;

public class SettingPriceListViewAdapter extends ArrayAdapter<SettingPrice> {
    private int itemLayout;
    private LayoutInflater inflater;

    public SettingPriceListViewAdapter(Context context, int itemLayout, List<SettingPrice> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingPrice settingPrice = getItem(position);
        itemView view;
        // Only a missing convertView causes inflation. Otherwise the holder comes from the
        // recycled row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.tv_doctor_type = (TextView) convertView.findViewById(R.id.tv_doctor_type);
            view.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(view);
        } else {
            view = (itemView) convertView.getTag();
        }
        view.tv_doctor_type.setText(settingPrice.getDoctorType());
        // Appending an empty string converts getMoney() to its text form. An int given straight to
        // setText would be read as a resource id.
        view.tv_money.setText(settingPrice.getMoney() + "");
        return convertView;
    }

    static class itemView {
        TextView tv_doctor_type;
        TextView tv_money;
    }

}
