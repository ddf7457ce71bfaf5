/*
 * Works as a menu screen whose three tappable entries each start another screen.
 * tv_privacy_setting opens MainActivity_, ll_busy_free opens BusyFreeActivity_, and ll_free_busy
 * opens FreeBusyActivity_.
 */
package com.cyvevio.doctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.privacy_setting)
public class PrivacySettingActivity extends BaseActivity {

    @ViewById
    TextView tv_privacy_setting;

    @ViewById
    LinearLayout ll_busy_free, ll_free_busy;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {

    }

    /**
     * 监听事件
     */
    @Click({R.id.tv_privacy_setting, R.id.ll_busy_free, R.id.ll_free_busy})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_privacy_setting:
                // None of the cases call finish(), so this screen stays on the back stack beneath
                // whichever screen was opened.
                MainActivity_.intent(this).start();
                break;
            case R.id.ll_busy_free:
                BusyFreeActivity_.intent(this).start();
                break;
            case R.id.ll_free_busy:
                FreeBusyActivity_.intent(this).start();
                break;
        }
    }
}
