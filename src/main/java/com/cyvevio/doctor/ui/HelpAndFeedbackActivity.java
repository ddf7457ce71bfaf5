/*
 * Shows a two-tab help screen: one tab lists FAQ entries loaded from the server, and the other
 * takes free-text feedback and posts it. init always starts the FAQ request, and it switches to
 * the feedback tab when the isFlag extra is true. Each tab switch first resets both tabs with
 * clearTabStyle, then highlights the chosen tab by showing its second child as an indicator and
 * swaps lv_help with ll_send. Sending requires non-empty text, and a successful send clears the
 * box and closes the screen.
 */
package com.cyvevio.doctor.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.FAQ;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.FAQResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.HelpListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.help_and_feedback)
public class HelpAndFeedbackActivity extends BaseActivity {

    @ViewById
    TextView tv_help;

    @ViewById
    TextView tv_feedback;

    @ViewById
    Button btn_send;

    @ViewById
    LinearLayout ll_help;

    @ViewById
    LinearLayout ll_feedback;

    @ViewById
    LinearLayout ll_send;

    @ViewById
    ListView lv_help;

    @ViewById
    EditText et_feedback;

    /**
     * Passed in by the caller's intent; true opens the feedback tab first.
     */
    @Extra
    boolean isFlag;

    /**
     * Replaced as a whole by each successful FAQ response, and a new adapter is built over it.
     */
    private List<FAQ> list = null;
    private HelpListViewAdapter adapter = null;

    @AfterViews
    void init() {
        // The FAQ list loads even when the screen opens on the feedback tab, so switching to help
        // later needs no further request.
        getHelpList();
        // Open directly on the feedback tab
        if (isFlag) {
            clearTabStyle();
            // The child at index 1 of each tab layout serves as its indicator, so each tab layout
            // needs at least two children.
            ll_feedback.getChildAt(1).setVisibility(View.VISIBLE);
            ll_feedback.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
            ll_help.setBackgroundColor(getResources().getColor(R.color.white));
            tv_feedback.setTextColor(getResources().getColor(R.color.theme_title_bg));
            lv_help.setVisibility(View.GONE);
            ll_send.setVisibility(View.VISIBLE);
        }
    }

    @Click({R.id.tv_back, R.id.ll_feedback, R.id.ll_help, R.id.btn_send})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            // Each tab branch calls clearTabStyle before applying the selected colours, so only
            // one tab ever looks active.
            case R.id.ll_help:
                clearTabStyle();
                ll_help.getChildAt(1).setVisibility(View.VISIBLE);
                ll_help.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_feedback.setBackgroundColor(getResources().getColor(R.color.white));
                tv_help.setTextColor(getResources().getColor(R.color.theme_title_bg));
                ll_send.setVisibility(View.GONE);
                lv_help.setVisibility(View.VISIBLE);
                break;

            case R.id.ll_feedback:
                clearTabStyle();
                ll_feedback.getChildAt(1).setVisibility(View.VISIBLE);
                ll_feedback.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_help.setBackgroundColor(getResources().getColor(R.color.white));
                tv_feedback.setTextColor(getResources().getColor(R.color.theme_title_bg));
                lv_help.setVisibility(View.GONE);
                ll_send.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_send:
                // TextUtils.isEmpty is true only for null or zero-length text, so text made only
                // of spaces still counts as content and is sent.
                if (TextUtils.isEmpty(et_feedback.getText())) {
                    showMessage("请填写反馈内容");
                } else {
                    sendFeedback();
                }
                break;
        }
    }

    /**
     * Hides both indicators and turns both labels black; the callers set the backgrounds
     * themselves.
     */
    private void clearTabStyle() {
        ll_help.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_feedback.getChildAt(1).setVisibility(View.INVISIBLE);
        tv_help.setTextColor(Color.BLACK);
        tv_feedback.setTextColor(Color.BLACK);
    }

    /**
     * Posts only the token. On code 0 the returned data becomes list, and lv_help gets a new
     * adapter built over it.
     */
    private void getHelpList() {
        String url = "https://203.0.113.10:7959/api/feedback/faqList";
        Tools.print(url);
        final RequestParams rp = new RequestParams();
        rp.setContentEncoding("UTF-8");
        rp.put("token", getToken());
        Tools.print(rp);
        HttpUtil.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                Tools.print(result);
                try {
                    FAQResult faqResult = Tools.getGson().fromJson(result, FAQResult.class);
                    if (faqResult.getCode() == 0) {
                        list = faqResult.getData();
                        adapter = new HelpListViewAdapter(HelpAndFeedbackActivity.this, R.layout.help_list_item, list);
                        lv_help.setAdapter(adapter);
                    } else if (faqResult.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(faqResult.getMsg());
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
     * Sends the text as contents, read when the request is built, so edits made while the request
     * runs are not sent.
     */
    private void sendFeedback() {
        String url = "https://203.0.113.10:7959/api/feedback/addfeedback";
        Tools.print(url);
        final RequestParams rp = new RequestParams();
        rp.setContentEncoding("UTF-8");
        rp.put("token", getToken());
        rp.put("contents", et_feedback.getText().toString());
        Tools.print(rp);
        HttpUtil.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在发送反馈");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                Tools.print(result);
                try {
                    BaseResult baseResult = Tools.getGson().fromJson(result, BaseResult.class);
                    // On success the text is cleared and the activity finishes, returning the user
                    // to the previous screen.
                    if (baseResult.getCode() == 0) {
                        showMessage("感谢您的反馈！");
                        et_feedback.setText("");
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
