/*
 * Lists pending friend requests waiting for the current user's confirmation, loaded page by page,
 * and lets the user accept or ignore each one. The request is shaped by three protected hooks,
 * getFtype, getUserType and countDown, which subclasses can override to list other kinds of
 * request and lower a different pending counter. This class uses ftype 1, user type 1 and the self
 * count. Each accept or ignore goes through checkFriend. On success the row is dropped, the shared
 * WaitCount is lowered, and the screen closes once the list is empty. An accepted user's details
 * are also fetched and saved as a Contact.
 */
package com.cyvevio.doctor.ui;

import android.view.View;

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
import com.cyvevio.doctor.adapter.NewPatientListViewAdapter;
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

/**
 * 患者申请：等待我确认的患者好友申请（同行申请、同行推荐患者两个页面继承本页面）
 */
@EActivity(R.layout.patient_request)
public class PatientRequestActivity extends BaseActivity implements NewPatientListViewAdapter.Option {

    @ViewById
    XListView lv_patient;

    /**
     * Next page to request; it is reset to 1 on refresh and advanced only after a code-0 reply.
     */
    private int page = 1;
    private int pagesize = 10;

    private List<Request> list = new ArrayList<Request>();
    private NewPatientListViewAdapter adapter = null;

    /** 1 主动申请，2 同行推荐 */
    protected int getFtype() {
        // Sent as the ftype parameter of the list request.
        return 1;
    }

    /** 1 患者，2 医生 */
    protected int getUserType() {
        // Sent as the userType parameter of the list request.
        return 1;
    }

    /** 处理一条申请后减少对应的待确认数 */
    protected void countDown(WaitCount waitCount) {
        // Lowers selfCount on the WaitCount that checkFriend passes in, once for each request
        // handled.
        waitCount.selfCount--;
    }

    @AfterViews
    void init() {
        adapter = new NewPatientListViewAdapter(this, R.layout.new_patient_list_item, list, this);
        lv_patient.setAdapter(adapter);
        lv_patient.setPullRefreshEnable(true);
        // Load-more starts off and is enabled only after a full page arrives.
        lv_patient.setPullLoadEnable(false);
        lv_patient.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The rows are cleared before refetching, so the new first page replaces the old
                // rows instead of being appended.
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                getData();
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });

        getData();
    }

    @Click({R.id.tv_back, R.id.btn_add_patient, R.id.btn_search})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            // Both the add-patient and search buttons open the same add-friend screen.
            default:
                AddFriendActivity_.intent(this).start();
                break;
        }
    }

    private void getData() {
        String url = "https://203.0.113.10:7959/api/relationship/getWaitToConfirmList";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("ftype", getFtype());
        params.put("userType", getUserType());
        params.put("page", page);
        params.put("pagesize", pagesize);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The refresh time is stamped only when the first page loads.
                if (page == 1) {
                    lv_patient.setRefreshTime(Tools.getRefresh());
                }
                String string = new String(responseBody);
                Tools.print(string);
                try {
                    RequestsResult result = Tools.getGson().fromJson(string, RequestsResult.class);
                    if (result.getCode() == 0) {
                        page++;
                        if (result.getData() != null) {
                            list.addAll(result.getData());
                            // With pagesize 10, a full reply of 10 keeps load-more available,
                            // while a shorter one marks the last page.
                            lv_patient.setPullLoadEnable(result.getData().size() >= pagesize);
                        }
                        adapter.notifyDataSetChanged();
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
                // Both indicators are stopped because the request may come from either a refresh
                // or a load-more.
                lv_patient.stopRefresh();
                lv_patient.stopLoadMore();
            }
        });
    }

    @Override
    public void pass(int position) {
        // Status 1 accepts the request and status 2 ignores it; both use the row's Request at the
        // clicked position.
        checkFriend(list.get(position), 1);
    }

    @Override
    public void ignore(int position) {
        checkFriend(list.get(position), 2);
    }

    private void checkFriend(final Request request, final int status) {
        String url = "https://203.0.113.10:7959/api/relationship/checkFriend";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        // The applicant is identified by the uid from the Request, not by the row position.
        params.put("uid", request.getUid());
        params.put("status", status);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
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
                        // Only an accepted request saves the new friend locally; an ignored one is
                        // just removed.
                        if (status == 1) {
                            saveContact(request.getUid());
                        }
                        // Removed by object rather than by index, so the Request captured for this
                        // call is the one taken out even if positions have shifted.
                        list.remove(request);
                        adapter.notifyDataSetChanged();

                        WaitCount waitCount = Global.getWaitCount();
                        if (waitCount != null) {
                            // The shared count may not be loaded; when present, the subclass's
                            // countDown decides which counter drops.
                            countDown(waitCount);
                        }
                        // Closing once the list is empty returns the user straight to the previous
                        // screen after the last request is handled.
                        if (list.isEmpty()) {
                            finish();
                        }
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
            }
        });
    }

    /**
     * 通过后把新好友存入本地联系人
     */
    private void saveContact(int uid) {
        String url = "https://203.0.113.10:7959/api/user/info";
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        // The friend's uid is looked up again to get the full profile for the local Contact.
        params.put("uid", uid);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String string = new String(responseBody);
                Tools.print(string);
                try {
                    UserInfoResult result = Tools.getGson().fromJson(string, UserInfoResult.class);
                    if (result.getCode() == 0 && result.getData() != null) {
                        UserInfo data = result.getData();
                        Contact contact = new Contact();
                        // The uid is stored as a string, and userid below records the current
                        // user's uid alongside it.
                        contact.uid = "" + data.getUid();
                        contact.mobile = data.getMobile();
                        contact.nickname = data.getNickname();
                        contact.sex = data.getSex();
                        contact.userType = data.getUserType();
                        contact.realname = data.getRealname();
                        contact.headUrl = data.getHeadUrl();
                        contact.userid = "" + getUid();
                        // The contact is written only when the reply has code 0 and carries data.
                        contact.save();
                    } else if (result.getCode() == 40001) {
                        showExit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
