/*
 * Lays a MyLetterListView out at 30 by 270 px, moves a finger down its middle and checks the
 * letters reported through OnTouchingLetterChangedListener.
 */
package cn.britenor.android.library.movingdoctor.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyLetterListViewTest {

    @Test
    public void aTouchReportsTheLetterUnderTheFinger() {
        MyLetterListView view = new MyLetterListView(RuntimeEnvironment.getApplication());
        final List<String> letters = new ArrayList<>();
        view.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                letters.add(s);
            }
        });
        // Positions are read along the 270 px height: near the top gives "#", a little lower "A",
        // and near the bottom "Z".
        view.layout(0, 0, 30, 270);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15, 5, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 15, 0));
        // This point is still on the same letter as y 15, so no second "A" is expected; a report
        // comes only when the letter changes.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 18, 0));
        // Jumping straight to the bottom gives one "Z" report, with nothing for the letters in
        // between.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 265, 0));
        assertEquals(Arrays.asList("#", "A", "Z"), letters);
    }
}
