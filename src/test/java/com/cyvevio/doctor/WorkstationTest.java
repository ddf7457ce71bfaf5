package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import apiserver.Store;

import com.cyvevio.doctor.service.MyService;
import com.cyvevio.doctor.ui.MainActivity_;
import com.cyvevio.doctor.ui.SystemMsgActivity_;
import com.cyvevio.doctor.utils.Global;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 10: the main screen's tabs and red points, the work status, the workstation dashboard, system notices. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the tiles' counts are drawn into their bitmaps
public class WorkstationTest extends JobTest {

    /** The view of the tab on show. */
    static View tab(Activity main) {
        // The tabs are siblings inside this frame, and only the selected one is visible.
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.frame_content);
        // The first visible child wins, so if two tabs were ever visible the later one would be
        // ignored.
        for (int i = 0; i < frame.getChildCount(); i++) if (frame.getChildAt(i).getVisibility() == View.VISIBLE) return frame.getChildAt(i);
        throw new AssertionError("no tab shown");
    }

    /**
     * Reads a text field inside the visible tab only, since several tabs carry views with the same
     * id, such as tv_status.
     */
    static String tabText(Activity main, int id) {
        return ((TextView) tab(main).findViewById(id)).getText().toString();
    }

    /** MyService as the main screen starts it, logged in to chat. */
    static void runService() {
        // Creates the service and delivers one start command (flags 0, start id 1), as the main
        // screen's own start would.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        // Pushes only reach the screen once the service's chat login has finished on its own
        // thread.
        waitFor(() -> Global.getIsLogin());
    }

    @Test
    public void tabsAndTheirRedPointsFollowTheServiceEvents() {
        logIn();
        int peer = store.addDoctor("李医生", "13800000002", "123456");
        int patient = store.addPatient("王患者", "13900000001");
        store.addArticle(peer, "冬季养生", "多喝水");
        MainActivity_ main = start(MainActivity_.class);
        // With no pushes yet, a fresh login shows no workstation or contact red point.
        assertFalse(shown(main, R.id.iv_workstation_point) || shown(main, R.id.iv_contact_point));
        assertTrue(main.findViewById(R.id.lv_schedule).isShown());
        click(main, R.id.fl_contact);
        assertTrue(tab(main).findViewById(R.id.lv_groups) != null);
        assertEquals(main.getResources().getColor(R.color.theme_title_bg),
                ((TextView) main.findViewById(R.id.tv_contact)).getCurrentTextColor());

        // The invite and friend request below must come after the service runs, or no event would
        // raise their points.
        runService();
        store.addInvite(peer, doctor, "王患者", "2026-12-11", "上午", "09:00-10:00");
        waitFor(() -> shown(main, R.id.iv_workstation_point));
        store.requestFriend(patient, doctor);
        waitFor(() -> shown(main, R.id.iv_contact_point));

        EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        msg.setFrom("" + patient);
        msg.setTo("" + doctor);
        msg.addBody(new TextMessageBody("医生您好"));
        EMChatManager.getInstance().receiveMessage(msg);
        waitFor(() -> shown(main, R.id.iv_commnication_point));
        click(main, R.id.fl_mine);
        waitFor(() -> shown(main, R.id.iv_mine_point));
    }

    @Test
    public void workStatusIsSetFromAnyTabAndShownOnEvery() {
        logIn();
        MainActivity_ main = start(MainActivity_.class);
        click(main, R.id.tv_status);
        popup().findViewById(R.id.ll_busy).performClick();
        // The status is saved on the server before the label is checked, so the label reflects the
        // stored value.
        waitFor(() -> store.user(doctor).workStatus == 2);
        assertEquals("忙碌", tabText(main, R.id.tv_status));

        click(main, R.id.fl_mine);
        assertEquals("忙碌", tabText(main, R.id.tv_status));
        tab(main).findViewById(R.id.tv_status).performClick();
        popup().findViewById(R.id.ll_vacation).performClick();
        waitFor(() -> store.user(doctor).workStatus == 3);

        // Ends back on the workstation after visiting every other tab, so the label is checked
        // again on the tab where it was first set.
        for (int id : new int[]{R.id.fl_workstation, R.id.fl_commnication, R.id.fl_contact, R.id.fl_workstation}) {
            click(main, id);
            assertEquals("手术中", tabText(main, R.id.tv_status));
        }
    }

    @Test
    public void theMeTabOpensBeforeAVipPriceIsSet() throws Exception {
        logIn();
        MainActivity_ main = start(MainActivity_.class);
        answerAll("{\"code\":0,\"msg\":\"操作成功\",\"data\":null}");   // the price call: no VIP price set yet
        click(main, R.id.fl_mine);
        assertEquals("张医生", tabText(main, R.id.tv_realname));
        // Every later call now gets a body that is not JSON, so reopening the Me tab must fail
        // visibly rather than crash.
        answerAll("<html>502 Bad Gateway</html>"); // an error page for every call of the main screen and its tabs
        click(main, R.id.fl_workstation);
        click(main, R.id.fl_mine);
        assertEquals("获取数据失败，请重试", toast());
    }

    static boolean badged(Activity main, int id) {
        // Assumes the tile's image is a BitmapDrawable; any other drawable makes the cast throw.
        Bitmap b = ((BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable()).getBitmap();
        // The sample sits near the top right corner, where the count disc is drawn; on a 100×100
        // bitmap that is pixel (80, 5).
        return b.getPixel(b.getWidth() - b.getWidth() / 5, b.getHeight() / 20) == Color.RED; // the count's red disc
    }

    static String opened(Activity a) {
        Intent next = next(a);
        // The short name drops the package prefix, so ".ui.PatientActivity_" becomes
        // "PatientActivity_", and a class outside ui keeps its dots.
        return next.getComponent().getShortClassName().replace(".ui.", "");
    }

    @Test
    public void dashboardShowsCountsAndOpensItsScreens() {
        logIn();
        int patient = store.addPatient("王患者", "13900000001");
        int peer = store.addDoctor("李医生", "13800000002", "123456");
        store.addReservation(patient, doctor, "头痛", "2026-12-12", "上午");
        store.addInvite(peer, doctor, "赵患者", "2026-12-11", "上午", "09:00-10:00");
        store.addVipApply(patient, doctor);
        Store.Tip tip = new Store.Tip();
        tip.id = 900;
        tip.doctor = doctor;
        tip.patient = patient;
        tip.unseenReply = true;
        store.tips.add(tip);
        store.addPoints(doctor, "系统", 20, "签到");
        store.addPennant(doctor, "王患者", 2);
        MainActivity_ main = start(MainActivity_.class);
        // The integral reaching 20 shows the workbench data has loaded, so the checks below need
        // no further waiting.
        waitFor(() -> "20".equals(text(main, R.id.tv_integral)));
        assertEquals("2", text(main, R.id.tv_banner));
        for (int id : new int[]{R.id.iv_patient_vip, R.id.iv_patient, R.id.iv_consultation_invite, R.id.iv_remind_patient})
            assertTrue(badged(main, id));
        // With no notices seeded, the notice point stays hidden even though the workstation point
        // is up.
        assertFalse(shown(main, R.id.iv_point));
        assertTrue(shown(main, R.id.iv_workstation_point));

        int[] tiles = {R.id.ll_vip, R.id.ll_patient_appointment, R.id.ll_consultation_invite, R.id.ll_remind_patient,
                R.id.ll_my_integral, R.id.ll_my_pennants, R.id.iv_msg, R.id.iv_schedule, R.id.iv_schedule_add};
        String[] screens = {"VipServiceActivity_", "PatientActivity_", "ConsultationActivity_", "RemindPatientActivity_",
                "MyIntegralActivity_", "MyPennantActivity_", "SystemMsgActivity_", "ScheduleActivity_", "CalendarActivity_"};
        for (int i = 0; i < tiles.length; i++) {
            click(main, tiles[i]);
            assertEquals(screens[i], opened(main));
        }
        int[] items = {R.id.ll_sessionn, R.id.ll_group_chat, R.id.ll_add_friend, R.id.ll_sweep, R.id.ll_user_response};
        String[] plus = {"AddChatActivity", "AddGroupActivity", "AddFriendActivity_", "BarCodeActivity_", "HelpAndFeedbackActivity_"};
        for (int i = 0; i < items.length; i++) {
            // Each item is picked from a freshly opened plus popup, because picking one closes it.
            click(main, R.id.iv_add);
            popup().findViewById(items[i]).performClick();
            // The feedback item passes isFlag; peeking leaves the intent in place for opened to
            // read next.
            if (i == 4) assertTrue(shadowOf(main).peekNextStartedActivity().getBooleanExtra("isFlag", false));
            assertEquals(plus[i], opened(main));
        }
    }

    /** Row `position` of an XListView, as its own adapter draws it. */
    static View row(Activity a, int id, int position) {
        // Passing no convertView builds a fresh row from the adapter's current data, so rows read
        // after a click show the updated state.
        return adapter(a.findViewById(id)).getView(position, null, (ViewGroup) a.findViewById(id));
    }

    @Test
    public void systemNoticesAreListedAndMarkedReadWithTheNoticePointFollowing() {
        logIn();
        int old = store.addNotice(doctor, "系统维护", "今晚22点维护");
        // The controller is kept so pause and resume can later make the main screen reload its
        // counts.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        waitFor(() -> shown(main, R.id.iv_point));
        runService();
        store.addNotice(doctor, "新功能", "可以设置VIP价格了");
        // The workbench notice count rises from 1 to 2 once the service sees the second notice.
        waitFor(() -> Global.getGetWorkBenchData().getNotice() == 2);
        assertTrue(shown(main, R.id.iv_workstation_point));

        click(main, R.id.iv_msg);
        // Started with the intent the icon click produced, so the screen gets exactly the extras
        // the main screen sends.
        SystemMsgActivity_ notices = start(SystemMsgActivity_.class, next(main));
        waitFor(() -> adapter(notices.findViewById(R.id.lv_system_msg)) != null);
        assertEquals(2, adapter(notices.findViewById(R.id.lv_system_msg)).getCount());
        View first = row(notices, R.id.lv_system_msg, 0);
        assertEquals("新功能", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("可以设置VIP价格了", ((TextView) first.findViewById(R.id.tv_contents)).getText().toString());
        // Row 1 is the older notice, since the newest is listed first.
        row(notices, R.id.lv_system_msg, 1).findViewById(R.id.btn_read).performClick();
        waitFor(() -> "操作成功".equals(toast()));
        assertEquals(1, store.notices.stream().filter(n -> n.id == old).findFirst().get().readStatus);
        assertEquals(View.GONE, row(notices, R.id.lv_system_msg, 1).findViewById(R.id.btn_read).getVisibility());
        // Reading one notice lowers the shared workbench count to 1 without reopening the main
        // screen.
        assertEquals(1, Global.getGetWorkBenchData().getNotice());

        // After resume the main screen reloads, and the point stays because one notice is still
        // unread.
        controller.pause().resume();
        settle();
        assertTrue(shown(main, R.id.iv_point));
        row(notices, R.id.lv_system_msg, 0).findViewById(R.id.btn_read).performClick();
        waitFor(() -> store.notices.stream().allMatch(n -> n.readStatus == 1));
        controller.pause().resume();
        // Only once both notices are read does the reload hide the notice point, and the
        // workstation point with it.
        waitFor(() -> !shown(main, R.id.iv_point));
        assertFalse(shown(main, R.id.iv_workstation_point));
    }

    @Test
    public void aRefusedReadKeepsTheNoticeAndAnExpiredTokenLeadsBackToLogin() {
        logIn();
        store.addNotice(doctor, "系统维护", "今晚22点维护");
        SystemMsgActivity_ notices = start(SystemMsgActivity_.class);
        waitFor(() -> adapter(notices.findViewById(R.id.lv_system_msg)) != null);
        // Emptying the store makes the read request name a notice the server no longer knows,
        // while the list keeps its row.
        store.notices.clear();
        row(notices, R.id.lv_system_msg, 0).findViewById(R.id.btn_read).performClick();
        waitFor(() -> "通知不存在".equals(toast()));
        // A refused read leaves the row's read button visible.
        assertEquals(View.VISIBLE, row(notices, R.id.lv_system_msg, 0).findViewById(R.id.btn_read).getVisibility());

        // A fresh login issues a new token, so every call with the app's old token is rejected.
        store.login(doctor); // logged in elsewhere: the token the app holds has expired
        MainActivity_ main = start(MainActivity_.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录过期，请重新登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(main.isFinishing());
        assertEquals("com.cyvevio.doctor.ui.LoginActivity_", next(main).getComponent().getClassName());
        // The default is true, so this passes only if the app stored login as false.
        assertFalse(app().getSharedPreferences("MOVINGDOCTOR", 0).getBoolean("login", true));
    }
}
