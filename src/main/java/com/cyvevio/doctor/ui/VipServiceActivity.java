/*
 * Shows two paged server lists behind two tabs: the doctor's VIP patients and pending VIP service
 * applications. Once views are bound, init attaches pull-to-refresh and load-more listeners, then
 * starts the first request for each list. Each request posts token, page and pagesize, appends the
 * results to its list, advances its page counter and creates the adapter on its first success. The
 * adapters call back through the Option methods: accept and decline post a decision and then drop
 * the row, while sendMsg and remind open screens for a patient. The tag field carries a decision's
 * success from onSuccess to onFinish.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.GetWorkBenchData;
import cn.britenor.android.library.movingdoctor.entity.VIPService;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.VIPServiceResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.VipPatientLVAdapter;
import com.cyvevio.doctor.adapter.VipServiceLvAdapter;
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
 * VIP服务
 */
@EActivity(R.layout.vip_service)
public class VipServiceActivity extends BaseActivity implements VipPatientLVAdapter.Option, VipServiceLvAdapter.Option {

    /**
     * The annotation processor binds these views by matching field names to view ids, so they are
     * null until init runs.
     */
    @ViewById TextView tv_back;
    @ViewById LinearLayout ll_vip_patient, ll_service_apply;
    @ViewById TextView tv_vip_patient, tv_service_apply, tv_setting_price;
    @ViewById XListView lv_vip_patient, lv_service_apply;
    @ViewById ImageView iv_service_apply;

    /**
     * This is an intent extra. It is flipped to false after the first switch, so later patient
     * loads don't switch tabs again.
     */
    @Extra boolean isFlag; // 为true时，首次加载后切换到服务申请列表

    /**
     * These are the next page numbers to request. Each starts at 1, goes up by one after every
     * code-0 response and is reset to 1 by a refresh.
     */
    private int page = 1;
    private int servicePage = 1;
    /**
     * A page that returns at least this many items turns load-more on, and a shorter page turns it
     * off.
     */
    private int pagesize = 10;
    /**
     * These lists are handed to the adapters when the adapters are created, then changed in place
     * and followed by notifyDataSetChanged.
     */
    private List<VIPService> listPatient = null;
    private List<VIPService> listService = null;
    private VipPatientLVAdapter patientAdapter = null;
    private VipServiceLvAdapter serviceAdapter = null;
    /**
     * It is cleared in onStart of each decision request and read in that request's onFinish.
     */
    private boolean tag = false; // 是否更新服务申请列表数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both lists are allocated here so that init's requests and the refresh listeners can
        // append to them and clear them.
        listPatient = new ArrayList<>();
        listService = new ArrayList<>();
    }

    @AfterViews
    void init() {
        // Both lists start loading page 1 at once, and each response updates only its own list.
        initPullandPush();
        getVIPPatient();
        getVIPService();
    }

    /**
     * Switching tabs only changes styling and which list is visible; no data is reloaded.
     */
    @Click({R.id.tv_back, R.id.ll_vip_patient, R.id.ll_service_apply, R.id.tv_setting_price})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_vip_patient:
                // Both tabs are reset first, then only the chosen one is highlighted, and its
                // layout child at index 1 is made visible.
                clearTabStyle();
                ll_vip_patient.getChildAt(1).setVisibility(View.VISIBLE);
                ll_vip_patient.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_service_apply.setBackgroundColor(getResources().getColor(R.color.white));
                tv_vip_patient.setTextColor(getResources().getColor(R.color.theme_title_bg));
                lv_vip_patient.setVisibility(View.VISIBLE);
                lv_service_apply.setVisibility(View.GONE);
                break;
            case R.id.ll_service_apply:
                clearTabStyle();
                ll_service_apply.getChildAt(1).setVisibility(View.VISIBLE);
                ll_service_apply.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_vip_patient.setBackgroundColor(getResources().getColor(R.color.white));
                tv_service_apply.setTextColor(getResources().getColor(R.color.theme_title_bg));
                lv_service_apply.setVisibility(View.VISIBLE);
                lv_vip_patient.setVisibility(View.GONE);
                break;
            case R.id.tv_setting_price:
                PriceSettingActivity_.intent(this).start();
                break;
        }
    }

    /**
     * Hides the index-1 child of both tab layouts and turns both labels black; the callers set the
     * background colours themselves.
     */
    private void clearTabStyle() {
        ll_vip_patient.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_service_apply.getChildAt(1).setVisibility(View.INVISIBLE);
        tv_vip_patient.setTextColor(Color.BLACK);
        tv_service_apply.setTextColor(Color.BLACK);
    }

    /**
     * Both lists start with pull-to-refresh on and load-more off, because load-more is only turned
     * on after a full page comes back.
     */
    private void initPullandPush() {
        /**  VIP服务  */
        lv_vip_patient.setPullRefreshEnable(true);
        lv_vip_patient.setPullLoadEnable(false);
        lv_vip_patient.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to page 1 and empties the list first, so the new first page is
                // not appended after old rows.
                page = 1;
                listPatient.clear();
                // The adapter is still null until the first successful load, hence the check.
                if (patientAdapter != null) patientAdapter.notifyDataSetChanged();
                getVIPPatient();
            }

            @Override
            public void onLoadMore() {
                // Load-more reuses the page counter that the last successful response already
                // advanced.
                getVIPPatient();
            }
        });

        /**  服务申请  */
        lv_service_apply.setPullRefreshEnable(true);
        lv_service_apply.setPullLoadEnable(false);
        lv_service_apply.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // This uses the same reset sequence as the patient list, applied to servicePage
                // and listService.
                servicePage = 1;
                listService.clear();
                if (serviceAdapter != null) serviceAdapter.notifyDataSetChanged();
                getVIPService();
            }

            @Override
            public void onLoadMore() {
                getVIPService();
            }
        });
    }

    /**
     * The page counter advances only on code 0, so after a failure the same page is requested
     * again on the next load-more.
     */
    private void getVIPPatient() {
        String url = "https://203.0.113.10:7959/api/relationship/getVipPatients";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("page", page);
        params.put("pagesize", pagesize);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Only a first-page response updates the list's refresh-time label.
                if (page == 1) {
                    lv_vip_patient.setRefreshTime(Tools.getRefresh());
                }
                // The body is decoded with the platform's default charset.
                String response = new String(bytes);
                Tools.print(response);
                try {
                    VIPServiceResult result = Tools.getGson().fromJson(
                            response, VIPServiceResult.class);
                    // Code 0 means success, 40001 leads to showExit, and any other code shows a
                    // generic retry message.
                    if (result.getCode() == 0) {
                        page++;
                        if (result.getData() != null) {
                            listPatient.addAll(result.getData());
                            // On the first successful patient load that has data, the screen
                            // switches to the service tab when isFlag was passed in, then clears
                            // the flag.
                            if (isFlag) {
                                clearTabStyle();
                                ll_service_apply.getChildAt(1).setVisibility(View.VISIBLE);
                                ll_service_apply.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                                ll_vip_patient.setBackgroundColor(getResources().getColor(R.color.white));
                                tv_service_apply.setTextColor(getResources().getColor(R.color.theme_title_bg));
                                lv_service_apply.setVisibility(View.VISIBLE);
                                lv_vip_patient.setVisibility(View.GONE);
                                isFlag = !isFlag;
                            }
                            // For example, page 1 returning 10 items enables load-more with page
                            // now 2; if page 2 returns 4 items, load-more is disabled.
                            if (result.getData().size() >= pagesize) {
                                lv_vip_patient.setPullLoadEnable(true);
                            } else {
                                lv_vip_patient.setPullLoadEnable(false);
                            }
                        }
                        // The adapter and item-click listener are created once, on the first
                        // code-0 response, and later pages only notify the existing adapter.
                        if (null == patientAdapter) {
                            patientAdapter = new VipPatientLVAdapter(VipServiceActivity.this, R.layout.vip_patient_item, listPatient, VipServiceActivity.this);
                            lv_vip_patient.setAdapter(patientAdapter);
                            lv_vip_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle b = new Bundle();
                                    // Click positions run one ahead of listPatient indexes, so
                                    // position 1 reads element 0. The uid is sent as a string
                                    // along with isFlag true.
                                    b.putString("uid", listPatient.get(position - 1).getUid() + "");
                                    b.putBoolean("isFlag", true);
                                    Intent intent = PatientFilesActivity_.intent(VipServiceActivity.this).get().putExtras(b);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            patientAdapter.notifyDataSetChanged();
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
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This runs after both success and failure, dismissing any progress dialog and
                // stopping both list indicators.
                dismissProgress();
                lv_vip_patient.stopRefresh();
                lv_vip_patient.stopLoadMore();
            }
        });
    }

    /**
     * 获取服务申请列表
     */
    private void getVIPService() {
        // This follows the same paging flow as getVIPPatient against the applications endpoint,
        // and also shows or hides iv_service_apply.
        String url = "https://203.0.113.10:7959/api/user/vip/getVipApplyPatient";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("page", servicePage);
        params.put("pagesize", pagesize);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (servicePage == 1) {
                    lv_service_apply.setRefreshTime(Tools.getRefresh());
                }
                String response = new String(bytes);
                Tools.print(response);
                try {
                    VIPServiceResult result = Tools.getGson().fromJson(
                            response, VIPServiceResult.class);
                    if (result.getCode() == 0) {
                        servicePage++;
                        if (result.getData() != null) {
                            listService.addAll(result.getData());
                            // iv_service_apply stays visible while any application is loaded and
                            // is hidden when the list is empty.
                            if (listService.size() > 0) {
                                iv_service_apply.setVisibility(View.VISIBLE);
                            } else {
                                iv_service_apply.setVisibility(View.GONE);
                            }
                            if (result.getData().size() >= pagesize) {
                                lv_service_apply.setPullLoadEnable(true);
                            } else {
                                lv_service_apply.setPullLoadEnable(false);
                            }
                        }
                        if (null == serviceAdapter) {
                            serviceAdapter = new VipServiceLvAdapter(VipServiceActivity.this, R.layout.vip_service_item, listService, VipServiceActivity.this);
                            lv_service_apply.setAdapter(serviceAdapter);
                            lv_service_apply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle b = new Bundle();
                                    // This uses the same one-row offset as the patient list but
                                    // passes no isFlag extra.
                                    b.putString("uid", listService.get(position - 1).getUid() + "");
                                    Intent intent = PatientFilesActivity_.intent(VipServiceActivity.this).get().putExtras(b);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            serviceAdapter.notifyDataSetChanged();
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
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                lv_service_apply.stopRefresh();
                lv_service_apply.stopLoadMore();
            }
        });
    }

    /**
     * 刷新VIP患者列表
     */
    public void refreshVipPatients() {
        // It is called after an application is accepted so the new VIP patient shows up, using the
        // same reset as a pull-to-refresh.
        page = 1;
        listPatient.clear();
        if (patientAdapter != null) patientAdapter.notifyDataSetChanged();
        getVIPPatient();
    }

    @Override
    public void accept(int position) {
        // Status 1 means accept. Here the position indexes listService directly, without the click
        // offset.
        doVipApply(listService.get(position).getVipApplyId(), 1, listService.get(position).getRealname(), position);
    }

    @Override
    public void decline(int position) {
        // Status 2 means decline; the application id and name come from the row at that position.
        doVipApply(listService.get(position).getVipApplyId(), 2, listService.get(position).getRealname(), position);
    }

    /**
     * 医生处理VIP申请(1-同意/2-拒绝)
     */
    private void doVipApply(int vipApplyId, final int status, final String nameStr, final int aPosition) {
        // On success, the handled row is removed locally in onFinish instead of reloading the
        // service list.
        String url = "https://203.0.113.10:7959/api/user/vip/disposeApply";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("vipApplyId", vipApplyId);
        params.put("token", getToken());
        params.put("status", status);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在操作中");
                // tag is cleared at the start of each request so that only this request's success
                // can trigger a removal.
                tag = false;
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                Tools.print(response);
                try {
                    BaseResult tResult = Tools.getGson().fromJson(
                            response, BaseResult.class);
                    if (tResult.getCode() == 0) {
                        // Only an acceptance reloads the VIP patient list.
                        if (1 == status) {
                            showMessage("您接受了" + nameStr + "患者的会员申请");
                            refreshVipPatients();
                        } else {
                            showMessage("您拒绝了" + nameStr + "患者的会员申请");
                        }
                        tag = true; // 接受或者拒绝成功，更新服务申请列表
                    } else if (tResult.getCode() == 40001) {
                        showExit();
                    } else {
                        // Any other code shows the message returned by the server.
                        showMessage(tResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                /** 如果接受或者拒绝成功更新服务申请列表数据 */
                if (tag) {
                    // aPosition is the row position captured when accept or decline was called.
                    listService.remove(aPosition);
                    if (listService.size() > 0) {
                        iv_service_apply.setVisibility(View.VISIBLE);
                    } else {
                        iv_service_apply.setVisibility(View.GONE);
                    }
                    serviceAdapter.notifyDataSetChanged();
                    // If the shared workbench data is present, its VIP service count is
                    // decremented to match the removed application.
                    GetWorkBenchData getWorkBenchData = Global.getGetWorkBenchData();
                    if (getWorkBenchData != null) {
                        getWorkBenchData.vipServiceMinus();
                    }
                }
            }
        });
    }

    @Override
    public void sendMsg(int position) {
        Bundle b = new Bundle();
        // The patient at this position in listPatient is opened in chat, with the uid sent as a
        // string and userType set to 1.
        b.putString("userId", "" + listPatient.get(position).getUid());
        b.putInt("userType", 1);
        Intent intent = new Intent(this, com.cyvevio.doctor.easemob.activity.ChatActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void remind(int position) {
        // This opens the text editor for the patient's uid as an int, with isModify false, and
        // starts it for a result with request code 1.
        Intent intent = new Intent(this, EditTextMatterActivity_.class);
        Bundle b = new Bundle();
        b.putInt("uid", listPatient.get(position).getUid());
        b.putBoolean("isModify", false);
        intent.putExtras(b);
        startActivityForResult(intent, 1);
    }

}
