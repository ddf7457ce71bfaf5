/*
 * Shows a static reminder screen built from its layout, whose one bound view, tv_daily_reminder,
 * closes the activity when tapped.
 */
package com.cyvevio.doctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.daily_reminder)
public class DailyReminderActivity extends BaseActivity {

	@ViewById
	TextView tv_daily_reminder;
	
	protected void onCreate(Bundle saveInstanceSate) {
		super.onCreate(saveInstanceSate);
	}
	
	/**
	 * Nothing is set up here; everything shown comes from the layout.
	 */
	@AfterViews
	void init() {
		
	}
	
	/**
	 * Tapping the reminder text is the way out of this screen.
	 */
	@Click(R.id.tv_daily_reminder)
	void click(View v){
		switch (v.getId()) {
		case R.id.tv_daily_reminder:
			finish();
			break;
		}
	}
}
