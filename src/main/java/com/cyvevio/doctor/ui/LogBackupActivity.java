package com.cyvevio.doctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.widget.MyPop;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.log_backup)
public class LogBackupActivity extends BaseActivity {

    @ViewById
    TextView tv_back;

    @ViewById
    Button btn_begin_backup, btn_begin_recover;

    private MyPop myPop = null;

    @Override
    protected void onCreate(Bundle saveInstanceState) {

        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {

    }

    @Click({R.id.tv_back, R.id.btn_begin_backup, R.id.btn_begin_recover})
    void click(View v) {

        switch (v.getId()) {

            case R.id.tv_back:
                finish();
                break;

            case R.id.btn_begin_backup:
               showMessage("开始备份");
                break;

            case R.id.btn_begin_recover:
                showMessage("开始恢复");
                break;

            default:
                break;
        }
    }
}
