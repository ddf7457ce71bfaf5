/*
 * Runs the doctor app's account flows end to end. They cover the splash, login, registration with
 * an SMS code and the profile pickers, forgotten and changed passwords, logout, expired sessions,
 * being logged out from elsewhere, field checks and server refusals. Each test drives the
 * generated activities through the JobTest helpers. It then checks the toasts, the next started
 * intent, the preferences named by Settings.preferencesName and the records in the fake server's
 * store. The app keeps its login state in those preferences (uid, token, MD5 of the password and a
 * login flag), and most flows assert on them at the end.
 */
package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;

import cn.britenor.android.library.movingdoctor.utils.MD5Utils;

import com.cyvevio.doctor.service.MyService;
import com.cyvevio.doctor.ui.*;
import com.cyvevio.doctor.utils.Global;
import com.cyvevio.doctor.utils.Settings;
import com.easemob.chat.EMChatManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends JobTest {
    /** The texts and hints of each row of a list (headers too), "[a, b];" per row. */
    private static String listed(Activity activity, int listId) {
        // Each row is built fresh with a null convertView, so no row is recycled; callers strip
        // the brackets with replaceAll before comparing.
        ListView lv = (ListView) activity.findViewById(listId);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) b.append(StartApp.texts(lv.getAdapter().getView(i, null, lv))).append(';');
        return b.toString();
    }

    private SharedPreferences prefs() {
        // This is the file the app keeps its token, hashed password and login flag in.
        return app().getSharedPreferences(Settings.preferencesName, Context.MODE_PRIVATE);
    }

    private LoginActivity_ logInWith(String mobile, String password) {
        // Clearing old toasts means toast() only sees one raised by this attempt. The wait then
        // ends on a finished login screen or on any toast, whether a refusal or a field error.
        ShadowToast.reset();
        LoginActivity_ login = start(LoginActivity_.class);
        type(login, R.id.et_account, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        waitFor(() -> login.isFinishing() || toast() != null);
        return login;
    }

    @Test
    public void openingTheAppShowsTheSplashThenLogin() {
        EnterActivity enter = start(EnterActivity.class);
        Intent welcome = next(enter);
        // Without a saved login, the entry screen goes to the splash.
        assertEquals(WelcomeActivity_.class.getName(), welcome.getComponent().getClassName());
        WelcomeActivity_ splash = start(WelcomeActivity_.class, welcome);
        // Runs three seconds of main-looper time so the splash's delayed step fires and the splash
        // finishes.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        // The splash must lead to the login screen.
        LoginActivity_ login = open(splash, LoginActivity_.class);
        assertEquals("忘记密码？", text(login, R.id.tv_forget_pwd));

        // the first start on a phone without the app's folder: its image, photo and apk folders are made
        deleteAll(new java.io.File(Global.path));
        ((Global) app()).onCreate();
        // With the app folder deleted, a fresh onCreate must make the photo, image and apk folders
        // again.
        assertTrue(new java.io.File(Global.photoPath).isDirectory());
        assertTrue(new java.io.File(Global.imagePath).isDirectory());
        assertTrue(new java.io.File(Global.apkPath).isDirectory());
    }

    private static void deleteAll(java.io.File f) {
        // Children go before their folder, since a folder must be empty to be deleted; listFiles
        // gives null for a plain file or a missing path, which ends the recursion.
        java.io.File[] children = f.listFiles();
        if (children != null) for (java.io.File c : children) deleteAll(c);
        f.delete();
    }

    @Test
    public void openingTheAppLoggedInOrOffline() {
        logIn();
        EnterActivity enter = start(EnterActivity.class);
        // With a saved login, the entry screen goes straight to the main screen.
        assertEquals(MainActivity_.class.getName(), next(enter).getComponent().getClassName());

        // With no active network, the entry screen shows a toast, finishes and starts nothing.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        enter = start(EnterActivity.class);
        assertEquals("当前没有网络，请连接网络再尝试", toast());
        assertTrue(enter.isFinishing());
        assertNull(next(enter));
    }

    @Test
    public void logInOpensTheMainScreenAndChat() {
        // addDoctor returns the new uid, which is used below to read the store's record.
        int uid = store.addDoctor("张医生", "13800000001", "123456");
        LoginActivity_ login = logInWith("13800000001", "123456");
        assertTrue(login.isFinishing());
        // The saved token must be the one the store issued, and the password is kept only as its
        // MD5 hash.
        assertEquals(store.user(uid).token, prefs().getString("token", ""));
        assertEquals(MD5Utils.GetMD5Code("123456"), prefs().getString("password", ""));
        assertTrue(prefs().getBoolean("login", false));
        MainActivity_ main = open(login, MainActivity_.class);
        assertEquals("工作站", text(main, R.id.tv_workstation));

        // Logging in starts MyService. Robolectric does not run a started service, so the test
        // builds and starts it itself. It then waits until the chat user is the uid as a string
        // and Global reports the login.
        Intent service = shadowOf((android.app.Application) app()).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        waitFor(() -> ("" + uid).equals(EMChatManager.getInstance().getCurrentUser()) && Global.getIsLogin());
    }

    @Test
    public void registerWithAnSmsCodeAfterReadingTheAgreement() {
        // The first text is the agreement; it must reach the WebView through loadDataWithBaseURL
        // exactly as stored.
        store.setTexts("<p>移动医聊医生端服务协议 #1 违约金20%</p>", "", "");
        LoginActivity_ login = start(LoginActivity_.class);
        click(login, R.id.btn_register);
        RegisterActivity_ register = open(login, RegisterActivity_.class);

        click(register, R.id.tv_protocol);
        ProtocolActivity_ protocol = open(register, ProtocolActivity_.class);
        // The page arrives after a request, so the test waits for the WebView to be loaded before
        // reading it.
        waitFor(() -> shadowOf((WebView) protocol.findViewById(R.id.wv_protocol)).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>移动医聊医生端服务协议 #1 违约金20%</p>", shadowOf((WebView) protocol.findViewById(R.id.wv_protocol)).getLastLoadDataWithBaseURL().data);

        type(register, R.id.et_account, "13900000002");
        click(register, R.id.btn_code);
        waitFor(() -> "获取验证码成功".equals(toast()));
        // The store hands back the code it sent; its second argument is 1 here and 2 in the
        // forgotten-password flow.
        type(register, R.id.et_code, store.smsCode("13900000002", 1));
        type(register, R.id.et_password, "abc123");
        type(register, R.id.et_re_password, "abc123");
        click(register, R.id.btn_register);
        waitFor(register::isFinishing);

        apiserver.Store.User u = store.userByMobile("13900000002");
        // The server record has userType 2 and the password as typed. The detail screen gets the
        // account and password as extras.
        assertEquals(2, u.userType);
        assertEquals("abc123", u.password);
        Intent detail = next(register);
        assertEquals(RegisterDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("13900000002", detail.getStringExtra("account"));
        assertEquals("abc123", detail.getStringExtra("password"));
    }

    /** RegisterDetail as RegisterActivity leaves it: the new user in the preferences, account and password as extras. */
    private RegisterDetailActivity_ registered(String mobile) {
        // userType 2 matches what registration creates. The token from store.login goes into the
        // preferences with the uid and mobile, as a completed registration leaves them.
        int uid = store.addUser(2, "", mobile, "abc123");
        String token = store.login(uid);
        prefs().edit().putInt("uid", uid).putString("token", token).putString("mobile", mobile).commit();
        return start(RegisterDetailActivity_.class, new Intent(app(), RegisterDetailActivity_.class)
                .putExtra("account", mobile).putExtra("password", "abc123"));
    }

    /** The photo the user picks from the album, cropped as the crop screen asks. */
    private void pickPhoto(RegisterDetailActivity_ detail, int viewId) throws Exception {
        click(detail, viewId);
        // Dialog item 1 chooses the album, which must start ACTION_PICK. Returning a media uri
        // must then lead to the system crop action.
        shadowOf(dialog()).clickOnItem(1);
        settle();
        Intent album = next(detail);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        settle();
        Intent crop = next(detail);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Intent data = new Intent();
        // If the crop intent names an output file, the JPEG is written there; otherwise the bitmap
        // goes back in the "data" extra. Either way the screen finds the cropped picture where it
        // asked for it.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out != null) {
            new java.io.File(out.getPath()).getParentFile().mkdirs();
            try (FileOutputStream f = new FileOutputStream(out.getPath())) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
            }
        } else {
            data.putExtra("data", photo);
        }
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, data);
        settle();
    }

    @Test
    public void completeTheProfileWithThePickers() throws Exception {
        // Two hospitals go in the same place, so the picker later shows them plus a 其它 row, three
        // rows in all.
        store.addHospital(197, 0, "广州市第一人民医院");
        store.addHospital(197, 0, "中山大学附属第一医院");
        int internal = store.addOffice(0, "内科");
        // A child office under 内科 makes picking 内科 open a second office list.
        store.addOffice(internal, "心血管内科");
        store.addJobTitle("主任医师");
        store.addJobTitle("主治医师");
        RegisterDetailActivity_ detail = registered("13900000002");

        type(detail, R.id.et_realname, "李医生");
        click(detail, R.id.et_sex);
        // Item 0 shows 男 and is saved as sex 1; in the next test, item 1 is saved as sex 0.
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("男", text(detail, R.id.et_sex));
        pickPhoto(detail, R.id.iv_headurl);
        waitFor(() -> "头像上传成功".equals(toast()));
        pickPhoto(detail, R.id.iv_practisingpic);
        waitFor(() -> "医师执业证上传成功".equals(toast()));

        click(detail, R.id.et_hospital);
        ChooseProvinceActivity_ province = open(detail, ChooseProvinceActivity_.class);
        // Only the row texts are compared, with the brackets removed.
        assertEquals("北京市;广东省;", listed(province, R.id.lv_province).replaceAll("[\\[\\]]", ""));
        pick(province, R.id.lv_province, "广东省");
        ChooseCityActivity_ city = open(province, ChooseCityActivity_.class);
        assertEquals("广东省", text(city, R.id.tv_title));
        pick(city, R.id.lv_city, "广州市");
        ChooseHospitalActivity_ hospitals = open(city, ChooseHospitalActivity_.class);
        // The hospital list fills after its request returns, so the test waits for the adapter
        // before counting.
        waitFor(() -> ((ListView) hospitals.findViewById(R.id.lv_hospital)).getAdapter() != null);
        assertEquals(3, ((ListView) hospitals.findViewById(R.id.lv_hospital)).getAdapter().getCount()); // + 其它
        type(hospitals, R.id.et_search, "中山");
        // The search filters the 其它 row too, so "中山" leaves one row.
        assertEquals(1, ((ListView) hospitals.findViewById(R.id.lv_hospital)).getAdapter().getCount());
        pick(hospitals, R.id.lv_hospital, "中山大学附属第一医院");
        // Closing the pickers innermost first passes the choice back down to the detail screen.
        back(hospitals);
        back(city);
        back(province);
        assertEquals("中山大学附属第一医院", text(detail, R.id.et_hospital));

        click(detail, R.id.et_office);
        ChooseOfficesActivity_ offices = open(detail, ChooseOfficesActivity_.class);
        waitFor(() -> ((ListView) offices.findViewById(R.id.lv_office)).getAdapter() != null);
        pick(offices, R.id.lv_office, "内科");
        // Picking an office that has children opens a second office list titled with the parent's
        // name.
        ChooseOfficesActivity_ sub = open(offices, ChooseOfficesActivity_.class);
        waitFor(() -> ((ListView) sub.findViewById(R.id.lv_office)).getAdapter() != null);
        assertEquals("内科", text(sub, R.id.tv_title));
        pick(sub, R.id.lv_office, "心血管内科");
        back(sub);
        back(offices);
        assertEquals("心血管内科", text(detail, R.id.et_office));

        click(detail, R.id.et_jobtitle);
        ChooseJobActivity_ job = open(detail, ChooseJobActivity_.class);
        waitFor(() -> ((ListView) job.findViewById(R.id.lv_job)).getAdapter() != null);
        pick(job, R.id.lv_job, "主治医师");
        back(job);
        assertEquals("主治医师", text(detail, R.id.et_jobtitle));

        click(detail, R.id.btn_confirm);
        waitFor(detail::isFinishing);
        assertEquals("注册成功", toast());
        // Finishing the profile opens the personal data screen, and the store keeps every choice
        // made above.
        assertEquals(PersonalDataActivity_.class.getName(), next(detail).getComponent().getClassName());
        apiserver.Store.User u = store.userByMobile("13900000002");
        assertEquals("李医生", u.realname);
        assertEquals(1, u.sex);
        assertEquals("中山大学附属第一医院", u.hospital);
        assertEquals("心血管内科", u.office);
        assertEquals("主治医师", u.jobTitle);
        // Both uploaded pictures are stored under paths containing /upload/.
        assertTrue(u.headUrl.contains("/upload/"));
        assertTrue(u.practisingPic.contains("/upload/"));
        // Completing the profile also logs in: the flag is set and the password kept as its MD5
        // hash.
        assertTrue(prefs().getBoolean("login", false));
        assertEquals(MD5Utils.GetMD5Code("abc123"), prefs().getString("password", ""));
    }

    @Test
    public void aHospitalOrDepartmentNotInTheLists() {
        int internal = store.addOffice(0, "内科");
        store.addOffice(internal, "心血管内科");
        store.addJobTitle("主治医师");
        RegisterDetailActivity_ detail = registered("13900000003");

        click(detail, R.id.et_hospital);
        ChooseProvinceActivity_ province = open(detail, ChooseProvinceActivity_.class);
        pick(province, R.id.lv_province, "北京市");
        ChooseCityActivity_ city = open(province, ChooseCityActivity_.class);
        assertEquals("东城区;朝阳区;海淀区;", listed(city, R.id.lv_city).replaceAll("[\\[\\]]", ""));
        pick(city, R.id.lv_city, "朝阳区");
        ChooseHospitalActivity_ hospitals = open(city, ChooseHospitalActivity_.class);
        waitFor(() -> ((ListView) hospitals.findViewById(R.id.lv_hospital)).getAdapter() != null);
        // 其 still matches 其它, so that row stays after filtering.
        type(hospitals, R.id.et_search, "其"); // a search that keeps 其它
        pick(hospitals, R.id.lv_hospital, "其它");
        OhterHospitalActivity_ other = open(hospitals, OhterHospitalActivity_.class);
        // An empty name is refused with a toast before anything is returned.
        click(other, R.id.btn_verify);
        assertEquals("请输入医院名称", toast());
        type(other, R.id.et_other_hospital, "朝阳社区医院");
        click(other, R.id.btn_verify);
        back(other);
        back(hospitals);
        back(city);
        // The province screen returns the ids of the chosen province, city and district.
        // hospitalId comes back as -1 because the hospital was typed in rather than picked.
        Intent result = shadowOf(province).getResultIntent();
        assertEquals(-1, result.getIntExtra("hospitalId", 0));
        assertEquals(1, result.getIntExtra("provinceId", 0));
        assertEquals(1, result.getIntExtra("cityId", 0));
        assertEquals(5, result.getIntExtra("countyId", 0));
        back(province);
        assertEquals("朝阳社区医院", text(detail, R.id.et_hospital));

        click(detail, R.id.et_office);
        ChooseOfficesActivity_ offices = open(detail, ChooseOfficesActivity_.class);
        waitFor(() -> ((ListView) offices.findViewById(R.id.lv_office)).getAdapter() != null);
        pick(offices, R.id.lv_office, "内科");
        ChooseOfficesActivity_ sub = open(offices, ChooseOfficesActivity_.class);
        waitFor(() -> ((ListView) sub.findViewById(R.id.lv_office)).getAdapter() != null);
        // 其它 in the sub-list opens a screen where the office is typed in.
        pick(sub, R.id.lv_office, "其它");
        OtherOfficeActivity_ otherOffice = open(sub, OtherOfficeActivity_.class);
        type(otherOffice, R.id.et_other_office, "高血压专科");
        click(otherOffice, R.id.btn_verify);
        back(otherOffice);
        back(sub);
        back(offices);
        assertEquals("高血压专科", text(detail, R.id.et_office));

        type(detail, R.id.et_realname, "王医生");
        click(detail, R.id.et_sex);
        shadowOf(dialog()).clickOnItem(1);
        click(detail, R.id.et_jobtitle);
        ChooseJobActivity_ job = open(detail, ChooseJobActivity_.class);
        waitFor(() -> ((ListView) job.findViewById(R.id.lv_job)).getAdapter() != null);
        pick(job, R.id.lv_job, "主治医师");
        back(job);
        click(detail, R.id.btn_confirm);
        waitFor(detail::isFinishing);
        apiserver.Store.User u = store.userByMobile("13900000003");
        assertEquals("朝阳社区医院", u.hospital);
        assertEquals("高血压专科", u.office);
        // Item 1 of the sex dialog is saved as 0.
        assertEquals(0, u.sex);
    }

    @Test
    public void resetAForgottenPassword() {
        int uid = store.addDoctor("张医生", "13800000001", "123456");
        LoginActivity_ login = start(LoginActivity_.class);
        click(login, R.id.tv_forget_pwd);
        ForgetPwdActivity_ forget = open(login, ForgetPwdActivity_.class);
        type(forget, R.id.et_mobile, "13800000001");
        click(forget, R.id.btn_code);
        waitFor(() -> "获取验证码成功,验证码已经通过短信发送到你的手机".equals(toast()));
        // The code issued for this mobile in the forgotten-password flow, kind 2.
        type(forget, R.id.et_code, store.smsCode("13800000001", 2));
        type(forget, R.id.et_password, "654321");
        type(forget, R.id.et_re_password, "654321");
        click(forget, R.id.btn_verify);
        waitFor(forget::isFinishing);
        assertEquals("密码修改成功", toast());
        // The store keeps the new password as typed, and logging in with it succeeds.
        assertEquals("654321", store.user(uid).password);
        assertTrue(logInWith("13800000001", "654321").isFinishing());
    }

    @Test
    public void changeThePasswordThenLogInAgain() {
        // The old password typed below is 123456, so logIn leaves the store's doctor with that
        // password.
        logIn();
        MainActivity_ main = start(MainActivity_.class);
        click(main, R.id.fl_mine);
        click(main, R.id.ll_setting);
        SettingActivity_ setting = open(main, SettingActivity_.class);
        click(setting, R.id.ll_account_pwd);
        AlterPwdActivity_ alter = open(setting, AlterPwdActivity_.class);
        type(alter, R.id.et_oldPassword, "123456");
        type(alter, R.id.et_newPassword, "abcdef");
        type(alter, R.id.et_rePassword, "abcdef");
        click(alter, R.id.btn_complete);
        waitFor(() -> "修改成功,请重新登录".equals(toast()));
        assertEquals("abcdef", store.user(doctor).password);
        // After a successful change, the app clears the login flag, finishes the main, setting and
        // change screens, and opens the login screen.
        assertFalse(prefs().getBoolean("login", true));
        assertTrue(main.isFinishing() && setting.isFinishing() && alter.isFinishing());
        assertEquals(LoginActivity_.class.getName(), next(alter).getComponent().getClassName());

        // The old password must now be refused; if the login screen finished instead, "" fails the
        // comparison.
        assertEquals("密码错误", logInWith("13800000001", "123456").isFinishing() ? "" : toast());
        LoginActivity_ again = logInWith("13800000001", "abcdef");
        assertTrue(again.isFinishing());
        assertEquals(MainActivity_.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void logOut() {
        logIn();
        MainActivity_ main = start(MainActivity_.class);
        // Connects the chat with the doctor's uid and the stored hash, so the logout below has a
        // connection to drop.
        EMChatManager.getInstance().login("" + doctor, prefs().getString("password", ""), new com.easemob.EMCallBack() {
            public void onSuccess() {}
            public void onError(int code, String message) {}
            public void onProgress(int progress, String status) {}
        });
        waitFor(() -> EMChatManager.getInstance().isConnected());
        click(main, R.id.fl_mine);
        click(main, R.id.ll_out);
        // Nothing changes until the dialog is confirmed; after that the flag is cleared, the chat
        // disconnected and the login screen opened.
        assertEquals("退出登录？", shadowOf(dialog()).getTitle().toString());
        confirm();
        assertFalse(prefs().getBoolean("login", true));
        assertFalse(EMChatManager.getInstance().isConnected());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity_.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void sentBackToLoginWhenTheTokenExpires() {
        logIn();
        store.user(doctor).token = null; // the server forgot the session
        AlterPwdActivity_ alter = start(AlterPwdActivity_.class);
        type(alter, R.id.et_oldPassword, "123456");
        type(alter, R.id.et_newPassword, "abcdef");
        type(alter, R.id.et_rePassword, "abcdef");
        click(alter, R.id.btn_complete);
        // The refused request brings up a dialog, and the login flag is already cleared before the
        // user confirms.
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("登录过期，请重新登录", shadowOf(dialog()).getMessage().toString());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dialog().getWindow().getAttributes().type); // Android 8+ refuses system alerts
        assertFalse(prefs().getBoolean("login", true));
        confirm();
        assertEquals(LoginActivity_.class.getName(), next(alter).getComponent().getClassName());
        // The refused change left the password as it was.
        assertEquals("123456", store.user(doctor).password);

        // logged in again, a later expiry seen on the main screen's tabs sends the user back again
        ShadowAlertDialog.reset();
        // With the first dialog reset away, dialog() only finds one raised after this new login;
        // an expired token seen on the mine tab must bring it up again.
        MainActivity_ main = open(logInWith("13800000001", "123456"), MainActivity_.class);
        store.user(doctor).token = null;
        click(main, R.id.fl_mine);
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("登录过期，请重新登录", shadowOf(dialog()).getMessage().toString());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dialog().getWindow().getAttributes().type);
        confirm();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity_.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void sentBackToLoginWhenLoggedInElsewhere() throws Exception {
        logIn();
        MainActivity_ main = start(MainActivity_.class);
        // The service logs the chat in; the wait, the sleep and settle let its connection
        // listeners run before the conflict.
        Robolectric.buildService(MyService.class, shadowOf((android.app.Application) app()).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> Global.getIsLogin() && EMChatManager.getInstance().isConnected());
        Thread.sleep(200);
        settle();
        // A disconnect with "conflict" must raise the forced-logout dialog, shown as an
        // application overlay, unlike the expiry dialog.
        EMChatManager.getInstance().disconnect("conflict");
        settle();
        assertEquals("账号在别处登录，被迫下线", shadowOf(dialog()).getMessage().toString());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog().getWindow().getAttributes().type);
        // The login flag is cleared before the user confirms.
        assertFalse(prefs().getBoolean("login", true));
        confirm();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity_.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void fieldsAreCheckedBeforeSending() {
        LoginActivity_ login = start(LoginActivity_.class);
        // Each click stops at the first failing check, shows its toast and sends nothing. Filling
        // one field at a time walks through the checks in order.
        click(login, R.id.btn_login);
        assertEquals("请填写手机号", toast());
        type(login, R.id.et_account, "1380000");
        click(login, R.id.btn_login);
        assertEquals("请正确填写手机号", toast());
        type(login, R.id.et_account, "13800000001");
        click(login, R.id.btn_login);
        assertEquals("请填写密码", toast());

        RegisterActivity_ register = start(RegisterActivity_.class);
        click(register, R.id.btn_code);
        assertEquals("请先填写手机号", toast());
        type(register, R.id.et_account, "13900000002");
        type(register, R.id.et_password, "abc");
        click(register, R.id.btn_register);
        // Registration wants 6 to 20 characters, while the password change below wants 6 to 16.
        assertEquals("密码长度为6-20个字,区分大小写", toast());
        type(register, R.id.et_password, "abc123");
        type(register, R.id.et_re_password, "abc124");
        click(register, R.id.btn_register);
        assertEquals("两次输入的密码不一致,请重新输入", toast());
        type(register, R.id.et_re_password, "abc123");
        click(register, R.id.btn_register);
        assertEquals("请填写验证码", toast());
        click(register, R.id.tv_register); // 返回: back to the login screen
        assertTrue(register.isFinishing());
        assertEquals(LoginActivity_.class.getName(), next(register).getComponent().getClassName());

        RegisterDetailActivity_ detail = start(RegisterDetailActivity_.class);
        click(detail, R.id.btn_confirm);
        assertEquals("请填写姓名", toast());
        type(detail, R.id.et_realname, "李医生");
        click(detail, R.id.btn_confirm);
        assertEquals("请选择性别", toast());
        // Typing straight into the sex field passes that check without the dialog.
        type(detail, R.id.et_sex, "男");
        click(detail, R.id.btn_confirm);
        assertEquals("请选择医院", toast());

        AlterPwdActivity_ alter = start(AlterPwdActivity_.class);
        click(alter, R.id.btn_complete);
        assertEquals("请填写旧密码", toast());
        type(alter, R.id.et_oldPassword, "123456");
        type(alter, R.id.et_newPassword, "12345");
        click(alter, R.id.btn_complete);
        // The change screen checks the new password's length before comparing it with the repeat.
        assertEquals("密码长度为6-16", toast());
        type(alter, R.id.et_newPassword, "abcdef");
        type(alter, R.id.et_rePassword, "abcdeg");
        click(alter, R.id.btn_complete);
        assertEquals("两次输入的密码不一致", toast());

        ForgetPwdActivity_ forget = start(ForgetPwdActivity_.class);
        click(forget, R.id.btn_code);
        assertEquals("请先填写手机号", toast());
        type(forget, R.id.et_mobile, "13800000001");
        click(forget, R.id.btn_verify);
        assertEquals("请填写验证码", toast());
        type(forget, R.id.et_code, "1234");
        type(forget, R.id.et_password, "123");
        click(forget, R.id.btn_verify);
        assertEquals("密码长度为6~16个字符,区分大小写", toast());
    }

    @Test
    public void refusedRequestsShowTheServersMessage() throws Exception {
        logIn();
        // With the doctor registered, a wrong password keeps the login screen open and shows the
        // server's message.
        LoginActivity_ login = logInWith("13800000001", "111111");
        assertFalse(login.isFinishing());
        assertEquals("密码错误", toast());
        assertEquals("该手机号未注册", logInWith("13800000009", "111111").isFinishing() ? "" : toast());

        RegisterActivity_ register = start(RegisterActivity_.class);
        type(register, R.id.et_account, "13800000001");
        click(register, R.id.btn_code);
        // An already registered mobile is refused when a code is requested.
        waitFor(() -> "该手机号已注册".equals(toast()));
        type(register, R.id.et_account, "13900000002");
        type(register, R.id.et_password, "abc123");
        type(register, R.id.et_re_password, "abc123");
        // A code the store never issued is refused, and no user is created.
        type(register, R.id.et_code, "0000");
        click(register, R.id.btn_register);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(register.isFinishing());
        assertNull(store.userByMobile("13900000002"));

        ForgetPwdActivity_ forget = start(ForgetPwdActivity_.class);
        type(forget, R.id.et_mobile, "13900000002");
        click(forget, R.id.btn_code);
        waitFor(() -> "该手机号未注册".equals(toast()));

        AlterPwdActivity_ alter = start(AlterPwdActivity_.class);
        // A wrong old password is refused, and both the stored password and the login flag stay.
        type(alter, R.id.et_oldPassword, "999999");
        type(alter, R.id.et_newPassword, "abcdef");
        type(alter, R.id.et_rePassword, "abcdef");
        click(alter, R.id.btn_complete);
        waitFor(() -> "原密码错误".equals(toast()));
        assertEquals("123456", store.user(doctor).password);
        assertTrue(prefs().getBoolean("login", false));

        // an error page, or success without data, leaves the screen usable
        answerAll("<html>502 Bad Gateway</html>");
        // With every reply an error page, registering must neither crash nor finish, and the
        // protocol screen must still open.
        click(register, R.id.btn_register);
        assertFalse(register.isFinishing());
        assertFalse(start(ProtocolActivity_.class).isFinishing());
        // Success with null data still gives a hospital list holding just the 其它 row.
        answerAll("{\"code\":0,\"msg\":\"\",\"data\":null}");
        ChooseHospitalActivity_ hospitals = start(ChooseHospitalActivity_.class);
        waitFor(() -> ((ListView) hospitals.findViewById(R.id.lv_hospital)).getAdapter() != null);
        assertEquals("[其它];", listed(hospitals, R.id.lv_hospital));
    }
}
