/*
 * Shows another user's profile fetched by the uid extra and lets the current user follow or
 * unfollow, delete the friendship or open a chat. Each request posts the uid and session token
 * through HttpUtil and parses the JSON reply with Gson; code 0 means success, 40001 calls
 * showExit, and other codes show a message. isAttention, set from the profile and updated by each
 * follow call, picks which request the attention button sends. The flag and tag fields carry
 * success from onSuccess to onFinish, where the result for the caller is set or the screen is
 * closed.
 */
package com.cyvevio.doctor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Contact;
import cn.britenor.android.library.movingdoctor.entity.UserInfo;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.UserInfoResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.activeandroid.query.Select;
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

@EActivity(R.layout.doctor_files)
public class DoctorFilesActivity extends BaseActivity {

    @ViewById
    TextView tv_back,tv_uid,tv_fans,tv_publish,tv_checkstatus,tv_realname,
            tv_hospital,tv_job,tv_office,tv_ability,tv_honor;
    /**
     * userType is only passed on to the chat screen; uid identifies the profile and is sent with
     * every request.
     */
    @Extra
    int userType;
    @Extra
    String uid;
    @ViewById
    ImageView iv_headurl;
    @ViewById
    Button btn_remark,btn_attention,btn_send_msg,btn_delete;

    /**
     * Mirrors the attention button label; it stays false until the profile loads, so a tap before
     * then sends a follow request.
     */
    private boolean isAttention = false;
    private UserInfo userInfo = null;
    /**
     * Set only when removeFriend succeeds; its onFinish reads it to decide whether to delete the
     * local contact and close.
     */
    private boolean tag = false;
    /**
     * Set when a follow or unfollow request succeeds; cleared in each request's onStart so an
     * earlier success does not set the result again after a later failure.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {
        getData();
    }

    @Click({R.id.tv_back, R.id.btn_delete, R.id.btn_remark, R.id.btn_attention, R.id.btn_send_msg})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_delete:
                // Deletion only runs after the dialog is confirmed; the cancel listener is empty,
                // so that button just closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("删除好友？")
                        .setPositiveButton("确认",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeFriend();
                            }
                        })
                        .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                break;
            case R.id.btn_remark:
                showMessage("备注");
                break;
            case R.id.btn_attention:
                // The request sent depends on the current state, so each successful tap flips
                // between follow and unfollow.
                if (isAttention) {
                    unAttention();
                } else {
                    attention();
                }
                break;
            case R.id.btn_send_msg:
                Bundle bundle = new Bundle();
                bundle.putString("userId",uid);
                bundle.putInt("userType",userType);
                // Hands the uid and userType to the chat screen and closes this one, so leaving
                // the chat does not return to the profile.
                Intent intent = new Intent(this, com.cyvevio.doctor.easemob.activity.ChatActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Loads the profile once after the views are bound; it fills every text view and the avatar,
     * and sets isAttention for the attention button.
     */
    private void getData() {
        String url = "https://203.0.113.10:7959/api/user/info";
        Tools.print(url);
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("uid", uid);
        requestParams.put("token", getToken());
        Tools.print(requestParams);
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened here is dismissed in onFinish, which runs after both
                // success and failure.
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);
                try {
                    // Any parse error or exception while filling the views falls into the catch,
                    // which only prints the stack trace, so the screen keeps whatever was already
                    // set.
                    UserInfoResult userInfoResult = Tools.getGson().fromJson(result, UserInfoResult.class);
                    if (userInfoResult.getCode() == 0) {
                        userInfo = userInfoResult.getData();
                        Tools.setImageRound(userInfo.getHeadUrl(),iv_headurl);
                        tv_realname.setText(userInfo.getRealname());
                        // The uid extra is shown here rather than a value from the reply.
                        tv_uid.setText("" + uid);
                        tv_fans.setText(userInfo.getFans() + "");
                        tv_publish.setText(userInfo.getPublish() + "");
                        tv_hospital.setText(userInfo.getHospital());
                        tv_job.setText(userInfo.getJobTitle());
                        tv_office.setText(userInfo.getOffice());
                        tv_ability.setText(userInfo.getAbility());
                        tv_honor.setText(userInfo.getHonor());
                        isAttention = userInfo.isAttention();
                        // Button label and isAttention come from the same field, so both agree
                        // after loading.
                        btn_attention.setText(userInfo.isAttention() ? "取消关注" : "关注");
                        // A checkStatus of 1 shows the certified label in the mine_sure colour;
                        // any other value shows the uncertified label in red.
                        tv_checkstatus.setText(userInfo.getCheckStatus() == 1 ? "（已认证）" : "（未认证）");
                        tv_checkstatus.setTextColor(userInfo.getCheckStatus() == 1 ? getResources().getColor(R.color.mine_sure) : getResources().getColor(R.color.red));
                    } else if (userInfoResult.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(userInfoResult.getMsg());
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
     * Sends the unfollow request; the button label and isAttention change only when the server
     * returns code 0.
     */
    public void unAttention() {
        String url = "https://203.0.113.10:7959/api/relationship/removeAttention";
        Tools.print(url);
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        requestParams.put("uid", uid);
        Tools.print(requestParams);
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                flag = false;
                showProgress("正在取消关注");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);
                try {
                    BaseResult baseResult = Tools.getGson().fromJson(result, BaseResult.class);
                    if (baseResult.getCode() == 0) {
                        showMessage("取消关注成功");
                        btn_attention.setText("关注");
                        isAttention = false;
                        flag = true;
                    } else if (baseResult.getCode() == 40001) {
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
                // Result code 1 with isRefresh tells the caller the follow state changed.
                // setResult replaces any earlier result, so following and then unfollowing in one
                // visit leaves only the isRefresh extra.
                if (flag) {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isRefresh", true);
                    data.putExtras(bundle);
                    setResult(1, data);
                }
            }
        });
    }

    /**
     * Sends the follow request; like unAttention, the label and isAttention change only on code 0.
     */
    public void attention() {
        String url = "https://203.0.113.10:7959/api/relationship/addAttention";
        Tools.print(url);
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        requestParams.put("uid", uid);
        Tools.print(requestParams);
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                flag = false;
                showProgress("正在关注");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);
                try {
                    BaseResult baseResult = Tools.getGson().fromJson(result, BaseResult.class);
                    if (baseResult.getCode() == 0) {
                        showMessage("关注成功");
                        btn_attention.setText("取消关注");
                        isAttention = true;
                        flag = true;
                    } else if (baseResult.getCode() == 40001) {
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
                // Following reports with an isFree extra under the same result code 1, so the
                // caller sees only the extra of whichever call succeeded last.
                if(flag) {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFree", true);
                    data.putExtras(bundle);
                    setResult(1, data);
                }
            }
        });
    }

    /**
     * Removes the friendship on the server, then the local contact row, and closes the screen, but
     * only after a code 0 reply.
     */
    private void removeFriend() {
        String url = "https://203.0.113.10:7959/api/relationship/remove";
        Tools.print(url);
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", getToken());
        requestParams.put("uid", uid);
        requestParams.setContentEncoding("UTF-8");
        Tools.print(requestParams);
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                tag = false;
                showProgress("正在删除好友");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);
                try {
                    BaseResult baseResult = Tools.getGson().fromJson(result, BaseResult.class);
                    if (baseResult.getCode() == 0) {
                        showMessage("删除好友成功");
                        tag = true;
                    } else if (baseResult.getCode() == 40001) {
                        showExit();
                    } else {
                        // Unlike the follow calls, the server's own message is shown for other
                        // codes.
                        showMessage(baseResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                // Failure leaves tag false, so the local contact is kept and the screen stays
                // open.
                showMessage("删除失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // On success the local Contact row matching uid is deleted; any exception from the
                // lookup or delete is only printed, and the screen closes either way.
                if (tag) {
                    try {
                        Contact contact = new Select().from(Contact.class).where("uid=?", uid).executeSingle();
                        contact.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
        });
    }

}
