package com.cyvevio.doctor.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.User;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.UserResult;
import cn.britenor.android.library.movingdoctor.utils.CheckFormat;
import cn.britenor.android.library.movingdoctor.utils.MD5Utils;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
import com.cyvevio.doctor.utils.Settings;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.login)
public class LoginActivity extends BaseActivity {

    @ViewById
    EditText et_account, et_password;

    @ViewById
    Button btn_register, btn_login;

    @ViewById
    TextView tv_forget_pwd;

    private String account;
    private String password;

    boolean tag = false;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {

        super.onCreate(saveInstanceSate);
    }

    @AfterViews
    void init() {

        Tools.print("login");
    }

    @Click({R.id.tv_forget_pwd, R.id.btn_login, R.id.btn_register})
    void click(View v) {

        switch (v.getId()) {

            case R.id.tv_forget_pwd:
                ForgetPwdActivity_.intent(this).start();
                break;

            case R.id.btn_login:
                if (check()) {

                    login();
                }
                break;

            case R.id.btn_register:

                RegisterActivity_.intent(this).start();
                finish();
                break;

            default:
                break;
        }
    }

    private void login() {

        String url = "https://203.0.113.1:7959/api/user/login";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("mobile", account);
        params.put("password", password);
        params.put("type", 2);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

                super.onStart();
                showProgress("正在登录");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String result = new String(responseBody);
                Tools.print(result);
                try {

                    UserResult userResult = Tools.getGson().fromJson(result, UserResult.class);
                    if (userResult.getCode() == 0) {
                        User user = userResult.getData();

                        Settings.setUser(user);
                        Settings.setAccount(account);
                        Settings.setPassword(password);
                        Settings.setPwd(MD5Utils.GetMD5Code(password));
                        Settings.setLogin(true);
                        Global.setIsLogin(true);
                        Global.exitShowing = false;
                        Global.setAccount(user.getUid() + "", MD5Utils.GetMD5Code(password));

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(et_account.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                        }

                        tag = true;
                    } else if (userResult.getCode() == 40001) {

                        showExit();
                    } else {

                        showMessage(userResult.getMsg());
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                error.printStackTrace();
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {

                super.onFinish();
                dismissProgress();

                if (tag) {

                    finish();
                    MainActivity_.intent(LoginActivity.this).start();
                }
            }
        });
    }

    private boolean check() {

        account = et_account.getText().toString().trim();
        password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {

            showMessage("请填写手机号");
        } else if (!CheckFormat.isMobileNO(account)) {

            showMessage("请正确填写手机号");
        } else if (TextUtils.isEmpty(password)) {

            showMessage("请填写密码");
        } else {
            return true;
        }
        return false;
    }
}
