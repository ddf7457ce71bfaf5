/*
 * Builds one row per appointment request, showing the requester's round avatar, coloured name,
 * description, a VIP badge and one tappable text line per offered time slot. Taps on a slot line
 * and on the four buttons are passed to the Option given to the constructor, along with the row
 * position, and that Option decides what happens. The adapter also keeps listDate, which the
 * caller reads through getListDate. It is seeded with one current-date string per item and grows
 * by the date part of every tapped slot line. Row views are reused through a holder object stored
 * in each view's tag.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.OrderTime;
import cn.britenor.android.library.movingdoctor.entity.WhatTime;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderListViewAdapter extends ArrayAdapter<OrderTime> {
    private LayoutInflater inflater;
    private int itemLayout;
    private Option option;
    /**
     * Not indexed by position: it starts with one entry per item, and every slot tap appends one
     * more. With 3 items and 2 taps it holds 5 strings.
     */
    private List<String> listDate=new ArrayList<String>();
    public List<String> getListDate() {
        return listDate;
    }
    public OrderListViewAdapter(Context context, int itemLayout, List<OrderTime> list,Option option) {
        super(context, itemLayout, list);

        // Every seed entry is the same current day, formatted as year-month-day with hyphens. This
        // is the same pattern used to parse slot dates below.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < list.size(); i++) {
            listDate.add(sdf.format(new Date()));
        }

        this.itemLayout = itemLayout;
        this.option = option;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the click listeners created below can capture this row's item and position.
        final OrderTime orderTime = getItem(position);

        final itemView item;
        // A view and its holder are built only when the list has none to recycle. Every field is
        // rebound below, so a reused row shows the current item and not the one it held before.
        if(convertView==null){
            convertView= inflater.inflate(itemLayout,null);
            item=new itemView();
            item.iv_headurl=(ImageView)convertView.findViewById(R.id.iv_headurl);
            item.tv_realname=(TextView)convertView.findViewById(R.id.tv_realname);
            item.tv_dateTime=(TextView)convertView.findViewById(R.id.tv_dateTime);
            item.tv_week=(TextView)convertView.findViewById(R.id.tv_week);
            item.tv_sectionTime=(TextView)convertView.findViewById(R.id.tv_sectionTime);
            item.btn_sure=(Button)convertView.findViewById(R.id.btn_sure);
            item.btn_declined=(Button)convertView.findViewById(R.id.btn_declined);
            item.btn_recommend_doctor =(Button)convertView.findViewById(R.id.btn_recommend_doctor);
            item.btn_peer_consultation =(Button)convertView.findViewById(R.id.btn_peer_consultation);

            item.rg_datetime=(RadioGroup) convertView.findViewById(R.id.rg_datetime);

            item.tv_intent=(TextView)convertView.findViewById(R.id.tv_intent);

            item.ll_times=(LinearLayout)convertView.findViewById(R.id.ll_times);
            item.iv_vip= (ImageView) convertView.findViewById(R.id.iv_vip);
            convertView.setTag(item);
        }else{
            item=(itemView)convertView.getTag();
        }


        Tools.setImageRound(orderTime.getHeadUrl(),item.iv_headurl);

        // The name is wrapped in a font tag so that Html.fromHtml renders it in that colour.
        item.tv_realname.setText(Html.fromHtml("<font color=#4aa4b7>"+orderTime.getRealname()+"</font> "));
        item.tv_intent.setText(orderTime.getDescription());
        final List<WhatTime> list=orderTime.getDates();

        // A recycled row still holds the previous item's slot lines, so they are removed before
        // this item's lines are added.
        item.ll_times.removeAllViews();
        for(int i=0;i<list.size();i++){
            final WhatTime whatTime=list.get(i);
           final TextView textView=new TextView(getContext());
            // When the weekday is missing, it is derived from the date string using the yyyy-MM-dd
            // pattern and stored back on the WhatTime, so later binds of the same item skip this
            // step.
            if(whatTime.getWeek()==null){
               String date =whatTime.getDateTime();
                whatTime.setDateTime(date);
               whatTime.setWeek( Tools.getWeekDayString(date, "yyyy-MM-dd"));
            }
           // Copy of the loop index, because the anonymous listener can only capture a final
           // local.
           final int finalI = i;
            // The slot whose index equals getChooseDate gets the theme colour and the selected
            // time appended. For example, with three slots and chooseDate 1, only the second line
            // is highlighted. An index that matches no slot leaves every line black.
            if(i==orderTime.getChooseDate()){
                textView.setTextColor(getContext().getResources().getColor(R.color.theme_title_bg));
                textView.setText(whatTime.getDateTime()+" "+whatTime.getWeek()+" "+whatTime.getSectionTime()+" "+orderTime.getSelectTime());

            }else{
                textView.setTextColor(Color.BLACK);
                textView.setText(whatTime.getDateTime()+" "+whatTime.getWeek()+" "+whatTime.getSectionTime());
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read at click time. Because each line begins with getDateTime
                    // followed by a space, the first space-separated token is the slot's date. The
                    // full text and the slot index go to chooseTime.
                    String content=textView.getText()+"";
                    listDate.add(content.split(" ")[0]);
                  option.chooseTime(position,textView.getText().toString(),v,finalI);
                }
            });
           // Each slot line spans the row width, with 10-pixel margins and padding.
           LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 10, 10, 10);
            textView.setPadding(10,10,10,10);
            item.ll_times.addView(textView,lp);

        }

        // Listeners are set again on every bind, so a recycled button reports the current
        // position. getSelectTime is read when the button is clicked, not when the row is bound.
        item.btn_sure .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.sure(position,orderTime.getSelectTime(),v);
            }
        });

        item.btn_declined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.declined(position);
            }
        });
        item.btn_recommend_doctor .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.recommendDoctor(position);
            }
        });
        item.btn_peer_consultation .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.peerConsultation(position);
            }
        });

        // Both branches set visibility so that a recycled row never keeps a badge from an earlier
        // VIP item.
        if(orderTime.isVip()){
            item.iv_vip.setVisibility(View.VISIBLE);
        }else{
            item.iv_vip.setVisibility(View.GONE);
        }

        return convertView;
    }


    static class itemView{
        ImageView iv_headurl;
        ImageView iv_vip;
        TextView tv_realname;
        TextView tv_dateTime;
        TextView tv_week;
        TextView tv_sectionTime;
        Button btn_sure;
        Button btn_declined;
        RadioGroup rg_datetime;
        Button btn_recommend_doctor;
        Button btn_peer_consultation;
        LinearLayout ll_times;
        TextView tv_intent;
    }
    /**
     * Implemented by the screen that owns the list. Every callback receives the adapter position
     * of the row that was tapped.
     */
    public interface Option{
        public void sure(int position,String term,View view);
        public void declined(int position);
        public void recommendDoctor(int position);
        public void peerConsultation(int position);
        /**
         * time is the full displayed slot line, v is the tapped line itself, and index is the
         * slot's position within the item's dates.
         */
        public void chooseTime(int position,String time,View v,int index);
    }
}
