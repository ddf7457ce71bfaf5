/*
 * Notification settings: two checkboxes mirror the tip_ring and tip_shake preferences, which
 * default to true, and write each change back through putPre. The initial setChecked calls run
 * before the listeners are attached, so loading the stored values does not write them back. A row
 * click either finishes the screen, opens the daily reminder screen or shows a toast naming the
 * row.
 */
package com.cyvevio.doctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.system_setting)
public class SystemSettingActivity extends BaseActivity{
	@ViewById
	TextView tv_system_setting;
	@ViewById
	LinearLayout ll_session_info,ll_friend_requests,ll_book,ll_recommend,ll_daily_reminder,ll_interactive_info;
	@ViewById
	CheckBox cb_shake,cb_ring;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}
	
	@AfterViews
	void init(){
		cb_ring.setChecked(preferences.getBoolean("tip_ring", true));
		cb_shake.setChecked(preferences.getBoolean("tip_shake", true));
		cb_ring.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Setting the same state again does not fire the listener, because CompoundButton
				// only notifies on an actual change, so this does not loop.
				cb_ring.setChecked(isChecked);
				// The key must match the one read in init, or the checkbox would reset to true the
				// next time the screen opens.
				putPre("tip_ring", isChecked);
			}
		});
		cb_shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				cb_shake.setChecked(isChecked);
				putPre("tip_shake", isChecked);
			}
		});
		
	}
	
	@Click({R.id.tv_system_setting,R.id.ll_session_info,R.id.ll_friend_requests,R.id.ll_book,R.id.ll_recommend,R.id.ll_daily_reminder,R.id.ll_interactive_info})
	void click(View view){
		switch (view.getId()) {
			case R.id.tv_system_setting:
				finish();
				break;
			case R.id.ll_session_info:
				showMessage("会话信息");
				break;
			case R.id.ll_friend_requests:
				showMessage("好友申请");
				break;
			case R.id.ll_book:
				showMessage("预约请求");
				break;
			case R.id.ll_recommend:
				showMessage("推荐请求");
				break;
			case R.id.ll_daily_reminder:
				// This is the only row that opens another screen; the others just show a toast.
				DailyReminderActivity_.intent(this).start();
				break;
			case R.id.ll_interactive_info:
				showMessage("“我的档案”互动信息");
				break;
		}
	}
}
