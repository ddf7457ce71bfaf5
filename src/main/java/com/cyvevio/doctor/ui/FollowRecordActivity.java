/*
 * Shows one patient's follow-up records in a pull-to-refresh list that loads page by page through
 * POST requests, and lets the user add or delete records. The patient comes from the uid extra.
 * One list instance is shared with the adapter, so every load, reset and deletion changes it in
 * place and then notifies the adapter. The page counter advances only on a successful response, so
 * each reload first resets it to 1 and clears the list. The adapter is built on the first
 * successful load. A deletion removes the row only after the server confirms it, and the adapter
 * is notified in onFinish.
 */
package com.cyvevio.doctor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.FollowRecord;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.FollowRecordResult;
import cn.britenor.android.library.movingdoctor.result.PatientBookResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.FollowRecordListViewAdapter;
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

@EActivity(R.layout.follow_record_list)
public class FollowRecordActivity extends BaseActivity implements
        FollowRecordListViewAdapter.Option {

    /**
     * Injected by AndroidAnnotations from the layout, so these views are usable from init onward
     * but not in onCreate.
     */
    @ViewById
    ImageView iv_add;
    @ViewById
    TextView tv_back;
    @ViewById
    XListView lv_follow_record;

    /**
     * Filled from the launching intent; sent as patientUid and passed on to the add screen.
     */
    @Extra
    String uid;

    /**
     * Used both as the request code for the add screen and as the result code that
     * onActivityResult expects back.
     */
    public final static int REFRESH = 1;

    private FollowRecordListViewAdapter adapter = null;
    /**
     * Handed to the adapter by reference, so it is never replaced, only cleared, appended to or
     * shrunk.
     */
    private List<FollowRecord> list = null;
    /**
     * One-based number of the next page to request; after two successful loads it is 3.
     */
    private int page = 1;
    /**
     * Also the threshold for load-more: a page with as many rows as this suggests more may follow.
     */
    private int pagesize = 10;
    /**
     * 设置删除后更新适配器的标记，保证更新list后不会立即更新适配器
     */
    private boolean tag = false;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // Created here, before init calls getData, because the response handler appends to it.
        list = new ArrayList<FollowRecord>();
    }

    @AfterViews
    void init() {
        lv_follow_record.setPullRefreshEnable(true);
        // Load-more stays off until a full page has arrived.
        lv_follow_record.setPullLoadEnable(false);
        lv_follow_record.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                page = 1;
                // Clearing the shared list needs an immediate notify so the adapter does not keep
                // pointing at rows that are gone.
                list.clear();
                if (adapter != null) adapter.notifyDataSetChanged();

                getData();
            }

            @Override
            public void onLoadMore() {
                // Requests the current value of page, which the last successful load already
                // advanced.
                getData();
            }
        });

        getData();
    }

    private void initEmptyList() {
        // Inflated without a parent and then added to the list view's parent, because setEmptyView
        // only switches visibility and does not attach the view; called once, when the adapter is
        // created.
        View empty = LayoutInflater.from(this).inflate(R.layout.empty_list,
                null);
        TextView emptyView = (TextView) empty.findViewById(R.id.tv_empty);

        emptyView.setText("该患者没有随访记录");

        ((ViewGroup) lv_follow_record.getParent()).addView(empty);
        lv_follow_record.setEmptyView(empty);
    }

    @Click({R.id.tv_back, R.id.iv_add})
    void click(View view) {
        Bundle bundle;
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_add:
                bundle = new Bundle();
                bundle.putString("uid", uid);
                // The uid travels in a Bundle of extras, and the screen is started for a result so
                // a new record can trigger a reload.
                intent = AddFollowRecordActivity_.intent(this).get()
                        .putExtras(bundle);
                startActivityForResult(intent, REFRESH);
                break;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        String url = "https://203.0.113.10:7959/api/patientvisit/list";
        Tools.print(url);

        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");

        requestParams.put("token", getToken());
        requestParams.put("patientUid", uid);
        // The server receives the page number and page size together to select the slice.
        requestParams.put("page", page);
        requestParams.put("pagesize", pagesize);
        Tools.print(requestParams);
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在加载");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The refresh time is updated only for a first-page load, not for load-more.
                if (page == 1) {
                    lv_follow_record.setRefreshTime(Tools.getRefresh());
                }
                String json = new String(responseBody);
                Tools.print(json);
                try {
                    FollowRecordResult result = Tools.getGson().fromJson(json,
                            FollowRecordResult.class);
                    if (result.getCode() == 0) {
                        // Advances even when data is null, so the next request asks for the
                        // following page.
                        page++;

                        if (result.getData() != null) {
                            list.addAll(result.getData());
                            // With pagesize 10, a page of 10 rows turns load-more on and a page of
                            // 7 turns it off; a null data field leaves it unchanged.
                            if (result.getData().size() >= pagesize) {
                                lv_follow_record.setPullLoadEnable(true);
                            } else {
                                lv_follow_record.setPullLoadEnable(false);
                            }
                        }
                        // The first success builds the adapter over the shared list and adds the
                        // empty view; later successes only notify.
                        if (adapter == null) {
                            adapter = new FollowRecordListViewAdapter(
                                    FollowRecordActivity.this,
                                    R.layout.follow_record_list_item, list,
                                    FollowRecordActivity.this);
                            lv_follow_record.setAdapter(adapter);
                            initEmptyList();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (result.getCode() == 40001) {
                        // Code 40001 gets its own handling through showExit; any other non-zero
                        // code shows a generic failure message.
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; the list and page stay as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the progress dialog and both pull indicators
                // always stop.
                super.onFinish();
                dismissProgress();
                lv_follow_record.stopRefresh();
                lv_follow_record.stopLoadMore();
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 only when the add screen returns the REFRESH result code and sets
        // isRefresh to true.
        if (data != null && resultCode == REFRESH) {
            if (data.getExtras().getBoolean("isRefresh")) {
                page = 1;
                list.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                getData();
            }
        }
    }

    @Override
    public void delete(final int position) {

        new AlertDialog.Builder(this).setTitle("删除该记录？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item id is read from the list at the moment of confirmation, using
                        // the position captured when the dialog was built.
                        int itemId = list.get(position).getItemId();

                        deleteFollowRecord(position, itemId);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();

    }

    /**
     * 删除随访记录
     *
     * @param itemId
     */
    private void deleteFollowRecord(final int position, int itemId) {
        String url = "https://203.0.113.10:7959/api/patientvisit/remove";
        Tools.print(url);

        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");

        requestParams.put("token", getToken());
        requestParams.put("itemId", itemId);
        Tools.print(requestParams);
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在删除数据");
                // Reset at the start so a flag left from an earlier deletion cannot cause a notify
                // for this one.
                tag = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Tools.print(json);
                try {
                    PatientBookResult result = Tools.getGson().fromJson(json,
                            PatientBookResult.class);

                    if (result.getCode() == 0) {
                        showMessage("删除成功");
                        // The row is removed only after the server answers with code 0; other
                        // codes show the server's msg text instead.
                        list.remove(position);
                        tag = true;
                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(result.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                showMessage("删除失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // The adapter is notified once, after the progress dialog is dismissed, and only
                // if a row was actually removed.
                if (tag) {
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }
}
