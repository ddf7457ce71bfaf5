/*
 * Binds HealthList entries to list rows, reusing inflated rows through an itemView holder stored
 * as the row's tag. getView fills in the name, title and contents. It hides the title and its
 * separator line when the title is empty. It shows the delete button only on rows whose item uid
 * equals the uid passed to the constructor. A delete click is reported with the row position
 * through the Operation callback, and the adapter leaves removing the item to that callback.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.HealthList;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;

import java.util.List;

public class HealthCircleListViewAdapter extends ArrayAdapter<HealthList>
{
   private int itemLayout;

   private LayoutInflater inflater;

   /**
    * Replaced by the constructor argument; each row compares its item's uid against this value to
    * decide whether delete is offered.
    */
   private int uid = -1;

   /**
    * Called from the delete button without a null check, so a non-null callback is needed whenever
    * any row can show the button.
    */
   private Operation operation = null;

   public interface Operation
   {
      void delete(int position);
   }

   public HealthCircleListViewAdapter(Context context, int itemLayout, List<HealthList> objects, int uid,
                                      Operation oper)
   {
      super(context, itemLayout, objects);

      this.itemLayout = itemLayout;

      inflater = LayoutInflater.from(context);

      this.uid = uid;

      this.operation = oper;
   }

   public View getView(final int position, View convertView, ViewGroup parent)
   {
      HealthList item = getItem(position);

      itemView iv = null;

      // A null convertView means there is no recycled row, so one is inflated and its child views
      // are looked up once and cached. Otherwise the holder stored on the recycled row is reused.
      if (convertView == null)
      {
         convertView = inflater.inflate(itemLayout, null);

         iv = new itemView();

         iv.iv_headurl = ((ImageView) convertView.findViewById(R.id.iv_headurl));
         iv.tv_realname = ((TextView) convertView.findViewById(R.id.tv_realname));
         iv.tv_title = ((TextView) convertView.findViewById(R.id.tv_title));
         iv.tv_contents = ((TextView) convertView.findViewById(R.id.tv_contents));
         iv.iv_line = ((ImageView) convertView.findViewById(R.id.iv_line));
         iv.btn_delete = ((Button) convertView.findViewById(R.id.btn_delete));

         convertView.setTag(iv);
      }
      else
      {
         iv = (itemView) convertView.getTag();
      }

      Tools.setImageRound(item.getHeadUrl(), iv.iv_headurl);
      iv.tv_realname.setText(item.getRealname());
      iv.tv_title.setText(item.getTitle());
      iv.tv_contents.setText(item.getContents());

      String strTitle = item.getTitle();
      // Visibility is set in both branches because a recycled row may still carry the previous
      // item's state; a row that last showed an untitled post would otherwise keep its title
      // hidden.
      if (TextUtils.isEmpty(strTitle))
      {
         iv.tv_title.setVisibility(View.GONE);
         iv.iv_line.setVisibility(View.GONE);
      }
      else
      {
         iv.tv_title.setVisibility(View.VISIBLE);
         iv.iv_line.setVisibility(View.VISIBLE);
      }

      // Example: with uid 5 given to the constructor, an item with uid 5 shows the delete button
      // and an item with uid 7 hides it.
      if (item.getUid() == uid)
      {
         iv.btn_delete.setVisibility(View.VISIBLE);
      }
      else
      {
         iv.btn_delete.setVisibility(View.GONE);
      }

      // Attached again on every bind so the captured position belongs to the item now shown in
      // this recycled row; setOnClickListener replaces the earlier listener rather than adding
      // one.
      iv.btn_delete.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            operation.delete(position);
         }
      });

      return convertView;
   }

   static class itemView
   {
      ImageView iv_headurl;

      TextView tv_realname;

      TextView tv_title;

      TextView tv_contents;

      ImageView iv_line;

      Button btn_delete;
   }
}
