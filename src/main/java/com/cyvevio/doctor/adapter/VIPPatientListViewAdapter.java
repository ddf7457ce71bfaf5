/*
 * Shows VIPPatient items as rows with a rounded avatar, a name, and accept and decline buttons.
 * The avatar comes from decoding a drawable resource whose id is getBitmap(), then passing it
 * through Tools.toRoundCorner. Tapping either button forwards the row's position to the matching
 * method of the Option passed to the constructor. Views are cached per inflated row in an itemView
 * tag, and listeners are set again on every bind.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.VIPPatient;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;

import java.util.List;
import java.util.Map;

public class VIPPatientListViewAdapter extends ArrayAdapter<VIPPatient> {
    public static Map<Integer, Boolean> isSelected;
    private int itemLayout;
    private    LayoutInflater inflater;
    /**
     * Receives accept and decline taps. It is set only in the constructor.
     */
    private Option option;

    public VIPPatientListViewAdapter(Context context, int itemLayout, List<VIPPatient> list,Option option){
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
        this.option = option;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VIPPatient vipPatient = getItem(position);
        itemView view ;
        // Inflation and view lookup happen only for new rows. Recycled rows take their holder from
        // the tag.
        if (convertView == null){
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.iv_headurl = (ImageView)convertView.findViewById(R.id.iv_headurl);
            view.tv_realname = (TextView)convertView.findViewById(R.id.tv_realname);
            view.btn_accept = (Button)convertView.findViewById(R.id.btn_accept);
            view.btn_decline = (Button)convertView.findViewById(R.id.btn_decline);
            convertView.setTag(view);
        }else{
            view = (itemView)convertView.getTag();
        }
        // getBitmap() is used as a drawable resource id. decodeResource returns null when that
        // resource cannot be decoded as a bitmap.
        Bitmap in = BitmapFactory.decodeResource(getContext().getResources(), vipPatient.getBitmap());
        // The ImageView is given a new image only when decoding succeeded.
        if (in != null) {
            Bitmap bitmap = Tools.toRoundCorner(in, 0);
            view.iv_headurl.setImageBitmap(bitmap);
        }
        view.tv_realname.setText(vipPatient.getRealname());
        // Listeners are replaced on each bind, so a recycled row's buttons report this row's
        // position. position is final so the anonymous classes can capture it.
        view.btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.accept(position);
            }
        });
        view.btn_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.decline(position);
            }
        });
        return convertView;
    }

    static class itemView{
        ImageView iv_headurl;        //头像
        TextView tv_realname;       //姓名
        Button btn_accept;           //接受
        Button btn_decline;         //拒绝
    }

    /**
     * Callbacks for the two buttons. Each gets the adapter position of the tapped row, and the
     * owner decides what accepting or declining means.
     */
    public interface Option{
        public void accept(int position);
        public void decline(int position);
    }
}
