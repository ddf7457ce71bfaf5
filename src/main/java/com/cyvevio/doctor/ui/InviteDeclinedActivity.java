package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.ReservationResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.invite_declined)
public class InviteDeclinedActivity extends BaseActivity {

    @ViewById
    TextView tv_back;

    @ViewById
    Button btn_send;

    @ViewById
    ImageView iv_headurl;

    @ViewById
    EditText et_why;

    @ViewById
    TextView tv_doctor, tv_patient, tv_week, tv_sectionTime, tv_partTime;

    @Extra
    String headUrl, doctor, patient, week, sectionTime, partTime;

    @Extra
    int doctorInviteId;

    private boolean tag = false;

    private String why = "";

    @Override
    protected void onCreate(Bundle saveInstanceState) {

        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {

        Tools.setImageRound(headUrl, iv_headurl);
        tv_back.setText("婉拒会诊邀请");
        tv_doctor.setText(doctor);
        tv_patient.setText(patient);
        tv_week.setText(week);
        tv_sectionTime.setText(sectionTime);
        tv_partTime.setText(partTime);
    }

    @Click({R.id.tv_back, R.id.btn_send, R.id.tv_doctor, R.id.tv_patient})
    void click(View v) {

        switch (v.getId()) {

            case R.id.tv_back:
                finish();
                break;

            case R.id.btn_send:
                if (check()) {

                    send();
                }
                break;

            default:
                break;
        }
    }

    private void send() {

        String url = "https://203.0.113.1:7959/api/invite/dispose";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("doctorInviteId", doctorInviteId);
        params.put("token", getToken());
        params.put("status", 2);
        String content = et_why.getText().toString().trim();
        params.put("rejectNote", content);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

                super.onStart();
                showProgress("正在发送");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String result = new String(responseBody);
                Tools.print(result);
                try {
                    ReservationResult reservationResult = Tools.getGson().fromJson(result, ReservationResult.class);
                    if (reservationResult.getCode() == 0) {

                        showMessage("发送成功");
                        tag = true;
                    } else if (reservationResult.getCode() == 40001) {

                        showExit();
                    } else {

                        showMessage(reservationResult.getMsg());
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

                if (tag) {

                    Intent intent = new Intent();
                    intent.putExtra("isRefresh", true);
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    private boolean check() {

        why = et_why.getText().toString().trim();

        if (et_why.length() > 15) {

            showMessage("字数不能超过15个字");
            return false;
        } else {

            return true;
        }
    }
}
