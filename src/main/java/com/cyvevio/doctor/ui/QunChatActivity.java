/*
 * Group chat settings screen that loads nothing: tv_back finishes the activity, and btn_delete
 * shows its message and then finishes it, with no request sent.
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

@EActivity(R.layout.qun_chat)
public class QunChatActivity extends BaseActivity {
	@ViewById
	TextView tv_back;
	@ViewById
	Button btn_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void init() {

	}

	@Click({ R.id.tv_back, R.id.btn_delete })
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_delete:
			// Only a toast is shown, and nothing is deleted before finish().
			showMessage("删除并退出");
			finish();
			break;
		}
	}
}
