/*
 * Binds Invite entries to list rows showing a head image, doctor, patient, section time and part
 * time. Each row has accept and decline buttons that report the row position through the Option
 * callback. Rows are recycled through an itemView holder kept in the row's tag. Neither button
 * changes the list inside the adapter, so removing or refreshing items is up to the callback
 * owner.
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

import cn.britenor.android.library.movingdoctor.entity.Invite;
import cn.britenor.android.library.movingdoctor.entity.WhatTime;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class InviteListViewAdapter extends ArrayAdapter<Invite>
{
   private int itemLayout;

   private WhatTime whatTime;

   private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

   private LayoutInflater inflater;

   /**
    * Set by the constructor and called from both buttons without a null check, so a non-null
    * Option must be supplied.
    */
   private Option option = null;

   /**
    * Both methods receive the adapter position of the clicked row, which the caller can pass to
    * getItem to find the invite.
    */
   public interface Option
   {
      void sure(int position);

      void declined(int position);
   }

   public InviteListViewAdapter(Context context, int itemLayout, List<Invite> objects, Option opt)
   {
      super(context, itemLayout, objects);

      this.itemLayout = itemLayout;

      this.option = opt;

      inflater = LayoutInflater.from(context);
   }

   public View getView(final int position, View convertView, ViewGroup parent)
   {
      Invite item = getItem(position);

      itemView iv = null;

      // Only a fresh row is inflated and has its views looked up; a recycled row gets its cached
      // holder back from the tag.
      if (convertView == null)
      {
         convertView = inflater.inflate(itemLayout, null);

         iv = new itemView();

         iv.iv_headurl = ((ImageView) convertView.findViewById(R.id.iv_headurl));
         iv.tv_doctor = ((TextView) convertView.findViewById(R.id.tv_doctor));
         iv.tv_patient = ((TextView) convertView.findViewById(R.id.tv_patient));
         iv.tv_week = ((TextView) convertView.findViewById(R.id.tv_week));
         iv.tv_sectionTime = ((TextView) convertView.findViewById(R.id.tv_sectionTime));
         iv.tv_partTime = ((TextView) convertView.findViewById(R.id.tv_partTime));
         iv.btn_sure = ((Button) convertView.findViewById(R.id.btn_sure));
         iv.btn_declined = ((Button) convertView.findViewById(R.id.btn_declined));

         convertView.setTag(iv);
      }
      else
      {
         iv = (itemView) convertView.getTag();
      }

      // Every text is written on each bind so nothing from the recycled row's previous invite
      // remains.
      Tools.setImageRound(item.getHeadUrl(), iv.iv_headurl);
      iv.tv_doctor.setText(item.getDoctor());
      iv.tv_patient.setText(item.getPatient());
      iv.tv_sectionTime.setText(item.getSectionTime());
      iv.tv_partTime.setText(item.getPartTime());

      // Replaced on every bind, so the final position captured here always matches the invite
      // currently shown in this recycled row.
      iv.btn_sure.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            option.sure(position);
         }
      });

      // Same per-bind replacement as the accept button, reporting the same captured position
      // through declined.
      iv.btn_declined.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            option.declined(position);
         }
      });

      return convertView;
   }

   static class itemView
   {
      ImageView iv_headurl;

      TextView tv_doctor;

      TextView tv_patient;

      TextView tv_week;

      TextView tv_sectionTime;

      TextView tv_partTime;

      Button btn_sure;

      Button btn_declined;
   }
}
