/*
 * Shows contact people, each row holding a real name and a phone number from ContactPeople. Rows
 * are inflated once from the given layout and then recycled. An itemView holder kept in the view
 * tag means later binds only set the two texts.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.ContactPeople;

import com.cyvevio.doctor.R;

import java.util.List;

public class ContactPeopleListViewAdapter extends ArrayAdapter<ContactPeople> {
    /**
     * 定义布局
     */
    private int itemLayout;
    private LayoutInflater inflater;

    /**
     * Holds a row's two text views so recycled rows skip findViewById.
     */
    static class itemView {
        TextView tv_realname;
        TextView tv_phone_number;
    }

    public ContactPeopleListViewAdapter(Context context, int itemLayout,
                                        List<ContactPeople> listItem) {
        super(context, itemLayout, listItem);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactPeople contactPeople = getItem(position);
        itemView itemVie;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            itemVie = new itemView();
            itemVie.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            itemVie.tv_phone_number = (TextView) convertView.findViewById(R.id.tv_phone_number);
            convertView.setTag(itemVie);
        } else {
            itemVie = (itemView) convertView.getTag();
        }
        // Both texts are set on every bind, so a recycled row never keeps the previous person's
        // name or number.
        itemVie.tv_realname.setText(contactPeople.getRealname());
        itemVie.tv_phone_number.setText(contactPeople.getPhone());
        return convertView;
    }

}
