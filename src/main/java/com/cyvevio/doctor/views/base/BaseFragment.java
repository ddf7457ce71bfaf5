/*
 * Provides a base fragment with shared preference storage, a progress dialog and a forced re-login
 * flow for subclasses. The preferences and editor are static, so all fragments share one store,
 * which onCreate opens; the typed getters and setters read and write it through putPre.
 * showProgress and dismissProgress manage a single dialog per fragment. showExit clears the stored
 * login, logs out of chat and shows a dialog whose button sends the user to the login screen.
 */
package com.cyvevio.doctor.views.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.ui.LoginActivity_;
import com.cyvevio.doctor.ui.MainActivity;
import com.cyvevio.doctor.ui.MainActivity_;
import com.cyvevio.doctor.utils.Global;
import com.cyvevio.doctor.utils.Settings;
import com.easemob.chat.EMChatManager;

public class BaseFragment extends Fragment {

	/**
	 * Static and reassigned by each instance's onCreate, so the static getters and setters depend
	 * on some BaseFragment having been created first.
	 */
	protected static SharedPreferences preferences = null;
	protected static SharedPreferences.Editor editor = null;
	private ProgressDialog progressDialog = null;
	/*
	 * 屏蔽一些不要的按钮事件
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Consumes only the first Back press, so the dialog cannot be closed with Back;
			// repeated Back events and other keys return false and get default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getActivity().getSharedPreferences(Settings.preferencesName,
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		initView();
	}
	
	private void initView(){
		// Creates the dialog without showing it, so progressDialog is non-null before the first
		// showProgress.
		progressDialog = new ProgressDialog(getActivity());
	}
	
	protected void showProgress(String content){
		showProgress("", content);
	}
	
	protected void showProgress(String title, String content){
		// Dismisses any visible dialog first; otherwise the old one would stay on screen after its
		// reference is replaced.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(getActivity(), title, content);
	}
	
	/**
	 * Picks the typed put from the runtime class, so putPre("statusId", 3) autoboxes to Integer
	 * and calls putInt. Any other type, or null, writes nothing, but commit still runs.
	 */
	public static void putPre(String key, Object value) {
		if (value instanceof String) {
			editor.putString(key, String.valueOf(value));
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, Boolean.valueOf(value.toString()));
		} else if (value instanceof Float) {
			editor.putFloat(key, Float.valueOf(value.toString()));
		} else if (value instanceof Integer) {
			editor.putInt(key, Integer.valueOf(value.toString()));
		} else if (value instanceof Long) {
			editor.putLong(key, Long.valueOf(value.toString()));
		}
		// commit writes synchronously, so the value can be read back right after this call.
		editor.commit();
	}
	
	protected void dismissProgress(){
		progressDialog.dismiss();
	}

	protected void showMessage(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	protected int getUid() {
		// Missing keys fall back to defaults: uid 0, empty strings, checkStatus -1.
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

	public static void setStatus(String status) {
		putPre("status", status);
	}

	public static String getStatus() {
		return preferences.getString("status", "有空");
	}

	public static int getStatusId() {
		return preferences.getInt("statusId", 1);
	}

	public static void setStatusId(int statusId) {
		putPre("statusId", statusId);
	}

	public static void setIntegral(String integral) {
		putPre("integral", integral);
	}

	public static String getIntegral() {
		return preferences.getString("integral", "");
	}

	public static void setBanner(String banner) {
		putPre("banner", banner);
	}

	public static String getBanner() {
		return preferences.getString("banner", "");
	}

	protected void showExit() {

		// Stops a second expiry dialog from appearing while one is already marked as shown.
		if (!Global.exitShowing) {
			Global.exitShowing = true;
			Tools.print("登录过期，请重新登录");
			// 登录过期设置状态为false,关闭开关
			Global.setIsLogin(false);
			// Clears the stored login flag at once, before the user confirms the dialog.
			editor.putBoolean("login", false);
			editor.commit();
			EMChatManager emChatManager = EMChatManager.getInstance();
			if (emChatManager != null) {
				emChatManager.logout();
			}
			// activity退出登录
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.setMessage("登录过期，请重新登录")
					.setOnKeyListener(keylistener)
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Closes the main activity stack first, so the login screen is
									// not left on top of old screens.
									MainActivity mainActivity = Global
											.getMainActivity();

									if (mainActivity != null) {
										mainActivity
												.clearAllActivity(MainActivity_.class);
										mainActivity.exit();
									}
									Intent intent = LoginActivity_.intent(
											getActivity()
													.getApplicationContext())
											.get();
									// NEW_TASK is needed because the activity is started from the
									// application context. The login screen is also kept out of
									// recents.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									startActivity(intent);
								}
							}).create();
			alertDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_APPLICATION);
			alertDialog.show();
		}

	}

}
