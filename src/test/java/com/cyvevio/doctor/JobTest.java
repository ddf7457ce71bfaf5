package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.Store;

import com.cyvevio.doctor.ui.LoginActivity_;
import com.cyvevio.doctor.utils.Global;
import com.cyvevio.doctor.utils.Settings;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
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
    /**
     * ID of the doctor logIn() created; unset until it runs.
     */
    protected int doctor;
    /** The screens open() started, with the screen and intent that started each. */
    private static final Map<Activity, Object[]> opener = new HashMap<>();
    /** The server answerAll() started, if any. */
    private HttpServer odd;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
        // The app takes the server address from this property. answerAll() and serverDown() change
        // it later to redirect requests mid-test.
        System.setProperty("movingdoctor.server", server.start());
        store = server.store;
        // each test stands for a new process: no expiry dialog shown yet, not logged in to chat, a new chat
        // client (no listeners, no groups), no friend-request or workstation counts, no dialogs
        Global.exitShowing = false;
        Global.setIsLogin(false);
        // The old client logs out before it is replaced.
        EMChatManager.getInstance().logout();
        fresh(EMChatManager.class);
        fresh(EMGroupManager.class);
        Global.setWaitCount(null);
        Global.setGetWorkBenchData(null);
        ShadowAlertDialog.reset();
        opener.clear();
    }

    /** Replaces the singleton `instance` of the class with a new one. */
    private static <T> void fresh(Class<T> cls) throws Exception {
        // The class needs a no-argument constructor (private is fine) and a static field named
        // instance; otherwise setup fails by reflection. Listeners on the old object go with it.
        java.lang.reflect.Constructor<T> c = cls.getDeclaredConstructor();
        c.setAccessible(true);
        java.lang.reflect.Field f = cls.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, c.newInstance());
    }

    /**
     * The setting keeps pointing at this machine (the stopped server), so no late request leaves it.
     * No job writes a session token to the log.
     */
    @After
    public void stopServer() {
        server.stop();
        if (odd != null) odd.stop(0);
        // After "token=" or "\"token\":\"", any character but *, & or a quote counts as a logged
        // value. "token=***" passes, "token=abc" fails. (?s) lets a multi-line message be scanned
        // whole.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("movingdoctor"))
            assertFalse("a session token in the log: " + item.msg, item.msg.matches("(?s).*(token=|\"token\":\")[^*&\"].*"));
    }

    /** From now on every request is answered 200 with this body, as by a server that sends an error page or nothing. */
    protected void answerAll(String body) throws IOException {
        // Stopping the previous server frees its port.
        if (odd != null) odd.stop(0);
        // Port 0 lets the system pick a free port; the server listens on loopback only.
        odd = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        odd.createContext("/", ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // For HttpServer, length -1 means no body, while 0 would mean chunked, so an empty
            // body needs -1.
            ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        odd.start();
        System.setProperty("movingdoctor.server", "http://127.0.0.1:" + odd.getAddress().getPort());
    }

    /** From now on every request fails: the setting points at a loopback port that nothing listens on. */
    protected static void serverDown() throws IOException {
        // The socket is bound only to learn a free port number. It closes when the try ends, so
        // connections to that port are refused.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("movingdoctor.server", "http://127.0.0.1:" + s.getLocalPort());
        }
    }

    /** Pulls the list down from its top as a finger does, far enough to refresh it. */
    protected static void pullDown(ListView lv) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves to 100 and 300, and up at 300: a 290 px pull, 50 ms between events.
        float[] ys = {10, 100, 300, 300};
        for (int i = 0; i < ys.length; i++) {
            // The first event is down, the last is up, and the ones between are moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, ys[i], 0));
        }
        settle();
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A doctor with mobile 13800000001 and password 123456, logged in as LoginActivity leaves it. */
    protected int logIn() {
        doctor = store.addDoctor("张医生", "13800000001", "123456");
        Store.User user = store.user(doctor);
        String token = store.login(doctor);
        Settings.readSetting(app());
        // The keys are the ones the class comment says LoginActivity leaves, with the uid and
        // token of a live server session.
        app().getSharedPreferences(Settings.preferencesName, Context.MODE_PRIVATE).edit()
                .putInt("uid", doctor).putString("token", token).putString("mobile", user.mobile)
                .putString("realname", user.realname).putString("account", user.mobile)
                .putString("pwd", "123456").putString("password", cn.britenor.android.library.movingdoctor.utils.MD5Utils.GetMD5Code("123456"))
                .putInt("checkStatus", user.checkStatus).putBoolean("login", true).commit();
        return doctor;
    }

    /** Runs the main looper until the condition holds (the app's requests run on loopj's threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        // longer than the HTTP client's own 10 s timeouts, so a slow reply on a loaded machine is still awaited
        long end = System.currentTimeMillis() + 30000;
        try {
            // The condition is tested before each idle, so one that already holds returns after a
            // single idle.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives the network threads time to answer.
                Thread.sleep(10);
            }
            // Work posted with the last reply runs before the caller asserts.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (AssertionError e) {
            // Assertion errors, including the timeout, keep their message; other exceptions are
            // wrapped.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the requests in flight finish: runs the main looper for a while. */
    protected static void settle() {
        // At least 300 ms in all; a slower reply needs waitFor.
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
        // setup() takes the activity through create, start, resume and visible before the looper
        // settles.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** The activity the given one started last, as an intent. */
    protected static Intent next(Activity activity) {
        // Each call removes the intent it returns, so repeated calls never return the same one;
        // null when none is left.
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
        // A click's requests are given time to finish before the caller looks.
        view.performClick();
        settle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen `from` started last, checked and built as the system would build it (see back). */
    protected static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = next(from);
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = start(cls, intent);
        // The opener and intent are stored so back() can deliver the result with the same intent.
        opener.put(activity, new Object[]{from, intent});
        return activity;
    }

    /** The screen open() built closed with a result: hands it to the screen that opened it. */
    protected static void back(Activity child) {
        assertTrue(child.isFinishing());
        // A screen not built by open() has no entry, and this throws a NullPointerException.
        Object[] o = opener.get(child);
        shadowOf((Activity) o[0]).receiveResult((Intent) o[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** Hands the result of a finished screen back to the screen that started it with the intent. */
    protected static void returnTo(Activity caller, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** The intent the activity started for a result last. */
    protected static Intent forResult(Activity a) {
        // Peeking leaves the intent queued, so answer() can still take it.
        return shadowOf(a).peekNextStartedActivityForResult().intent;
    }

    /** Starts the screen `from` opened for a result. */
    protected static <T extends Activity> T openForResult(Activity from, Class<T> cls) {
        Intent intent = forResult(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** The screen `from` started for a result, closed by `child`: its result handed back to `from`. */
    protected static void answer(Activity from, Activity child) {
        assertTrue(child.isFinishing());
        answer(from, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Answers the last intent `from` started for a result (e.g. the camera's) with code and data. */
    protected static void answer(Activity from, int code, Intent data) {
        // Takes the queued intent; each answer needs its own start for a result, and with none
        // queued this throws.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, code, data);
        settle();
    }

    /** The class name (or, without one, the action) of the intent the activity started last; null if none. */
    protected static String nextClass(Activity a) {
        Intent i = next(a);
        // Like next(), this uses up the intent.
        return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The alert dialog shown last. */
    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the positive button of the alert dialog shown last. */
    protected static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The expiry dialog the screen shows, confirmed: the login screen comes next. */
    protected static void expiredLeadsToLogin(Activity screen) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录过期，请重新登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(LoginActivity_.class.getName(), next(screen).getComponent().getClassName());
    }

    /** The popup window opened last. */
    protected static PopupWindow popupWindow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The content of the popup window opened last, which is showing. */
    protected static View popup() {
        PopupWindow pop = popupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    /** The visible texts of a view, each followed by a space. */
    protected static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        // A TextView, Buttons and EditTexts included, gives its text and ends the descent; hidden
        // or gone subtrees give nothing. Two labels A and B give "A B ".
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The list's own adapter (an XListView's header and footer left out), null if it has none. */
    protected static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        // XListView wraps its adapter to add a header and footer; the wrapped one holds only the
        // data rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The rows of a list as the user reads them (texts; header and footer left out, chat times dropped). */
    protected static List<String> rows(Activity activity, int listId) {
        return rowTexts((ListView) activity.findViewById(listId));
    }

    /** The rows of a list as the user reads them (texts; header and footer left out, chat times dropped). */
    protected static List<String> rowTexts(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = adapter(list);
        for (int i = 0; a != null && i < a.getCount(); i++)
            out.add(texts(a.getView(i, null, list)).trim().replaceAll("\\d\\d-\\d\\d \\d\\d:\\d\\d ", ""));
        return out;
    }

    /** Taps the list row that shows the text. */
    protected static void pick(Activity activity, int listId, String text) {
        ListView lv = (ListView) activity.findViewById(listId);
        // This uses the wrapping adapter, so positions count header views. The first row whose
        // text contains the string is tapped.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(activity, listId));
    }

    /** Taps a button inside the list row that shows the text. */
    protected static void clickInRow(Activity activity, int listId, String text, int buttonId) {
        ListView lv = (ListView) activity.findViewById(listId);
        // Rows come from the unwrapped adapter and are built fresh, so the button carries the
        // listeners getView set on it.
        ListAdapter a = adapter(lv);
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, lv);
            if (texts(row).contains(text)) {
                row.findViewById(buttonId).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(activity, listId));
    }

    /** Row i of a list (after its header views), as the adapter draws it. */
    protected static View row(ListView lv, int i) {
        // getAdapter() is the wrapping one, so i is shifted past the headers.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    /** The text of view id in row i of a list, as the adapter draws it. */
    protected static String rowText(ListView lv, int i, int id) {
        return ((TextView) row(lv, i).findViewById(id)).getText().toString();
    }

    /** How many rows a list has (header and footer views left out). */
    protected static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Taps row i of a list (after its header views), as the adapter draws it. */
    protected static void tap(ListView lv, int i) {
        int p = i + lv.getHeaderViewsCount();
        lv.performItemClick(row(lv, i), p, lv.getAdapter().getItemId(p));
        settle();
    }

    /** Taps the button in row i of a list, as the adapter draws it. */
    protected static void tapIn(ListView lv, int i, int buttonId) {
        row(lv, i).findViewById(buttonId).performClick();
        settle();
    }

    /** Taps row i (after the header views) of a list where it is laid out on screen. */
    protected static void tap(Activity a, int listId, int row) {
        ListView lv = a.findViewById(listId);
        int p = row + lv.getHeaderViewsCount();
        // Needs the row laid out on screen; otherwise getChildAt gives null and the click carries
        // no view.
        lv.performItemClick(lv.getChildAt(p - lv.getFirstVisiblePosition()), p, lv.getItemIdAtPosition(p));
        settle();
    }

    /** Taps adapter position i of a list once the list has it. */
    protected static void tapRow(Activity a, int listId, int i) {
        ListView lv = (ListView) a.findViewById(listId);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > i);
        // i is a raw adapter position, headers included, and the ID passed is always 0.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
        settle();
    }

    /** The non-empty texts a view shows, each followed by "|". */
    protected static String screenTexts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts add nothing, so blank labels leave no stray "|".
            return t.length() == 0 ? "" : t + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(screenTexts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The rows of a list as laid out on screen, "a|b|" each (headers and footers left out). */
    protected static List<String> screenRows(ListView lv) {
        List<String> rows = new ArrayList<>();
        for (int p = lv.getHeaderViewsCount(); p < lv.getCount() - lv.getFooterViewsCount(); p++)
            rows.add(screenTexts(lv.getChildAt(p - lv.getFirstVisiblePosition())));
        return rows;
    }
}
