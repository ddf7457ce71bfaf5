/*
 * Binds MyPennant entries to two-text rows showing the sending user and the amount. A fresh row is
 * inflated only when convertView is null. Its views are cached in an itemView holder set as the
 * row's tag.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.MyPennant;

import com.cyvevio.doctor.R;

import java.util.List;

public class MyPennantListViewAdapter extends ArrayAdapter<MyPennant>
{
   private int itemLayout;

   private LayoutInflater inflater;

   public MyPennantListViewAdapter(Context context, int itemLayout, List<MyPennant> objects)
   {
      super(context, itemLayout, objects);

      this.itemLayout = itemLayout;

      inflater = LayoutInflater.from(context);
   }

   public View getView(int position, View convertView, ViewGroup parent)
   {
      MyPennant item = getItem(position);

      itemView iv = null;

      // Only new rows are inflated; a recycled row already holds its cached views in the tag.
      if (convertView == null)
      {
         convertView = inflater.inflate(itemLayout, null);

         iv = new itemView();

         iv.tv_realname = ((TextView) convertView.findViewById(R.id.tv_realname));
         iv.tv_number = ((TextView) convertView.findViewById(R.id.tv_number));

         convertView.setTag(iv);
      }
      else
      {
         iv = (itemView) convertView.getTag();
      }

      iv.tv_realname.setText(item.getFromUser());
      // Concatenating with an empty string turns the amount into text, so 3 is shown as "3". An
      // int passed straight to setText would be read as a resource id.
      iv.tv_number.setText(item.getAmount() + "");

      return convertView;
   }

   static class itemView
   {
      TextView tv_realname;

      TextView tv_number;
   }
}
