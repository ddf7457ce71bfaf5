/*
 * Lists reminder items. Each row gets an icon chosen from its title, a read-state label and the
 * remark text. Only two exact title strings pick an icon, and readStatus 2 selects one label while
 * every other value selects the other. Rows are recycled through a holder held in the view tag.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.RemindMatter;

import com.cyvevio.doctor.R;

import java.util.List;

public class RemindMatterListViewAdapter extends ArrayAdapter<RemindMatter> {

    private LayoutInflater inflater;
    private int itemLayout;

    public RemindMatterListViewAdapter(Context context, int itemLayout, List<RemindMatter> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemindMatter reminderMatter = getItem(position);

        itemView item;
        if(convertView==null){
            // The views are inflated and found only when no recycled row is passed in. Otherwise
            // the holder is taken from the tag.
            convertView= inflater.inflate(itemLayout,null);
            item=new itemView();
            item.iv_headurl=(ImageView)convertView.findViewById(R.id.iv_headurl);

            item.tv_remark=(TextView)convertView.findViewById(R.id.tv_remark);
            item.tv_status=(TextView)convertView.findViewById(R.id.tv_status);
            item.iv_read=(ImageView)convertView.findViewById(R.id.iv_read);
            convertView.setTag(item);
        }else{
            item=(itemView)convertView.getTag();
        }
        // The title must match one of two fixed strings exactly to get an icon. For any other
        // title the image is left as it was.
        if(reminderMatter.getTitle().equals("某一医疗事项")){
            item.iv_headurl.setImageResource(R.drawable.time);
        }
        if(reminderMatter.getTitle().equals("医疗定期提醒")){
            item.iv_headurl.setImageResource(R.drawable.remend);
        }

        // Only the value 2 selects the first label. Every other status, including 0 or an unknown
        // code, shows the second label.
        if(reminderMatter.getReadStatus()==2){
            item.tv_status.setText("已知悉");
        }else{
            item.tv_status.setText("未知悉");
        }

        item.tv_remark.setText(reminderMatter.getRemark());
        return convertView;
    }

    static class itemView{
        ImageView iv_headurl;
        TextView tv_remark;
        TextView tv_status;
        ImageView iv_read;
    }
}
