/*
 * Runs the password-reset screen. The user enters a mobile number and requests a verification code
 * by SMS, then submits that code with a new password typed twice. click() routes the taps. The
 * code button checks only that the number is non-empty before calling getAuthCode(). The verify
 * button runs check() first, which also fills the fields that resetPwd() posts. Both requests post
 * form parameters through HttpUtil and act on the code in the JSON reply: 0 is success, 40001
 * calls showExit(), and any other code shows the server's message.
 */
package com.cyvevio.doctor.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.UserResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.CheckFormat;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.forget_pwd)
public class ForgetPwdActivity extends BaseActivity {
    @ViewById
    EditText et_mobile, et_code, et_password, et_re_password;
    @ViewById
    Button btn_code, btn_verify;
    @ViewById
    TextView tv_forget_pwd;

    /**
     * Filled from the inputs by click() and check(), and read by the request methods, so they hold
     * the values from the last read rather than the live text.
     */
    private String mobile, code, password, repassword;
    /**
     * Set true only in resetPwd's success branch and read in its onFinish to decide whether to
     * close the screen.
     */
    private boolean tag = false;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
    }

    @AfterViews
    void init() {

    }

    @Click({R.id.tv_forget_pwd,R.id.btn_code,R.id.btn_verify})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_forget_pwd:
                finish();
                break;
            case R.id.btn_code:
                // Kept in the field because getAuthCode reads mobile instead of taking a
                // parameter; only emptiness is checked here, not the format rule that check()
                // applies.
                mobile = et_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    showMessage("请先填写手机号");
                } else {
                    getAuthCode();
                }
                break;
            case R.id.btn_verify:
                // check() both validates the inputs and refreshes the fields that resetPwd sends,
                // so it must run first.
                if (check()) {
                    resetPwd();
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getAuthCode() {
        String url = "https://203.0.113.10:7959/api/user/getValidateCode";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("mobile", mobile);
        params.put("type", 2);

        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取验证码");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // new String(bytes) decodes the body with the platform default charset.
                String data = new String(bytes);
                Tools.print(data);

                try {
                    // Malformed JSON throws into the catch below, and an empty body makes fromJson
                    // return null, whose getCode call lands in the same catch; either way the user
                    // sees no message, only a printed stack trace.
                    BaseResult result = Tools.getGson().fromJson(data, BaseResult.class);
                    if (result.getCode() == 0) {
                        showMessage("获取验证码成功,验证码已经通过短信发送到你的手机");
                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(result.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Transport errors and non-2xx statuses both get the same generic retry prompt.
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both onSuccess and onFailure, so the progress dialog is
                // dismissed in every case.
                dismissProgress();
            }
        });
    }

    /**
     * 重置密码
     */
    private void resetPwd() {
        String url = "https://203.0.113.10:7959/api/user/resetPwd";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Cleared before each attempt so that onFinish closes the screen only when this
                // request succeeded.
                tag = false;
                showProgress("正在修改密码");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String data = new String(bytes);
                Tools.print(data);

                try {
                    UserResult result = Tools.getGson().fromJson(data, UserResult.class);
                    if (result.getCode() == 0) {
                        showMessage("密码修改成功");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard only while an input is accepting text.
                        if(imm.isAcceptingText()){
                            imm.hideSoftInputFromWindow(et_mobile.getWindowToken(),0);
                            imm.hideSoftInputFromWindow(et_code.getWindowToken(),0);
                        }
                        // Closing is deferred to onFinish so that finish() runs after
                        // dismissProgress.
                        tag = true;
                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(result.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();

                // Example: reply code 0 sets tag true, so the dialog is dismissed and the activity
                // finishes; code 40001, another code, or a failed request leaves tag false and the
                // screen stays open.
                if (tag) {
                    finish();
                }
            }
        });
    }

    /**
     * 验证用户输入信息是否合格
     *
     * @return 如果合格返回true, 不合格返回false
     */
    private boolean check() {
        // All four inputs are trimmed, so spaces at either end of a password are dropped before
        // the length check and before sending.
        mobile = et_mobile.getText().toString().trim();
        code = et_code.getText().toString().trim();
        password = et_password.getText().toString().trim();
        repassword = et_re_password.getText().toString().trim();

        // The checks run in order and return at the first failure, so only one message is shown at
        // a time.
        if (TextUtils.isEmpty(mobile)) {
            showMessage("请填写手机号");
            return false;
        } else if (!CheckFormat.isMobileNO(mobile)) {
            showMessage("请正确填写手机号");
            return false;
        } else if (TextUtils.isEmpty(code)) {
            showMessage("请填写验证码");
            return false;
        } else if (TextUtils.isEmpty(password)) {
            showMessage("请填写密码");
            return false;
        } else if (password.length() < 6  || password.length() > 16) {
            showMessage("密码长度为6~16个字符,区分大小写");
            return false;
        } else if (TextUtils.isEmpty(repassword)) {
            showMessage("请填写确认密码");
            return false;
        } else if (!repassword.equals(password)) {
            showMessage("两次输入的密码不一致,请重新输入");
            return false;
        }

        return true;
    }
}
