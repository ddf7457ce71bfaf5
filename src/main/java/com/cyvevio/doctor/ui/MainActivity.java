package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.ContactFriend;
import cn.britenor.android.library.movingdoctor.entity.GetWorkBenchData;
import cn.britenor.android.library.movingdoctor.entity.HealthList;
import cn.britenor.android.library.movingdoctor.entity.WaitCount;
import cn.britenor.android.library.movingdoctor.entity.WorkCount;
import cn.britenor.android.library.movingdoctor.eventbus.entity.Chat;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.HealthListResult;
import cn.britenor.android.library.movingdoctor.result.WaitCountResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.service.MyService;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
import com.cyvevio.doctor.views.CommnicationFragment;
import com.cyvevio.doctor.views.ContactFragments;
import com.cyvevio.doctor.views.MineFragment;
import com.cyvevio.doctor.views.WorkstationFragment;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

import de.greenrobot.event.EventBus;

/**
 * 主界面：工作站、沟通、联系人、我的 四个标签页
 */
@EActivity(R.layout.main)
public class MainActivity extends BaseActivity implements Option {

    @ViewById
    ImageView iv_workstation, iv_commnication, iv_contact, iv_mine;
    @ViewById
    TextView tv_workstation, tv_commnication, tv_contact, tv_mine;
    @ViewById
    ImageView iv_workstation_point, iv_commnication_point, iv_contact_point, iv_mine_point;

    private WorkstationFragment workstationFragment = new WorkstationFragment();
    private CommnicationFragment commnicationFragment = new CommnicationFragment();
    private ContactFragments contactFragments = new ContactFragments();
    private MineFragment mineFragment = new MineFragment();
    private Fragment current = null;

    @AfterViews
    void init() {
        // Global keeps a reference to this activity. onDestroy clears it only if it still points
        // here.
        Global.setMainActivity(this);
        startService(new Intent(this, MyService.class));
        // Registering enables the onEventMainThread handlers below. onDestroy undoes it.
        EventBus.getDefault().register(this);
        // Tabs are numbered from 1: 1 workstation, 2 communication, 3 contacts, 4 mine.
        showTab(1);
        getWaitCount();
    }

    @Click({R.id.fl_workstation, R.id.fl_commnication, R.id.fl_contact, R.id.fl_mine})
    void click(View view) {
        switch (view.getId()) {
            case R.id.fl_workstation:
                showTab(1);
                break;
            case R.id.fl_commnication:
                showTab(2);
                break;
            case R.id.fl_contact:
                showTab(3);
                break;
            case R.id.fl_mine:
                showTab(4);
                break;
        }
    }

    private void showTab(int tab) {
        // The arrays must stay in tab-number order. A tab outside 1 to 4 throws
        // ArrayIndexOutOfBoundsException.
        Fragment[] fragments = {workstationFragment, commnicationFragment, contactFragments, mineFragment};
        ImageView[] icons = {iv_workstation, iv_commnication, iv_contact, iv_mine};
        TextView[] labels = {tv_workstation, tv_commnication, tv_contact, tv_mine};
        int[] on = {R.drawable.workstation_on, R.drawable.commnication_on, R.drawable.contacts_on, R.drawable.mine_on};
        int[] off = {R.drawable.workstation_off, R.drawable.commnication_off, R.drawable.contacts_off, R.drawable.mine_off};
        for (int i = 0; i < 4; i++) {
            icons[i].setImageResource(i == tab - 1 ? on[i] : off[i]);
            labels[i].setTextColor(getResources().getColor(i == tab - 1 ? R.color.theme_title_bg : R.color.gray));
        }
        Fragment fragment = fragments[tab - 1];
        // Icons and labels are restyled even when the tab is already shown. Only the fragment
        // switch is skipped.
        if (fragment == current) {
            return;
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 分离/重新附加：标签页每次显示都走 onResume，刷新工作状态等
        if (current != null) {
            transaction.detach(current);
        }
        // A fragment shown for the first time is added once. After that it is only detached and
        // reattached, so the same instance is kept.
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            transaction.add(R.id.frame_content, fragment);
        }
        transaction.commit();
        // Updated after commit so the next call detaches the fragment just shown.
        current = fragment;
    }

    /**
     * 显示或隐藏第 tab 个标签的红点（1 工作站，2 沟通，3 联系人，4 我的）
     */
    public void changeStatus(int tab, int count) {
        ImageView[] points = {iv_workstation_point, iv_commnication_point, iv_contact_point, iv_mine_point};
        // Any positive count shows the dot, and zero or less hides it.
        points[tab - 1].setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 未读聊天消息数
     */
    public void getUnMsg() {
        int count = 0;
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // 系统消息不在沟通页里，不计入
            count += "systips".equals(conversation.getUserName()) ? 0 : conversation.getUnreadMsgCount();
        }
        changeStatus(2, count);
        // A detached fragment reports not added, so only a visible communication tab refreshes
        // here. A hidden one catches up in onResume when reattached.
        if (commnicationFragment.isAdded()) {
            commnicationFragment.refresh();
        }
    }

    /**
     * 待确认的好友请求数
     */
    public void getWaitCount() {
        String url = "https://203.0.113.10:7959/api/relationship/getWaitToConfirmCount";
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try {
                    WaitCountResult waitCountResult = Tools.getGson().fromJson(json, WaitCountResult.class);
                    if (waitCountResult.getCode() == 0 && waitCountResult.getData() != null) {
                        // Stored so the WaitCount event handler can redraw the dot without a
                        // request.
                        Global.setWaitCount(waitCountResult.getData());
                        changeStatus(3, waitCountResult.getData().getCount());
                        contactFragments.refreshCount();
                    } else if (waitCountResult.getCode() == 40001) {
                        showExit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, leaving the dot as it was.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    /**
     * 刷新工作站
     */
    public void getWork() {
        workstationFragment.getWork();
    }

    /**
     * 健康圈有没有新文章：最新一篇比上次见过的新，就显示“我的”标签上的通知
     */
    public void getNewArticle() {
        String url = "https://203.0.113.10:7959/api/health/getArticleList";
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        // Page 1 with size 1 returns only the newest article.
        requestParams.put("page", 1);
        requestParams.put("pagesize", 1);
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try {
                    HealthListResult result = Tools.getGson().fromJson(json, HealthListResult.class);
                    if (result.getCode() == 0 && result.getData() != null && !result.getData().isEmpty()) {
                        HealthList newest = result.getData().get(0);
                        // Ids are compared as increasing numbers. With 120 stored, a newest id of
                        // 125 records 125; a newest id of 120 or less changes nothing.
                        if (newest.getHealthArticleId() > preferences.getInt("last_article_id", 0)) {
                            putPre("last_article_id", newest.getHealthArticleId());
                            // The id is recorded even for the user's own article, so the user's
                            // own post never raises the notice.
                            if (newest.getUid() != getUid()) {
                                putPre("has_new_notice", true);
                            }
                        }
                        // Read every time, not only after a newer article, so an earlier notice
                        // keeps the dot on.
                        boolean hasNew = preferences.getBoolean("has_new_notice", false);
                        changeStatus(4, hasNew ? 1 : 0);
                        mineFragment.refreshNotice();
                    } else if (result.getCode() == 40001) {
                        showExit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    /**
     * EventBus finds these handlers by the onEventMainThread name and parameter type and runs them
     * on the main thread, so the names must not change.
     */
    public void onEventMainThread(WorkCount workCount) {
        GetWorkBenchData data = Global.getGetWorkBenchData();
        // The dot shows the sum of five pending counts. For example, 2 reservations and 1 invite
        // give 3.
        if (!workstationFragment.isAdded() && data != null) {
            // 工作站不在显示时由这里跟上它的红点
            changeStatus(1, data.getReservationCount() + data.getInviteCount() + data.getTipsPatientCount()
                    + data.getNotice() + data.getVipApplyCount());
        }
        // Called in both cases so the workstation's own counters stay current.
        workstationFragment.refreshCount();
    }

    public void onEventMainThread(WaitCount waitCount) {
        // Global's wait count is null until getWaitCount has succeeded once.
        if (Global.getWaitCount() != null) {
            changeStatus(3, Global.getWaitCount().getCount());
        }
        contactFragments.refreshCount();
    }

    public void onEventMainThread(ContactFriend contactFriend) {
        // Reloads only while the contacts tab is attached.
        if (contactFragments.isAdded()) {
            contactFragments.getData();
        }
    }

    public void onEventMainThread(Chat chat) {
        getUnMsg();
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (Global.getMainActivity() == this) {
            Global.setMainActivity(null);
        }
        super.onDestroy();
    }
}
