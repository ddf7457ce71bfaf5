/*
 * Exercises the reminder screens against the in-process API store: the list of reminded patients
 * with counts, one patient's reminders, a reminder's detail, and the editor for new and changed
 * reminders. Each test first calls withPatient to log in and befriend one patient. Most tests then
 * seed Store.Tip rows directly, so the screens only read what the store holds. Screens are started
 * one at a time from the intent the previous one recorded, and returnTo is given the screen below,
 * the intent that opened the finished screen and that screen; this is how the tests see a finished
 * send or edit close the chain. The last three tests cut the server or expire the token to cover
 * failed reloads, server messages and the login prompt.
 */
package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;

import apiserver.Store;

import com.cyvevio.doctor.ui.AddRemindPatientActivity_;
import com.cyvevio.doctor.ui.EditTextMatterActivity_;
import com.cyvevio.doctor.ui.LoginActivity_;
import com.cyvevio.doctor.ui.MatterDetailActivity_;
import com.cyvevio.doctor.ui.RemindMatterActivity_;
import com.cyvevio.doctor.ui.RemindPatientActivity_;
import com.cyvevio.doctor.utils.Global;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Patient reminders: the patients I reminded, one patient's reminders, a reminder's detail, sending and editing. */
public class RemindTest extends JobTest {
    /**
     * Store id of the one befriended patient, read by tip and put into intents as "uid".
     */
    private int patient;

    private void withPatient() {
        logIn();
        patient = store.addPatient("李患者", "13900000002");
        store.befriend(doctor, patient);
    }

    /** A reminder the doctor sent earlier (as addTipsToUser stores it). */
    private Store.Tip tip(int id, String title, String remark, int periodType, int times, boolean remind) {
        Store.Tip t = new Store.Tip();
        t.id = id;
        t.doctor = doctor;
        t.patient = patient;
        t.title = title;
        t.remark = remark;
        t.dateTime = "2030-03-04";
        t.partTime = "09:30";
        t.periodType = periodType;
        t.times = times;
        t.remind = remind;
        store.tips.add(t);
        return t;
    }

    @Test
    public void remindedPatientsTheirRemindersAndCancellingOne() {
        withPatient();
        tip(901, "某一医疗事项", "明早空腹抽血", 0, 0, true);
        tip(902, "医疗定期提醒", "每日服药两次", 1, 7, true);
        // Only 901 is acknowledged, so the list later shows it as 已知悉 and 902 as 未知悉.
        store.acknowledgeTip(901);

        RemindPatientActivity_ patients = start(RemindPatientActivity_.class);
        // One row for the one patient, with a count of 2 reminders, while tv_totalCount counts
        // patients and shows 1.
        assertEquals("[李患者|提醒|2|次|]", screenRows(patients.findViewById(R.id.lv_remind_patient)).toString());
        assertEquals("1", text(patients, R.id.tv_totalCount));
        tap(patients, R.id.lv_remind_patient, 0);
        Intent open = next(patients);
        assertEquals(patient, open.getIntExtra("uid", 0));

        RemindMatterActivity_ matters = start(RemindMatterActivity_.class, open);
        // Opened from the reminded list, without isModify, the add button is hidden.
        assertEquals(View.GONE, matters.findViewById(R.id.btn_add).getVisibility());
        // 902 is listed before 901.
        assertEquals("[每日服药两次|未知悉|, 明早空腹抽血|已知悉|]", screenRows(matters.findViewById(R.id.lv_remind_matter)).toString());
        tap(matters, R.id.lv_remind_matter, 0);
        Intent detailIntent = next(matters);
        assertEquals(MatterDetailActivity_.class.getName(), detailIntent.getComponent().getClassName());

        MatterDetailActivity_ detail = start(MatterDetailActivity_.class, detailIntent);
        // screenTexts joins every text on the screen with "|". The two regexes drop everything
        // before the first 标题 and everything from 提醒内容 on, leaving only the labelled fields, with
        // periodType 1 shown as 每日 and times 7 as the course length.
        assertEquals("标题|医疗定期提醒|提醒日期|2030-03-04|(周一)|提醒时间|09:30|提醒频率|每日|疗程天数|7|状态|患者未知悉|",
                screenTexts(detail.findViewById(R.id.tv_title).getRootView()).replaceAll("^.*?标题", "标题").replaceAll("提醒内容.*", ""));
        assertEquals("每日服药两次", text(detail, R.id.tv_remark));
        assertEquals(View.GONE, detail.findViewById(R.id.iv_add_remind_matter).getVisibility()); // opened read-only
        assertFalse(screenTexts(detail.getWindow().getDecorView()).contains("修改")); // nor the button's word

        click(detail, R.id.btn_cancel);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消该提醒？", shadowOf(confirm).getTitle().toString());
        // Confirming sends the cancel; the detail finishes, toasts success and the store keeps
        // only 901.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertEquals("取消成功", toast());
        assertEquals(1, store.tips.size());
        returnTo(matters, detailIntent, detail);
        // Going back makes the list reload, so it is waited on until one row remains.
        waitFor(() -> screenRows(matters.findViewById(R.id.lv_remind_matter)).size() == 1);
        assertEquals("[明早空腹抽血|已知悉|]", screenRows(matters.findViewById(R.id.lv_remind_matter)).toString());
    }

    @Test
    public void sendARepeatingReminderThenSeeItInThePatientsList() {
        withPatient();
        RemindPatientActivity_ patients = start(RemindPatientActivity_.class);
        assertEquals("0", text(patients, R.id.tv_totalCount));
        click(patients, R.id.btn_add);
        Intent pickIntent = next(patients);
        AddRemindPatientActivity_ pick = start(AddRemindPatientActivity_.class, pickIntent);
        assertEquals("[李患者|]", screenRows(pick.findViewById(R.id.lv_add_remind_patient)).toString());
        tap(pick, R.id.lv_add_remind_patient, 0);
        Intent mattersIntent = next(pick);
        // Picking a patient from my patients opens the reminder list in modify mode, which is what
        // shows the add button.
        assertTrue(mattersIntent.getBooleanExtra("isModify", false));

        RemindMatterActivity_ matters = start(RemindMatterActivity_.class, mattersIntent);
        assertEquals("[]", screenRows(matters.findViewById(R.id.lv_remind_matter)).toString());
        click(matters, R.id.btn_add);
        Intent writeIntent = next(matters);
        EditTextMatterActivity_ write = start(EditTextMatterActivity_.class, writeIntent);
        // A new reminder starts with this default title.
        assertEquals("某一医疗事项", text(write, R.id.tv_title));

        click(write, R.id.ll_title);
        popup().findViewById(R.id.ll_advice_matter).performClick();
        click(write, R.id.ll_dateTime);
        View datePop = popup();
        ((DatePicker) datePop.findViewById(R.id.datepicker)).updateDate(2030, 2, 4);
        datePop.findViewById(R.id.btn_sure).performClick();
        click(write, R.id.ll_partTime);
        View timePop = popup();
        ((TimePicker) timePop.findViewById(R.id.timepicker)).setHour(8);
        ((TimePicker) timePop.findViewById(R.id.timepicker)).setMinute(5);
        timePop.findViewById(R.id.btn_sure).performClick();
        click(write, R.id.ll_week);
        // Choosing the daily frequency shows 每日 and is saved as periodType 1.
        popup().findViewById(R.id.ll_day).performClick();
        type(write, R.id.et_times, "7");
        type(write, R.id.et_remark, "每日服药两次");
        assertEquals("医疗定期提醒|2030-03-04|周一|08:05|每日|7",
                text(write, R.id.tv_title) + "|" + text(write, R.id.tv_dateTime) + "|" + text(write, R.id.tv_week) + "|"
                        + text(write, R.id.tv_partTime) + "|" + text(write, R.id.tv_date_type) + "|" + text(write, R.id.et_times));
        click(write, R.id.btn_complete);
        waitFor(write::isFinishing);
        assertEquals("提醒已经发送", toast());
        Store.Tip t = store.tips.get(0);
        assertEquals(patient, t.patient);
        // A ticked box saves remind as true, together with the typed course length of 7.
        assertEquals("医疗定期提醒 2030-03-04 08:05 1 7 true 每日服药两次",
                t.title + " " + t.dateTime + " " + t.partTime + " " + t.periodType + " " + t.times + " " + t.remind + " " + t.remark);
        assertEquals("0", t.week); // the weekday shown, 周一, as its place in 周一..周日

        // the sent reminder closes the add-reminder screens back to the workstation
        returnTo(matters, writeIntent, write);
        returnTo(pick, mattersIntent, matters);
        returnTo(patients, pickIntent, pick);
        assertTrue(patients.isFinishing());

        RemindPatientActivity_ again = start(RemindPatientActivity_.class);
        // A fresh list shows the new reminder, so the count for the patient is 1.
        assertEquals("[李患者|提醒|1|次|]", screenRows(again.findViewById(R.id.lv_remind_patient)).toString());
        tap(again, R.id.lv_remind_patient, 0);
        RemindMatterActivity_ list = start(RemindMatterActivity_.class, next(again));
        assertEquals("[每日服药两次|未知悉|]", screenRows(list.findViewById(R.id.lv_remind_matter)).toString());
    }

    @Test
    public void editAReminderFromItsDetail() {
        withPatient();
        // periodType 2 with remind false, to check that the weekly label and the unticked box come
        // back in the editor.
        tip(903, "医疗定期提醒", "每日服药两次", 2, 14, false);
        // the patient picked from my patients (AddRemindPatientActivity) opens the list for changes
        Intent open = new Intent(app(), RemindMatterActivity_.class).putExtra("uid", patient).putExtra("isModify", true);
        RemindMatterActivity_ matters = start(RemindMatterActivity_.class, open);
        tap(matters, R.id.lv_remind_matter, 0);
        Intent detailIntent = next(matters);
        MatterDetailActivity_ detail = start(MatterDetailActivity_.class, detailIntent);
        assertEquals("每周", text(detail, R.id.tv_date_type));
        click(detail, R.id.iv_add_remind_matter);
        Intent editIntent = next(detail);

        EditTextMatterActivity_ edit = start(EditTextMatterActivity_.class, editIntent);
        // tv_back reads 编辑 in edit mode, and every field is filled from the existing reminder.
        assertEquals("编辑|医疗定期提醒|2030-03-04|09:30|每周|14|每日服药两次",
                text(edit, R.id.tv_back) + "|" + text(edit, R.id.tv_title) + "|" + text(edit, R.id.tv_dateTime) + "|"
                        + text(edit, R.id.tv_partTime) + "|" + text(edit, R.id.tv_date_type) + "|" + text(edit, R.id.et_times)
                        + "|" + text(edit, R.id.et_remark));
        // The box mirrors the stored remind flag, here false.
        assertFalse(((CheckBox) edit.findViewById(R.id.cb_selector)).isChecked());
        type(edit, R.id.et_remark, "每日服药三次");
        click(edit, R.id.btn_complete);
        waitFor(edit::isFinishing);
        assertEquals("修改成功", toast());
        Store.Tip t = store.tips.get(0);
        assertEquals(1, store.tips.size());
        // The edit updates reminder 903 in place, keeping its period, times and remind flag and
        // storing week as 0, and no second reminder is added.
        assertEquals("903 每日服药三次 2 14 false 0", t.id + " " + t.remark + " " + t.periodType + " " + t.times + " " + t.remind + " " + t.week);

        returnTo(detail, editIntent, edit);
        returnTo(matters, detailIntent, detail);
        waitFor(() -> screenRows(matters.findViewById(R.id.lv_remind_matter)).toString().contains("三次"));
        assertTrue(matters.isFinishing()); // and on back to the workstation, as after sending
    }

    /**
     * The editor checks the date, then the time, then a non-blank text; each failure only toasts
     * and sends nothing. The expected time message ends in a space.
     */
    @Test
    public void aReminderNeedsADateATimeAndAText() {
        withPatient();
        Intent write = new Intent(app(), EditTextMatterActivity_.class).putExtra("uid", patient).putExtra("isModify", false);
        EditTextMatterActivity_ e = start(EditTextMatterActivity_.class, write);
        click(e, R.id.btn_complete);
        assertEquals("请选择提醒日期", toast());
        // Typing into the date and time fields stands in for the pickers here.
        type(e, R.id.tv_dateTime, "2030-03-04");
        click(e, R.id.btn_complete);
        assertEquals("请选择提醒时间 ", toast());
        type(e, R.id.tv_partTime, "08:00");
        // Spaces alone count as empty text.
        type(e, R.id.et_remark, "   ");
        click(e, R.id.btn_complete);
        assertEquals("请填写提醒内容", toast());
        assertFalse(e.isFinishing());
        assertTrue(store.tips.isEmpty());
        // "到时提醒我" unticked: a one-off reminder without repeat
        type(e, R.id.et_remark, "请按时复诊");
        // The box starts ticked, so one click unticks it; the reminder is then saved with
        // periodType 0, times 0 and remind false.
        click(e, R.id.cb_selector);
        click(e, R.id.btn_complete);
        waitFor(e::isFinishing);
        Store.Tip t = store.tips.get(0);
        assertEquals("某一医疗事项 0 0 false", t.title + " " + t.periodType + " " + t.times + " " + t.remind);
    }

    @Test
    public void aFailedReloadLeavesNoStaleRows() throws Exception {
        withPatient();
        tip(905, "某一医疗事项", "明早空腹抽血", 0, 0, true);
        // Built through a controller so the screen's pause and resume can be driven by hand.
        org.robolectric.android.controller.ActivityController<RemindPatientActivity_> c =
                org.robolectric.Robolectric.buildActivity(RemindPatientActivity_.class).setup();
        settle();
        android.widget.ListView lv = c.get().findViewById(R.id.lv_remind_patient);
        assertEquals("[李患者|提醒|1|次|]", screenRows(lv).toString());
        serverDown();
        c.pause().resume();   // back from another screen, and the reload fails
        waitFor(() -> "请求失败，请重试".equals(toast()));
        // After the failed reload the list is empty rather than still showing the earlier row.
        assertEquals("[]", screenRows(lv).toString());
    }

    @Test
    public void aFailedReloadAfterCancellingLeavesNoStaleRows() throws Exception {
        withPatient();
        tip(906, "某一医疗事项", "明早空腹抽血", 0, 0, true);
        RemindMatterActivity_ matters = start(RemindMatterActivity_.class,
                new Intent(app(), RemindMatterActivity_.class).putExtra("uid", patient));
        tap(matters, R.id.lv_remind_matter, 0);
        Intent detailIntent = next(matters);
        MatterDetailActivity_ detail = start(MatterDetailActivity_.class, detailIntent);
        click(detail, R.id.btn_cancel);
        confirm();
        waitFor(detail::isFinishing);
        serverDown();
        // Coming back from the cancelled detail reloads the list while the server is down.
        returnTo(matters, detailIntent, detail);
        waitFor(() -> "请求失败，请重试".equals(toast()));
        // The failure leaves no rows, not even the reminder that existed before the cancel.
        assertEquals("[]", screenRows(matters.findViewById(R.id.lv_remind_matter)).toString());
    }

    @Test
    public void aRefusedRequestShowsTheServersMessageAndAnExpiredLoginLeadsToLogin() {
        withPatient();
        tip(904, "某一医疗事项", "明早空腹抽血", 0, 0, true);
        Intent open = new Intent(app(), RemindMatterActivity_.class).putExtra("uid", patient).putExtra("isModify", true);
        RemindMatterActivity_ matters = start(RemindMatterActivity_.class, open);
        store.tips.clear(); // cancelled meanwhile on another phone
        tap(matters, R.id.lv_remind_matter, 0);
        MatterDetailActivity_ detail = start(MatterDetailActivity_.class, next(matters));
        // The server's own refusal text is toasted as it stands, and the title stays empty.
        assertEquals("提醒不存在", toast());
        assertEquals("", text(detail, R.id.tv_title));
        // In modify mode the edit icon and its 修改 label still show, but with no reminder loaded
        // tapping it opens nothing.
        assertTrue(shown(detail, R.id.iv_add_remind_matter));
        assertTrue(screenTexts(detail.getWindow().getDecorView()).contains("修改|"));
        click(detail, R.id.iv_add_remind_matter); // nothing to edit yet
        assertEquals(null, next(detail));

        // A token the store no longer matches makes the next request come back as an expired
        // login.
        store.user(doctor).token = "expired";
        // exitShowing is set to false before the screen starts, so the test does not depend on its
        // earlier value.
        Global.exitShowing = false;
        RemindPatientActivity_ patients = start(RemindPatientActivity_.class);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录过期，请重新登录", shadowOf(expired).getMessage().toString());
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(LoginActivity_.class.getName(), next(patients).getComponent().getClassName());
        // The saved login flag must be false; the default of true makes a missing key fail this
        // check.
        assertFalse(app().getSharedPreferences(com.cyvevio.doctor.utils.Settings.preferencesName, 0).getBoolean("login", true));
    }
}
