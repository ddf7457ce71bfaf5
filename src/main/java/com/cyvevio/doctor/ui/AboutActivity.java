/*
 * Handles the about screen's taps. Back closes the screen, and three rows open the introduction,
 * help-and-feedback and protocol screens. The update row only shows a fixed up-to-date message.
 */
package com.cyvevio.doctor.ui;

import android.view.View;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 关于
 */
@EActivity(R.layout.about)
public class AboutActivity extends BaseActivity {

    @Click({R.id.tv_back, R.id.ll_function_intro, R.id.ll_help_feedback, R.id.ll_check, R.id.tv_protocol})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_function_intro:
                // The classes ending in an underscore are subclasses generated by
                // AndroidAnnotations, and their intent builders start the screens.
                IntroduceActivity_.intent(this).start();
                break;
            case R.id.ll_help_feedback:
                HelpAndFeedbackActivity_.intent(this).start();
                break;
            case R.id.ll_check:
                showMessage("当前已是最新版本");
                break;
            case R.id.tv_protocol:
                ProtocolActivity_.intent(this).start();
                break;
        }
    }
}
