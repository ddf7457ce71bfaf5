package com.cyvevio.doctor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.britenor.android.library.movingdoctor.entity.AddSchedule;
import cn.britenor.android.library.movingdoctor.widget.MyPop;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.AddScheduleGridViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 订单-VIP订单
 */

@EActivity(R.layout.vip_order_lsit)
public class VIPOrderActivity extends BaseActivity {

    @ViewById
    TextView tv_back, tv_realname;
    @ViewById
    Button btn_sure, btn_declined, btn_recommend_doctor, btn_consultation_invite;
    @ViewById
    ImageView iv_headurl;
    @Extra
    String realname, type;
    @Extra
    int headUrl;
    @ViewById
    RadioButton rb_t, rb_t2, rb_t3;

    ArrayList<AddSchedule> list = new ArrayList<AddSchedule>();
    AddScheduleGridViewAdapter adapter = null;
    private MyPop myPop1 = null, myPop2 = null;
    private View myPop1Date = null; // 弹出框所属的日期选项


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

    }

    @AfterViews
    void init() {
        iv_headurl.setImageResource(headUrl);
        tv_realname.setText(realname);
    }

    @Click({R.id.tv_back, R.id.btn_sure, R.id.btn_declined, R.id.btn_recommend_doctor, R.id.btn_consultation_invite, R.id.rb_t, R.id.rb_t2, R.id.rb_t3})
    void click(View v) {
        switch (v.getId()) {
            //返回
            case R.id.tv_back:
                finish();
                break;
            // 确定 显示信息 activity消失
            case R.id.btn_sure:
                showMessage("预约成功");
                finish();
                break;
            // 婉拒
            case R.id.btn_declined:
                showMessage("婉拒成功");
                finish();
                break;
            // 推荐其他医生  显示信息 activity消失
            case R.id.btn_recommend_doctor:
                showMessage("推荐医生");
                finish();
                break;
            // 选择日期 弹出选择时间点layout
            case R.id.rb_t:
                if (myPop1 == null || myPop1Date != v) {
                    View view = LayoutInflater.from(this).inflate(R.layout.add_schedule3,
                            null);
                    list = new ArrayList<AddSchedule>();
                    GridView gv_time = (GridView) view.findViewById(R.id.gv_time);
                    AddSchedule as = new AddSchedule();
                    as.setPartTime("7:00");
                    list.add(as);
                    AddSchedule as1 = new AddSchedule();
                    as1.setPartTime("8:00");
                    list.add(as1);
                    AddSchedule as2 = new AddSchedule();
                    as2.setPartTime("9:00");
                    list.add(as2);
                    AddSchedule as3 = new AddSchedule();
                    as3.setPartTime("10:00");
                    list.add(as3);

                    adapter = new AddScheduleGridViewAdapter(VIPOrderActivity.this, R.layout.add_schedule3_item,
                            list);
                    gv_time.setAdapter(adapter);
                    gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView,
                                                int position, long id) {
                            list.get(position).setChoose(
                                    !list.get(position).isChoose());
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // 选择特定时间点
                    Button btn_more = (Button) view.findViewById(R.id.btn_more);
                    btn_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myPop1.dismiss();
                            if (myPop2 == null) {
                                View view = LayoutInflater.from(VIPOrderActivity.this).inflate(R.layout.add_schedule2, null);
                                final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
                                timePicker.setIs24HourView(true);

                                Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
                                Button btn_declined = (Button) view.findViewById(R.id.btn_declined);
                                btn_sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AddSchedule addSchedule = new AddSchedule();
                                        addSchedule.setPartTime(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
                                        list.add(addSchedule);
                                        adapter.notifyDataSetChanged();
                                        myPop2.dismiss();
                                        myPop1.showCenter();
                                    }
                                });
                                btn_declined.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showMessage("取消");
                                        myPop2.dismiss();
                                    }
                                });
                                myPop2 = new MyPop(view, VIPOrderActivity.this, v, true);
                            } else {
                                myPop2.setView(v);
                            }
                            myPop2.showCenter();

                        }
                    });

                    Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
                    Button btn_declined = (Button) view.findViewById(R.id.btn_declined);

                    btn_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showMessage("确定");
                            myPop1.dismiss();
                        }
                    });
                    btn_declined.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myPop1.dismiss();
                        }
                    });

                    myPop1 = new MyPop(view, VIPOrderActivity.this, v, true);
                    myPop1Date = v;
                } else {
                    myPop1.setView(v);
                }
                myPop1.showCenter();
                break;
            // 参考 rb_t
            case R.id.rb_t2:
                if (myPop1 == null || myPop1Date != v) {
                    View view = LayoutInflater.from(this).inflate(R.layout.add_schedule3,
                            null);
                    list = new ArrayList<AddSchedule>();
                    GridView gv_time = (GridView) view.findViewById(R.id.gv_time);
                    AddSchedule as = new AddSchedule();
                    as.setPartTime("7:00");
                    list.add(as);
                    AddSchedule as1 = new AddSchedule();
                    as1.setPartTime("8:00");
                    list.add(as1);
                    AddSchedule as2 = new AddSchedule();
                    as2.setPartTime("9:00");
                    list.add(as2);
                    AddSchedule as3 = new AddSchedule();
                    as3.setPartTime("10:00");
                    list.add(as3);

                    adapter = new AddScheduleGridViewAdapter(VIPOrderActivity.this, R.layout.add_schedule3_item,
                            list);
                    gv_time.setAdapter(adapter);
                    gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView,
                                                int position, long id) {
                            list.get(position).setChoose(
                                    !list.get(position).isChoose());
                            adapter.notifyDataSetChanged();
                        }
                    });

                    Button btn_more = (Button) view.findViewById(R.id.btn_more);
                    btn_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myPop1.dismiss();
                            if (myPop2 == null) {
                                View view = LayoutInflater.from(VIPOrderActivity.this).inflate(R.layout.add_schedule2, null);
                                final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
                                timePicker.setIs24HourView(true);

                                Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
                                Button btn_declined = (Button) view.findViewById(R.id.btn_declined);
                                btn_sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AddSchedule addSchedule = new AddSchedule();
                                        addSchedule.setPartTime(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
                                        list.add(addSchedule);
                                        adapter.notifyDataSetChanged();
                                        myPop2.dismiss();
                                        myPop1.showCenter();
                                    }
                                });
                                btn_declined.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showMessage("取消");
                                        myPop2.dismiss();
                                    }
                                });
                                myPop2 = new MyPop(view, VIPOrderActivity.this, v, true);
                            } else {
                                myPop2.setView(v);
                            }
                            myPop2.showCenter();

                        }
                    });

                    Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
                    Button btn_declined = (Button) view.findViewById(R.id.btn_declined);
                    btn_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMessage("确定");
                            myPop1.dismiss();
                        }
                    });
                    btn_declined.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myPop1.dismiss();
                        }
                    });

                    myPop1 = new MyPop(view, VIPOrderActivity.this, v, true);
                    myPop1Date = v;
                } else {
                    myPop1.setView(v);
                }
                myPop1.showCenter();
                break;
            // 参考 rb_t
            case R.id.rb_t3:
                if (myPop1 == null || myPop1Date != v) {
                    View view = LayoutInflater.from(this).inflate(R.layout.add_schedule3,
                            null);
                    list = new ArrayList<AddSchedule>();
                    GridView gv_time = (GridView) view.findViewById(R.id.gv_time);
                    AddSchedule as = new AddSchedule();
                    as.setPartTime("7:00");
                    list.add(as);
                    AddSchedule as1 = new AddSchedule();
                    as1.setPartTime("8:00");
                    list.add(as1);
                    AddSchedule as2 = new AddSchedule();
                    as2.setPartTime("9:00");
                    list.add(as2);
                    AddSchedule as3 = new AddSchedule();
                    as3.setPartTime("10:00");
                    list.add(as3);

                    adapter = new AddScheduleGridViewAdapter(VIPOrderActivity.this, R.layout.add_schedule3_item,
                            list);
                    gv_time.setAdapter(adapter);
                    gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView,
                                                int position, long id) {
                            list.get(position).setChoose(
                                    !list.get(position).isChoose());
                            adapter.notifyDataSetChanged();
                        }
                    });

                    Button btn_more = (Button) view.findViewById(R.id.btn_more);
                    btn_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myPop1.dismiss();
                            if (myPop2 == null) {
                                View view = LayoutInflater.from(VIPOrderActivity.this).inflate(R.layout.add_schedule2, null);
                                final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
                                timePicker.setIs24HourView(true);

                                Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
                                Button btn_declined = (Button) view.findViewById(R.id.btn_declined);
                                btn_sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AddSchedule addSchedule = new AddSchedule();
                                        addSchedule.setPartTime(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
                                        list.add(addSchedule);
                                        adapter.notifyDataSetChanged();
                                        myPop2.dismiss();
                                        myPop1.showCenter();
                                    }
                                });
                                btn_declined.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showMessage("取消");
                                        myPop2.dismiss();
                                    }
                                });
                                myPop2 = new MyPop(view, VIPOrderActivity.this, v, true);
                            } else {
                                myPop2.setView(v);
                            }
                            myPop2.showCenter();

                        }
                    });

                    Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
                    Button btn_declined = (Button) view.findViewById(R.id.btn_declined);
                    btn_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int chosen = 0;
                            for (AddSchedule m : list) {
                                if (m.isChoose()) {
                                    chosen++;
                                }
                            }
                            if (chosen != 1) {
                                showMessage("时间必须且只能选择一个");
                            } else {
                                showMessage("确定");
                                myPop1.dismiss();
                            }
                            adapter.notifyDataSetChanged();

                        }
                    });
                    btn_declined.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myPop1.dismiss();
                        }
                    });

                    myPop1 = new MyPop(view, VIPOrderActivity.this, v, true);
                    myPop1Date = v;
                } else {
                    myPop1.setView(v);
                }
                myPop1.showCenter();
                break;
            // 会诊邀请 跳至查看邀请医生列表页面
            case R.id.btn_consultation_invite:
                VIPInviteListActivity_.intent(VIPOrderActivity.this).start();
                break;
        }
    }
}
