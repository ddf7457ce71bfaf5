/*
 * Lists PatientBookDetail records, each with a picture, visit time and contents text, using
 * recycled rows and a tagged view holder. Tapping a row's picture opens PhotoViewActivity_ with
 * that picture's URL.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.PatientBookDetail;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.PhotoViewActivity_;

import java.util.List;

public class BrowseRecordListViewAdapter extends ArrayAdapter<PatientBookDetail> {
    private LayoutInflater inflater;
    private int itemLayout;

    public BrowseRecordListViewAdapter(Context context, int resource, List<PatientBookDetail> objects) {
        super(context, resource, objects);
        itemLayout = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView iv;
        // Declared final so the picture's click listener can capture this row's record.
        final PatientBookDetail detail = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            iv = new itemView();
            iv.iv_picUrl = (ImageView) convertView.findViewById(R.id.iv_picUrl);
            iv.tv_jiuzhenTime = (TextView) convertView.findViewById(R.id.tv_jiuzhenTime);
            iv.tv_contents = (TextView) convertView.findViewById(R.id.tv_contents);
            convertView.setTag(iv);
        } else {
            iv = (itemView) convertView.getTag();
        }

        Tools.setImage(detail.getPicUrl(), iv.iv_picUrl);
        // The listener is attached on every bind so a recycled row's picture opens the current
        // record's URL rather than the one the row was first created for.
        iv.iv_picUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                // The URL travels under the key "url", which the photo screen has to read with the
                // same key.
                bundle.putString("url",detail.getPicUrl());
                Intent intent = PhotoViewActivity_.intent(getContext()).get().putExtras(bundle);
                // Started from the adapter's context, which therefore has to be able to launch
                // activities, since no new-task flag is added.
                getContext().startActivity(intent);
            }
        });
        iv.tv_jiuzhenTime.setText(detail.getJiuzhenTime());
        iv.tv_contents.setText(detail.getContents());
        return convertView;
    }

    static class itemView
    {
        ImageView iv_picUrl;
        TextView tv_jiuzhenTime;
        TextView tv_contents;
    }
}
