/*
 * Binds Integral entries to rows showing the source user, the note and the integral amount. A
 * separate operation label is shown when the amount is zero or positive and hidden when it is
 * negative. Rows are recycled through an itemView holder kept in the row's tag.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Integral;

import com.cyvevio.doctor.R;

import java.util.List;

public class MyIntegralListViewAdapter extends ArrayAdapter<Integral>
{
   private int itemLayout;

   private LayoutInflater inflater;

   public MyIntegralListViewAdapter(Context context, int itemLayout, List<Integral> objects)
   {
      super(context, itemLayout, objects);

      this.itemLayout = itemLayout;

      inflater = LayoutInflater.from(context);
   }

   public View getView(int position, View convertView, ViewGroup parent)
   {
      Integral item = getItem(position);

      itemView iv = null;

      // Inflate and cache the four text views only for a new row; recycled rows reuse their
      // holder.
      if (convertView == null)
      {
         convertView = inflater.inflate(itemLayout, null);

         iv = new itemView();

         iv.tv_realname = ((TextView) convertView.findViewById(R.id.tv_realname));
         iv.tv_title = ((TextView) convertView.findViewById(R.id.tv_title));
         iv.tv_integral_number = ((TextView) convertView.findViewById(R.id.tv_integral_number));
         iv.tv_operation = ((TextView) convertView.findViewById(R.id.tv_operation));

         convertView.setTag(iv);
      }
      else
      {
         iv = (itemView) convertView.getTag();
      }

      iv.tv_realname.setText(item.getFromUser());
      iv.tv_title.setText(item.getNote());

      // Both branches set visibility so a recycled row does not keep the old state. For example,
      // an amount of 10 or 0 shows the label and an amount of -5 hides it.
      if (item.getJifen() >= 0)
      {
         iv.tv_operation.setVisibility(View.VISIBLE);
      }
      else
      {
         iv.tv_operation.setVisibility(View.GONE);
      }

      // Appending an empty string makes a string of the amount. If getJifen returns an int,
      // passing it directly would pick the setText overload that takes a resource id.
      iv.tv_integral_number.setText(item.getJifen() + "");

            return convertView;
   }

   static class itemView
   {
      TextView tv_realname;

      TextView tv_title;

      TextView tv_integral_number;

      TextView tv_operation;
   }
}
