/*
 * Lists the patients linked for reminders, shows how many have loaded, and on tap opens that
 * patient's remind matter list without its add button. getData posts token, page, pagesize and
 * userType 1, then appends each returned page to list, which the adapter shares; page advances
 * after each code-0 response. Every onResume clears the list and reloads from page 1, so changes
 * made on screens opened from here show on return. The add button and the image both open the
 * add-patient screen, but only the button waits for a result.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.RemindPatient;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.RemindPatientResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.RemindPatientListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 被关注/被关怀患者列表
 */
@EActivity(R.layout.remind_patient_list)
public class RemindPatientActivity extends BaseActivity {
    @ViewById
    TextView tv_back;
    @ViewById
    TextView tv_totalCount;
    @ViewById
    ImageView iv_remind_patient;
    @ViewById
    XListView lv_remind_patient;
    @ViewById
    Button btn_add;

    /**
     * Created on the first successful load around the same list instance, so later pages just
     * notify it.
     */
    private RemindPatientListViewAdapter adapter = null;
    private List<RemindPatient> list = null;

    /**
     * Next page to request, starting at 1 and advanced only by a code-0 response.
     */
    private int page = 1;
    /**
     * Also the load-more threshold: a returned page with at least this many items enables pulling
     * for more.
     */
    private int pagesize = 10;

    /**
     * Reloads on every resume, including the first, which relies on init having already created
     * list.
     */
    @Override
    public void onResume() {
        super.onResume();
        onRefreshList();
    }

    /**
     * 刷新列表
     */
    private void onRefreshList(){
        // Resetting page and clearing list before getData keeps newly appended pages from mixing
        // with stale rows.
        page = 1;
        list.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        getData();
    }

    @AfterViews
    void init(){
        list = new ArrayList<RemindPatient>();
        lv_remind_patient.setPullRefreshEnable(true);
        // Load-more stays off until a full page arrives.
        lv_remind_patient.setPullLoadEnable(false);

        lv_remind_patient.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                onRefreshList();
            }

            @Override
            public void onLoadMore() {
                // Uses the page already advanced by the last successful response.
                getData();
            }
        });
        lv_remind_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RemindPatientActivity.this,RemindMatterActivity_.class);
                Bundle bundle = new Bundle();
                // position is one higher than the list index, so position-1 picks the tapped
                // patient, whose linkman uid becomes the uid of the remind matter screen.
                bundle.putInt("uid",list.get(position-1).getLinkmanUid());
                // isModify false opens that screen without its add button.
                bundle.putBoolean("isModify", false);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Click(value = {R.id.tv_back,R.id.btn_add,R.id.iv_remind_patient})
    void click(View v){
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_add:
                // Started with request code 1 so the result reaches onActivityResult; the image
                // path starts the same screen without waiting for a result.
                AddRemindPatientActivity_.intent(this).startForResult(1);
                break;
            case R.id.iv_remind_patient:
                AddRemindPatientActivity_.intent(this).start();
                break;
        }
    }

    /**
     * 获取被提醒患者列表
     */
    private void getData(){
        String url = "https://203.0.113.10:7959/api/schedule/tipsUserlist";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token",getToken());
        params.put("page",page);
        params.put("pagesize",pagesize);
        // userType is fixed at 1 for this list.
        params.put("userType", 1);
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // A progress dialog is shown for each request, and onFinish dismisses it whether
                // the request succeeds or fails.
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(page == 1){
                    lv_remind_patient.setRefreshTime(Tools.getRefresh());
                }
                String data = new String(responseBody);
                Tools.print(data);
                try {
                    RemindPatientResult result = Tools.getGson().fromJson(data, RemindPatientResult.class);
                    if(result.getCode() == 0){
                        page ++;
                        if(result.getData() != null){
                            list.addAll(result.getData());
                            // Shows the number of rows loaded so far rather than a server total:
                            // after two full pages of 10 it reads 20.
                            tv_totalCount.setText(list.size()+"");

                            // With pagesize 10, a page of 10 items enables load-more, while a page
                            // of 4 marks the end.
                            if(result.getData().size() >= pagesize){
                                lv_remind_patient.setPullLoadEnable(true);
                            }else{
                                lv_remind_patient.setPullLoadEnable(false);
                            }
                        }


                        if(adapter == null){
                            adapter = new RemindPatientListViewAdapter(RemindPatientActivity.this,R.layout.remind_patient_list_item,list);
                            lv_remind_patient.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }


                    }else if(result.getCode() == 40001){
                        showExit();
                    }else{
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    // Parsing or handling errors are only printed, so the user sees no message for
                    // them.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                lv_remind_patient.stopRefresh();
                lv_remind_patient.stopLoadMore();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned intent whose extras hold isRefresh true is forwarded to this screen's caller
        // with result code 1 and closes this screen; other results need no handling because
        // onResume already reloads.
        if((data != null) && data.getExtras().getBoolean("isRefresh")){
            setResult(1,data);
            finish();
        }
    }
}
