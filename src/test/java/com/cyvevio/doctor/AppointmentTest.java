package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.Store;

import com.cyvevio.doctor.ui.DeclinedQuickReplyActivity_;
import com.cyvevio.doctor.ui.InviteListActivity_;
import com.cyvevio.doctor.ui.MainActivity_;
import com.cyvevio.doctor.ui.PatientActivity_;
import com.cyvevio.doctor.ui.RecommendDoctorListActivity_;
import com.cyvevio.doctor.utils.Global;

import org.junit.Before;
import org.junit.Test;

/** Issue 14, job 2: patient appointments accepted at a chosen time, declined, passed on, or shared with a peer. */
public class AppointmentTest extends JobTest {
    /**
     * Every test is logged in as the doctor. The one befriended peer is the only row expected in
     * the recommend and invite lists.
     */
    private int patient, peer;

    @Before
    public void people() {
        logIn();
        patient = store.addPatient("赵患者", "13900000001");
        peer = store.addDoctor("李医生", "13800000002", "123456");
        store.befriend(doctor, peer);
    }

    /** Row i of the appointment list as shown on screen. */
    private static View shown(ListView lv, int i) {
        // Children are only the laid-out rows, shifted by the header count and the first visible
        // position. The result is null while row i is off screen, which is why the tests wait for
        // it.
        return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    /** Taps offered date d of appointment row i, then the time in the time picker. */
    private static void chooseTime(ListView lv, int i, int d, String time) {
        ((ViewGroup) shown(lv, i).findViewById(R.id.ll_times)).getChildAt(d).performClick();
        // The time picker is the latest popup window. If no touchable TextView matches the time,
        // nothing is clicked.
        ViewGroup picker = (ViewGroup) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (View v : picker.getTouchables())
            if (v instanceof TextView && time.equals(((TextView) v).getText().toString())) v.performClick();
        settle();
    }

    private static void press(ListView lv, int i, int buttonId) {
        shown(lv, i).findViewById(buttonId).performClick();
        // Runs the posted work, so the toast and the list are up to date when press returns.
        settle();
    }

    /** The screen `from` started, built with the intent it gave. */
    private static <T extends Activity> T open(Activity from, Class<T> cls, Intent intent) {
        // A wrong target screen fails here with both class names, before the screen is built.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    @Test
    public void appointmentAcceptedAtAChosenTime() {
        int id = store.addReservation(patient, doctor, "头痛一周", "2025-06-10", "下午", "2025-06-11", "上午");
        MainActivity_ main = start(MainActivity_.class);
        // The workbench count is loaded first, so its drop to 0 after accepting can be checked.
        waitFor(() -> Global.getGetWorkBenchData() != null && Global.getGetWorkBenchData().getReservationCount() == 1);
        click(main, R.id.ll_patient_appointment);
        PatientActivity_ screen = open(main, PatientActivity_.class, next(main));
        ListView orders = screen.findViewById(R.id.lv_patient_order), records = screen.findViewById(R.id.lv_order_record);
        waitFor(() -> rows(orders) == 1 && shown(orders, 0) != null);
        assertEquals("头痛一周", rowText(orders, 0, R.id.tv_intent));
        // Each offered date is shown with its weekday and part of day. 2025-06-10 is a Tuesday,
        // 周二.
        assertEquals("2025-06-10 周二 下午",
                ((TextView) ((ViewGroup) shown(orders, 0).findViewById(R.id.ll_times)).getChildAt(0)).getText().toString());

        press(orders, 0, R.id.btn_sure);
        assertEquals("请先选择预约时间", toast());
        chooseTime(orders, 0, 0, "15:00");
        assertEquals("2025-06-10 周二 下午 15:00",
                ((TextView) ((ViewGroup) shown(orders, 0).findViewById(R.id.ll_times)).getChildAt(0)).getText().toString());
        press(orders, 0, R.id.btn_sure);
        // An accepted appointment moves from the orders list to the records list.
        waitFor(() -> rows(orders) == 0 && rows(records) == 1);
        assertEquals("已接受预约", toast());
        Store.Reservation r = store.reservations.get(0);
        // Accepting sets status 1. The date and the chosen time are stored separately.
        assertEquals(1, r.status);
        assertEquals("2025-06-10", r.dateTime);
        assertEquals("15:00", r.sectionTime);
        assertEquals(0, Global.getGetWorkBenchData().getReservationCount());

        click(screen, R.id.ll_order_record);
        assertEquals(View.VISIBLE, records.getVisibility());
        assertEquals("预约确认", rowText(records, 0, R.id.tv_status));
        assertEquals("赵患者 2025-06-10 15:00", rowText(records, 0, R.id.tv_contents));
    }

    @Test
    public void appointmentDeclinedWithACannedReason() {
        store.addReservation(patient, doctor, "复诊", "2025-06-10", "下午");
        PatientActivity_ screen = start(PatientActivity_.class);
        ListView orders = screen.findViewById(R.id.lv_patient_order);
        waitFor(() -> rows(orders) == 1 && shown(orders, 0) != null);
        press(orders, 0, R.id.btn_declined);
        Intent intent = next(screen);
        DeclinedQuickReplyActivity_ replies = open(screen, DeclinedQuickReplyActivity_.class, intent);
        ListView lv = replies.findViewById(R.id.lv_reply);
        // The reason is read before tapping, so it can be compared with what the store saved.
        String reason = ((TextView) row(lv, 0).findViewById(R.id.tv_content)).getText().toString();
        tap(lv, 0);
        returnTo(screen, intent, replies);
        // Declining sets status 2. settle() then lets the toast and the lists catch up.
        waitFor(() -> store.reservations.get(0).status == 2);
        settle();
        assertEquals("已婉拒预约", toast());
        assertEquals(reason, store.reservations.get(0).rejectNote);
        assertEquals(0, rows(orders));
        assertEquals("预约婉拒", rowText(screen.findViewById(R.id.lv_order_record), 0, R.id.tv_status));
    }

    @Test
    public void appointmentPassedToAnotherDoctor() throws Exception {
        store.addReservation(patient, doctor, "复诊", "2025-06-10", "下午");
        PatientActivity_ screen = start(PatientActivity_.class);
        ListView orders = screen.findViewById(R.id.lv_patient_order);
        waitFor(() -> rows(orders) == 1 && shown(orders, 0) != null);
        press(orders, 0, R.id.btn_recommend_doctor);
        Intent intent = next(screen);
        RecommendDoctorListActivity_ doctors = open(screen, RecommendDoctorListActivity_.class, intent);
        ListView lv = doctors.findViewById(R.id.lv_recommend_doctor);
        waitFor(() -> rows(lv) == 1);
        assertEquals("李医生", rowText(lv, 0, R.id.tv_realname));
        click(doctors, R.id.btn_sure);
        assertEquals("请选择一个医生", toast());
        tap(lv, 0); // chooses the doctor; the confirm button sends
        assertTrue(((android.widget.CheckBox) row(lv, 0).findViewById(R.id.cb_invite)).isChecked());
        assertTrue(store.requests.isEmpty() && !doctors.isFinishing());
        answerAll("<html>502 Bad Gateway</html>"); // an error page: no crash, the screen stays to try again
        click(doctors, R.id.btn_sure);
        assertFalse(doctors.isFinishing());
        // Pointing the server property back at the test server lets the next send reach the store.
        System.setProperty("movingdoctor.server", server.base());
        click(doctors, R.id.btn_sure);
        waitFor(doctors::isFinishing);
        assertEquals("推荐成功", toast());
        returnTo(screen, intent, doctors);
        assertEquals(0, rows(orders));
        Store.Request request = store.requests.get(0);
        assertEquals(patient, request.from);
        assertEquals(peer, request.to);
        assertEquals(2, request.ftype);
        // Passing an appointment on sets the same status as declining.
        assertEquals(2, store.reservations.get(0).status);
    }

    @Test
    public void peerInvitedToConsult() {
        store.addReservation(patient, doctor, "复诊", "2025-06-10", "下午");
        PatientActivity_ screen = start(PatientActivity_.class);
        ListView orders = screen.findViewById(R.id.lv_patient_order);
        waitFor(() -> rows(orders) == 1 && shown(orders, 0) != null);
        press(orders, 0, R.id.btn_peer_consultation);
        // Inviting a peer also needs a chosen time first.
        assertEquals("请先选择会诊时间", toast());
        chooseTime(orders, 0, 0, "16:00");
        press(orders, 0, R.id.btn_peer_consultation);
        Intent intent = next(screen);
        InviteListActivity_ peers = open(screen, InviteListActivity_.class, intent);
        ListView lv = peers.findViewById(R.id.lv_invite);
        waitFor(() -> rows(lv) == 1);
        tap(lv, 0);
        returnTo(screen, intent, peers);
        waitFor(() -> store.invites.size() == 1);
        settle();
        assertEquals("已发送会诊邀请", toast());
        Store.Invite invite = store.invites.get(0);
        assertEquals(peer, invite.to);
        assertEquals("赵患者", invite.patient);
        assertEquals("2025-06-10", invite.dateTime);
        assertEquals("下午", invite.partTime);
        assertEquals("16:00", invite.sectionTime);
        // Inviting a peer sets status 3.
        assertEquals(3, store.reservations.get(0).status);
        assertEquals("会诊邀请", rowText(screen.findViewById(R.id.lv_order_record), 0, R.id.tv_status));
    }

    @Test
    public void handledElsewhereAndExpiredLogin() {
        store.addReservation(patient, doctor, "复诊", "2025-06-10", "下午");
        PatientActivity_ screen = start(PatientActivity_.class);
        ListView orders = screen.findViewById(R.id.lv_patient_order);
        waitFor(() -> rows(orders) == 1 && shown(orders, 0) != null);
        store.reservations.get(0).status = 4; // the patient cancelled meanwhile
        chooseTime(orders, 0, 0, "15:00");
        press(orders, 0, R.id.btn_sure);
        waitFor(() -> "该预约已处理".equals(toast()));
        // The row stays when the server reports that the appointment was already handled.
        assertEquals(1, rows(orders));

        store.user(doctor).token = "expired";
        expiredLeadsToLogin(start(PatientActivity_.class));
    }
}
