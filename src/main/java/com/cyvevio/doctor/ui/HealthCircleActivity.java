/*
 * Shows a paged list of health articles fetched from the server and lets the user open, publish or
 * delete them. init clears the stored new-notice flag and runs the first fetch. Pull-to-refresh
 * resets page to 1 and empties list before calling getData again, while load-more calls getData
 * with the page already advanced. The shared list holds every loaded row, and each change to it is
 * followed by notifyDataSetChanged once the adapter exists; the adapter is built on the first
 * successful fetch. Newly published articles are prepended locally from the returned extras, and
 * deletes pass through a confirmation dialog and a server call before the row is removed.
 */
package com.cyvevio.doctor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.HealthList;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.HealthListResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.HealthCircleListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * Implements the adapter's Operation callback so a row can ask for its own deletion through
 * delete(position).
 */
@EActivity(R.layout.health_circle_list)
public class HealthCircleActivity extends BaseActivity implements HealthCircleListViewAdapter.Operation {

    @ViewById
    TextView tv_back;

    @ViewById
    ImageView iv_add;

    @ViewById
    LinearLayout ll_attention;

    @ViewById
    XListView lv_health_circle;

    /**
     * Next page number to request: starts at 1, is reset to 1 on refresh, and advances only after
     * a response with code 0.
     */
    private int page = 1;
    /**
     * Page size sent to the server; a page that returns at least this many items is taken to mean
     * more may follow.
     */
    private int pagesize = 10;

    private HealthCircleListViewAdapter adapter = null;
    /**
     * Created in init and holds every loaded article in display order; itemclick and deleteArticle
     * index into it by list position.
     */
    private List<HealthList> list = null;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);

    }

    @AfterViews
    void init() {
        // Clears the stored new-notice flag whenever this screen is opened.
        putPre("has_new_notice", false);
        list = new ArrayList<HealthList>();
        lv_health_circle.setPullRefreshEnable(true);
        // Load-more starts disabled and is switched on by getData only after a full page arrives.
        lv_health_circle.setPullLoadEnable(false);
        lv_health_circle.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Restarts from the first page and empties the list before fetching, notifying the
                // adapter so it does not keep showing rows that are no longer in the list while
                // the request runs.
                page = 1;
                list.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                getData();
            }

            @Override
            public void onLoadMore() {
                // Uses the page already advanced by the last successful fetch, so the new results
                // are appended after the existing rows.
                getData();
            }
        });
        getData();
    }

    @Click({R.id.tv_back, R.id.iv_add, R.id.ll_attention})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            case R.id.iv_add:
                // Request code 1 is matched in onActivityResult to pick up the newly published
                // article.
                PublishArticleActivity_.intent(this).startForResult(1);
                break;

            case R.id.ll_attention:
                AttentionDoctorActivity_.intent(this).start();
                break;
        }
    }

    // The list has a pull-to-refresh header, so positions are shifted by one
    @ItemClick(R.id.lv_health_circle)
    void itemclick(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("healthArticleId", list.get(position - 1).getHealthArticleId());
        Intent intent = ArticleDetailActivity_.intent(this).get().putExtras(bundle);
        startActivity(intent);
    }

    private void getData() {
        String url = "https://203.0.113.10:7959/api/health/getArticleList";
        Tools.print(url);
        final RequestParams rp = new RequestParams();
        rp.setContentEncoding("UTF-8");
        rp.put("token", getToken());
        // page and pagesize select which slice of the article list the server returns.
        rp.put("page", page);
        rp.put("pagesize", pagesize);
        Tools.print(rp);
        HttpUtil.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在加载");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                // page is read when the response arrives, so the refresh time is updated only when
                // the first page has loaded.
                if (page == 1) {
                    lv_health_circle.setRefreshTime(Tools.getRefresh());
                }
                Tools.print(result);
                try {
                    HealthListResult healthListResult = Tools.getGson().fromJson(result, HealthListResult.class);
                    // Code 0 is success. page advances even if data is null, and items are
                    // appended. Load-more is enabled only for a full page: 10 items with pagesize
                    // 10 enables it, while 7 disables it.
                    if (healthListResult.getCode() == 0) {
                        page++;
                        if (healthListResult.getData() != null) {
                            list.addAll(healthListResult.getData());
                            if (healthListResult.getData().size() >= pagesize) {
                                lv_health_circle.setPullLoadEnable(true);
                            } else {
                                lv_health_circle.setPullLoadEnable(false);
                            }
                        }
                        // The adapter is built on the first successful response, after the items
                        // are already in list; later responses only notify it.
                        if (adapter == null) {
                            adapter = new HealthCircleListViewAdapter(HealthCircleActivity.this, R.layout.health_circle_list_item, list, getUid(), HealthCircleActivity.this);
                            lv_health_circle.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (healthListResult.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                lv_health_circle.stopRefresh();
                lv_health_circle.stopLoadMore();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A row is added only when the publish screen, started with request code 1, returns result
        // code 1 and some data.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            // Builds the row locally from the current user's stored profile and the returned
            // extras, without fetching the list again.
            HealthList healthList = new HealthList();
            healthList.setUid(getUid());
            healthList.setHeadUrl(getHeadUrl());
            healthList.setRealname(getRealname());
            healthList.setHealthArticleId(bundle.getInt("healthArticledId"));
            healthList.setTitle(bundle.getString("title"));
            healthList.setContents(bundle.getString("content"));
            // Inserting at index 0 puts the new article at the top; page is left unchanged.
            list.add(0, healthList);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        }

    @Override
    public void delete(final int position) {
        new AlertDialog.Builder(this)
            .setTitle("删除该公告？")
            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the confirm button makes the server call; the cancel button just closes
                    // the dialog.
                    deleteArticle(position);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    private void deleteArticle(final int position) {
        String url = "https://203.0.113.10:7959/api/health/removeArticle";
        Tools.print(url);
        final RequestParams rp = new RequestParams();
        rp.setContentEncoding("UTF-8");
        rp.put("token", getToken());
        // The id is read when the request is built, and the same position is removed on success,
        // so it must still point to the same item when the response arrives.
        rp.put("healthArticleId", list.get(position).getHealthArticleId());
        Tools.print(rp);
        HttpUtil.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在删除文章");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                if (page == 1) {
                    lv_health_circle.setRefreshTime(Tools.getRefresh());
                }
                Tools.print(result);
                try {
                    BaseResult baseResult = Tools.getGson().fromJson(result, BaseResult.class);
                    if (baseResult.getCode() == 0) {
                        // Removes the row at the captured position. adapter is non-null here
                        // because this path starts from the adapter's own delete callback.
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                    } else if (baseResult.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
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
