/*
 * Shows a selectable list of entries fetched from a remote endpoint and lets the user pick exactly
 * one of them. Once the views are injected, init creates a shared list and an adapter over that
 * list, then calls getData. getData posts the token, and its response handler appends the parsed
 * entries to that same list and tells the adapter to redraw. Row taps and onResume work only on
 * the in-memory list and never refetch.
 */
package com.cyvevio.doctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Request;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.RequestsResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.InviteDetailListViewAdapter;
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

@EActivity(R.layout.invite_list)
public class VIPInviteListActivity extends BaseActivity {

    @ViewById
    ListView lv_vip_patient;
    @ViewById
    TextView tv_back;
    @ViewById
    Button btn_sure;
    @ViewById
    ImageView iv_search;

    private int position;

    /**
     * The adapter and the list share one List instance, so changes to list appear once
     * notifyDataSetChanged is called.
     */
    private InviteDetailListViewAdapter adapter = null;
    private List<Request> list = null;
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * Redraws only from the current list; the null check skips this if init has not yet created
     * the adapter.
     */
    public void refreshData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The list and adapter are created before getData, so the response callback has a list to
     * append to.
     */
    @AfterViews
    void init() {
        list = new ArrayList<>();
        adapter = new InviteDetailListViewAdapter(this, R.layout.invite_list_item, list);
        lv_vip_patient.setAdapter(adapter);
        getData();
        lv_vip_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // only the tapped entry stays selected
                for (Request request : list) {
                    request.setChoose(false);
                }
                list.get(position).setChoose(true);
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Finishes the screen for back and confirm; ids without a matching case do nothing.
     */
    @Click({R.id.tv_back, R.id.btn_sure, R.id.iv_search})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
            case R.id.btn_sure:
                showMessage("邀请成功");
                this.finish();
                break;
        }


    }

    private void getData(){
        String uri = "https://203.0.113.10:7959/api/relationship/getFriends";
        Tools.print(uri);
        // The request carries the session token and userType 2.
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token",getToken());
        params.put("userType",2);
        Tools.print(params);
        HttpUtil.post(uri, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress indicator opened here is closed in onFinish, which runs after both
                // success and failure.
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Bytes are decoded with the platform default charset.
                String str = new String(bytes);
                Tools.print(str);
                try {
                    RequestsResult requestResult = Tools.getGson().
                            fromJson(str, RequestsResult.class);
                    // Code 0 means success: the returned entries are added to the list, and null
                    // data leaves the list unchanged.
                    if (requestResult.getCode() == 0) {
                        if (requestResult.getData() != null) {
                            list.addAll(requestResult.getData());
                        }
                        // The adapter is rebuilt here only if it is still missing; otherwise the
                        // existing one redraws the grown list.
                        if (adapter == null) {
                            adapter = new InviteDetailListViewAdapter
                                    (VIPInviteListActivity.this, R.layout.invite_list_item, list);
                            lv_vip_patient.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (requestResult.getCode() == 40001) {
                        // Code 40001 calls showExit, and any other non-zero code shows a retry
                        // message.
                        showExit();
                    }else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    // Parse errors or a null result are only printed, so the list stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Runs on network or HTTP errors; the list is left unchanged.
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
