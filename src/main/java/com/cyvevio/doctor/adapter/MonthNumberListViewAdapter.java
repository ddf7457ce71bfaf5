/*
 * Binds EveryMonth entries to single-text rows showing the item's month number followed by the 号
 * suffix. Inflated rows are reused, and their one text view is cached in an itemView holder stored
 * as the row's tag.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.EveryMonth;

import com.cyvevio.doctor.R;

import java.util.List;

public class MonthNumberListViewAdapter extends ArrayAdapter<EveryMonth>
{
   private int itemLayout;

   private LayoutInflater inflater;

   public MonthNumberListViewAdapter(Context context, int itemLayout, List<EveryMonth> objects)
   {
      super(context, itemLayout, objects);

      this.itemLayout = itemLayout;

      inflater = LayoutInflater.from(context);
   }

   public View getView(int position, View convertView, ViewGroup parent)
   {
      EveryMonth item = getItem(position);

      itemView iv = null;

      // A row is inflated only when none is offered for reuse; otherwise the cached holder is read
      // back.
      if (convertView == null)
      {
         convertView = inflater.inflate(itemLayout, null);

         iv = new itemView();

         iv.tv_monthNumber = ((TextView) convertView.findViewById(R.id.tv_monthNumber));

         convertView.setTag(iv);
      }
      else
      {
         iv = (itemView) convertView.getTag();
      }

      // String concatenation turns the value into text, so a month number of 15 is shown as 15号.
      iv.tv_monthNumber.setText(item.getMonthNumber() + "号");

      return convertView;
   }

   static class itemView
   {
      TextView tv_monthNumber;
   }
}
