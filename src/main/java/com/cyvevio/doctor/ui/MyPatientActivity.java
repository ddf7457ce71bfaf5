/*
 * Lists pending relationship requests page by page and lets the user accept or ignore each one.
 * getData fills the shared list and turns load-more on after a full page. The adapter reports row
 * taps back through pass and ignore, each with a row position. checkFriend posts the chosen
 * status; on success it removes that row and lowers the global pending count. For an accept, it
 * also starts saveUserInfo on a background thread, which fetches the other user's profile and
 * stores it as a local Contact. When an action leaves the list empty the screen closes, and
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
import com.cyvevio.doctor.adapter.MyPatientListViewAdapter;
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

@EActivity(R.layout.my_patient_list)
public class MyPatientActivity extends BaseActivity implements MyPatientListViewAdapter.Option {

    @ViewById
    TextView tv_back;
    @ViewById
    XListView lv_doctor_patient;

    /**
     * Next page to request. It is reset to 1 on refresh and moves forward only after a response
     * with code 0.
     */
    private int page = 1;
    private int pagesize = 10;
    /**
     * Created once in init and only cleared, appended to or shrunk, because the adapter and the
     * position-based callbacks all read this same instance.
     */
    private List<Request> list = null;
    private MyPatientListViewAdapter adapter = null;
    /**
     * Set only by a successful checkFriend response and reset when each such request starts.
     * onFinish reads it to decide whether to close the screen.
     */
    private boolean tag = false;

    @AfterViews
    void init() {
        list = new ArrayList<Request>();
        lv_doctor_patient.setPullRefreshEnable(true);
        // Load-more stays off until a full page has arrived.
        lv_doctor_patient.setPullLoadEnable(false);
        lv_doctor_patient.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Clearing the list and notifying the adapter before the reload removes stale rows
                // at once.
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

    @Click(value = {R.id.tv_back})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void getData() {
        // 请求api
        String route = "api/relationship/getWaitToConfirmList";
        String url = "https://203.0.113.1:7959/" + route;
        Tools.print(url);

        // 请求参数
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        // Fixed filter values sent with every list request.
        params.put("ftype", 2);
        params.put("userType", 1);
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

                // page has not been incremented yet here, so this check matches only responses for
                // the first page.
                if (page == 1)
                    lv_doctor_patient.setRefreshTime(Tools.getRefresh());

                String json = new String(responseBody);
                Tools.print(json);

                try {

                    // json转换成实体
                    RequestsResult result = Tools.getGson().fromJson(json,
                            RequestsResult.class);

                    if (result.getCode() == 0) {

                        page++;
                        if (result.getData() != null) {
                            list.addAll(result.getData());
                            // With pagesize 10, a returned page of 10 turns load-more on and a
                            // page of 4 turns it off.
                            if (result.getData().size() >= pagesize)
                                lv_doctor_patient.setPullLoadEnable(true);
                            else
                                lv_doctor_patient.setPullLoadEnable(false);
                        }

                        if (adapter == null) {
                            // This activity is passed as the Option callback, so the row buttons
                            // reach pass and ignore.
                            adapter = new MyPatientListViewAdapter(MyPatientActivity.this, R.layout.new_peer_list_item, list, MyPatientActivity.this);
                            lv_doctor_patient.setAdapter(adapter);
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
                    // A null result or a parse error is only logged, and page stays where it was.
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
                // No progress dialog is shown for list loads, so only the pull indicators are
                // reset here.
                lv_doctor_patient.stopRefresh();
                lv_doctor_patient.stopLoadMore();
            }
        });
    }

    @Override
    public void pass(int position) {
        // Status 1 is sent for pass and status 2 for ignore. Only status 1 later triggers
        // saveUserInfo.
        checkFriend(list.get(position).getUid(), 1, position);
    }

    @Override
    public void ignore(int position) {
        checkFriend(list.get(position).getUid(), 2, position);
    }

    /**
     * uid, status and position are final so that the response handler can still use them after the
     * request returns.
     */
    private void checkFriend(final int uid, final int status, final int position) {
        // 请求api
        String route = "api/relationship/checkFriend";
        String url = "https://203.0.113.1:7959/" + route;
        Tools.print(url);

        // 请求参数
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("uid", uid);
        params.put("status", status);

        // 发送请求
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Resetting tag here means a success from an earlier request cannot close the
                // screen after a later request fails.
                tag = false;
                showProgress("正在处理");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String json = new String(responseBody);
                Tools.print(json);

                try {

                    // json转换成实体
                    BaseResult result = Tools.getGson().fromJson(json,
                            BaseResult.class);

                    if (result.getCode() == 0) {
                        showMessage("操作成功");
                        if (status == 1)
                            saveUserInfo(uid);
                        // The row is removed by the position captured when the button was tapped.
                        // The adapter is then notified so the list redraws without that row.
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                        WaitCount waitCount = Global.getWaitCount();
                        // The shared pending counter drops by one for each handled request, but
                        // only if it has been loaded.
                        if (waitCount != null)
                            waitCount.recommendCount--;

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
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // Closes the screen only when a successful action has left the list empty, for
                // example after handling the only pending request.
                if (tag && list != null && list.size() == 0)
                    finish();
            }
        });
    }

    /**
     * Runs the profile lookup with a blocking HttpClient on a new thread, so the UI thread is not
     * held. A uid of -1 skips the lookup.
     */
    public void saveUserInfo(final int uid) {
        if (uid != -1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = "https://203.0.113.1:7959/api/user/info";
                    List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("token", getToken()));
                    params.add(new BasicNameValuePair("uid", uid + ""));

                    // The token and uid are URL-encoded as UTF-8 and added as a query string,
                    // because this request is a GET.
                    String param = URLEncodedUtils.format(params, "UTF-8");

                    // HttpUtil.mapUrl is applied to the base URL before the query is appended.
                    HttpGet getMethod = new HttpGet(HttpUtil.mapUrl(url) + "?" + param);

                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                        HttpResponse response = httpClient.execute(getMethod);

                        // Only a body returned with HTTP 200 is parsed. Responses with any other
                        // status are ignored.
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            String json = "";
                            json += EntityUtils.toString(response.getEntity(), "utf-8");

                            try {
                                UserInfoResult result = Tools.getGson().fromJson(json, UserInfoResult.class);
                                if (result.getCode() == 0) {
                                    UserInfo userInfo = result.getData();
                                    if (userInfo != null) {
                                        // Copies the profile fields into a Contact, with userid
                                        // set to the current user's id from getUid, and then calls
                                        // save on it.
                                        Contact contact = new Contact();
                                        contact.uid = userInfo.getUid() + "";
                                        contact.token = userInfo.getToken();
                                        contact.mobile = userInfo.getMobile();
                                        contact.nickname = userInfo.getNickname();
                                        contact.sex = userInfo.getSex();
                                        contact.userType = userInfo.getUserType();
                                        contact.realname = userInfo.getRealname();
                                        contact.headUrl = userInfo.getHeadUrl();
                                        contact.userid = getUid() + "";
                                        contact.save();
                                    }
                                } else if (result.getCode() == 40001) {
                                    showExit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (ClientProtocolException e) {
                        // Network errors are only logged. The accept has already succeeded on the
                        // server by the time this thread runs.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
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
