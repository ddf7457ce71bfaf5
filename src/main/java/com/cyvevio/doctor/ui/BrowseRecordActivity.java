/*
 * Shows one patient record: the patient book id arrives as an intent extra, and once the views are
 * bound the screen posts that id with the session token to the server. The reply is parsed into a
 * result object whose data fills the title and contents text views and the detail list. The list
 * view shares one ArrayList with its adapter, which is created on the first successful reply and
 * only notified after that. Result code 0 means success, 40001 calls showExit, and any other code
 * shows the server's message.
 */
package com.cyvevio.doctor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.PatientBook;
import cn.britenor.android.library.movingdoctor.entity.PatientBookDetail;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.PatientBookResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.BrowseRecordListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.browse_record_list)
public class BrowseRecordActivity extends BaseActivity{
    @ViewById TextView tv_back,tv_title,tv_contents;
    @ViewById ListView lv_patientbook;
    /**
     * Filled by AndroidAnnotations from the launching intent's extras; it is sent as-is as the
     * patientBookId request parameter.
     */
    @Extra int patientBookId;

    private PatientBook patientBook =null;
    private BrowseRecordListViewAdapter adapter=null;
    private List<PatientBookDetail> list=null;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

    }

    @Override
    public void onResume(){
        super.onResume();

    }

    /**
     * Runs after the annotated views are injected, so lv_patientbook and the text views are
     * non-null here. The list must exist before getData, because the response handler clears and
     * refills it.
     */
    @AfterViews
    void init() {
        list=new ArrayList<PatientBookDetail>();
        initEmptyList();
        getData();
    }

    private void initEmptyList() {
        // Inflated with no parent, so it must be added to the list view's parent below, or
        // setEmptyView would point at a view that is not on screen.
        View empty = LayoutInflater.from(this).inflate(R.layout.empty_list, null);
        TextView tv = (TextView) empty.findViewById(R.id.tv_empty);
        tv.setText("该患者没病历详情");
        ((ViewGroup) lv_patientbook.getParent()).addView(empty);
        // An AdapterView shows its empty view when it has no adapter or the adapter is empty, so
        // this message is also visible while the first request is still loading.
        lv_patientbook.setEmptyView(empty);
    }

    @Click(R.id.tv_back)
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * The request runs asynchronously: onStart shows the progress dialog, then onSuccess or
     * onFailure runs, and onFinish always dismisses the dialog afterwards.
     */
    private void getData() {
        String httpUrl = "https://203.0.113.10:7959/api/patientbook/getPatientBookDetails";
        Tools.print(httpUrl);
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        requestParams.put("patientBookId", patientBookId);
        Tools.print(requestParams);
        HttpUtil.post(httpUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                Tools.print(s);
                try {
                    PatientBookResult patientBookResult = Tools.getGson().fromJson(s, PatientBookResult.class);
                    // The shared list is cleared for every parsed response, before the result code
                    // is checked.
                    list.clear();
                    if (patientBookResult.getCode()==0){
                        patientBook=patientBookResult.getData();
                        tv_title.setText(patientBook.getTitle());
                        tv_contents.setText(patientBook.getContents());
                        list.addAll(patientBook.getItemList());
                        // The adapter wraps the same list object, so after a later load, addAll
                        // followed by notifyDataSetChanged is enough to refresh the rows.
                        if(adapter==null){
                            adapter=new BrowseRecordListViewAdapter(BrowseRecordActivity.this, R.layout.browse_record_list_item, list);
                            lv_patientbook.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    }else if(patientBookResult.getCode()==40001){
                        showExit();
                    }else{
                        showMessage(patientBookResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }
}
