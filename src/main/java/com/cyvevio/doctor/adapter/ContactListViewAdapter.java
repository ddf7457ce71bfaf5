/*
 * Lists doctor contacts, each with an avatar and a real name. The value from getBitmap() on each
 * DoctorContact is used as a drawable resource id. It is decoded on every bind, passed through
 * Tools.toRoundCorner and shown in iv_logo. Rows are recycled through an itemView holder kept in
 * the view tag.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.DoctorContact;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;

import java.util.List;

public class ContactListViewAdapter extends ArrayAdapter<DoctorContact> {
    /**
     * 定义布局
     */
    private int itemLayout;
    private LayoutInflater inflater;

    static class itemView {
        TextView tv_realname;
        ImageView iv_logo;
    }

    public ContactListViewAdapter(Context context, int itemLayout,
                                  List<DoctorContact> listItem) {
        super(context, itemLayout, listItem);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoctorContact doctorContact = getItem(position);
        itemView itemVie;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            itemVie = new itemView();
            itemVie.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            // The name view is found under R.id.tv_name even though the holder field is called
            // tv_realname.
            itemVie.tv_realname = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(itemVie);
        } else {
            itemVie = (itemView) convertView.getTag();
        }
        // Decoding runs on every getView call with no cache. If it yields null, iv_logo is left
        // untouched, so a recycled row keeps the previous contact's avatar.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), doctorContact.getBitmap());
        if (bitmap != null) {
            Bitmap rounded = Tools.toRoundCorner(bitmap, 0);
            itemVie.iv_logo.setImageBitmap(rounded);
        }
        itemVie.tv_realname.setText(doctorContact.getRealname());
        return convertView;
    }

}
