/*
 * Shows a paged list of banner records from the server, with the current banner count shown above
 * it. init turns on pull-to-refresh, leaves load-more off and loads page 1. getData posts the
 * token, page and pagesize, appends each successful page to the list the adapter wraps and moves
 * page forward. A refresh sets page back to 1 and clears the list before fetching. Of the click
 * targets, only the back view has a case, and it closes the screen.
 */
package com.cyvevio.doctor.ui;

import android.view.View;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.GetWorkBenchData;
import cn.britenor.android.library.movingdoctor.entity.MyPennant;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.MyPennantResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.MyPennantListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.my_pennant_list)
public class MyPennantActivity extends BaseActivity{

    @ViewById
    TextView tv_back;
    @ViewById
    TextView tv_now_banner;
    @ViewById
    XListView lv_my_pennant;

    /**
     * Next page to request. It moves forward only after a response with code 0, so a failed load
     * retries the same page.
     */
    private int page = 1;
    private int pagesize = 10;
    private MyPennantListViewAdapter adapter = null;
    /**
     * Created in init and never replaced, because the adapter holds this same instance.
     */
    private List<MyPennant> list = null;

    @Override
    public void onResume() {
        super.onResume();
        // Updates the count from getBanner each time the screen returns to the front. It is
        // skipped while the view field is null.
        if (tv_now_banner != null)
            tv_now_banner.setText(getBanner() + "");
    }

    @AfterViews
    void init() {
        list = new ArrayList<MyPennant>();
        lv_my_pennant.setPullRefreshEnable(true);
        lv_my_pennant.setPullLoadEnable(false);
        lv_my_pennant.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                list.clear();
                // Clearing the list and notifying the adapter first removes the old rows before
                // the first page is fetched again.
                if (adapter != null) adapter.notifyDataSetChanged();
                getData();
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });

        getData();
    }

    @Click(value = {R.id.tv_back, R.id.tv_integral_rule, R.id.tv_exchange})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void getData() {
        // 请求api
        String route = "api/purse/bannerRecordList";
        String url = "https://203.0.113.1:7959/" + route;
        Tools.print(url);

        // 请求参数
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("page", page);
        params.put("pagesize", pagesize);

        // 发送请求
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {

                // page is incremented only further down, so this matches responses for the first
                // page only.
                if (page == 1)
                    lv_my_pennant.setRefreshTime(Tools.getRefresh());

                String json = new String(responseBody);
                Tools.print(json);

                try {

                    // json转换成实体
                    MyPennantResult result = Tools.getGson().fromJson(json,
                            MyPennantResult.class);

                    if (result.getCode() == 0) {

                        //修改积分添加标志
                        GetWorkBenchData getWorkBenchData = Global.getGetWorkBenchData();
                        // A successful load resets the integral-add value on the shared workbench
                        // data to 0, as the points screen does.
                        if (getWorkBenchData != null)
                            getWorkBenchData.setIntegralAdd(0);

                        page++;
                        if (result.getData() != null) {
                            list.addAll(result.getData());
                            // With pagesize 10, a page of 10 rows turns load-more on and a shorter
                            // page turns it off.
                            if (result.getData().size() >= pagesize)
                                lv_my_pennant.setPullLoadEnable(true);
                            else
                                lv_my_pennant.setPullLoadEnable(false);
                        }

                        // The adapter is built on the first successful load. Later loads only
                        // notify it.
                        if (adapter == null) {
                            adapter = new MyPennantListViewAdapter(MyPennantActivity.this, R.layout.my_pennant_list_item, list);
                            lv_my_pennant.setAdapter(adapter);
                            lv_my_pennant.setAdapter(adapter);
                        } else
                            adapter.notifyDataSetChanged();

                    } else if (result.getCode() == 40001) {
                        // Code 40001 goes to showExit; any other non-zero code shows a retry
                        // message.
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }

                } catch (Exception e) {
                    // A null result or a parse error is only logged, and page is left unchanged.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure alike, so the progress dialog and both pull
                // indicators are always cleared.
                dismissProgress();
                lv_my_pennant.stopRefresh();
                lv_my_pennant.stopLoadMore();
            }
        });
    }
}
