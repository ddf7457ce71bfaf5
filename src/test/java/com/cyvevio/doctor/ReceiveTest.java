/*
 * Drives the doctor app's chat service under Robolectric by handing messages straight to the chat
 * manager, as if the chat server had delivered them. It then checks the local database, the
 * notification posted under id 1 and the red points on the main screen. The setup logs in,
 * befriends a patient and a colleague, and starts MainActivity_ and then the service that screen
 * asked for. It waits until the login flag is set, both Contact rows exist and the waiting counts
 * and workstation data are loaded, and every test relies on that state. deliver and otherApp both
 * reset pending intents first and settle afterwards, so the notification read next belongs to the
 * latest event.
 */
package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.britenor.android.library.movingdoctor.entity.Commnication;
import cn.britenor.android.library.movingdoctor.entity.Contact;
import cn.britenor.android.library.movingdoctor.entity.GetWorkBenchData;

import com.activeandroid.query.Select;
import com.cyvevio.doctor.service.MyService;
import com.cyvevio.doctor.ui.*;
import com.cyvevio.doctor.utils.Global;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 4 of the chat: what MyService does with a message the chat server delivers to the doctor. */
public class ReceiveTest extends JobTest {
    /**
     * User ids handed out by the store; the chat uses them as user names, so they are turned into
     * strings with "" + li wherever a chat address is needed.
     */
    private int li, wang;
    private MainActivity_ main;

    /** On the main screen, which started MyService: logged into chat, a patient and a colleague as friends. */
    @Before
    public void onTheMainScreen() {
        logIn();
        li = store.addPatient("李四", "13900000002");
        wang = store.addDoctor("王医生", "13800000002", "123456");
        store.befriend(doctor, li);
        store.befriend(doctor, wang);
        main = start(MainActivity_.class);
        // The main screen only records its start request, so the service is built from that very
        // intent and its onStartCommand is called by hand with flags 0 and start id 1.
        Robolectric.buildService(MyService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // The count of two Contact rows matches the two friends made above; waiting on all four
        // values keeps tests from starting before the service has finished its startup loads.
        waitFor(() -> Global.getIsLogin() && new Select().from(Contact.class).execute().size() == 2
                && Global.getWaitCount() != null && Global.getGetWorkBenchData() != null);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The notification shown last: title, text, and the screen it opens with its extras. */
    private String notification() {
        // Each test reads id 1, expecting every new message to replace the previous notification,
        // so this is always the latest one.
        Notification n = notifications().getNotification(1);
        // getSavedIntent recovers the Intent wrapped by the PendingIntent. This is why pending
        // intents are reset before every delivery, so no extras from an earlier message linger.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        // Builds "title | text | screen extras", for example "李四 | 医生，我头疼 |
        // .easemob.activity.ChatActivity {userId=7, userType=1}". The screen is "-" when the
        // intent names no component, and the TreeMap sorts the extras by key so the string is
        // stable.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + " | " + (opens.getComponent() == null ? "-" : opens.getComponent().getShortClassName())
                + (opens.getExtras() == null ? "" : " " + new java.util.TreeMap<String, Object>(bundle(opens)));
    }

    /**
     * Copies every extra into a plain map; it is only called when getExtras is not null.
     */
    private static java.util.Map<String, Object> bundle(Intent intent) {
        java.util.Map<String, Object> m = new java.util.HashMap<>();
        for (String k : intent.getExtras().keySet()) m.put(k, intent.getExtras().get(k));
        return m;
    }

    private static void deliver(EMMessage m) {
        // Android replaces a PendingIntent's extras on FLAG_UPDATE_CURRENT; Robolectric merges them: start afresh
        org.robolectric.shadows.ShadowPendingIntent.reset();
        // receiveMessage stands in for the server's push, and settle lets the service's queued
        // work run before anything is asserted.
        EMChatManager.getInstance().receiveMessage(m);
        settle();
    }

    /** Another user's app calls the API, as a patient answering on their phone. */
    private void otherApp(String api, String form) throws Exception {
        // Reset here too, because the server's reaction to this call can post a new notification.
        org.robolectric.shadows.ShadowPendingIntent.reset();
        // Posts the form to the local API server under another user's token, so the change reaches
        // the doctor the same way a real second phone's would.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.base() + "/api/" + api).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The "\\A" delimiter reads the whole body as one token. A reply without "code":0 stops
        // the test here instead of at a later, less telling assertion.
        assertTrue(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"code\":0"));
        settle();
    }

    /** A system tip of the given kind, with its attributes (name, value, ...). */
    private static void tip(int type, Object... attributes) {
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        // System tips all come from the sender "systips" and are addressed to the logged-in chat
        // user.
        m.setFrom("systips");
        m.setTo(EMChatManager.getInstance().getCurrentUser());
        m.addBody(new TextMessageBody(""));
        m.setAttribute("type", type);
        // Attributes come in name/value pairs, so tip(1, "uid", 101) sets the int attribute uid to
        // 101. Integer values become int attributes and any other value is cast to String, so an
        // odd count or another value type throws.
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i + 1] instanceof Integer) m.setAttribute((String) attributes[i], (Integer) attributes[i + 1]);
            else m.setAttribute((String) attributes[i], (String) attributes[i + 1]);
        }
        deliver(m);
    }

    @Test
    public void aChatMessageIsStoredNotifiedAndShown() throws Exception {
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        // A plain patient message, carrying the sender's head picture, name and user type as
        // attributes.
        m.setFrom("" + li);
        m.setTo("" + doctor);
        m.addBody(new TextMessageBody("医生，我头疼"));
        String headUrl = System.getProperty("movingdoctor.server") + "/upload/li.jpg";
        m.setAttribute("headUrl", headUrl);
        m.setAttribute("realName", "李四");
        m.setAttribute("userType", 1);
        deliver(m);

        // stored: the sender's contact updated, the message saved unread
        Contact contact = new Select().from(Contact.class).where("uid = ?", "" + li).executeSingle();
        // The head URL from the message attribute is expected to overwrite the one on the sender's
        // Contact row.
        assertEquals(headUrl, contact.headUrl);
        // executeSingle is enough here because this is the first message stored in the test.
        Commnication saved = new Select().from(Commnication.class).executeSingle();
        assertEquals("医生，我头疼", saved.messsage);
        assertEquals("" + li, saved.fromId);
        assertEquals("" + doctor, saved.toId);
        assertFalse(saved.isRead);
        // notified with sound and vibration; the notification opens the chat with the patient
        Notification n = notifications().getNotification(1);
        // Both default bits are set while the settings allow sound and vibration; after both boxes
        // are unticked below, the same field must be 0.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
        assertEquals("李四 | 医生，我头疼 | .easemob.activity.ChatActivity {userId=" + li + ", userType=1}", notification());
        // shown: the main screen's point, the conversations tab
        assertTrue(shown(main, R.id.iv_commnication_point));
        click(main, R.id.fl_commnication);
        assertTrue(shown(main, R.id.iv_patient));
        assertEquals(Arrays.asList("1 李四 医生，我头疼"), rows(main, R.id.lv_patients));

        // sound and vibration turned off in the settings
        click(main, R.id.fl_mine);
        click(main, R.id.ll_setting);
        // Each settings screen is started from the intent the previous one recorded, as the app
        // would have launched it.
        SettingActivity_ setting = start(SettingActivity_.class, next(main));
        click(setting, R.id.ll_message_reminder);
        SystemSettingActivity_ system = start(SystemSettingActivity_.class, next(setting));
        // Unticking ring and shake is what turns the next notification's defaults to 0.
        click(system, R.id.cb_ring);
        click(system, R.id.cb_shake);
        // a picture in a group
        EMGroup group = EMGroupManager.getInstance().createPrivateGroup("会诊群", "", new String[]{"" + wang});
        EMMessage picture = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
        picture.setFrom("" + wang);
        picture.setTo(group.getGroupId());
        picture.setChatType(EMMessage.ChatType.GroupChat);
        picture.addBody(new ImageMessageBody(System.getProperty("movingdoctor.server") + "/upload/x.jpg"));
        picture.setAttribute("headUrl", "");
        picture.setAttribute("realName", "王医生");
        picture.setAttribute("userType", 2);
        deliver(picture);
        assertEquals(0, notifications().getNotification(1).defaults);
        // A group message opens the chat with chatType=2 and the groupId, not a userId, and shows
        // a fixed title and a picture label instead of text.
        assertEquals("群聊 | [图片] | .easemob.activity.ChatActivity {chatType=2, groupId=" + group.getGroupId() + "}", notification());
        List<Commnication> all = new Select().from(Commnication.class).execute();
        // Index 1 is the second stored row, the picture, relying on rows coming back in insertion
        // order.
        assertEquals(System.getProperty("movingdoctor.server") + "/upload/x.jpg", all.get(1).bitmapUrl);
        // a business card from a sender not yet in the contacts; and the doctor's own message coming back is not notified
        int zhao = store.addDoctor("赵医生", "13800000003", "123456");
        EMMessage card = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        card.setFrom("" + zhao);
        card.setTo("" + doctor);
        // The body is a card marker followed by JSON about the shared contact; the notification
        // shows the card label instead of that raw text.
        card.addBody(new TextMessageBody("#*card*#:{\"uid\":\"" + li + "\",\"realname\":\"李四\",\"headUrl\":\"\"}"));
        card.setAttribute("headUrl", "");
        card.setAttribute("realName", "赵医生");
        card.setAttribute("userType", 2);
        deliver(card);
        assertEquals("赵医生 | [名片] | .easemob.activity.ChatActivity {userId=" + zhao + ", userType=2}", notification());
        // The count is taken before the doctor's own message, which is then expected to add no
        // notification.
        int shownSoFar = notifications().size();
        EMMessage own = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        own.setFrom("" + doctor);
        own.setTo("" + li);
        own.addBody(new TextMessageBody("自己发的"));
        deliver(own);
        assertEquals(shownSoFar, notifications().size());
    }

    @Test
    public void systemTipsHaveTheirEffects() throws Exception {
        // Snapshot of the workstation counters from setup, so the checks at the end can expect
        // each one to be exactly one higher.
        WorkBench counts = new WorkBench();
        assertFalse(shown(main, R.id.iv_contact_point));
        // friend requests: counted, the contacts tab's point, the notification opens the list to confirm
        tip(1, "uid", 101, "userType", 1, "ftype", 1, "realname", "孙七");
        assertEquals("孙七 | 孙七(患者)想添加你为好友 | .ui.NewPatientActivity_", notification());
        tip(1, "uid", 102, "userType", 1, "ftype", 2, "realname", "钱八");
        assertEquals("钱八 | 钱八(患者)想添加你为好友 | .ui.MyPatientActivity_", notification());
        // The attributes are given in a different order here, which works because the service
        // reads them by name.
        tip(1, "uid", 103, "userType", 2, "realname", "吴医生", "ftype", 1);
        assertEquals("吴医生 | 吴医生(医生)想添加你为好友 | .ui.NewPeerActivity_", notification());
        // Each of the three requests is expected to raise a different waiting count, each by one.
        assertEquals(1, Global.getWaitCount().selfCount);
        assertEquals(1, Global.getWaitCount().recommendCount);
        assertEquals(1, Global.getWaitCount().doctorCount);
        assertTrue(shown(main, R.id.iv_contact_point));
        // accepted in the patient's app: the new friend joins the contacts
        int zhou = store.addPatient("周八", "13900000009");
        // The request is made in the store and answered through the API, so the acceptance reaches
        // the doctor through the server rather than through a hand-made tip.
        store.requestFriend(doctor, zhou);
        otherApp("relationship/checkFriend", "token=" + store.login(zhou) + "&uid=" + doctor + "&status=1");
        assertEquals("周八 | 周八(患者)已经添加你为好友 | -", notification());
        // The Contact row may arrive after the notification, so it is waited for.
        waitFor(() -> new Select().from(Contact.class).where("uid = ?", "" + zhou).executeSingle() != null);
        Contact added = new Select().from(Contact.class).where("uid = ?", "" + zhou).executeSingle();
        assertEquals("周八", added.realname);
        assertEquals(1, added.userType);
        // userid on a Contact holds the logged-in doctor's id, not the friend's.
        assertEquals("" + doctor, added.userid);
        // refused; removed (no notification, the contact goes)
        tip(12, "uid", 104, "userType", 2, "realname", "郑医生");
        assertEquals("郑医生 | 郑医生(医生)拒绝添加你为好友 | -", notification());
        int before = notifications().size();
        // Removing a friend posts nothing; the notification count is unchanged and wang's Contact
        // row is gone.
        tip(13, "uid", wang);
        assertEquals(before, notifications().size());
        assertNull(new Select().from(Contact.class).where("uid = ?", "" + wang).executeSingle());

        // schedule, appointment, consultation invites and answers, reminders, notices, VIP applications
        tip(3, "title", "科室例会", "remark", "三楼会议室");
        assertEquals("科室例会 | 备注:三楼会议室 | -", notification());
        tip(4, "realname", "李四");
        assertEquals("李四 | 李四(患者)向你申请了预约 | .ui.PatientActivity_ {type=4}", notification());
        tip(7, "doctor", "王医生", "patient", "李四");
        assertEquals("王医生 | 王医生(医生)邀请你一起会诊李四(患者)的预约 | .ui.ConsultationActivity_", notification());
        tip(8, "doctor", "王医生");
        assertEquals("王医生 | 王医生(医生)确认了你的会诊邀请 | -", notification());
        tip(9, "doctor", "王医生", "rejectNote", "出差");
        assertEquals("王医生(医生)婉拒了你的会诊邀请 | 原因:出差 | -", notification());
        tip(19, "msgTips", "王医生取消了会诊邀请");
        assertEquals("取消会诊邀请 | 王医生取消了会诊邀请 | -", notification());
        tip(10, "patient", "李四", "remark", "按时吃药");
        assertEquals("你提醒了李四(患者) | 备注:按时吃药 | .ui.RemindPatientActivity_", notification());
        tip(11, "realname", "李四", "contents", "已按时吃药", "status", 1);
        assertEquals("李四 | 已按时吃药 | -", notification());
        tip(14, "title", "系统升级通知");
        assertEquals("系统通知 | 系统升级通知 | .ui.SystemMsgActivity_", notification());
        tip(15, "realname", "李四");
        assertEquals("申请会员 | 李四向你申请会员服务 | .ui.VipServiceActivity_ {isFlag=true, type=15}", notification());
        // Type 5 with no attributes still gets a fixed title and text.
        tip(5);
        assertEquals("系统消息 | 预约确认 | -", notification());
        // the workstation's counters and the main screen's point
        assertEquals(counts.reservations + 1, Global.getGetWorkBenchData().getReservationCount());
        assertEquals(counts.invites + 1, Global.getGetWorkBenchData().getInviteCount());
        assertEquals(counts.tips + 1, Global.getGetWorkBenchData().getTipsPatientCount());
        assertEquals(counts.notices + 1, Global.getGetWorkBenchData().getNotice());
        assertEquals(counts.vip + 1, Global.getGetWorkBenchData().getVipApplyCount());
        assertTrue(shown(main, R.id.iv_workstation_point));
        assertTrue(shown(main, R.id.iv_point));
        // system tips are not chats: no point on the conversations tab
        assertFalse(shown(main, R.id.iv_commnication_point));
    }

    /** The workstation's counters as the server gave them. */
    private static class WorkBench {
        /**
         * Plain ints copied once, so they keep the values from setup even after the service
         * changes the shared workstation data.
         */
        final int reservations, invites, tips, notices, vip;

        WorkBench() {
            // Relies on setup having waited for the workstation data; without it this would be
            // null.
            GetWorkBenchData d = Global.getGetWorkBenchData();
            reservations = d.getReservationCount();
            invites = d.getInviteCount();
            tips = d.getTipsPatientCount();
            notices = d.getNotice();
            vip = d.getVipApplyCount();
        }
    }
}
