/*
 * Draws one month as a grid of 7 equal columns and 7 equal rows, with the weekday header in row 0
 * and Sunday-first date rows below. month holds day 1 of the displayed month, selected holds the
 * chosen day, and marked holds the day numbers that have schedules. Each month change clears
 * marked, so callers must call refreshMonth again after clickLeftMonth or clickRightMonth. onDraw
 * and onTouchEvent share the same cell arithmetic based on offset().
 */
package cn.britenor.android.library.movingdoctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.britenor.android.library.movingdoctor.entity.ScheduleDate;

/**
 * 日程的月历：第一行是星期，下面六行是日期；有日程的日子下方画圆点，点击日期选中并回调
 */
public class CalendarView extends View {

	public interface OnItemClickListener {
		void OnItemClick(Date selectedDate);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int THEME_COLOR = 0xFF2DB7B5;

	private SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy年MM月");
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Always kept on day 1 of the displayed month, which offset() relies on.
	 */
	private Calendar month = Calendar.getInstance();
	/**
	 * The chosen day at midnight. It may lie outside the displayed month, in which case no cell is
	 * highlighted.
	 */
	private Calendar selected = Calendar.getInstance();
	/**
	 * Day-of-month numbers (1 to 31) in the displayed month that have a schedule.
	 */
	private Set<Integer> marked = new HashSet<>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnItemClickListener listener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clearing the time fields makes selected today at midnight; month copies it and moves to
		// day 1.
		selected.set(Calendar.HOUR_OF_DAY, 0);
		selected.set(Calendar.MINUTE, 0);
		selected.set(Calendar.SECOND, 0);
		selected.set(Calendar.MILLISECOND, 0);
		month.setTime(selected.getTime());
		month.set(Calendar.DAY_OF_MONTH, 1);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	public String getYearAndmonth() {
		return titleFormat.format(month.getTime());
	}

	public String clickLeftMonth() {
		return moveMonth(-1);
	}

	public String clickRightMonth() {
		return moveMonth(1);
	}

	private String moveMonth(int amount) {
		month.add(Calendar.MONTH, amount);
		// Marks belong to the previous month, so they are dropped until refreshMonth is called
		// again.
		marked.clear();
		invalidate();
		return getYearAndmonth();
	}

	/**
	 * 标出本月有日程的日子
	 */
	public void refreshMonth(List<ScheduleDate> list) {
		marked.clear();
		if (list != null) {
			Calendar day = Calendar.getInstance();
			for (ScheduleDate date : list) {
				try {
					// Entries whose date text does not parse as yyyy-MM-dd are skipped.
					day.setTime(dayFormat.parse(date.getDateTime()));
				} catch (ParseException e) {
					continue;
				}
				// Only dates in the displayed year and month are kept, and duplicate days collapse
				// in the set.
				if (day.get(Calendar.YEAR) == month.get(Calendar.YEAR) && day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
					marked.add(day.get(Calendar.DAY_OF_MONTH));
				}
			}
		}
		invalidate();
	}

	boolean hasSchedule(int day) {
		return marked.contains(day);
	}

	private int offset() {
		// Gives the number of blank cells before day 1; if the 1st is a Wednesday (DAY_OF_WEEK 4),
		// the offset is 3.
		return month.get(Calendar.DAY_OF_WEEK) - 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Requests a height of 70% of the width, such as 700 for 1000, which resolveSize caps or
		// overrides according to the height spec.
		setMeasuredDimension(width, resolveSize(width * 7 / 10, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cw = getWidth() / 7f;
		float rh = getHeight() / 7f;
		paint.setTextSize(rh * 0.4f);
		// Lowers the baseline by a third of the text size so the text sits roughly centred on each
		// cell centre.
		float shift = paint.getTextSize() / 3;
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cw * (i + 0.5f), rh * 0.5f + shift, paint);
		}
		boolean selectedMonth = selected.get(Calendar.YEAR) == month.get(Calendar.YEAR)
				&& selected.get(Calendar.MONTH) == month.get(Calendar.MONTH);
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			// With offset 3, day 10 lands in cell 12, which is column 5 and grid row 1. cy is then
			// 2.5 row heights, because row 0 is the header.
			int cell = offset() + day - 1;
			float cx = cw * (cell % 7 + 0.5f);
			float cy = rh * (cell / 7 + 1.5f);
			boolean chosen = selectedMonth && selected.get(Calendar.DAY_OF_MONTH) == day;
			if (chosen) {
				paint.setColor(THEME_COLOR);
				// A filled circle marks the selected day, whose number is then drawn in white.
				canvas.drawCircle(cx, cy, Math.min(cw, rh) * 0.45f, paint);
			}
			paint.setColor(chosen ? Color.WHITE : Color.DKGRAY);
			canvas.drawText(String.valueOf(day), cx, cy + shift, paint);
			if (hasSchedule(day)) {
				paint.setColor(chosen ? Color.WHITE : THEME_COLOR);
				// The schedule dot sits below the number and turns white on the highlighted day so
				// it shows on the circle.
				canvas.drawCircle(cx, cy + rh * 0.3f, rh * 0.05f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// Inverts onDraw's layout, with row skipping the header. With offset 3, a tap in
			// column 5 of the second grid row gives day 1*7+5-3+1 = 10.
			int col = (int) (event.getX() * 7 / getWidth());
			int row = (int) (event.getY() * 7 / getHeight()) - 1;
			int day = row * 7 + col - offset() + 1;
			// Taps on the header, on blank cells before day 1 or after the last day, or at the
			// right edge where col reaches 7 are ignored.
			if (row >= 0 && col < 7 && day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				// Copying month and then setting the day keeps selected at midnight and inside the
				// displayed month.
				selected.setTime(month.getTime());
				selected.set(Calendar.DAY_OF_MONTH, day);
				invalidate();
				if (listener != null) {
					listener.OnItemClick(selected.getTime());
				}
			}
		}
		// Returns true for every event so the view keeps receiving the gesture through ACTION_UP.
		return true;
	}
}
