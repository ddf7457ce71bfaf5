/*
 * Shows pending relationship requests of the kind sent with userType 2, a page at a time, and lets
 * the user accept or ignore each one. getData appends each successful page to the list shared with
 * the adapter and moves the page counter on; pull-to-refresh resets both first. pass and ignore
 * route through checkFriend. On success it removes the row and lowers the global doctor wait
 * count, and for an accept it starts saveUserInfo, a blocking GET on its own thread that stores
 * the profile as a local Contact. A successful check that empties the list closes the screen, and
 * onDestroy then opens the main screen.
 */
package com.cyvevio.doctor.ui;

import android.view.View;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Contact;
import cn.britenor.android.library.movingdoctor.entity.Request;
import cn.britenor.android.library.movingdoctor.entity.UserInfo;
import cn.britenor.android.library.movingdoctor.entity.WaitCount;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.RequestsResult;
import cn.britenor.android.library.movingdoctor.result.UserInfoResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.NewPeerListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Rows' accept and ignore actions from the adapter arrive through the Option callbacks pass and
 * ignore, each with the row position.
 */
@EActivity(R.layout.new_peer_list)
public class NewPeerActivity extends BaseActivity implements NewPeerListViewAdapter.Option {

    @ViewById
    XListView lv_peer;
    @ViewById
    TextView tv_back;

    /**
     * page names the next page to fetch and pagesize the requested row count, which also decides
     * whether load-more is enabled.
     */
    private int page = 1;
    private int pagesize = 10;

    /**
     * Row data shared with the adapter; positions from pass and ignore index into it until
     * checkFriend removes the row.
     */
    private List<Request> list = null;
    /**
     * Created on the first successful page and only notified afterwards.
     */
    private NewPeerListViewAdapter adapter = null;

    // set once a check request succeeded; the screen closes when the list runs empty
    private boolean tag = false;

    @AfterViews
    void init() {
        list = new ArrayList<>();

        lv_peer.setPullRefreshEnable(true);
        // Load-more is enabled only once a full page arrives.
        lv_peer.setPullLoadEnable(false);
        lv_peer.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh clears the rows and restarts at page 1 before refetching.
                page = 1;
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

    @Click(R.id.tv_back)
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void getData() {
        String url = "https://203.0.113.10:7959/api/relationship/getWaitToConfirmList";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("ftype", 1);
        // userType is sent as 2 here; ftype 1, page and pagesize complete the request.
        params.put("userType", 2);
        params.put("page", page);
        params.put("pagesize", pagesize);
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // page is read before the increment below, so the time is stamped only for a
                // response to page 1.
                if (page == 1) {
                    lv_peer.setRefreshTime(Tools.getRefresh());
                }

                String string = new String(responseBody);
                Tools.print(string);

                try {
                    RequestsResult result = Tools.getGson().fromJson(string, RequestsResult.class);
                    // On code 0 the page counter advances and rows are appended; 40001 calls
                    // showExit; other codes show a retry message, and a parse error is only
                    // printed.
                    if (result.getCode() == 0) {
                        page++;
                        if (result.getData() != null) {
                            list.addAll(result.getData());
                            // A full page, such as 10 rows for pagesize 10, keeps load-more on; a
                            // shorter one such as 4 rows turns it off.
                            if (result.getData().size() >= pagesize) {
                                lv_peer.setPullLoadEnable(true);
                            } else {
                                lv_peer.setPullLoadEnable(false);
                            }
                        }
                        if (adapter == null) {
                            adapter = new NewPeerListViewAdapter(NewPeerActivity.this, R.layout.new_peer_list_item, list, NewPeerActivity.this);
                            lv_peer.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (result.getCode() == 40001){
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

            // Runs after success or failure, ending whichever pull, refresh or load-more, started
            // this request.
            @Override
            public void onFinish() {
                super.onFinish();
                lv_peer.stopRefresh();
                lv_peer.stopLoadMore();
            }
        });
    }

    /**
     * Status 1 accepts; the position travels with the request so the row is removed on success.
     */
    @Override
    public void pass(int position) {
        checkFriend(position, list.get(position).getUid(), 1);
    }

    @Override
    public void ignore(int position) {
        // Status 2 ignores the request and saves no profile.
        checkFriend(position, list.get(position).getUid(), 2);
    }

    private void checkFriend(final int position, final int uid, final int status) {
        String url = "https://203.0.113.10:7959/api/relationship/checkFriend";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("uid", uid);
        params.put("status", status);
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Cleared per check so only this request's success lets onFinish close the screen.
                tag = false;
                showProgress("正在处理");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String string = new String(responseBody);
                Tools.print(string);

                try {
                    BaseResult result = Tools.getGson().fromJson(string, BaseResult.class);
                    if (result.getCode() == 0) {
                        showMessage("操作成功");
                        // saveUserInfo gets the uid captured before the call, so the row removal
                        // on the next step does not change which profile is fetched.
                        if (status == 1) {
                            saveUserInfo(uid);
                        }
                        list.remove(position);
                        adapter.notifyDataSetChanged();

                        // The global counter may be null; doctorCount falls by one for each
                        // handled request, whether accepted or ignored.
                        WaitCount waitCount = Global.getWaitCount();
                        if (waitCount != null) {
                            waitCount.doctorCount--;
                        }

                        tag = true;
                    } else if (result.getCode() == 40001) {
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
                // The screen closes only after a successful check that left no rows, for example
                // handling the last one.
                if (tag) {
                    if (list != null && list.size() == 0) {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Skips uid -1; otherwise fetches the profile on a new thread, since the Apache HttpClient
     * call blocks, and stores it as a Contact for the current user.
     */
    public void saveUserInfo(final int uid) {
        if (uid == -1)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://203.0.113.10:7959/api/user/info";
                List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("token", getToken()));
                params.add(new BasicNameValuePair("uid", "" + uid));
                // Token and uid are URL-encoded as UTF-8 and appended as a query string to
                // whatever HttpUtil.mapUrl returns for the URL.
                String param = URLEncodedUtils.format(params, "UTF-8");

                HttpGet getMethod = new HttpGet(HttpUtil.mapUrl(url) + "?" + param);
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpResponse response = httpClient.execute(getMethod);
                    // Only an HTTP 200 body is parsed; other statuses and network errors end the
                    // thread with no message and no contact saved.
                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String string = "" + EntityUtils.toString(response.getEntity(), "utf-8");
                        Tools.print(string);

                        try {
                            UserInfoResult result = Tools.getGson().fromJson(string, UserInfoResult.class);
                            if (result.getCode() == 0) {
                                UserInfo data = result.getData();
                                // With code 0 but no data nothing is saved; the save result is not
                                // checked.
                                if (data != null) {
                                    Contact contact = new Contact();
                                    // The numeric uid becomes a string, and userid ties the
                                    // contact to the logged-in user.
                                    contact.uid = "" + data.getUid();
                                    contact.token = data.getToken();
                                    contact.mobile = data.getMobile();
                                    contact.nickname = data.getNickname();
                                    contact.sex = data.getSex();
                                    contact.userType = data.getUserType();
                                    contact.realname = data.getRealname();
                                    contact.headUrl = data.getHeadUrl();
                                    contact.userid = "" + getUid();
                                    contact.save();
                                }
                            } else if (result.getCode() == 40001){
                                showExit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        boolean finishing = isFinishing(); // left by the user, not turned or closed by the system (BaseActivity.onDestroy finishes the screen)
        super.onDestroy();

        // back from a screen opened with no main screen behind it (e.g. from a notification) leads to the main screen
        if (finishing) {
            startMainActivity();
        }
    }
}
