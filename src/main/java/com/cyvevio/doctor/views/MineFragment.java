/*
 * Builds and drives the doctor's personal tab. It inflates one cached layout and fills it with the
 * signed-in user's avatar, name, id, verification state and work status, then routes taps on its
 * rows to other screens. Each resume re-reads those profile values, asks the server for the user's
 * VIP price, and asks the hosting MainActivity to fetch new articles. Two popup menus are built on
 * first tap and then reused; picking a work status in one saves it locally and posts it to the
 * server. Logging out clears the login flags, signs out of chat, opens the login screen and closes
 * the main screen.
 */
package com.cyvevio.doctor.views;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.VipPrice;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.GetWorkBenchDataResult;
import cn.britenor.android.library.movingdoctor.result.VipPriceResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyPop;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.AddChatActivity;
import com.cyvevio.doctor.ui.AddFriendActivity_;
import com.cyvevio.doctor.ui.AddGroupActivity;
import com.cyvevio.doctor.ui.AppDownloadActivity_;
import com.cyvevio.doctor.ui.BarCodeActivity_;
import com.cyvevio.doctor.ui.HealthCircleActivity_;
import com.cyvevio.doctor.ui.HelpAndFeedbackActivity_;
import com.cyvevio.doctor.ui.LoginActivity_;
import com.cyvevio.doctor.ui.MainActivity;
import com.cyvevio.doctor.ui.MyFilesActivity_;
import com.cyvevio.doctor.ui.MyFilesEditActivity_;
import com.cyvevio.doctor.ui.MyIntegralActivity_;
import com.cyvevio.doctor.ui.MyQRCodeActivity_;
import com.cyvevio.doctor.ui.PriceSettingActivity_;
import com.cyvevio.doctor.ui.ScheduleActivity_;
import com.cyvevio.doctor.ui.SelectPopupWindowActivity_;
import com.cyvevio.doctor.ui.SettingActivity_;
import com.cyvevio.doctor.utils.Global;
import com.cyvevio.doctor.views.base.BaseFragment;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * One instance serves as the click listener for every row, icon and label registered in
 * onCreateView and init, so all taps funnel into the single switch in onClick.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Widget references are looked up once, in the first onCreateView call, and stay bound to the
     * cached view for the fragment's lifetime.
     */
    LinearLayout ll_my_files, ll_person_files, ll_health_circle, ll_setting,ll_my_s, ll_share, ll_out, ll_app_download, ll_vip_service;
    ImageView iv_qr_code,iv_notices;
    LinearLayout ll_share_detail;
    ImageView iv_headurl, iv_add;
    TextView tv_realname, tv_id ,tv_price;
    TextView tv_sure;
    private TextView tv_status;
    /**
     * Menu opened from iv_add; it is null until the first tap and is reused afterwards, so its
     * listeners are attached only once.
     */
    private MyPop myPop = null;
    /**
     * Cached root view, so a later onCreateView returns the same widgets with their text and
     * listeners intact instead of inflating again.
     */
    private View view = null;
    /**
     * Result code that onActivityResult treats as carrying an updated price in the "price" extra;
     * a result of 1 refreshes the price label and any other code is ignored.
     */
    public static int ISFRESH = 1;    //是否刷新

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        setUserInfo();
        tv_status.setText(getStatus());
        getIconData();

        // getActivity returns null once the fragment is detached; the cast assumes the host
        // activity is MainActivity.
        if (getActivity() != null)
        {
            ((MainActivity) getActivity()).getNewArticle();
        }
    }

    /**
     * Refreshes only the avatar and the name on each resume; the id and the verification label are
     * written once, in init.
     */
    private void setUserInfo() {
        Tools.setImage(getHeadUrl(), iv_headurl);
        tv_realname.setText(getRealname());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and binds; later calls skip straight to detaching and
        // returning the cached tree, so init runs once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.mine, null);
            ll_my_files = (LinearLayout) view.findViewById(R.id.ll_my_files);
            ll_person_files = (LinearLayout) view.findViewById(R.id.ll_person_files);
            ll_health_circle = (LinearLayout) view.findViewById(R.id.ll_health_circle);
            ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
            ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
            ll_app_download = (LinearLayout) view.findViewById(R.id.ll_app_download);
            ll_out = (LinearLayout) view.findViewById(R.id.ll_out);
            iv_qr_code = (ImageView) view.findViewById(R.id.iv_qr_code);
            iv_add = (ImageView) view.findViewById(R.id.iv_add);
            ll_share_detail = (LinearLayout) view.findViewById(R.id.ll_share_detail);
            iv_headurl = (ImageView) view.findViewById(R.id.iv_headurl);
            tv_realname = (TextView) view.findViewById(R.id.tv_realname);
            tv_id = (TextView) view.findViewById(R.id.tv_id);
            tv_sure = (TextView) view.findViewById(R.id.tv_sure);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_status.setOnClickListener(this);
            ll_my_s = (LinearLayout) view.findViewById(R.id.ll_my_s);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            ll_vip_service = (LinearLayout) view.findViewById(R.id.ll_vip_service);
            iv_notices = (ImageView) view.findViewById(R.id.iv_notices);
            init();
        }
        // A View can have only one parent, so a cached view still attached from an earlier
        // container is removed first; otherwise the container adding it would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Writes the static profile labels and registers this fragment as the listener on every
     * tappable row; it is called only from the first onCreateView.
     */
    void init() {
        tv_realname.setText(getRealname());
        // Concatenating with an empty string turns the id into text, so setText never receives a
        // bare int, which TextView would treat as a string resource id.
        tv_id.setText("" + getUid());
        // Only a check status of exactly 1 counts as verified and gets the mine_sure colour; any
        // other value, such as 0 or 2, shows the unverified label in red.
        tv_sure.setText(getCheckStatus() == 1 ? "（已认证）" : "（未认证）");
        tv_sure.setTextColor(getCheckStatus() == 1 ? getResources().getColor(R.color.mine_sure) : getResources().getColor(R.color.red));
        tv_status.setOnClickListener(this);
        ll_my_files.setOnClickListener(this);
        ll_person_files.setOnClickListener(this);
        ll_health_circle.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_out.setOnClickListener(this);
        iv_qr_code.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        ll_app_download.setOnClickListener(this);
        ll_my_s.setOnClickListener(this);
        ll_vip_service.setOnClickListener(this);
    }

    /**
     * Status menu anchored to tv_status; built on the first tap, like myPop.
     */
    private MyPop statusPop = null;

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; an id with no case does nothing.
        switch (v.getId()) {
            case R.id.ll_out:
                // The negative button's empty handler just lets the dialog close, so cancelling
                // changes no state.
                new AlertDialog.Builder(getActivity()).setTitle("退出登录？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the in-memory login flag and the persisted "login" entry before
                        // leaving, so both read false once the login screen is showing.
                        Global.setIsLogin(false);
                        editor.putBoolean("login", false);
                        editor.commit();
                        // Logs out of the chat service only when its singleton is available.
                        EMChatManager emChatManager = EMChatManager.getInstance();
                        if (emChatManager != null) {
                            emChatManager.logout();
                        }
                        //跳转到登录界面
                        LoginActivity_.intent(getActivity()).start();
                        //结束掉主界面
                        MainActivity mainActivity = (MainActivity) getActivity();
                        // The login activity is started before the main activity is finished, so
                        // the app still has a screen when the main one closes.
                        mainActivity.exit();
                        //去掉通知栏上面的通知
                        NotificationManager nManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        // cancelAll removes every notification this app has posted.
                        nManager.cancelAll();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

                break;

            case R.id.iv_qr_code:
                MyQRCodeActivity_.intent(getActivity()).start();
                break;
            case R.id.ll_setting:
                SettingActivity_.intent(getActivity()).start();
                break;
            case R.id.ll_share:
                SelectPopupWindowActivity_.intent(getActivity()).start();
                break;
            case R.id.tv_status:
                // The listeners read the statusPop field when they are clicked, not when they are
                // created, so dismiss works even though the field is only assigned further down.
                if (statusPop == null) {
                    View statusView = LayoutInflater.from(getActivity()).inflate(R.layout.status_option, null);
                    LinearLayout ll_free = (LinearLayout) statusView.findViewById(R.id.ll_free);
                    LinearLayout ll_busy = (LinearLayout) statusView.findViewById(R.id.ll_busy);
                    LinearLayout ll_vacation = (LinearLayout) statusView.findViewById(R.id.ll_vacation);
                    ll_free.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each option saves a label and id pair (1 free, 2 busy, 3 in surgery)
                            // before calling workStatus, because workStatus reads the id from
                            // getStatusId.
                            setStatus("有空");
                            setStatusId(1);
                            tv_status.setText(getStatus());
                            // The label is updated locally before the request goes out; workStatus
                            // does not undo it if the server call fails.
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    ll_busy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStatus("忙碌");
                            setStatusId(2);
                            tv_status.setText(getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    ll_vacation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStatus("手术中");
                            setStatusId(3);
                            tv_status.setText(getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    // The menu's ll_main entry opens the chat screen and closes the menu.
                    LinearLayout ll_main = (LinearLayout) statusView.findViewById(R.id.ll_main);
                    ll_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);
                            statusPop.dismiss();
                        }
                    });
                    statusPop = new MyPop(statusView, getActivity(), tv_status);
                }
                statusPop.show();
                break;
            case R.id.iv_add:
                // Same build-once pattern as the status menu, anchored to iv_add, with five
                // entries, each of which opens a screen and then dismisses myPop.
                if (myPop == null) {
                    View popView = LayoutInflater.from(getActivity()).inflate(R.layout.workstation_option, null);
                    LinearLayout ll_add_friend = (LinearLayout) popView.findViewById(R.id.ll_add_friend);
                    LinearLayout ll_sweep = (LinearLayout) popView.findViewById(R.id.ll_sweep);
                    LinearLayout ll_group_chat = (LinearLayout) popView.findViewById(R.id.ll_group_chat);
                    LinearLayout ll_user_response = (LinearLayout) popView.findViewById(R.id.ll_user_response);
                    //处理添加好友页面跳转
                    ll_add_friend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到添加好友页面
                            AddFriendActivity_.intent(getActivity()).start();
                            myPop.dismiss();
                        }
                    });
                    //处理扫一扫页面的跳转
                    ll_sweep.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BarCodeActivity_.intent(getActivity()).start();
                            myPop.dismiss();
                        }
                    });
                    //处理添加群聊页面的跳转
                    ll_group_chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到添加群聊页面
                            Intent intent = new Intent(getActivity(), AddGroupActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    //处理帮助与反馈页面的跳转
                    ll_user_response.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The help screen is started with an isFlag extra set to true, carried
                            // in a Bundle attached to the generated intent.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFlag", true);
                            Intent intent = HelpAndFeedbackActivity_.intent(getActivity()).get().putExtras(bundle);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    LinearLayout ll_sessionn = (LinearLayout) popView.findViewById(R.id.ll_sessionn);
                    ll_sessionn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    myPop = new MyPop(popView, getActivity(), iv_add);
                }
                myPop.show();
                break;
            case R.id.ll_my_files:
                // Each remaining row opens a single screen with the hosting activity as context.
                MyFilesEditActivity_.intent(MineFragment.this.getActivity()).start();
                break;
            case R.id.ll_vip_service:
                //VIP服务设置
                PriceSettingActivity_.intent(MineFragment.this.getActivity()).start();
                break;
            case R.id.ll_person_files:
                MyFilesActivity_.intent(MineFragment.this.getActivity()).start();
                break;
            case R.id.ll_health_circle:
                HealthCircleActivity_.intent(MineFragment.this.getActivity()).start();
                break;
            case R.id.ll_my_s:
                ScheduleActivity_.intent(MineFragment.this.getActivity()).start();
                break;
            case R.id.ll_app_download:
                AppDownloadActivity_.intent(MineFragment.this.getActivity()).start();
                break;
            case R.id.ll_my_integral:
                MyIntegralActivity_.intent(MineFragment.this.getActivity()).start();
                break;
        }
    }

    /**
     * 工作状态
     */
    private void workStatus() {
        // Posts the token and the current status id; a response code of 40001 triggers showExit,
        // while other codes, network failures and parse errors change nothing on screen.
        String url = "https://203.0.113.10:7959/api/user/updateWorkStatus";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("workStatus", getStatusId());
        Tools.print(params);
        // The handler runs after the user has already seen the new label, so nothing here has to
        // update the UI on success.
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // new String(bytes) decodes with the platform default charset, which is UTF-8 on
                // Android.
                String json = new String(bytes);
                Tools.print(json);

                try {
                    // A parse failure, or a null rs that throws on getCode, lands in the catch
                    // block and is only printed.
                    GetWorkBenchDataResult rs = Tools.getGson().fromJson(json, GetWorkBenchDataResult.class);
                    if (rs.getCode() == 0) {
                        if (rs.getData() != null) {

                        }
                    } else if (rs.getCode() == 40001) {
                        showExit();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {


            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either success or failure, so dismissProgress is reached in
                // both cases.
                dismissProgress();
            }
        });
    }

    /**
     * 医生协助获取VIP价格
     */
    private void getIconData() {
        // Despite its name, fetches the user's own VIP price, posting only the token, and writes
        // it into tv_price.
        String url = "https://203.0.113.10:7959/api/user/vip/getMyVipPrice";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);

                try {
                    VipPriceResult rs = Tools.getGson().fromJson(json, VipPriceResult.class);
                    // Code 0 with data shows the price; 40001 calls showExit; any other code shows
                    // the server's msg text.
                    if (rs.getCode() == 0) {
                        VipPrice vipPrice = rs.getData();
                        if (vipPrice != null) {
                            // Appending "" makes a text value from the price, so for example a
                            // price of 50 shows as "50".
                            tv_price.setText(vipPrice.getPrice() + "");
                        }
                    } else if (rs.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(rs.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions from parsing or from a null result fall here and show a generic
                    // retry message; transport failures show a separate one in onFailure.
                    showMessage("获取数据失败，请重试");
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

    /* 接收修改的vip价格 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both a non-null Intent and a result code equal to ISFRESH are required before the price
        // label is replaced with the returned "price" extra.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            //刷新
            if (resultCode == ISFRESH) {
                String price = data.getExtras().getString("price");
                tv_price.setText(price + "");
            }
        }

    }

    /**
     * 刷新通知
     */
    public void refreshNotice(){
        // Can be called from outside before onCreateView has bound iv_notices, hence the null
        // check; in that case nothing changes until a later call.
        if (iv_notices != null){
            // The key defaults to false, so a missing "has_new_notice" entry hides the badge, and
            // GONE also frees its space in the layout.
            if (preferences.getBoolean("has_new_notice", false)) {
                iv_notices.setVisibility(View.VISIBLE);
            } else {
                iv_notices.setVisibility(View.GONE);
            }
        }
    }
}
