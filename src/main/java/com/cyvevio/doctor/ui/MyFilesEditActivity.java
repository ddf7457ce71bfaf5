/*
 * Shows the signed-in doctor's profile in a form, lets the user edit it and sends it back to the
 * server. On start the isModify extra decides whether the fields are open for editing, and getData
 * fetches the profile and fills the views. Hospital, office and job title come from chooser
 * screens whose replies onActivityResult matches by result code. Avatar and practising-certificate
 * images each go through capture or gallery pick, then a crop screen, then a background upload
 * that posts its outcome to the main-thread handler, which stores the returned URL. Submitting
 * runs check(), then upload() posts every form value, the image URLs and the token, and on success
 * writes the name and avatar URL through the inherited editor.
 */
package com.cyvevio.doctor.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Profile;
import cn.britenor.android.library.movingdoctor.entity.UploadFile;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.ProfileResult;
import cn.britenor.android.library.movingdoctor.result.UploadFileResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.my_files_edit)
public class MyFilesEditActivity extends BaseActivity {

	@ViewById
	TextView tv_back;
	@ViewById
	Button btn_edit;
    @ViewById
    Button btn_verify;
	@ViewById
	EditText et_realname;
    @ViewById
    EditText et_sex;
	/**
	 * Hospital, office and job title are TextViews, not EditTexts: their text is written from
	 * chooser results, and taps on them open those choosers.
	 */
	@ViewById
    TextView et_hospital;
	@ViewById
    TextView et_office;
	@ViewById
    TextView et_jobtitle;
	@ViewById
	EditText et_credentialsNo;
	@ViewById
	EditText et_practisingno;
	@ViewById
	ImageView iv_practisingpic;
	@ViewById
	ImageView iv_headurl;
    @ViewById
    EditText et_ability;
    @ViewById
    EditText et_honor;

    /**
     * Filled from the job-title chooser's reply; jobStr is what gets shown in et_jobtitle.
     */
    private int jobId;
    private String jobStr;
    /**
     * File URI the certificate crop screen writes into; set in startPhotoZoom2 and read back under
     * PHOTO_CROP2 to find the cropped file.
     */
    private Uri uriFile = null;
    /**
     * -1 means no existing hospital id was chosen, and upload() then sends the location ids and
     * typed hospital name instead of an id.
     */
    private int hospitalId = -1;
    private String hospitalStr = "";
    private int officeId = -1;
    private String officeStr = "";
    /**
     * Location ids from the hospital chooser, used only when hospitalId is -1; countyId stays
     * optional and is sent only when it is not -1.
     */
    private int cityId = -1;
    private int provinceId = -1;
    private int countyId = -1;
    private String hospitalName = "";
    /**
     * Path of the camera output file, shared by the avatar and certificate dialogs and
     * onActivityResult, so each new capture replaces the one before it.
     */
    private String fileName = "";
    /**
     * Results of the avatar and certificate uploads. Each is set to null when its upload starts
     * and is written from a background thread, so a submit made while an upload is running sends
     * the profile's URL instead.
     */
    private UploadFile uploadFile = null;
    private UploadFile uploadFile2 = null;
    private boolean imageFlag = false;
    /**
     * Set after a submit the server accepted; onFinish reads it to save the name and avatar URL
     * and to reset the button.
     */
    private boolean tag = false;
    /**
     * Cropped avatar bitmap from the PHOTO_CROP reply; the handler shows it once the upload
     * succeeds. photo2 is only read by setPic2.
     */
    private Bitmap photo = null;
    private Bitmap photo2 = null;
    /**
     * Toggled by btn_edit when the screen was not opened in modify mode; with isModify it widens
     * which image taps open the picker.
     */
    private boolean editing = false;
    /**
     * Starts as an empty object so the practising-pic lookups in click and upload() work before
     * the profile has loaded.
     */
    private Profile profile = new Profile();

	/**
	 * Avatar flow uses 1, 2 and 3 and certificate flow 4, 5 and 6, so onActivityResult can tell
	 * the two apart after the shared camera and crop screens.
	 */
	private static final int PHOTOGRAPH_REQUEST_CODE = 2;
	private static final int ALBUM_REQUEST_CODE = 1;
	private static final int ALBUM_REQUEST_CODE2 = 4;
	private static final int PHOTOGRAPH_REQUEST_CODE2 = 5;
	private static final int PHOTO_CROP = 3;
    private static final int PHOTO_CROP2 = 6;

	/**
	 * Used both as request codes and as the resultCode values onActivityResult compares, so each
	 * chooser has to report back with setResult carrying this same number.
	 */
	public static final int OFFICE_CODE = 8;
	public static final int HOSPITAL_CODE = 7;
	public static final int JOB_CODE = 9;

	/**
	 * Parallel label and code arrays loaded in init; the sex dialog lists the labels.
	 */
	private String[] sex = null;
	private String[] sexId = null;
	/**
	 * Trimmed copies of the field text, written each time check() runs.
	 */
	private String sexText = null;
	private String hospital;
	private String office;
	private String jobtitle;
	private String realname;

    /**
     * Values for msg.what from the upload tasks; they are compared only inside the handler, so
     * matching the request-code numbers does no harm.
     */
    public static final int UPDATE_SUCCESS = 1;
    public static final int UPDATE_FALSE = 2;
    public static final int UPDATE_SUCCESS2 = 3;
    public static final int UPDATE_FALSE2 = 4;

    /**
     * Injected from the launching intent's extra. When true the form opens editable and the
     * activity finishes after a successful submit.
     */
    @Extra
    boolean isModify;

    /**
     * The field is built while the activity is constructed on the main thread, so the handler is
     * bound to the main looper and the upload tasks can touch views by posting to it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SUCCESS:
                    // photo was set from the crop reply before upload(String) started, so the view
                    // shows the same bitmap that was sent.
                    iv_headurl.setImageBitmap(photo);
                    showMessage("头像上传成功");
                    break;
                case UPDATE_FALSE:
                    showMessage("头像上传失败，请重试");
                    break;
                case UPDATE_SUCCESS2:
                    // The upload task puts the returned URL in msg.obj; storing it in profile lets
                    // a later submit send it and lets the viewer open it.
                    String str = (String) msg.obj;
                    Tools.setImage(str,iv_practisingpic);
                    profile.setPractisingPic(str);
                    showMessage("医师执业证上传成功");
                    break;
                case UPDATE_FALSE2:
                    showMessage("医师执业证上传失败，请重试");
                    break;

            }
            // Returning false leaves the message unclaimed, so the Handler's own handleMessage,
            // empty by default, also runs.
            return false;
        }
    });

	/**
	 * Runs after the views are injected. It sets the mode first so the user cannot edit before
	 * getData finishes filling the fields.
	 */
	@AfterViews
	void init(){
        if(isModify){
            btn_edit.setText("完成");
            iv_headurl.setClickable(true);
            iv_practisingpic.setClickable(true);
            et_sex.setEnabled(true);
            et_realname.setEnabled(true);
            et_hospital.setEnabled(true);
            et_office.setEnabled(true);
            et_jobtitle.setEnabled(true);
            et_credentialsNo.setEnabled(true);
            et_practisingno.setEnabled(true);
            et_ability.setEnabled(true);
            et_honor.setEnabled(true);
        }else{
            btn_edit.setText("编辑");
            iv_headurl.setClickable(false);
            iv_practisingpic.setClickable(false);
            et_sex.setEnabled(false);
            et_realname.setEnabled(false);
            et_hospital.setEnabled(false);
            et_office.setEnabled(false);
            et_jobtitle.setEnabled(false);
            et_credentialsNo.setEnabled(false);
            et_practisingno.setEnabled(false);
            et_ability.setEnabled(false);
            et_honor.setEnabled(false);
        }
		sex = getResources().getStringArray(R.array.sex);
		sexId = getResources().getStringArray(R.array.sex_code);

        // Asynchronous: the fields stay empty until the profile response arrives.
        getData();
	}

	/**
	 * One listener serves all the listed views and picks its branch by view id.
	 */
	@Click({ R.id.tv_back, R.id.iv_headurl, R.id.btn_edit, R.id.btn_verify, R.id.iv_practisingpic,R.id.et_sex,
            R.id.et_hospital, R.id.et_office,R.id.et_jobtitle})
	void click(View view) {
        Intent intent;
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.iv_headurl: // 头像上传编辑点击事件
            // The image picker opens only while editing or in modify mode; outside those modes a
            // tap on the avatar does nothing.
            if (editing || isModify) {
                new AlertDialog.Builder(MyFilesEditActivity.this)
                        .setTitle("请选择")
                        .setItems(getResources().getStringArray(R.array.my_info_pic), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // Camera branch: makes sure the photo directory exists and
                                        // creates an empty file named from the photo path, the
                                        // millisecond clock and .jpg. Its URI goes in as
                                        // EXTRA_OUTPUT, and fileName is kept so onActivityResult
                                        // can find the image.
                                        Intent intent =new Intent("android.media.action.IMAGE_CAPTURE");
                                        File fileDir = new File(Global.photoPath);
                                        if (!fileDir.exists()) {
                                            fileDir.mkdirs();
                                        }
                                        fileName = Global.photoPath + System.currentTimeMillis() + ".jpg";
                                        File file = new File(fileName);
                                        if (!file.exists()) {
                                            try {
                                                file.createNewFile();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Uri u = Uri.fromFile(file);
                                        // 指定图片要保存的uri,防止data返回的Bundle中保存的bitmap分辨率不够，保存到文件中就大一点
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                                        startActivityForResult(intent, PHOTOGRAPH_REQUEST_CODE);
                                        break;
                                    case 1:
                                        // Gallery branch: the chosen image's content URI comes
                                        // back in data.getData().
                                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(i, ALBUM_REQUEST_CODE);
                                        break;
                                }
                            }

                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }

			break;
		case R.id.btn_edit: // 编辑完成按钮点击事件
            // Modify mode submits straight away once check() passes; the editing toggle below
            // still runs afterwards.
            if (isModify) {
                if (check()) {
                    upload();
                }
            }
            // Outside modify mode the button toggles. The first press opens the fields and sets
            // editing to true. The next press validates; if check() fails, the break skips the
            // toggle so the user stays in edit mode. Otherwise it submits, locks the fields, hides
            // btn_verify and sets editing back to false.
            if (editing) {
                if (!check()) {
                    break;
                }
                upload();
                iv_headurl.setClickable(false);
                iv_practisingpic.setClickable(false);
                et_sex.setEnabled(false);
                btn_verify.setVisibility(View.GONE);
                et_realname.setEnabled(false);
                et_hospital.setEnabled(false);
                et_office.setEnabled(false);
                et_jobtitle.setEnabled(false);
                et_credentialsNo.setEnabled(false);
                et_practisingno.setEnabled(false);
                et_ability.setEnabled(false);
                et_honor.setEnabled(false);
            } else {
                // The label goes back to the edit text only in upload()'s onFinish after a
                // successful submit, so a failed submit leaves the done label showing.
                btn_edit.setText("完成");
                iv_headurl.setClickable(true);
                iv_practisingpic.setClickable(true);
                et_sex.setEnabled(true);
                et_realname.setEnabled(true);
                et_hospital.setEnabled(true);
                et_office.setEnabled(true);
                et_jobtitle.setEnabled(true);
                et_credentialsNo.setEnabled(true);
                et_practisingno.setEnabled(true);
                et_ability.setEnabled(true);
                et_honor.setEnabled(true);
            }
            // Skipped when validation fails, because the break above leaves the switch first.
            editing = editing ? false : true;
			break;
		// Validates and submits without changing the edit mode.
		case R.id.btn_verify:
            if (check()) {
                upload();
            }
			break;
		case R.id.et_sex: // 选择性别对话框
            new AlertDialog.Builder(MyFilesEditActivity.this)
                    .setTitle("请选择性别")
                    .setItems(sex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the label itself; upload() turns it back into a 1 or 0 code.
                            et_sex.setText(sex[which]);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
			break;
		case R.id.et_hospital: // 选择医院
			 // The hospital chooser's reply is handled under the HOSPITAL_CODE result code.
			 intent = ChooseProvinceActivity_.intent(this).get();
            startActivityForResult(intent, HOSPITAL_CODE);
			break;
		case R.id.et_office: { // 选择科室
			// Gives the office chooser a title and a pid of -1 as extras; its reply comes back
			// under OFFICE_CODE.
			Bundle bundle = new Bundle();
            bundle.putString("title", "科室");
            bundle.putInt("pid", -1);
            intent = ChooseOfficesActivity_.intent(this).get()
                    .putExtras(bundle);
            startActivityForResult(intent, OFFICE_CODE);
			break;
		}
		case R.id.et_jobtitle: // 选择职称
            // Started through the generated builder; the reply is matched by JOB_CODE as the
            // result code.
            ChooseJobActivity_.intent(this).startForResult(JOB_CODE);
			break;
		case R.id.iv_practisingpic: //执业证图片修改点击事件

            // Same flow as the avatar, but with the certificate request codes 5 and 4, so the
            // result goes to the wide crop and upload2.
            if (editing || isModify) {
                new AlertDialog.Builder(MyFilesEditActivity.this)
                        .setTitle("请选择")
                        .setItems(getResources().getStringArray(R.array.my_info_pic), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                        File fileDir = new File(Global.photoPath);
                                        if (!fileDir.exists()) {
                                            fileDir.mkdirs();
                                        }
                                        fileName = Global.photoPath + System.currentTimeMillis() + ".jpg";
                                        File file = new File(fileName);
                                        if (!file.exists()) {
                                            try {
                                                file.createNewFile();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Uri u = Uri.fromFile(file);
                                        // 指定图片要保存的uri,防止data返回的Bundle中保存的bitmap分辨率不够，保存到文件中就大一点
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                                        startActivityForResult(intent, PHOTOGRAPH_REQUEST_CODE2);
                                        break;
                                    case 1:
                                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(i, ALBUM_REQUEST_CODE2);
                                        break;
                                }
                            }

                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();

            }else {
                // Outside edit mode a tap opens the full-screen viewer, and only when a
                // certificate URL is known, either from the loaded profile or from a finished
                // upload2.
                Bundle bundle = new Bundle();
                if (profile.getPractisingPic() != null) {
                    bundle.putString("url", profile.getPractisingPic());
                    Intent intent2 = PhotoViewActivity_.intent(this).get().putExtras(bundle);
                    startActivity(intent2);
                }
            }
			break;
		default:
			break;
		}

	}

	/**
	 * Posts the whole form to the doctor-info endpoint. upload(String) and upload2 are separate
	 * methods that only send image files.
	 */
	private void upload(){
        String url = "https://203.0.113.10:7959/api/user/completeDoctorInfo";
        Tools.print(url);
        final RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("realname", et_realname.getText().toString());
        // With hospitalId -1 the server gets cityId, provinceId and hospitalName, plus countyId
        // only when the chooser gave one. With, say, hospitalId 12, only hospitalId=12 is sent.
        if (hospitalId == -1) {
            params.put("cityId", cityId);
            params.put("provinceId", provinceId);
            params.put("hospitalName",hospitalStr);
            if (countyId != -1) {
                params.put("countyId", countyId);
            }
        }else {
            params.put("hospitalId", hospitalId);
        }
        // Office and job title are sent as their display text, not as officeId or jobId.
        params.put("office", et_office.getText().toString());
        params.put("jobTitle", et_jobtitle.getText().toString());
        params.put("credentialsNo", et_credentialsNo.getText().toString());
        params.put("practisingNo", et_practisingno.getEditableText().toString());
        // Profile URLs are the defaults; the checks below put the freshly uploaded URLs under the
        // same keys in their place.
        params.put("practisingPic", profile.getPractisingPic());
        params.put("headUrl", profile.getHeadUrl());
        // The male label becomes 1 and any other text, empty included, becomes 0, which matches
        // getData showing 0 as the female label.
        params.put("sex", et_sex.getText().toString().equals("男")?"1":"0");
        params.put("ability",et_ability.getText().toString().trim());
        params.put("honor",et_honor.getText().toString().trim());
        if (uploadFile2 != null && uploadFile2.getPicUrl() != null) {
            params.put("practisingPic", uploadFile2.getPicUrl());
        }
        if (uploadFile != null && uploadFile.getPicUrl() != null) {
            params.put("headUrl", uploadFile.getPicUrl());
        }

        // printed before the token is added so it stays out of the log
        Tools.print(params);
        // Added after the params are logged so the token stays out of the log.
        params.put("token", getToken());
        // The response handler is created on the main thread, so its callbacks run there and can
        // update views and show dialogs.
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在提交数据");
            }
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);
                try {
                    BaseResult baseResult = Tools.getGson().fromJson(result,
                            BaseResult.class);
                    // 0 means accepted. 40001 goes to showExit, and any other code shows the
                    // server's own message.
                    if (baseResult.getCode() == 0) {
                        showMessage("更新成功");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard only when an input method is taking text, clearing it
                        // from each field's window.
                        if (imm.isAcceptingText()) { // verify if the soft keyboard is open
                            imm.hideSoftInputFromWindow(et_realname.getWindowToken(), 0);// 强制隐藏键盘
                            imm.hideSoftInputFromWindow(et_hospital.getWindowToken(), 0);// 强制隐藏键盘
                            imm.hideSoftInputFromWindow(et_office.getWindowToken(), 0);// 强制隐藏键盘
                            imm.hideSoftInputFromWindow(et_jobtitle.getWindowToken(), 0);// 强制隐藏键盘
                            imm.hideSoftInputFromWindow(et_credentialsNo.getWindowToken(), 0);// 强制隐藏键盘
                            imm.hideSoftInputFromWindow(et_practisingno.getWindowToken(), 0);// 强制隐藏键盘
                            imm.hideSoftInputFromWindow(et_credentialsNo.getWindowToken(), 0);// 强制隐藏键盘
                        }
                        // onFinish runs after onSuccess, so setting the flag here lets it save
                        // state and finish the activity.
                        tag = true;
                    } else if (baseResult.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(baseResult.getMsg());
                    }
                } catch (Exception e) {
                    // An unparseable reply is only logged; tag is left unchanged and no message is
                    // shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // finish() does not return early, so in modify mode the name is still written and
                // the label reset after it is called.
                if (tag) {
                    if (uploadFile != null && uploadFile.getPicUrl() != null) {
                        editor.putString("headUrl", uploadFile.getPicUrl());
                        editor.commit();
                    }
                    if (isModify) {
                        btn_edit.setText("编辑");
                        finish();
                    }
                    editor.putString("realname", et_realname.getText().toString());
                    editor.commit();
                    btn_edit.setText("编辑");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tools.print("resultCode:" +requestCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTOGRAPH_REQUEST_CODE2:
                    // With EXTRA_OUTPUT set, the camera writes to fileName, so the URI is rebuilt
                    // from that path instead of being read from data.
                    startPhotoZoom2(Uri.fromFile(new File(fileName)));
                    break;
                case ALBUM_REQUEST_CODE2:
                    startPhotoZoom2(data.getData());
                    break;
                case PHOTO_CROP:
                    // 获取裁剪后的图片，并显示出来
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            photo = (Bitmap) extras.getParcelable("data");
                            setPic();// 裁剪后上传
                        }
                    }
                    break;
                case PHOTO_CROP2:
                    try {
                        String path = null;
                        // uriFile is only ever set with Uri.fromFile, so the file-path branch
                        // supplies the path; the content-scheme query covers a content URI by
                        // reading its DATA column.
                        if (uriFile != null && ContentResolver.SCHEME_CONTENT.equals(uriFile.getScheme())) {
                            Cursor cursor = getContentResolver()
                                    .query(uriFile,
                                            new String[]{MediaStore.Images.ImageColumns.DATA},
                                            null, null, null);
                            cursor.moveToFirst();
                            path = cursor.getString(0);
                            cursor.close();
                        } else {
                            path = uriFile.getPath();
                        }
                        setPic(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ALBUM_REQUEST_CODE:
                    // Avatar images from both sources go through the square crop, which returns
                    // under PHOTO_CROP.
                    startPhotoZoom(data.getData());
                    break;
                case PHOTOGRAPH_REQUEST_CODE:
                    startPhotoZoom(Uri.fromFile(new File(fileName)));
                    break;
                default:
                    break;
            }

        }else if (resultCode == HOSPITAL_CODE) {
            // hospitalId -1 means a hospital given by name, which also needs its location ids.
            // Bundle.getInt gives 0 when a key is missing.
            Bundle extras = data.getExtras();
            hospitalId = extras.getInt("hospitalId");
            if (hospitalId == -1) {
                cityId = extras.getInt("cityId");
                provinceId = extras.getInt("provinceId");
                countyId = extras.getInt("countyId");
                hospitalStr = extras.getString("hospitalName");
            }else {
                hospitalStr = extras.getString("hospitalName");
            }
            et_hospital.setText(hospitalStr);
        }else if (resultCode == OFFICE_CODE) {
            // officeId is kept, but only officeStr reaches the form and the submit.
            Bundle extras = data.getExtras();
            officeId = extras.getInt("officeId");
            officeStr = extras.getString("office");
            et_office.setText(officeStr);
        }else if (resultCode == JOB_CODE) {
            Bundle extras = data.getExtras();
            jobId = extras.getInt("jobId");
            jobStr = extras.getString("name");
            et_jobtitle.setText(jobStr);

        }
        // Forwarded after local handling so base-class and fragment handling still gets the
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Writes the cropped avatar bitmap to a new timestamped file and uploads it. The local
	 * fileName shadows the field, so the camera path is left as it was.
	 */
	private void setPic() {
        // 将裁剪的图片上传
        String photoDirString = Global.photoPath;
        String fileName = photoDirString + System.currentTimeMillis() + ".jpg";
        Tools.bitmapToFile(this, fileName, photo);

        upload(fileName);
	}
    /**
     * Same as setPic but for photo2, sending the file through the certificate upload.
     */
    private void setPic2() {
        // 将裁剪的图片上传
        String photoDirString = Global.photoPath;
        String fileName = photoDirString + System.currentTimeMillis() + ".jpg";
        Tools.bitmapToFile(this, fileName, photo2);

        upload2(fileName);
    }
    /**
     * Hands the cropped certificate file at path to upload2 as it is.
     */
    private void setPic(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // 将裁剪的图片上传
        upload2(path);
    }
    /**
     * Decodes the file, runs the bitmap through Tools.compressImage, writes the result to a new
     * timestamped file and uploads that copy through upload2.
     */
    private void setPractisingno(String file){
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        Bitmap updatePhoto = Tools.compressImage(bitmap);
        // 将压缩后的图片上传
        String s = Global.photoPath + System.currentTimeMillis() + ".jpg";
        Tools.bitmapToFile(this, s, updatePhoto);
        upload2(s);
    }
	/**
	 * Square avatar crop: aspect 500:500 is 1:1, the output is 100x100, and the bitmap returns
	 * inline for PHOTO_CROP.
	 */
	public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX",500);
        intent.putExtra("aspectY",500);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_CROP);
	}
    /**
     * Wide certificate crop. With times 1 the aspect is 800:480, a 5:3 ratio, and the output is
     * 800x480, scaled up when the source is smaller. The image is written to a file rather than
     * returned inline, and comes back under PHOTO_CROP2.
     */
    public void startPhotoZoom2(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // get new size of screen
        WindowManager wm = this.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        int times = 1;
        int aspectX = times * 800;
        int aspectY = times * 480;
        int outputX = times * 800;
        int outputY = times * 480;
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // set crop file for sdcard
        String FilePath = Global.photoPath + "/" + System.currentTimeMillis() + ".jpg";
        File file = new File(FilePath);
        if (file.exists()) {
            file.delete();
        }
        uriFile = Uri.fromFile(file);
        intent.putExtra("output", uriFile);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, PHOTO_CROP2);
    }
    /**
     * Uploads the avatar file on an AsyncTask. uploadFile is cleared first so a submit made
     * meanwhile falls back to the profile URL. The blocking call runs off the main thread, and its
     * outcome reaches the UI only through the handler.
     */
    public void upload(final String file) {
        Tools.print("https://203.0.113.10:7959/api/image/uploadImage");
        uploadFile = null;
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                showProgress("上传图片");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    File[] param = new File[1];
                    param[0] = new File(file);
                    HttpUtil httpTool = new HttpUtil();
                    // Blocking multipart upload of the single file with the token, run on the
                    // worker thread.
                    String result = httpTool.uploadFiles("https://203.0.113.10:7959/api/image/uploadImage", param, getToken());
                    UploadFileResult uploadResult = Tools.getGson().fromJson(result, UploadFileResult.class);
                    Message msg = new Message();
                    // Only code 0 stores the result; any other code posts the failure message. An
                    // exception posts nothing, so the user just sees the progress dialog close.
                    if (uploadResult.getCode() == 0) {
                        uploadFile = uploadResult.getData();
                        msg.what = UPDATE_SUCCESS;
                    }else{
                        msg.what = UPDATE_FALSE;
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Always returns true; onPostExecute uses it only as the signal to close the
                // progress dialog.
                return true;
            }
            @Override
            protected void onProgressUpdate(Integer... values) {
            }


            @Override
            protected void onPostExecute(Boolean result) {
                dismissProgress();
            }
        }.execute();
    }

    /**
     * Certificate version of upload(String): it fills uploadFile2 and sends the URL in msg.obj so
     * the handler can show it and save it into profile.
     */
    public void upload2(final String file) {
        Tools.print("https://203.0.113.10:7959/api/image/uploadImage");
        uploadFile2 = null;
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                showProgress("上传图片");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    File[] param = new File[1];
                    param[0] = new File(file);
                    HttpUtil httpTool = new HttpUtil();
                    String result = httpTool.uploadFiles("https://203.0.113.10:7959/api/image/uploadImage", param, getToken());
                    UploadFileResult uploadResult = Tools.getGson().fromJson(result, UploadFileResult.class);
                    Message msg = new Message();
                    if (uploadResult.getCode() == 0) {
                        uploadFile2 = uploadResult.getData();
                        msg.what = UPDATE_SUCCESS2;
                        msg.obj = uploadFile2.getPicUrl();
                    }else{
                        msg.what = UPDATE_FALSE2;
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            @Override
            protected void onProgressUpdate(Integer... values) {
            }


            @Override
            protected void onPostExecute(Boolean result) {
                dismissProgress();
            }
        }.execute();
    }

    /**
     * Loads the profile with the token as the only parameter. On code 0 it replaces profile and
     * fills every field, and the two images load through ImageLoader.
     */
    private void getData(){
        String url = "https://203.0.113.10:7959/api/user/profile";
        Tools.print(url);
        final RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        // printed before the token is added so it stays out of the log
        Tools.print(params);
        params.put("token", getToken());
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取数据");
            }
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);
                try {
                    ProfileResult profileResult = Tools.getGson().fromJson(result, ProfileResult.class);
                    if (profileResult.getCode() == 0) {
                        // profile is replaced wholesale, so its URLs become the defaults upload()
                        // sends.
                        profile = profileResult.getData();
                        et_realname.setText(profile.getRealname());
                        // Sex code 0 shows the female label; any other value shows the male label.
                        et_sex.setText(profile.getSex()==0?"女":"男");
                        et_hospital.setText(profile.getHospital());
                        et_office.setText(profile.getOffice());
                        et_jobtitle.setText(profile.getJobTitle());
                        et_credentialsNo.setText(profile.getCredentialsNo());
                        et_practisingno.setText(profile.getPractisingNo());
                        ImageLoader.getInstance().displayImage(profile.getHeadUrl(),iv_headurl);
                        ImageLoader.getInstance().displayImage(profile.getPractisingPic(),iv_practisingpic);
                        et_ability.setText(profile.getAbility());
                        et_honor.setText(profile.getHonor());
                    } else if (profileResult.getCode() == 40001) {
                        showExit();
                    }else {
                        showMessage(profileResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }

    /**
     * Checks the required fields in order: name, hospital, office, job title. The first one that
     * is empty after trimming shows its prompt and returns false, so a name of only spaces gets
     * the name prompt. Sex, credential and practising numbers are not checked.
     */
    private boolean check(){
        realname = et_realname.getText().toString().trim();
        sexText = et_sex.getText().toString().trim();
        hospital = et_hospital.getText().toString().trim();
        office = et_office.getText().toString().trim();
        jobtitle = et_jobtitle.getText().toString().trim();

        if (TextUtils.isEmpty(realname)) {
            showMessage("请填写姓名");
            return false;
        }else if (TextUtils.isEmpty(hospital)) {
            showMessage("请选择医院");
            return false;
        }else if (TextUtils.isEmpty(office)) {
            showMessage("请选择科室");
            return false;
        }else if (TextUtils.isEmpty(jobtitle)) {
            showMessage("请选择职称");
            return false;
        }
        return true;
    }
}
