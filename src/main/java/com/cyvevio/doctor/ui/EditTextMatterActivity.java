/*
 * Lets the user create or edit a reminder for a linked contact and posts it to the server. The
 * user picks a reminder type, date, time, frequency and text through lazily built popups. Each
 * popup writes its choice into a TextView, which serves as the form's state. On completion,
 * check() copies those views into fields and upload() sends them. A success response ends the
 * activity with result code 1 and an "isRefresh" extra. In edit mode, init() first fills the views
 * from the intent extras, and the server request then also carries scheduleId.
 */
package com.cyvevio.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.britenor.android.library.movingdoctor.entity.EveryMonth;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.AddRemindPatientResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyPop;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.MonthNumberListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 提醒-->文本编辑-->编辑完成
 */
@EActivity(R.layout.edittext_matter)
public class EditTextMatterActivity extends BaseActivity {
    /**
     * Request code for the quick-reply screen; onActivityResult matches on it to copy the returned
     * text into the remark field.
     */
    private static final int REQUEST_CODE_QUICK_REPLY = 1;  // 快速回复的RequestCode
    @ViewById
    TextView tv_back;
    @ViewById
    TextView tv_title;
    //添加标题相应控件及变量
    @ViewById
    LinearLayout ll_title;
    /**
     * Each popup field starts null and is built on its first click, then reused, so listeners and
     * picker setup run only once per activity instance.
     */
    private MyPop titlePop = null;
    @ViewById
    ImageView iv_add_title;
    //添加日期相应控件及变量
    @ViewById
    LinearLayout ll_dateTime;
    @ViewById
    TextView tv_dateTime;
    private MyPop dateTimePop = null;
    //添加时段相应控件及变量
    @ViewById
    LinearLayout ll_partTime;
    @ViewById
    TextView tv_partTime;
    private MyPop partTimePop = null;
    //周几的相应控件及变量
    @ViewById
    LinearLayout ll_week;
    @ViewById
    TextView tv_week;
    //疗程天数的相应控件及变量
    @ViewById
    LinearLayout ll_times;
    @ViewById
    TextView tv_weeks;
    @ViewById
    EditText et_times;
    //添加内容相应控件及变量
    @ViewById
    EditText et_remark;
    //是否提醒我
    @ViewById
    CheckBox cb_selector;
    //选择频率
    @ViewById
    TextView tv_date_type;
    private MyPop datePop = null;
    @ViewById
    Button btn_complete;
    //快速回复相关控件
    @ViewById
    Button btn_reply;
    //用于修改任务
    @Extra
    int uid;
    @Extra
    boolean remindMe;
    @Extra
    boolean isModify;
    @Extra
    String titleStr;
    @Extra
    String dateTimeStr;
    @Extra
    String partTimeStr;
    @Extra
    boolean remindStr;
    @Extra
    String remarkStr;
    @Extra
    String periodType;
    @Extra
    int timesStr;
    @Extra
    int scheduleIdStr;
    //每月的几号
    private MyPop monthPop = null;
    private MyPop myPop4 = null;
    private String title = "";
    private String date = "";
    private String time = "";
    private String times = "";
    private String remark = "";
    private String dateType = "";
    /**
     * Sent as "remind"; it follows the checkbox, both from the extra in edit mode and on each
     * checkbox click.
     */
    private boolean remind = true;
    /**
     * Set true only by a response with code 0; onFinish reads it to decide whether to close the
     * screen with a refresh result.
     */
    private boolean tag = false;
    /**
     * Index into weekTime of the weekday label shown in tv_week, with Monday as 0 and Sunday as 6,
     * or -1 when the label is not in the array; check() recomputes it.
     */
    private int week = -1;
    /**
     * 1 means a one-off item and 2 means a periodic reminder; only type 2 sends times and week.
     */
    private int type = -1;
    /**
     * Monday-first order, unlike getWeekDayString's Sunday-first array, so the same label maps to
     * a different index here (周日 is 6 here but 0 there).
     */
    private String[] weekTime = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日",};
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private List<EveryMonth> monthList = null;
    private MonthNumberListViewAdapter monthAdapter = null;
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        monthList = new ArrayList<EveryMonth>();
    }
    @SuppressWarnings("ResourceType")
    @AfterViews
    void init() {
        // Defaults to a one-off item; the edit branch below switches to 2 when the stored title is
        // the periodic one.
        type = 1;
        tv_title.setText("某一医疗事项");
        // Edit mode fills every view from the extras, because check() later reads the form only
        // from these views and not from the extras.
        if (isModify) {
            tv_back.setText("编辑");
            tv_title.setText(titleStr);
            tv_dateTime.setText(dateTimeStr);
            tv_partTime.setText(partTimeStr);
            // The weekday label is derived from the stored date string, which must be in
            // yyyy-MM-dd form to parse.
            tv_week.setText(getWeekDayString(dateTimeStr));
            cb_selector.setChecked(remindStr);
            et_remark.setText(remarkStr);
            // This second setChecked overrides the one above, so the checkbox and remind both end
            // up following remindMe.
            cb_selector.setChecked(remindMe);
            remind = remindMe;
            // The title text decides the type; only the periodic title reveals the week and times
            // rows and restores frequency and count.
            if (titleStr.equals("医疗定期提醒")) {
                type = 2;
                ll_week.setVisibility(View.VISIBLE);
                ll_times.setVisibility(View.VISIBLE);
                tv_date_type.setText(periodType);
                et_times.setText("" + timesStr);
            }

        }

    }

    @SuppressWarnings("ResourceType")
    @Click({R.id.tv_back, R.id.btn_complete, R.id.ll_title, R.id.ll_dateTime, R.id.ll_partTime, R.id.ll_week, R.id.cb_selector, R.id.btn_reply})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_complete:
                // check() also fills the title/date/time/times/remark/dateType/week fields that
                // upload() sends, so it must run first.
                if (!check()) {
                    return;
                }
                upload();
                break;
            case R.id.cb_selector:
                //到时是否提醒我
                if (cb_selector.isChecked()) {
                    remind = true;
                } else {
                    remind = false;
                }
                break;
            case R.id.ll_title:
                // The title popup offers two choices; each sets type, the title text and the
                // visibility of the week and times rows together, so they stay in step.
                if (titlePop == null) {
                    final View contentView = LayoutInflater.from(this).inflate(R.layout.add_matter, null);
                    LinearLayout ll_order_matter = (LinearLayout) contentView.findViewById(R.id.ll_order_matter);
                    LinearLayout ll_advice_matter = (LinearLayout) contentView.findViewById(R.id.ll_advice_matter);
                    Button btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
                    ll_order_matter.setOnClickListener(new OnClickListener() {
                        @SuppressWarnings("ResourceType")
                        @Override
                        public void onClick(View v) {
                            // The one-off choice hides the periodic rows, and upload() then omits
                            // times and week.
                            type = 1;
                            tv_title.setText("某一医疗事项");
                            ll_week.setVisibility(View.GONE);
                            ll_times.setVisibility(View.GONE);
                            titlePop.dismiss();
                        }
                    });
                    ll_advice_matter.setOnClickListener(new OnClickListener() {
                        @SuppressWarnings("ResourceType")
                        @Override
                        public void onClick(View v) {
                            // The periodic choice shows the frequency and count rows, and upload()
                            // then sends times and week.
                            type = 2;
                            tv_title.setText("医疗定期提醒");
                            ll_week.setVisibility(View.VISIBLE);
                            ll_times.setVisibility(View.VISIBLE);
                            titlePop.dismiss();
                        }
                    });
                    btn_cancel.setOnClickListener(new OnClickListener() {
                        @SuppressWarnings("ResourceType")
                        @Override
                        public void onClick(View v) {
                            titlePop.dismiss();
                        }
                    });

                    // The clicked view is handed to the popup; later clicks pass it again through
                    // setView before showing.
                    titlePop = new MyPop(contentView, EditTextMatterActivity.this, view, true);
                } else {
                    titlePop.setView(view);
                }
                titlePop.showCenter();
                break;
            case R.id.ll_dateTime:
                if (dateTimePop == null) {
                    final View contentView = LayoutInflater.from(this).inflate(R.layout.add_schedule4, null);
                    Button btn_sure = (Button) contentView.findViewById(R.id.btn_sure);
                    Button btn_declined = (Button) contentView.findViewById(R.id.btn_declined);
                    final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.datepicker);
                    btn_sure.setOnClickListener(new OnClickListener() {
                        @SuppressWarnings("ResourceType")
                        @Override
                        public void onClick(View arg0) {
                            int year = datePicker.getYear();
                            // DatePicker months are zero-based, so 1 is added; for example, index
                            // 0 becomes "1" and is then padded to "01".
                            String useTimeMonth = "" + (datePicker.getMonth() + 1);
                            // True only for a two-character string, so a single digit gets a
                            // leading zero; "9" becomes "09", while "12" stays as it is.
                            boolean twoDigitMonth = useTimeMonth.length() > 1 & useTimeMonth.length() < 10;
                            if (!twoDigitMonth) {
                                useTimeMonth = "0" + useTimeMonth;
                            }
                            String useTimeDayOfMonth = "" + datePicker.getDayOfMonth();
                            boolean twoDigitDay = useTimeDayOfMonth.length() > 1 & useTimeDayOfMonth.length() < 10;
                            if (!twoDigitDay) {
                                useTimeDayOfMonth = "0" + useTimeDayOfMonth;
                            }

                            // Builds yyyy-MM-dd, the same pattern getWeekDayString parses, so the
                            // weekday label can be derived right away.
                            String date = datePicker.getYear() + "-" + useTimeMonth + "-"
                                    + useTimeDayOfMonth;
                            tv_dateTime.setText(date);
                            tv_week.setText(getWeekDayString(date));
                            dateTimePop.dismiss();
                        }
                    });
                    btn_declined.setOnClickListener(new OnClickListener() {
                        @SuppressWarnings("ResourceType")
                        @Override
                        public void onClick(View arg0) {
                            dateTimePop.dismiss();
                        }
                    });
                    dateTimePop = new MyPop(contentView, EditTextMatterActivity.this, view, true);
                } else {
                    dateTimePop.setView(view);
                }
                dateTimePop.showCenter();
                break;
            case R.id.ll_partTime:
                if (partTimePop == null) {
                    final View contentView = LayoutInflater.from(this).inflate(R.layout.add_schedule2, null);
                    Button btn_sure = (Button) contentView.findViewById(R.id.btn_sure);
                    Button btn_declined = (Button) contentView.findViewById(R.id.btn_declined);
                    final TimePicker timepicker = (TimePicker) contentView.findViewById(R.id.timepicker);
                    // Uses a 24-hour view so that the hour read back is 0–23, which matches the
                    // HH:mm text written on confirm.
                    timepicker.setIs24HourView(true);
                    // Seeds the picker from the current "HH:mm" text; this runs only when the
                    // popup is first built.
                    try {
                        String time = tv_partTime.getText().toString();
                        int hour = Integer.parseInt(time.split(":")[0]);
                        int min = Integer.parseInt(time.split(":")[1]);
                        timepicker.setCurrentHour(hour);
                        timepicker.setCurrentMinute(min);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Calendar calendar = Calendar.getInstance();
                        timepicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                    }
                    btn_sure.setOnClickListener(new OnClickListener() {
                        @SuppressWarnings("ResourceType")
                        @Override
                        public void onClick(View arg0) {
                            // The popup is dismissed before formatting; the picker values are
                            // still readable because the picker object is kept by the closure.
                            partTimePop.dismiss();
                            String hour = "" + timepicker.getCurrentHour();
                            // Same padding rule as the date; for example, hour 7 and minute 5 give
                            // "07:05".
                            boolean twoDigitHour = hour.length() > 1 & hour.length() < 10;
                            if (!twoDigitHour) {
                                hour = "0" + hour;
                            }
                            String minute = "" + timepicker.getCurrentMinute();
                            boolean twoDigitMinute = minute.length() > 1 & minute.length() < 10;
                            if (!twoDigitMinute) {
                                minute = "0" + minute;
                            }
                            tv_partTime.setText(hour + ":" + minute);
                        }
                    });
                    btn_declined.setOnClickListener(new OnClickListener() {
                        @SuppressWarnings("ResourceType")
                        @Override
                        public void onClick(View arg0) {
                            partTimePop.dismiss();
                        }
                    });
                    partTimePop = new MyPop(contentView, EditTextMatterActivity.this, view, true);
                } else {
                    partTimePop.setView(view);
                }
                partTimePop.showCenter();
                break;
            case R.id.ll_week:
                // Frequency labels written here are matched by exact text in upload() to choose
                // the numeric periodType.
                if (datePop == null) {
                    final View contentView = LayoutInflater.from(this).inflate(R.layout.add_date_type, null);
                    Button btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
                    LinearLayout ll_none = (LinearLayout) contentView.findViewById(R.id.ll_none);
                    LinearLayout ll_day = (LinearLayout) contentView.findViewById(R.id.ll_day);
                    LinearLayout ll_every_week = (LinearLayout) contentView.findViewById(R.id.ll_every_week);
                    LinearLayout ll_month = (LinearLayout) contentView.findViewById(R.id.ll_month);
                    LinearLayout ll_half_year = (LinearLayout) contentView.findViewById(R.id.ll_half_year);
                    View.OnClickListener onClickListener = new OnClickListener() {

                        @SuppressWarnings("ResourceType")
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.ll_none:
                                    // This label maps to periodType 0 in upload(); the others
                                    // below map to 1 through 4 in order.
                                    tv_date_type.setText("无");
                                    break;
                                case R.id.ll_day:
                                    tv_date_type.setText("每日");
                                    break;
                                case R.id.ll_every_week:
                                    tv_date_type.setText("每周");
                                    break;
                                case R.id.ll_month:
                                    tv_date_type.setText("每月");
                                    break;
                                case R.id.ll_half_year:
                                    tv_date_type.setText("每半年");
                                    break;
                                default:
                                    break;
                            }
                            // Any choice, including an unknown id, closes the popup; only the five
                            // known ids change the label.
                            datePop.dismiss();
                        }
                    };
                    ll_none.setOnClickListener(onClickListener);
                    ll_day.setOnClickListener(onClickListener);
                    ll_every_week.setOnClickListener(onClickListener);
                    ll_month.setOnClickListener(onClickListener);
                    ll_half_year.setOnClickListener(onClickListener);

                    btn_cancel.setOnClickListener(new OnClickListener() {
                        @SuppressWarnings("ResourceType")
                        @Override
                        public void onClick(View v) {
                            datePop.dismiss();
                        }
                    });
                    datePop = new MyPop(contentView, EditTextMatterActivity.this, view, true);
                } else {
                    datePop.setView(view);
                }
                datePop.showCenter();
                break;
            case R.id.btn_reply:
                // The result arrives in onActivityResult under REQUEST_CODE_QUICK_REPLY.
                RemindQuickReplyActivity_.intent(this).startForResult(REQUEST_CODE_QUICK_REPLY);
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否内容都填写
     */
    private boolean check() {
        // Returns false after showing the first missing-field message, checked in the order title,
        // date, time, remark. Times and frequency are read but not required.
        boolean flag = false;
        title = tv_title.getText().toString().trim();
        date = tv_dateTime.getText().toString().trim();
        time = tv_partTime.getText().toString().trim();
        times = et_times.getText().toString().trim();
        remark = et_remark.getText().toString().trim();
        dateType = tv_date_type.getText().toString();
        // Looks up the weekday label in the Monday-first array; for example, "周三" gives 2, and a
        // blank label gives -1.
        week = Arrays.asList(weekTime).indexOf(tv_week.getText().toString());
        if (TextUtils.isEmpty(title)) {
            showMessage("请选择标题");
            return flag;
        }
        if (TextUtils.isEmpty(date)) {
            showMessage("请选择提醒日期");
            return flag;
        }
        if (TextUtils.isEmpty(time)) {
            showMessage("请选择提醒时间 ");
            return flag;
        }
        if (TextUtils.isEmpty(remark)) {
            showMessage("请填写提醒内容");
            return flag;
        }
        flag = true;
        return flag;
    }

    /**
     * 根据输入的日期，获取储存该日期对应的星期
     */
    public String getWeekDayString(String nowDate) {

        // Parses a yyyy-MM-dd string and returns its Chinese weekday label, using
        // Calendar.DAY_OF_WEEK, which is 1 for Sunday and 7 for Saturday.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Sunday-first so that DAY_OF_WEEK − 1 indexes it directly.
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance(); // 获得一个日历
        Date datet = null;
        try {
            datet = sdf.parse(nowDate);
            Tools.print(sdf.format(datet));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(datet);
        // For example, a Wednesday has DAY_OF_WEEK 4, so w is 3 and the result is "周三".
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1; // 指示一个星期中的某天。
        return weekDays[w];
    }

    /**
     * 提交上传
     */
    private void upload() {
        // Sends the values that check() collected as form params, along with the session token,
        // the contact uid and the remind flag.
        String url = "https://203.0.113.10:7959/api/schedule/addTipsToUser";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("title", title);
        params.put("partTime", time);
        params.put("dateTime", date);
        // Count and weekday index go out only for periodic reminders, even if the rows were filled
        // before switching type.
        if (type == 2) {//定期提醒的时候
            params.put("times", times);
            params.put("week", week);
        }
        // The schedule id is added only when editing; without it the request is a new reminder.
        if (isModify) {
            params.put("scheduleId", scheduleIdStr);
        }
        // Maps the frequency label to a code: 无 0, 每日 1, 每周 2, 每月 3, 每半年 4. A label matching none
        // of these leaves periodType out of the request.
        if (dateType.equals("无")) {
            params.put("periodType", 0);
        }
        if (dateType.equals("每日")) {
            params.put("periodType", 1);
        }
        if (dateType.equals("每周")) {
            params.put("periodType", 2);
        }
        if (dateType.equals("每月")) {
            params.put("periodType", 3);
        }
        if (dateType.equals("每半年")) {
            params.put("periodType", 4);
        }
        // The contact uid comes from the extra in both create and edit mode.
        params.put("linkmanUid", uid);
        params.put("remind", remind);
        params.put("remark", remark);
        // The library calls onStart first, then onSuccess or onFailure, then onFinish, so the tag
        // set in onSuccess is visible in onFinish.
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Cleared on each start, so a failed retry cannot reuse a success from an earlier
                // request.
                tag = false;
                showProgress("正在发送提醒");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                Tools.print(responseStr);
                AddRemindPatientResult result = null;
                try {
                    result = Tools.getGson().fromJson(responseStr, AddRemindPatientResult.class);
                    // Code 0 is success. Code 40001 and any other code leave tag false, so the
                    // screen stays open.
                    if (result.getCode() == 0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_remark.getWindowToken(), 0);
                        // Marks success for onFinish; the keyboard is hidden first, before the
                        // activity closes.
                        tag = true;
                        if (isModify) {
                            showMessage("修改成功");
                        } else {
                            showMessage("提醒已经发送");
                        }
                        //友盟统计
                        MobclickAgent.onEvent(EditTextMatterActivity.this, "remind_patients");

                    } else if (result.getCode() == 40001) {
                        // Code 40001 is handed to the base activity's showExit instead of showing
                        // the server message.
                        showExit();
                    } else {
                        showMessage(result.getMsg());
                    }
                } catch (Exception e) {
                    // A body that fails to parse, or a null result, is only logged; tag stays
                    // false and the user gets no message.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport or HTTP failure only shows a retry message; onFinish still runs and
                // closes the progress dialog.
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // Closes the screen only after a code-0 response, returning result code 1 with
                // isRefresh=true so the caller can reload.
                if (tag) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isRefresh", true);
                    intent.putExtras(bundle);
                    setResult(1, intent);
                    finish();
                }

            }
        });
    }

    /**
     * Only the quick-reply request with a non-null result intent is handled; its "content" extra
     * replaces the remark text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_QUICK_REPLY && data != null) {
            String content = data.getExtras().getString("content");
            // Replaces the remark text rather than appending to it, and check() later reads this
            // text as the remark to send.
            et_remark.setText(content);
        }
    }
}
