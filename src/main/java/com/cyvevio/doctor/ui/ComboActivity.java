/*
 * Builds a fixed list of four combo entries, each pairing a number with an amount, and shows them
 * in lv_combo. Tapping a row opens SettingPriceActivity_ with the row index in the position extra.
 * The VIP row opens the same screen with no extras, and the complete button only shows a message.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Combo;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.ComboListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.combo_charge_list)
public class ComboActivity extends BaseActivity {
    private ComboListViewAdapter adapter;
    private List<Combo> list;
    @ViewById
    TextView tv_back;
    @ViewById
    ListView lv_combo;
    @ViewById
    LinearLayout ll_setting_vip;
    @ViewById
    Button btn_complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before the @AfterViews init, which runs once the layout
        // is set, adds the entries.
        list = new ArrayList<Combo>();
    }

    @AfterViews
    void init(){
        // Entries in order are 3 at 256.5, 6 at 486.0, 9 at 720.0 and 12 at 918.0; row positions 0
        // to 3 follow this order.
        Combo combo = new Combo();
        combo.setNumber(3);
        combo.setMoney(256.5);
        list.add(combo);
        Combo combo1 = new Combo();
        combo1.setNumber(6);
        combo1.setMoney(486.0);
        list.add(combo1);
        Combo combo2 = new Combo();
        combo2.setNumber(9);
        combo2.setMoney(720.0);
        list.add(combo2);
        Combo combo3 = new Combo();
        combo3.setNumber(12);
        combo3.setMoney(918.0);
        list.add(combo3);
        adapter = new ComboListViewAdapter(ComboActivity.this, R.layout.combo_charge_list_item, list);
        lv_combo.setAdapter(adapter);
        lv_combo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Bundle bundle = new Bundle();
                // Only the index is passed, not the Combo object itself.
                bundle.putInt("position",position);
                Intent intent = SettingPriceActivity_.intent(ComboActivity.this).get().putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Click({R.id.tv_back,R.id.btn_complete,R.id.ll_setting_vip})
    void click(View v){
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_complete:
                showMessage("完成");
                break;
            case R.id.ll_setting_vip:
                // Started without extras, unlike the row tap, so no position is sent.
                SettingPriceActivity_.intent(ComboActivity.this).start();
                break;
        }
    }
}
