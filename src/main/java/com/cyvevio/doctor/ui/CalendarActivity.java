/*
 * A form for adding a schedule entry. It collects a title chosen from a preset popup, a date from
 * a DatePicker popup (the weekday is worked out from that date), a time from a TimePicker popup, a
 * linked patient picked in another activity, a reminder checkbox and a remark. Each popup is built
 * on the first tap and kept in a field for reuse. Pressing complete runs check() on the displayed
 * text and then upload(), which posts the form. Save success is passed from onSuccess to onFinish
 * through the tag flag, so the activity closes only after the progress dialog has been dismissed.
 */
package com.cyvevio.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.britenor.android.library.movingdoctor.entity.Request;
import cn.britenor.android.library.movingdoctor.entity.WhatTime;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.UserResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyPop;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.calendar)
public class CalendarActivity extends BaseActivity {
    @ViewById TextView tv_week,tv_back,tv_title,tv_partTime,tv_dateTime,tv_realname;
    @ViewById Button btn_complete;
    @ViewById ImageView iv_add_title;
    @ViewById EditText et_remark;
    @ViewById LinearLayout ll_title,ll_patient_select;
    @ViewById CheckBox cb_selector;

    /**
     * Lazily created popups: myPop holds the title choices, myPop2 the time picker and myPop3 the
     * date picker. They are reused on later taps, so each inner listener's dismiss call refers to
     * the instance assigned right after it.
     */
    private MyPop myPop=null;
    private MyPop myPop2=null;
    private MyPop myPop3=null;

    /**
     * Set to true only when the save request returns code 0; onFinish reads it to decide whether
     * to close the screen.
     */
    private boolean tag=false;
    private String title,dateTime,time,partTime,remark;
    private WhatTime whatTime=null;
    private List<Request> list=null;

    /**
     * The chosen patient. Both values are assigned in onActivityResult and sent as linkmanUid and
     * linkman by upload. Before a patient is picked they are 0 and null.
     */
    int linkmanUid;
    String realname;

    public static final int REFRESH=1;
    public static final int FREE=2;

    private boolean remind=false;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {
        tv_realname.setText(realname);
    }

    /**
     * One handler for every bound view, switching on the clicked view's id.
     */
    @Click({R.id.tv_back,R.id.btn_complete,R.id.ll_title,R.id.iv_add_title,R.id.tv_partTime,R.id.tv_dateTime,R.id.ll_patient_select,R.id.cb_selector})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            // Validation comes first; upload runs only when check returns true, so an incomplete
            // form never reaches the network.
            case R.id.btn_complete:
                if(check()){
                    upload();
                }
                break;
            case R.id.cb_selector:
                if (cb_selector.isChecked()){
                    remind=true;
                }else {
                    remind=false;
                }
                break;
            case R.id.tv_partTime:
                if (myPop2 == null) {
                    View v2 = LayoutInflater.from(this).inflate(R.layout.add_schedule2, null);
                    Button btn_sure = (Button) v2.findViewById(R.id.btn_sure);
                    Button btn_declined = (Button) v2.findViewById(R.id.btn_declined);
                    final TimePicker timepicker = (TimePicker) v2.findViewById(R.id.timepicker);
                    timepicker.setIs24HourView(true);
                    // Starts the picker at the current hour of day in 24-hour form; the minute is
                    // left at the picker's default.
                    timepicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

                    btn_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myPop2.dismiss();

                            String hour=""+timepicker.getCurrentHour();
                            String minute=""+timepicker.getCurrentMinute();
                            // Pads single digits to two characters: hour 7 becomes "7", which has
                            // length 1 and fails the test, so it turns into "07"; hour 15 becomes
                            // "15", which has length 2 and is kept. The minute follows the same
                            // rule, giving text like "07:05".
                            if (hour.length()>1 & hour.length()<10){

                            }else {
                                hour="0"+hour;
                            }
                            if (minute.length()>1 & minute.length()<10){

                            }else {
                                minute="0"+minute;
                            }

                            tv_partTime.setText(hour+":"+minute);
                        }
                    });

                    btn_declined.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myPop2.dismiss();
                        }
                    });
                    // The MyPop is given the inflated content and the tapped view; on later taps
                    // only setView is called with the current tapped view before showCenter.
                    myPop2= new MyPop(v2, this, view, true);
                } else {
                    myPop2.setView(view);
                }
                myPop2.showCenter();
                break;
            case R.id.iv_add_title:
                if (myPop == null) {
                    View v = LayoutInflater.from(this).inflate(R.layout.add_schedule, null);
                    LinearLayout ll_class_meeting = (LinearLayout) v.findViewById(R.id.ll_class_meeting);
                    LinearLayout ll_night_shift = (LinearLayout) v.findViewById(R.id.ll_night_shift);
                    LinearLayout ll_emergency_door = (LinearLayout) v.findViewById(R.id.ll_emergency_door);
                    LinearLayout ll_door_check = (LinearLayout) v.findViewById(R.id.ll_door_check);
                    LinearLayout ll_check = (LinearLayout) v.findViewById(R.id.ll_check);
                    LinearLayout ll_in_hospital = (LinearLayout) v.findViewById(R.id.ll_in_hospital);
                    LinearLayout ll_follow_record = (LinearLayout) v.findViewById(R.id.ll_follow_record);
                    LinearLayout ll_consultation = (LinearLayout) v.findViewById(R.id.ll_consultation);
                    LinearLayout ll_other = (LinearLayout) v.findViewById(R.id.ll_other);
                    Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
                    // Each option row writes its own fixed label into tv_title and closes the
                    // popup. check and upload later read that label back from the text view.
                    ll_class_meeting.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tv_title.setText("开会");
                            myPop.dismiss();
                        }
                    });
                    ll_night_shift.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tv_title.setText("教学");
                            myPop.dismiss();
                        }
                    });
                    ll_emergency_door.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tv_title.setText("门急诊");
                            myPop.dismiss();
                        }
                    });
                    ll_door_check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tv_title.setText("手术");
                            myPop.dismiss();
                        }
                    });
                    ll_check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tv_title.setText("查房");
                            myPop.dismiss();
                        }
                    });
                    ll_in_hospital.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tv_title.setText("病例讨论");
                            myPop.dismiss();
                        }
                    });
                    ll_follow_record.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tv_title.setText("随访患者");
                            myPop.dismiss();
                        }
                    });
                    ll_consultation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tv_title.setText("会诊");
                            myPop.dismiss();
                        }
                    });
                    ll_other.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tv_title.setText("其他");
                            myPop.dismiss();
                        }
                    });
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myPop.dismiss();
                        }
                    });
                    myPop = new MyPop(v, this, view, true);
                } else {
                    myPop.setView(view);
                }
                myPop.showCenter();
                break;
            case R.id.tv_dateTime:
                if (myPop3 == null) {
                    View v3 = LayoutInflater.from(this).inflate(R.layout.add_schedule4, null);
                    Button btn_sure = (Button) v3.findViewById(R.id.btn_sure);
                    Button btn_declined = (Button) v3.findViewById(R.id.btn_declined);
                    final DatePicker datePicker=(DatePicker)v3.findViewById(R.id.datepicker);
                    btn_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // DatePicker months are zero-based, so March has getMonth 2, which
                            // becomes "3" and is padded to "03". The date string then takes the
                            // form yyyy-MM-dd, the pattern getWeekDayString parses.
                            String month=""+(datePicker.getMonth()+1);
                            String day=""+datePicker.getDayOfMonth();

                            if (month.length()>1 & month.length()<10){

                            }else {
                                month="0"+month;
                            }
                            if (day.length()>1 & day.length()<10){

                            }else {
                                day="0"+day;
                            }

                            String date=datePicker.getYear()+"-"+month+"-"+day;
                            tv_dateTime.setText(date);
                            // The weekday label is worked out again from the formatted date string
                            // every time a date is confirmed, so it always matches the date text.
                            tv_week.setText(getWeekDayString(date));
                            myPop3.dismiss();
                        }
                    });

                    btn_declined.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myPop3.dismiss();
                        }
                    });
                    myPop3= new MyPop(v3, this, view, true);
                } else {
                    myPop3.setView(view);
                }
                myPop3.showCenter();
                break;
            case R.id.ll_patient_select:
                // Passes the currently chosen linkmanUid to the selection screen and waits for a
                // result with request code 1. onActivityResult accepts a reply whose result code
                // is 2.
                Intent intent3=new Intent(this,PatientSelectActivity_.class);
                Bundle bundle3=new Bundle();
                bundle3.putInt("linkmanUid", linkmanUid);
                intent3.putExtras(bundle3);
                startActivityForResult(intent3, 1);
                break;
        }
    }

    /**
     * Parses a yyyy-MM-dd string and takes Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7
     * for Saturday. Subtracting 1 gives an index from 0 to 6 into weekDays, so a Sunday reads
     * weekDays[0] and a Saturday reads weekDays[6].
     */
    public String getWeekDayString(String nowDate){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
        Calendar cal = Calendar.getInstance();
        Date date = null;
        try {
            date = sdf.parse(nowDate);
            Tools.print(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        cal.setTime(date);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDays[w];
    }

    /**
     * Builds the parameters straight from the current view text rather than the fields that check
     * fills. It must only be called after check has passed.
     */
    private void upload(){
        String httpUrl = "https://203.0.113.10:7959/api/schedule/add";
        Tools.print(httpUrl);
        RequestParams requestParams=new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        // An empty title is replaced with a fixed default label before sending.
        if(tv_title.getText().toString().trim().equals("")){
            requestParams.put("title", "随访患者");
        }else{
            requestParams.put("title",tv_title.getText().toString().trim());
        }

        requestParams.put("partTime", tv_partTime.getText().toString().trim());
        requestParams.put("dateTime", tv_dateTime.getText().toString().trim());
        requestParams.put("linkmanUid", linkmanUid);
        requestParams.put("linkman", realname);
        // The reminder flag is sent as a Boolean taken from the checkbox state at send time.
        if (cb_selector.isChecked()){
            requestParams.put("remind", Boolean.valueOf(true));
        }else{
            requestParams.put("remind", Boolean.valueOf(false));
        }
        requestParams.put("remark", et_remark.getText().toString().trim());
        Tools.print(requestParams);
        HttpUtil.post(httpUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在保存");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                Tools.print(s);
                try {
                    UserResult userResult = Tools.getGson().fromJson(s, UserResult.class);
                    // On code 0 the soft keyboard opened for the remark field is hidden and tag is
                    // set. The screen is not closed here; onFinish does that after the progress
                    // dialog is dismissed.
                    if (userResult.getCode()==0){
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_remark.getWindowToken(), 0);

                        tag=true;
                        showMessage("保存成功!");
                    }else if (userResult.getCode()==40001){
                        showExit();
                    }else{
                        showMessage(userResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            // In the async HTTP library onFinish runs after onSuccess or onFailure, so tag already
            // holds this request's outcome when it is read.
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                if (tag){
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply with data and result code 2 updates the patient; cancelling or returning
        // without data keeps the previous choice.
        if (data!=null && resultCode==2){
            Bundle bundle=data.getExtras();
            realname=bundle.getString("realname");
            linkmanUid=bundle.getInt("linkmanUid");
            tv_realname.setText(realname);
        }
    }

    /**
     * Reads the displayed values into fields and checks them in order: the title must no longer
     * equal the placeholder literal, then the date must be set, then the time. Only the first
     * failure shows a prompt, and the remark is never required.
     */
    private boolean check(){
        boolean flag = false;

        title=tv_title.getText().toString().trim();
        dateTime=tv_dateTime.getText().toString().trim();
        partTime=tv_partTime.getText().toString().trim();
        remark=et_remark.getText().toString().trim();
        if (title.equals("标题")){
            showMessage("请选择标题");
        }else if (TextUtils.isEmpty(dateTime)){
            showMessage("请选择日期");
        }else if (TextUtils.isEmpty(partTime)){
            showMessage("请选择时间");
        }else{
            flag=true;
        }
        return flag;
    }
}
