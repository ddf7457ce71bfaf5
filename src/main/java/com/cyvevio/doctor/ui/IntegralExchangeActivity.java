/*
 * Lets the user convert stored points into money paid to a payment account. init reads the point
 * balance from the base activity and shows it along with a cap of 70 percent of it, and a text
 * watcher converts the typed points into a money amount as the user types. The exchange button
 * validates the input with check, asks for confirmation in a dialog, and only then posts the
 * request. On success the new balance is saved locally and pushed into the shared workbench data,
 * and result 1 is returned to the caller.
 */
package com.cyvevio.doctor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.GetWorkBenchData;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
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

@EActivity(R.layout.integral_exchange)
public class IntegralExchangeActivity extends BaseActivity {

    @ViewById
    EditText et_integral;

    @ViewById
    EditText et_alipay;

    @ViewById
    EditText et_name;

    @ViewById
    TextView tv_back;

    @ViewById
    TextView tv_integral;

    @ViewById
    TextView tv_exchange;

    @ViewById
    EditText et_exchange;

    @ViewById
    Button btn_exchange;

    /**
     * Balance read at init; the balance after an exchange is computed from this value.
     */
    private int integral = 0;
    /**
     * 70 percent of the balance, truncated: 10000 points gives 7000, and 4285 gives 2999.
     */
    private int maxExchange = 0;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

    }

    @AfterViews
    void init() {
        // getIntegral must return a decimal integer string, or parseInt throws
        // NumberFormatException here.
        integral = Integer.parseInt(getIntegral());
        tv_integral.setText(integral + "");
        maxExchange = (int) (integral * 0.7);
        tv_exchange.setText(maxExchange + "");
        et_integral.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 100 points per yuan
                if (!TextUtils.isEmpty(et_integral.getText())) {
                    // This local variable shadows the integral field, which keeps holding the
                    // balance.
                    final int integral = Integer.parseInt(et_integral.getText() + "");
                    // Dividing by 100.0 keeps the fraction: 3050 points shows 30.5, and 3000 shows
                    // 30.0.
                    double exchange = integral / 100.0;
                    et_exchange.setText(exchange + "");
                }

            }
        });
    }

    @Click({R.id.tv_back, R.id.btn_sure, R.id.btn_exchange})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            case R.id.btn_exchange:
                // The dialog appears only after check passes, and only its confirm button sends
                // the request.
                if (check()) {
                    new AlertDialog.Builder(this)
                            .setTitle("兑换积分")
                            .setMessage("确认使用" + et_integral.getText() + "积分兑换" + et_exchange.getText() + "元\n兑换金额将打到支付宝账号\"" + et_alipay.getText() + "\"？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exchangeIntegral();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
                break;
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its message: empty points,
     * fewer than 3000, more than maxExchange, empty account, empty name. With a balance of 4000
     * the cap is 2800, so every amount fails either the 3000 minimum or the cap.
     */
    private boolean check() {
        if (TextUtils.isEmpty(et_integral.getText())) {
            showMessage("请输入要兑换的积分");
            return false;
        } else {
            // Integer.parseInt throws on text that is not a valid int, for example an amount too
            // large for an int.
            final int integral = Integer.parseInt(et_integral.getText() + "");
            if (integral < 3000) {
                showMessage("每次至少要兑换3000积分");
                return false;
            } else if (integral > maxExchange) {
                showMessage("最只能兑换" + maxExchange + "积分，请正确输入兑换积分。");
                return false;
            } else if (TextUtils.isEmpty(et_alipay.getText())) {
                showMessage("请输入支付宝账号");
                return false;
            } else if (TextUtils.isEmpty(et_name.getText())) {
                showMessage("请输入姓名");
                return false;
            } else {
                return true;
            }
        }
    }

    private void exchangeIntegral() {
        String url = "https://203.0.113.10:7959/api/purse/jifenExchange";
        Tools.print(url);
        final RequestParams rp = new RequestParams();
        rp.setContentEncoding("UTF-8");
        rp.put("token", getToken());
        // The point amount is sent as the typed text, and the name and account are sent as
        // separate fields.
        rp.put("jifen", et_integral.getText() + "");
        rp.put("alipayRealname", et_name.getText() + "");
        rp.put("alipayNo", et_alipay.getText() + "");
        Tools.print(rp);
        HttpUtil.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在兑换");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                Tools.print(result);
                try {
                    BaseResult baseResult = Tools.getGson().fromJson(result, BaseResult.class);
                    if (baseResult.getCode() == 0) {
                        showMessage("兑换成功");
                        // The remaining balance is computed locally as the balance read at init
                        // minus the typed amount, for example 10000 - 5000 = 5000; it is not taken
                        // from the response.
                        final int remainingIntegral = integral - Integer.parseInt(et_integral.getText() + "");
                        putPre("integral", remainingIntegral + "");
                        // The shared workbench data is updated only when it has already been
                        // loaded.
                        GetWorkBenchData getWorkBenchData = Global.getGetWorkBenchData();
                        if (getWorkBenchData != null)
                            getWorkBenchData.setIntegral(remainingIntegral);
                        // Result code 1 tells the calling activity that the exchange succeeded.
                        setResult(1);
                        finish();
                    } else if (baseResult.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(baseResult.getMsg());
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
                // Runs after success or failure to hide the progress dialog.
                super.onFinish();
                dismissProgress();
            }
        });
    }

}
