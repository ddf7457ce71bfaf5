/*
 * Shows VIPService items as rows with an avatar, a name, and accept and decline buttons. The
 * avatar comes from passing the head URL and ImageView to Tools.setImageRound. Each button
 * forwards the row's position to accept or decline on the Option supplied to the constructor,
 * leaving any change to the list to that caller. Child views are cached once per inflated row in
 * an itemView tag, and every bind resets the avatar, name and both listeners.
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

import cn.britenor.android.library.movingdoctor.entity.VIPService;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;

import java.util.List;
import java.util.Map;

public class VipServiceLvAdapter extends ArrayAdapter<VIPService> {
    private int itemLayout;
    private    LayoutInflater inflater;
    /**
     * Receives accept and decline taps. It is assigned only in the constructor.
     */
    private Option option;
    public static Map<Integer, Boolean> isSelected;

    public VipServiceLvAdapter(Context context, int itemLayout, List<VIPService> vipServices,Option option){
        super(context, itemLayout, vipServices);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
        this.option = option;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VIPService vipService = getItem(position);
        itemView view ;
        // Only a missing convertView triggers inflation and lookup. Recycled rows reuse the tagged
        // holder.
        if (convertView == null){
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.iv_headurl = (ImageView)convertView.findViewById(R.id.iv_headurl);
            view.tv_realname = (TextView)convertView.findViewById(R.id.tv_realname);
            view.btn_accept = (Button)convertView.findViewById(R.id.btn_accept);
            view.btn_decline = (Button)convertView.findViewById(R.id.btn_decline);
            convertView.setTag(view);
        }else{
            view = (itemView)convertView.getTag();
        }
        // The avatar is requested again on each bind, so a recycled row shows the current item's
        // image.
        Tools.setImageRound(vipService.getHeadUrl(),view.iv_headurl);
        view.tv_realname.setText(vipService.getRealname());
        // Listeners are replaced on every bind so a reused row reports its current position.
        // position must be final for the anonymous classes to capture it.
        view.btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.accept(position);
            }
        });
        view.btn_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.decline(position);
            }
        });
        return convertView;
    }

    static class itemView{
        ImageView iv_headurl;        //头像
        TextView tv_realname;       //姓名
        Button btn_accept;           //接受
        Button btn_decline;         //拒绝
    }

    /**
     * Row-button callbacks. Each receives the adapter position of the tapped row.
     */
    public interface Option{
        public void accept(int position);
        public void decline(int position);
    }
}
