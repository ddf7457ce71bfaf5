/*
 * Exercises the doctor's profile screens: the read-only card, the edit screen with its pickers and
 * photo uploads, and the expertise screen shown after sign-up. The store is seeded with a user,
 * catalogue entries and counts, then screens are driven through intents, dialogs and returned
 * results. The test checks the saved user record, the uploaded image bytes and the preferences.
 * Photo capture and cropping are faked by answering the edit screen's intents with files this
 * class writes.
 */
package com.cyvevio.doctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import apiserver.Store;

import com.cyvevio.doctor.ui.ChooseCityActivity_;
import com.cyvevio.doctor.ui.ChooseHospitalActivity_;
import com.cyvevio.doctor.ui.ChooseJobActivity_;
import com.cyvevio.doctor.ui.ChooseOfficesActivity_;
import com.cyvevio.doctor.ui.ChooseProvinceActivity_;
import com.cyvevio.doctor.ui.MainActivity_;
import com.cyvevio.doctor.ui.MyFilesActivity_;
import com.cyvevio.doctor.ui.MyFilesEditActivity_;
import com.cyvevio.doctor.ui.PersonalDataActivity_;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 15, job 1: my profile card, editing it (pickers, photos), expertise and honours after sign-up. */
public class ProfileTest extends JobTest {

    /**
     * Picks an item in the most recent alert dialog, then settles so the choice's effects are done
     * before the caller checks anything.
     */
    static void chooseInDialog(int item) {
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
    }

    /** A real JPEG photo of w x h pixels, written to the file. */
    static byte[] photo(File file, int w, int h) throws Exception {
        // Fills the image with one solid colour. Only a decodable JPEG of the given size is
        // needed.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x3388cc));
        g.fillRect(0, 0, w, h);
        g.dispose();
        // The target directory may not exist yet, for example the camera's output location.
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(image, "jpg", file);
        // The bytes are read back from disk, so callers can compare them exactly with what the
        // server stored.
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void myCardIsEditedWithThePickersAndNewPhotos() throws Exception {
        logIn();
        Store.User me = store.user(doctor);
        me.hospital = "北京协和医院";
        me.office = "内科";
        me.jobTitle = "主治医师";
        me.ability = "高血压";
        store.addPoints(doctor, "王患者", 120, "患者评价");
        store.addPennant(doctor, "王患者", 2);
        store.addArticle(doctor, "春季养生", "多喝水");
        store.addHospital(197, 0, "广州市第一人民医院");
        int surgery = store.addOffice(0, "外科");
        store.addOffice(surgery, "骨科");
        store.addJobTitle("主任医师");

        MyFilesActivity_ card = start(MyFilesActivity_.class);
        waitFor(() -> text(card, R.id.tv_name).equals("张医生"));
        // The card shows the doctor's numeric id as text.
        assertEquals("" + doctor, text(card, R.id.tv_uid));
        assertEquals("北京协和医院", text(card, R.id.tv_hospital));
        assertEquals("主治医师", text(card, R.id.tv_job));
        assertEquals("高血压", text(card, R.id.tv_ability));
        assertEquals("120", text(card, R.id.tv_integral));
        assertEquals("2", text(card, R.id.tv_banner));
        // The card's counts come from the seeded data: 120 points, a pennant count of 2 and one
        // article.
        assertEquals("1", text(card, R.id.tv_publish));

        click(card, R.id.btn_edit);
        MyFilesEditActivity_ edit = start(MyFilesEditActivity_.class, next(card));
        waitFor(() -> text(edit, R.id.et_hospital).equals("北京协和医院"));
        assertEquals("男", text(edit, R.id.et_sex));

        click(edit, R.id.et_sex);
        // Item 1 of the sex dialog shows 女. On save this is stored as 0.
        chooseInDialog(1);
        assertEquals("女", text(edit, R.id.et_sex));

        click(edit, R.id.et_hospital); // province, city, hospital
        ChooseProvinceActivity_ province = openForResult(edit, ChooseProvinceActivity_.class);
        // The province list is ordered so that row 1 is the province of the hospital added above.
        tapRow(province, R.id.lv_province, 1); // 广东省
        ChooseCityActivity_ city = openForResult(province, ChooseCityActivity_.class);
        tapRow(city, R.id.lv_city, 0); // 广州市
        ChooseHospitalActivity_ hospitals = openForResult(city, ChooseHospitalActivity_.class);
        tapRow(hospitals, R.id.lv_hospital, 0);
        // Results are answered innermost first: the hospital goes to the city screen, then to the
        // province screen, then to the edit screen. Each picker passes the choice up one level.
        answer(city, hospitals);
        answer(province, city);
        answer(edit, province);
        assertEquals("广州市第一人民医院", text(edit, R.id.et_hospital));

        click(edit, R.id.et_office); // department, then its section
        ChooseOfficesActivity_ offices = openForResult(edit, ChooseOfficesActivity_.class);
        tapRow(offices, R.id.lv_office, 0);
        // The same activity class opens again for the sections under the department tapped. Row 0
        // there is the section added under `surgery`.
        ChooseOfficesActivity_ sections = openForResult(offices, ChooseOfficesActivity_.class);
        tapRow(sections, R.id.lv_office, 0);
        answer(offices, sections);
        answer(edit, offices);
        assertEquals("骨科", text(edit, R.id.et_office));

        click(edit, R.id.et_jobtitle);
        ChooseJobActivity_ jobs = openForResult(edit, ChooseJobActivity_.class);
        tapRow(jobs, R.id.lv_job, 0);
        answer(edit, jobs);
        assertEquals("主任医师", text(edit, R.id.et_jobtitle));

        type(edit, R.id.et_credentialsNo, "110101");
        type(edit, R.id.et_practisingno, "P-2024-88");
        type(edit, R.id.et_ability, "骨折、关节置换");
        type(edit, R.id.et_honor, "省级优秀医师");

        // the avatar from the camera: the camera writes the photo where it was told, then it is cropped
        click(edit, R.id.iv_headurl);
        chooseInDialog(0);
        Intent camera = forResult(edit);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(shot.getPath()), 640, 480);
        answer(edit, Activity.RESULT_OK, null);
        Intent crop = forResult(edit);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request must point at the file the camera just wrote.
        assertEquals(shot, crop.getData());
        // The crop answers with a bitmap in the "data" extra, and that bitmap is what gets
        // uploaded as the avatar.
        answer(edit, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        waitFor(() -> "头像上传成功".equals(toast()));

        // the licence from the gallery, cropped into the file the crop was given
        click(edit, R.id.iv_practisingpic);
        chooseInDialog(1);
        assertEquals(Intent.ACTION_PICK, forResult(edit).getAction());
        File picked = new File(app().getCacheDir(), "licence.jpg");
        photo(picked, 1600, 960);
        answer(edit, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop for the licence is given an "output" location. The cropped file written there,
        // not the bitmap, is what gets uploaded.
        Uri out = forResult(edit).getParcelableExtra("output");
        byte[] licence = photo(new File(out.getPath()), 800, 480);
        answer(edit, Activity.RESULT_OK, null);
        waitFor(() -> "医师执业证上传成功".equals(toast()));
        // Two images in the store: the avatar and the licence.
        assertEquals(2, store.images.size());

        click(edit, R.id.btn_edit);
        waitFor(() -> edit.isFinishing());
        assertEquals("更新成功", toast());
        assertEquals("广州市第一人民医院", me.hospital);
        assertEquals("骨科", me.office);
        assertEquals("主任医师", me.jobTitle);
        // 0 is the value stored for the 女 chosen in the dialog.
        assertEquals(0, me.sex);
        assertEquals("110101", me.credentialsNo);
        assertEquals("P-2024-88", me.practisingNo);
        assertEquals("骨折、关节置换", me.ability);
        assertEquals("省级优秀医师", me.honor);
        assertTrue(me.headUrl.startsWith(server.base() + "/upload/"));
        // The stored image is looked up by the last path segment of the saved URL. It must equal
        // the 800×480 file written as the crop output, not the 1600×960 original.
        assertArrayEquals(licence, store.images.get(me.practisingPic.substring(me.practisingPic.lastIndexOf('/') + 1)));
        // The new avatar URL is also kept in preferences, so other screens can show it without a
        // request.
        assertEquals(me.headUrl, app().getSharedPreferences(com.cyvevio.doctor.utils.Settings.preferencesName, 0).getString("headUrl", ""));
    }

    @Test
    public void editedAndSavedAfterTheProfileFailedToLoad() throws Exception {
        logIn();
        serverDown();
        MyFilesEditActivity_ edit = start(MyFilesEditActivity_.class);
        waitFor(() -> "请求失败，请重试".equals(toast()));
        // Points the app back at the running server after `serverDown`, so only the initial load
        // fails and the save can succeed.
        System.setProperty("movingdoctor.server", server.base());
        // The first press only unlocks the fields. Nothing was loaded, so every field is typed by
        // hand before the second press saves.
        click(edit, R.id.btn_edit);
        type(edit, R.id.et_realname, "张医生");
        type(edit, R.id.et_hospital, "北京协和医院");
        type(edit, R.id.et_office, "内科");
        type(edit, R.id.et_jobtitle, "主治医师");
        type(edit, R.id.et_ability, "高血压");
        click(edit, R.id.btn_edit);
        waitFor(() -> "更新成功".equals(toast()));
        assertEquals("内科", store.user(doctor).office);
        assertEquals("高血压", store.user(doctor).ability);
    }

    @Test
    public void expertiseAfterSignUpNameCheckAndExpiredLogin() {
        logIn();
        PersonalDataActivity_ data = start(PersonalDataActivity_.class);
        type(data, R.id.et_ability, "儿童哮喘");
        type(data, R.id.et_honor, "市优秀青年医师");
        click(data, R.id.btn_save);
        waitFor(() -> data.isFinishing());
        // Saving expertise after sign-up goes on to the main screen.
        assertEquals(MainActivity_.class.getName(), next(data).getComponent().getClassName());
        assertEquals("儿童哮喘", store.user(doctor).ability);
        assertEquals("市优秀青年医师", store.user(doctor).honor);

        // from the Mine tab's "我的档案": read-only until 编辑
        MyFilesEditActivity_ edit = start(MyFilesEditActivity_.class);
        waitFor(() -> text(edit, R.id.et_ability).equals("儿童哮喘"));
        assertEquals("编辑", text(edit, R.id.btn_edit));
        // Fields stay disabled until 编辑 is pressed, and the button then reads 完成.
        assertTrue(!edit.findViewById(R.id.et_realname).isEnabled());
        click(edit, R.id.btn_edit);
        assertEquals("完成", text(edit, R.id.btn_edit));
        type(edit, R.id.et_realname, " ");
        click(edit, R.id.btn_edit);
        // A name made only of whitespace is refused, and the stored name stays unchanged.
        assertEquals("请填写姓名", toast());
        assertEquals("张医生", store.user(doctor).realname);

        store.user(doctor).token = "expired";
        expiredLeadsToLogin(start(MyFilesActivity_.class));
    }
}
