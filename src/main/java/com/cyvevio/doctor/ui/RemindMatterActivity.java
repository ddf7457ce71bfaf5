/*
 * Shows a paged, pull-to-refresh list of remind matters for the patient whose uid arrives as an
 * extra. From this list the user can open a matter's details, or add a new matter when isModify is
 * true. getData posts token, uid, page and pagesize to the server and appends the returned items
 * to list, which the adapter shares, and page advances after each code-0 response.
 * Pull-to-refresh, and returns from the detail or add screens that carry the right flag, reset
 * page to 1 and clear list before fetching, so new rows never mix with stale ones. A successful
 * load also zeroes the tips patient count in the global work bench data.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.GetWorkBenchData;
import cn.britenor.android.library.movingdoctor.entity.RemindMatter;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.RemindMatterResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.RemindMatterListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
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

/**
 * 通知关注/关怀患者的所有事项
 */
@EActivity(R.layout.remind_matter_list)
public class RemindMatterActivity extends BaseActivity {
    /**
     * REFRESH is the request code for the add screen and UPDATE_LIST for the detail screen;
     * onActivityResult compares the returned resultCode against these same values.
     */
    public static final int REFRESH = 1;
    public static final int UPDATE_LIST = 2;
    public static final int ISFRESH = 3;

    @ViewById
    TextView tv_back;
    @ViewById
    TextView tv_remark;
    @ViewById
    XListView lv_remind_matter;
    @ViewById
    Button btn_add;

    /**
     * Identifies the patient whose matters are listed, and is forwarded to both the detail and add
     * screens.
     */
    @Extra
    int uid;
    /**
     * Decides whether the add button is shown, and is passed on to the detail screen.
     */
    @Extra
    boolean isModify;

    private RemindMatterListViewAdapter adapter = null;
    private List<RemindMatter> list = null;

    /**
     * The 1-based page number for the next request; it starts at 1 and grows only after a response
     * with code 0.
     */
    private int page = 1;
    /**
     * Also the load-more threshold: a returned page with at least this many items enables pulling
     * for more.
     */
    private int pagesize = 10;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs once views are injected; list must exist before the first getData call because every
     * response appends to it.
     */
    @AfterViews
    void init(){
        if(!isModify){
            btn_add.setVisibility(View.GONE);
        }

        list = new ArrayList<RemindMatter>();
        lv_remind_matter.setPullRefreshEnable(true);
        // Load-more starts disabled and is switched on only by a full page in onSuccess.
        lv_remind_matter.setPullLoadEnable(false);

        lv_remind_matter.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 and empties the shared list first, notifying the
                // adapter so the view stops showing rows that are about to be replaced.
                page = 1;
                list.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                getData();
            }

            @Override
            public void onLoadMore() {
                // Load-more reuses the current page, which onSuccess already advanced past the
                // last loaded page.
                getData();
            }
        });
        getData();

        lv_remind_matter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position is one higher than the index in list, so position-1 selects the tapped
                // matter; tapping the first item gives position 1 and reads list.get(0).
                bundle.putInt("scheduleId",list.get(position-1).getScheduleId());
                bundle.putInt("times", list.get(position - 1).getTimes());
                bundle.putInt("uid",uid);
                bundle.putBoolean("isModify", isModify);
                bundle.putInt("status",list.get(position-1).getStatus());
                Intent intent = MatterDetailActivity_.intent(RemindMatterActivity.this).get().putExtras(bundle);
                // Started for result with UPDATE_LIST, so the detail screen's answer can trigger a
                // reload or close this screen.
                startActivityForResult(intent, UPDATE_LIST);
            }
        });
    }

    @Click(value = {R.id.tv_back,R.id.btn_add})
    void click(View view){
        switch (view.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_add:
                Intent intent = new Intent(this,EditTextMatterActivity_.class);
                Bundle bundle = new Bundle();
                bundle.putInt("uid", uid);
                // The add screen always receives isModify false here, so it opens for a new matter
                // rather than an edit.
                bundle.putBoolean("isModify", false);
                intent.putExtras(bundle);
                startActivityForResult(intent,REFRESH);
                break;
        }
    }

    /**
     * 获取该患者的提醒事项列表
     */
    private void getData(){
        String url = "https://203.0.113.10:7959/api/schedule/userTipslist";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token",getToken());
        params.put("uid",uid);
        params.put("page",page);
        params.put("pagesize",pagesize);
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only a first-page load updates the refresh time shown in the pull header.
                if(page == 1){
                    lv_remind_matter.setRefreshTime(Tools.getRefresh());
                }
                String data = new String(responseBody);
                Tools.print(data);
                try {
                    RemindMatterResult result = Tools.getGson().fromJson(data, RemindMatterResult.class);
                    if(result.getCode() == 0){
                        // page advances on any code-0 response, even when data is null, so the
                        // next load-more asks for the following page.
                        page ++;
                        if(result.getData() != null){
                            list.addAll(result.getData());

                            // With pagesize 10, a page of 10 items enables load-more, while a page
                            // of 7 disables it as the last page.
                            if(result.getData().size() >= pagesize){
                                lv_remind_matter.setPullLoadEnable(true);
                            }else{
                                lv_remind_matter.setPullLoadEnable(false);
                            }
                        }


                        // The adapter wraps the same list object, so later addAll calls only need
                        // notifyDataSetChanged.
                        if(adapter == null){
                            adapter = new RemindMatterListViewAdapter(RemindMatterActivity.this,R.layout.remind_matter_list_item,list);
                            lv_remind_matter.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }

                        //重置未读取数
                        GetWorkBenchData workBenchData = Global.getGetWorkBenchData();
                        if(workBenchData!=null){
                            workBenchData.setTipsPatientCount(0);
                        }

                    }else if(result.getCode() == 40001){
                        showExit();
                    }else{
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    // Any exception from parsing or handling the response is only printed, and no
                    // message reaches the user.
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
                // onFinish runs after either success or failure, so the progress dialog and both
                // pull indicators are stopped in both cases.
                dismissProgress();
                lv_remind_matter.stopRefresh();
                lv_remind_matter.stopLoadMore();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //事项详情返回后重新加载列表
        if(data != null && resultCode == UPDATE_LIST && data.getExtras().getBoolean("isFree")){

            page = 1;
            list.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            getData();
        }
        // An isRefresh flag from either child screen is passed up to this screen's caller with
        // result code 1, and this screen closes as well.
        if((data != null) && data.getExtras().getBoolean("isRefresh")){
            setResult(1,data);
            finish();
        }
        //添加事项返回后重新加载列表
        if(data != null && resultCode == REFRESH && data.getExtras().getBoolean("isFlag")){
            page = 1;
            list.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            getData();
        }

    }
}
