/*
 * Shows VIPService items as rows with an avatar, a name, and buttons to send a message or a
 * service reminder. The avatar is set by passing the item's head URL and the row's ImageView to
 * Tools.setImageRound. Each tap calls sendMsg or remind on the Option given to the constructor,
 * passing the row's position. Child views are cached in an itemView tag once per inflated row, and
 * listeners are attached again on every bind.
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

public class VipPatientLVAdapter extends ArrayAdapter<VIPService> {
    private LayoutInflater inflater;
    private int itemLayout;
    /**
     * Receives send-message and remind taps. It is assigned only in the constructor.
     */
    private Option option;
    public static Map<Integer, Boolean> isSelected;

    public VipPatientLVAdapter(Context context, int itemLayout, List<VIPService> vipServices, Option option) {
        super(context, itemLayout, vipServices);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
        this.option = option;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VIPService vipService = getItem(position);
        itemView view;
        // Only a missing convertView leads to inflation. A recycled row supplies its cached holder
        // through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
            view.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            view.btn_send_msg = (Button) convertView.findViewById(R.id.btn_send_msg);
            view.btn_remind = (Button) convertView.findViewById(R.id.btn_remind);
            convertView.setTag(view);
        } else {
            view = (itemView) convertView.getTag();
        }
        // The avatar is requested again on every bind, so a recycled row's image is replaced for
        // the current item.
        Tools.setImageRound(vipService.getHeadUrl(), view.iv_headurl);
        view.tv_realname.setText(vipService.getRealname());
        // New listeners on each bind keep a recycled row from reporting an old position. position
        // is final for capture by the anonymous classes.
        view.btn_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.sendMsg(position);
            }
        });
        view.btn_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.remind(position);
            }
        });
        return convertView;
    }

    static class itemView {
        ImageView iv_headurl;        //头像
        TextView tv_realname;       //姓名
        Button btn_send_msg;           //发消息
        Button btn_remind;         //服务提醒
    }

    /**
     * Callbacks for the two row buttons, each given the adapter position of the tapped row.
     */
    public interface Option {
        public void sendMsg(int position);

        public void remind(int position);
    }
}
