package com.cyvevio.doctor.ui;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.IntegralRuleResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.integral_rule)
public class IntegralRuleActivity extends BaseActivity {

    @ViewById
    TextView tv_back;

    @ViewById
    WebView wv_integral;

    @Override
    protected void onCreate(Bundle saveInstanceState) {

        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {

        getIntegralRule();
    }

    @Click(R.id.tv_back)
    void click(View v) {

        switch (v.getId()) {

            case R.id.tv_back:
                finish();
                break;

            default:
                break;
        }
    }

    private void getIntegralRule() {

        String url = "https://203.0.113.1:7959/api/param/getIntegralRuleNote";
        Tools.print(url);
        HttpUtil.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

                super.onStart();
                showProgress("正在获取数据");
            }

            @TargetApi(11)
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String result = new String(responseBody);
                Tools.print(result);
                try {
                    IntegralRuleResult integralRuleResult = Tools.getGson().fromJson(result, IntegralRuleResult.class);
                    if (integralRuleResult.getCode() == 0) { // 获取成功

                        wv_integral.getSettings().setDefaultTextEncodingName("UTF-8");
                        wv_integral.loadDataWithBaseURL(null, integralRuleResult.getData().getContents(), "text/html", "utf-8", null);
                        wv_integral.setBackgroundColor(0);
                        wv_integral.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 软件渲染
                        wv_integral.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        wv_integral.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    } else if (integralRuleResult.getCode() == 40001) {

                        showExit();
                    } else {

                        showMessage(integralRuleResult.getMsg());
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
}
