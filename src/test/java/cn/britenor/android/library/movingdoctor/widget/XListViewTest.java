/*
 * Puts an XListView with two text rows and a counting listener into a real Robolectric activity.
 * Synthetic drag gestures sent through dispatchTouchEvent then check that the header takes row 0
 * and that pulling down refreshes. They also check that pulling up loads more only once that is
 * enabled.
 */
package cn.britenor.android.library.movingdoctor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XListViewTest {

    private XListView list;
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        // The list must sit in a real activity so it is attached and laid out; idling the main
        // looper runs the pending layout passes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns a series of y positions into one gesture, 50 ms apart at x 100: the first is the down,
     * the last the up, and the rest are moves. drag(10, 100, 300, 300) thus presses at 10, moves
     * to 100 and then 300, and lifts at 300.
     */
    private void drag(float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, ys[i], 0));
        }
    }

    @Test
    public void theHeaderIsTheFirstRowSoItemsStartAtOne() {
        // Position 0 is the refresh header, which has no item, so the adapter's rows start at
        // position 1.
        assertNull(list.getItemAtPosition(0));
        assertEquals("a", list.getItemAtPosition(1));
        assertEquals("b", list.getItemAtPosition(2));
    }

    @Test
    public void pullingDownCallsOnRefresh() {
        // A 290 px pull down from near the top must call onRefresh once and never onLoadMore.
        drag(10, 100, 300, 300);
        assertEquals(1, refreshes);
        assertEquals(0, loads);
    }

    @Test
    public void pullingUpCallsOnLoadMoreOnlyWhenEnabled() {
        // Loading more starts off disabled, so the first pull up changes nothing; after
        // setPullLoadEnable(true), the same gesture calls onLoadMore once.
        drag(300, 250, 100, 100);
        assertEquals(0, loads);
        list.setPullLoadEnable(true);
        drag(300, 250, 100, 100);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
    }
}
