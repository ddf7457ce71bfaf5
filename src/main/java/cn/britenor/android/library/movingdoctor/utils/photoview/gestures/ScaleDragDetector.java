/*
 * Converts a view's MotionEvents into drag, fling and pinch calls on an OnGestureListener. Every
 * event first goes to Android's ScaleGestureDetector, whose onScale callback forwards the factor
 * and focus. The same event then updates the centre of the fingers still down, and movement of
 * that centre beyond the touch slop becomes onDrag deltas. A VelocityTracker lives from
 * ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and a fast enough release while dragging yields
 * onFling. setOnGestureListener must be called before the first touch, because the listener is
 * used without a null check.
 */
package cn.britenor.android.library.movingdoctor.utils.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns touches into drag (the centre of the fingers moving), fling and pinch scale, using Android's ScaleGestureDetector.
 */
public class ScaleDragDetector implements GestureDetector, ScaleGestureDetector.OnScaleGestureListener {

    private final ScaleGestureDetector scaleDetector;
    /**
     * Distance in pixels that the finger centre must travel before a move counts as a drag; the
     * value comes from the device's ViewConfiguration.
     */
    private final float touchSlop;
    /**
     * Minimum fling speed in pixels per second, the same unit that computeCurrentVelocity(1000)
     * produces.
     */
    private final float minimumVelocity;
    private OnGestureListener listener;
    private VelocityTracker velocityTracker;
    /**
     * Set once the slop is crossed and cleared on each ACTION_DOWN; it gates both onDrag and
     * onFling.
     */
    private boolean dragging;
    /**
     * Finger centre at the last reported drag or the last change in finger count; drag deltas are
     * measured from it.
     */
    private float lastX;
    private float lastY;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // On ACTION_POINTER_UP the lifting pointer is still in the event, so its index is skipped
        // to get the centre of the fingers that remain.
        int leaving = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float x = 0;
        float y = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != leaving) {
                x += ev.getX(i);
                y += ev.getY(i);
                count++;
            }
        }
        // count cannot be zero, because a pointer is skipped only on ACTION_POINTER_UP, which
        // always carries at least two pointers.
        x /= count;
        y /= count;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                dragging = false;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Re-basing whenever the finger count changes keeps the centre's jump, such as
                // from one finger to the midpoint of two, from being reported as a drag.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                if (!dragging) {
                    // Example with a slop of 8: a move of (6, 6) measures about 8.49 and starts
                    // the drag, while (5, 5) at 7.07 does not. lastX is kept until the drag
                    // starts, so small moves add up.
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging) {
                    // The first delta includes the whole distance travelled to cross the slop, so
                    // the picture catches up with the finger.
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;
                }
                // The tracker is null outside a gesture that began with ACTION_DOWN, so such moves
                // are not recorded.
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // The argument 1000 gives velocities in pixels per second; onFling receives
                    // the last drag centre as its start point.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float vy = velocityTracker.getYVelocity();
                    // Reaching the minimum on either axis alone is enough to fling.
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity) {
                        listener.onFling(lastX, lastY, vx, vy);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Recycling returns the tracker to Android's pool, and nulling it stops later
                // events from touching the recycled object.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // A non-finite factor is dropped rather than passed to the listener's matrix; returning
        // false leaves the detector's reference span unchanged.
        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
            return false;
        }
        listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts every pinch, so onScale calls follow.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
