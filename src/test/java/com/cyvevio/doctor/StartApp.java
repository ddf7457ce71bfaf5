package com.cyvevio.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import com.cyvevio.doctor.ui.EnterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see the README): the replacement server on a loopback port, the app pointed at it
 * (the Easemob replacement runs in the app's process), the app started from the launcher as a user
 * would, followed to the screen it reaches; that screen's texts are printed and it is drawn to
 * target/start-app.png. Not named *Test, so the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer();
        // start returns the base URL of the loopback server.
        String url = server.start();
        // Set before any activity is built so the app reads this server, not the default.
        System.setProperty("movingdoctor.server", url);
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), EnterActivity.class);
            // setup drives create, start and resume, just as a launch from the launcher does.
            Activity screen = Robolectric.buildActivity(EnterActivity.class, launcher).setup().get();
            // follow the screens the app opens by itself (the splash ends after its animation)
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                // asSubclass throws if the started component is not an Activity.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, next).setup().get();
                // Gives each screen up to 50 × 100 ms = 5 s of main-looper time to start the next
                // one. peek does not consume the intent, so the loop header still receives it.
                for (int i = 0; i < 50 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                }
            }
            View root = screen.getWindow().getDecorView();
            System.out.println("Server: " + url);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            for (String text : texts(root)) System.out.println("  " + text);
            // The path is relative to the working directory, and mkdirs creates target/ when
            // missing.
            File png = new File("target/start-app.png");
            png.getParentFile().mkdirs();
            System.out.println("Drawn: " + draw(root, png).getAbsolutePath());
        } finally {
            // Stops the server even when following or drawing a screen fails.
            server.stop();
        }
    }

    /** The texts and hints a user sees on a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // GONE and INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // A hint is shown in parentheses, and only when the text is empty.
            String s = tv.getText().length() > 0 ? tv.getText().toString() : tv.getHint() != null ? "(" + tv.getHint() + ")" : "";
            if (!s.isEmpty()) out.add(s);
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            // Depth first, so texts come out in layout order.
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }

    /** Draws the view (laid out as on a 480x800 screen if it has no size yet) into a PNG file. */
    static File draw(View view, File png) throws Exception {
        // A view never laid out has size 0, and createBitmap rejects a zero width or height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
