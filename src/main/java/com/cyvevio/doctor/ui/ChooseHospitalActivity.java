/*
 * Shows a hospital list for a city, optionally narrowed to a district, lets the user filter it by
 * typing, and returns the picked hospital to the caller. init sets the title, starts getData and
 * attaches a text watcher. getData posts cid, and countyid when hasDis is set, then fills list and
 * appends a 其它 entry as its last element. The watcher rebuilds queryList and isQuery on each edit,
 * and itemClick reads whichever list is shown. A normal pick finishes with result code 7; the last
 * entry opens OhterHospitalActivity_, and onActivityResult relays that screen's code-7 result.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Hospital;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.HospitalResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.ChooseHospitalListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.choose_hospital)
public class ChooseHospitalActivity extends BaseActivity {

    /**
     * Rebuilt on every load and every search edit, wrapping whichever list is currently shown.
     */
    private ChooseHospitalListViewAdapter adapter=null;
    /**
     * Full server list, null until a code-0 response arrives, which the watcher checks before
     * filtering; after a load its last element is the appended 其它 entry.
     */
    private List<Hospital> list=null;
    /**
     * Matches for the current search text; isQuery tells itemClick whether a position indexes
     * queryList or list.
     */
    private List<Hospital> queryList=null;
    private boolean isQuery=false;
    private String hospitalName="";
    /**
     * Filled by AndroidAnnotations from the starting intent's extras; CityName becomes the title
     * and CityId is sent as cid.
     */
    @Extra
    String CityName;
    @Extra
    int CityId;
    @Extra
    int DistrictId;
    /**
     * When true, DistrictId is sent as countyid; otherwise the query covers the whole city.
     */
    @Extra
    boolean hasDis;

    @ViewById
    EditText et_search;
    @ViewById
    TextView tv_title;
    @ViewById
    TextView tv_back;
    @ViewById
    ListView lv_hospital;
    @AfterViews
    void init(){
        tv_title.setText(CityName);
        getData();
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Typing before the first successful response does nothing, since there is nothing
                // to filter yet.
                if(list==null)
                    return;
                String s=cs.toString();
                queryList=new ArrayList<Hospital>();
                for(Hospital h:list){
                    // Case-sensitive substring match through indexOf; an empty text matches every
                    // name, so clearing the box shows all entries with isQuery true.
                    if(h.getName().indexOf(s)>-1)
                        queryList.add(h);
                }
                // No match falls back to the full list instead of an empty view, and isQuery is
                // reset so itemClick indexes list; for example, text matching nothing in a 5-entry
                // list still shows all 5.
                if(queryList.isEmpty()) {
                    isQuery=false;
                    adapter = new ChooseHospitalListViewAdapter(ChooseHospitalActivity.this, R.layout.choose_hospital_list_item, list);
                }
                else {
                    isQuery=true;
                    adapter = new ChooseHospitalListViewAdapter(ChooseHospitalActivity.this, R.layout.choose_hospital_list_item, queryList);
                }
                lv_hospital.setAdapter(adapter);
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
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
        String url= "https://203.0.113.10:7959/api/data/getHospitalList";
        Tools.print(url);
        RequestParams params=new RequestParams();
        params.setContentEncoding("UTF-8");
        // cid is always sent; countyid only when the caller flagged a district.
        params.put("cid",CityId);
        if(hasDis)
            params.put("countyid",DistrictId);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Paired with dismissProgress in onFinish, which the handler calls after either
                // success or failure.
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                // Decodes the body with the platform default charset.
                String json=new String(arg2);
                Tools.print(json);
                try {
                    HospitalResult result=Tools.getGson().fromJson(json,HospitalResult.class);
                    if(result.getCode()==0){
                        // A missing data array becomes an empty list so the 其它 entry can still be
                        // appended; the list then holds only that entry.
                        if(result.getData()!=null)
                            list=result.getData();
                        else
                            list=new ArrayList<Hospital>();
                        Hospital hos=new Hospital();
                        hos.setName("其它");
                        // Appending makes it the last element, which itemClick compares against by
                        // reference.
                        list.add(hos);
                        adapter=new ChooseHospitalListViewAdapter(ChooseHospitalActivity.this,R.layout.choose_hospital_list_item,list);
                        lv_hospital.setAdapter(adapter);
                        // The inflated view is attached to the ListView's parent so that
                        // setEmptyView has a view in the layout to show.
                        View emptyView = LayoutInflater.from(ChooseHospitalActivity.this).inflate(R.layout.empty_list, null);
                        ((TextView)emptyView.findViewById(R.id.tv_empty)).setText("当前没有医院资料");
                        ((ViewGroup) lv_hospital.getParent()).addView(emptyView);
                        lv_hospital.setEmptyView(emptyView);
                    }else if(result.getCode()==40001) {
                        showExit();
                    }else {
                        showMessage("获取数据失败，请重试");
                    }

                }catch (Exception e){
                    // A body that fails to parse is only logged, so the screen keeps what it
                    // showed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }
    @ItemClick({R.id.lv_hospital})
    void itemClick(int position){
        // the last entry of the full list is the "other" item
        if((isQuery?queryList:list).get(position)==list.get(list.size()-1)) {
            // Reference comparison: the clicked item, taken from the shown list, is the 其它 entry
            // only if it is the same object as list's last element. Example: list has 4 entries
            // and the filter shows [A, 其它]; position 1 is the same object as list.get(3).
            Intent intent=new Intent(ChooseHospitalActivity.this,OhterHospitalActivity_.class);
            // Request code 1 is what onActivityResult checks before relaying the result.
            startActivityForResult(intent, 1);
        }
        else {
            Intent intent=new Intent();
            Bundle bundle=new Bundle();
            // While filtering, position indexes queryList; otherwise it indexes list.
            if(isQuery){
                bundle.putInt("hospitalId",queryList.get(position).getHospitalId());
                bundle.putString("hospitalName",queryList.get(position).getName());
            }else {
                bundle.putInt("hospitalId",list.get(position).getHospitalId());
                bundle.putString("hospitalName",list.get(position).getName());
            }
            hospitalName=list.get(position).getName();
            intent.putExtras(bundle);
            // Result code 7 carries hospitalId and hospitalName back to the caller.
            setResult(7,intent);
            finish();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A code-7 result with data from the screen started in itemClick is forwarded unchanged
        // and this screen closes too; any other outcome leaves the user on the list.
        if(requestCode==1&&resultCode==7&&data!=null){
            setResult(7,data);
            finish();
        }
    }
}
