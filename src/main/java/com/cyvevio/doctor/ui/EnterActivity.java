/*
 * Decides the first screen at launch: after loading settings it shows a message when there is no
 * network, otherwise opens the main screen for a logged-in user or the welcome screen.
 */
package com.cyvevio.doctor.ui;

import android.os.Bundle;

import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Settings;

public class EnterActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.print("test");
        Settings.readSetting(getApplicationContext());
        if (!Tools.isNetWorkConnected(getApplicationContext())) {
            showMessage("当前没有网络，请连接网络再尝试");
        } else {
            if (Settings.getLogin()) {

                MainActivity_.intent(this).start();

            } else {

                WelcomeActivity_.intent(this).start();
            }

        }
        // Runs on every branch, including the no-network one, so this screen closes after routing
        // or after posting its message.
        finish();
    }
}
