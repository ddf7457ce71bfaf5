/*
 * Drives the friend-related screens end to end under Robolectric against the API server that
 * JobTest starts. Each test logs a doctor in, seeds the store, walks the screens with clicks and
 * typed text, and then checks both what the screens show and what the store recorded. A scan is
 * simulated in several steps: a QR bitmap is rendered with ZXing and painted into a grey preview
 * frame sized from the camera parameters. That frame goes through the shadow camera's preview
 * callback once the preview surface callbacks have run. Helpers for PNG bytes and a two-finger
 * pinch feed the patient-file and follow-up tests.
 */
package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import apiserver.Store;

import com.cyvevio.doctor.ui.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/** Issue 12: adding a friend (scan, ID, phone contacts), my QR card, a patient's file and follow-up records. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendTest extends JobTest {

    /**
     * Registers one back-facing camera at index 0 before each test, so the scan screen has a
     * camera to open; JUnit 4 runs JobTest.startServer first, as superclass befores come first.
     */
    @Before
    public void freshProcess() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The phone's address book, as the contacts provider serves it. */
    public static class PhoneBook extends ContentProvider {
        /**
         * The numbers carry a country code, dashes and spaces, yet the contact list test expects
         * bare eleven-digit numbers, so the screen shows them stripped of that formatting.
         */
        static final Object[][] PEOPLE = {{"老王", "+86 138-0000-0002"}, {"小李", "139 0000 0009"}};

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are the caller's projection and each row fills them in order,
            // so the query must ask for two columns, name then number; selection, arguments and
            // sort are ignored.
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] p : PEOPLE) c.addRow(p);
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes change nothing and report no rows; only query serves data.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A grey (Y800) camera frame of the preview's size with the image in its middle. */
    static byte[] frame(Camera camera, Bitmap code) {
        // The frame holds one luminance byte per pixel, width times height bytes, matching the
        // preview size the camera reports.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] y = new byte[size.width * size.height];
        // A light background of 230 against dark code pixels of 20 keeps the code far apart from
        // its surroundings.
        java.util.Arrays.fill(y, (byte) 230);
        // Centres the image: for a 640 by 480 preview, a 300 px code starts at column 170 and row
        // 90.
        int ox = (size.width - code.getWidth()) / 2, oy = (size.height - code.getHeight()) / 2;
        // A pixel counts as dark when its red channel is below 128; for black and white images red
        // alone decides.
        for (int r = 0; r < code.getHeight(); r++)
            for (int c = 0; c < code.getWidth(); c++)
                if (Color.red(code.getPixel(c, r)) < 128) y[(oy + r) * size.width + ox + c] = 20;
        return y;
    }

    static Bitmap qr(String text, int px) throws Exception {
        // ZXing scales the code, quiet zone included, to px by px; a true entry marks a dark
        // module.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, px, px);
        Bitmap b = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        // Black for set modules and white elsewhere, the form frame() reads.
        for (int y = 0; y < px; y++) for (int x = 0; x < px; x++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        return b;
    }

    /** Points the camera of the scan screen at the image: the preview surface comes up, a frame arrives. */
    static void showToCamera(BarCodeActivity_ scan, Bitmap code) throws Exception {
        // getDeclaredField sees only fields declared by the class it is asked of, so it is asked
        // of BarCodeActivity; this is the Camera whose shadow later delivers the frame.
        java.lang.reflect.Field f = BarCodeActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scan);
        SurfaceView preview = (SurfaceView) ((ViewGroup) scan.findViewById(R.id.cameraPreview)).getChildAt(0);
        SurfaceHolder fake = preview.getHolder();
        // A real Surface over a new SurfaceTexture; the proxy returns it from getSurface and
        // forwards every other SurfaceHolder call to the view's own holder.
        Surface surface = new Surface(new SurfaceTexture(false));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class},
                (p, m, a) -> m.getName().equals("getSurface") ? surface : m.invoke(fake, a));
        // Each callback registered on the view's holder gets surfaceCreated and then
        // surfaceChanged with the view's size, before any frame is delivered.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, PixelFormat.RGBX_8888, preview.getWidth(), preview.getHeight());
        }
        // Hands the painted frame to the camera's current preview callback; settle then runs the
        // main looper so the decode and the screen change it causes are processed.
        shadowOf(camera).invokePreviewCallback(frame(camera, code));
        settle();
    }

    // ---- job 4 ---------------------------------------------------------------------------------

    @Test
    public void scanningAPeersQrCodeSendsAFriendRequest() throws Exception {
        logIn();
        // The peer has a hospital and office set, so the card has more to show than a name.
        int wang = store.addDoctor("王医生", "13800000002", "123456");
        store.user(wang).hospital = "人民医院";
        store.user(wang).office = "心内科";
        MainActivity_ main = start(MainActivity_.class);
        click(main, R.id.fl_contact);
        click(main, R.id.iv_add);
        // The add menu is a popup window, fetched from the application shadow; its sweep entry
        // starts the scan screen.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.ll_sweep).performClick();
        BarCodeActivity_ scan = open(main, BarCodeActivity_.class);
        // The code holds only the peer's numeric uid as text; decoding it finishes the scan screen
        // and starts the card screen.
        showToCamera(scan, qr("" + wang, 300));
        assertTrue(scan.isFinishing());
        AfterBarCodeActivity_ card = open(scan, AfterBarCodeActivity_.class);
        assertEquals("王医生", text(card, R.id.tv_realname));
        assertEquals("（已认证）", text(card, R.id.tv_checkstatus));
        assertEquals("人民医院", text(card, R.id.tv_hospital));
        // Not yet friends, so the button offers to add; after the tap the card finishes once the
        // server has replied.
        assertEquals("添加好友", text(card, R.id.btn_add_friend));
        click(card, R.id.btn_add_friend);
        waitFor(card::isFinishing);
        assertEquals("添加成功，请等待对方回复", toast());
        // The request is recorded from the logged-in doctor to the peer with ftype 1.
        assertTrue(store.requests.stream().anyMatch(r -> r.from == doctor && r.to == wang && r.ftype == 1));
    }

    @Test
    public void theScanScreenScansAgainWhenTheUserComesBack() throws Exception {
        logIn();
        int wang = store.addDoctor("王医生", "13800000002", "123456");
        BarCodeActivity_ scan = start(BarCodeActivity_.class);
        android.app.Instrumentation instrumentation = new android.app.Instrumentation();
        // Pausing and resuming before any frame arrives must leave scanning working, so the frame
        // shown afterwards is still decoded.
        instrumentation.callActivityOnPause(scan);     // e.g. the home key, then back to the app
        instrumentation.callActivityOnResume(scan);
        showToCamera(scan, qr("" + wang, 300));
        assertTrue(scan.isFinishing());
        assertEquals("" + wang, next(scan).getStringExtra("uid"));
    }

    @Test
    public void addingAFriendByIdOrFromThePhonesContacts() {
        logIn();
        // The patient is already a friend; the peer doctor is not and owns the first phone
        // contact's number once its formatting is stripped.
        int li = store.addPatient("李四", "13900000002"), wang = store.addDoctor("王医生", "13800000002", "123456");
        store.befriend(doctor, li);
        MainActivity_ main = start(MainActivity_.class);
        click(main, R.id.fl_contact);
        click(main, R.id.iv_add);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_add_friend).performClick();
        AddFriendActivity_ add = open(main, AddFriendActivity_.class);

        // by ID: a friend already, so the card offers a message
        type(add, R.id.et_friendUid, "" + li);
        click(add, R.id.btn_sure);
        // The card intent appears only after the lookup request returns, so awaitNext polls for
        // it.
        AfterBarCodeActivity_ card = start(AfterBarCodeActivity_.class, awaitNext(add));
        assertEquals("李四", text(card, R.id.tv_realname));
        // An existing friend gets the send-message label, and the button opens chat with the uid
        // as userId.
        assertEquals("发送消息", text(card, R.id.btn_add_friend));
        click(card, R.id.btn_add_friend);
        Intent chat = next(card);
        assertEquals(com.cyvevio.doctor.easemob.activity.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("" + li, chat.getStringExtra("userId"));

        // from the phone's contacts: a registered number opens the card, an unregistered one offers an SMS invite
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        click(add, R.id.ll_contact_people);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        android.widget.ListView people = (android.widget.ListView) pop.getContentView().findViewById(R.id.lv_contact_people);
        assertEquals(java.util.Arrays.asList("老王 13800000002", "小李 13900000009"), rowTexts(people));
        // Row 0 is the registered number and opens the peer's card; row 1 matches nobody in the
        // store, so an SMS invite is offered.
        people.performItemClick(null, 0, 0);
        Intent found = awaitNext(add);
        assertEquals(AfterBarCodeActivity_.class.getName(), found.getComponent().getClassName());
        assertEquals("" + wang, found.getStringExtra("uid"));
        click(add, R.id.ll_contact_people);
        // Looked up again from the latest popup window after the menu is opened a second time.
        people = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_contact_people);
        people.performItemClick(null, 1, 1);
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("该用户尚未注册，是否发送短信邀请？", shadowOf(dialog()).getMessage().toString());
        confirm();
        // The invite goes to the unregistered number and its body names the logged-in doctor and
        // their ID.
        Intent sms = next(add);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000009", sms.getDataString());
        assertEquals("张医生医生邀请您注册移动医生，注册时请填写医生ID：" + doctor, sms.getStringExtra("sms_body"));
    }

    /**
     * Polls the main looper until the activity has started another one and returns that intent;
     * next() removes the intent it returns, so the one-slot array keeps the value the lambda saw.
     */
    static Intent awaitNext(Activity a) {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = next(a)) != null);
        return i[0];
    }

    // ---- job 5 ---------------------------------------------------------------------------------

    @Test
    public void myQrCardIsReadByAPeersScan() throws Exception {
        logIn();
        MainActivity_ main = start(MainActivity_.class);
        click(main, R.id.fl_mine);
        // The card's image is read back as a bitmap and shown later to a peer's scan.
        click(main, R.id.iv_qr_code);
        MyQRCodeActivity_ card = open(main, MyQRCodeActivity_.class);
        assertEquals("张医生", text(card, R.id.tv_realname));
        assertEquals("ID：" + doctor, text(card, R.id.tv_uid));
        Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();

        // a peer scans it: their scan opens my card with the 添加好友 button
        int wang = store.addDoctor("王医生", "13800000002", "123456");
        // Switches the session to the peer by logging them in and writing their uid, token and
        // name into the app's preferences.
        store.login(wang);
        app().getSharedPreferences("MOVINGDOCTOR", 0).edit().putInt("uid", wang).putString("token", store.user(wang).token)
                .putString("realname", "王医生").commit();
        AddFriendActivity_ add = start(AddFriendActivity_.class);
        click(add, R.id.ll_sweep_code);
        BarCodeActivity_ scan = open(add, BarCodeActivity_.class);
        // The card's own bitmap, not a freshly encoded one, so the test checks that the app's
        // image decodes to the first doctor's uid.
        showToCamera(scan, code);
        AfterBarCodeActivity_ mine = open(scan, AfterBarCodeActivity_.class);
        assertEquals("" + doctor, mine.getIntent().getStringExtra("uid"));
        assertEquals("张医生", text(mine, R.id.tv_realname));
        assertEquals("添加好友", text(mine, R.id.btn_add_friend));
    }

    // ---- job 6 ---------------------------------------------------------------------------------

    static byte[] png(int color) {
        // A solid 120 by 80 PNG; the photo test recognises the served picture by that width.
        Bitmap b = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Two pointers start 20 px either side of the centre and sit d = 20 + 10i out at step i, so
     * after step 10 they are 240 px apart, six times the starting 40 px.
     */
    static void pinch(android.view.View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[0].id = 0;
        pp[1].id = 1;
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        // The first finger goes down alone; every event shares down time t.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 20, cy, 0));
        for (int i = 0; i <= 10; i++) {
            float d = 20 + 10 * i;
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = cx - d;
            a.y = cy;
            b.x = cx + d;
            b.y = cy;
            a.pressure = b.pressure = a.size = b.size = 1;
            // Step 0 adds the second pointer, index 1 shifted into the action; later steps move
            // both pointers, 20 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Two pointers, no meta or button state, precision 1 on both axes, device, edge flags,
            // source and flags all 0.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 2, pp, new MotionEvent.PointerCoords[]{a, b},
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void patientFileCaseHistoryRecordAndPhoto() {
        logIn();
        int li = store.addPatient("李四", "13900000002");
        store.user(li).age = 45;
        store.user(li).province = "广东";
        store.user(li).city = "广州";
        store.befriend(doctor, li);
        store.addPatientBook(li, "感冒", "发热三天");
        // The second book gets a dated item whose picture URL points at the server's upload path
        // for an image the store holds.
        int book = store.addPatientBook(li, "高血压", "血压偏高");
        store.images.put("xray.png", png(Color.BLUE));
        String url = System.getProperty("movingdoctor.server") + "/upload/xray.png";
        store.addPatientBookItem(book, url, "2015-03-01", "复查血压");

        // Opened as from the contacts list with uid as a string and userType 1; for an existing
        // friend the add-to-contacts button stays hidden.
        Intent fromContacts = new Intent(app(), PatientFilesActivity_.class).putExtra("uid", "" + li).putExtra("userType", 1);
        PatientFilesActivity_ file = start(PatientFilesActivity_.class, fromContacts);
        assertEquals("李四", text(file, R.id.tv_realname));
        assertEquals("45", text(file, R.id.et_age));
        assertEquals("广东 广州", text(file, R.id.et_city));
        assertEquals(android.view.View.GONE, file.findViewById(R.id.btn_add_contacts).getVisibility());

        click(file, R.id.btn_patientbook);
        CaseHistoryActivity_ history = open(file, CaseHistoryActivity_.class);
        // Books are listed in reverse order of addition.
        assertEquals(java.util.Arrays.asList("高血压", "感冒"), rows(history, R.id.lv_patientbook));
        type(history, R.id.et_search, "感");
        click(history, R.id.iv_search);
        assertEquals(java.util.Arrays.asList("感冒"), rows(history, R.id.lv_patientbook));
        // An empty search restores the full list before a row is picked.
        type(history, R.id.et_search, "");
        click(history, R.id.iv_search);
        pick(history, R.id.lv_patientbook, "高血压");
        BrowseRecordActivity_ record = open(history, BrowseRecordActivity_.class);
        assertEquals("高血压", text(record, R.id.tv_title));
        assertEquals("血压偏高", text(record, R.id.tv_contents));
        assertEquals(java.util.Arrays.asList("就诊时间： 2015-03-01 复查血压"), rows(record, R.id.lv_patientbook));
        clickInRow(record, R.id.lv_patientbook, "复查血压", R.id.iv_picUrl);
        PhotoViewActivity_ photo = open(record, PhotoViewActivity_.class);
        ImageView pic = (ImageView) photo.findViewById(R.id.iv_pic);
        // The picture arrives over HTTP, so the test waits for a drawable; a width of 120 confirms
        // it is the PNG from png().
        waitFor(() -> pic.getDrawable() != null);
        assertEquals(120, pic.getDrawable().getIntrinsicWidth());
        float[] before = new float[9], after = new float[9];
        new Matrix(pic.getImageMatrix()).getValues(before);
        pinch(pic);
        new Matrix(pic.getImageMatrix()).getValues(after);
        // The pinch must grow the horizontal scale by more than 20 percent.
        assertTrue(after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.2f);
    }

    // ---- job 7 ---------------------------------------------------------------------------------

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // native BitmapFactory.decodeFile needs java.io opened to Robolectric on JDK 17
    public void followUpRecordsListAddWithPhotoAndDelete() throws Exception {
        logIn();
        int li = store.addPatient("李四", "13900000002");
        store.befriend(doctor, li);
        // A prior visit placed directly in the store with a fixed id and date, so the list starts
        // with one row.
        Store.Visit old = new Store.Visit();
        old.id = 900;
        old.doctor = doctor;
        old.patient = li;
        old.contents = "术后一周，恢复良好";
        old.createTime = "2015-03-01";
        store.visits.add(old);
        PatientFilesActivity_ file = start(PatientFilesActivity_.class,
                new Intent(app(), PatientFilesActivity_.class).putExtra("uid", "" + li).putExtra("userType", 1));
        click(file, R.id.btn_follow_record);
        FollowRecordActivity_ records = open(file, FollowRecordActivity_.class);
        assertEquals(java.util.Arrays.asList("2015-03-01 删除 术后一周，恢复良好"), rows(records, R.id.lv_follow_record));

        click(records, R.id.iv_add);
        // Kept so the add screen's result can be handed back to the records screen with the intent
        // that started it.
        Intent addIntent = next(records);
        AddFollowRecordActivity_ add = start(AddFollowRecordActivity_.class, addIntent);
        type(add, R.id.et_contents, "血压稳定");
        click(add, R.id.iv_picUrl);
        // Item 1 of the photo menu picks from the album, which starts an ACTION_PICK intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);      // 从相册选择
        settle();
        Intent pickIntent = next(add);
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        File picked = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png(Color.RED));
        }
        shadowOf(add).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = next(add);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop output path comes from EXTRA_OUTPUT; the test writes a green PNG there,
        // creating its directory first, before it reports the crop done.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(png(Color.GREEN));
        }
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // One image in the store marks the upload finished.
        waitFor(() -> store.images.size() == 1);
        settle();
        click(add, R.id.btn_complete);
        waitFor(add::isFinishing);
        assertEquals("保存成功", toast());
        // The new visit is second in the store, after the seeded one, and its URL ends with the
        // name under which the store kept the upload.
        Store.Visit saved = store.visits.get(1);
        assertEquals("血压稳定", saved.contents);
        assertTrue(saved.picUrl.endsWith("/upload/" + store.images.keySet().iterator().next()));

        shadowOf(records).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> rows(records, R.id.lv_follow_record).size() == 2);
        // The new visit is dated today as yyyy-MM-dd in the default time zone and listed first.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 删除 血压稳定", rows(records, R.id.lv_follow_record).get(0));
        clickInRow(records, R.id.lv_follow_record, "血压稳定", R.id.iv_picUrl);
        assertEquals(saved.picUrl, next(records).getStringExtra("url"));

        // After the confirmation, both the store and the list keep only the new visit.
        clickInRow(records, R.id.lv_follow_record, "术后一周", R.id.btn_delete);
        assertEquals("删除该记录？", shadowOf(dialog()).getTitle().toString());
        confirm();
        waitFor(() -> "删除成功".equals(toast()));
        assertEquals(1, store.visits.size());
        assertEquals(java.util.Arrays.asList(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 删除 血压稳定"), rows(records, R.id.lv_follow_record));
    }
}
