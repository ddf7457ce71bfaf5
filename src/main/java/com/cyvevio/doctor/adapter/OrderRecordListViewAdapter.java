/*
 * Shows a list of past appointment records. Each row gets a status label chosen from a numeric
 * code, plus the record's contents and date-time text. Views are recycled through a tag-held
 * holder, and the data is shown as the OrderRecord items supply it.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.OrderRecord;

import com.cyvevio.doctor.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class OrderRecordListViewAdapter extends ArrayAdapter<OrderRecord> {

    private LayoutInflater inflater;
    private int itemLayout;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    public OrderRecordListViewAdapter(Context context, int itemLayout, List<OrderRecord> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderRecord orderRecord = getItem(position);

        itemView item;
        // Inflate and look up the child views only when there is no recycled row. Otherwise the
        // holder cached in the tag is reused.
        if(convertView==null){
            convertView= inflater.inflate(itemLayout,null);
            item=new itemView();
            item.tv_status=(TextView)convertView.findViewById(R.id.tv_status);
            item.tv_dateTime=(TextView)convertView.findViewById(R.id.tv_dateTime);
            item.tv_contents=(TextView)convertView.findViewById(R.id.tv_contents);
            item.btn_cancel=(Button)convertView.findViewById(R.id.btn_cancel);
            convertView.setTag(item);
        }else{
            item=(itemView)convertView.getTag();
        }

        // Codes 1 to 4 each map to their own fixed label. Any other code sets no text here, so the
        // label keeps whatever the view already showed.
        int status=orderRecord.getStatus();
        switch (status) {
            case 1:
                item.tv_status.setText("预约确认");
                break;
            case 2:
                item.tv_status.setText("预约婉拒");
                break;
            case 3:
                item.tv_status.setText("会诊邀请");
                break;
            case 4:
                item.tv_status.setText("预约取消");
                break;
        }

        item.tv_contents.setText(orderRecord.getContents());
        // The date-time string is displayed exactly as the record provides it, with no parsing or
        // reformatting.
        item.tv_dateTime.setText(orderRecord.getDateTime());

        return convertView;
    }


    static class itemView{
        TextView tv_status;
        TextView tv_dateTime;
        TextView tv_contents;
        Button btn_cancel;
    }
}
