package com.cyvevio.doctor.ui;

import android.content.Intent;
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
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.invite_list)
public class InviteListActivity extends BaseActivity {

    @ViewById
    TextView tv_back;

    @ViewById
    Button btn_sure;

    @ViewById
    ImageView iv_search;

    @ViewById
    ListView lv_invite;

    @Extra
    int position;

    private InviteDetailListViewAdapter adapter = null;
    private List<Request> list = null;

    private int inviteUid;

    @Override
    protected void onCreate(Bundle saveInstanceState) {

        super.onCreate(saveInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();

        refreshData();
    }

    public void refreshData() {

        if (adapter != null) {

            adapter.notifyDataSetChanged();
        }
    }

    @AfterViews
    void init() {

        list = new ArrayList<>();
        adapter = new InviteDetailListViewAdapter(this, R.layout.invite_list_item, list);
        lv_invite.setAdapter(adapter);

        getData();

        lv_invite.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                inviteUid = list.get(position).getUid();
                Intent intent = new Intent();
                Bundle bd = new Bundle();
                bd.putString("inviteUid", inviteUid + "");
                bd.putInt("position", InviteListActivity.this.position);
                intent.putExtras(bd);
                setResult(1, intent);
                finish();
            }
        });
    }

    @Click({R.id.tv_back, R.id.btn_sure, R.id.iv_search})
    void click(View v) {

        switch (v.getId()) {

            case R.id.tv_back:
                finish();
                break;

            default:
                break;
        }
    }

    private void getData() {

        String url = "https://203.0.113.1:7959/api/relationship/getFriends";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("userType", 2);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

                super.onStart();
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String result = new String(responseBody);
                Tools.print(result);
                try {
                    RequestsResult requestResult = Tools.getGson().fromJson(result, RequestsResult.class);
                    if (requestResult.getCode() == 0) {

                        if (requestResult.getData() != null) list.addAll(requestResult.getData());
                        if (adapter == null) {

                            adapter = new InviteDetailListViewAdapter(InviteListActivity.this, R.layout.invite_list_item, list);
                            lv_invite.setAdapter(adapter);
                        } else {

                            adapter.notifyDataSetChanged();
                        }
                    } else if (requestResult.getCode() == 40001) {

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
