/*
 * Drives a fresh CalendarView in each test: its title, the month arrows, the schedule marks set by
 * refreshMonth, and a tap turned into a date through OnItemClickListener. The reference month is
 * the current month moved to day 1, so every expected value follows the clock.
 */
package cn.britenor.android.library.movingdoctor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.britenor.android.library.movingdoctor.entity.ScheduleDate;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarViewTest {

    private CalendarView view;
    private Calendar month;

    @Before
    public void setUp() {
        view = new CalendarView(RuntimeEnvironment.getApplication());
        month = Calendar.getInstance();
        // Day 1 gives the weekday of the month's first cell, which the tap test needs to find day
        // 15.
        month.set(Calendar.DAY_OF_MONTH, 1);
    }

    private String title(int monthsFromNow) {
        Calendar c = (Calendar) month.clone();
        c.add(Calendar.MONTH, monthsFromNow);
        // The same yyyy年MM月 form that getYearAndmonth returns.
        return new SimpleDateFormat("yyyy年MM月").format(c.getTime());
    }

    @Test
    public void theTitleIsTheCurrentMonth() {
        assertEquals(title(0), view.getYearAndmonth());
    }

    @Test
    public void theArrowsMoveTheMonth() {
        // Each arrow returns the new title and moves the view's month, so after left, right, right
        // the view sits one month after the current one.
        assertEquals(title(-1), view.clickLeftMonth());
        assertEquals(title(0), view.clickRightMonth());
        assertEquals(title(1), view.clickRightMonth());
        assertEquals(title(1), view.getYearAndmonth());
    }

    @Test
    public void refreshMonthMarksTheDaysOfTheShownMonth() {
        String ym = new SimpleDateFormat("yyyy-MM").format(month.getTime());
        // One entry falls on day 5 of the shown month and the other in another year. Only the
        // first may mark a day, so day 7 stays unmarked.
        List<ScheduleDate> dates = new Gson().fromJson("[{\"dateTime\":\"" + ym + "-05\",\"count\":2},{\"dateTime\":\"1999-01-07\",\"count\":1}]",
                new TypeToken<List<ScheduleDate>>() {}.getType());
        view.refreshMonth(dates);
        assertTrue(view.hasSchedule(5));
        assertFalse(view.hasSchedule(7));
        // After moving to the next month, day 5 is no longer marked. refreshMonth(null) must not
        // throw and leaves no marks.
        view.clickRightMonth();
        assertFalse(view.hasSchedule(5));
        view.refreshMonth(null);
        assertFalse(view.hasSchedule(5));
    }

    @Test
    public void tappingADayChoosesIt() {
        final Date[] chosen = new Date[1];
        view.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date selectedDate) {
                chosen[0] = selectedDate;
            }
        });
        // The 700 by 490 view splits into 7 columns of 100 px and 7 rows of 70 px. The +1 in y
        // skips the top row, so the day cells start on the second row. The cell index is the first
        // day's weekday offset, with Sunday as 0, plus 14, which is day 15. For a month starting
        // on a Wednesday, DAY_OF_WEEK is 4, the cell is 3 + 14 = 17, x = 3 * 100 + 50 = 350 and y
        // = (2 + 1) * 70 + 35 = 245.
        view.layout(0, 0, 700, 490);
        int cell = month.get(Calendar.DAY_OF_WEEK) - 1 + 14;
        float x = (cell % 7) * 100 + 50;
        float y = (cell / 7 + 1) * 70 + 35;
        // A down followed by an up at the same point is the tap the view answers with the chosen
        // date.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(new SimpleDateFormat("yyyy-MM").format(month.getTime()) + "-15", new SimpleDateFormat("yyyy-MM-dd").format(chosen[0]));
    }
}
