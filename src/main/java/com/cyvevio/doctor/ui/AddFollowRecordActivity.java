/*
 * Lets the user write a follow-up record for the patient given by uid, with an optional photo
 * taken by the camera or picked from the gallery. A chosen photo is cropped, then uploaded, and
 * its returned URL is kept in uploadFile. On the complete button, check() stores the trimmed text,
 * and upFollowRecord posts the text and any picture URL. A successful save sets tag, and the
 * finish callback then returns a refresh result and closes the screen. The fields fileName,
 * uriFile, uploadFile, contents and tag carry state between the dialog, the activity results and
 * the network callbacks.
 */
package com.cyvevio.doctor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.UploadFile;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.UploadFileResult;
import cn.britenor.android.library.movingdoctor.result.UserResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyPop;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.add_follow_record)
public class AddFollowRecordActivity extends BaseActivity {
	@ViewById TextView tv_back;
    /** 请求相册 **/
    private static final int ALBUM_REQUEST_CODE = 1;
    /** 请求拍照 **/
    private static final int PHOTOGRAPH_REQUEST_CODE = 2;
    /** 请求裁剪图*/
    private final static int PHOTO_CROP = 3;
	/**
	 * Patient id passed in by the caller and sent as patientUid when the record is saved.
	 */
	@Extra String uid;
	@ViewById Button btn_complete;
	@ViewById EditText et_contents;
	/**
	 * Crop output target set by startPhotoZoom and read back when the PHOTO_CROP result arrives.
	 */
	private Uri uriFile = null;
	/**
	 * Filled by check() just before upFollowRecord reads it, so it always holds the trimmed text
	 * at save time.
	 */
	private String contents = "";
	private MyPop myPop = null;
	/**
	 * Camera output path, set before the camera is launched and read again when
	 * PHOTOGRAPH_REQUEST_CODE returns.
	 */
	private String fileName = "";
	@ViewById ImageView iv_picUrl;
	/**
	 * Non-null only after a successful upload; null means no picture is attached to the record.
	 */
	private UploadFile uploadFile = null;
	private boolean imageFlag = false;
	private Bitmap photo = null;
	/**
	 * Cleared when a save starts and set only on a code 0 reply; onFinish uses it to decide
	 * whether to close the screen.
	 */
	boolean tag = false;
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@AfterViews
	void init(){
	}
	@Click({R.id.tv_back,R.id.btn_complete,R.id.iv_picUrl})
	void click(View v){
		switch (v.getId()){
			case R.id.tv_back:
				finish();
				break;
			case R.id.btn_complete:
				// The record is only sent when check() finds a photo or some text.
				if(check())
					upFollowRecord();
				break;
			case R.id.iv_picUrl:
				// Item 0 of the chooser opens the camera, item 1 opens the gallery, and any other
				// index does nothing.
				new AlertDialog.Builder(AddFollowRecordActivity.this).setTitle("请选择").setItems(getResources().getStringArray(R.array.my_info_pic), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								File path = new File(Global.photoPath);
								if (!path.exists()) {
									path.mkdirs();
								}
								// A name built from the current milliseconds, such as photoPath
								// plus the millis plus ".jpg", keeps each capture in its own file.
								fileName = Global.photoPath + System.currentTimeMillis() + ".jpg";
								File file = new File(fileName);
								if (!file.exists()) {
									try {
										// The empty file is created ahead of the capture; an
										// IOException is only printed, so the camera still
										// launches.
										file.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								Uri mOutPutFileUri = Uri.fromFile(file);
								i.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
								startActivityForResult(i, PHOTOGRAPH_REQUEST_CODE);
								break;
							case 1:
								Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(intent, ALBUM_REQUEST_CODE);
								break;
							default:
								break;
						}
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Tools.print("resultCode:" + requestCode);
		// Cancelled or failed results are ignored, but every result is still passed on to super.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case ALBUM_REQUEST_CODE:
					// The gallery returns the chosen image as a URI in data, which is then sent
					// straight to cropping.
					startPhotoZoom(data.getData());
					break;
				case PHOTOGRAPH_REQUEST_CODE:
					// The camera wrote to fileName because EXTRA_OUTPUT was set, so data is not
					// read here.
					startPhotoZoom(Uri.fromFile(new File(fileName)));
					break;
				case PHOTO_CROP:
					String uriCrop = null;
					try {
						// A content URI is resolved to a file path through the DATA column; any
						// other scheme uses the URI path as is. Any exception is printed and no
						// upload happens.
						if (uriFile != null && "content".equals(uriFile.getScheme())) {
							Cursor cursor = this.getContentResolver().query(uriFile, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
							cursor.moveToFirst();
							uriCrop = cursor.getString(0);
							cursor.close();
						} else {
							uriCrop = uriFile.getPath();
						}
						setPic(uriCrop);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Compresses the bitmap, shows it, writes it to a new timestamped file and uploads that file.
	 */
	private void setPic(Bitmap photo) {
		photo = Tools.compressImage(photo);
		iv_picUrl.setImageBitmap(photo);
		String imgPath = Global.photoPath + System.currentTimeMillis() + ".jpg";
		Tools.bitmapToFile(this, imgPath, photo);
		upload(imgPath);
	}

	/**
	 * Uploads the cropped file at filePath directly.
	 */
	private void setPic(String filePath) {
		Bitmap photo = BitmapFactory.decodeFile(filePath);
		upload(filePath);
	}

	public void startPhotoZoom(Uri uriOld) {
		// The aspect ratio of 480:800 is 3:5, and the output of 240 by 400 keeps the same 3:5
		// shape. Because return-data is false, the cropped image arrives as the file at uriFile
		// rather than in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uriOld, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 480);
		intent.putExtra("aspectY", 800);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		String imgNewPath = Global.photoPath + "/" + System.currentTimeMillis() + ".jpg";
		File file = new File(imgNewPath);
		// Removes any leftover file with the same name before the crop writes to it.
		if (file.exists())
			file.delete();
		uriFile = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PHOTO_CROP);
	}

	public void upload(final String imgPath) {
		String url = "https://203.0.113.1:7959/api/image/uploadImage";
		Tools.print(url);
		// Resetting here means a failed upload leaves no stale picture and makes the task report
		// false.
		uploadFile = null;
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				showProgress("上传图片");
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					File[] files = {new File(imgPath)};
					HttpUtil httpUtil = new HttpUtil();
					String json = httpUtil.uploadFiles(url, files, getToken());
					UploadFileResult result = Tools.getGson().fromJson(json, UploadFileResult.class);
					// A code of 0 means the upload worked; the returned data holds the picture URL
					// used later in the save request.
					if (result.getCode() == 0) {
						uploadFile = result.getData();
						Tools.print(uploadFile.getPicUrl());
						Tools.setImage(uploadFile.getPicUrl(), iv_picUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Success is judged only by whether uploadFile was set, so an exception or a
				// non-zero code both give false.
				return uploadFile != null;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissProgress();
				// On failure a retry message is shown, and uploadFile stays null.
				if (!result)
					showMessage("请求失败，请重试");
			}
		}.execute();
	}

	private void upFollowRecord(){
		String url = "https://203.0.113.1:7959/api/patientvisit/save";
		Tools.print(url);
		RequestParams requestParams = new RequestParams();
		requestParams.setContentEncoding("UTF-8");
		requestParams.put("token", getToken());
		requestParams.put("patientUid", uid);
		requestParams.put("contents", contents);
		// A picture URL is sent only when an upload has succeeded.
		if(uploadFile!=null)
			requestParams.put("picUrl", uploadFile.getPicUrl());
		HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				tag = false;
				showProgress("正在保存");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Tools.print(json);
				try {
					UserResult result = Tools.getGson().fromJson(json, UserResult.class);
					// Code 0 hides the keyboard and marks the save as done, code 40001 calls
					// showExit, and other codes show the server message. A parse error is only
					// printed, which leaves tag false.
					if(result.getCode()==0){
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_contents.getWindowToken(), 0);
						tag = true;
						showMessage("保存成功");
					}else if(result.getCode()==40001){
						showExit();
					}else {
						showMessage(result.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// onFinish runs after both success and failure, and only a confirmed save returns
				// REFRESH with isRefresh set to true and then finishes.
				if (tag) {
					Intent intent = new Intent();
					intent.putExtra("isRefresh", true);
					setResult(FollowRecordActivity.REFRESH, intent);
					finish();
				}
			}
		});
	}
	private boolean check(){
		boolean flag = false;
		contents = et_contents.getText().toString().trim();
		// A record needs an uploaded photo or non-empty trimmed text, and it may have both.
		if(uploadFile==null&&TextUtils.isEmpty(contents))
			showMessage("请选择随访照片或填写随访记录");
		else
			flag = true;
		return flag;
	}
}
