/*
 * Drives the doctor sign-up screen. It restores a saved draft of phone and passwords, asks the
 * server for a verification code, and takes an optional invite code through a popup. It then
 * validates the form and posts the registration. click routes every tap: the code button saves the
 * draft through Settings before calling getAuthCode, and the register button runs check, clears
 * the draft and calls register. check and the code branch fill the account, password and code
 * fields that the two request methods read, so the requests must come after them.
 */
package com.cyvevio.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.RegInfo;
import cn.britenor.android.library.movingdoctor.entity.User;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.UserResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.CheckFormat;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyPop;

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

@EActivity(R.layout.register)
public class RegisterActivity extends BaseActivity {
    @ViewById
    TextView tv_register;
    @ViewById
    LinearLayout layout;
    @ViewById
    ImageView iv_look, iv_re_look;
    @ViewById
    EditText et_password, et_re_password, et_account, et_code;
    @ViewById
    TextView tv_protocol, tv_code;
    @ViewById
    Button btn_register, btn_code;

    /**
     * Set only in register's onSuccess when the result code is 0, and read in its onFinish. The
     * handler calls onFinish after onSuccess or onFailure, so the flag decides whether to move on
     * to the detail screen.
     */
    boolean tag = false;// 是否注册成功

    /**
     * Hold trimmed form text. check fills all four, and the code button also fills account; the
     * request methods read them.
     */
    private String account;
    private String password;
    private String rePassword;
    private String code;


    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
    }

    /**
     * Restores account, password and confirmation from the RegInfo draft written when a code was
     * requested; the verification and invite codes are not restored. If reading the draft throws,
     * the exception is printed and the fields stay as laid out.
     */
    @AfterViews
    void init() {
        String protocolStr = "<font color=#4A4A4A>点击上面的”注册“按钮，即表示你同意</font> <u><i><font color=#009BAE>《移动医聊医生端服务协议》</font></i></u>";
        tv_protocol.setText(Html.fromHtml(protocolStr));

        String str = "<i><font color=#009BAE>填邀请码，赢积分!>></font></i>";
        tv_code.setText(Html.fromHtml(str));

        try {
            RegInfo regInfo = Settings.getRegInfo();
            if (regInfo != null) {
                et_account.setText(regInfo.getAcount());
                et_password.setText(regInfo.getPassword());
                et_re_password.setText(regInfo.getRePassword());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click({R.id.tv_protocol, R.id.btn_code, R.id.tv_register, R.id.btn_register, R.id.tv_code,
            R.id.iv_look, R.id.iv_re_look})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_protocol:
                ProtocolActivity_.intent(this).start();
                break;
            case R.id.btn_code:
                // Only emptiness is checked before asking for a code; the phone format is checked
                // later in check. The draft is saved first so a later init can refill the form.
                account = et_account.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showMessage("请先填写手机号");
                } else {
                    RegInfo regInfo = new RegInfo();
                    regInfo.setAcount(et_account.getText().toString().trim());
                    regInfo.setPassword(et_password.getText().toString().trim());
                    regInfo.setRePassword(et_re_password.getText().toString().trim());
                    Settings.setRegInfo(regInfo);
                    getAuthCode();
                }
                break;
            case R.id.tv_register:
                LoginActivity_.intent(this).start(); // LoginActivity closed itself when it opened this screen
                finish();
                break;
            case R.id.btn_register:
                // The draft is cleared once validation passes and before the request is sent, so
                // it is gone even if registration then fails.
                if (check()) {
                    Settings.clearRegInfo();
                    register();
                }
                break;
            case R.id.tv_code:
                // The popup is built once and reused. Its listeners close over et_content, so the
                // last typed invite code is still in the box when the popup reopens.
                if (myPop == null) {
                    View myView = LayoutInflater.from(this).inflate(R.layout.invitation_code, null);
                    final EditText et_content = (EditText) myView.findViewById(R.id.et_content);
                    TextView tv_cancle = (TextView) myView.findViewById(R.id.tv_cancle);
                    TextView tv_ok = (TextView) myView.findViewById(R.id.tv_ok);
                    tv_cancle.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            myPop.dismiss();
                        }
                    });
                    tv_ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Empty input resets the prompt and clears inviteCode, so register
                            // sends an empty string instead of an earlier code.
                            if (TextUtils.isEmpty(et_content.getText())) {
                                String str = "<i><font color=#009BAE>填邀请码，赢积分!>></font></i>";
                                tv_code.setText(Html.fromHtml(str));
                                inviteCode = "";
                            } else {
                                inviteCode = et_content.getText().toString();
                                String str = "<i><font color=#009BAE>邀请码" + inviteCode + ",点击修改</font></i>";
                                tv_code.setText(Html.fromHtml(str));
                            }
                            myPop.dismiss();
                        }
                    });
                    myPop = new MyPop(myView, this, tv_code, true);
                }
                myPop.showCenter();
                break;
            case R.id.iv_look:

                // flag starts true, so the first tap shows plain text. The iv_re_look branch flips
                // the same flag.
                if (flag) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 设置成明文显示
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());// 设置成密文显示
                }
                flag = !flag;
                et_password.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = et_password.getText();
                // The guard skips moving the cursor when the text is not Spannable.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;

            case R.id.iv_re_look:

                // Reads and flips the same flag as the iv_look branch, so the mode chosen here
                // depends on how many taps either icon has had.
                if (flag) {
                    et_re_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 设置成明文显示
                } else {
                    et_re_password.setTransformationMethod(PasswordTransformationMethod.getInstance());// 设置成密文显示
                }
                flag = !flag;
                et_re_password.postInvalidate();
                // 切换后将EditText光标置于末尾
                charSequence = et_re_password.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
        }
    }

    /**
     * Shared by both visibility toggles; true means the next tap reveals the text.
     */
    private boolean flag = true;
    private MyPop myPop = null;
    /**
     * Empty by default and sent with every registration; only the popup's OK button changes it.
     */
    private String inviteCode = "";

    /**
     * 获取验证码
     */
    private void getAuthCode() {
        String url = "https://203.0.113.1:7959/api/user/getValidateCode";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        // Sends the phone held in account, which the btn_code branch set just before calling this
        // method.
        params.put("mobile", account);
        params.put("type", 1);

        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress shown here is dismissed in onFinish, which runs after both success
                // and failure.
                showProgress("正在获取验证码");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // new String(byte[]) decodes the reply with the platform default charset.
                String resultStr = new String(response);

                Tools.print(resultStr);
                try {
                    // Result code 0 reports success, 40001 calls showExit, and any other code
                    // shows the server's message. A JSON parse error or an exception from these
                    // calls is only printed.
                    BaseResult result = Tools.getGson().fromJson(resultStr, BaseResult.class);
                    if (result.getCode() == 0) {
                        showMessage("获取验证码成功");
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
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Any network error or failing HTTP status ends here with a generic retry message;
                // no retry is made.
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
     * 注册
     */
    private void register() {
        String url = "https://203.0.113.1:7959/api/user/register";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        // account, password and code come from the most recent check call. userType 2 and the
        // invite code are always sent, even when the invite code is empty.
        params.put("mobile", account);
        params.put("password", password);
        params.put("code", code);
        params.put("userType", 2);
        params.put("inviteCode", inviteCode);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在注册");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String resultStr = new String(response);

                    Tools.print(resultStr);
                    UserResult result = Tools.getGson().fromJson(resultStr, UserResult.class);
                    // On code 0 the returned user is saved and the login flag set before onFinish
                    // runs. The keyboard is hidden only if the input method is currently accepting
                    // text.
                    if (result.getCode() == 0) {// 注册成功
                        User user = result.getData();
                        Settings.setUser(user);
                        Global.setIsLogin(true);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isAcceptingText()) {// 隐藏键盘
                            imm.hideSoftInputFromWindow(et_account.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                        }
                        tag = true;
                    } else if (result.getCode() == 40001) {
                        // Same 40001 branch as the code request; tag stays false, so onFinish does
                        // not leave the screen.
                        showExit();
                    } else {// 注册失败
                        showMessage(result.getMsg());
                    }
                } catch (Exception e) {
                    // An exception here, such as a parse failure, leaves tag false, so the user
                    // stays on this screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // Only after a successful registration does this leave the screen and open the
                // detail screen. It passes the registered account and password as extras; on any
                // failure the form stays open for another attempt.
                if (tag) {
                    finish();
                    Bundle bundle = new Bundle();
                    bundle.putString("account", account);
                    bundle.putString("password", password);

                    Intent intent = RegisterDetailActivity_.intent(RegisterActivity.this).get().putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 验证注册信息
     */
    private boolean check() {
        // This local flag shadows the visibility field. The checks run in order and only the first
        // failing one is shown. Example: a valid phone with password "abc12" has length 5, so the
        // 6-20 length message appears and the confirmation and code are never looked at.
        boolean flag = false;

        account = et_account.getText().toString().trim();
        password = et_password.getText().toString().trim();
        code = et_code.getText().toString().trim();
        rePassword = et_re_password.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            showMessage("请填写手机号");
        } else if (!CheckFormat.isMobileNO(account)) {
            showMessage("请正确填写手机号");
        } else if (TextUtils.isEmpty(password)) {
            showMessage("请填写密码");
        } else if (!(password.length() >= 6 && password.length() <= 20)) {
            showMessage("密码长度为6-20个字,区分大小写");
        } else if (TextUtils.isEmpty(rePassword)) {
            showMessage("请输入确认密码");
        } else if (!rePassword.equals(password)) {
            showMessage("两次输入的密码不一致,请重新输入");
        } else if (TextUtils.isEmpty(code)) {
            showMessage("请填写验证码");
        } else {// 注册信息验证成功
            flag = true;
        }
        return flag;
    }

}
