/*
 * Shows the signed-in user's profile: a certification label taken from the base class, plus
 * counts, hospital, job title, ability, honor text and a head image fetched from the server. init
 * sets the certification label once. onResume fetches the profile each time the screen comes to
 * the front, so edits made elsewhere show up on return. The edit button opens the edit screen with
 * isModify set to true, and the my-files label closes this screen.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

@EActivity(R.layout.my_files)
public class MyFilesActivity extends BaseActivity {
    @ViewById
    Button btn_edit;
    @ViewById
    ImageView iv_head;
    @ViewById
    TextView tv_ability, tv_honor, tv_hospital, tv_job, tv_uid, tv_name,
            tv_sure, tv_publish, tv_fans, tv_integral, tv_banner, tv_my_files;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
    }

    @AfterViews
    void init() {
        // A check status of 1 means certified; any other value shows the not-certified text in
        // red.
        tv_sure.setText(getCheckStatus() == 1 ? "（已认证）" : "（未认证）");
        tv_sure.setTextColor(getCheckStatus() == 1 ? getResources().getColor(R.color.mine_sure) : getResources().getColor(R.color.red));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in init refreshes the data each time the user comes back, for
        // example from the edit screen.
        getData();
    }

    @Click({R.id.btn_edit, R.id.tv_my_files})
    void click(View view) {
        switch (view.getId()) {
            case R.id.btn_edit:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isModify", true);
                // Uses the AndroidAnnotations-generated intent builder, then adds the bundle
                // carrying isModify set to true.
                Intent intent = MyFilesEditActivity_.intent(MyFilesActivity.this).get().putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_my_files:
                finish();
                break;

            default:
                break;
        }
    }

    private void getData() {
        String url = "https://203.0.113.1:7959/api/user/profile";
        Tools.print(url);
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        // Only the token is sent, so the server has to pick the profile from the token alone.
        requestParams.put("token", getToken());

        Tools.print(requestParams);
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog shown here is dismissed in onFinish, which runs after both
                // success and failure.
                MyFilesActivity.this.showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String json = new String(bytes);
                Tools.print(json);

                try {
                    ProfileResult profileResult = Tools.getGson().fromJson(json, ProfileResult.class);
                    // Code 0 fills the views, 40001 calls showExit, and any other code shows the
                    // server's msg text.
                    if (profileResult.getCode() == 0) {
                        Profile profile = profileResult.getData();

                        tv_name.setText(profile.getRealname());
                        // Numbers are joined to an empty string to make text, because
                        // TextView.setText(int) would treat a bare int as a resource id.
                        tv_uid.setText("" + profile.getUid());
                        tv_fans.setText("" + profile.getFans());
                        tv_publish.setText("" + profile.getPublish());
                        tv_integral.setText("" + profile.getIntegral());
                        tv_banner.setText("" + profile.getBanner());

                        tv_hospital.setText(profile.getHospital());
                        tv_job.setText(profile.getJobTitle());
                        tv_ability.setText(profile.getAbility());
                        tv_honor.setText(profile.getHonor());

                        Tools.setImageRound(profile.getHeadUrl(), iv_head);
                    } else if (profileResult.getCode() == 40001) {
                        MyFilesActivity.this.showExit();
                    } else {
                        MyFilesActivity.this.showMessage(profileResult.getMsg());
                    }
                } catch (Exception e) {
                    // Parse errors, and errors while filling the views, are only printed, so the
                    // views keep their previous values.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                MyFilesActivity.this.showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                MyFilesActivity.this.dismissProgress();
            }
        });
    }

}
