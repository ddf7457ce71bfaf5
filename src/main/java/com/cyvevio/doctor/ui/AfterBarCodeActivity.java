/*
 * Shows another user's profile looked up by the uid extra and lets the current user either message
 * them or send a friend request. init calls getData, whose POST fills name, sex and id plus either
 * patient or doctor fields depending on the returned user type. It also records whether the two
 * users are already friends. The add button then either opens the chat screen for that uid or
 * calls applyFriend, which posts a request and closes the activity once that request finishes.
 * When the lookup returns an error code other than 40001, a dialog offers to invite the uid by SMS
 * instead.
 */
package com.cyvevio.doctor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 添加朋友的页面
 */
@EActivity(R.layout.after_barcode)
public class AfterBarCodeActivity extends BaseActivity {

    public static final int PEER = 1;

    /**
     * Identifier passed in by the caller: it is the lookup key for getData, the chat target when
     * already friends, and the SMS address in the invite dialog.
     */
    @Extra
    String uid;


    @ViewById
    TextView tv_back, tv_realname, tv_sex, tv_uid, tv_checkstatus, tv_hospital, tv_office, tv_job, tv_age, tv_province, tv_city;
    @ViewById
    ImageView iv_headurl;
    @ViewById
    Button btn_add_friend;
    @ViewById
    LinearLayout ll_age, ll_city, ll_hospital, ll_office, ll_job;

    /**
     * Set to true after a successful profile load and after a successful friend request, and reset
     * to false when a friend request starts.
     */
    private boolean tag = false;
    /**
     * Copied from the server's profile in getData; until then it stays false, so a tap on the
     * button before loading finishes goes to applyFriend.
     */
    private boolean isFriend = false;

    private UserInfo userInfo = null;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Click({R.id.tv_back, R.id.btn_add_friend})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_add_friend:
                // Once the profile says the two are friends, the button (relabelled in getData)
                // opens the chat screen for uid and closes this one instead of sending another
                // request.
                if (isFriend) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", uid);
                    Intent intent = new Intent(this, com.cyvevio.doctor.easemob.activity.ChatActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else
                    applyFriend();
                break;
            default:
                break;
        }
    }

    @AfterViews
    void init() {
        getData();
    }

    private void getData() {
        String url = "https://203.0.113.1:7959/api/user/info";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("uid", uid);
        params.put("token", getToken());
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在加载");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                String data = new String(result);
                Tools.print(data);
                try {
                    UserInfoResult userInfoResult = Tools.getGson().fromJson(data, UserInfoResult.class);
                    // Only code 0 fills the views; 40001 calls showExit, and any other code opens
                    // the SMS invite dialog.
                    if (userInfoResult.getCode() == 0) {
                        userInfo = userInfoResult.getData();

                        ImageLoader.getInstance().displayImage(userInfoResult.getData().getHeadUrl(), iv_headurl);

                        tv_realname.setText(userInfo.getRealname());
                        // Sex 1 shows the male label, and any other value shows the female label.
                        tv_sex.setText(userInfo.getSex() == 1 ? "（男）" : "（女）");
                        tv_uid.setText(userInfo.getUid() + "");

                        // userType 1 shows the age and city rows and hides hospital, office and
                        // job; any other type does the reverse and also sets the certification
                        // status.
                        if (userInfo.getUserType() == 1) {
                            tv_age.setText(userInfo.getAge() + "");
                            tv_province.setText(userInfo.getProvince());
                            tv_city.setText(userInfo.getCity());

                            ll_age.setVisibility(View.VISIBLE);
                            ll_city.setVisibility(View.VISIBLE);
                            ll_hospital.setVisibility(View.GONE);
                            ll_office.setVisibility(View.GONE);
                            ll_job.setVisibility(View.GONE);
                        } else {
                            // checkStatus 1 gives the certified label in the mine_sure color;
                            // every other value gives the uncertified label in red.
                            tv_checkstatus.setText(userInfo.getCheckStatus() == 1 ? "（已认证）" : "（未认证）");
                            tv_checkstatus.setTextColor(userInfo.getCheckStatus() == 1
                                    ? getResources().getColor(R.color.mine_sure)
                                    : getResources().getColor(R.color.red));

                            tv_hospital.setText(userInfo.getHospital());
                            tv_office.setText(userInfo.getOffice());
                            tv_job.setText(userInfo.getJobTitle());

                            ll_age.setVisibility(View.GONE);
                            ll_city.setVisibility(View.GONE);
                            ll_hospital.setVisibility(View.VISIBLE);
                            ll_office.setVisibility(View.VISIBLE);
                            ll_job.setVisibility(View.VISIBLE);

                        }

                        isFriend = userInfo.isFriend();
                        // Only relabels when the users are friends; otherwise the button keeps the
                        // text set by its layout.
                        if (isFriend)
                            btn_add_friend.setText("发送消息");

                        tag = true;
                    } else if (userInfoResult.getCode() == 40001) {
                        showExit();
                    } else {
                        LayoutInflater inflater = LayoutInflater.from(AfterBarCodeActivity.this);
                        View viewDialog = inflater.inflate(
                                R.layout.dialog_title_view, null);
                        // The dialog is not cancelable, so the user must pick a button, and both
                        // choices close this activity.
                        AlertDialog builder = new AlertDialog.Builder(AfterBarCodeActivity.this).setMessage(R.string.sms_message)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The uid extra is used directly as the SMS recipient
                                        // address.
                                        Uri smsToUri = Uri.parse("smsto:" + uid);
                                        Intent mIntent = new Intent(
                                                android.content.Intent.ACTION_SENDTO, smsToUri);
                                        String smsBody = getString(R.string.msg_regist);
                                        // The body starts from the msg_regist string, with
                                        // #{doctor} replaced by getRealname() and #{id} replaced
                                        // by getUid().
                                        smsBody = smsBody.replace("#{doctor}", getRealname());
                                        smsBody = smsBody.replace("#{id}", getUid() + "");
                                        mIntent.putExtra("sms_body", smsBody);
                                        startActivity(mIntent);
                                        finish();
                                    }
                                }).setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();
                    }
                } catch (Exception e) {
                    // Parse errors and errors thrown while updating the views are caught here and
                    // only logged, with no message to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] result, Throwable throwable) {
                showMessage("加载失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }

    /**
     * 申请添加好友
     */
    private void applyFriend() {
        // friendUid is taken from tv_uid's text, which getData filled from the server's profile
        // rather than from the uid extra, and ftype is fixed at 1.
        String url = "https://203.0.113.1:7959/api/relationship/applyFriend";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("friendUid", tv_uid.getText().toString());
        params.put("ftype", 1);
        params.put("token", getToken());
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                tag = false;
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
                        tag = true;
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
                showMessage("添加失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // Because onFinish runs after both onSuccess and onFailure, the activity closes
                // after every apply attempt, including failed ones once their message has been
                // shown.
                finish();
            }
        });
    }
}
