package com.cyvevio.doctor.ui;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.IntroduceResult;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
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

@EActivity(R.layout.introduce)
public class IntroduceActivity extends BaseActivity {

    @ViewById
    TextView tv_back;

    @ViewById
    WebView wv_introduce;

    private boolean tag = false;

    @Override
    protected void onCreate(Bundle saveInstanceState) {

        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {

        getData();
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

    private void getData() {

        String url = "https://203.0.113.1:7959/api/param/getIntroduce";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("type", 1);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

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
                    IntroduceResult introduceResult = Tools.getGson().fromJson(result, IntroduceResult.class);
                    if (introduceResult.getCode() == 0) {

                        wv_introduce.getSettings().setDefaultTextEncodingName("UTF-8");
                        wv_introduce.loadDataWithBaseURL(null, introduceResult.getData().getContents(), "text/html", "utf-8", null);
                        wv_introduce.setBackgroundColor(0);
                        wv_introduce.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        wv_introduce.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        wv_introduce.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

                        tag = true;
                    } else if (introduceResult.getCode() == 40001) {

                        showExit();
                    } else {

                        showMessage(introduceResult.getMsg());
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
