/*
 * Acts as a two-level office picker, using this same activity for both levels. Started with pid
 * -1, it lists top-level offices, and a tap reopens this activity with that office's id as pid and
 * its name as title. Started with any other pid, it lists that office's children plus an appended
 * 其它 entry. A leaf pick finishes with result code 8 and the last entry opens OtherOfficeActivity_;
 * onActivityResult passes any code-8 result from either child up one level, so a single pick
 * closes both screens.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Office;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.OfficeResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.ChooseOfficeListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.choose_offices)
public class ChooseOfficesActivity extends BaseActivity {

    private ChooseOfficeListViewAdapter adapter=null;
    private List<Office> list=null;
    /**
     * Shown in tv_title; a nested level receives the tapped parent's name here.
     */
    @Extra
    String title;
    /**
     * -1 selects the top level: no pid parameter is sent, no 其它 entry is added, and taps drill
     * down instead of returning.
     */
    @Extra
    int pid;
    @ViewById
    TextView tv_back;
    @ViewById
    TextView tv_title;
    @ViewById
    ListView lv_office;
    @AfterViews
    void init(){
        getData();
        tv_title.setText(title);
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
        String url= "https://203.0.113.10:7959/api/data/getOfficeList";
        Tools.print(url);
        RequestParams params=new RequestParams();
        params.setContentEncoding("UTF-8");
        // The top-level request omits pid entirely.
        if(pid!=-1) {
            params.put("pid",pid);
        }
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String json=new String(arg2);
                Tools.print(json);
                try {
                    OfficeResult result=Tools.getGson().fromJson(json,OfficeResult.class);
                    if(result.getCode()==0){
                        if(result.getData()!=null)
                            list=result.getData();
                        // Only child lists get the appended entry, so position list.size()-1 means
                        // 其它 only at that level.
                        if(pid!=-1) {
                            Office office=new Office();
                            office.setName("其它");
                            list.add(office);
                        }
                        adapter=new ChooseOfficeListViewAdapter(ChooseOfficesActivity.this,R.layout.choose_office_list_item,list);
                        lv_office.setAdapter(adapter);
                    }else if(result.getCode()==40001) {
                        showExit();
                    }else {
                        showMessage("获取数据失败，请重试");
                    }

                }catch (Exception e){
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
    @ItemClick({R.id.lv_office})
    void itemClick(int position){
        if(pid!=-1) {
            // the last entry of the list is the "other" item
            if(position==list.size()-1){
                Intent intent = new Intent(ChooseOfficesActivity.this, OtherOfficeActivity_.class);
                startActivityForResult(intent, 1);
            }else {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putInt("officeId",list.get(position).getOfficeId());
                bundle.putString("office",list.get(position).getName());
                intent.putExtras(bundle);
                // Code 8 with officeId and office is what onActivityResult, here and at the parent
                // level, looks for.
                setResult(8,intent);
                finish();
            }
        }else {
            Bundle bundle=new Bundle();
            bundle.putString("title", list.get(position).getName());
            // The tapped office's id becomes the child's pid, so the child fetches its
            // sub-offices.
            bundle.putInt("pid", list.get(position).getOfficeId());
            Intent intent= ChooseOfficesActivity_.intent(ChooseOfficesActivity.this)
                    .get().putExtras(bundle);
            // Request code 1, so the child's code-8 result is relayed by onActivityResult.
            startActivityForResult(intent, 1);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding and then finishing makes one pick close each stacked level back to the first
        // caller.
        if(requestCode==1&&resultCode==8&&data!=null){
            setResult(8,data);
            finish();
        }
    }
}
