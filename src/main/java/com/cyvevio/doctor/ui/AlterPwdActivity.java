/*
 * Lets a logged-in user change their password. The complete button runs check, which reads and
 * validates the three fields into the instance strings. Only when check passes does it call
 * changePwd, which posts the old and new password with the session token. On a zero result code
 * the app drops its login state, closes the main activity stack and opens the login screen. Code
 * 40001 calls showExit, and other codes show the server's message.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.PassWordResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.alter_pwd)
public class AlterPwdActivity extends BaseActivity{
	
	@ViewById
	TextView tv_back;
	@ViewById
	EditText et_oldPassword,et_newPassword,et_rePassword;
	@ViewById
	Button btn_complete;
	
	/**
	 * check fills these and changePwd reads them, so check must run first for the request to carry
	 * the current input.
	 */
	private String oldPassword,newsPassword,rePassword;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}

	@AfterViews
	void init(){
		
	}
	
	@Click({R.id.tv_back,R.id.btn_complete})
	void click(View view){
		// The back label and the complete button both route here, and any other id does nothing.
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_complete:
			if(check()){
				changePwd();
			}
			break;
		default:
			break;
		}
	}
	
	private void changePwd(){
		String url = "https://203.0.113.1:7959/api/user/changePwd";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		// The key newsPassword is sent as spelled, so renaming it changes the request the server
		// receives.
		params.put("oldPassword", oldPassword);
		params.put("newsPassword", newsPassword);
		params.put("token", getToken());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在修改");
			}

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform default charset; any parse or field
				// failure falls to the catch and is only printed, so the user sees no message.
				String json = new String(responseBody);
				Tools.print(json);
				try {
					PassWordResult passWordResult = Tools.getGson().fromJson(json, PassWordResult.class);
					if (passWordResult.getCode() == 0) {
						showMessage("修改成功,请重新登录");
						// The in-memory Global flag and the persisted "login" boolean are both set
						// false, so neither copy still reports a session.
						Global.setIsLogin(false);
						editor.putBoolean("login", false);
						editor.commit();
						MainActivity mainActivity = Global.getMainActivity();
						// The main activity may already be gone; when present it clears the
						// activities and exits before the login screen starts.
						if (mainActivity != null) {
							mainActivity.clearAllActivity(MainActivity_.class);
							mainActivity.exit();
						}
						Intent intent = LoginActivity_.intent(getApplicationContext()).get();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(intent);
					} else if (passWordResult.getCode() == 40001) {
						showExit();
					} else {
						showMessage(passWordResult.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
			}

		});
	}
	
	/**
	 * Fields are trimmed, so surrounding spaces neither count toward length nor reach the server.
	 * The tests stop at the first failure and show one message. For example, an old password of
	 * "abc12" (5 chars) fails the 6–16 length rule before the new one is examined. A new password
	 * "abcdef" confirmed as "abcdeg" passes the length test but fails the match.
	 */
	private boolean check(){
		
		boolean valid = false;
		oldPassword = et_oldPassword.getText().toString().trim();
		newsPassword = et_newPassword.getText().toString().trim();
		rePassword = et_rePassword.getText().toString().trim();
		
		if(TextUtils.isEmpty(oldPassword)){
			showMessage("请填写旧密码");
		}else if(oldPassword.length()<6||oldPassword.length()>16){
			showMessage("密码长度为6-16");
		}else if(TextUtils.isEmpty(newsPassword)){
			showMessage("请填写新密码");
		}else if(newsPassword.length()<6||newsPassword.length()>16){
			showMessage("密码长度为6-16");
		}else if(TextUtils.isEmpty(rePassword)){
			showMessage("请填写确认密码");
		}else if(!newsPassword.equals(rePassword)){
			showMessage("两次输入的密码不一致");
		}else{
			valid = true;
		}
		return valid;
	}
	
}
