/*
 * Shows a price list by doctor title, plus a duration label chosen from the position extra.
 * onCreate allocates the list before the views are bound. init then fills four fixed entries,
 * attaches the adapter and picks the label. The complete button only shows a toast.
 */
package com.cyvevio.doctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.SettingPrice;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.SettingPriceListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.setting_price_list)
public class SettingPriceActivity extends BaseActivity{
	@ViewById
	TextView tv_back,tv_month;
	@ViewById
	ListView lv_doctor_type;
	@ViewById
	Button btn_complete;
	@ViewById
	EditText et_price;
	
	@Extra
	int position = -1;
	
	private List<SettingPrice> list = null;
	private SettingPriceListViewAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This override runs before the generated code sets the layout, so the list exists by the
		// time the @AfterViews method fills it.
		list = new ArrayList<SettingPrice>();
	}
	
	@AfterViews
	void init(){
		getListData();
		getEachMonth();
	}
	
	@AfterExtras
	void afterData(){
		
	}
	
	@Click({R.id.tv_back,R.id.btn_complete})
	void click(View view){
		switch (view.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.btn_complete:
				showMessage("完成");
				break;
		}
	}
	
	/**
	 * Entries are built with fixed titles and amounts (100, 300, 500, 700) in that order, and the
	 * adapter receives this same list object.
	 */
	private void getListData(){
		SettingPrice settingPrice = new SettingPrice();
		settingPrice.setDoctorType("住院医师");
		settingPrice.setMoney(100);
		list.add(settingPrice);
		
		SettingPrice settingPrice1 = new SettingPrice();
		settingPrice1.setDoctorType("主治医师");
		settingPrice1.setMoney(300);
		list.add(settingPrice1);
		
		SettingPrice settingPrice2 = new SettingPrice();
		settingPrice2.setDoctorType("副主任医师");
		settingPrice2.setMoney(500);
		list.add(settingPrice2);
		
		SettingPrice settingPrice3 = new SettingPrice();
		settingPrice3.setDoctorType("主任医师");
		settingPrice3.setMoney(700);
		list.add(settingPrice3);
		
		adapter = new SettingPriceListViewAdapter(this, R.layout.setting_price_list_item, list);
		lv_doctor_type.setAdapter(adapter);
	}
	/**
	 * 根据传过来的position设置价钱的时长
	 */
	private void getEachMonth(){
		// Positions 0 to 3 map to (position+1)*3 months; for example, position 2 gives the 9-month
		// label. Any other value, including the -1 default, falls to the default label.
		switch (position) {
			case 0:
				tv_month.setText("3个月");
				break;
			case 1:
				tv_month.setText("6个月");
				break;
			case 2:
				tv_month.setText("9个月");
				break;
			case 3:
				tv_month.setText("12个月");
				break;
			default:
				tv_month.setText("月");
				break;
		}
	}
}
