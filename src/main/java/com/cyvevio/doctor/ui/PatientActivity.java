/*
 * Shows the doctor's pending appointment requests and the handled appointment records as two tabs,
 * each a paged XListView with its own page counter. Row buttons arrive through the
 * OrderListViewAdapter.Option callbacks. Accepting posts at once, while declining, recommending
 * another doctor and inviting a peer first open another screen and continue in the matching
 * onActivityResult handler. Accept, decline and invite all go through dispose. A successful
 * dispose or recommendation ends in removeOrder, which drops the row, reloads the records tab and
 * lowers the shared workbench reservation count. The time popup is built once and reused, reading
 * the row it edits from fields set just before it is shown.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.GetWorkBenchData;
import cn.britenor.android.library.movingdoctor.entity.OrderRecord;
import cn.britenor.android.library.movingdoctor.entity.OrderTime;
import cn.britenor.android.library.movingdoctor.entity.WhatTime;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.OrderTimeResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyPop;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.OrderListViewAdapter;
import com.cyvevio.doctor.adapter.OrderRecordListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 患者预约：预约申请（接受、婉拒、选择时间、推荐其他医生、邀请同行会诊）和预约记录
 */
@EActivity(R.layout.patient)
public class PatientActivity extends BaseActivity implements OrderListViewAdapter.Option {

    private static final int INVITE = 1, DECLINED = 2, RECOMMEND = 3;
    /**
     * The eleven time-slot TextViews inside the patient_choose_time layout; each one gets the same
     * click listener in chooseTime.
     */
    private static final int[] TIME_IDS = {R.id.tv_time1, R.id.tv_time2, R.id.tv_time3, R.id.tv_time4,
            R.id.tv_time5, R.id.tv_time6, R.id.tv_time7, R.id.tv_time8, R.id.tv_time9, R.id.tv_time10, R.id.tv_time11};

    @ViewById
    LinearLayout ll_patient_order, ll_order_record;
    @ViewById
    TextView tv_patient_order, tv_order_record;
    @ViewById
    XListView lv_patient_order, lv_order_record;

    /**
     * Each counter is the next page to request. It starts at 1 and only advances after a code-0
     * reply, so a failed load asks for the same page again.
     */
    private int page = 1;
    private int recordPage = 1;
    /**
     * Also serves as the full-page threshold that decides whether load-more stays enabled.
     */
    private int pagesize = 10;

    /**
     * Positions passed by the adapter callbacks index into this list, so removing a row shifts
     * every later position down by one.
     */
    private List<OrderTime> list = new ArrayList<OrderTime>();
    private List<OrderRecord> records = new ArrayList<OrderRecord>();
    private OrderListViewAdapter adapter = null;
    private OrderRecordListViewAdapter recordAdapter = null;

    /**
     * Created lazily on the first chooseTime call and reused afterwards.
     */
    private MyPop timePop = null;
    // 正在选择时间 / 正在婉拒的预约及日期
    private int choosePosition, chooseIndex, declinedPosition;

    @AfterViews
    void init() {
        // The activity passes itself as the adapter's Option, which is how the row buttons reach
        // sure, declined, recommendDoctor, peerConsultation and chooseTime.
        adapter = new OrderListViewAdapter(this, R.layout.patient_item, list, this);
        lv_patient_order.setAdapter(adapter);
        recordAdapter = new OrderRecordListViewAdapter(this, R.layout.order_record_list_item, records);
        lv_order_record.setAdapter(recordAdapter);

        lv_patient_order.setPullRefreshEnable(true);
        // Load-more starts off and is only enabled once a reply returns a full page.
        lv_patient_order.setPullLoadEnable(false);
        lv_patient_order.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The page is reset and the rows cleared before fetching, so the refreshed first
                // page is not appended to the old rows.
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
        lv_order_record.setPullRefreshEnable(true);
        lv_order_record.setPullLoadEnable(false);
        lv_order_record.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshRecords();
            }

            @Override
            public void onLoadMore() {
                getRecords();
            }
        });

        // Both tabs load at start, so switching tabs only changes visibility and sends no request.
        getData();
        getRecords();
    }

    @Click({R.id.tv_back, R.id.ll_patient_order, R.id.ll_order_record})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_patient_order:
                showTab(true);
                break;
            case R.id.ll_order_record:
                showTab(false);
                break;
        }
    }

    /**
     * Toggles the two tab headers between the highlight and white backgrounds and shows exactly
     * one of the two lists; true selects the appointment-request tab.
     */
    private void showTab(boolean order) {
        int on = getResources().getColor(R.color.theme_top_tab);
        int off = getResources().getColor(R.color.white);
        ll_patient_order.setBackgroundColor(order ? on : off);
        ll_order_record.setBackgroundColor(order ? off : on);
        tv_patient_order.setTextColor(order ? getResources().getColor(R.color.theme_title_bg) : Color.BLACK);
        tv_order_record.setTextColor(order ? Color.BLACK : getResources().getColor(R.color.theme_title_bg));
        lv_patient_order.setVisibility(order ? View.VISIBLE : View.GONE);
        lv_order_record.setVisibility(order ? View.GONE : View.VISIBLE);
    }

    /**
     * 待处理的预约申请
     */
    private void getData() {
        String url = "https://203.0.113.10:7959/api/reservation/list";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("page", page);
        params.put("pagesize", pagesize);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The refresh time is stamped only for the first page, which is what a
                // pull-to-refresh loads.
                if (page == 1) {
                    lv_patient_order.setRefreshTime(Tools.getRefresh());
                }
                String json = new String(responseBody);
                Tools.print(json);
                try {
                    OrderTimeResult result = Tools.getGson().fromJson(json, OrderTimeResult.class);
                    if (result.getCode() == 0) {
                        // Advanced even when data is null, so the next load-more asks for the
                        // following page.
                        page++;
                        if (result.getData() != null) {
                            list.addAll(result.getData());
                            // With pagesize 10, a reply of 10 rows keeps load-more on, while a
                            // reply of 7 turns it off as the last page.
                            lv_patient_order.setPullLoadEnable(result.getData().size() >= pagesize);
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
                // Both indicators are stopped because either a pull-to-refresh or a load-more may
                // have started this request; onFinish runs after success and after failure.
                lv_patient_order.stopRefresh();
                lv_patient_order.stopLoadMore();
            }
        });
    }

    /**
     * Resets the records tab to its first page and reloads it; removeOrder uses it so a handled
     * request appears in the records.
     */
    private void refreshRecords() {
        recordPage = 1;
        records.clear();
        recordAdapter.notifyDataSetChanged();
        getRecords();
    }

    /**
     * 已处理的预约记录
     */
    private void getRecords() {
        String url = "https://203.0.113.10:7959/api/reservation/recordList";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("page", recordPage);
        params.put("pagesize", pagesize);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (recordPage == 1) {
                    lv_order_record.setRefreshTime(Tools.getRefresh());
                }
                String json = new String(responseBody);
                Tools.print(json);
                try {
                    // A TypeToken is needed because the generic List<OrderRecord> type inside
                    // BaseResult cannot be expressed as a plain class literal.
                    BaseResult<List<OrderRecord>> result = Tools.getGson().fromJson(json,
                            new TypeToken<BaseResult<List<OrderRecord>>>() {}.getType());
                    if (result.getCode() == 0) {
                        recordPage++;
                        if (result.getData() != null) {
                            records.addAll(result.getData());
                            lv_order_record.setPullLoadEnable(result.getData().size() >= pagesize);
                        }
                        recordAdapter.notifyDataSetChanged();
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
                lv_order_record.stopRefresh();
                lv_order_record.stopLoadMore();
            }
        });
    }

    @Override
    public void sure(int position, String term, View view) {
        // Only the picked time text is checked here; the chosen date index and slot are read from
        // the OrderTime itself inside dispose.
        if (TextUtils.isEmpty(term)) {
            showMessage("请先选择预约时间");
            return;
        }
        dispose(position, 1, null, null);
    }

    @Override
    public void declined(int position) {
        // Stored because the decline screen's result is read only for its "content" text, so the
        // row has to be remembered here.
        declinedPosition = position;
        DeclinedQuickReplyActivity_.intent(this).startForResult(DECLINED);
    }

    @Override
    public void recommendDoctor(int position) {
        OrderTime orderTime = list.get(position);
        // The row position travels to the recommend screen so its result can say which row to
        // remove.
        RecommendDoctorListActivity_.intent(this).reservationId(orderTime.getReservationId())
                .uid(orderTime.getUid()).patientId(orderTime.getUid()).realname(orderTime.getRealname())
                .position(position).startForResult(RECOMMEND);
    }

    @Override
    public void peerConsultation(int position) {
        // A peer consultation needs a selected time, because dispose sends the chosen date and
        // slot along with the invite.
        if (TextUtils.isEmpty(list.get(position).getSelectTime())) {
            showMessage("请先选择会诊时间");
            return;
        }
        // The position is passed out and read back from the result's "position" extra in onInvite.
        InviteListActivity_.intent(this).position(position).startForResult(INVITE);
    }

    @Override
    public void chooseTime(int position, String time, View v, int index) {
        // Kept in fields because the slot listeners, made on the first call, read them when
        // clicked, so a reused popup edits whichever row opened it last.
        choosePosition = position;
        chooseIndex = index;
        if (timePop == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.patient_choose_time, null);
            for (int id : TIME_IDS) {
                final TextView tv_time = (TextView) view.findViewById(id);
                tv_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is looked up at click time from choosePosition, not captured
                        // when the listener was made.
                        OrderTime orderTime = list.get(choosePosition);
                        // The date index is saved on the row so dispose can later pick the
                        // matching WhatTime from getDates.
                        orderTime.setChooseDate(chooseIndex);
                        orderTime.setSelectTime(tv_time.getText().toString());
                        adapter.notifyDataSetChanged();
                        timePop.dismiss();
                    }
                });
            }
            // The popup is anchored to the first view that opened it; later calls re-anchor it
            // with setView.
            timePop = new MyPop(view, this, v, true);
        } else {
            timePop.setView(v);
        }
        timePop.showCenter();
    }

    @OnActivityResult(DECLINED)
    void onDeclined(int resultCode, Intent data) {
        // A cancelled decline screen, or one with no data, sends nothing, so the request stays
        // pending.
        if (resultCode == RESULT_OK && data != null) {
            dispose(declinedPosition, 2, "rejectNote", data.getStringExtra("content"));
        }
    }

    @OnActivityResult(RECOMMEND)
    void onRecommend(int resultCode, Intent data) {
        // Only result code 4 with data removes a row, and no dispose request is sent here; the -1
        // default is rejected by removeOrder's bounds check.
        if (resultCode == 4 && data != null) {
            removeOrder(data.getIntExtra("position", -1));
        }
    }

    @OnActivityResult(INVITE)
    void onInvite(int resultCode, Intent data) {
        // Only result code 1 with data sends the invite, with the returned position and inviteUid.
        if (resultCode == 1 && data != null) {
            dispose(data.getIntExtra("position", -1), 3, "inviteUid", data.getStringExtra("inviteUid"));
        }
    }

    /**
     * 处理预约：1 接受，2 婉拒（rejectNote），3 邀请同行会诊（inviteUid）
     */
    private void dispose(final int position, final int status, String key, String value) {
        // Guards against the -1 default from getIntExtra and against a position no longer in the
        // list.
        if (position < 0 || position >= list.size()) {
            return;
        }
        OrderTime orderTime = list.get(position);
        String url = "https://203.0.113.10:7959/api/reservation/dispose";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("reservationId", orderTime.getReservationId());
        params.put("status", status);
        // Example: with chooseDate 1, dates.get(1) supplies dateTime and its sectionTime as
        // partTime, while the slot text picked in the popup goes as sectionTime.
        int index = orderTime.getChooseDate();
        // Declines send no time, and an index outside getDates leaves all three time parameters
        // out.
        if (status != 2 && index >= 0 && index < orderTime.getDates().size()) {
            WhatTime whatTime = orderTime.getDates().get(index);
            params.put("dateTime", whatTime.getDateTime());
            params.put("partTime", whatTime.getSectionTime());
            params.put("sectionTime", orderTime.getSelectTime());
        }
        // Accepts pass a null key, so no extra field is added; decline adds rejectNote and invite
        // adds inviteUid.
        if (key != null) {
            params.put(key, value);
        }

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在处理");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Tools.print(json);
                try {
                    BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
                    if (result.getCode() == 0) {
                        // The toast wording follows the status: 1 accepted, 2 declined, and any
                        // other value the consultation invite.
                        showMessage(status == 1 ? "已接受预约" : status == 2 ? "已婉拒预约" : "已发送会诊邀请");
                        removeOrder(position);
                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else {
                        // Any other code shows the server's own message text.
                        showMessage(result.getMsg());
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
     * 一条预约处理完毕：移出申请列表，刷新记录，工作站的预约数减一
     */
    private void removeOrder(int position) {
        if (position < 0 || position >= list.size()) {
            return;
        }
        // Removing the row before notifying keeps the adapter in step with the list.
        list.remove(position);
        adapter.notifyDataSetChanged();
        // Reloads the records from page 1 so the just-handled appointment shows up in the records
        // tab.
        refreshRecords();

        // The shared workbench data may not be loaded yet, so the count is only lowered when it
        // exists.
        GetWorkBenchData getWorkBenchData = Global.getGetWorkBenchData();
        if (getWorkBenchData != null) {
            getWorkBenchData.reservationMinus();
        }
    }
}
