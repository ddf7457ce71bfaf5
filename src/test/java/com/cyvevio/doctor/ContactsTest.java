/*
 * Exercises the contacts features through their screens against the in-memory store. Covered are
 * the contacts tab with its patient, peer and group lists; friend requests accepted or ignored
 * from the contacts and chat tabs; a peer's profile with follow, message and delete; the VIP
 * patient list; and the add-friend, scanned-card and follow-up screens. Most tests seed users,
 * friendships, requests or records, sometimes run MyService so the local Contact table mirrors the
 * server's friends, then drive the UI. They check rows, toasts, dialogs, started intents and store
 * state. Failure tests make the server go down or reply with an error page or an empty body. They
 * check that lists are emptied rather than left stale, that nothing crashes, and that an expired
 * token leads to login. The last two tests attach the older contacts fragment to the main screen's
 * frame.
 */
package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.Store;

import cn.britenor.android.library.movingdoctor.entity.Contact;

import com.activeandroid.query.Select;
import com.cyvevio.doctor.service.MyService;
import com.cyvevio.doctor.ui.*;
import com.cyvevio.doctor.utils.Global;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Issue 12: the contacts tab, friend requests, a peer's profile, the doctors I follow, my VIP patients. */
public class ContactsTest extends JobTest {

    // ---- helpers -------------------------------------------------------------------------------

    /** MyService logged into chat: fills the Contact table from getFriends. */
    void startService(int friends) {
        // The service is created and given one start command with no flags, which sets off its
        // friend-list load.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        // Waits until the Contact table holds exactly the given number of rows for the logged-in
        // doctor. Callers must pass the number of friends they seeded, or the condition never
        // becomes true.
        waitFor(() -> new Select().from(Contact.class).where("userid = ?", doctor).execute().size() == friends);
    }

    static boolean isContact(String uid) {
        // Matches on the uid column alone, not on which doctor owns the row, so any Contact row
        // for that uid counts.
        return new Select().from(Contact.class).where("uid = ?", uid).executeSingle() != null;
    }

    // ---- job 1 ---------------------------------------------------------------------------------

    @Test
    public void contactsTabListsFriendsByPinyinWithTheLetterBar() throws Exception {
        logIn();
        int zhao = store.addPatient("赵六", "13900000003"), li = store.addPatient("李四", "13900000002"),
                an = store.addPatient("安娜", "13900000005"), wang = store.addDoctor("王医生", "13800000002", "123456");
        for (int f : new int[]{zhao, li, an, wang}) store.befriend(doctor, f);
        // The fifth patient only sends a request and is not a friend. That is why four contacts
        // are awaited, and why one self-recommended request shows up below.
        store.requestFriend(store.addPatient("孙七", "13900000004"), doctor);
        startService(4);
        // The group is created through the chat SDK with the friend doctor as member; it is what
        // the groups list shows later.
        EMGroup group = EMGroupManager.getInstance().createPrivateGroup("心内科讨论组", "", new String[]{"" + wang});
        ActivityController<MainActivity_> c = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = c.get();
        // The request counts load in the background, and the request dots and counts checked below
        // depend on them.
        waitFor(() -> Global.getWaitCount() != null);
        click(main, R.id.fl_contact);
        // Three fixed entry rows come first, then the patient friends sorted by the pinyin of
        // their names, each prefixed with its initial; the doctor friend is not in this list.
        assertEquals(java.util.Arrays.asList("新的患者(医生推荐)", "新的患者(自我推荐)", "患者会员", "A 安娜", "L 李四", "Z 赵六"),
                rows(main, R.id.lv_patient));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_patient).getVisibility());
        // Both request dots show because one friend request is still pending.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_contact_point).getVisibility());
        assertEquals(1, Global.getWaitCount().selfCount);

        // the letter bar: touching Z jumps to 赵六 and shows Z over the list
        View bar = main.findViewById(R.id.mlv_patient);
        assertTrue(bar.getHeight() > 0);
        // 26.5/27 of the height is the middle of the last of 27 equal bands, which the assertion
        // below expects to be Z.
        float y = bar.getHeight() * 26.5f / 27;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        TextView overlay = null;
        // The letter overlay is added to the window manager, not to the activity's views, so it is
        // found as the last visible TextView among the window's views.
        for (View v : ((ShadowWindowManagerImpl) shadowOf(main.getWindowManager())).getViews())
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) overlay = (TextView) v;
        assertEquals("Z", overlay.getText().toString());
        // Position 5 is the friend whose name starts with Z: the three entry rows take 0 to 2,
        // then A at 3, L at 4 and Z at 5.
        assertEquals(5, ((ListView) main.findViewById(R.id.lv_patient)).getSelectedItemPosition());

        pick(main, R.id.lv_patient, "李四");
        Intent file = next(main);
        assertEquals(PatientFilesActivity_.class.getName(), file.getComponent().getClassName());
        // The file screen receives the patient's uid as a string extra, not an int.
        assertEquals("" + li, file.getStringExtra("uid"));
        pick(main, R.id.lv_patient, "新的患者(自我推荐)");
        assertEquals(NewPatientActivity_.class.getName(), nextClass(main));
        pick(main, R.id.lv_patient, "新的患者(医生推荐)");
        assertEquals(MyPatientActivity_.class.getName(), nextClass(main));
        pick(main, R.id.lv_patient, "患者会员");
        assertEquals(VIPPatientListActivity_.class.getName(), nextClass(main));

        click(main, R.id.ll_peer);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_peer_list).getVisibility());
        // The peers list has one entry row followed by the doctor friend under the initial W.
        assertEquals(java.util.Arrays.asList("新的同行", "W 王医生"), rows(main, R.id.lv_peer));
        pick(main, R.id.lv_peer, "王医生");
        Intent peer = next(main);
        assertEquals(DoctorFilesActivity_.class.getName(), peer.getComponent().getClassName());
        assertEquals("" + wang, peer.getStringExtra("uid"));
        pick(main, R.id.lv_peer, "新的同行");
        assertEquals(NewPeerActivity_.class.getName(), nextClass(main));

        click(main, R.id.ll_group);
        assertEquals(java.util.Arrays.asList("心内科讨论组"), rows(main, R.id.lv_groups));
        pick(main, R.id.lv_groups, "心内科讨论组");
        Intent chat = next(main);
        assertEquals(com.cyvevio.doctor.easemob.activity.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group.getGroupId(), chat.getStringExtra("groupId"));
        // The group chat is opened with the group id and chatType 2; a one-to-one chat later gets
        // a userId extra instead.
        assertEquals(2, chat.getIntExtra("chatType", 0));
    }

    // ---- job 2 ---------------------------------------------------------------------------------

    @Test
    public void friendRequestsFromTheContactsTabAreAcceptedOrIgnored() {
        logIn();
        int sun = store.addPatient("孙七", "13900000004"), zhou = store.addPatient("周八", "13900000006"),
                wu = store.addPatient("吴九", "13900000007"), qian = store.addDoctor("钱医生", "13800000003", "123456"),
                zheng = store.addDoctor("郑医生", "13800000004", "123456");
        store.requestFriend(sun, doctor);
        store.requestFriend(zhou, doctor);
        store.recommendPatient(wu, doctor);
        // There are two self-sent patient requests, one patient recommended by a doctor and one
        // peer request, which feed three different entry screens.
        store.requestFriend(qian, doctor);
        ActivityController<MainActivity_> c = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = c.get();
        waitFor(() -> Global.getWaitCount() != null);
        click(main, R.id.fl_contact);

        pick(main, R.id.lv_patient, "新的患者(自我推荐)");
        NewPatientActivity_ self = open(main, NewPatientActivity_.class);
        // Each request row shows the name followed by the labels of its pass and ignore buttons.
        assertEquals(java.util.Arrays.asList("孙七 通过 忽略", "周八 通过 忽略"), rows(self, R.id.lv_self_patient));
        clickInRow(self, R.id.lv_self_patient, "孙七", R.id.btn_pass);
        waitFor(() -> isContact("" + sun));
        assertEquals("操作成功", toast());
        assertTrue(store.isFriend(doctor, sun));
        // Passing one of the two self-sent requests lowers the count from 2 to 1.
        assertEquals(1, Global.getWaitCount().selfCount);
        clickInRow(self, R.id.lv_self_patient, "周八", R.id.btn_ignore);
        assertFalse(store.isFriend(doctor, zhou));
        assertTrue(store.requests.isEmpty() || store.requests.stream().noneMatch(r -> r.from == zhou));
        // Ignoring the last remaining request closes the screen.
        assertTrue(self.isFinishing());

        pick(main, R.id.lv_patient, "新的患者(医生推荐)");
        MyPatientActivity_ recommended = open(main, MyPatientActivity_.class);
        clickInRow(recommended, R.id.lv_doctor_patient, "吴九", R.id.btn_pass);
        waitFor(() -> isContact("" + wu));
        assertTrue(store.isFriend(doctor, wu));
        // The only recommendation is passed, so the recommended count reaches 0.
        assertEquals(0, Global.getWaitCount().recommendCount);

        click(main, R.id.ll_peer);
        pick(main, R.id.lv_peer, "新的同行");
        NewPeerActivity_ peers = open(main, NewPeerActivity_.class);
        assertEquals(java.util.Arrays.asList("钱医生 通过 忽略"), rows(peers, R.id.lv_peer));
        clickInRow(peers, R.id.lv_peer, "钱医生", R.id.btn_pass);
        waitFor(() -> isContact("" + qian));
        assertTrue(store.isFriend(doctor, qian));
        // With the peer request passed too, no requests remain and the total count is 0.
        assertEquals(0, Global.getWaitCount().getCount());

        // back on the contacts tab: the new friends are listed, the request dots are gone
        c.pause().resume();
        settle();
        assertTrue(rows(main, R.id.lv_patient).containsAll(java.util.Arrays.asList("S 孙七", "W 吴九")));
        assertTrue(rows(main, R.id.lv_peer).contains("Q 钱医生"));
        assertEquals(View.GONE, main.findViewById(R.id.iv_patient).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_peer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_contact_point).getVisibility());
    }

    @Test
    public void friendRequestsFromTheChatTab() {
        logIn();
        int sun = store.addPatient("孙七", "13900000004"), wu = store.addPatient("吴九", "13900000007"),
                qian = store.addDoctor("钱医生", "13800000003", "123456");
        store.requestFriend(sun, doctor);
        store.recommendPatient(wu, doctor);
        store.requestFriend(qian, doctor);
        MainActivity_ main = start(MainActivity_.class);
        waitFor(() -> Global.getWaitCount() != null);
        // The chat tab reaches the same three kinds of request through its own entry rows and
        // screens.
        click(main, R.id.fl_commnication);

        click(main, R.id.ll_patient_request);
        PatientRequestActivity_ patients = open(main, PatientRequestActivity_.class);
        assertEquals(java.util.Arrays.asList("孙七 通过 忽略"), rows(patients, R.id.lv_patient));
        clickInRow(patients, R.id.lv_patient, "孙七", R.id.btn_pass);
        waitFor(() -> isContact("" + sun));
        assertEquals("操作成功", toast());
        assertTrue(store.isFriend(doctor, sun));
        // The patient request screen closes once its only request is passed.
        assertTrue(patients.isFinishing());

        click(main, R.id.ll_peer_recommend_patient);
        PeerRecommendPatientActivity_ recommended = open(main, PeerRecommendPatientActivity_.class);
        assertEquals(java.util.Arrays.asList("吴九 通过 忽略"), rows(recommended, R.id.lv_patient));
        clickInRow(recommended, R.id.lv_patient, "吴九", R.id.btn_ignore);
        assertFalse(store.isFriend(doctor, wu));
        // Ignoring a recommendation neither makes a friend nor adds a local contact.
        assertFalse(isContact("" + wu));

        click(main, R.id.ll_peer_request);
        PeerRequestActivity_ peers = open(main, PeerRequestActivity_.class);
        clickInRow(peers, R.id.lv_patient, "钱医生", R.id.btn_pass);
        waitFor(() -> isContact("" + qian));
        assertTrue(store.isFriend(doctor, qian));
        // After one request is passed, one ignored and the peer's passed, the store has no
        // requests left.
        assertTrue(store.requests.isEmpty());
        assertEquals(0, Global.getWaitCount().getCount());
    }

    // ---- job 3 ---------------------------------------------------------------------------------

    @Test
    public void peerProfileFollowUnfollowMessageAndRemove() {
        logIn();
        int wang = store.addDoctor("王医生", "13800000002", "123456");
        // The store's user record is changed in place, and these fields are what the profile
        // screen reads from the server.
        Store.User w = store.user(wang);
        w.hospital = "人民医院";
        w.office = "心内科";
        w.jobTitle = "主任医师";
        w.ability = "冠心病";
        store.befriend(doctor, wang);
        // A single article makes the profile's published count read 1.
        store.addArticle(wang, "题目", "内容");
        startService(1);
        MainActivity_ main = start(MainActivity_.class);
        click(main, R.id.fl_contact);
        click(main, R.id.ll_peer);
        pick(main, R.id.lv_peer, "王医生");
        DoctorFilesActivity_ files = open(main, DoctorFilesActivity_.class);
        assertEquals("王医生", text(files, R.id.tv_realname));
        assertEquals("人民医院", text(files, R.id.tv_hospital));
        assertEquals("1", text(files, R.id.tv_publish));
        assertEquals("关注", text(files, R.id.btn_attention));

        click(files, R.id.btn_attention);
        waitFor(() -> "取消关注".equals(text(files, R.id.btn_attention)));
        assertEquals("关注成功", toast());
        assertTrue(store.isFollowing(doctor, wang));

        click(files, R.id.btn_attention);
        waitFor(() -> "关注".equals(text(files, R.id.btn_attention)));
        assertEquals("取消关注成功", toast());
        assertFalse(store.isFollowing(doctor, wang));
        // Following again here leaves one followed doctor for the list screen below.
        click(files, R.id.btn_attention);
        waitFor(() -> store.isFollowing(doctor, wang));

        // the doctors I follow (from the health circle): listed, and unfollowed from the list
        AttentionDoctorActivity_ attention = start(AttentionDoctorActivity_.class);
        assertEquals(java.util.Arrays.asList("王医生 心内科 冠心病 取消关注"), rows(attention, R.id.lv_attention));
        clickInRow(attention, R.id.lv_attention, "王医生", R.id.btn_cancel);
        assertEquals("取消关注成功", toast());
        assertFalse(store.isFollowing(doctor, wang));
        // Unfollowing from the list removes the row immediately.
        assertTrue(rows(attention, R.id.lv_attention).isEmpty());

        // The profile screen opened earlier is still live, and its message button starts a
        // one-to-one chat with the peer's uid as userId.
        click(files, R.id.btn_send_msg);
        Intent chat = next(files);
        assertEquals(com.cyvevio.doctor.easemob.activity.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("" + wang, chat.getStringExtra("userId"));

        pick(main, R.id.lv_peer, "王医生");
        DoctorFilesActivity_ again = open(main, DoctorFilesActivity_.class);
        click(again, R.id.btn_delete);
        assertEquals("删除好友？", shadowOf(dialog()).getTitle().toString());
        confirm();
        waitFor(again::isFinishing);
        assertEquals("删除好友成功", toast());
        assertFalse(store.isFriend(doctor, wang));
        // Deleting removes both the server friendship and the peer's row in the local Contact
        // table.
        assertFalse(isContact("" + wang));
    }

    // ---- job 8 ---------------------------------------------------------------------------------

    @Test
    public void myVipPatientsAtoZOpenTheirFiles() {
        logIn();
        int zhao = store.addPatient("赵六", "13900000003"), an = store.addPatient("安娜", "13900000005");
        store.addVipMember(doctor, zhao);
        store.addVipMember(doctor, an);
        // Ten more members are added without phone numbers, so twelve VIP members exist in all.
        // Because the service is then awaited for twelve contacts, each VIP member is expected to
        // appear in the Contact table.
        for (char c : "一二三四五六七八九十".toCharArray()) store.addVipMember(doctor, store.addPatient("钱" + c, null));
        startService(12);
        MainActivity_ main = start(MainActivity_.class);
        click(main, R.id.fl_contact);
        pick(main, R.id.lv_patient, "患者会员");
        VIPPatientListActivity_ vip = open(main, VIPPatientListActivity_.class);
        List<String> shown = rows(vip, R.id.lv_vip_patient);
        assertEquals(12, shown.size());   // all of them, not a first page of 10
        assertEquals("A 安娜", shown.get(0));
        // The VIP list is sorted by pinyin initial as well, so the ten Q names sit between the A
        // name and the Z name at index 11.
        assertEquals("Q 钱一", shown.get(1));
        assertEquals("Z 赵六", shown.get(11));
        pick(vip, R.id.lv_vip_patient, "赵六");
        PatientFilesActivity_ file = open(vip, PatientFilesActivity_.class);
        // Opened from the VIP list, the file screen shows the VIP title and the patient's real
        // phone number.
        assertEquals("VIP患者档案", text(file, R.id.tv_title));
        assertEquals("赵六", text(file, R.id.tv_realname));
        assertEquals("13900000003", text(file, R.id.et_phone));
    }

    // ---- rules, refusals and errors -------------------------------------------------------------

    @Test
    public void addingAFriendChecksTheFieldAndShowsRefusals() {
        logIn();
        int li = store.addPatient("李四", "13900000002"), wang = store.addDoctor("王医生", "13800000002", "123456");
        AddFriendActivity_ add = start(AddFriendActivity_.class);
        click(add, R.id.btn_sure);
        // An empty field is refused on the spot with a toast.
        assertEquals("请输入对方的ID或手机号", toast());
        type(add, R.id.et_friendUid, "abc");
        click(add, R.id.btn_sure);
        // A value that is neither a known id nor a registered phone is refused by the server.
        waitFor(() -> "该用户不存在".equals(toast()));
        type(add, R.id.et_friendUid, "" + doctor);
        click(add, R.id.btn_sure);
        // The logged-in doctor's own id is refused as well, and in none of the three cases does
        // the screen start anything.
        waitFor(() -> "不能添加自己为好友".equals(toast()));
        assertEquals(null, next(add));

        // a second request to the same doctor is refused with the server's message
        store.requests.add(new Store.Request() {{ from = doctor; to = wang; ftype = 1; }});
        AfterBarCodeActivity_ card = start(AfterBarCodeActivity_.class,
                new Intent(app(), AfterBarCodeActivity_.class).putExtra("uid", "" + wang));
        click(card, R.id.btn_add_friend);
        waitFor(() -> "已发送过好友申请，请等待对方回复".equals(toast()));
        // The refused duplicate adds nothing, so the store still holds only the injected request.
        assertEquals(1, store.requests.size());

        // a scanned number nobody registered: the card offers an SMS invite
        AfterBarCodeActivity_ unknown = start(AfterBarCodeActivity_.class,
                new Intent(app(), AfterBarCodeActivity_.class).putExtra("uid", "13700000000"));
        // A number nobody registered is reported by a dialog offering an SMS invite; confirming
        // starts an smsto intent for that number and closes the card.
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("该用户尚未注册，是否发送短信邀请？", shadowOf(dialog()).getMessage().toString());
        confirm();
        Intent sms = next(unknown);
        assertEquals("smsto:13700000000", sms.getDataString());
        assertTrue(unknown.isFinishing());

        // a patient who is not my friend yet: their file offers 添加联系人, once
        PatientFilesActivity_ file = start(PatientFilesActivity_.class,
                new Intent(app(), PatientFilesActivity_.class).putExtra("uid", "" + li).putExtra("isFlag", true));
        assertEquals(View.VISIBLE, file.findViewById(R.id.btn_add_contacts).getVisibility());
        click(file, R.id.btn_add_contacts);
        waitFor(() -> "添加成功，请等待对方回复".equals(toast()));
        // After one successful request the button is hidden, and the store now holds two requests.
        assertEquals(View.GONE, file.findViewById(R.id.btn_add_contacts).getVisibility());
        assertEquals(2, store.requests.size());

        // a follow-up record needs a photo or a text
        AddFollowRecordActivity_ record = start(AddFollowRecordActivity_.class,
                new Intent(app(), AddFollowRecordActivity_.class).putExtra("uid", "" + li));
        click(record, R.id.btn_complete);
        assertEquals("请选择随访照片或填写随访记录", toast());
        assertFalse(record.isFinishing());
        // A follow-up with neither photo nor text is refused before anything is saved, so the
        // screen stays open.
        assertTrue(store.visits.isEmpty());

    }

    @Test
    public void aFollowUpPhotoThatDidNotGoUpIsReported() throws Exception {
        logIn();
        int li = store.addPatient("李四", "13900000002");
        AddFollowRecordActivity_ record = start(AddFollowRecordActivity_.class,
                new Intent(app(), AddFollowRecordActivity_.class).putExtra("uid", "" + li));
        click(record, R.id.iv_picUrl);
        shadowOf(dialog()).clickOnItem(1);      // 从相册选择
        settle();
        // The picked image is returned to the gallery intent, after which the screen starts a crop
        // intent that names its output file in EXTRA_OUTPUT.
        shadowOf(record).receiveResult(next(record), android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new java.io.File(app().getCacheDir(), "picked.jpg"))));
        Intent crop = next(record);
        java.io.File cropped = new java.io.File(((android.net.Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        cropped.getParentFile().mkdirs();
        // The test writes a few bytes to that output path so there is a cropped file to upload.
        java.nio.file.Files.write(cropped.toPath(), new byte[]{1, 2, 3});
        // The server goes down only before the crop result arrives, so the upload is the request
        // that fails.
        serverDown();
        shadowOf(record).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent());
        waitFor(() -> "请求失败，请重试".equals(toast()));
        assertTrue(store.images.isEmpty());
        // The failed upload leaves no photo attached, so completing is still refused for lack of a
        // photo or a text.
        click(record, R.id.btn_complete);   // no photo to save with the record
        assertEquals("请选择随访照片或填写随访记录", toast());
    }

    @Test
    public void aFailedSearchOfRecordsLeavesNoStaleRows() throws Exception {
        logIn();
        int li = store.addPatient("李四", "13900000002");
        store.addPatientBook(li, "高血压复诊", "血压 150/95");
        CaseHistoryActivity_ history = start(CaseHistoryActivity_.class,
                new Intent(app(), CaseHistoryActivity_.class).putExtra("uid", "" + li));
        ListView lv = history.findViewById(R.id.lv_patientbook);
        // screenRows renders each row as its title and a second field joined by a bar; the seeded
        // record has an empty second field here.
        assertEquals("[高血压复诊|]", screenRows(lv).toString());
        serverDown();
        type(history, R.id.et_search, "血压");
        click(history, R.id.iv_search);
        waitFor(() -> "请求失败，请重试".equals(toast()));
        // The failed search clears the list, not leaving the earlier record on screen.
        assertEquals("[]", screenRows(lv).toString());
    }

    /** Logged in, with a patient 李四 who has one follow-up record of mine: his uid. */
    int patientWithAFollowUp() {
        logIn();
        int li = store.addPatient("李四", "13900000002");
        Store.Visit old = new Store.Visit();
        old.doctor = doctor;
        old.patient = li;
        old.contents = "术后一周，恢复良好";
        old.createTime = "2015-03-01";
        store.visits.add(old);
        return li;
    }

    @Test
    public void aFailedReloadAfterAddingAFollowUpLeavesNoStaleRows() throws Exception {
        int li = patientWithAFollowUp();
        FollowRecordActivity_ records = start(FollowRecordActivity_.class,
                new Intent(app(), FollowRecordActivity_.class).putExtra("uid", "" + li));
        click(records, R.id.iv_add);
        Intent addIntent = next(records);
        AddFollowRecordActivity_ add = start(AddFollowRecordActivity_.class, addIntent);
        type(add, R.id.et_contents, "血压稳定");
        click(add, R.id.btn_complete);
        waitFor(add::isFinishing);
        ListView lv = records.findViewById(R.id.lv_follow_record);
        // Before the result comes back, the list still shows the one row it loaded when the screen
        // opened.
        assertEquals(1, screenRows(lv).size());
        serverDown();
        // The add screen's result is handed back while the server is down, so the reload that
        // follows it fails.
        returnTo(records, addIntent, add);
        waitFor(() -> "请求失败，请重试".equals(toast()));
        // The failed reload empties the list, not leaving the seeded row on screen.
        assertEquals("[]", screenRows(lv).toString());
    }

    @Test
    public void anEmptyReplyToSavingOrDeletingAFollowUpIsNoCrash() throws Exception {
        int li = patientWithAFollowUp();
        FollowRecordActivity_ records = start(FollowRecordActivity_.class,
                new Intent(app(), FollowRecordActivity_.class).putExtra("uid", "" + li));
        AddFollowRecordActivity_ add = start(AddFollowRecordActivity_.class,
                new Intent(app(), AddFollowRecordActivity_.class).putExtra("uid", "" + li));
        // From here on every request gets an empty body.
        answerAll("");
        type(add, R.id.et_contents, "血压稳定");
        click(add, R.id.btn_complete);
        // The save cannot succeed on an empty reply, so the add screen stays open.
        assertFalse(add.isFinishing());
        clickInRow(records, R.id.lv_follow_record, "术后一周", R.id.btn_delete);
        confirm();
        // Deleting against an empty reply keeps the row rather than removing it.
        assertEquals(1, rows(records, R.id.lv_follow_record).size());
    }

    @Test
    public void backFromThePatientAndPeerListsStartsNoSecondMainScreen() {
        logIn();
        start(MainActivity_.class); // the main screen behind them, as the contacts tab opens them
        // Each of the three screens is started without extras on top of the main screen.
        for (Class<? extends android.app.Activity> cls : java.util.Arrays.asList(MyPatientActivity_.class, NewPatientActivity_.class, NewPeerActivity_.class)) {
            ActivityController<? extends android.app.Activity> screen = Robolectric.buildActivity(cls).setup();
            settle();
            screen.get().finish();
            screen.pause().stop().destroy();
            // Finishing and destroying each screen must start nothing, since a main screen is
            // already behind it.
            assertEquals(null, nextClass(screen.get()));
        }
    }

    @Test
    public void anExpiredTokenLeadsBackToLogin() {
        logIn();
        int sun = store.addPatient("孙七", "13900000004");
        store.requestFriend(sun, doctor);
        NewPatientActivity_ requests = start(NewPatientActivity_.class);
        store.login(doctor);    // logged in elsewhere: this token is no longer valid
        clickInRow(requests, R.id.lv_self_patient, "孙七", R.id.btn_pass);
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("登录过期，请重新登录", shadowOf(dialog()).getMessage().toString());
        // The pass request fails on the stale token, so no friendship is made.
        assertFalse(store.isFriend(doctor, sun));
        confirm();
        // Confirming the expired-login dialog starts the login screen.
        assertEquals(LoginActivity_.class.getName(), nextClass(requests));
    }

    // ---- the old contacts tab (views.ContactFragment), shown in the main screen's frame ---------

    static com.cyvevio.doctor.views.ContactFragment oldContactsTab(MainActivity_ main) {
        com.cyvevio.doctor.views.ContactFragment tab = new com.cyvevio.doctor.views.ContactFragment();
        // The transaction is committed asynchronously; settle runs it, so the fragment's view
        // exists when callers look into it.
        main.getSupportFragmentManager().beginTransaction().add(R.id.frame_content, tab).commit();
        settle();
        return tab;
    }

    @Test
    public void theOldContactsTabKeepsOneRowPerFriendAfterAResume() throws Exception {
        logIn();
        // Two patient friends are seeded and MyService is not run, so any Contact rows come from
        // what the screens load.
        for (int p : new int[]{store.addPatient("李四", "13900000002"), store.addPatient("赵六", "13900000003")}) store.befriend(doctor, p);
        ActivityController<MainActivity_> c = Robolectric.buildActivity(MainActivity_.class).setup();
        com.cyvevio.doctor.views.ContactFragment tab = oldContactsTab(c.get());
        c.pause().resume();
        settle();
        ((android.view.ViewGroup) tab.getView().findViewById(R.id.tab_host)).getChildAt(0).performClick();    // 患者
        // Two Contact rows after a resume means the reload kept one row per friend and did not add
        // duplicates.
        assertEquals(2, new Select().from(Contact.class).where("userid = ?", doctor).execute().size());
        assertEquals(java.util.Arrays.asList("李四", "赵六"), rowTexts((ListView) tab.getView().findViewById(R.id.lv_patients)));
        answerAll("<html>502 Bad Gateway</html>"); // an error page on the next resume: no crash, the rows stay
        c.pause().resume();
        settle();
        assertEquals(java.util.Arrays.asList("李四", "赵六"), rowTexts((ListView) tab.getView().findViewById(R.id.lv_patients)));
    }

    @Test
    public void theOldContactsTabShowsAPeerAcceptedMeanwhile() {
        logIn();
        int wang = store.addDoctor("王医生", "13800000002", "123456"), qian = store.addDoctor("钱医生", "13800000003", "123456");
        store.befriend(doctor, wang);
        store.requestFriend(qian, doctor);
        ActivityController<MainActivity_> c = Robolectric.buildActivity(MainActivity_.class).setup();
        com.cyvevio.doctor.views.ContactFragment tab = oldContactsTab(c.get());
        ((android.view.ViewGroup) tab.getView().findViewById(R.id.tab_host)).getChildAt(2).performClick();    // 同行
        ListView peers = (ListView) tab.getView().findViewById(R.id.lv_peers);
        assertEquals(java.util.Arrays.asList("王医生"), rowTexts(peers));
        // The main screen is paused while the peer request is passed elsewhere, and its resume is
        // what should bring the new peer into the old tab.
        c.pause();
        NewPeerActivity_ requests = start(NewPeerActivity_.class);
        clickInRow(requests, R.id.lv_peer, "钱医生", R.id.btn_pass);
        waitFor(() -> isContact("" + qian));
        c.resume();
        settle();
        // The resumed tab lists the peer accepted meanwhile after the existing one.
        assertEquals(java.util.Arrays.asList("王医生", "钱医生"), rowTexts(peers));
        pick(c.get(), R.id.lv_peers, "钱医生");
        // Picking the new peer starts a screen with that peer's uid as a string extra.
        assertEquals("" + qian, next(c.get()).getStringExtra("uid"));
    }
}
