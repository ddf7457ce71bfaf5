/*
 * Drives the consultation-invite screens against the in-memory store. Each test logs in, seeds
 * doctors and invites, starts a screen and waits for its asynchronous loads. It then checks list
 * rows, toasts and the invite records kept in the store. Moving between screens means taking the
 * intent one activity started and starting the target with it. Results go back to the caller
 * through Robolectric's receiveResult, so the calling list updates or reloads. Other cases covered
 * are a too-long reason, an invite handled elsewhere, an expired token, an HTML error reply, a
 * server that is down, and closing or rotating the invites screen with or without a main screen
 * behind it.
 */
package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyvevio.doctor.ui.ConsultationActivity_;
import com.cyvevio.doctor.ui.ConsultationDetailActivity_;
import com.cyvevio.doctor.ui.ConsultationInviteActivity_;
import com.cyvevio.doctor.ui.InviteDeclinedActivity_;
import com.cyvevio.doctor.ui.MainActivity_;
import com.cyvevio.doctor.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Issue 14, job 1: consultation invites received and sent, opened, accepted or declined with a reason. */
public class ConsultationTest extends JobTest {

    @Test
    public void invitesReceivedAndSentOpenedAndAccepted() {
        logIn();
        int peer = store.addDoctor("李医生", "13800000002", "123456");
        int other = store.addDoctor("王医生", "13800000003", "123456");
        // The first invite goes from the peer to the logged-in doctor and the second from the
        // logged-in doctor to the other doctor, so the received list and the sent list each get
        // exactly one row.
        store.addInvite(peer, doctor, "赵患者", "2025-06-10", "下午", "15:00");
        store.addInvite(doctor, other, "钱患者", "2025-06-11", "上午", "09:00");
        MainActivity_ main = start(MainActivity_.class);
        // The workbench data loads in the background. An invite count of 1 shows that only the
        // invite received is counted, not the one sent.
        waitFor(() -> Global.getGetWorkBenchData() != null && Global.getGetWorkBenchData().getInviteCount() == 1);

        click(main, R.id.ll_consultation_invite);
        Intent open = next(main);
        ConsultationActivity_ list = start(ConsultationActivity_.class, open);
        ListView received = list.findViewById(R.id.lv_peer), sent = list.findViewById(R.id.lv_mine);
        // Both lists are filled by the same load, so the test waits until each has its row before
        // reading either.
        waitFor(() -> rows(received) == 1 && rows(sent) == 1);
        assertEquals("李医生邀请你一同会诊", rowText(received, 0, R.id.tv_doctor));
        assertEquals("赵患者", rowText(received, 0, R.id.tv_patient));
        // The list shows the date as month and day followed by the half-day slot, while the detail
        // screen below shows the stored date string unchanged.
        assertEquals("06月10日 下午", rowText(received, 0, R.id.tv_time));
        assertEquals("未阅", rowText(received, 0, R.id.tv_status));
        // The sent list must be made visible through its tab before its row is read.
        click(list, R.id.ll_mine);
        assertEquals(View.VISIBLE, sent.getVisibility());
        assertEquals("王医生", rowText(sent, 0, R.id.tv_doctor));
        assertEquals("待确认", rowText(sent, 0, R.id.tv_status));

        click(list, R.id.ll_peer);
        tap(received, 0);
        Intent detailIntent = next(list);
        assertEquals(ConsultationDetailActivity_.class.getName(), detailIntent.getComponent().getClassName());
        ConsultationDetailActivity_ detail = start(ConsultationDetailActivity_.class, detailIntent);
        // Opening the detail marks the invite as read in the store. The wait makes sure that
        // request has finished before the detail's fields are checked.
        waitFor(() -> store.invites.get(0).readStatus == 1);
        assertEquals("李医生", text(detail, R.id.tv_name));
        assertEquals("2025-06-10 下午", text(detail, R.id.tv_time));
        click(detail, R.id.btn_ok);
        waitFor(detail::isFinishing);
        assertEquals("确认会诊成功", toast());
        // Accepting sets status 1; the decline test below expects status 2 instead.
        assertEquals(1, store.invites.get(0).status);
        // Accepting also lowers the workbench invite count from 1 to 0.
        assertEquals(0, Global.getGetWorkBenchData().getInviteCount());

        // Result code 1 with the detail's result intent is what turns the received row's status
        // into the handled text, without tapping anything in the list.
        shadowOf(list).receiveResult(detailIntent, 1, shadowOf(detail).getResultIntent());
        assertEquals("已处理", rowText(received, 0, R.id.tv_status));
    }

    @Test
    public void inviteDeclinedWithAReasonOrAccepted() {
        logIn();
        int peer = store.addDoctor("李医生", "13800000002", "123456");
        store.addInvite(peer, doctor, "赵患者", "2025-06-10", "下午", "15:00");
        store.addInvite(peer, doctor, "孙患者", "2025-06-12", "上午", "10:00");
        ConsultationInviteActivity_ list = start(ConsultationInviteActivity_.class);
        ListView lv = list.findViewById(R.id.lv_consultation_invite);
        waitFor(() -> rows(lv) == 2);
        // Of the two invites, the one added second is listed first.
        assertEquals("孙患者", rowText(lv, 0, R.id.tv_patient));

        // Row 1 is therefore the first invite added, and the decline screen must show that
        // invite's patient and exact start time.
        tapIn(lv, 1, R.id.btn_declined);
        Intent declineIntent = next(list);
        InviteDeclinedActivity_ decline = start(InviteDeclinedActivity_.class, declineIntent);
        assertEquals("赵患者", text(decline, R.id.tv_patient));
        assertEquals("15:00", text(decline, R.id.tv_sectionTime));
        type(decline, R.id.et_why, "当天有手术");
        click(decline, R.id.btn_send);
        waitFor(decline::isFinishing);
        assertEquals("发送成功", toast());
        // Store index 0 is the invite declined through row 1; it keeps both the declined status 2
        // and the reason typed.
        assertEquals(2, store.invites.get(0).status);
        assertEquals("当天有手术", store.invites.get(0).rejectNote);

        shadowOf(list).receiveResult(declineIntent, 1, shadowOf(decline).getResultIntent());
        // After the result comes back the list still holds two rows, so the declined invite stays
        // listed.
        waitFor(() -> rows(lv) == 2);
        // Row 0 is the invite added second, stored at index 1; accepting it leaves one row in the
        // list.
        tapIn(lv, 0, R.id.btn_sure);
        waitFor(() -> store.invites.get(1).status == 1);
        // The store changes before the reply is handled on the main thread, so settle runs that
        // handling before the toast and the row count are read.
        settle();
        assertEquals("发送成功", toast());
        assertEquals(1, rows(lv));
    }

    @Test
    public void longReasonHandledInviteAndExpiredLogin() {
        logIn();
        int peer = store.addDoctor("李医生", "13800000002", "123456");
        int id = store.addInvite(peer, doctor, "赵患者", "2025-06-10", "下午", "15:00");
        // The detail is opened with the same extras the list passes, including the store's invite
        // id, without going through a list.
        Intent intent = new Intent(app(), ConsultationDetailActivity_.class).putExtra("doctor", "李医生")
                .putExtra("patient", "赵患者").putExtra("doctorInviteId", id).putExtra("status", 0).putExtra("position", 0);
        ConsultationDetailActivity_ detail = start(ConsultationDetailActivity_.class, intent);
        click(detail, R.id.btn_cancel);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_cancel).getVisibility());
        type(detail, R.id.et_why, "这个理由写得实在是太长了超过了十五个字");
        assertEquals("这个理由写得实在是太长了超过了", text(detail, R.id.et_why)); // the field takes 15 at most

        store.invites.get(0).status = 1; // handled meanwhile (e.g. on another device)
        click(detail, R.id.btn_send);
        // The store already holds status 1, so the send is refused with the already-handled
        // message and the screen stays open for another try.
        waitFor(() -> "该邀请已处理".equals(toast()));
        assertTrue(!detail.isFinishing());

        // Once the stored token no longer matches the app's token, the invites list's first
        // request fails and the shared helper checks the way back to login.
        store.user(doctor).token = "expired";
        ConsultationActivity_ list = start(ConsultationActivity_.class);
        expiredLeadsToLogin(list);
    }

    @Test
    public void inviteOpenedWhileTheServerSendsAnErrorPage() throws Exception {
        logIn();
        int peer = store.addDoctor("李医生", "13800000002", "123456");
        int id = store.addInvite(peer, doctor, "赵患者", "2025-06-10", "下午", "15:00");
        // Every request is answered with an HTML page that cannot be parsed as the expected reply.
        answerAll("<html>error</html>");
        Intent intent = new Intent(app(), ConsultationDetailActivity_.class).putExtra("doctor", "李医生")
                .putExtra("patient", "赵患者").putExtra("doctorInviteId", id).putExtra("status", 0).putExtra("position", 0);
        ConsultationDetailActivity_ detail = start(ConsultationDetailActivity_.class, intent);
        // The name comes from the intent extras, so it is shown even though the reply is unusable,
        // and the screen does not close.
        assertEquals("李医生", text(detail, R.id.tv_name));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void invitesScreenTurnedOrLeftStartsNoSecondMainScreen() {
        logIn();
        Global.setMainActivity(null); // a new process: no main screen yet
        ActivityController<ConsultationActivity_> turned = Robolectric.buildActivity(ConsultationActivity_.class).setup();
        settle();
        turned.recreate(); // the phone turned: the screen stays, no main screen comes over it
        settle();
        // A null next class means the recreated screen started no activity.
        assertNull(nextClass(turned.get()));
        turned.get().finish(); // back, opened from a notification with no main screen behind: the main screen comes
        // The check follows destroy, so it covers anything the screen starts while finishing and
        // being torn down.
        turned.pause().stop().destroy();
        assertEquals(MainActivity_.class.getName(), nextClass(turned.get()));

        MainActivity_ main = start(MainActivity_.class);
        click(main, R.id.ll_consultation_invite);
        // This time the screen is built from the intent the main screen started, so a main screen
        // is known to be behind it.
        ActivityController<ConsultationActivity_> list = Robolectric.buildActivity(ConsultationActivity_.class, next(main)).setup();
        settle();
        list.get().finish(); // back to the main screen behind it: no second one started
        list.pause().stop().destroy();
        assertNull(nextClass(list.get()));
    }

    @Test
    public void declinedInviteWhileTheListCannotReload() throws Exception {
        logIn();
        int peer = store.addDoctor("李医生", "13800000002", "123456");
        store.addInvite(peer, doctor, "赵患者", "2025-06-10", "下午", "15:00");
        store.addInvite(peer, doctor, "孙患者", "2025-06-12", "上午", "10:00");
        ConsultationInviteActivity_ list = start(ConsultationInviteActivity_.class);
        ListView lv = list.findViewById(R.id.lv_consultation_invite);
        waitFor(() -> screenRows(lv).size() == 2);
        tapIn(lv, 1, R.id.btn_declined);
        Intent declineIntent = next(list);
        InviteDeclinedActivity_ decline = start(InviteDeclinedActivity_.class, declineIntent);
        type(decline, R.id.et_why, "当天有手术");
        click(decline, R.id.btn_send);
        waitFor(decline::isFinishing);
        // The server goes down only after the decline was sent, so only the reload that the
        // returned result triggers fails.
        serverDown();
        shadowOf(list).receiveResult(declineIntent, 1, shadowOf(decline).getResultIntent());
        settle();
        assertEquals("请求失败，请重试", toast());
        assertEquals(0, screenRows(lv).size()); // no rows left over from before the reload
    }
}
