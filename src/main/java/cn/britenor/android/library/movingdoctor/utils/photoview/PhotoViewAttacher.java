/*
 * Lets the user pinch-zoom and drag the picture of an ImageView. The attacher switches the view to
 * matrix scaling and keeps three matrices: baseMatrix fits the drawable, centred, in the view;
 * suppMatrix holds the user's zoom and pan; and drawMatrix is their product, which is set on the
 * view. ScaleDragDetector turns touches into onDrag and onScale calls, and each one edits
 * suppMatrix and then calls apply. apply first shifts suppMatrix so the picture stays centred or
 * reaches the edges. A layout pass with a new view size rebuilds the fit and discards the user's
 * zoom.
 */
package cn.britenor.android.library.movingdoctor.utils.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.britenor.android.library.movingdoctor.utils.photoview.gestures.GestureDetector;
import cn.britenor.android.library.movingdoctor.utils.photoview.gestures.OnGestureListener;
import cn.britenor.android.library.movingdoctor.utils.photoview.gestures.ScaleDragDetector;

/**
 * Pinch zoom (1x to 3x) and drag of the picture of an ImageView: the picture first fits the view, centred,
 * and is never dragged past its edges.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Upper limit for suppMatrix's scale relative to the fitted size; onScale clamps to it.
     */
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final GestureDetector detector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Scratch array reused by getScale so that reading the scale on each touch allocates nothing.
     */
    private final float[] values = new float[9];
    /**
     * View size captured by the last update; onGlobalLayout compares against it to detect a
     * resize, and apply uses it as the bounds.
     */
    private int width;
    private int height;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        detector = new ScaleDragDetector(imageView.getContext());
        detector.setOnGestureListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // The view may not be laid out yet, so width or height can be 0 here and baseMatrix stays
        // identity until a layout with a new size calls update again.
        update();
    }

    @Override
    public void onGlobalLayout() {
        if (imageView.getWidth() != width || imageView.getHeight() != height) {
            update();
        }
    }

    private void update() {
        width = imageView.getWidth();
        height = imageView.getHeight();
        // Both matrices are reset, so any zoom or pan is lost whenever the size changes.
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable d = imageView.getDrawable();
        if (d != null && width > 0 && height > 0) {
            // Example: a 200x100 picture in a 400x400 view is scaled by min(400/200, 400/100) = 2
            // to 400x200 and moved down (400 - 200) / 2 = 100 to centre it.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable the event is not consumed, so the view and its parents handle it as
        // usual.
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Asks the parent not to intercept the rest of this gesture once a finger goes down.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        detector.onTouchEvent(ev);
        // onScale has no lower bound, so a picture pinched below its fitted size snaps back to the
        // fit when the last finger lifts.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && getScale() < 1) {
            suppMatrix.reset();
            apply();
        }
        return true;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // Reading MSCALE_X alone is enough because onScale always passes equal x and y factors,
        // and translations leave the scale untouched.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void onDrag(float dx, float dy) {
        // The post-translation is in view pixels, applied after the current zoom, so the picture
        // moves exactly as far as the finger centre.
        suppMatrix.postTranslate(dx, dy);
        apply();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Example: at scale 2.5, a factor of 1.5 would give 3.75, so the factor becomes 3 / 2.5 =
        // 1.2 and the scale lands exactly on 3.
        if (scale * scaleFactor > MAX_SCALE) {
            scaleFactor = MAX_SCALE / scale;
        }
        // Scaling about the focus point keeps the spot between the fingers still; apply may then
        // move it to recentre or close a gap.
        suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        apply();
    }

    private void apply() {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            // First pass: map the drawable's bounds through the current product to see where the
            // picture would land and how far it must move.
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            // The correction goes into suppMatrix itself, so the next drag or pinch starts from
            // the corrected position.
            suppMatrix.postTranslate(shift(rect.left, rect.right, width), shift(rect.top, rect.bottom, height));
        }
        // Second pass rebuilds drawMatrix with the corrected suppMatrix; it also runs without a
        // drawable, so the view still receives the base matrix.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    /** how far to move [start,end] so that it is centred in [0,size] when smaller, and leaves no gap when larger */
    private static float shift(float start, float end, int size) {
        // Example of centring: the span 50 to 250 in a size of 400 moves by (400 - 250 - 50) / 2 =
        // 50 to become 100 to 300.
        if (end - start <= size) {
            return (size - end - start) / 2;
        }
        // Larger than the view with a gap before it, so it moves back by start to put its leading
        // edge at 0.
        if (start > 0) {
            return -start;
        }
        // Larger than the view with a gap after it, so its end is pulled to size; for example,
        // -300 to 300 in 400 moves by 100. With no gap on either side it stays put.
        return end < size ? size - end : 0;
    }
}
