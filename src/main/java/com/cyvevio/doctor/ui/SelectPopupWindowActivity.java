/*
 * Presents share targets in a popup-styled activity. A tap on one of the five rows hands off to a
 * share helper or an SMS compose intent, and then the activity finishes. Touches that no child
 * view consumes reach onTouchEvent and close the popup. The detail panel consumes its own taps and
 * shows a hint instead.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.sharesdk.onekeyshare.Share;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.popup_window)
public class SelectPopupWindowActivity extends BaseActivity{
	@ViewById
	LinearLayout ll_share_detail,ll_wechat,ll_friend,ll_qq,ll_message,ll_email;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed arrive here, so tapping outside the share panel
		// dismisses the screen.
		finish();
		return true;
	}
	
	@AfterViews
	void init(){
		// 为分享加入点击事件
		ll_share_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMessage("提示：点击窗口外部关闭窗口！");
			}
		});
	}
	/**
	 * 选择分享页的事件处理
	 */
	@Click({R.id.ll_wechat,R.id.ll_friend,R.id.ll_qq,R.id.ll_message,R.id.ll_email})
	void click(View view){
		switch (view.getId()) {
			case R.id.ll_wechat:
				Share.shareWechat(this);
				break;
			case R.id.ll_friend:
				Share.shareWechatCircle(this);
				break;
			case R.id.ll_qq:
				Share.shareQQ(this);
				break;
			case R.id.ll_message:
				// smsto: with no recipient opens a compose screen with an empty address and the
				// share text prefilled as sms_body.
				Uri smsToUri = Uri.parse("smsto:");
				//跟短信有关的指定动作
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				String content = getString(R.string.share_content_msg);
				intent.putExtra("sms_body", content);
				startActivity(intent);
				finish();
				break;
			case R.id.ll_email:
				showMessage("mail");
				break;
		}
		// Runs after every branch, so the popup closes whichever target was picked.
		finish();
	}
}
