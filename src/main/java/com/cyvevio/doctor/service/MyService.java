/*
 * Runs as a background Android service that logs the doctor into the chat server with stored
 * credentials, listens for incoming chat broadcasts, and turns each message into a status-bar
 * notification, local database rows and event-bus posts. Start requests drive the flow:
 * onStartCommand calls loginIM, and the base onStartCommand then calls onStart, which registers
 * the message receiver once. A successful login attaches connection and group listeners and starts
 * background threads that sync friends and groups, while show routes system tips by their type
 * attribute and ordinary chats by message kind. The shared preferences hold the uid, password,
 * token and sound or vibrate switches that these paths read, and onDestroy starts the service
 * again.
 */
package com.cyvevio.doctor.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.britenor.android.library.movingdoctor.entity.Commnication;
import cn.britenor.android.library.movingdoctor.entity.Contact;
import cn.britenor.android.library.movingdoctor.entity.ContactFriend;
import cn.britenor.android.library.movingdoctor.entity.GetWorkBenchData;
import cn.britenor.android.library.movingdoctor.entity.Request;
import cn.britenor.android.library.movingdoctor.entity.UserInfo;
import cn.britenor.android.library.movingdoctor.entity.WaitCount;
import cn.britenor.android.library.movingdoctor.entity.WorkCount;
import cn.britenor.android.library.movingdoctor.eventbus.entity.Chat;
import cn.britenor.android.library.movingdoctor.result.RequestsResult;
import cn.britenor.android.library.movingdoctor.result.UserInfoResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cyvevio.doctor.R;
import com.cyvevio.doctor.easemob.activity.ChatActivity;
import com.cyvevio.doctor.ui.ConsultationActivity_;
import com.cyvevio.doctor.ui.LoginActivity_;
import com.cyvevio.doctor.ui.MainActivity;
import com.cyvevio.doctor.ui.MainActivity_;
import com.cyvevio.doctor.ui.MyPatientActivity_;
import com.cyvevio.doctor.ui.NewPatientActivity_;
import com.cyvevio.doctor.ui.NewPeerActivity_;
import com.cyvevio.doctor.ui.PatientActivity_;
import com.cyvevio.doctor.ui.RemindPatientActivity_;
import com.cyvevio.doctor.ui.SystemMsgActivity_;
import com.cyvevio.doctor.ui.VipServiceActivity_;
import com.cyvevio.doctor.utils.Global;
import com.cyvevio.doctor.utils.Settings;
import com.easemob.EMCallBack;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Started-only service whose state lives in the preferences and in Global; a running instance
 * registers itself in Global from onCreate and clears it in onDestroy.
 */
public class MyService extends Service {
    /**
     * Static, so the editor is shared by every instance and is replaced each time onCreate runs;
     * the conflict handler writes through it, so onCreate must have run first.
     */
    private static SharedPreferences.Editor editor = null;
    private MessageServiceBroadcastReceiver msgReceiver = null;
    /**
     * System tip texts indexed by the message's type attribute minus one, so type 1 reads element
     * 0 and type 19 reads element 18; the array holds exactly 19 entries, one per handled type.
     */
    private String[] tips = new String[]{"申请添加好友的提醒", "确认添加好友提醒", "日程提醒", "申请预约提醒", "预约确认", "预约婉拒", "-会诊邀请", "-会诊邀请确认", "会诊邀请婉拒", "提醒患者"
            , "普通消息", "拒绝好友", "移除好友", "系统通知", "申请会员", "确认会员申请", "拒绝会员申请", "预约取消", "取消会诊邀请"};
    private SharedPreferences preferences = null;
    private int requestCode = 0;

    /**
     * What value the handler switches on; it is sent once after each successful chat login.
     */
    private static final int UN_READ_MSG = 1;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Publishes this instance so other code can reach the service through Global; onDestroy
        // sets it back to null.
        Global.setMyService(this);
        // Every later read of uid, password, token, login, realname, RING and SHAKE goes through
        // this preferences file, so it must be loaded before any start command arrives.
        preferences = getSharedPreferences(Settings.preferencesName,
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        // The base onStartCommand calls this method, so receiver registration happens on every
        // start after loginIM has already been issued.
        super.onStart(intent, startId);
        setIM();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Login is requested before the super call, and the super call is what triggers onStart
        // and setIM; swapping the order would register the receiver before the login request.
        loginIM();
        return super.onStartCommand(intent, flags, startId);
    }

    public void loginIM() {
        try {
            Tools.print("开始登录后台");
            // A missing uid reads as 0 and a missing password as an empty string, and both are
            // rejected by the check below.
            int account = preferences.getInt("uid", 0);
            String pwd = preferences.getString("password", "");
            Tools.print("login:" + preferences.getBoolean("login", false));
            // Login is tried only when all three hold: the login flag is true, the uid is non-zero
            // and the password is non-empty; otherwise the method returns without contacting the
            // server.
            if (preferences.getBoolean("login", false) && account != 0 && !pwd.equals("")) {
                // The uid is sent as its decimal string, so uid 42 logs in as "42"; the result
                // arrives asynchronously through emCallBack.
                EMChatManager.getInstance().login("" + account, pwd, emCallBack);
                // Applied immediately and again in onSuccess, so sound and vibration follow the
                // stored switches whether or not login has finished.
                setOptions();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOptions() {
        //获取到EMChatOptions对象
        EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
        //设置提示音和震动
        chatOptions.setNoticeBySound(preferences.getBoolean(Global.RING, true));
        chatOptions.setNoticedByVibrate(preferences.getBoolean(Global.SHAKE, true));
        // Background notifications from the chat library are turned off because show builds its
        // own notification for each incoming message.
        chatOptions.setShowNotificationInBackgroud(false);
    }

    /**
     * Completion handler for every login attempt; on failure it schedules another attempt, so
     * logins keep repeating every ten seconds until one succeeds or the thread is interrupted.
     */
    EMCallBack emCallBack = new EMCallBack() {

        @Override
        public void onSuccess() {
            Tools.print("登陆聊天服务器成功！");
            // Marks the app as in the foreground for the chat manager before options and listeners
            // are applied.
            EMChatManager.getInstance().activityResumed();
            setOptions();
            // Other code reads this flag, and MyConnectionListener acts on disconnects only while
            // it is true.
            Global.setIsLogin(true);
            // The display nickname comes from the stored realname, or an empty string if none was
            // saved.
            EMChatManager.getInstance().updateCurrentUserNick(preferences.getString("realname", ""));
            //初始化群监听
            addGroupListen();
            EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
            // These three calls each start their own thread and return at once, so the unread
            // count, friend list and group data load in parallel.
            getUnChat();
            getContactData();
            getAllGroup();
            // The message goes to the handler rather than calling MainActivity directly, so
            // getUnMsg runs on the thread the handler belongs to.
            Message msg = new Message();
            msg.what = UN_READ_MSG;
            handler.sendMessage(msg);
        }

        @Override
        public void onProgress(int progress, String status) {

        }

        @Override
        public void onError(int code, String message) {
            Tools.print("登陆聊天服务器失败！");
            try {
                // Blocks the callback's thread for ten seconds before retrying; loginIM may exit
                // silently if the login flag was cleared meanwhile, which ends the retry chain.
                Thread.sleep(10000);
                loginIM();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Watches the chat connection; only disconnects carry logic, while connect and reconnect
     * callbacks are empty or only set the login flag.
     */
    public class MyConnectionListener implements ConnectionListener {

        @Override
        public void onConnected() {
            Global.setIsLogin(true);
        }

        @Override
        public void onDisConnected(String errorString) {
            // Disconnects are ignored unless Global still reports a login, so a second disconnect
            // after the flag was cleared shows nothing.
            if (Global.getIsLogin()) {
                // A reason string containing "conflict" is treated as the same account signing in
                // on another device; a null reason takes the network-message branch.
                if (errorString != null && errorString.contains("conflict")) {
                    // 显示帐号在其他设备登陆dialog
                    Tools.print("账号在别处登录，被迫下线");
                    Global.setIsLogin(false);
                    // Clearing the stored login flag makes later loginIM calls, including the
                    // retry loop and service restarts, skip logging in again.
                    editor.putBoolean("login", false);
                    editor.commit();
                    EMChatManager emChatManager = EMChatManager.getInstance();
                    if (emChatManager != null) {
                        emChatManager.logout();
                    }
                    // The dialog cannot be cancelled and the key listener swallows the first Back
                    // press, so the only way out is the positive button.
                    AlertDialog dialog = new AlertDialog.Builder(getApplicationContext()).setMessage("账号在别处登录，被迫下线").setOnKeyListener(keylistener).setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closes the app's activities through MainActivity when one is
                                    // registered, then opens the login screen in either case.
                                    MainActivity mainActivity = Global.getMainActivity();
                                    if (mainActivity != null) {
                                        mainActivity.clearAllActivity(MainActivity_.class);
                                        mainActivity.exit();
                                    }
                                    Intent intent = LoginActivity_.intent(getApplicationContext()).get();
                                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                    // started from the application context rather than from an
                                    // activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).create();
                    // A dialog owned by a service needs a system window type; from API 26 the
                    // overlay type is used in place of the system-alert type.
                    dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    dialog.show();

                } else {
                    // Chooses between a server-unreachable toast and a no-network toast based on
                    // whether the device currently has a network.
                    if (NetUtils.hasNetwork(getApplicationContext()))
                        Toast.makeText(getApplicationContext(), "连接不到聊天服务器", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(), "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
                // Reached by both branches, so the login flag is cleared for any handled
                // disconnect.
                Global.setIsLogin(false);
            }
        }

        @Override
        public void onConnecting(String progress) {
        }

        @Override
        public void onReConnected() {
        }

        @Override
        public void onReConnecting() {
        }
    }

    /**
     * Returns true, consuming the event, only for a Back key press that is not a repeat, which
     * keeps the forced-logout dialog on screen.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            //保证不被取消
            return keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0;
        }
    };

    public void getUnChat() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the conversation keyed by the user's own uid on a worker thread and only
                // logs its unread count; nothing is returned or stored.
                EMConversation conversation = EMChatManager.getInstance().getConversation("" + preferences.getInt("uid", 0));
                int count = conversation.getUnreadMsgCount();
                Tools.print("未读消息:" + count + "条");
            }
        }).start();
    }

    /**
     * Each callback only logs a fixed marker, so group changes currently cause no state updates.
     */
    private void addGroupListen() {
        //添加群变化监听
        EMGroupManager.getInstance().addGroupChangeListener(new GroupChangeListener() {
            @Override
            public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
                Tools.print("群聊2");
            }

            @Override
            public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
                Tools.print("群聊6");
            }

            @Override
            public void onApplicationAccept(String groupId, String groupName, String accepter) {
                Tools.print("群聊7");
            }

            @Override
            public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
                Tools.print("群聊8");
            }

            @Override
            public void onInvitationAccpted(String groupId, String inviter, String reason) {
                Tools.print("群聊4");
            }

            @Override
            public void onInvitationDeclined(String groupId, String invitee, String reason) {
                Tools.print("群聊3");
            }

            @Override
            public void onUserRemoved(String groupId, String groupName) {
                Tools.print("群聊1");
            }

            @Override
            public void onGroupDestroy(String groupId, String groupName) {
                Tools.print("群聊5");
            }
        });
    }

    private void setIM() {
        // Registration happens once per service instance; onDestroy resets the field to null so
        // the next instance registers again.
        if (msgReceiver == null) {
            Tools.print("注册广播");
            msgReceiver = new MessageServiceBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter(EMChatManager
                    .getInstance().getNewMessageBroadcastAction());
            // Priority 3 sets this receiver's place in the order of the new-message broadcast when
            // it is delivered as an ordered broadcast.
            intentFilter.setPriority(3);
            // Registered on the application context, so onDestroy must unregister through that
            // same context.
            getApplicationContext().registerReceiver(msgReceiver, intentFilter);
        }
    }

    /**
     * Looks up the full message by the broadcast's msgid and hands it to show; the from, type and
     * body extras are only logged.
     */
    public class MessageServiceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Tools.print("service");
            String msgId = intent.getStringExtra("msgid");
            String msgFrom = intent.getStringExtra("from");
            int msgType = intent.getIntExtra("type", 0);
            String msgBody = intent.getStringExtra("body");

            Tools.print("new message id:" + msgId + " from:" + msgFrom
                    + " type:" + msgType + " body:" + msgBody);
            // If the id is unknown the lookup can return null, and show then does nothing.
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            Tools.print(message);
            show(getApplicationContext(), message);
        }
    }

    /**
     * Builds and posts at most one notification per message: system tips from the sender "systips"
     * are decoded by their type attribute, every other sender is treated as a chat message and
     * stored locally, and the user's own messages are skipped entirely.
     */
    public void show(Context context, EMMessage emMessage) {
        String title = "";
        String content = "";
        // Types that do not assign their own intent keep this empty one, and the notification
        // still uses it.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (emMessage != null) {
            boolean showFlag = true;
            String from=emMessage.getFrom();
            // Messages whose sender equals the logged-in uid as a string produce no notification
            // and no database writes.
            if(!from.equals(""+preferences.getInt("uid", 0))) {
                if ("systips".equals(from)) {
                    title = "系统消息";
                    try {
                        // If the type attribute is missing, the exception jumps to the catch and
                        // the notification shows only the default system title with empty content.
                        int type = emMessage.getIntAttribute("type");
                        bundle.putInt("type", type);
                        intent = new Intent();
                        // The generic tip text is the fallback content; types 5, 6, 16, 17 and 18
                        // keep it, so type 5 shows tips[4] under the title of system message.
                        content = tips[type - 1];
                        int uid;
                        int userType;
                        // Any attribute lookup that throws inside a case leaves the title and
                        // content as set so far, and the notification is still shown.
                        switch (type) {
                            case 1:
                                uid = emMessage.getIntAttribute("uid");
                                userType = emMessage.getIntAttribute("userType");
                                int ftype = emMessage.getIntAttribute("ftype");
                                title = emMessage.getStringAttribute("realname");
                                // A userType of 1 labels the sender as a patient; any other value
                                // labels a doctor.
                                content = title + "(" + (userType == 1 ? "患者" : "医生") + ")想添加你为好友";
                                WaitCount waitCount = Global.getWaitCount();
                                // Patient requests are split by ftype: 1 bumps the self count and
                                // opens the new-patient screen, 2 bumps the recommended count and
                                // opens the my-patient screen; other ftype values change no
                                // counter and keep the empty intent.
                                switch (userType) {
                                    case 1:
                                        switch (ftype) {
                                            case 1:
                                                if (waitCount != null) {
                                                    waitCount.selfCount++;
                                                }
                                                intent = NewPatientActivity_.intent(getApplicationContext()).get();
                                                break;
                                            case 2:
                                                if (waitCount != null) {
                                                    waitCount.recommendCount++;
                                                }
                                                intent = MyPatientActivity_.intent(getApplicationContext()).get();
                                                break;
                                        }
                                        break;
                                    case 2:
                                        if (waitCount != null) {
                                            waitCount.doctorCount++;
                                        }
                                        intent = NewPeerActivity_.intent(getApplicationContext()).get();
                                        break;
                                }
                                // Posts a newly built WaitCount rather than the Global one, so
                                // subscribers get only the event, not the incremented counts.
                                EventBus.getDefault().post(new WaitCount());
                                break;
                            case 2:
                                uid = emMessage.getIntAttribute("uid");
                                userType = emMessage.getIntAttribute("userType");
                                title = emMessage.getStringAttribute("realname");
                                content = title + "(" + (userType == 1 ? "患者" : "医生") + ")已经添加你为好友";
                                // Fetches and stores the new friend's profile on a background
                                // thread; the MainActivity refresh below runs immediately without
                                // waiting for it.
                                saveUserInfo(uid);

                                MainActivity mainActivity = Global.getMainActivity();
                                if (mainActivity != null) {
                                    mainActivity.getWaitCount();
                                    mainActivity.getWork();
                                }
                                break;
                            case 3:
                                title = emMessage.getStringAttribute("title");
                                content = "备注:" + emMessage.getStringAttribute("remark");
                                break;
                            case 4:
                                // The bundle carries the tip type under "type", so the patient
                                // screen receives 4.
                                intent = PatientActivity_.intent(getApplicationContext()).get().putExtras(bundle);
                                title = emMessage.getStringAttribute("realname");
                                content = title + "(患者)向你申请了预约";
                                GetWorkBenchData getWorkBenchData = Global.getGetWorkBenchData();
                                if (getWorkBenchData != null) {
                                    getWorkBenchData.reservationAdd();
                                }
                                // Each counter-changing case follows its local increment with a
                                // WorkCount post so subscribers refresh their workbench figures.
                                refreshWork();
                                break;
                            case 5:
                                break;
                            case 6:
                                break;
                            case 7:
                                intent = ConsultationActivity_.intent(getApplicationContext()).get();
                                title = emMessage.getStringAttribute("doctor");
                                content = title + "(医生)邀请你一起会诊" + emMessage.getStringAttribute("patient") + "(患者)的预约";
                                getWorkBenchData = Global.getGetWorkBenchData();
                                if (getWorkBenchData != null) {
                                    getWorkBenchData.inviteCountAdd();
                                }
                                refreshWork();
                                break;
                            case 8:
                                title = emMessage.getStringAttribute("doctor");
                                content = title + "(医生)确认了你的会诊邀请";
                                break;
                            case 9:
                                title = emMessage.getStringAttribute("doctor") + "(医生)婉拒了你的会诊邀请";
                                content = "原因:" + emMessage.getStringAttribute("rejectNote");
                                break;
                            case 10:
                                title = "你提醒了" + emMessage.getStringAttribute("patient") + "(患者)";
                                content = "备注:" + emMessage.getStringAttribute("remark");
                                intent = RemindPatientActivity_.intent(getApplicationContext()).get();
                                break;
                            case 11:
                                Tools.print("普通消息");
                                title = emMessage.getStringAttribute("realname");
                                content = emMessage.getStringAttribute("contents");
                                // Only status 1 bumps the tips-patient counter, but the workbench
                                // refresh is posted for every status.
                                int status = emMessage.getIntAttribute("status");
                                //普通消息
                                if (status == 1) {
                                    GetWorkBenchData gwb = Global.getGetWorkBenchData();
                                    if (gwb != null) {
                                        gwb.tipsPatientCountAdd();
                                    }
                                }
                                refreshWork();
                                break;
                            case 12:
                                uid = emMessage.getIntAttribute("uid");
                                userType = emMessage.getIntAttribute("userType");
                                title = emMessage.getStringAttribute("realname");
                                content = title + "(" + (userType == 1 ? "患者" : "医生") + ")拒绝添加你为好友";
                                break;
                            case 13:
                                // Friend removal is silent: the local Contact row with that uid is
                                // deleted if present and the contact list is told to reload
                                // through the event bus.
                                showFlag = false;
                                uid = emMessage.getIntAttribute("uid");
                                Contact contact = new Select()
                                        .from(Contact.class).where("uid=?", uid)
                                        .executeSingle();
                                if (contact != null) {
                                    contact.delete();
                                }

                                EventBus.getDefault().post(new ContactFriend());
                                break;
                            case 14:
                                title = "系统通知";
                                content = emMessage.getStringAttribute("title");
                                intent = SystemMsgActivity_.intent(getApplicationContext()).get();
                                getWorkBenchData = Global.getGetWorkBenchData();
                                if (getWorkBenchData != null) {
                                    getWorkBenchData.noticeAdd();
                                }
                                refreshWork();
                                break;
                            case 15:
                                title = "申请会员";
                                content = emMessage.getStringAttribute("realname") + "向你申请会员服务";
                                // The VIP service screen receives both the type 15 and an isFlag
                                // of true in its extras.
                                bundle.putBoolean("isFlag", true);
                                intent = VipServiceActivity_.intent(getApplicationContext()).get().putExtras(bundle);
                                getWorkBenchData = Global.getGetWorkBenchData();
                                if (getWorkBenchData != null) {
                                    getWorkBenchData.vipServiceAdd();
                                }
                                refreshWork();
                                break;
                            case 16:
                                break;
                            case 17:
                                break;
                            case 18:
                                break;
                            case 19:
                                title = "取消会诊邀请";
                                content =  emMessage.getStringAttribute("msgTips");
                                break;
                        }
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Chat messages upsert the sender as a Contact keyed by the sender id; when no
                    // row matches, a new one is built and saved below.
                    Contact friend = new Select()
                            .from(Contact.class).where("uid = ?", emMessage.getFrom())
                            .executeSingle();
                    if (friend == null) {
                        friend = new Contact();
                    }

                    // The head URL stored with the message is read before the attributes below
                    // update the contact, so it is the previously saved value.
                    String headUrl = friend == null ? "" : friend.headUrl;//获取朋友头像的URL，存本地
                    String uid = emMessage.getFrom();
                    String msgId = emMessage.getMsgId();
                    try {
                        // If either attribute is missing, the exception skips the field updates
                        // and the save, leaving a new contact unsaved.
                        String friendHeadUrl = emMessage.getStringAttribute("headUrl");//获取朋友头像的URL，存本地
                        String friendRealName = emMessage.getStringAttribute("realName");//获取朋友realName
                        if (friend != null) {
                            // Empty attribute values never overwrite an existing head URL or name.
                            if (!friendHeadUrl.equals("")) {
                                friend.headUrl = friendHeadUrl;
                            }
                            if (!friendRealName.equals("")) {
                                friend.realname = friendRealName;
                            }
                            friend.uid = emMessage.getFrom();
                        }
                        friend.save();
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                    // The notification title is the contact's stored real name, which may be the
                    // name just taken from the message.
                    title = friend == null ? "" : friend.realname;
                    if (emMessage.getType() == EMMessage.Type.TXT) {
                        TextMessageBody txtBody = (TextMessageBody) emMessage.getBody();
                        // Text messages are stored as type 1 addressed to the logged-in uid,
                        // unread; the raw text is kept even when it is a business card.
                        saveCommnication(txtBody.getMessage(), 1, false, uid, "" + preferences.getInt("uid", 0), false, -1, "", -1, "", msgId,headUrl);
                        // Cards are shown as a placeholder in the notification instead of their
                        // encoded payload.
                        if (isBusinessCard(emMessage)) {
                            content = "[名片]";
                        } else {
                            content = txtBody.getMessage();
                        }
                    } else if (emMessage.getType() == EMMessage.Type.IMAGE) {
                        content = "[图片]";
                        ImageMessageBody imagebody = (ImageMessageBody) emMessage.getBody();
                        // Images are stored as type 2 with the remote URL; the image is not
                        // downloaded here.
                        saveCommnication("", 2, false, uid, "" + preferences.getInt("uid", 0), false, 2, imagebody.getRemoteUrl(), -1, "", msgId,headUrl);

                    } else if (emMessage.getType() == EMMessage.Type.VOICE) {
                        content = "[语音]";
                        VoiceMessageBody voiceMessageBody = (VoiceMessageBody) emMessage.getBody();

                        // Voice messages are stored as type 3 with the body's local path at this
                        // moment.
                        saveCommnication("", 3, false, uid, "" + preferences.getInt("uid", 0), false, -1, "", 2, voiceMessageBody.getLocalUrl(), msgId,headUrl);

                        ((FileMessageBody) emMessage.getBody()).setDownloadCallback(new EMCallBack() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onProgress(int progress, String status) {
                            }

                            @Override
                            public void onError(int code, String message) {
                            }
                        });
                    }
                    // One-to-one chats open ChatActivity with the sender id and, when present, the
                    // sender's userType; other chat types open it with the group id from the
                    // message's recipient and chatType 2.
                    if (emMessage.getChatType() == EMMessage.ChatType.Chat) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("userId", emMessage.getFrom());
                        try {
                            int userType = emMessage.getIntAttribute("userType");
                            bundle1.putInt("userType", userType);

                        } catch (EaseMobException e) {
                            e.printStackTrace();
                        }

                        intent = new Intent(context, ChatActivity.class);
                        intent.putExtras(bundle1);

                    } else {
                        // Group messages always use a fixed group-chat title, replacing the
                        // contact name set above.
                        title = "群聊";
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("groupId", emMessage.getTo());
                        bundle1.putInt("chatType", 2);
                        intent = new Intent(context, ChatActivity.class);
                        intent.putExtras(bundle1);
                    }
                    // Posts a fresh Chat event after every non-system message so chat screens can
                    // refresh.
                    EventBus.getDefault().post(new Chat());
                }

                // Only type 13 clears this flag, so every other message, including unrecognised
                // types, posts a notification.
                if (showFlag) {
                    NotificationManager manager = (NotificationManager) context
                            .getSystemService(NOTIFICATION_SERVICE);
                    // Uses the pre-builder Notification constructor with the launcher icon and the
                    // title as ticker text.
                    Notification notification = new Notification(
                            R.drawable.ic_launcher, title,
                            System.currentTimeMillis());
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and
                    // replaces its extras, so tapping always opens the intent of the latest
                    // message.
                    PendingIntent pi = PendingIntent.getActivity(context, 0,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.setLatestEventInfo(context, title, content, pi);
                    // Defaults are built additively: sound gives DEFAULT_SOUND (1), vibrate adds
                    // DEFAULT_VIBRATE (2), so both on yields 3, vibrate only yields 2 and both off
                    // yields 0.
                    if (preferences.getBoolean(Global.RING, true)) {
                        notification.defaults = Notification.DEFAULT_SOUND;
                    }
                    if (preferences.getBoolean(Global.SHAKE, true)) {
                        notification.defaults += Notification.DEFAULT_VIBRATE;
                    }
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    // The fixed id 1 means each new notification replaces the previous one instead
                    // of stacking.
                    manager.notify(1, notification);
                }
            }
        }
    }

    /**
     * Sends an empty WorkCount event; subscribers decide what to reload.
     */
    private void refreshWork() {
        EventBus.getDefault().post(new WorkCount());
    }

    /**
     * Persists one message row for the logged-in user and returns the saved record; type chooses
     * which payload fields are filled: 1 text, 2 image URL, 3 voice path, with any other type
     * saving only the common fields.
     */
    private Commnication saveCommnication(String content, int type,
                                          boolean isMine, String fromId, String toId, boolean isRead,
                                          int imageFlag, String imageUrl, int voiceFlag, String voiceUrl,
                                          String msgId,String headUrl ) {
        Commnication commnication = new Commnication();
        commnication.isMine = isMine;
        commnication.fromId = fromId;
        commnication.toId = toId;
        commnication.type = type;
        // The owning uid is always the logged-in user, regardless of the from and to ids.
        commnication.uid = "" + preferences.getInt("uid", 0);
        commnication.isRead = isRead;
        commnication.MsgId = msgId;
        commnication.headUrl = headUrl;
        // For the user's own messages the passed head URL is replaced by the stored own head URL.
        if (isMine) {
            commnication.headUrl = preferences.getString("headUrl", "");
        }
        switch (type) {
            case 1:
                commnication.messsage = content;
                break;
            case 2:
                // The image flag is fixed at 2 and the voice flag at 1 by the branch taken.
                commnication.imageFlag = 2;
                commnication.bitmapUrl = imageUrl;
                Tools.print(imageUrl);
                break;
            case 3:
                commnication.voiceFlag = 1;
                commnication.voiceLocal = voiceUrl;
                break;
        }
        commnication.save();
        return commnication;
    }

    /**
     * Replaces the local friend list with the server's on a worker thread; any HTTP failure or
     * non-zero result code leaves the existing contacts untouched.
     */
    public void getContactData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://203.0.113.10:7959/api/relationship/getFriends";
                List<BasicNameValuePair> lParams = new LinkedList<BasicNameValuePair>();
                lParams.add(new BasicNameValuePair("token", preferences.getString("token", "")));
                // Requests page 1 with a page size of 1000, so at most the first 1000 friends from
                // that page are stored.
                lParams.add(new BasicNameValuePair("page", "1"));
                lParams.add(new BasicNameValuePair("pagesize", "1000"));
                String param = URLEncodedUtils.format(lParams, "UTF-8");
                // The token and paging parameters are URL-encoded in UTF-8 and appended to the
                // address returned by mapUrl.
                HttpGet getMethod = new HttpGet(cn.britenor.android.library.movingdoctor.http.HttpUtil.mapUrl(url) + "?" + param);
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpResponse response = httpClient.execute(getMethod);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String json = "" + EntityUtils.toString(response.getEntity(), "utf-8");
                        RequestsResult requestResult = Tools.getGson().fromJson(json, RequestsResult.class);
                        // The old contacts are deleted only after a successful response with code
                        // 0.
                        if (requestResult.getCode() == 0) {
                            List<Request> listPeer = requestResult.getData();
                            // Deletes only rows owned by this user with userType 1 or 2; this
                            // delete runs outside the transaction below.
                            new Delete().from(Contact.class).where("userid = ? and (userType = 1 or userType =2)", preferences.getInt("uid", 0))
                                    .execute();
                            if (listPeer != null) {
                                // All inserts and updates share one transaction; the finally block
                                // ends it even if a save throws, and without
                                // setTransactionSuccessful the writes are rolled back.
                                ActiveAndroid.beginTransaction();
                                try {
                                    for (Request request : listPeer) {
                                        // A row surviving the delete with the same uid is reused
                                        // and overwritten instead of duplicated.
                                        Contact contact = new Select()
                                                .from(Contact.class).where("uid=?", request.getUid())
                                                .executeSingle();
                                        if (contact == null) {
                                            contact = new Contact();
                                        }
                                        contact.uid = "" + request.getUid();
                                        contact.token = request.getToken();
                                        contact.mobile = request.getMobile();
                                        contact.nickname = request.getNickname();
                                        contact.sex = request.getSex();
                                        contact.userType = request.getUserType();
                                        contact.realname = request.getRealname();
                                        contact.headUrl = request.getHeadUrl();
                                        // Tags each row with the logged-in uid so the next sync's
                                        // delete finds it.
                                        contact.userid = "" + preferences.getInt("uid", 0);
                                        contact.save();
                                    }
                                    ActiveAndroid.setTransactionSuccessful();
                                } finally {
                                    ActiveAndroid.endTransaction();
                                }
                            }
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches one user's profile on a worker thread and saves it as a new Contact for the
     * logged-in user, then posts ContactFriend; a uid of -1 is skipped.
     */
    public void saveUserInfo(final int uid) {
        if (uid != -1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = "https://203.0.113.10:7959/api/user/info";
                    List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("token", preferences.getString("token", "")));
                    params.add(new BasicNameValuePair("uid", "" + uid));
                    String param = URLEncodedUtils.format(params, "UTF-8");
                    HttpGet getMethod = new HttpGet(cn.britenor.android.library.movingdoctor.http.HttpUtil.mapUrl(url) + "?" + param);
                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                        HttpResponse response = httpClient.execute(getMethod);
                        if (response.getStatusLine().getStatusCode() == 200) {
                            String json = "" + EntityUtils.toString(response.getEntity(), "utf-8");
                            try {
                                // Parse errors and a null result are caught by this broad handler,
                                // so nothing is saved and no event is posted.
                                UserInfoResult userInfoResult = Tools.getGson().fromJson(json, UserInfoResult.class);
                                if (userInfoResult.getCode() == 0) {
                                    UserInfo userInfo = userInfoResult.getData();
                                    if (userInfo != null) {
                                        // Always builds a fresh Contact rather than looking up an
                                        // existing row with the same uid.
                                        Contact contact = new Contact();
                                        contact.uid = "" + userInfo.getUid();
                                        contact.token = userInfo.getToken();
                                        contact.mobile = userInfo.getMobile();
                                        contact.nickname = userInfo.getNickname();
                                        contact.sex = userInfo.getSex();
                                        contact.userType = userInfo.getUserType();
                                        contact.realname = userInfo.getRealname();
                                        contact.headUrl = userInfo.getHeadUrl();
                                        contact.userid = "" + preferences.getInt("uid", 0);
                                        contact.save();
                                        EventBus.getDefault().post(new ContactFriend());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

    }

    /**
     * Loads the user's groups from the server on a worker thread and gathers the member ids that
     * have no local Contact row into a set; a server error is caught and logged.
     */
    public void getAllGroup() {
        Tools.print("获取群信息");
        new Thread(new Runnable() {
            public void run() {
                try {
                    List<EMGroup> list = EMGroupManager.getInstance().getGroupsFromServer();
                    Set<String> member = new HashSet<String>();
                    for (EMGroup group : list) {
                        Tools.print("groupSize:" + group.getMembers().size());
                        List<String> memberList = group.getMembers();
                        for (String uid : memberList) {
                            // Runs one database lookup per member of every group, so the cost
                            // grows with total membership.
                            Contact contact = new Select().from(Contact.class).where("uid=?", uid).executeSingle();
                            if (contact == null) {
                                member.add(uid);
                            }
                        }
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Unregisters the receiver and clears the Global reference, then starts the service again, so
     * stopping it normally leads to a new instance.
     */
    @Override
    public void onDestroy() {
        Tools.print("MyService:destroy");
        super.onDestroy();
        try {
            Global.setMyService(null);
            // Wrapped in a try because unregistering a receiver that was never registered throws,
            // for example when onStart never ran.
            getApplicationContext().unregisterReceiver(msgReceiver);//取消注册消息监听广播接收者
            msgReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //重新启动后台监听消息的service
        try {
            // Started through the application context because this service is already being torn
            // down.
            Intent localIntent = new Intent(getApplicationContext(), MyService.class);
            getApplicationContext().startService(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to remove a friend on a worker thread and, only when the result code is 0,
     * deletes the matching local Contact; errors are caught and logged.
     */
    private void removeFriend(final int uid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://203.0.113.10:7959/api/relationship/remove";
                List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("token", preferences.getString("token", "")));
                params.add(new BasicNameValuePair("uid", "" + uid));
                String param = URLEncodedUtils.format(params, "UTF-8");
                HttpGet getMethod = new HttpGet(cn.britenor.android.library.movingdoctor.http.HttpUtil.mapUrl(url) + "?" + param);
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpResponse response = httpClient.execute(getMethod);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String json = "" + EntityUtils.toString(response.getEntity(), "utf-8");
                        Tools.print(json);
                        RequestsResult result = Tools.getGson().fromJson(json, RequestsResult.class);
                        if (result.getCode() == 0) {
                            try {
                                Contact contact = new Select()
                                        .from(Contact.class).where("uid=?", uid)
                                        .executeSingle();
                                contact.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Recognises a business card by its text shape: longer than 20 characters, starting with the
     * ten characters of the card prefix ending in an opening brace, and ending with a closing
     * brace.
     */
    private boolean isBusinessCard(EMMessage message) {
        boolean isCard = false;
        TextMessageBody txtBody = (TextMessageBody) message.getBody();
        String content = txtBody.getMessage();
        // Texts of 20 characters or fewer are never cards, so the substring calls below always
        // have enough characters.
        if (content.length() > 20) {
            String headString = content.substring(0, 10);
            String endString = content.substring(content.length() - 1, content.length());
            // Takes everything from index 9, which begins at the opening brace of the payload, and
            // only logs it.
            String json = content.substring(9, content.length());
            Tools.print("json:" + json);
            if (headString.equals("#*card*#:{") && endString.equals("}")) {
                isCard = true;
            }
        }
        return isCard;
    }

    /**
     * Created in a field initializer, so it uses the looper of the thread that constructs the
     * service, which for a service is the main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case UN_READ_MSG:
                    MainActivity mainActivity = Global.getMainActivity();
                    if (mainActivity != null) {
                        mainActivity.getUnMsg();
                    }
            }
            // Returning false lets Handler's own handleMessage run too, which here does nothing.
            return false;
        }
    });
}
