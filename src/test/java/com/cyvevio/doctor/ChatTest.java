package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Contact;

import com.activeandroid.query.Select;
import com.cyvevio.doctor.adapter.CommnicationListViewAdapter;
import com.cyvevio.doctor.easemob.activity.ChatActivity;
import com.cyvevio.doctor.service.MyService;
import com.cyvevio.doctor.ui.*;
import com.cyvevio.doctor.utils.Global;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/** Jobs of the chat: the conversations tab, chatting, starting chats and groups, the group screens nobody opens. */
public class ChatTest extends JobTest {
    /**
     * User ids of the two patients (li, zhao) and the two peer doctors (wang, liu).
     */
    protected int li, zhao, wang, liu;
    protected MainActivity_ main;

    /**
     * A doctor with two patients and two peers as friends, on the main screen, which started MyService: logged into
     * chat, with the friends in the Contact table.
     */
    @Before
    public void friends() {
        logIn();
        li = store.addPatient("李四", "13900000002");
        zhao = store.addPatient("赵六", "13900000003");
        wang = store.addDoctor("王医生", "13800000002", "123456");
        liu = store.addDoctor("刘医生", "13800000003", "123456");
        for (int f : new int[]{li, zhao, wang, liu}) store.befriend(doctor, f);
        main = start(MainActivity_.class);
        // Robolectric only records started services. The test builds MyService from the recorded
        // intent and runs its create and start command itself.
        Robolectric.buildService(MyService.class, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // Chat login and contact sync run in the background. Four is the number of friends made
        // above.
        waitFor(() -> Global.getIsLogin() && new Select().from(Contact.class).execute().size() == 4);
    }

    /** The chat server pushes a message from a friend (as their app sends it) or, with group set, in a group. */
    static EMMessage receive(int from, String group, String text) {
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        // Chat users are addressed by their numeric uid as a string.
        m.setFrom("" + from);
        m.setTo(group != null ? group : EMChatManager.getInstance().getCurrentUser());
        if (group != null) m.setChatType(EMMessage.ChatType.GroupChat);
        m.addBody(new TextMessageBody(text));
        // Every incoming message carries these attributes; here they are left empty or fixed.
        m.setAttribute("headUrl", "");
        m.setAttribute("realName", "");
        m.setAttribute("userType", 1);
        EMChatManager.getInstance().receiveMessage(m);
        // Lets listeners and UI updates run before the caller asserts.
        settle();
        return m;
    }

    static void clickIn(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    @Test
    public void conversationsTabListsChatsNewestFirstWithUnreadCounts() throws Exception {
        // The group must exist before a message addressed to it arrives.
        EMGroup group = EMGroupManager.getInstance().createPrivateGroup("会诊群", "", new String[]{"" + wang});
        receive(zhao, null, "医生您好");
        receive(wang, null, "明天会诊");
        receive(wang, group.getGroupId(), "大家好");
        receive(li, null, "我头疼");
        receive(li, null, "还发烧");
        assertTrue(shown(main, R.id.iv_commnication_point));

        click(main, R.id.fl_commnication);
        // Rows read "unread name last message". li's two messages give the count 2 and make li the
        // newest. Peer and group messages go to their own lists.
        assertEquals(Arrays.asList("2 李四 还发烧", "1 赵六 医生您好"), rows(main, R.id.lv_patients));
        assertTrue(shown(main, R.id.iv_patient) && shown(main, R.id.iv_peer) && shown(main, R.id.iv_group));
        click(main, R.id.ll_peer);
        assertEquals(Arrays.asList("1 王医生 明天会诊"), rows(main, R.id.lv_doctors));
        click(main, R.id.ll_group);
        assertEquals(Arrays.asList("1 会诊群 大家好"), rows(main, R.id.lv_groupss));

        // a row opens the chat; reading it clears the unread count, the tab's point and the group's
        pick(main, R.id.lv_groupss, "会诊群");
        ChatActivity chat = open(main, ChatActivity.class);
        assertEquals("会诊群", text(chat, R.id.name));
        chat.finish();
        settle();
        // Once the chat has been read, the row drops its unread count and the group's point goes
        // out.
        assertEquals(Arrays.asList("会诊群 大家好"), rows(main, R.id.lv_groupss));
        assertFalse(shown(main, R.id.iv_group));
        click(main, R.id.ll_patient);
        pick(main, R.id.lv_patients, "李四");
        Intent intent = next(main);
        assertEquals("" + li, intent.getStringExtra("userId"));
        // Patients open the chat with userType 1.
        assertEquals(1, intent.getIntExtra("userType", 0));

        // the session expired: the tab's status change leads back to login
        store.user(doctor).token = null;
        click(main, R.id.tv_status);
        clickIn(popup(), R.id.ll_busy);
        waitFor(() -> "登录过期，请重新登录".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity_.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void chatWithAPatient() {
        receive(li, null, "我头疼");
        click(main, R.id.fl_commnication);
        pick(main, R.id.lv_patients, "李四");
        ChatActivity chat = open(main, ChatActivity.class);
        assertEquals("李四", text(chat, R.id.name));
        assertEquals(Arrays.asList("我头疼"), rows(chat, R.id.list));
        assertEquals(0, EMChatManager.getInstance().getConversation("" + li).getUnreadMsgCount());
        assertFalse(shown(main, R.id.iv_commnication_point));

        // text; an empty one is not sent
        click(chat, R.id.btn_send);
        type(chat, R.id.et_sendmessage, "多喝水，按时吃药");
        click(chat, R.id.btn_send);
        // The box must be cleared once a message is sent.
        assertEquals("", text(chat, R.id.et_sendmessage));
        // a quick reply fills the box
        click(chat, R.id.btn_more);
        click(chat, R.id.iv_quick_reply);
        QuickReplyActivity_ replies = open(chat, QuickReplyActivity_.class);
        // The first entry of the app's quick-reply array.
        String reply = chat.getResources().getStringArray(R.array.reply)[0];
        pick(replies, R.id.lv_reply, reply);
        back(replies);
        assertEquals(reply, text(chat, R.id.et_sendmessage));
        click(chat, R.id.btn_send);
        // a colleague's business card
        click(chat, R.id.iv_business_card);
        ChooseBusinessCardActivity_ cards = open(chat, ChooseBusinessCardActivity_.class);
        pick(cards, R.id.lv_peer, "刘医生");
        back(cards);
        assertEquals(Arrays.asList("我头疼", "多喝水，按时吃药", reply, "[名片] 刘医生"), rows(chat, R.id.list));
        EMMessage card = EMChatManager.getInstance().getConversation("" + li).getLastMessage();
        // A card travels as a text message: this prefix followed by JSON holding the colleague's
        // uid. The list shows it as "[名片] name".
        assertTrue(((TextMessageBody) card.getBody()).getMessage().startsWith("#*card*#:{"));
        assertTrue(((TextMessageBody) card.getBody()).getMessage().contains("\"uid\":\"" + liu + "\""));
        assertEquals("" + doctor, card.getFrom());

        // the patient answers while the chat is open: shown, and read at once
        receive(li, null, "谢谢医生");
        // Index 4 comes right after the four earlier rows.
        assertEquals("谢谢医生", rows(chat, R.id.list).get(4));
        assertEquals(0, EMChatManager.getInstance().getConversation("" + li).getUnreadMsgCount());

        // the patient's medical records
        store.addPatientBook(li, "高血压", "2014年确诊");
        click(chat, R.id.tv_medical_records);
        CaseHistoryActivity_ records = open(chat, CaseHistoryActivity_.class);
        assertEquals("" + li, records.getIntent().getStringExtra("uid"));
        waitFor(() -> rows(records, R.id.lv_patientbook).size() == 1);
        assertTrue(rows(records, R.id.lv_patientbook).get(0).contains("高血压"));
        // a message that comes while the records cover the chat stays unread until the chat is shown again
        android.app.Instrumentation instrumentation = new android.app.Instrumentation();
        // While paused, the chat counts as not on screen. An incoming message then stays unread
        // and relights the tab's point.
        instrumentation.callActivityOnPause(chat);
        receive(li, null, "还有点头晕");
        assertEquals(1, EMChatManager.getInstance().getConversation("" + li).getUnreadMsgCount());
        assertTrue(shown(main, R.id.iv_commnication_point));
        instrumentation.callActivityOnResume(chat);
        assertEquals("还有点头晕", rows(chat, R.id.list).get(5));
        assertEquals(0, EMChatManager.getInstance().getConversation("" + li).getUnreadMsgCount());
    }

    /**
     * Writes an 8×8 PNG to the same cache path on every call, overwriting the last one.
     */
    private File picture() throws Exception {
        File file = new File(app().getCacheDir(), "x.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void sendPicturesToAPeer() throws Exception {
        // a colleague's file (from the contacts tab) → send a message
        DoctorFilesActivity_ files = start(DoctorFilesActivity_.class, new Intent(app(), DoctorFilesActivity_.class)
                .putExtra("uid", "" + wang).putExtra("userType", 2));
        click(files, R.id.btn_send_msg);
        ChatActivity chat = open(files, ChatActivity.class);
        assertEquals("王医生", text(chat, R.id.name));
        // The medical-records link is shown only for patients, never for a peer (userType 2).
        assertFalse(shown(chat, R.id.tv_medical_records));
        click(chat, R.id.btn_more);
        // from the gallery: uploaded, then sent as a picture message
        click(chat, R.id.iv_pic);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery result is handed over as a file URI.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        EMConversation conversation = EMChatManager.getInstance().getConversation("" + wang);
        waitFor(() -> conversation.getAllMessages().size() == 1);
        assertEquals(1, store.images.size());
        String url = ((ImageMessageBody) conversation.getLastMessage().getBody()).getRemoteUrl();
        // The message is sent only after the upload, so its URL points at the test server's upload
        // path.
        assertTrue(url, url.startsWith(System.getProperty("movingdoctor.server") + "/upload/"));
        assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
        // from the camera
        click(chat, R.id.iv_takephoto);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs, so the test puts a picture at the EXTRA_OUTPUT path the chat asked for.
        picture().renameTo(new File(output.getPath()));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> conversation.getAllMessages().size() == 2);
        assertEquals(2, store.images.size());

        // a picture the server refuses (an empty file) is not sent
        File empty = new File(app().getCacheDir(), "empty.jpg");
        // A zero-byte file, which the upload refuses.
        new FileOutputStream(empty).close();
        click(chat, R.id.iv_pic);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(empty)));
        waitFor(() -> "图片发送失败".equals(toast()));
        assertEquals(2, conversation.getAllMessages().size());

        // logged in elsewhere while chatting: the chat closes with the main screen, back to login
        EMChatManager.getInstance().disconnect("conflict");
        settle();
        assertEquals("账号在别处登录，被迫下线", "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(chat.isFinishing() && main.isFinishing());
    }

    @Test
    public void startAChatFromMyContacts() {
        click(main, R.id.fl_commnication);
        click(main, R.id.iv_add);
        clickIn(popup(), R.id.ll_sessionn);
        AddChatActivity add = open(main, AddChatActivity.class);
        // Rows are "initial name", sorted by the initial: L before Z, and L before W.
        assertEquals(Arrays.asList("L 李四", "Z 赵六"), rows(add, R.id.lv_patient));
        assertEquals(Arrays.asList("L 刘医生", "W 王医生"), rows(add, R.id.lv_peer));
        pick(add, R.id.lv_patient, "赵六");
        // The picker closes as it opens the chat.
        assertTrue(add.isFinishing());
        ChatActivity chat = open(add, ChatActivity.class);
        assertEquals("赵六", text(chat, R.id.name));
        assertTrue(shown(chat, R.id.tv_medical_records));
        type(chat, R.id.et_sendmessage, "复诊时间到了");
        click(chat, R.id.btn_send);
        chat.finish();
        settle();
        assertEquals(Arrays.asList("赵六 复诊时间到了"), rows(main, R.id.lv_patients));
    }

    @Test
    public void createAGroupThenAddMembers() throws Exception {
        click(main, R.id.fl_commnication);
        click(main, R.id.iv_add);
        clickIn(popup(), R.id.ll_group_chat);
        AddGroupActivity add = open(main, AddGroupActivity.class);
        click(add, R.id.btn_add);
        assertEquals("请选择群成员", toast());
        pick(add, R.id.lv_patient, "李四");
        click(add, R.id.ll_peer);
        pick(add, R.id.lv_peer, "王医生");
        // The button counts the members chosen across both lists.
        assertEquals("确定(2)", text(add, R.id.btn_add));
        click(add, R.id.btn_add);
        View name = popup();
        clickIn(name, R.id.tv_ok);
        assertEquals("请输入群名!", toast());
        ((TextView) name.findViewById(R.id.et_content)).setText("高血压随访群");
        clickIn(name, R.id.tv_ok);
        waitFor(add::isFinishing);
        assertEquals("成功创建群组", toast());
        ChatActivity chat = open(add, ChatActivity.class);
        assertEquals("高血压随访群", text(chat, R.id.name));
        String groupId = chat.getIntent().getStringExtra("groupId");
        EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
        // Members are expected as owner, then the peer, then the patient, although the patient was
        // picked first.
        assertEquals(Arrays.asList("" + doctor, "" + wang, "" + li), group.getMembers());

        // add a member: the colleagues and patients not yet in it are offered
        click(chat, R.id.container_to_group);
        ChooseGroupMemberActivity choose = open(chat, ChooseGroupMemberActivity.class);
        // Only contacts not yet in the group are offered.
        assertEquals(Arrays.asList("L 刘医生"), rows(choose, R.id.lv_peer));
        assertEquals(Arrays.asList("Z 赵六"), rows(choose, R.id.lv_patient));
        pick(choose, R.id.lv_peer, "刘医生");
        click(choose, R.id.btn_add);
        back(choose);
        assertEquals("已添加1位群成员", toast());
        assertEquals(Arrays.asList("" + doctor, "" + wang, "" + li, "" + liu), group.getMembers());

        type(chat, R.id.et_sendmessage, "请大家按时复诊");
        click(chat, R.id.btn_send);
        assertEquals(EMMessage.ChatType.GroupChat, EMChatManager.getInstance().getConversation(groupId).getLastMessage().getChatType());
        chat.finish();
        settle();
        // the group in the conversations tab and in the contacts tab
        click(main, R.id.ll_group);
        assertEquals(Arrays.asList("高血压随访群 请大家按时复诊"), rows(main, R.id.lv_groupss));
        click(main, R.id.fl_contact);
        click(main, R.id.ll_group);
        assertTrue(rows(main, R.id.lv_groups).toString(), rows(main, R.id.lv_groups).toString().contains("高血压随访群"));
    }

    @Test
    public void theGroupScreensNothingOpens() {
        GroupChatActivity_ group = start(GroupChatActivity_.class);
        click(group, R.id.btn_sure);
        com.cyvevio.doctor.ui.ChatActivity_ chat = open(group, com.cyvevio.doctor.ui.ChatActivity_.class);
        assertFalse(shown(chat, R.id.ll_menu));
        click(chat, R.id.iv_menu);
        assertTrue(shown(chat, R.id.ll_menu));
        click(chat, R.id.iv_menu);
        assertFalse(shown(chat, R.id.ll_menu));
        click(chat, R.id.iv_quick_reply);
        assertEquals(QuickReplyActivity_.class.getName(), next(chat).getComponent().getClassName());
        click(chat, R.id.iv_chat);
        QunChatActivity_ qun = open(chat, QunChatActivity_.class);
        click(qun, R.id.btn_delete);
        assertEquals("删除并退出", toast());
        assertTrue(qun.isFinishing());
        click(chat, R.id.tv_back);
        assertTrue(chat.isFinishing());
        click(group, R.id.tv_back);
        assertTrue(group.isFinishing());
    }
    @Test
    public void aVoiceMessageShowsInTheChat() {
        EMMessage voice = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
        voice.setFrom("" + li);
        voice.setTo(EMChatManager.getInstance().getCurrentUser());
        voice.addBody(new VoiceMessageBody(server.base() + "/upload/v.amr"));
        voice.setAttribute("headUrl", "");
        voice.setAttribute("realName", "");
        voice.setAttribute("userType", 1);
        EMChatManager.getInstance().receiveMessage(voice);
        receive(li, null, "听到了吗");
        click(main, R.id.fl_commnication);
        pick(main, R.id.lv_patients, "李四");
        ChatActivity chat = open(main, ChatActivity.class);
        assertEquals(Arrays.asList("[语音]", "听到了吗"), rows(chat, R.id.list));
    }

    /** 30 more patients and peers, one with no name yet, in an order where a sort that ranks the empty name beside everyone fails. */
    @Test
    public void aContactWithoutANameKeepsTheContactListsOpen() throws Exception {
        // Each character of order picks a surname by its place in letters, and '_' gives an empty
        // name. The index is appended so every name differs. The loop makes 30 contacts per type,
        // with uids 1000+i and 2000+i.
        String order = "rkhpt_qqhrdytkxedmpypqfahhhpqr", letters = "adefhkmpqrtxy", surnames = "安邓鄂冯黄孔马潘钱任唐徐杨";
        for (int type = 1; type <= 2; type++)
            for (int i = 0; i < order.length(); i++) {
                Contact c = new Contact();
                c.uid = "" + (1000 * type + i);
                c.realname = order.charAt(i) == '_' ? "" : surnames.charAt(letters.indexOf(order.charAt(i))) + "" + i;
                c.userType = type;
                c.userid = "" + doctor;
                c.save();
            }
        AddChatActivity add = start(AddChatActivity.class);
        List<String> patients = rows(add, R.id.lv_patient);
        // The 30 added contacts plus the two friends of that type.
        assertEquals(32, patients.size());
        // The nameless contact comes first, under "#", ahead of every lettered name.
        assertEquals("#", patients.get(0));
        assertTrue(patients.get(1), patients.get(1).startsWith("A 安"));
        assertEquals(32, rows(add, R.id.lv_peer).size());
        ChooseBusinessCardActivity_ cards = start(ChooseBusinessCardActivity_.class);
        assertEquals(32, rows(cards, R.id.lv_peer).size());
        assertEquals(32, rows(start(AddGroupActivity.class), R.id.lv_patient).size());
        // A group with no members, so every contact is offered.
        String group = EMGroupManager.getInstance().createPrivateGroup("随访群", "", new String[0]).getGroupId();
        ChooseGroupMemberActivity choose = start(ChooseGroupMemberActivity.class, new Intent(app(), ChooseGroupMemberActivity.class).putExtra("groupId", group));
        assertEquals(32, rows(choose, R.id.lv_patient).size());
        click(main, R.id.fl_contact);
        // The contacts tab must still list its rows after the nameless contact was added.
        assertTrue(rows(main, R.id.lv_patient).contains("Z 赵六"));
    }

    @Test
    public void theLetterOverlayGoesWithItsScreen() {
        for (Class<? extends Activity> cls : Arrays.<Class<? extends Activity>>asList(AddChatActivity.class, ChooseBusinessCardActivity_.class)) {
            // setup runs the screen through create, start and resume.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
            ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf(c.get().getWindowManager());
            // The letter overlay is a TextView added straight to the window manager, outside the
            // screen's own views.
            assertTrue(wm.getViews().stream().anyMatch(v -> v instanceof TextView));
            click(c.get(), R.id.tv_back);
            c.pause().stop().destroy();
            // Once the screen is destroyed, no overlay may be left in the window manager.
            assertFalse(cls.getSimpleName(), wm.getViews().stream().anyMatch(v -> v instanceof TextView));
        }
    }

    @Test
    public void aSecondVoiceMessageStopsTheFirst() throws Exception {
        File[] voices = {new File(app().getCacheDir(), "a.amr"), new File(app().getCacheDir(), "b.amr")};
        for (File f : voices) {
            new FileOutputStream(f).close();
            // ShadowMediaPlayer plays only sources with registered info. A 60000 ms length keeps
            // the first voice still playing when the second starts.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        CommnicationListViewAdapter adapter = new CommnicationListViewAdapter(main, 0, new java.util.ArrayList<>());
        // The adapter keeps its player private, so reflection reads the current one.
        java.lang.reflect.Field player = CommnicationListViewAdapter.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        adapter.playVoice(voices[0].getPath());
        android.media.MediaPlayer first = (android.media.MediaPlayer) player.get(adapter);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        adapter.playVoice(voices[1].getPath());
        // END means the first player was released before the second was created.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((android.media.MediaPlayer) player.get(adapter)).getState());
    }
}
