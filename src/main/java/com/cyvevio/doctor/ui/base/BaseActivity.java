/*
 * Base for the app's activities. Each instance is pushed onto ScreenManager in onCreate and popped
 * in onDestroy. onCreate also opens the "MOVINGDOCTOR" preference file, which Settings uses too,
 * and the class offers progress-dialog, toast and preference helpers. The preference and editor
 * fields are static: every onCreate reassigns them, and they stay null until the first
 * BaseActivity is created, which putPre and the static getters rely on. showExit handles an
 * expired login by clearing the login flag, logging out of chat and, once the user confirms,
 * closing activities and opening the login screen.
 */
package com.cyvevio.doctor.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.britenor.android.library.movingdoctor.entity.User;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.UserResult;
import cn.britenor.android.library.movingdoctor.utils.ScreenManager;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.ui.LoginActivity_;
import com.cyvevio.doctor.ui.MainActivity;
import com.cyvevio.doctor.ui.MainActivity_;
import com.cyvevio.doctor.utils.Global;
import com.cyvevio.doctor.utils.Settings;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class BaseActivity extends FragmentActivity {
	protected static SharedPreferences preferences = null;
	protected static SharedPreferences.Editor editor = null;
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushing here and popping in onDestroy keeps ScreenManager's stack in step with the live
		// activities, which clearAllActivity relies on.
		ScreenManager.getScreenManager().pushActivity(this);
		preferences = getSharedPreferences(Settings.preferencesName,
				Context.MODE_PRIVATE);
		editor = preferences.edit();

		// Creating a dialog up front means dismissProgress never finds a null field, even if
		// showProgress was never called.
		initView();
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
	}

	/**
	 * 显示进度条
	 * 
	 * @param content
	 */
	protected void showProgress(String content) {
		showProgress("", content);
	}

	/**
	 * 显示进度条
	 * 
	 * @param title
	 * @param content
	 */
	protected void showProgress(String title, String content) {
		// Only one dialog is tracked, so one still showing is dismissed before the field is
		// replaced; otherwise dismissProgress could no longer close it.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = ProgressDialog.show(this, title, content);
		// Cancelable lets the back key close the dialog while work is still running.
		progressDialog.setCancelable(true);
	}

	/**
	 * 关闭进度条
	 */
	protected void dismissProgress() {
		progressDialog.dismiss();
	}

	/**
	 * 显示Toast
	 * 
	 * @param msg
	 */
	protected void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 处理连接网络错误
	 * 
	 * @param throwable
	 */
	protected void httpErrorMessage(Throwable throwable) {
		// Every kind of error gets the same fixed network-failure toast after its stack trace is
		// logged.
		throwable.printStackTrace();
		showMessage("请求失败，请确认连接网络再尝试");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ScreenManager.getScreenManager().popActivity(this);
	}

	/**
	 * 结束所有Activity
	 * 
	 * @param cls
	 */
	public void clearAllActivity(Class cls) {
		ScreenManager.getScreenManager().popAllActivityExceptOne(cls);
	}

	/**
	 * Writes one value, chosen by runtime type, into the shared preference file and commits at
	 * once. Null or any other type matches no branch, so nothing is written, though commit still
	 * runs. It needs some BaseActivity to have run onCreate, since editor is null before that.
	 */
	public static void putPre(String key, Object object) {
		if (object instanceof String) {
			editor.putString(key, String.valueOf(object));
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, Boolean.valueOf(object.toString()));
		} else if (object instanceof Float) {
			editor.putFloat(key, Float.valueOf(object.toString()));
		} else if (object instanceof Integer) {
			editor.putInt(key, Integer.valueOf(object.toString()));
		} else if (object instanceof Long) {
			editor.putLong(key, Long.valueOf(object.toString()));
		}
		editor.commit();
	}

	protected void startMainActivity() {
		MainActivity activity = Global.getMainActivity();
		// activity为空说明尚未运行。
		if (activity == null) {
			Intent intent = new Intent(this, MainActivity_.class);
			startActivity(intent);
		}
	}

	/**
	 * Reads keys that Settings.setUser writes; 0 for uid and -1 for checkStatus are the values
	 * returned when nothing was stored.
	 */
	protected int getUid() {
		return preferences.getInt("uid", 0);
	}

	protected String getToken() {
		return preferences.getString("token", "");
	}

	protected String getHeadUrl() {
		return preferences.getString("headUrl", "");
	}

	protected String getRealname() {
		return preferences.getString("realname", "");
	}

	protected int getCheckStatus() {
		return preferences.getInt("checkStatus", -1);
	}

	/**
	 * Uses the same "integral" key as Settings.getIntegral, but this getter falls back to "0"
	 * where that one falls back to "".
	 */
	public static String getIntegral() {
		return preferences.getString("integral", "0");
	}

	public static String getBanner() {
		return preferences.getString("banner", "0");
	}

	private void login() {
		String url = "https://203.0.113.10:7959/api/user/login";
		Tools.print(url);
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.setContentEncoding("UTF-8");
		mRequestParams.put("mobile",
				preferences.getString("account", ""));
		mRequestParams.put("password",
				preferences.getString("pwd", ""));
		mRequestParams.put("type", 2);
		HttpUtil.post(url, mRequestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				Tools.print(string);
				try {
					UserResult result = Tools.getGson().fromJson(string,
							UserResult.class);
					if (result.getCode() == 0) {
						User user = result.getData();
						Settings.setUser(user);
						Settings.setLogin(true);
						Global.setIsLogin(true);
						Global.setAccount("" + user.getUid(),
								preferences.getString("pwd", ""));
						Tools.print("自动登录成功");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable throwable) {
				throwable.printStackTrace();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * 登录过期提示框中屏蔽返回键
	 * */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Consumes only the first back-key event (repeat count 0); every other key returns
			// false and gets default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	protected void showExit() {
		// Global.exitShowing stops a second expired-login dialog from opening when several
		// requests fail together; this method sets it and does not reset it.
		if (!Global.exitShowing) {
			Global.exitShowing = true;
			Tools.print("登录过期，请重新登录");
			// Clears the login flag both in memory and under the "login" preference key that
			// Settings.getLogin reads, so a restart also sees the user as logged out.
			Global.setIsLogin(false);
			BaseActivity.editor.putBoolean("login", false);
			BaseActivity.editor.commit();
			EMChatManager chatManager = EMChatManager.getInstance();
			if (chatManager != null) {
				chatManager.logout();
			}
			// Being non-cancelable, with the key listener swallowing back, leaves the positive
			// button as the only way out of the dialog.
			AlertDialog dialog = new AlertDialog.Builder(
					BaseActivity.this)
					.setMessage("登录过期，请重新登录")
					.setOnKeyListener(keylistener)
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							MainActivity mainActivity = Global
									.getMainActivity();
							if (mainActivity != null) {
								// Closes every activity except MainActivity_, then exits the main
								// activity itself, before the login screen is started.
								mainActivity
										.clearAllActivity(MainActivity_.class);
								mainActivity.exit();
							}
							Intent intent = LoginActivity_.intent(
									getApplicationContext()).get();
							// NEW_TASK starts the login screen in its own task, and
							// EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(intent);
						}
					}).create();
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_APPLICATION);
			dialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics library can time this activity's
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
