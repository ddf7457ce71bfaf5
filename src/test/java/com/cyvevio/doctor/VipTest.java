/*
 * Robolectric tests for the VIP screens: VIP members and membership applications, the doctor's VIP
 * price, and the order and package screens. Every test runs logged in through the @Before method.
 * Some tests seed the store and then wait for lists, toasts and store fields to match. Others
 * check the rows the order and package screens show without any seeding. Screens are started from
 * the intents the previous screen fired, so each step also checks where that screen leads.
 */
package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvevio.doctor.ui.ComboActivity_;
import com.cyvevio.doctor.ui.CustomPriceActivity_;
import com.cyvevio.doctor.ui.EditTextMatterActivity_;
import com.cyvevio.doctor.ui.MainActivity_;
import com.cyvevio.doctor.ui.PatientFilesActivity_;
import com.cyvevio.doctor.ui.PriceSettingActivity_;
import com.cyvevio.doctor.ui.SettingPriceActivity_;
import com.cyvevio.doctor.ui.VIPInviteListActivity_;
import com.cyvevio.doctor.ui.VIPOrderActivity_;
import com.cyvevio.doctor.ui.VIPPatientActivity_;
import com.cyvevio.doctor.ui.VipServiceActivity_;
import com.cyvevio.doctor.utils.Global;

import cn.britenor.android.library.movingdoctor.entity.AddSchedule;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Issue 14, jobs 3-5: VIP service (patients, applications), my VIP price, the VIP order and package screens. */
public class VipTest extends JobTest {

    @Before
    public void loggedIn() {
        logIn();
    }

    @Test
    public void vipPatientsAndApplications() {
        int member = store.addPatient("钱患者", "13900000001");
        // One existing member and two pending applications give one row in the member list and two
        // in the application list.
        store.addVipMember(doctor, member);
        int a = store.addPatient("孙患者", "13900000002"), b = store.addPatient("周患者", "13900000003");
        store.addVipApply(a, doctor);
        store.addVipApply(b, doctor);
        MainActivity_ main = start(MainActivity_.class);
        // The workbench data loads asynchronously. Waiting for an apply count of 2 makes sure it
        // holds both applications before the VIP screen opens.
        waitFor(() -> Global.getGetWorkBenchData() != null && Global.getGetWorkBenchData().getVipApplyCount() == 2);
        click(main, R.id.ll_vip);
        VipServiceActivity_ vip = start(VipServiceActivity_.class, next(main));
        ListView members = vip.findViewById(R.id.lv_vip_patient), applies = vip.findViewById(R.id.lv_service_apply);
        waitFor(() -> rows(members) == 1 && rows(applies) == 2);
        assertEquals("钱患者", rowText(members, 0, R.id.tv_realname));
        // The apply marker shows while applications are pending.
        assertEquals(View.VISIBLE, vip.findViewById(R.id.iv_service_apply).getVisibility());

        tapIn(members, 0, R.id.btn_send_msg);
        Intent chat = next(vip);
        assertEquals(com.cyvevio.doctor.easemob.activity.ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets the member's id as a String under userId. The reminder below gets
        // it as an int under uid.
        assertEquals("" + member, chat.getStringExtra("userId"));
        tapIn(members, 0, R.id.btn_remind);
        Intent remind = next(vip);
        assertEquals(EditTextMatterActivity_.class.getName(), remind.getComponent().getClassName());
        assertEquals(member, remind.getIntExtra("uid", 0));
        EditTextMatterActivity_ write = start(EditTextMatterActivity_.class, remind);
        click(write, R.id.ll_dateTime);
        View datePop = shadowOf(write.getApplication()).getLatestPopupWindow().getContentView();
        ((DatePicker) datePop.findViewById(R.id.datepicker)).updateDate(2030, 2, 4);
        datePop.findViewById(R.id.btn_sure).performClick();
        click(write, R.id.ll_partTime);
        // The part-time popup is confirmed with its default choice.
        shadowOf(write.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sure).performClick();
        type(write, R.id.et_remark, "按时复诊");
        click(write, R.id.btn_complete);
        waitFor(write::isFinishing);
        assertEquals("提醒已经发送", toast());
        // The reminder is stored with the patient and the remark that were typed.
        assertEquals(member, store.tips.get(0).patient);
        assertEquals("按时复诊", store.tips.get(0).remark);
        tap(members, 0);
        Intent file = next(vip);
        assertEquals(PatientFilesActivity_.class.getName(), file.getComponent().getClassName());
        // The patient file screen gets uid as a String.
        assertEquals("" + member, file.getStringExtra("uid"));

        click(vip, R.id.ll_service_apply);
        assertEquals(View.VISIBLE, applies.getVisibility());
        assertEquals("孙患者", rowText(applies, 0, R.id.tv_realname));
        tapIn(applies, 0, R.id.btn_accept);
        // Accepting moves the first applicant from the application list to the member list:
        // applies goes from 2 to 1 and members from 1 to 2.
        waitFor(() -> rows(applies) == 1 && rows(members) == 2);
        assertEquals("您接受了孙患者患者的会员申请", toast());
        // vipMembers holds "doctorId>patientId" pairs.
        assertTrue(store.vipMembers.contains(doctor + ">" + a));
        // The cached workbench count drops from 2 to 1 after accepting.
        assertEquals(1, Global.getGetWorkBenchData().getVipApplyCount());
        tapIn(applies, 0, R.id.btn_decline);
        waitFor(() -> rows(applies) == 0);
        assertEquals("您拒绝了周患者患者的会员申请", toast());
        // Once no application is left, the marker is hidden.
        assertEquals(View.GONE, vip.findViewById(R.id.iv_service_apply).getVisibility());
        assertTrue(store.vipApplies.isEmpty() && !store.vipMembers.contains(doctor + ">" + b));
    }

    @Test
    public void myVipPriceFromTheMineTab() {
        // A stored price of 100.0 is shown as "100", with no decimals.
        store.user(doctor).vipPrice = 100.0;
        // The controller is kept so the Mine tab can be paused and resumed later, making it show
        // the new price.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        click(main, R.id.fl_mine);
        waitFor(() -> "100".equals(text(main, R.id.tv_price)));

        click(main, R.id.ll_vip_service);
        PriceSettingActivity_ setting = start(PriceSettingActivity_.class, next(main));
        ListView templates = setting.findViewById(R.id.lv_month_price);
        // The price screen shows four templates and the current price.
        waitFor(() -> rows(templates) == 4 && "100".equals(text(setting, R.id.tv_money)));
        assertEquals("主任医师", rowText(templates, 0, R.id.tv_name));
        assertEquals("300", rowText(templates, 0, R.id.tv_money));
        // Tapping a template saves its price (300 for the first) and closes the screen.
        tap(templates, 0);
        waitFor(setting::isFinishing);
        assertEquals("设置成功", toast());
        assertEquals(300.0, store.user(doctor).vipPrice, 0);
        controller.pause().resume();
        waitFor(() -> "300".equals(text(main, R.id.tv_price)));

        // my own price
        PriceSettingActivity_ again = start(PriceSettingActivity_.class, next(main));
        click(again, R.id.ll_custom);
        // The custom entry closes the template screen and opens the custom price screen.
        assertTrue(again.isFinishing());
        CustomPriceActivity_ custom = start(CustomPriceActivity_.class, next(again));
        click(custom, R.id.btn_sure);
        assertEquals("价格不能为空", toast());
        type(custom, R.id.et_custom, "6000");
        click(custom, R.id.btn_sure);
        // 6000 is above the 5000 cap, so it is refused.
        assertEquals("价格区间为0~5000", toast());
        // The delete icon empties the field.
        click(custom, R.id.iv_delete);
        assertEquals("", text(custom, R.id.et_custom));
        type(custom, R.id.et_custom, "888");
        click(custom, R.id.btn_sure);
        waitFor(custom::isFinishing);
        assertEquals("设置成功", toast());
        assertEquals(888.0, store.user(doctor).vipPrice, 0);
        controller.pause().resume();
        waitFor(() -> "888".equals(text(main, R.id.tv_price)));
    }

    @Test
    public void expiredLoginOnTheVipScreens() {
        store.user(doctor).token = "expired";
        // The expired token makes the VIP screen's first request lead back to login.
        expiredLeadsToLogin(start(VipServiceActivity_.class));
    }

    @Test
    public void vipOrderAndPackageScreens() {
        int peer = store.addDoctor("李医生", "13800000002", "123456");
        store.befriend(doctor, peer);
        VIPPatientActivity_ patients = start(VIPPatientActivity_.class);
        ListView lv = patients.findViewById(R.id.lv_vip_patient);
        // The patient list holds seven rows as soon as the screen starts, without any store data.
        assertEquals(7, rows(lv));
        assertEquals("张三", rowText(lv, 0, R.id.tv_realname));
        tapIn(lv, 0, R.id.btn_accept);
        assertEquals("接受", toast());
        tapIn(lv, 1, R.id.btn_decline);
        assertEquals("拒绝", toast());

        // The second row (李四) opens the order screen.
        tap(lv, 1);
        VIPOrderActivity_ order = start(VIPOrderActivity_.class, next(patients));
        assertEquals("李四", text(order, R.id.tv_realname));
        click(order, R.id.btn_consultation_invite);
        VIPInviteListActivity_ invite = start(VIPInviteListActivity_.class, next(order));
        ListView doctors = invite.findViewById(R.id.lv_vip_patient);
        // The invite list shows the befriended doctor, so it waits for that one row.
        waitFor(() -> rows(doctors) == 1);
        assertEquals("李医生", rowText(doctors, 0, R.id.tv_realname));
        tap(doctors, 0);
        click(invite, R.id.btn_sure);
        assertEquals("邀请成功", toast());
        assertTrue(invite.isFinishing());
        click(order, R.id.btn_sure);
        assertEquals("预约成功", toast());
        assertTrue(order.isFinishing());

        click(patients, R.id.ll_vip_charge);
        ComboActivity_ combo = start(ComboActivity_.class, next(patients));
        ListView combos = combo.findViewById(R.id.lv_combo);
        // The package screen has four rows. Row 1 is the 6-month package at 486.
        assertEquals(4, rows(combos));
        assertEquals("6", rowText(combos, 1, R.id.tv_number));
        assertEquals("486", rowText(combos, 1, R.id.tv_money));
        tap(combos, 1);
        SettingPriceActivity_ price = start(SettingPriceActivity_.class, next(combo));
        assertEquals("6个月", text(price, R.id.tv_month));
        ListView titles = price.findViewById(R.id.lv_doctor_type);
        assertEquals("住院医师", rowText(titles, 0, R.id.tv_doctor_type));
        assertEquals("100", rowText(titles, 0, R.id.tv_money));
        click(price, R.id.btn_complete);
        assertEquals("完成", toast());
        click(combo, R.id.ll_setting_vip);
        // The VIP setting row opens SettingPriceActivity_.
        assertEquals(SettingPriceActivity_.class.getName(), nextClass(combo));
        click(combo, R.id.btn_complete);
        assertEquals("完成", toast());
    }

    @Test
    public void myOwnPriceWithASpaceOrADecimal() {
        CustomPriceActivity_ custom = start(CustomPriceActivity_.class);
        type(custom, R.id.et_custom, "88.5");
        click(custom, R.id.btn_sure);
        // A decimal price gets the same range message as an out-of-range one.
        assertEquals("价格区间为0~5000", toast());
        type(custom, R.id.et_custom, " 888");
        // A leading space is accepted, and 888 is saved.
        click(custom, R.id.btn_sure);
        waitFor(custom::isFinishing);
        assertEquals(888.0, store.user(doctor).vipPrice, 0);
    }

    @Test
    public void priceScreenWhileTheServerAnswersNothing() throws Exception {
        // With every response empty, the price screen must stay open instead of finishing.
        answerAll("");
        PriceSettingActivity_ setting = start(PriceSettingActivity_.class);
        assertFalse(setting.isFinishing());
    }

    /** Taps slot i of the time grid in the popup shown. */
    private static void slot(int i) {
        // A fresh row view is built from the adapter and passed with position and id both set to
        // i, so the grid's item listener sees slot i.
        GridView gv = popup().findViewById(R.id.gv_time);
        gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
    }

    @Test
    public void vipOrderThirdDateTakesExactlyOneTime() {
        VIPPatientActivity_ patients = start(VIPPatientActivity_.class);
        tap((ListView) patients.findViewById(R.id.lv_vip_patient), 1);
        VIPOrderActivity_ order = start(VIPOrderActivity_.class, next(patients));
        // On the first date two slots are picked, then the popup is declined, leaving those
        // choices behind.
        click(order, R.id.rb_t);
        slot(0);
        slot(1);
        popup().findViewById(R.id.btn_declined).performClick();

        click(order, R.id.rb_t3); // its own times, none chosen yet
        GridView gv = popup().findViewById(R.id.gv_time);
        // The third date has its own four times, and none of them is chosen.
        assertEquals(4, gv.getAdapter().getCount());
        assertFalse(((AddSchedule) gv.getAdapter().getItem(0)).isChoose());
        popup().findViewById(R.id.btn_sure).performClick();
        // Confirming with no time chosen is refused, and the popup stays open.
        assertEquals("时间必须且只能选择一个", toast());
        assertTrue(popupWindow().isShowing());
        // With exactly one slot chosen, confirming succeeds and closes the popup.
        slot(2);
        popup().findViewById(R.id.btn_sure).performClick();
        assertEquals("确定", toast());
        assertFalse(popupWindow().isShowing());
    }
}
