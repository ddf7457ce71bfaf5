/*
 * Lists patients who have reminders, showing each one's round avatar, real name and reminder
 * count. Each row is filled from getter methods on the RemindPatient item every time it is bound.
 * Child views are kept in a holder stored in the view tag, so a recycled row skips the lookups.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.RemindPatient;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;

import java.util.List;

public class RemindPatientListViewAdapter extends ArrayAdapter<RemindPatient> {

    private LayoutInflater inflater;
    private int itemLayout;

    public RemindPatientListViewAdapter(Context context, int itemLayout, List<RemindPatient> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemindPatient patient = getItem(position);

        itemView item;
        // The child views are looked up only when a new row is inflated. Every one is rebound
        // below.
        if(convertView==null){
            convertView= inflater.inflate(itemLayout,null);
            item=new itemView();
            item.iv_headurl=(ImageView)convertView.findViewById(R.id.iv_headurl);
            item.tv_realname=(TextView)convertView.findViewById(R.id.tv_realname);
            item.tv_tipCount=(TextView)convertView.findViewById(R.id.tv_tipCount);
            convertView.setTag(item);
        }else{
            item=(itemView)convertView.getTag();
        }
        Tools.setImageRound(patient.getHeadUrl(), item.iv_headurl);
        item.tv_realname.setText(patient.getRealname());
        // The count is joined with an empty string so that the CharSequence form of setText is
        // called. Passing a bare int would choose the overload that treats the number as a string
        // resource id.
        item.tv_tipCount.setText(patient.getTipCount()+"");
        return convertView;
    }

    static class itemView{
        ImageView iv_headurl;
        TextView tv_realname;
        TextView tv_tipCount;
    }
}
