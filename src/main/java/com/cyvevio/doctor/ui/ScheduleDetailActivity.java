/*
 * Loads one schedule by its scheduleId extra, fills the detail fields, and lets the user cancel
 * the schedule after a confirmation dialog. Both requests POST the token and the id, and a result
 * code of 40001 calls showExit. When cancelling, tag is set only on a success code. onFinish,
 * which runs after the success or failure callback, closes the screen only when tag is set,
 * returning to the schedule list, which reloads in its onResume.
 */
package com.cyvevio.doctor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.ScheduleDetail;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.ScheduleDetailResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.schedule_detail)
public class ScheduleDetailActivity extends BaseActivity {

    @ViewById
    TextView tv_back;

    @ViewById
    TextView tv_title;

    @ViewById
    TextView tv_dateTime;

    @ViewById
    TextView tv_week;

    @ViewById
    TextView tv_partTime;

    @ViewById
    TextView tv_remark;

    @ViewById
    TextView tv_patient;

    @ViewById
    TextView tv_remind;

    @ViewById
    Button btn_cancel;

    @ViewById
    LinearLayout ll_patient;

    /**
     * Filled from the "scheduleId" extra that ScheduleActivity sets when a list row is tapped.
     */
    @Extra
    int scheduleId;

    private ScheduleDetail scheduleDetail = null;

    /**
     * True only after a successful remove; onFinish reads it to decide whether to close the
     * screen.
     */
    private boolean tag = false;

    @AfterViews
    void init() {
        getScheduleDetail();
    }

    /**
     * 监听
     * @param view view
     */
    @Click({R.id.tv_back, R.id.btn_cancel})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_cancel:
                // Only the positive button sends the remove request; the negative button just lets
                // the dialog close.
                new AlertDialog.Builder(this).setTitle("取消该日程？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeSchedule();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                break;
        }
    }

    private void getScheduleDetail(){
        String url = "https://203.0.113.10:7959/api/schedule/detail";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token",getToken());
        params.put("scheduleId",scheduleId);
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
                    ScheduleDetailResult result = Tools.getGson().fromJson(json,ScheduleDetailResult.class);
                    if (result.getCode()==0){
                        if (result.getData()!=null){
                            scheduleDetail = result.getData();
                            tv_title.setText(scheduleDetail.getTitle());
                            tv_dateTime.setText(scheduleDetail.getDateTime());
                            // The weekday is computed locally from the same date string, so that
                            // string must be in yyyy-MM-dd form for the parse to work.
                            tv_week.setText(getWeekDayString(scheduleDetail.getDateTime()));
                            tv_partTime.setText(scheduleDetail.getPartTime());
                            tv_remark.setText(scheduleDetail.getRemark());
                            // An empty linkman hides the whole patient row instead of showing a
                            // blank name.
                            if (scheduleDetail.getLinkman().equals("")){
                                ll_patient.setVisibility(View.GONE);

                            }else {
                                tv_patient.setText(scheduleDetail.getLinkman());
                            }
                            // The remind flag is shown as yes or no text.
                            if (scheduleDetail.isRemind()){
                                tv_remind.setText("是");
                            }else {
                                tv_remind.setText("否");
                            }


                        }
                    }else if (result.getCode()==40001){
                        showExit();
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

    private void removeSchedule(){
        String url = "https://203.0.113.10:7959/api/schedule/remove";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token",getToken());
        params.put("scheduleId",scheduleId);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                // Reset at the start so a previous attempt's outcome cannot close the screen.
                tag = false;
                showProgress("正在取消日程");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try{
                    BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
                    if (result.getCode()==0){
                        showMessage("取消成功");
                        tag = true;
                    }else if (result.getCode()==40001){
                        showExit();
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
                // Closes only after a success code; on an error or failure the user stays here and
                // can try again.
                if (tag){
                    finish();
                }

            }
        });
    }

    /**
     * Parses a yyyy-MM-dd string and maps its day of week to a label. Subtracting one from
     * DAY_OF_WEEK gives an index from 0 for Sunday (周日) to 6 for Saturday (周六) into weekDays.
     */
    public String getWeekDayString(String nowDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Calendar.DAY_OF_WEEK starts with Sunday = 1
        String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五",
                "周六" };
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
}
