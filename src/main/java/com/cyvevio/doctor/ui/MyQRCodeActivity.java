/*
 * Shows the current user's avatar, name and ID, plus a 480 by 480 pixel QR code whose text is the
 * user ID. createQRCode turns the ZXing bit matrix into a black-and-white bitmap.
 */
package com.cyvevio.doctor.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的二维码：二维码内容为我的ID，同行扫描后即可添加我为好友
 */
@EActivity(R.layout.my_qr_code)
public class MyQRCodeActivity extends BaseActivity {

    @ViewById
    ImageView iv_headurl, iv_qr_code;
    @ViewById
    TextView tv_realname, tv_uid;

    @AfterViews
    void init() {
        Tools.setImageRound(getHeadUrl(), iv_headurl);
        tv_realname.setText(getRealname());
        tv_uid.setText("ID：" + getUid());
        // A failed encode returns null, which leaves the image view empty.
        iv_qr_code.setImageBitmap(createQRCode("" + getUid(), 480));
    }

    @Click(R.id.tv_back)
    void click(View view) {
        finish();
    }

    /**
     * 生成二维码图片，内容为纯文本
     */
    static Bitmap createQRCode(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            // One ARGB int per pixel, stored row by row at y * size + x. For size 480, the pixel
            // at x 10, y 2 is index 970.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
