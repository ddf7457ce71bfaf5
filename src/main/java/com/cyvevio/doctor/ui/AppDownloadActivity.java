/*
 * Shows a QR code of the doctor app's download URL and offers a share screen. The code is
 * generated once, when the views are bound.
 */
package com.cyvevio.doctor.ui;

import android.view.View;
import android.widget.ImageView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 应用下载：扫描二维码下载移动医生
 */
@EActivity(R.layout.app_download)
public class AppDownloadActivity extends BaseActivity {

    public static final String DOWNLOAD_URL = "https://203.0.113.1:7959/download/doctor.apk";

    @ViewById
    ImageView iv_qr_code;

    @AfterViews
    void init() {
        // The bitmap is built from DOWNLOAD_URL by MyQRCodeActivity.createQRCode with a size
        // argument of 480.
        iv_qr_code.setImageBitmap(MyQRCodeActivity.createQRCode(DOWNLOAD_URL, 480));
    }

    @Click({R.id.tv_back, R.id.ll_share})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_share:
                // Sharing is delegated entirely to the popup-style share activity.
                SelectPopupWindowActivity_.intent(this).start();
                break;
        }
    }
}
