/*
 * Lists patients for selection, and each row shows a round avatar, the real name and a checkbox.
 * The checkbox state comes from the patient's isChoose flag every time the row is bound, so the
 * RemindPatient items, not the views, hold the selection. Rows are recycled through a holder kept
 * in the view tag.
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

public class PatientSelectListViewAdapter extends ArrayAdapter<RemindPatient> {

    private LayoutInflater inflater;
    private int itemLayout;

    public PatientSelectListViewAdapter(Context context, int itemLayout, List<RemindPatient> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemindPatient patient = getItem(position);

        itemView item;
        // The three child views are looked up once, when a new row is inflated. A recycled row
        // supplies them through its tag.
        if(convertView==null){
            convertView= inflater.inflate(itemLayout,null);
            item=new itemView();
            item.iv_headurl=(ImageView)convertView.findViewById(R.id.iv_headurl);
            item.tv_realname=(TextView)convertView.findViewById(R.id.tv_realname);
            item.cb_selector=(CheckBox)convertView.findViewById(R.id.cb_selector);
            convertView.setTag(item);
        }else{
            item=(itemView)convertView.getTag();
        }
        // The box is set from the model on each bind. A tick that the user makes but that is never
        // written back to the patient is lost when the row is rebound, for example after
        // scrolling.
        item.cb_selector.setChecked(patient.isChoose());
        Tools.setImageRound(patient.getHeadUrl(), item.iv_headurl);
        item.tv_realname.setText(patient.getRealname());

        return convertView;
    }


    static class itemView{
        ImageView iv_headurl;
        TextView tv_realname;
        CheckBox cb_selector;
    }
}
