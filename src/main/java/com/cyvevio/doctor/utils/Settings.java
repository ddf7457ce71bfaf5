/*
 * Static wrapper over the "MOVINGDOCTOR" preference file, the same file BaseActivity opens, so
 * keys such as uid, token, login, account, pwd and integral are shared between the two.
 * readSetting must run first; Global.onCreate calls it. Every setter goes through put, which
 * writes and commits one value at a time, and each getter reads one key with a fixed default.
 */
package com.cyvevio.doctor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.britenor.android.library.movingdoctor.entity.RegInfo;
import cn.britenor.android.library.movingdoctor.entity.User;

public class Settings {
	private Settings settings = null;
	private Context context = null;

	public static final String preferencesName = "MOVINGDOCTOR";

	private static SharedPreferences preferences = null;
	private static SharedPreferences.Editor editor = null;

	private Settings() {
	}

	public static void readSetting(Context context) {
		preferences = context.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/**
	 * Dispatches on runtime type. Null or another type such as Double matches no branch, so
	 * nothing is written and the old value stays, though commit still runs. Each call commits
	 * synchronously.
	 */
	public static void put(String key, Object object) {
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

	/**
	 * 获取登录用户信息
	 * 
	 * @return
	 */
	public static User getUser() {
		// Builds a fresh User on each call. A key never written falls back to 0 for uid, to empty
		// strings, and to -1 for sex, loginTimes and checkStatus.
		User user = new User();
		user.setUid(preferences.getInt("uid", 0));
		user.setMobile(preferences.getString("mobile", ""));
		user.setToken(preferences.getString("token", ""));
		user.setRealname(preferences.getString("realname", ""));
		user.setSex(preferences.getInt("sex", -1));
		user.setHeadUrl(preferences.getString("headUrl", ""));
		user.setLoginTimes(preferences.getInt("loginTimes", -1));
		user.setCheckStatus(preferences.getInt("checkStatus", -1));
		return user;
	}

	/**
	 * 设置登录用户信息
	 * 
	 * @param user
	 */
	public static void setUser(User user) {
		// Eight separate put calls mean eight commits, and a null string field, such as a missing
		// token, leaves that key's earlier value in place.
		put("token", user.getToken());
		put("headUrl", user.getHeadUrl());
		put("mobile", user.getMobile());
		put("realname", user.getRealname());
		put("sex", user.getSex());
		put("uid", user.getUid());
		put("loginTimes", user.getLoginTimes());
		put("checkStatus", user.getCheckStatus());
	}

	/**
	 * 设置密码
	 * 
	 * @param pwd
	 */
	public static void setPwd(String pwd) {
		// Uses the key "password", which is separate from the "pwd" key used by setPassword and
		// getPassword.
		put("password", pwd);
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public static String getPwd() {
		return preferences.getString("password", "");
	}

	/**
	 * 设置登录状态
	 * 
	 * @param status
	 */
	public static void setLogin(boolean status) {
		// Writes the same "login" key that BaseActivity.showExit sets to false directly through
		// its own editor.
		put("login", status);
	}

	/**
	 * 获取登录状态
	 * 
	 * @return
	 */
	public static boolean getLogin() {
		return preferences.getBoolean("login", false);
	}

	public static void setPersonal(boolean personal, String key) {
		put(key, personal);
	}

	public static boolean getPersonal(String key) {
		// An unset key reads as true.
		return preferences.getBoolean(key, true);
	}

	public static void setStatus(String status) {
		put("status", status);
	}

	public static String getStatus() {
		// Status text and statusId are stored under separate keys, so changing one does not change
		// the other; unset they read as "有空" and 1.
		return preferences.getString("status", "有空");
	}

	/**
	 * 默认 1 有空
	 * 
	 * @return
	 */
	public static int getStatusId() {
		return preferences.getInt("statusId", 1);
	}

	/**
	 * 状态id 1 有空
	 * 
	 * @param statusId
	 */
	public static void setStatusId(int statusId) {
		put("statusId", statusId);
	}

	public static void setIntegral(String string) {
		put("integral", string);
	}

	public static String getIntegral() {
		// An unset key reads as "" here, whereas BaseActivity.getIntegral falls back to "0" for
		// the same key.
		return preferences.getString("integral", "");
	}

	public static void setAccount(String account) {
		put("account", account);
	}

	public static String getAccount() {
		return preferences.getString("account", "");
	}

	public static void setPassword(String password) {
		put("pwd", password);
	}

	public static String getPassword() {
		return preferences.getString("pwd", "");
	}

	public static final String ACCOUNT_REG = "reg_acount";
	public static final String PASSWORD_REG = "reg_password";
	public static final String CONFIRM_REG = "reg_repassword";

	public static RegInfo getRegInfo() {
		RegInfo regInfo = new RegInfo();
		regInfo.setAcount(preferences.getString(ACCOUNT_REG, ""));
		regInfo.setPassword(preferences.getString(PASSWORD_REG, ""));
		regInfo.setRePassword(preferences.getString(CONFIRM_REG, ""));
		return regInfo;
	}

	public static void setRegInfo(RegInfo regInfo) {
		put(ACCOUNT_REG, regInfo.getAcount());
		put(PASSWORD_REG, regInfo.getPassword());
		put(CONFIRM_REG, regInfo.getRePassword());
	}

	public static void clearRegInfo() {
		// Writes empty strings rather than removing the keys, so getRegInfo afterwards returns
		// empty fields, the same as before anything was saved.
		put(ACCOUNT_REG, "");
		put(PASSWORD_REG, "");
		put(CONFIRM_REG, "");
	}

}
