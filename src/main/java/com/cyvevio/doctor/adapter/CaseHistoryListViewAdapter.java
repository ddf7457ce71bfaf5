/*
 * Displays PatientBookList entries as simple rows showing only each book's title, recycling
 * inflated rows through a view holder kept in the row's tag.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.PatientBookList;

import com.cyvevio.doctor.R;

import java.util.List;

public class CaseHistoryListViewAdapter extends ArrayAdapter<PatientBookList> {
    private LayoutInflater inflater;
    private int itemLayout;

    public CaseHistoryListViewAdapter(Context context, int resource, List<PatientBookList> objects) {
        super(context, resource, objects);
        itemLayout = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView iv;
        final PatientBookList book = getItem(position);

        // Views are looked up by id only for freshly inflated rows; recycled rows reuse the cached
        // TextView from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            iv = new itemView();
            iv.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(iv);
        } else {
            iv = (itemView) convertView.getTag();
        }

        // The title is set on every call, since a recycled row still carries the text of the book
        // it showed last.
        iv.tv_title.setText(book.getTitle());
        return convertView;
    }

    static class itemView
    {
        TextView tv_title;
    }
}
