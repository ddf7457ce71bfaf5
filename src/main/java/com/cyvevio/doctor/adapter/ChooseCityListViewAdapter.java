/*
 * Adapts City entities into single-text rows showing the city name, reusing rows recycled by the
 * list along with the TextView cached in the row tag.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.City;

import com.cyvevio.doctor.R;

import java.util.List;

public class ChooseCityListViewAdapter extends ArrayAdapter<City> {
    private LayoutInflater inflater;
    private int itemLayout;

    /**
     * The resource id is kept for inflating rows and is also passed to ArrayAdapter, which keeps
     * the given list as its backing data.
     */
    public ChooseCityListViewAdapter(Context context, int resource, List<City> objects) {
        super(context, resource, objects);
        itemLayout = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView iv;
        final City city = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            iv = new itemView();
            iv.tv_city = (TextView)  convertView.findViewById(R.id.tv_city);
            convertView.setTag(iv);
        } else {
            iv = (itemView) convertView.getTag();
        }

        iv.tv_city.setText(city.getCityName());
        return convertView;
    }

    /**
     * Holder caching the row's TextView so that rebinding avoids a findViewById on every call.
     */
    static class itemView
    {
        TextView tv_city;
    }
}
