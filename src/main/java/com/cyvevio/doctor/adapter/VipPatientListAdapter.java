/*
 * Shows VIPService items as simple rows of avatar and patient name, with no buttons. Each inflated
 * row's ImageView and TextView are cached in an itemView tag. Each bind, recycled or not, hands
 * the head URL to Tools.setImageRound and sets the name.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.VIPService;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;

import java.util.List;
import java.util.Map;

public class VipPatientListAdapter extends ArrayAdapter<VIPService> {
    public static Map<Integer, Boolean> isSelected;
    private int itemLayout;
    private    LayoutInflater inflater;
    public VipPatientListAdapter(Context context, int itemLayout, List<VIPService> list){
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VIPService data = getItem(position);
        itemView view ;
        // A new row is inflated and cached only when convertView is null. Otherwise the tag's
        // holder is reused.
        if (convertView == null){
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            // The image view's layout id is iv_logo, stored in the field iv_img.
            view.iv_img = (ImageView)convertView.findViewById(R.id.iv_logo);
            view.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(view);
        }else{
            view = (itemView)convertView.getTag();
        }
        // Both views are set on every bind, so nothing from a recycled row's earlier item remains.
        Tools.setImageRound(data.getHeadUrl(),view.iv_img);
        view.tv_name.setText(data.getRealname());
        return convertView;
    }

    /**
     * Holder for one row's two child views, kept as the row's tag.
     */
    static class itemView{
        ImageView iv_img;        //图片
        TextView tv_name;       //病人名字
    }
}
