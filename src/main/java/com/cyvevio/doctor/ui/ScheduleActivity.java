/*
 * Shows a month calendar with per-day schedule counts, plus a list of the schedules for the
 * selected day; both are fetched by POST requests carrying the user's token. dateTime holds the
 * selected day as yyyy-MM-dd and drives getData. chooseTime holds the month title last shown after
 * paging and drives getMonthData. onResume clears the list and reloads both, so the data is fresh
 * whenever this screen comes back to the front. Tapping a day reloads only the list, paging months
 * reloads only the counts, and the search icon opens a date-picker popup that starts the date
 * search screen.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Schedule;
import cn.britenor.android.library.movingdoctor.entity.ScheduleDate;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.ScheduleDateResult;
import cn.britenor.android.library.movingdoctor.result.ScheduleResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.CalendarView;
import cn.britenor.android.library.movingdoctor.widget.MyPop;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.ScheduleListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.schedule)
public class ScheduleActivity extends BaseActivity {

    @ViewById
    TextView tv_back;

    @ViewById
    TextView tv_title;

    @ViewById
    ImageView iv_search;

    @ViewById
    Button btn_left;

    @ViewById
    Button btn_right;

    @ViewById
    CalendarView cv_data;

    @ViewById
    ListView lv_schedule;

    @ViewById
    ImageView iv_schedule_add;

    /**
     * Created in init around list, so the network callbacks usually only need to notify it.
     */
    private ScheduleListViewAdapter adapter = null;

    private List<Schedule> list = null;

    private List<ScheduleDate> listDate = null;

    private boolean tag = false;

    /**
     * Stays empty until the user pages months; after that it holds the title text in yyyy年MM月 form
     * returned by the calendar view.
     */
    private String chooseTime = "";

    /**
     * simpleDateFormat builds day parameters, monthFormat builds month parameters, and
     * titleMonthFormat parses chooseTime back into a date.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    private SimpleDateFormat titleMonthFormat = new SimpleDateFormat("yyyy年MM月");


    /**
     * Set to today in init and replaced on every calendar tap; onResume requests this day again.
     */
    private String dateTime;

    /**
     * Built on the first search tap and reused afterwards.
     */
    private MyPop searchMyPop = null;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

    }

    /**
     * 配置数据
     */
    @AfterViews
    void init() {
        // Defaulting to today means the first onResume loads today's schedules.
        dateTime = simpleDateFormat.format(new Date());
        //给日历控件设置点击监听
        cv_data.setOnItemClickListener(new calendarItemClickListener());
        tv_title.setText(cv_data.getYearAndmonth());
        list = new ArrayList<>();
        adapter = new ScheduleListViewAdapter(this,R.layout.schedule_item,list);
        lv_schedule.setAdapter(adapter);
        // Opens the detail screen with the tapped row's id under "scheduleId", the key
        // ScheduleDetailActivity reads as its extra.
        lv_schedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("scheduleId",list.get(position).getScheduleId());
                Intent intent = ScheduleDetailActivity_.intent(ScheduleActivity.this).get().putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getData only appends, so the list must be emptied first or every resume would add the
        // same day's rows again.
        list.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        getData(dateTime);
        // If no month has been paged to, counts are requested for the current month. Otherwise the
        // title is converted from yyyy年MM月 form to yyyy-MM. If parsing fails, the error is only
        // printed and no counts are requested.
        if (chooseTime.equals("")){
            getMonthData(monthFormat.format(new Date()));
        }else {
            try {
                getMonthData(monthFormat.format(titleMonthFormat.parse(chooseTime)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 监听
     *
     * @param view view
     */
    @Click({R.id.tv_back, R.id.iv_search, R.id.btn_left, R.id.btn_right, R.id.iv_schedule_add})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_search:
                if (searchMyPop == null) {
                    // The popup's views are inflated once; the listeners below keep the datePicker
                    // and searchMyPop references.
                    View v = LayoutInflater.from(this).inflate(R.layout.add_schedule4, null);
                    Button btn_sure = (Button) v.findViewById(R.id.btn_sure);
                    Button btn_declined = (Button) v.findViewById(R.id.btn_declined);
                    final DatePicker datePicker = (DatePicker) v.findViewById(R.id.datepicker);

                    btn_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String time = "";
                            int year = datePicker.getYear();
                            // DatePicker months start at zero, so one is added.
                            int month = datePicker.getMonth() + 1;
                            String timeMonth = "" + month;
                            // Pads to two digits. A one-character value such as "5" fails the
                            // length test and becomes "05"; "12" passes unchanged. The day uses
                            // the same test, so time is always yyyy-MM-dd.
                            boolean flag1 = timeMonth.length() > 1;
                            boolean flag2 = timeMonth.length() < 10;
                            if (!(flag1 & flag2)) {
                                timeMonth = "0" + timeMonth;
                            }
                            String day = "" + datePicker.getDayOfMonth();
                            flag1 = day.length() > 1;
                            flag2 = day.length() < 10;
                            if (!(flag1 & flag2)) {
                                day = "0" + day;
                            }
                            time = datePicker.getYear() + "-" + timeMonth + "-" + day;
                            searchMyPop.dismiss();
                            Intent intent = new Intent(ScheduleActivity.this, SearchDateActivity_.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("date",time);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        }
                    });

                    btn_declined.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            searchMyPop.dismiss();

                        }
                    });
                    searchMyPop = new MyPop(v, ScheduleActivity.this, view, true);
                } else {
                    // On later taps only the anchor view is updated before the popup is centred
                    // again.
                    searchMyPop.setView(view);
                }
                searchMyPop.showCenter();
                break;
            case R.id.btn_left:
                // The calendar view moves itself back one month and returns the new title. That
                // title is stored so onResume asks for the same month again.
                String dateLeftStr = cv_data.clickLeftMonth();
                chooseTime = dateLeftStr;
                tv_title.setText(dateLeftStr);
                changeMonthNumber(chooseTime);
                break;
            case R.id.btn_right:
                String dateRightStr = cv_data.clickRightMonth();
                chooseTime = dateRightStr;
                tv_title.setText(dateRightStr);
                changeMonthNumber(chooseTime);
                break;
            case R.id.iv_schedule_add:
                CalendarActivity_.intent(this).start();
                break;
        }
    }
    private void changeMonthNumber(String chooseString){
        try {
            getMonthData(monthFormat.format(titleMonthFormat.parse(chooseString)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the schedules for one day to list. On code 0 it adds the returned rows and refreshes
     * the view, 40001 calls showExit, and any other code shows a retry message. The progress
     * dialog is shown in onStart and dismissed in onFinish, which runs after either the success or
     * the failure callback. Parse errors are only printed.
     */
    private void getData(String date){
        String url = "https://203.0.113.10:7959/api/schedule/list";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token",getToken());
        params.put("date",date);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在加载");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try{
                    ScheduleResult result = Tools.getGson().fromJson(json,ScheduleResult.class);
                    if (result.getCode()==0){
                        if (result.getData()!=null){
                            list.addAll(result.getData());
                        }
                        // The adapter normally exists from init, so this usually just notifies.
                        if (adapter==null){
                            adapter = new ScheduleListViewAdapter(ScheduleActivity.this,R.layout.schedule_item,list);
                            lv_schedule.setAdapter(adapter);
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                    }else if (result.getCode()==40001){
                        showExit();
                    }else {
                        showMessage("获取数据失败，请重试");
                    }
                }catch (Exception e){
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
            }
        });
    }

    /**
     * Sends the month as yyyy-MM and, on code 0, passes the per-day counts to the calendar's
     * refreshMonth. When the response has no data, the previous listDate is passed again. Request
     * failures show nothing to the user.
     */
    private void getMonthData(String month){
        String url = "https://203.0.113.10:7959/api/schedule/getMonthScheduleCount";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token",getToken());
        params.put("month",month);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try{
                    ScheduleDateResult result = Tools.getGson().fromJson(json,ScheduleDateResult.class);
                    if (result.getCode()==0){
                        if (result.getData()!=null){
                            listDate = result.getData();
                        }
                        cv_data.refreshMonth(listDate);
                    }else if (result.getCode()==40001){
                        showExit();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }

    // 内部监听类
    class calendarItemClickListener implements CalendarView.OnItemClickListener {
        @Override
        public void OnItemClick(Date selectedStartDate) {
            // Emptying the list before the request clears the old day's rows from the screen and
            // keeps the new day's results from being appended to them.
            list.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            dateTime = simpleDateFormat.format(selectedStartDate);
            getData(dateTime);

        }

    }
}
