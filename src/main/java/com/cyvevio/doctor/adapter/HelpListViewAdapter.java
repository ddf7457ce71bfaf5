/*
 * Binds FAQ entries to list rows, showing each item's title and contents in two text views. A new
 * row is inflated only when convertView is null. Its text views are cached in an itemView holder
 * set as the row's tag, so later binds skip the lookups.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.FAQ;

import com.cyvevio.doctor.R;

import java.util.List;

public class HelpListViewAdapter extends ArrayAdapter<FAQ>
{
   private int itemLayout;

   private LayoutInflater inflater;

   public HelpListViewAdapter(Context context, int itemLayout, List<FAQ> objects)
   {
      super(context, itemLayout, objects);

      this.itemLayout = itemLayout;

      inflater = LayoutInflater.from(context);
   }

   public View getView(int position, View convertView, ViewGroup parent)
   {
      FAQ item = getItem(position);

      itemView iv = null;

      if (convertView == null)
      {
         convertView = inflater.inflate(itemLayout, null);

         iv = new itemView();

         iv.tv_title = ((TextView) convertView.findViewById(R.id.tv_title));
         iv.tv_content = ((TextView) convertView.findViewById(R.id.tv_content));

         convertView.setTag(iv);
      }
      else
      {
         iv = (itemView) convertView.getTag();
      }

      // Both texts are set on every bind, overwriting whatever a recycled row last displayed.
      iv.tv_title.setText(item.getTitle());
      iv.tv_content.setText(item.getContents());

      return convertView;
   }

   static class itemView
   {
      TextView tv_title;

      TextView tv_content;
   }
}
