/*
 * Shows PriceTemplate items as rows with a job title, a whole-number price and a checkbox. getView
 * inflates and caches a row's views only when no recycled row is given, then sets all three from
 * the item at that position. The checkbox reflects isChoose() and nothing here writes back to the
 * item when the user taps it.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.PriceTemplate;

import com.cyvevio.doctor.R;

import java.util.List;

public class SettingPriceAdapter extends ArrayAdapter<PriceTemplate> {
    private int itemLayout;
    private LayoutInflater inflater;

    public SettingPriceAdapter(Context context, int itemLayout, List<PriceTemplate> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PriceTemplate priceTemplate = getItem(position);
        itemView view;
        // New rows are inflated and their views cached in the tag. Recycled rows reuse that cache.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            view.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            view.cb_select_month = (CheckBox) convertView.findViewById(R.id.cb_select_month);
            convertView.setTag(view);
        } else {
            view = (itemView) convertView.getTag();
        }
        // The checked state is set on every bind, so a recycled row does not keep the tick of the
        // item it showed before.
        view.cb_select_month.setChecked(priceTemplate.isChoose());
        view.tv_name.setText(priceTemplate.getJobTitle());
        // The int cast drops any fraction, truncating toward zero (99.9 shows as 99). Appending an
        // empty string makes the number text, not a resource id.
        view.tv_money.setText((int) priceTemplate.getPrice() + "");
        return convertView;
    }

    static class itemView {
        TextView tv_money;
        TextView tv_name;
        CheckBox cb_select_month;
    }
}
