/*
 * A screen with one text view and three buttons, whose click handler does different things per
 * button. The confirm button only shows a message. The reduce button hides both the add and reduce
 * buttons. Add and the text view each open another activity through its generated intent builder.
 */
package com.cyvevio.doctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.busy_free)
public class BusyFreeActivity extends BaseActivity {

    @ViewById TextView tv_busy_free;
    @ViewById Button btn_sure,btn_add,btn_reduce;


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {

    }

    /**
     * One handler serves all four bound views and switches on the clicked view's id; a view id
     * that is not listed here gets no click binding.
     */
    @Click({R.id.btn_sure,R.id.btn_add,R.id.tv_busy_free,R.id.btn_reduce})
    void click(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                showMessage("确定");
                break;
            case R.id.btn_reduce:
                // The buttons are set to GONE and nothing in this class makes them visible again,
                // so they stay hidden until the activity is recreated.
                btn_add.setVisibility(View.GONE);
                btn_reduce.setVisibility(View.GONE);
                break;
            case R.id.btn_add:
                SelectPatientActivity_.intent(this).start();
                break;
            case R.id.tv_busy_free:
                PrivacySettingActivity_.intent(this).start();
                break;
        }
    }
}
