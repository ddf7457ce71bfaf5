package com.cyvevio.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.Store;

import com.cyvevio.doctor.utils.Settings;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: the replacement API server on a free loopback port, the app pointed at it,
 * a doctor logged in as LoginActivity leaves the preferences, and helpers that let the app's
 * asynchronous requests finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected ApiServer server;
    protected Store store;
    protected int doctor;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
        System.setProperty("movingdoctor.server", server.start());
        store = server.store;
        // each test stands for a new process: no expiry dialog shown yet, not logged in to chat
        com.cyvevio.doctor.utils.Global.exitShowing = false;
        com.cyvevio.doctor.utils.Global.setIsLogin(false);
        com.easemob.chat.EMChatManager.getInstance().logout();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("movingdoctor.server");
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A doctor with mobile 13800000001 and password 123456, logged in as LoginActivity leaves it. */
    protected int logIn() {
        doctor = store.addDoctor("张医生", "13800000001", "123456");
        Store.User user = store.user(doctor);
        String token = store.login(doctor);
        Settings.redSetting(app());
        app().getSharedPreferences(Settings.preferencesName, Context.MODE_PRIVATE).edit()
                .putInt("uid", doctor).putString("token", token).putString("mobile", user.mobile)
                .putString("realname", user.realname).putString("account", user.mobile)
                .putString("pwd", "123456").putString("password", cn.britenor.android.library.movingdoctor.utils.MD5Utils.GetMD5Code("123456"))
                .putBoolean("login", true).commit();
        return doctor;
    }

    /** Runs the main looper until the condition holds (the app's requests run on loopj's threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the requests in flight finish: runs the main looper for a while. */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** The activity the given one started last, as an intent. */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
