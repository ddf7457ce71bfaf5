/*
 * Lists contacts, showing each one's round avatar and real name. It reads the public headUrl and
 * realname fields of each Contact directly. Rows are recycled by keeping the avatar and name views
 * in a holder stored in the view tag.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Contact;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;

import java.util.List;
import java.util.Map;

public class PatientListViewAdapter extends ArrayAdapter<Contact> {

    private LayoutInflater inflater;
    private int itemLayout;
    public static Map<Integer,Boolean> isSelected;
    public PatientListViewAdapter(Context context, int itemLayout, List<Contact> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Contact contact=getItem(position);
        itemView item;
        // A new view and holder are created only when the list offers none to reuse. Both views
        // are fully rebound below, so recycled rows never show an earlier contact.
        if(convertView==null){
            convertView=inflater.inflate(itemLayout,null);
            item=new itemView();
            item.iv_logo=(ImageView)convertView.findViewById(R.id.iv_peer_pic);
            item.tv_title=(TextView)convertView.findViewById(R.id.tv_peer);
            convertView.setTag(item);
        }else{
            item=(itemView)convertView.getTag();
        }
        // Tools.setImageRound loads the avatar from the contact's URL into the image view.
        Tools.setImageRound(contact.headUrl, item.iv_logo);
        item.tv_title.setText(contact.realname);
        return convertView;
    }

    static class itemView{
        ImageView iv_logo;
        TextView tv_title;
    }
}
