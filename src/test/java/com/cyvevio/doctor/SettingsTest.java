/*
 * Robolectric tests that walk the settings screens, help and feedback, the introduction page and
 * the download and sharing screens, each after logging in. Each test seeds the store with
 * patients, FAQs or texts, starts a screen, clicks through the activities it opens, and asserts on
 * toasts, view visibility, shared preferences, posted notifications, activity results and what
 * reached the store. webText reads what a WebView was given to show, and clickMineAdd finds the
 * "+" of the shown tab; both are shared by the tests.
 */
package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvevio.doctor.service.MyService;
import com.cyvevio.doctor.ui.AboutActivity_;
import com.cyvevio.doctor.ui.AppDownloadActivity_;
import com.cyvevio.doctor.ui.BusyFreeActivity_;
import com.cyvevio.doctor.ui.ClearCacheActivity_;
import com.cyvevio.doctor.ui.DailyReminderActivity_;
import com.cyvevio.doctor.ui.FreeBusyActivity_;
import com.cyvevio.doctor.ui.GeneralActivity_;
import com.cyvevio.doctor.ui.HelpAndFeedbackActivity_;
import com.cyvevio.doctor.ui.IntroduceActivity_;
import com.cyvevio.doctor.ui.LogBackupActivity_;
import com.cyvevio.doctor.ui.MainActivity_;
import com.cyvevio.doctor.ui.PrivacySettingActivity_;
import com.cyvevio.doctor.ui.SelectPatientActivity_;
import com.cyvevio.doctor.ui.SelectPopupWindowActivity_;
import com.cyvevio.doctor.ui.SettingActivity_;
import com.cyvevio.doctor.ui.SystemSettingActivity_;
import com.cyvevio.doctor.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** Issue 15, jobs 4-7: FAQ and feedback; the settings; about and introduction; the download page and sharing. */
public class SettingsTest extends JobTest {

    /** The text the page shows: loadData's data is a data: URL, so it ends at a '#' and its '%'s are escapes. */
    static String webText(Activity a, int id) {
        // The shadow records the last loadData and loadDataWithBaseURL calls. The page's text is
        // read back from those records rather than from a rendered page.
        ShadowWebView web = shadowOf((WebView) a.findViewById(id));
        // The page may be loaded after the activity starts, so this waits until either kind of
        // load has been recorded.
        waitFor(() -> web.getLastLoadData() != null || web.getLastLoadDataWithBaseURL() != null);
        // With a base URL the data is not treated as a URL, so it is returned as given.
        if (web.getLastLoadDataWithBaseURL() != null) return web.getLastLoadDataWithBaseURL().data;
        // With a limit of -1, split keeps trailing empty strings, so element 0 exists even when
        // the data starts with or is only "#". With "a#b" the result is "a".
        String url = web.getLastLoadData().data.split("#", -1)[0];
        // Base64 data is decoded with default flags and read as UTF-8. Other data has its %XX
        // escapes decoded, so "100%25" becomes "100%".
        return "base64".equals(web.getLastLoadData().encoding) ? new String(android.util.Base64.decode(url, 0), java.nio.charset.StandardCharsets.UTF_8) : Uri.decode(url);
    }

    @Test
    public void settingsScreensAndTheSoundSwitchMyServiceReads() {
        logIn();
        int patient = store.addPatient("王患者", "13900000001");
        store.befriend(doctor, patient);
        // Only the second text is set; the introduction page later shows it exactly.
        store.setTexts("", "<h1>移动医生功能介绍</h1>", "");
        SettingActivity_ settings = start(SettingActivity_.class);

        click(settings, R.id.ll_message_reminder);
        SystemSettingActivity_ system = open(settings, SystemSettingActivity_.class);
        CheckBox ring = (CheckBox) system.findViewById(R.id.cb_ring);
        // Ring and shake both start checked, so turning off ring below is a real change.
        assertTrue(ring.isChecked() && ((CheckBox) system.findViewById(R.id.cb_shake)).isChecked());
        ring.performClick();
        // The default of true makes the assertion fail if the click wrote nothing under
        // "tip_ring".
        assertFalse(app().getSharedPreferences(com.cyvevio.doctor.utils.Settings.preferencesName, 0).getBoolean("tip_ring", true));
        click(system, R.id.ll_daily_reminder);
        DailyReminderActivity_ daily = open(system, DailyReminderActivity_.class);
        click(daily, R.id.tv_daily_reminder);
        // Clicking the title closes the daily-reminder screen.
        assertTrue(daily.isFinishing());
        // MyService, logged in to chat, notifies a system notice by vibrating only
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        // The service logs in asynchronously, so the notice is added only after the global login
        // flag is set.
        waitFor(() -> Global.getIsLogin());
        store.addNotice(doctor, "系统维护通知", "今晚维护");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The ring was switched off above, so vibrate is the notification's only default.
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);

        click(settings, R.id.ll_general);
        GeneralActivity_ general = open(settings, GeneralActivity_.class);
        click(general, R.id.ll_auto_update);
        // Auto-update opens a popup instead of a new screen. It is dismissed so that later clicks
        // reach the activities.
        assertTrue(popupWindow().isShowing());
        popupWindow().dismiss();
        click(general, R.id.ll_clear_cache);
        ClearCacheActivity_ cache = open(general, ClearCacheActivity_.class);
        click(cache, R.id.btn_clear_cache);
        assertEquals("清理完毕", toast());

        click(settings, R.id.ll_log_backup);
        LogBackupActivity_ backup = open(settings, LogBackupActivity_.class);
        click(backup, R.id.btn_begin_backup);
        assertEquals("开始备份", toast());
        click(backup, R.id.btn_begin_recover);
        assertEquals("开始恢复", toast());

        click(settings, R.id.ll_state_privacy);
        PrivacySettingActivity_ privacy = open(settings, PrivacySettingActivity_.class);
        click(privacy, R.id.ll_free_busy);
        FreeBusyActivity_ freeBusy = open(privacy, FreeBusyActivity_.class);
        click(freeBusy, R.id.btn_add);
        SelectPatientActivity_ select = open(freeBusy, SelectPatientActivity_.class);
        ListView lv = (ListView) select.findViewById(R.id.lv_selector_patient);
        // The patient befriended at the start is the only row.
        waitFor(() -> rows(lv) == 1);
        assertEquals("王患者", rowText(lv, 0, R.id.tv_realname));
        click(select, R.id.btn_sure);
        // Confirming with no row chosen is refused and the screen stays open.
        assertEquals("请选择患者", toast());
        // The row is clicked through the ListView so that the screen's item listener marks it as
        // chosen.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        click(select, R.id.btn_sure);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The chosen patient's real name goes back to the free-busy screen in the result intent.
        assertEquals("王患者", shadowOf(select).getResultIntent().getStringExtra("realname"));
        click(freeBusy, R.id.btn_sure);
        assertEquals("确定", toast());
        click(freeBusy, R.id.btn_reduce);
        // The reduce button hides the add button.
        assertEquals(View.GONE, freeBusy.findViewById(R.id.btn_add).getVisibility());
        click(privacy, R.id.ll_busy_free);
        BusyFreeActivity_ busyFree = open(privacy, BusyFreeActivity_.class);
        click(busyFree, R.id.btn_sure);
        assertEquals("确定", toast());
        click(busyFree, R.id.tv_busy_free); // its title goes (back) to the privacy settings
        open(busyFree, PrivacySettingActivity_.class);

        click(settings, R.id.ll_about);
        AboutActivity_ about = open(settings, AboutActivity_.class);
        click(about, R.id.ll_check);
        assertEquals("当前已是最新版本", toast());
        click(about, R.id.ll_function_intro);
        IntroduceActivity_ intro = open(about, IntroduceActivity_.class);
        // The text set at the start reaches the WebView unchanged.
        assertEquals("<h1>移动医生功能介绍</h1>", webText(intro, R.id.wv_introduce));
        click(about, R.id.ll_help_feedback);
        HelpAndFeedbackActivity_ help = open(about, HelpAndFeedbackActivity_.class);
        // Opened from About, the help screen shows the FAQ list.
        assertEquals(View.VISIBLE, help.findViewById(R.id.lv_help).getVisibility());
    }

    @Test
    public void faqAndFeedbackFromTheMineTabThenExpiredLogin() throws Exception {
        logIn();
        store.addFaq("如何兑换积分？", "在我的积分页面点击兑换。");
        MainActivity_ main = start(MainActivity_.class);
        click(main, R.id.fl_mine);
        clickMineAdd(main);
        popup().findViewById(R.id.ll_user_response).performClick();
        HelpAndFeedbackActivity_ help = open(main, HelpAndFeedbackActivity_.class);
        // Opened from the Mine tab's popup, the help screen gets isFlag true and starts on the
        // feedback form with the FAQ list hidden.
        assertTrue(help.getIntent().getBooleanExtra("isFlag", false));
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_send).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.lv_help).getVisibility());

        click(help, R.id.btn_send);
        // Sending an empty form is refused locally.
        assertEquals("请填写反馈内容", toast());
        click(help, R.id.ll_help);
        ListView lv = (ListView) help.findViewById(R.id.lv_help);
        waitFor(() -> rows(lv) == 1);
        assertEquals("如何兑换积分？", rowText(lv, 0, R.id.tv_title));
        assertEquals("在我的积分页面点击兑换。", rowText(lv, 0, R.id.tv_content));
        click(help, R.id.ll_feedback);
        type(help, R.id.et_feedback, "希望增加夜间模式");
        serverDown(); // not sent: the screen stays with the text, to send again
        click(help, R.id.btn_send);
        // The failure toast comes after the request, so the test waits for it instead of reading
        // it at once.
        waitFor(() -> "请求失败，请重试".equals(toast()));
        assertFalse(help.isFinishing());
        assertEquals("希望增加夜间模式", text(help, R.id.et_feedback));
        answerAll("<html>502 Bad Gateway</html>"); // an error page: no crash, the text stays
        click(help, R.id.btn_send);
        settle();
        assertFalse(help.isFinishing());
        assertEquals("希望增加夜间模式", text(help, R.id.et_feedback));
        // Points the app back at the fake server's address, so the third send succeeds.
        System.setProperty("movingdoctor.server", server.base());
        click(help, R.id.btn_send);
        waitFor(() -> help.isFinishing());
        assertEquals("感谢您的反馈！", toast());
        // Each feedback entry holds the sender's id as a string at index 0 and the text at index
        // 1.
        assertEquals("希望增加夜间模式", store.feedback.get(0)[1]);
        assertEquals("" + doctor, store.feedback.get(0)[0]);

        // Invalidating the doctor's token makes the next request on a fresh help screen get the
        // expired-login answer.
        store.user(doctor).token = "expired";
        HelpAndFeedbackActivity_ again = start(HelpAndFeedbackActivity_.class);
        expiredLeadsToLogin(again);
    }

    @Test
    public void introductionShowsHashAndPercent() {
        logIn();
        // The '#' would cut a data: URL short, and the '%' would be read as an escape, so both
        // must reach the page intact.
        String html = "<h1 style=\"color:#0a0\">移动医生</h1><p>100%免费</p>";
        store.setTexts("", html, "");
        assertEquals(html, webText(start(IntroduceActivity_.class), R.id.wv_introduce));
    }

    /** The "+" of the Mine tab (each tab has one; the shown tab's). */
    static void clickMineAdd(MainActivity_ main) {
        // ll_health_circle belongs to the Mine tab's layout. Climbing from it to the direct child
        // of frame_content gives that tab's root, so iv_add is looked up in the right tab.
        View tab = main.findViewById(R.id.ll_health_circle);
        while (tab.getParent() != main.findViewById(R.id.frame_content)) tab = (View) tab.getParent();
        // settle() lets the popup the "+" opens appear before the caller uses it.
        tab.findViewById(R.id.iv_add).performClick();
        settle();
    }

    @Test
    public void downloadPageAndSharingTheApp() {
        logIn();
        MainActivity_ main = start(MainActivity_.class);
        click(main, R.id.fl_mine);
        click(main, R.id.ll_app_download);
        AppDownloadActivity_ download = open(main, AppDownloadActivity_.class);
        ImageView qr = (ImageView) download.findViewById(R.id.iv_qr_code);
        // A bitmap wider than zero shows that the QR code was drawn.
        assertTrue(((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() > 0);
        click(download, R.id.ll_share);
        SelectPopupWindowActivity_ share = open(download, SelectPopupWindowActivity_.class);
        click(share, R.id.ll_wechat);
        assertEquals("已分享到微信好友：移动医生", toast());
        assertTrue(share.isFinishing());

        // ids and said are paired by index: the friend circle and QQ options, each with the toast
        // it should show.
        int[] ids = {R.id.ll_friend, R.id.ll_qq};
        String[] said = {"已分享到微信朋友圈：移动医生", "已分享到QQ：移动医生"};
        for (int i = 0; i < 2; i++) {
            // Each share popup closes after a choice, so the share row is clicked again for each
            // option.
            click(main, R.id.ll_share);
            SelectPopupWindowActivity_ again = open(main, SelectPopupWindowActivity_.class);
            click(again, ids[i]);
            assertEquals(said[i], toast());
        }

        click(main, R.id.ll_share);
        SelectPopupWindowActivity_ sms = open(main, SelectPopupWindowActivity_.class);
        click(sms, R.id.ll_message);
        // SMS sharing opens an SENDTO intent with no recipient and the invitation text as
        // sms_body, and closes the popup.
        Intent intent = next(sms);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:", intent.getDataString());
        assertEquals("我正在使用移动医生，和患者、同行沟通更方便，快来下载吧！", intent.getStringExtra("sms_body"));
        assertTrue(sms.isFinishing());
    }
}
