/*
 * Shows one user's profile for the uid passed in as an extra and lets the doctor send that user a
 * contact request. init sets the VIP title when isFlag is true, then getData fetches the user info
 * and fills the header, the details and the add-contact button. The button is hidden when the user
 * is already a friend. The case-history and follow-record buttons pass the same uid on to their
 * screens. applyFriend posts a friend request and hides the button once the server accepts it.
 */
package com.cyvevio.doctor.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.UserInfo;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.UserInfoResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 患者档案
 */
@EActivity(R.layout.patient_files)
public class PatientFilesActivity extends BaseActivity {

    /**
     * Kept as a string and sent unchanged as the uid and friendUid parameters and to the screens
     * opened from here.
     */
    @Extra
    String uid;
    /** VIP患者 */
    @Extra
    boolean isFlag;

    @ViewById
    TextView tv_title, tv_realname, tv_sex, tv_uid, et_age, et_city, et_phone;
    @ViewById
    ImageView iv_headurl;
    @ViewById
    Button btn_add_contacts;

    @AfterViews
    void init() {
        // Without the flag the title stays as the layout sets it.
        if (isFlag) {
            tv_title.setText("VIP患者档案");
        }
        getData();
    }

    @Click({R.id.tv_back, R.id.btn_add_contacts, R.id.btn_patientbook, R.id.btn_follow_record})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_add_contacts:
                applyFriend();
                break;
            case R.id.btn_patientbook:
                CaseHistoryActivity_.intent(this).uid(uid).start();
                break;
            case R.id.btn_follow_record:
                FollowRecordActivity_.intent(this).uid(uid).start();
                break;
        }
    }

    private void getData() {
        String url = "https://203.0.113.10:7959/api/user/info";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("uid", uid);
        params.put("token", getToken());

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened in onStart is closed in onFinish, which runs after
                // both success and failure.
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);
                try {
                    UserInfoResult userInfoResult = Tools.getGson().fromJson(result, UserInfoResult.class);
                    if (userInfoResult.getCode() == 0) {
                        UserInfo userInfo = userInfoResult.getData();
                        // Loads the head image into the round avatar view through the shared Tools
                        // helper.
                        Tools.setImageRound(userInfo.getHeadUrl(), iv_headurl);
                        tv_realname.setText(userInfo.getRealname());
                        // A sex value of 1 shows the male label; any other value shows the female
                        // label.
                        tv_sex.setText(userInfo.getSex() == 1 ? "（男）" : "（女）");
                        tv_uid.setText("ID：" + userInfo.getUid());
                        et_age.setText(userInfo.getAge() + "");
                        // Province and city are joined with a single space.
                        et_city.setText(userInfo.getProvince() + " " + userInfo.getCity());
                        et_phone.setText(userInfo.getMobile());
                        // A user who is already a friend gets no add-contact button.
                        btn_add_contacts.setVisibility(userInfo.isFriend() ? View.GONE : View.VISIBLE);
                    } else if (userInfoResult.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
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
            }
        });
    }

    /**
     * 申请添加为联系人
     */
    private void applyFriend() {
        String url = "https://203.0.113.1:7959/api/relationship/applyFriend";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("friendUid", uid);
        // ftype 1 is the value PatientRequestActivity documents as a direct application.
        params.put("ftype", 1);
        params.put("token", getToken());

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在申请");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);
                try {
                    BaseResult data = Tools.getGson().fromJson(result, BaseResult.class);
                    if (data.getCode() == 0) {
                        showMessage("添加成功，请等待对方回复");
                        // The button is hidden after a successful request so the same application
                        // is not sent twice.
                        btn_add_contacts.setVisibility(View.GONE);
                    } else if (data.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(data.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure shows a retry message and leaves the button visible for
                // another try.
                showMessage("添加失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }
}
