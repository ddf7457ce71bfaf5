/*
 * Binds Request entries to rows with a head image, the requester's real name, and pass and ignore
 * buttons. Each button sends its row position to the Option callback and then calls
 * notifyDataSetChanged, so whatever the callback changed in the backing list is redrawn at once.
 * The callback runs first so the refresh sees its changes. Rows are recycled through an itemView
 * holder stored as the row's tag.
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

import cn.britenor.android.library.movingdoctor.entity.Request;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;

import java.util.List;
import java.util.Map;

public class MyPatientListViewAdapter extends ArrayAdapter<Request>
{
   public static Map<Integer, Boolean> isSelected;

   private int itemLayout;

   private LayoutInflater inflater;

   /**
    * Set by the constructor and called from both buttons without a null check, so a non-null
    * Option must be passed.
    */
   private Option option = null;

   public interface Option
   {
      void pass(int position);

      void ignore(int position);
   }

   public MyPatientListViewAdapter(Context context, int itemLayout, List<Request> objects, Option opt)
   {
      super(context, itemLayout, objects);

      this.itemLayout = itemLayout;

      this.option = opt;

      inflater = LayoutInflater.from(context);
   }

   public View getView(final int position, View convertView, ViewGroup parent)
   {
      Request item = getItem(position);

      itemView iv = null;

      // A fresh row is inflated and its four views cached; a recycled row returns its holder from
      // the tag.
      if (convertView == null)
      {
         convertView = inflater.inflate(itemLayout, null);
         iv = new itemView();

         iv.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
         iv.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
         iv.btn_pass = (Button) convertView.findViewById(R.id.btn_pass);
         iv.btn_ignore = (Button) convertView.findViewById(R.id.btn_ignore);

         convertView.setTag(iv);
      }
      else
      {
         iv = (itemView) convertView.getTag();
      }

      Tools.setImageRound(item.getHeadUrl(), iv.iv_logo);

      // Re-attached on each bind so the captured position is the request now shown in this
      // recycled row.
      iv.btn_pass.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            option.pass(position);
            // Called after the callback so a removal or update made by pass is reflected; the list
            // view then calls getView again for the visible rows.
            notifyDataSetChanged();
         }
      });

      iv.btn_ignore.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            option.ignore(position);
            // Same order as the pass button: the callback changes the data first, then the rows
            // are redrawn.
            notifyDataSetChanged();
         }
      });

      // The name is set on every bind so a recycled row never shows the previous requester.
      iv.tv_title.setText(item.getRealname());

      return convertView;
   }

   static class itemView
   {
      ImageView iv_logo;

      TextView tv_title;

      Button btn_pass;

      Button btn_ignore;
   }
}
