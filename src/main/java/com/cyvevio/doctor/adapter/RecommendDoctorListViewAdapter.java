/*
 * Lists doctors who can be recommended. Each row shows a round avatar, the name, the office and
 * the ability text, along with an invite checkbox. The checkbox mirrors the Request item's
 * isChoose flag on every bind, which keeps the selection in the model items. Rows reuse their
 * child views through a holder kept in the view tag.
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

import cn.britenor.android.library.movingdoctor.entity.Request;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;

import java.util.List;

public class RecommendDoctorListViewAdapter extends ArrayAdapter<Request> {

    private LayoutInflater inflater;
    private int itemLayout;

    public RecommendDoctorListViewAdapter(Context context, int itemLayout, List<Request> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Request doctor = getItem(position);

        itemView item;
        // All five child views are looked up once per inflated row. Recycled rows get them back
        // from the tag.
        if(convertView==null){
            convertView= inflater.inflate(itemLayout,null);
            item=new itemView();
            item.iv_headurl=(ImageView)convertView.findViewById(R.id.iv_headurl);
            item.tv_realname=(TextView)convertView.findViewById(R.id.tv_realname);
            item.cb_invite =(CheckBox)convertView.findViewById(R.id.cb_invite);
            item.tv_office=(TextView)convertView.findViewById(R.id.tv_office);
            item.tv_ability=(TextView)convertView.findViewById(R.id.tv_ability);

            convertView.setTag(item);
        }else{
            item=(itemView)convertView.getTag();
        }
        // Set from the model each time the row is bound, because a recycled row's checkbox would
        // otherwise keep the previous doctor's state.
        item.cb_invite .setChecked(doctor.isChoose());
        Tools.setImageRound(doctor.getHeadUrl(), item.iv_headurl);
        item.tv_realname.setText(doctor.getRealname());
        // Office and ability are shown as plain text straight from the Request item, with no
        // formatting.
        item.tv_office.setText(doctor.getOffice());
        item.tv_ability.setText(doctor.getAbility());

        return convertView;
    }


    static class itemView{
        ImageView iv_headurl;
        TextView tv_realname;
        CheckBox cb_invite;
        TextView tv_office;
        TextView tv_ability;

    }
}
