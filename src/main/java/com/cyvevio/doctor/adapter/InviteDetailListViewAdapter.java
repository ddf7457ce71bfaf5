/*
 * Binds Request entries to list rows showing a head image, real name, office and ability, plus a
 * check box that mirrors the item's chosen flag. Inflated rows are recycled through an itemView
 * holder stored as the row's tag. No listener is attached to the check box here, so its state
 * follows isChoose() only at bind time. Any change to the chosen flag has to be made on the item
 * before the list is redrawn.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Request;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;

import java.util.List;

public class InviteDetailListViewAdapter extends ArrayAdapter<Request>
{
   private int itemLayout;

   private LayoutInflater inflater;

   public InviteDetailListViewAdapter(Context context, int itemLayout, List<Request> objects)
   {
      super(context, itemLayout, objects);

      this.itemLayout = itemLayout;

      inflater = LayoutInflater.from(context);
   }

   public View getView(int position, View convertView, ViewGroup parent)
   {
      Request item = getItem(position);

      itemView iv = null;

      // Inflate and cache views only for a fresh row; a recycled row already carries its holder in
      // the tag.
      if (convertView == null)
      {
         convertView = inflater.inflate(itemLayout, null);

         iv = new itemView();

         iv.iv_headurl = ((ImageView) convertView.findViewById(R.id.iv_headurl));
         iv.tv_realname = ((TextView) convertView.findViewById(R.id.tv_realname));
         iv.cb_invite = (CheckBox) convertView.findViewById(R.id.cb_invite);
         iv.tv_office = ((TextView) convertView.findViewById(R.id.tv_office));
         iv.tv_ability = ((TextView) convertView.findViewById(R.id.tv_ability));

         convertView.setTag(iv);
      }
      else
      {
         iv = (itemView) convertView.getTag();
      }

      // Set from the item on every bind; without this a recycled row would keep the previous
      // item's check mark.
      iv.cb_invite.setChecked(item.isChoose());
      Tools.setImageRound(item.getHeadUrl(), iv.iv_headurl);
      iv.tv_realname.setText(item.getRealname());
      iv.tv_office.setText(item.getOffice());
      iv.tv_ability.setText(item.getAbility());

      return convertView;
   }

   /**
    * Holds the child views of one inflated row, so findViewById runs once per row instead of once
    * per bind.
    */
   static class itemView
   {
      ImageView iv_headurl;

      TextView tv_realname;

      CheckBox cb_invite;

      TextView tv_office;

      TextView tv_ability;
   }
}
