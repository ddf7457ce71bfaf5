/*
 * Lists provinces parsed from the file ProJson.json, read through Tools.getFileContent, and hands
 * the tapped one to ChooseCityActivity_. It then relays that screen's code-7 result back to its
 * own caller. itemClick stores the province id in chooseProId so onActivityResult can add it to
 * the returned data.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Province;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.ChooseProvinceListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.choose_province)
public class ChooseProvinceActivity extends BaseActivity {

    private ChooseProvinceListViewAdapter adapter=null;
    private List<Province> list=null;
    private int chooseProId=-1;

    @ViewById
    TextView tv_back;
    @ViewById
    ListView lv_province;

    @AfterViews
    void init(){
        getData();
    }
    @Click({R.id.tv_back})
    void click(View v){
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }
    private void getData(){
        // No network request is made, so the list is filled synchronously during init.
        String json=Tools.getFileContent("ProJson.json",this);
        // The TypeToken supplies the generic List<Province> type that Gson needs to build a typed
        // list.
        list=Tools.getGson().fromJson(json,new TypeToken<List<Province>>(){}.getType());
        adapter=new ChooseProvinceListViewAdapter(ChooseProvinceActivity.this,R.layout.choose_province_list_item,list);
        lv_province.setAdapter(adapter);
    }

    @ItemClick({R.id.lv_province})
    void itemClick(int position){
        int proID=list.get(position).getProID();
        String proName=list.get(position).getProName();
        Bundle bundle=new Bundle();
        bundle.putInt("provinceId",proID);
        chooseProId=proID;
        bundle.putString("ProName", proName);
        // Exact, case-sensitive name matches set isDirectly, which the city screen receives; any
        // other name, including a spelling variant, gets false.
        if(proName.equals("北京市")||proName.equals("上海市")||proName.equals("天津市")||
                proName.equals("重庆市")||proName.equals("澳门特别行政区")||proName.equals("香港特别行政区")
                ){
            bundle.putBoolean("isDirectly",true);//直辖市和港澳特别行政区
        }else{
            bundle.putBoolean("isDirectly",false);
        }
        Intent intent= ChooseCityActivity_.intent(ChooseProvinceActivity.this)
                .get().putExtras(bundle);
        // Request code 1 matches the check in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1&&resultCode==7&&data!=null){
            // The saved province id is added only when the returned hospitalId is -1.
            // Bundle.getInt yields 0 for an absent key, so a missing hospitalId does not take this
            // branch.
            if(data.getExtras().getInt("hospitalId")==-1)
                data.putExtra("provinceId",chooseProId);
            setResult(7,data);
            finish();
        }
    }
}
