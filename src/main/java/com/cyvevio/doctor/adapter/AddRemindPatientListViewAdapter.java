/*
 * Binds RemindPatient items to list rows showing a round avatar, the real name and a checkbox that
 * mirrors the patient's chosen flag. Each row is inflated once and then recycled, with its child
 * views cached in a holder kept as the row's tag, so views are looked up only for fresh rows.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.RemindPatient;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;

import java.util.List;

public class AddRemindPatientListViewAdapter extends ArrayAdapter<RemindPatient> {
    private LayoutInflater inflater;
    private int itemLayout;

    public AddRemindPatientListViewAdapter(Context context, int resource, List<RemindPatient> objects) {
        super(context, resource, objects);
        itemLayout = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView iv;
        final RemindPatient patient = getItem(position);

        // A null convertView means the list has no row to reuse; inflating with a null parent
        // ignores the layout root's layout parameters.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            iv = new itemView();
            iv.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
            iv.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            iv.cb_selector = (CheckBox) convertView.findViewById(R.id.cb_selector);
            convertView.setTag(iv);
        } else {
            iv = (itemView) convertView.getTag();
        }

        // All three views are rewritten on every call because a recycled row still shows the
        // previous patient; the checkbox only reflects isChoose and this adapter does not write it
        // back.
        iv.cb_selector.setChecked(patient.isChoose());
        Tools.setImageRound(patient.getHeadUrl(), iv.iv_headurl);
        iv.tv_realname.setText(patient.getRealname());
        return convertView;
    }

    static class itemView
    {
        ImageView iv_headurl;
        TextView tv_realname;
        CheckBox cb_selector;
    }
}
