/*
 * Checks the schedule features: the main screen's day list with its previous and next arrows, an
 * entry's detail and cancel, the add-entry screen with its title, date, time and patient pickers,
 * the month calendar with its marked days, and the screen for one chosen date. Entries are seeded
 * through store.addSchedule with dates relative to today, so the tests work on any run date. The
 * static helpers read list rows, drive the date popup, ask the calendar whether a day is marked
 * and tap a day cell at its drawn position; they have package access. Failures are covered by
 * cutting the server and by logging in again elsewhere so the app's token expires.
 */
package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import apiserver.Store;

import cn.britenor.android.library.movingdoctor.widget.CalendarView;

import com.cyvevio.doctor.ui.CalendarActivity_;
import com.cyvevio.doctor.ui.MainActivity_;
import com.cyvevio.doctor.ui.PatientSelectActivity_;
import com.cyvevio.doctor.ui.ScheduleActivity_;
import com.cyvevio.doctor.ui.ScheduleDetailActivity_;
import com.cyvevio.doctor.ui.SearchDateActivity_;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 10: the schedule by day, an entry's detail and cancel, adding an entry, the month calendar, a chosen date. */
public class ScheduleTest extends JobTest {
    /**
     * Formats in the default locale and time zone, the same ones Calendar.getInstance uses in
     * date().
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Today plus offset days as yyyy-MM-dd. Calendar.add rolls over month and year ends, so an
     * offset of 1 on a month's last day gives the 1st of the next month.
     */
    private String date(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return day.format(c.getTime());
    }

    /** The titles (and times) the rows of a list show. */
    static List<String> entries(Activity a, int listId) {
        ListView lv = (ListView) a.findViewById(listId);
        List<String> out = new ArrayList<>();
        // A list with no adapter yet yields no rows, so waitFor can poll before the data arrives.
        if (lv.getAdapter() == null) return out;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A fresh row is built for each position by passing no recycled view; it yields "time
            // title", for example "08:30 开会".
            View row = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) row.findViewById(R.id.tv_partTime)).getText() + " " + ((TextView) row.findViewById(R.id.tv_title)).getText());
        }
        return out;
    }

    /**
     * Expects the date popup to be open. "2030-03-04" is split and passed as 2030, 2, 4, because
     * DatePicker months are zero-based.
     */
    static void pickDate(String yyyyMMdd) {
        String[] p = yyyyMMdd.split("-");
        View pop = popup();
        ((DatePicker) pop.findViewById(R.id.datepicker)).updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        pop.findViewById(R.id.btn_sure).performClick();
        settle();
    }

    @Test
    public void browseTheDaysOpenAnEntryAndCancelIt() {
        logIn();
        store.addSchedule(doctor, date(0), "14:00", "查房", "", "");
        // Today's two entries are seeded out of time order, so the list is expected to sort them
        // by time.
        store.addSchedule(doctor, date(0), "08:30", "开会", "", "科室例会");
        int tomorrow = store.addSchedule(doctor, date(1), "09:00", "随访患者", "王患者", "复查血压");
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        waitFor(() -> entries(main, R.id.lv_schedule).size() == 2);
        assertEquals("[08:30 开会, 14:00 查房]", entries(main, R.id.lv_schedule).toString());

        click(main, R.id.iv_nextday);
        waitFor(() -> entries(main, R.id.lv_schedule).size() == 1);
        assertEquals("09:00 随访患者", entries(main, R.id.lv_schedule).get(0));
        // The header shows the day as yyyy年MM月dd日, built here from date(1) with a regex.
        assertEquals(date(1).replaceFirst("(\\d+)-(\\d+)-(\\d+)", "$1年$2月$3日"), text(main, R.id.tv_dateTime));
        // Back two days to yesterday, which has no entries, then forward two to tomorrow again.
        click(main, R.id.iv_lastday);
        click(main, R.id.iv_lastday);
        waitFor(() -> entries(main, R.id.lv_schedule).isEmpty());
        click(main, R.id.iv_nextday);
        click(main, R.id.iv_nextday);
        waitFor(() -> entries(main, R.id.lv_schedule).size() == 1);

        tapRow(main, R.id.lv_schedule, 0);
        Intent open = next(main);
        assertEquals(ScheduleDetailActivity_.class.getName(), open.getComponent().getClassName());
        // The detail is opened by the entry's store id, the one addSchedule returned.
        assertEquals(tomorrow, open.getIntExtra("scheduleId", 0));
        ScheduleDetailActivity_ detail = start(ScheduleDetailActivity_.class, open);
        waitFor(() -> text(detail, R.id.tv_title).equals("随访患者"));
        assertEquals(date(1), text(detail, R.id.tv_dateTime));
        assertEquals("09:00", text(detail, R.id.tv_partTime));
        assertEquals("王患者", text(detail, R.id.tv_patient));
        assertEquals("复查血压", text(detail, R.id.tv_remark));
        assertEquals("否", text(detail, R.id.tv_remind));

        click(detail, R.id.btn_cancel);
        confirm();
        waitFor(() -> detail.isFinishing());
        assertEquals("取消成功", toast());
        // Three entries were seeded, so two remain after the cancel.
        assertEquals(2, store.schedules.size());
        // Pausing and resuming makes the main screen reload the shown day, which is now empty.
        controller.pause().resume();
        waitFor(() -> entries(main, R.id.lv_schedule).isEmpty());
    }

    /**
     * Calls CalendarView's private hasSchedule(int) by reflection. Any reflection failure is
     * rethrown unchecked so the test fails instead of reading false.
     */
    static boolean marked(CalendarView cv, int dayOfMonth) {
        try {
            java.lang.reflect.Method m = CalendarView.class.getDeclaredMethod("hasSchedule", int.class);
            m.setAccessible(true);
            return (Boolean) m.invoke(cv, dayOfMonth);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void addAnEntryThenSeeItInTheDayAndMonthViews() {
        logIn();
        int patient = store.addPatient("王患者", "13900000001");
        store.befriend(doctor, patient);
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        settle();
        click(main, R.id.iv_schedule_add);
        CalendarActivity_ add = start(CalendarActivity_.class, next(main));

        click(add, R.id.iv_add_title);
        // This title option is expected to set the title 手术.
        popup().findViewById(R.id.ll_door_check).performClick();
        assertEquals("手术", text(add, R.id.tv_title));
        click(add, R.id.tv_dateTime);
        pickDate(date(0));
        assertEquals(date(0), text(add, R.id.tv_dateTime));
        // DAY_OF_WEEK is 1 for Sunday, so subtracting one indexes "日一二三四五六"; a Monday, 2, gives
        // 周一.
        assertEquals("周" + "日一二三四五六".charAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1), text(add, R.id.tv_week));
        click(add, R.id.tv_partTime);
        TimePicker time = (TimePicker) popup().findViewById(R.id.timepicker);
        time.setCurrentHour(7);
        time.setCurrentMinute(5);
        popup().findViewById(R.id.btn_sure).performClick();
        assertEquals("07:05", text(add, R.id.tv_partTime));

        click(add, R.id.ll_patient_select);
        // Patient selection is started for a result, so the request is taken from the list of
        // activities started for result.
        Intent select = shadowOf(add).getNextStartedActivityForResult().intent;
        PatientSelectActivity_ chooser = start(PatientSelectActivity_.class, select);
        waitFor(() -> ((ListView) chooser.findViewById(R.id.lv_patient_select)).getAdapter() != null);
        ListView patients = (ListView) chooser.findViewById(R.id.lv_patient_select);
        patients.performItemClick(patients.getAdapter().getView(0, null, patients), 0, 0);
        click(chooser, R.id.btn_sure);
        // Hands the chooser's result back to the add screen, as Android would when the chooser
        // finishes.
        shadowOf(add).receiveResult(select, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("王患者", text(add, R.id.tv_realname));
        // Ticking the box is what saves remind as true.
        click(add, R.id.cb_selector);
        type(add, R.id.et_remark, "术前谈话");
        click(add, R.id.btn_complete);
        waitFor(() -> add.isFinishing());
        assertEquals("保存成功!", toast());
        Store.Schedule saved = store.schedules.get(0);
        // The chosen patient is stored as both linkmanUid and linkman.
        assertEquals("手术 " + date(0) + " 07:05 " + patient + " 王患者 true 术前谈话", saved.title + " " + saved.dateTime + " "
                + saved.partTime + " " + saved.linkmanUid + " " + saved.linkman + " " + saved.remind + " " + saved.remark);

        controller.pause().resume();
        waitFor(() -> entries(main, R.id.lv_schedule).size() == 1);
        assertEquals("07:05 手术", entries(main, R.id.lv_schedule).get(0));
        click(main, R.id.iv_schedule);
        ScheduleActivity_ month = start(ScheduleActivity_.class, next(main));
        // Both must hold: today marked in the calendar and the day list showing the new entry.
        waitFor(() -> marked((CalendarView) month.findViewById(R.id.cv_data), Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                && entries(month, R.id.lv_schedule).size() == 1);
        assertEquals("[07:05 手术]", entries(month, R.id.lv_schedule).toString());
    }

    @Test
    public void aDayThatCannotBeLoadedShowsNoRowsOfTheDayBefore() throws Exception {
        logIn();
        store.addSchedule(doctor, date(0), "14:00", "查房", "", "");
        ScheduleActivity_ month = start(ScheduleActivity_.class);
        ListView days = month.findViewById(R.id.lv_schedule);
        waitFor(() -> screenRows(days).size() == 1);
        serverDown();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Another day of the same month: with today the 10th the offset is -9, giving the 1st;
        // with today the 1st it is +1, giving the 2nd.
        tapDay((CalendarView) month.findViewById(R.id.cv_data), date((today == 1 ? 2 : 1) - today));
        // The failed load leaves the list empty rather than still showing the day before's row.
        assertEquals(0, screenRows(days).size());
    }

    /** Taps a day of the month the calendar shows, where the user sees it. */
    static void tapDay(CalendarView cv, String yyyyMMdd) throws Exception {
        // The cell index is the weekday of the 1st (0 for Sunday) plus the day minus one. For a
        // month starting on a Wednesday, day 10 is cell 3 + 9 = 12, which is column 5 of the
        // second week row. The view is taken as seven rows of equal height, the first holding no
        // days, hence the +1.5 to reach the centre of the right row.
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd));
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        int cell = c.get(Calendar.DAY_OF_WEEK) - 1 + dayOfMonth - 1;
        float x = cv.getWidth() / 7f * (cell % 7 + 0.5f), y = cv.getHeight() / 7f * (cell / 7 + 1.5f);
        // A down and an up at the same point make a tap.
        cv.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        cv.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    @Test
    public void theMonthCalendarAndAChosenDate() throws Exception {
        logIn();
        Calendar now = Calendar.getInstance();
        // other is the 1st, or the 2nd when today is the 1st, so it is always in the current month
        // and never today.
        int today = now.get(Calendar.DAY_OF_MONTH), other = today == 1 ? 2 : 1;
        String otherDay = date(other - today);
        // The month is moved first and the day set to 15 after, so the date exists in every month.
        now.add(Calendar.MONTH, 1);
        now.set(Calendar.DAY_OF_MONTH, 15);
        String nextMonth = day.format(now.getTime());
        store.addSchedule(doctor, date(0), "10:00", "门急诊", "", "");
        store.addSchedule(doctor, otherDay, "16:00", "病例讨论", "", "");
        int later = store.addSchedule(doctor, nextMonth, "09:00", "会诊", "", "");

        ScheduleActivity_ month = start(ScheduleActivity_.class);
        CalendarView cv = (CalendarView) month.findViewById(R.id.cv_data);
        // Waiting on the other day first means the month's marks have loaded before today's mark
        // is checked.
        waitFor(() -> marked(cv, other));
        assertTrue(marked(cv, today));
        assertEquals(date(0).substring(0, 4) + "年" + date(0).substring(5, 7) + "月", text(month, R.id.tv_title));
        assertEquals("[10:00 门急诊]", entries(month, R.id.lv_schedule).toString());
        tapDay(cv, otherDay);
        waitFor(() -> entries(month, R.id.lv_schedule).toString().equals("[16:00 病例讨论]"));

        // Moving to the next month moves the title and the marks; the other day's mark from this
        // month is gone and the 15th is marked.
        click(month, R.id.btn_right);
        assertEquals(nextMonth.substring(0, 4) + "年" + nextMonth.substring(5, 7) + "月", text(month, R.id.tv_title));
        waitFor(() -> marked(cv, 15));
        assertFalse(marked(cv, other));

        // The search picks a date and opens the chosen-date screen with that date in the "date"
        // extra.
        click(month, R.id.iv_search);
        pickDate(nextMonth);
        Intent search = next(month);
        assertEquals(nextMonth, search.getStringExtra("date"));
        SearchDateActivity_ chosen = start(SearchDateActivity_.class, search);
        waitFor(() -> entries(chosen, R.id.lv_search_date).size() == 1);
        assertEquals(nextMonth + "日程安排", text(chosen, R.id.tv_back));
        assertEquals("09:00 会诊", entries(chosen, R.id.lv_search_date).get(0));
        tapRow(chosen, R.id.lv_search_date, 0);
        assertEquals(later, next(chosen).getIntExtra("scheduleId", 0));

        // About ten years ahead, a date with no entries, to show the empty text.
        SearchDateActivity_ empty = start(SearchDateActivity_.class, new Intent(app(), SearchDateActivity_.class).putExtra("date", date(3650)));
        assertTrue(empty.findViewById(R.id.tv_empty).isShown());
        assertEquals("当前没有日程", text(empty, R.id.tv_empty));
    }

    @Test
    public void anEntryNeedsTitleDateAndTimeAndAnExpiredTokenLeadsBackToLogin() {
        logIn();
        CalendarActivity_ add = start(CalendarActivity_.class);
        // The add screen checks the title, then the date, then the time, and saves nothing until
        // all three are set.
        click(add, R.id.btn_complete);
        assertEquals("请选择标题", toast());
        click(add, R.id.iv_add_title);
        popup().findViewById(R.id.ll_class_meeting).performClick();
        click(add, R.id.btn_complete);
        assertEquals("请选择日期", toast());
        click(add, R.id.tv_dateTime);
        pickDate(date(1));
        click(add, R.id.btn_complete);
        assertEquals("请选择时间", toast());
        assertTrue(store.schedules.isEmpty());

        click(add, R.id.tv_partTime);
        // Confirming the time popup without changing it takes the picker's current time.
        popup().findViewById(R.id.btn_sure).performClick();
        store.login(doctor); // logged in elsewhere: the token the app holds has expired
        click(add, R.id.btn_complete);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录过期，请重新登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("com.cyvevio.doctor.ui.LoginActivity_", next(add).getComponent().getClassName());
        // After the expired login nothing was saved, and the OK button leads to the login screen.
        assertTrue(store.schedules.isEmpty());
    }
}
