/*
 * Lists RecommendDoctor entries with a round avatar, name, office, ability and a cancel button,
 * recycling rows through a tagged view holder. Pressing a row's cancel button passes that row's
 * position to the Option callback given to the constructor, which decides what cancelling means;
 * the adapter itself does not change the list.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.RecommendDoctor;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;

import java.util.List;

public class AttentionDoctorListViewAdapter extends ArrayAdapter<RecommendDoctor> {
    private LayoutInflater inflater;
    private int itemLayout;
    private Option option= null;

    /**
     * Callback supplied by the owner; cancle receives the adapter position of the row whose button
     * was pressed.
     */
    public interface Option{
        public void cancle(int position);
    }

    public AttentionDoctorListViewAdapter(Context context, int resource, List<RecommendDoctor> objects, Option Option) {
        super(context, resource, objects);
        itemLayout = resource;
        inflater = LayoutInflater.from(context);
        this.option = Option;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        itemView iv;
        RecommendDoctor doctor = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            iv = new itemView();
            iv.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
            iv.tv_realname = (TextView)  convertView.findViewById(R.id.tv_realname);
            iv.tv_office = (TextView)  convertView.findViewById(R.id.tv_office);
            iv.tv_ability = (TextView)  convertView.findViewById(R.id.tv_ability);
            iv.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
            convertView.setTag(iv);
        } else {
            iv = (itemView) convertView.getTag();
        }

        Tools.setImageRound(doctor.getHeadUrl(), iv.iv_headurl);
        iv.tv_realname.setText(doctor.getRealname());
        iv.tv_office.setText(doctor.getOffice());
        iv.tv_ability.setText(doctor.getAbility());
        // A new listener replaces the old one on every bind, so a recycled button reports the
        // position it shows now: a row first used for position 2 and rebound for position 7
        // reports 7.
        iv.btn_cancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The callback gets only the position, not the doctor, so the owner resolves it
                // against its own list.
                option.cancle(position);
            }

        });
        return convertView;
    }

    static class itemView
    {
        ImageView iv_headurl;
        TextView tv_realname;
        TextView tv_office;
        TextView tv_ability;
        Button btn_cancel;
    }
}
