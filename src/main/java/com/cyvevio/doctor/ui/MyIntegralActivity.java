/*
 * Shows a paged list of point records fetched from the server in an XListView, with the current
 * balance shown above it. init turns on pull-to-refresh, leaves load-more off and fetches page 1.
 * getData posts the token, page and pagesize, appends each successful page to the shared list and
 * moves page forward. A pull-to-refresh, or a REFRESH result from the exchange screen, sets page
 * back to 1 and clears the list before fetching again. The adapter wraps that same list instance,
 * so each reload redraws from the first row.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.GetWorkBenchData;
import cn.britenor.android.library.movingdoctor.entity.Integral;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.IntegralResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.MyIntegralListViewAdapter;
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

@EActivity(R.layout.my_integral_list)
public class MyIntegralActivity extends BaseActivity {

    @ViewById
    TextView tv_back;
    @ViewById
    TextView tv_integral_rule;
    @ViewById
    TextView tv_now_integral;
    @ViewById
    XListView lv_my_integral;
    @ViewById
    TextView tv_exchange;

    /**
     * Next page to request. It starts at 1 and moves forward only after a response with code 0, so
     * a failed or unreadable response asks for the same page on the next load.
     */
    private int page = 1;
    /**
     * Sent to the server as the page size, and also used as the threshold for turning load-more
     * on.
     */
    private int pagesize = 10;
    private MyIntegralListViewAdapter adapter = null;
    /**
     * Used as the request code when the exchange screen is opened, and as the result code that
     * onActivityResult checks for.
     */
    public static final int REFRESH = 1;
    /**
     * Created in init and afterwards only cleared or appended to, never replaced, because the
     * adapter keeps a reference to this instance.
     */
    private List<Integral> list = null;

    @Override
    public void onResume() {
        super.onResume();
        // Updates the balance text from getIntegral each time the screen comes back to the front,
        // for example on return from the exchange screen. It is skipped while the view field is
        // null.
        if (tv_now_integral != null)
            tv_now_integral.setText(getIntegral() + "");
    }

    @AfterViews
    void init() {
        list = new ArrayList<Integral>();
        lv_my_integral.setPullRefreshEnable(true);
        // Load-more stays off until a full page arrives.
        lv_my_integral.setPullLoadEnable(false);
        lv_my_integral.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // The list is cleared and the adapter notified before the request, so the old rows
                // disappear at once and the new first page is not appended after them.
                list.clear();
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
            case R.id.tv_exchange:
                IntegralExchangeActivity_.intent(MyIntegralActivity.this).startForResult(REFRESH);
                break;
            case R.id.tv_integral_rule:
                IntegralRuleActivity_.intent(MyIntegralActivity.this).start();
                break;
        }
    }

    private void getData() {
        // 请求api
        String route = "api/purse/jifenRecordList";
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

                // page still holds the number of the page just returned, because it is incremented
                // further down, so only first-page loads update the refresh time.
                if (page == 1)
                    lv_my_integral.setRefreshTime(Tools.getRefresh());

                String json = new String(responseBody);
                Tools.print(json);

                try {

                    // json转换成实体
                    IntegralResult result = Tools.getGson().fromJson(json,
                            IntegralResult.class);

                    if (result.getCode() == 0) {

                        //修改积分添加标志
                        GetWorkBenchData getWorkBenchData = Global.getGetWorkBenchData();
                        if (getWorkBenchData != null)
                            getWorkBenchData.setIntegralAdd(0);

                        page++;
                        if (result.getData() != null) {
                            list.addAll(result.getData());
                            // A full page means more rows may follow. With pagesize 10, a page of
                            // 10 rows turns load-more on and a page of 7 turns it off.
                            if (result.getData().size() >= pagesize)
                                lv_my_integral.setPullLoadEnable(true);
                            else
                                lv_my_integral.setPullLoadEnable(false);
                        }

                        // The adapter is built on the first successful load only. Later loads just
                        // notify it, because it already wraps list.
                        if (adapter == null) {
                            adapter = new MyIntegralListViewAdapter(MyIntegralActivity.this, R.layout.my_integral_list_item, list);
                            lv_my_integral.setAdapter(adapter);
                            lv_my_integral.setAdapter(adapter);
                        } else
                            adapter.notifyDataSetChanged();

                    } else if (result.getCode() == 40001) {
                        // Code 40001 is passed to showExit from BaseActivity. Any other non-zero
                        // code shows a retry message.
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }

                } catch (Exception e) {
                    // A parse failure, or a null result, reaches this point before page is
                    // advanced, and is only logged.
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
                // Runs after both success and failure, so the pull indicators are always reset and
                // the list can be pulled again.
                dismissProgress();
                lv_my_integral.stopRefresh();
                lv_my_integral.stopLoadMore();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. When it equals REFRESH, the list reloads from page 1
        // the same way a pull-to-refresh does.
        if (resultCode == REFRESH) {
            page = 1;
            list.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            getData();
        }
    }
}
