/*
 * Settings screen with back, auto-update and clear-cache entries. Back closes it, and clear cache
 * opens ClearCacheActivity. Auto-update shows a centred popup built from the add_update layout.
 */
package com.cyvevio.doctor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.widget.MyPop;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.general)
public class GeneralActivity extends BaseActivity {
    @ViewById
    TextView tv_back;
    @ViewById
    LinearLayout ll_auto_update, ll_clear_cache;

    /**
     * Created on the first auto-update tap and reused after that, so the popup layout is inflated
     * at most once per activity instance.
     */
    private MyPop myPop = null;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {

    }

    @Click({R.id.tv_back, R.id.ll_auto_update, R.id.ll_clear_cache})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_auto_update:
                if (myPop == null) {
                    View popView = LayoutInflater.from(this).inflate(R.layout.add_update, null);
                    myPop = new MyPop(popView, this, view, true);
                } else {
                    // On later taps the existing popup is kept and only receives the tapped view
                    // again through setView before being shown.
                    myPop.setView(view);
                }
                myPop.showCenter();
                break;
            case R.id.ll_clear_cache:
                ClearCacheActivity_.intent(this).start();
                break;
        }
    }
}
