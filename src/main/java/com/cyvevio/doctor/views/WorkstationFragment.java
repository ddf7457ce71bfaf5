/*
 * Drives the doctor's workstation tab. A cached view shows the selected day, that day's schedule
 * list, badge counts on four entry icons, point and pennant totals, and a work-status label. Three
 * POST requests feed it. The schedule request for a yyyy-MM-dd date refills the shared list behind
 * the adapter. The workbench request stores its figures in Global and redraws them through the
 * handler. The status request sends the option chosen in a popup. Arrow clicks shift the stored
 * dateTime by one day and refetch, while onResume refetches the shown day and the workbench data.
 */
package com.cyvevio.doctor.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.GetWorkBenchData;
import cn.britenor.android.library.movingdoctor.entity.Schedule;
import cn.britenor.android.library.movingdoctor.entity.WhatTime;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.GetWorkBenchDataResult;
import cn.britenor.android.library.movingdoctor.result.ScheduleResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyPop;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.ScheduleCalendarListViewAdapter;
import com.cyvevio.doctor.ui.AddChatActivity;
import com.cyvevio.doctor.ui.AddFriendActivity_;
import com.cyvevio.doctor.ui.AddGroupActivity;
import com.cyvevio.doctor.ui.BarCodeActivity_;
import com.cyvevio.doctor.ui.CalendarActivity_;
import com.cyvevio.doctor.ui.ConsultationActivity_;
import com.cyvevio.doctor.ui.HelpAndFeedbackActivity_;
import com.cyvevio.doctor.ui.MainActivity;
import com.cyvevio.doctor.ui.MyIntegralActivity_;
import com.cyvevio.doctor.ui.MyPennantActivity_;
import com.cyvevio.doctor.ui.PatientActivity_;
import com.cyvevio.doctor.ui.RemindPatientActivity_;
import com.cyvevio.doctor.ui.ScheduleActivity_;
import com.cyvevio.doctor.ui.ScheduleDetailActivity_;
import com.cyvevio.doctor.ui.SystemMsgActivity_;
import com.cyvevio.doctor.ui.VipServiceActivity_;
import com.cyvevio.doctor.utils.Global;
import com.cyvevio.doctor.views.base.BaseFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 工作站 界面
 */
public class WorkstationFragment extends BaseFragment implements View.OnClickListener
{
    ImageView iv_add;//选项
    LinearLayout ll_vip;//vip服务
    LinearLayout ll_patient_appointment;//患者预约
    LinearLayout ll_consultation_invite;//会诊邀请
    LinearLayout ll_remind_patient;//提醒患者
    ImageView iv_schedule_add;//行程添加
    ImageView iv_schedule;//行程
    Button btn_schedule;
    LinearLayout ll_my_pennants;//我的锦旗
    LinearLayout ll_my_integral;//我的积分
    ListView lv_schedule;
    ImageView iv_patient_vip;
    ImageView iv_patient;
    ImageView iv_consultation_invite;
    ImageView iv_remind_patient;
    private TextView tv_status;
    TextView tv_integral;//我的积分
    TextView tv_banner;//我的锦旗
    private TextView tv_integral_add;//我的积分
    private TextView tv_banner_add;//我的锦旗
    /**
     * Shows the selected day; its text is read back in onResume and after arrow clicks to build
     * the request date.
     */
    TextView tv_dateTime;
    TextView tv_week;
    ImageView iv_lastday;
    ImageView iv_nextday;
    ImageView iv_msg;
    ImageView iv_point;

    /**
     * Selected day in the 年/月/日 display format. operateDay moves it, so repeated arrow clicks
     * shift cumulatively from this value.
     */
    private String dateTime = null;
    private MyPop myPop = null;
    private MyPop statusPop=null;
    private View view = null;
    /**
     * Date and weekday pair for dateTime. operateDay replaces it with a new instance each time,
     * and the arrow handlers read its week right after.
     */
    private WhatTime whatTime = null;
    /**
     * Created on the first successful schedule response and then kept; until then the
     * notifyDataSetChanged calls are skipped by null checks.
     */
    private ScheduleCalendarListViewAdapter adapter = null;
    /**
     * Backing list handed to the adapter. It is only cleared and refilled in place, never
     * reassigned, so the adapter and the item click listener keep seeing the same list.
     */
    private List<Schedule> list = null;
    private boolean tag = false;
    private String nowDate = null;
    /**
     * Display format for tv_dateTime and dateTime; text read back from the label is parsed with it
     * before sdf reformats it.
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Request format for the schedule date parameter; a label written with 年, 月 and 日 separators
     * is sent as the same day with dashes.
     */
    private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Sum of the badge counts last sent to MainActivity by the handler.
     */
    private int count=0;

    /**
     * Copies of the workbench figures taken from Global each time the handler runs; they are
     * overwritten together and read only inside that callback.
     */
    private int vipCount;
    private int reservationCount;
    private int inviteCount;
    private int tipsPatientCount;
    private int integral;
    private int banner;
    private int integralAdd;
    private int bannerAdd;
    private int noticeCount;
    private int vipApplyCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view and every lookup are kept in fields, so init, its listeners and its
        // first getWork run only on the first call; later calls reuse the same widgets.
        if (view == null) {
            // Inflated without a parent; the container attaches it once the view is returned.
            view = inflater.inflate(R.layout.work_station, null);
            iv_add = (ImageView) view.findViewById(R.id.iv_add);
            ll_vip = (LinearLayout) view.findViewById(R.id.ll_vip);
            ll_patient_appointment = (LinearLayout) view.findViewById(R.id.ll_patient_appointment);
            ll_consultation_invite = (LinearLayout) view.findViewById(R.id.ll_consultation_invite);
            ll_remind_patient = (LinearLayout) view.findViewById(R.id.ll_remind_patient);
            iv_schedule_add = (ImageView) view.findViewById(R.id.iv_schedule_add);
            iv_schedule = (ImageView) view.findViewById(R.id.iv_schedule);
            btn_schedule = (Button) view.findViewById(R.id.btn_schedule);
            ll_my_pennants = (LinearLayout) view.findViewById(R.id.ll_my_pennants);
            ll_my_integral = (LinearLayout) view.findViewById(R.id.ll_my_integral);
            lv_schedule = (ListView) view.findViewById(R.id.lv_schedule);
            iv_patient_vip = (ImageView) view.findViewById(R.id.iv_patient_vip);
            iv_patient = (ImageView) view.findViewById(R.id.iv_patient);
            iv_consultation_invite = (ImageView) view.findViewById(R.id.iv_consultation_invite);
            iv_remind_patient = (ImageView) view.findViewById(R.id.iv_remind_patient);
            tv_status= (TextView) view.findViewById(R.id.tv_status);
            tv_integral= (TextView) view.findViewById(R.id.tv_integral);
            tv_banner= (TextView) view.findViewById(R.id.tv_banner);
            tv_integral_add= (TextView) view.findViewById(R.id.tv_integral_add);
            tv_banner_add= (TextView) view.findViewById(R.id.tv_banner_add);
            tv_status.setOnClickListener(this);
            tv_dateTime = (TextView) view.findViewById(R.id.tv_dateTime);
            tv_week = (TextView) view.findViewById(R.id.tv_week);
            iv_lastday = (ImageView) view.findViewById(R.id.iv_lastday);
            iv_nextday = (ImageView) view.findViewById(R.id.iv_nextday);
            iv_msg= (ImageView) view.findViewById(R.id.iv_msg);
            iv_point= (ImageView) view.findViewById(R.id.iv_point);
            // 初始化
            init();
        }
        // A cached view may still be attached to the previous container. A View can have only one
        // parent, and attaching it again would throw IllegalStateException, so it is detached
        // first.
        ViewGroup viewGroup = (ViewGroup) view.getParent();

        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        return view;
    }


    /**
     * Sets up the list and today's date, wires the click listeners and requests workbench data. It
     * must run after the findViewById calls, since it uses each widget it touches.
     */
    void init() {
        // 实例化
        list = new ArrayList<>();
        whatTime = new WhatTime();

        // 初始化日期时间
        dateTime = simpleDateFormat.format( new Date());
        // The week is computed from the same display string and format, so both labels stay in
        // step with dateTime.
        whatTime.setDateTime(dateTime);
        whatTime.setWeek(Tools.getWeekDayString(dateTime, "yyyy年MM月dd日"));
        tv_dateTime.setText(dateTime);
        tv_week.setText(whatTime.getWeek());

        // 设置监听器
        iv_add.setOnClickListener(this);
        ll_patient_appointment.setOnClickListener(this);
        ll_consultation_invite.setOnClickListener(this);
        iv_schedule_add.setOnClickListener(this);
        iv_schedule.setOnClickListener(this);
        btn_schedule.setOnClickListener(this);
        ll_vip.setOnClickListener(this);
        ll_remind_patient.setOnClickListener(this);
        ll_my_pennants.setOnClickListener(this);
        ll_my_integral.setOnClickListener(this);
        iv_lastday.setOnClickListener(this);
        iv_nextday.setOnClickListener(this);
        iv_msg.setOnClickListener(this);
        //获取工作站数据
        try{
            // Any exception thrown while building or posting the request is printed and ignored,
            // so view creation still completes.
            getWork();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        // One listener serves every clickable widget. The view id picks the branch, and ids with
        // no case do nothing.
        switch (v.getId()) {
            //工作状态
            case R.id.tv_status:
                //创建自定义的弹出框
                if(statusPop==null){
                    // The status popup is built on first tap and reused afterwards. Its option
                    // handlers reference statusPop, which is assigned before any of them can run.
                    // The layout is inflated without a parent and passed to MyPop as content.
                    View contentView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.status_option, null);
                    //自定义contentView上面的控件
                    LinearLayout ll_free = (LinearLayout) contentView.findViewById(R.id.ll_free);
                    ll_free.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setStatusId has to run before workStatus, because workStatus reads
                            // getStatusId for the request; the three options send 1, 2 and 3.
                            setStatus("有空");
                            setStatusId(1);
                            tv_status.setText(getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    LinearLayout ll_busy = (LinearLayout) contentView.findViewById(R.id.ll_busy);

                    ll_busy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStatus("忙碌");
                            setStatusId(2);
                            tv_status.setText(getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    LinearLayout ll_vacation = (LinearLayout) contentView.findViewById(R.id.ll_vacation);
                    ll_vacation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStatus("手术中");
                            setStatusId(3);
                            tv_status.setText(getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    LinearLayout ll_main = (LinearLayout) contentView.findViewById(R.id.ll_main);
                    ll_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The last entry of the status popup starts AddChatActivity and sends
                            // no status.
                            Intent intent = new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);
                            statusPop.dismiss();
                        }
                    });

                    // Anchored to tv_status, the label that opened it.
                    statusPop=new MyPop(contentView,getActivity(),tv_status);
                }



                statusPop.show();
                break;
            //右上角加号和主页会话
            case R.id.iv_add:
                //创建自定义的弹出框

                if(myPop==null){
                    // Same lazy build as the status popup: the option menu is created on first
                    // tap, and each item dismisses it after starting its screen.
                    View contentView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.workstation_option, null);
                    //自定义contentView上面的控件
                    LinearLayout llAddFriend=(LinearLayout)contentView.findViewById(R.id.ll_add_friend);
                    LinearLayout llSweep=(LinearLayout)contentView.findViewById(R.id.ll_sweep);
                    LinearLayout llGroupChat=(LinearLayout)contentView.findViewById(R.id.ll_group_chat);
                    LinearLayout llUserResponse=(LinearLayout)contentView.findViewById(R.id.ll_user_response);
                    llAddFriend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AddFriendActivity_.intent(getActivity()).start();
                            myPop.dismiss();
                        }
                    });
                    llSweep.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BarCodeActivity_.intent(getActivity()).start();
                            myPop.dismiss();
                        }
                    });
                    llGroupChat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), AddGroupActivity.class);
                            startActivity(intent);
                            myPop.dismiss();

                        }
                    });
                    llUserResponse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            // The help and feedback screen receives isFlag set to true in its
                            // extras.
                            bundle.putBoolean("isFlag",true);
                            Intent intent = HelpAndFeedbackActivity_.intent(getActivity()).get().putExtras(bundle);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });

                    // ll_sessionn starts the same AddChatActivity as the status popup's last
                    // entry.
                    LinearLayout ll_sessionn = (LinearLayout) contentView.findViewById(R.id.ll_sessionn);
                    ll_sessionn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });

                    myPop=new MyPop(contentView,getActivity(),iv_add);
                }
                myPop.show();


                break;
            // 我的积分
            case R.id.ll_my_integral:
                MyIntegralActivity_.intent(getActivity()).start();
                break;
            // 我的锦旗
            case R.id.ll_my_pennants:
                MyPennantActivity_.intent(getActivity()).start();
                break;
            //行程添加
            case R.id.iv_schedule_add:
                CalendarActivity_.intent(getActivity()).start();
                break;
            case R.id.iv_msg:
                SystemMsgActivity_.intent(getActivity()).start();
                break;
            case R.id.ll_vip:
                VipServiceActivity_.intent(getActivity()).start();
                break;
            case R.id.ll_patient_appointment:
                intent = new Intent(getActivity(), PatientActivity_.class);
                bundle = new Bundle();
                // The patient screen gets the current token through a Bundle extra keyed token,
                // instead of the generated intent builder used by the other branches.
                bundle.putString("token", getToken());
                intent.putExtras(bundle);

                startActivity(intent);

                break;
            case R.id.ll_consultation_invite:
                ConsultationActivity_.intent(getActivity()).start();

                break;
            case R.id.ll_remind_patient:
                RemindPatientActivity_.intent(getActivity()).start();
                break;
            case R.id.iv_schedule:
                ScheduleActivity_.intent(getActivity()).start();
                break;
            case R.id.iv_lastday:
                // Old items are cleared and the adapter notified first, so the previous day's
                // schedule disappears while the new request runs.
                list.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                // operateDay moves dateTime back one day and rebuilds whatTime, so the week read
                // next already matches. Calendar handles the rollover, so the first of a month
                // becomes the last day of the previous one.
                tv_dateTime.setText(operateDay(dateTime, -1));
                tv_week.setText(whatTime.getWeek());
                // The new label is parsed with the display format and reformatted with sdf for the
                // request. If operateDay returned null the label is empty, parsing throws
                // ParseException, and no request is sent.
                String lastDay = tv_dateTime.getText().toString();
                try {
                    Date day=simpleDateFormat.parse(lastDay);
                    String dateParam=sdf.format(day);
                    getData(dateParam);


                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                break;
            case R.id.iv_nextday:
                list.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                // Same steps as the previous-day branch, with a step of plus one day.
                tv_dateTime.setText(operateDay(dateTime, 1));
                tv_week.setText(whatTime.getWeek());
                String nextDay = tv_dateTime.getText().toString();
                try {
                    Date day=simpleDateFormat.parse(nextDay);
                    String dateParam=sdf.format(day);
                    getData(dateParam);

                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                break;
        }
    }


    @Override
    public void onResume() {
        // The schedule fetch for the shown day runs only when the network is available; the status
        // text, getWork and refreshCount run either way.
        super.onResume();
        // 获取数据
        if(Tools.isNetworkAvailable(getActivity())){
            // Reads the label rather than dateTime; both hold the same day because every change
            // goes through operateDay and then setText.
            String date = tv_dateTime.getText().toString();
            try {
                Date day=simpleDateFormat.parse(date);
                nowDate = sdf.format(day);
                getData(nowDate);
                refreshCount();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        // The status text comes from getStatus each time the tab resumes, so a choice made in the
        // popup shows again after returning.
        tv_status.setText(getStatus());
        getWork();
        // Draws whatever workbench data Global already holds right away; when getWork succeeds it
        // stores fresh data and triggers another redraw.
        refreshCount();
    }



    /**
     * 将日期加减指定天数，并更新当前日期和星期
     * */
    public String operateDay(String date, int days) {
        // Works from the date argument, not the label, and writes the result into dateTime and a
        // new whatTime before returning it. If the argument cannot be parsed, it returns null
        // before either field changes.
        try {
            //将传入的时间字符串解析成Date
            Calendar cd = Calendar.getInstance();
            cd.setTime(simpleDateFormat.parse(date));
            // Adding to DAY_OF_MONTH carries into month and year, and days may be negative.
            cd.add(Calendar.DAY_OF_MONTH, days);
            dateTime = simpleDateFormat.format(cd.getTime());
            whatTime = new WhatTime();
            whatTime.setDateTime(dateTime);
            whatTime.setWeek(Tools.getWeekDayString(dateTime, "yyyy年MM月dd日"));
            return dateTime;
        } catch (Exception e) {

            return null;
        }


    }
    /**
     * Posts the token and a yyyy-MM-dd date to the schedule list endpoint and refills list from
     * the response.
     */
    private void getData(String nowDate) {
        // The list is emptied up front as well as on success, so a failed or non-zero response
        // leaves it empty rather than showing another day's items.
        list.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        String url = "https://203.0.113.1:7959/api/schedule/list";
        Tools.print(url);
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        requestParams.put("date", nowDate);
        // The post is asynchronous; results arrive in these callbacks after getData has returned.
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset before Gson maps it to
                // ScheduleResult.
                String json = new String(bytes);
                Tools.print(json);
                try {
                    ScheduleResult scheduleResult = Tools.getGson().fromJson(json, ScheduleResult.class);
                    // Code 0 means success, 40001 leads to showExit, and any other code shows a
                    // retry message; parse errors land in the catch and change nothing.
                    if (scheduleResult.getCode() == 0) {
                        // 获取成功
                        list.clear();
                        // A null data field leaves the list empty, which still counts as success.
                        if (scheduleResult.getData() != null) {
                            list.addAll(scheduleResult.getData());
                        }
                        // The adapter and its click listener are set only once. The listener reads
                        // list at click time, so a position refers to the current day's items.
                        if (adapter == null) {
                            adapter = new ScheduleCalendarListViewAdapter(getActivity(), R.layout.schedule_calendar_item, list);
                            lv_schedule.setAdapter(adapter);
                            lv_schedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    Bundle bundle = new Bundle();
                                    // The detail screen gets only the schedule id of the tapped
                                    // row.
                                    bundle.putInt("scheduleId", list.get(position).getScheduleId());
                                    Intent intent = ScheduleDetailActivity_.intent(getActivity()).get().putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            adapter.notifyDataSetChanged();
                        }


                    } else if (scheduleResult.getCode() == 40001) {
                        // token过期
                        // 弹出菜单
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            // onFinish runs after success or failure, so the progress dialog is closed and the
            // list redrawn in both cases.
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Fetches workbench figures with only the token. On code 0 with data present, it saves them in
     * Global and then asks the handler to redraw; a null data object keeps the earlier Global
     * value.
     */
    public void getWork() {

        String url = "https://203.0.113.1:7959/api/user/getWorkbenchData";
        Tools.print(url);
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try {
                    GetWorkBenchDataResult getWorkBenchDataResult = Tools.getGson().fromJson(json, GetWorkBenchDataResult.class);
                    if (getWorkBenchDataResult.getCode() == 0) {
                        // 获取成功
                        if (getWorkBenchDataResult.getData() != null) {
                            // Stored in Global rather than in this fragment, so the handler and
                            // any other reader of Global see the latest figures.
                            Global.setGetWorkBenchData(getWorkBenchDataResult.getData());
                            //刷新数据
                            refreshCount();

                        }
                    }else if (getWorkBenchDataResult.getCode() == 40001) {
                        // token过期
                        showExit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();

            }
        });
    }
    /**
     * Sends the status id chosen in the popup. Only the reply's code matters: 40001 calls
     * showExit, and other codes change nothing.
     */
    private void workStatus() {

        String url = "https://203.0.113.1:7959/api/user/updateWorkStatus";
        Tools.print(url);
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        requestParams.put("workStatus", getStatusId());
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try {
                    // Parsed with the workbench result type only to read its code.
                    GetWorkBenchDataResult getWorkBenchDataResult = Tools.getGson().fromJson(json, GetWorkBenchDataResult.class);
                    if (getWorkBenchDataResult.getCode() == 0) {
                        // 更新成功
                        if (getWorkBenchDataResult.getData() != null) {
                        }
                    }else if (getWorkBenchDataResult.getCode() == 40001) {
                        // token过期
                        showExit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();

            }
        });
    }
    /**
     * Redraws go through the handler, so the figures are applied in its callback. Nothing is sent
     * while the fragment is not attached, because the callback needs getResources and getActivity.
     */
    public void refreshCount() {
        // 验证页面是否已附加到Activity
        if (isAdded()) {
            // 发送消息
            handler.sendEmptyMessage(1);
        }
    }

    // 添加数字
    private Handler handler = new Handler(new Handler.Callback() {
        // The Handler is created while the fragment is constructed, so its callback runs on that
        // thread's looper. The message what is not checked, so any message triggers a full redraw
        // from Global.
        @Override
        public boolean handleMessage(Message msg) {
            //此处实现 添加数量
            GetWorkBenchData getWorkBenchData = Global.getGetWorkBenchData();
            // Nothing is drawn until getWork has stored data at least once.
            if (getWorkBenchData != null) {
                vipCount = getWorkBenchData.getVipCount();
                reservationCount = getWorkBenchData.getReservationCount();
                inviteCount = getWorkBenchData.getInviteCount();
                tipsPatientCount = getWorkBenchData.getTipsPatientCount();
                integral = getWorkBenchData.getIntegral();
                banner = getWorkBenchData.getBanner();
                integralAdd = getWorkBenchData.getIntegralAdd();
                bannerAdd = getWorkBenchData.getBannerAdd();
                noticeCount=getWorkBenchData.getNotice();
                vipApplyCount=getWorkBenchData.getVipApplyCount();

                // 进行展示
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.patient_vip);
                // Each icon starts from a fresh decode of its drawable, and the bitmap returned by
                // Tools.addCount is what gets shown. The VIP icon goes through addCount twice on
                // the same bitmap, first with vipCount and then with vipApplyCount.
                bitmap = Tools.addCount(bitmap,vipCount);
                iv_patient_vip.setImageBitmap(bitmap);
                bitmap = Tools.addCount(bitmap,vipApplyCount);
                iv_patient_vip.setImageBitmap(bitmap);


                bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.work_patient);
                bitmap = Tools.addCount(bitmap,reservationCount);
                iv_patient.setImageBitmap(bitmap);
                bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.work_invite);
                bitmap = Tools.addCount(bitmap,inviteCount);
                iv_consultation_invite.setImageBitmap(bitmap);
                bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.work_remind);
                bitmap = Tools.addCount(bitmap,tipsPatientCount);
                iv_remind_patient.setImageBitmap(bitmap);
                // Totals are shown as plain numbers and also handed to setIntegral and setBanner
                // as strings.
                tv_integral.setText(""+integral);
                setIntegral(""+integral);
                tv_banner.setText(""+banner);
                setBanner(""+banner);
                // Daily gains get a plus sign, so an integralAdd of 5 shows +5 and 0 shows +0.
                tv_integral_add.setText("+"+integralAdd);
                tv_banner_add.setText("+"+bannerAdd);
                //消息小红点
                if(noticeCount>0){
                    // The dot reflects only noticeCount. The total given to MainActivity sums the
                    // reservation, invite, tips, notice and VIP-apply counts but not vipCount, so
                    // 2, 1, 0, 3 and 1 give 7.
                    iv_point.setVisibility(View.VISIBLE);
                    ((MainActivity)getActivity()).changeStatus(1,reservationCount+inviteCount+tipsPatientCount+noticeCount+vipApplyCount);
                }else{
                    iv_point.setVisibility(View.GONE);
                    ((MainActivity)getActivity()).changeStatus(1,reservationCount+inviteCount+tipsPatientCount+noticeCount+vipApplyCount);

                }
                // The same sum is stored in count and sent again. The host activity must be a
                // MainActivity here, or the cast throws ClassCastException.
                count=reservationCount+inviteCount+tipsPatientCount+noticeCount+vipApplyCount;
                ((MainActivity)getActivity()).changeStatus(1,count);


            }


            // Returning false lets Handler.handleMessage run afterwards as well.
            return false;
        }
    });


}
