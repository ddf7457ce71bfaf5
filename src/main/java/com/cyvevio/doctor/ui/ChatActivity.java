/*
 * A chat screen whose `init` does nothing; all behaviour sits in one click handler. The back
 * button finishes the activity. Two icons start `QuickReplyActivity_` and `QunChatActivity_`
 * through their generated intent builders. The menu icon shows or hides `ll_menu`.
 */
package com.cyvevio.doctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.chat)
public class ChatActivity extends BaseActivity {
	
	@ViewById
	TextView tv_back;
	@ViewById
	ImageView iv_quick_reply;
	@ViewById
	ImageView iv_chat;
	@ViewById
	ImageView iv_menu;
	@ViewById
	LinearLayout ll_menu;
	
	@Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }
	
	@AfterViews
	void init() {
		
	}
	
	@Click({R.id.tv_back, R.id.iv_quick_reply, R.id.iv_chat,R.id.iv_menu})
	void click(View view) {
		switch (view.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.iv_quick_reply:
				QuickReplyActivity_.intent(this).start();
				break;
			case R.id.iv_chat:
				QunChatActivity_.intent(this).start();
				break;
			case R.id.iv_menu:
				// Toggle: visible becomes `GONE`, and any other state becomes `VISIBLE`.
				if(ll_menu.getVisibility()== View.VISIBLE){
					ll_menu.setVisibility(View.GONE);
				}else{
					ll_menu.setVisibility(View.VISIBLE);
				}
				break;
		}
	}
}
