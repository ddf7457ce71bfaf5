/*
 * Settings hub: a single click handler sends the title bar to finish and each of the six rows to
 * its own settings screen through the generated intent builders. init is empty, and the screen
 * keeps no state of its own.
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

@EActivity(R.layout.setting)
public class SettingActivity extends BaseActivity{
	@ViewById
	LinearLayout ll_account_pwd,ll_general,ll_message_reminder,ll_state_privacy,ll_log_backup,ll_about;
	@ViewById
	TextView tv_setting;
	
	@Override
	protected void onCreate(Bundle saveInstanceSate) {
		super.onCreate(saveInstanceSate);
	}
	@AfterViews
	void init(){
		
	}
	
	@Click({R.id.tv_setting,R.id.ll_account_pwd,R.id.ll_general,R.id.ll_message_reminder,R.id.ll_state_privacy,R.id.ll_log_backup,R.id.ll_about})
	void click(View view){
		switch (view.getId()) {
			// The title text doubles as the back control.
			case R.id.tv_setting:
				finish();
				break;
			case R.id.ll_account_pwd:
				// The underscore classes are the generated subclasses of the annotated activities,
				// and launching them is what makes their views and extras get injected.
				AlterPwdActivity_.intent(this).start();
				break;
			case R.id.ll_general:
				GeneralActivity_.intent(this).start();
				break;
			case R.id.ll_message_reminder:
				SystemSettingActivity_.intent(this).start();
				break;
			case R.id.ll_state_privacy:
				PrivacySettingActivity_.intent(this).start();
				break;
			case R.id.ll_log_backup:
				LogBackupActivity_.intent(this).start();
				break;
			case R.id.ll_about:
				AboutActivity_.intent(this).start();
				break;
		}
	}
}
