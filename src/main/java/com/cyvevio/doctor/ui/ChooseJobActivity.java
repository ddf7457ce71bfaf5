/*
 * Loads job titles from the server once the views are bound and returns the tapped one to the
 * caller. getData posts with no parameters, parses a JobResult and, on code 0, stores its data in
 * list and shows it. itemClick reads the same list and finishes with result code 9, carrying jobId
 * and name.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Job;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.JobResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.ChooseJobListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.choose_job)
public class ChooseJobActivity extends BaseActivity {

    private ChooseJobListViewAdapter adapter=null;
    /**
     * Set by a code-0 response with non-null data; itemClick indexes it by the tapped position.
     */
    private List<Job> list=null;

    @ViewById
    TextView tv_title;
    @ViewById
    TextView tv_back;
    @ViewById
    ListView lv_job;
    @AfterViews
    void init(){
        // Runs after view injection, so lv_job exists when the response later sets its adapter.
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
        String url= "https://203.0.113.10:7959/api/data/getJobTitleList";
        Tools.print(url);
        // No parameters are posted, so every load sends the same request.
        HttpUtil.post(url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Paired with dismissProgress in onFinish, which runs after success or failure.
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String json=new String(arg2);
                Tools.print(json);
                try {
                    JobResult result=Tools.getGson().fromJson(json,JobResult.class);
                    if(result.getCode()==0){
                        if(result.getData()!=null)
                            list=result.getData();
                        adapter=new ChooseJobListViewAdapter(ChooseJobActivity.this,R.layout.choose_job_list_item,list);
                        lv_job.setAdapter(adapter);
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
    @ItemClick({R.id.lv_job})
    void itemClick(int position){
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        // The position maps directly to list because the adapter wraps that same list.
        bundle.putInt("jobId",list.get(position).getJobTitleId());
        bundle.putString("name",list.get(position).getName());
        intent.putExtras(bundle);
        // Result code 9 marks the job pick for the caller, which reads jobId and name from the
        // extras.
        setResult(9, intent);
        finish();
    }
}
