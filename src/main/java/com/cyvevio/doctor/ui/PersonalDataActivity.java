/*
 * Sends the trimmed ability and honor texts with the token, then on result code 0 hides the
 * keyboard and moves on to MainActivity_. The tag field carries success from onSuccess to
 * onFinish, which starts the main screen and closes this one only after the progress dialog is
 * dismissed. btn_skip goes straight to the main screen, and tv_back just closes.
 */
package com.cyvevio.doctor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Profile;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.ProfileResult;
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

@EActivity(R.layout.personal_data)
public class PersonalDataActivity extends BaseActivity {

    @ViewById
    TextView tv_back;

    @ViewById
    EditText et_ability, et_honor;

    @ViewById
    Button btn_skip, btn_save;

    private Profile profile = null;

    /**
     * Set true only by a result code of 0, and read in onFinish to decide whether to leave the
     * screen.
     */
    private boolean tag = false;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {

    }

    /**
     * 监听事件
     */
    @Click({R.id.btn_save, R.id.btn_skip, R.id.tv_back})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_save:
                // the screen is closed in onFinish once saving succeeded
                saveData();
                break;
            case R.id.btn_skip:
                MainActivity_.intent(this).start();
                finish();
                break;
        }
    }

    private void saveData() {
        String url = "https://203.0.113.10:7959/api/user/saveHonor";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        // Empty fields are sent as empty strings; nothing is validated before posting.
        params.put("ability", et_ability.getText().toString().trim());
        params.put("honor", et_honor.getText().toString().trim());
        params.put("token", getToken());
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在保存");
                // Reset at the start of each request so an earlier success cannot trigger
                // navigation after a failed retry.
                tag = false;
            }

            @Override
            public void onSuccess(int code, Header[] heads, byte[] bytes) {
                String data = new String(bytes);
                Tools.print(data);
                try {
                    ProfileResult result = Tools.getGson()
                            .fromJson(data, ProfileResult.class);
                    if (result.getCode() == 0) {
                        // Reuses the progress dialog to show the success text until onFinish
                        // dismisses it.
                        showProgress("保存成功");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard for both fields only when it is currently accepting
                        // text.
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(
                                    et_ability.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(et_honor.getWindowToken(), 0);
                        }
                        tag = true;
                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else {
                        // Any other code shows the server's own message.
                        showMessage(result.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Header[] heads, byte[] bytes,
                                  Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // onFinish runs after onSuccess, so tag already reflects this request's outcome.
                if (tag) {
                    MainActivity_.intent(PersonalDataActivity.this).start();
                    PersonalDataActivity.this.finish();
                }
            }
        });
    }
}
