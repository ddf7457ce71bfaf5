/*
 * Lists Combo entries as rows with a number and a money amount, both converted to strings before
 * display, recycling rows through a tagged view holder.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Combo;

import com.cyvevio.doctor.R;

import java.util.List;

public class ComboListViewAdapter extends ArrayAdapter<Combo> {
    private LayoutInflater inflater;
    private int itemLayout;

    public ComboListViewAdapter(Context context, int resource, List<Combo> objects) {
        super(context, resource, objects);
        itemLayout = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView iv;
        final Combo combo = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            iv = new itemView();
            iv.tv_number = (TextView)  convertView.findViewById(R.id.tv_number);
            iv.tv_money = (TextView)  convertView.findViewById(R.id.tv_money);
            convertView.setTag(iv);
        } else {
            iv = (itemView) convertView.getTag();
        }
        // Appending an empty string turns the number into a String, so setText shows it as text
        // rather than taking a numeric value as a string resource id.
        iv.tv_number.setText(combo.getNumber()+"");
        // The cast binds to getMoney() before the concatenation and drops any fraction toward
        // zero, so 19.9 would display as 19.
        iv.tv_money.setText((int)combo.getMoney()+"");
        return convertView;
    }

    static class itemView
    {
        TextView tv_number;
        TextView tv_money;
    }
}
