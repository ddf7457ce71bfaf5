/*
 * Collects a doctor's registration details (name, sex, hospital, office, job title, practising
 * number) and two optional images, an avatar and a practising-certificate photo, then submits them
 * to complete the account. Each image is taken by camera or picked from the album, cropped by the
 * system crop activity, and uploaded on a background AsyncTask. The returned picture URLs are kept
 * in uploadFile and uploadFile2, and upload() sends them only if they are set. Hospital, office
 * and job title come back from chooser screens through onActivityResult, and background uploads
 * report to the UI through handler messages. On a successful submit the user and credentials are
 * saved to Settings and Global, and PersonalDataActivity is opened.
 */
package com.cyvevio.doctor.ui;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Profile;
import cn.britenor.android.library.movingdoctor.entity.UploadFile;
import cn.britenor.android.library.movingdoctor.entity.User;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.UploadFileResult;
import cn.britenor.android.library.movingdoctor.result.UserResult;
import cn.britenor.android.library.movingdoctor.utils.MD5Utils;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
import com.cyvevio.doctor.utils.Settings;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.register_detail)
public class RegisterDetailActivity extends BaseActivity{
	//标记
	private boolean tag = false;

	/**
	 * Path of the camera output file, set just before the camera is launched and read again when
	 * its result returns; both image flows share it, so only the most recent capture is kept.
	 */
	private String fileName = "";
	/**
	 * Request codes 1 to 3 drive the avatar flow (album, camera, crop) and 4 to 6 the certificate
	 * flow; onActivityResult switches on them, so they must stay distinct.
	 */
	private static final int PHOTOGRAPH_REQUEST_CODE = 2;
	private static final int ALBUM_REQUEST_CODE = 1;
	
	private static final int PHOTOGRAPH_REQUEST_CODE2 = 5;
	private static final int ALBUM_REQUEST_CODE2 = 4;
	/**
	 * Message codes read only by handler; they overlap the request codes numerically but are never
	 * compared with them.
	 */
	public static final int UPDATE_SUCCESS = 1;
	public static final int UPDATE_FALSE = 2;
	public static final int UPDATE_SUCCESS2 = 3;
	public static final int UPDATE_FALSE2 = 4;

	/**
	 * Used as request codes when launching the choosers, and also compared against resultCode in
	 * onActivityResult, so the chooser screens must return these same values as their result code.
	 */
	public static final int HOSPITAL_CODE = 7;
	public static final int OFFICE_CODE = 8;
	public static final int JOB_CODE = 9;

	//请求码
	private static final int PHOTO_CROP = 3;
	private static final int PHOTO_CROP2 = 6;

	/**
	 * -1 means no hospital id was returned; upload() then sends the region ids and hospital name
	 * instead of an id.
	 */
	private  int hospitalId = -1;
	private String hospitalStr = "";
	private  int officeId = -1;
	private String officeStr = "";
	private  int jobId;
	private String jobStr;
	
	/**
	 * Set by the background upload thread on success and reset to null when a new upload starts;
	 * upload() adds headUrl only when it and its URL are non-null.
	 */
	private UploadFile uploadFile = null;
	private UploadFile uploadFile2 = null;

	private boolean imageFlag = false;

	private String headurl;
	private String realname;
	private String hospital;
	private String office;
	private String jobtitle;
	private String practisingno;
	private String practisingpic;
	
	private Bitmap photo = null;
	private Bitmap photo2 = null;
	private Profile profile = null;

	//后台需要的参数
	private int cityId =-1;
	private int provinceId = -1;
	private int countyId = -1;
	private String[] sex = null;
	private String[] sexId = null;
	private String sexText = null;

	/**
	 * Output file of the certificate crop, read back when PHOTO_CROP2 returns.
	 */
	private Uri uriFile = null;

	@ViewById
	ImageView iv_headurl,iv_practisingpic,iv_register_success;
	
	@ViewById
	TextView tv_register,tv_success,et_hospital,et_office,et_jobtitle,et_sex;

	@ViewById
	EditText et_realname,et_practisingno;

	/**
	 * Extras from the previous screen; after a successful submit they are saved to Settings, with
	 * the password also stored as an MD5 hash.
	 */
	@Extra 
	String account, password;

	@ViewById
	Button btn_confirm;

	private String credentialsNo;

	@Override
	protected void onCreate(Bundle saveInstanceSate) {
		super.onCreate(saveInstanceSate);

		Settings.readSetting(getApplicationContext());
	}

	@AfterViews
	void init(){
		sex = getResources().getStringArray(R.array.sex);
		sexId = getResources().getStringArray(R.array.sex_code);
	}

	@Click({R.id.iv_headurl,R.id.tv_register,R.id.et_sex,
		R.id.et_hospital,R.id.et_office,R.id.et_jobtitle,
		R.id.iv_practisingpic,R.id.et_hospital,R.id.btn_confirm})
	void click(View v){
		Intent intent;
		switch (v.getId()) {
			case R.id.iv_headurl:
				// Item 0 opens the camera and item 1 the album; the cancel button only dismisses
				// the dialog.
				new AlertDialog.Builder(this).setTitle("请选择").setItems(
						getResources().getStringArray(R.array.my_info_pic),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent;
								switch (which) {
								case 0:
									intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The directory and an empty file are created first so the
									// camera can write to that URI. Because EXTRA_OUTPUT is given,
									// the image is later read back from fileName and not from the
									// result intent.
									File path = new File(Global.photoPath);
									if (!path.exists()) {
										path.mkdirs();
									}
									// The name is photoPath followed by the current millisecond
									// count, for example 1234.jpg, so each capture gets a new
									// file.
									fileName = Global.photoPath
											+ System.currentTimeMillis() + ".jpg";
										File file = new File(fileName);
										if (!file.exists()) {
											try {
												file.createNewFile();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
										Uri mOutPutFileUri = Uri.fromFile(file);
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												mOutPutFileUri);
										startActivityForResult(intent,PHOTOGRAPH_REQUEST_CODE);
										break;
									case 1:
										Intent picture = new Intent(
												Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(picture, ALBUM_REQUEST_CODE);
										break;
									default:
										break;
									}
								}
						}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				
				break;
			case R.id.tv_register:
				finish();
				break;
			case R.id.et_sex:
				// The chosen label is written into et_sex; check() only requires that it is
				// non-empty.
				new AlertDialog.Builder(this).setTitle("请选择性别").setItems(sex,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							et_sex.setText(sex[which]);
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							}
					}).show();
				
				break;
			case R.id.et_hospital:
				// The chosen hospital comes back in onActivityResult under the HOSPITAL_CODE
				// branch.
				intent = ChooseProvinceActivity_.intent(this).get();
				startActivityForResult(intent, HOSPITAL_CODE);
				break;
			case R.id.et_office:
				// pid -1 is passed to the office chooser together with the title text.
				Bundle bundle = new Bundle();
				bundle.putString("title", "科室");
				bundle.putInt("pid", -1);
				intent = ChooseOfficesActivity_.intent(this).get().putExtras(bundle);
				startActivityForResult(intent, OFFICE_CODE);
				break;
			case R.id.et_jobtitle:
				ChooseJobActivity_.intent(this).startForResult(JOB_CODE);
				break;
			case R.id.iv_practisingpic:
				// Same choice as the avatar dialog, but request codes 5 and 4 route the result to
				// the 480x800 crop and the certificate upload.
				new AlertDialog.Builder(this).setTitle("请选择").setItems(
						getResources().getStringArray(R.array.my_info_pic),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
							Intent intent;
							switch (which) {
							case 0:
								intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								File path = new File(Global.photoPath);
								if (!path.exists()) {
									path.mkdirs();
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
								Uri mOutPutFileUri = Uri.fromFile(file);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										mOutPutFileUri);
								startActivityForResult(intent,PHOTOGRAPH_REQUEST_CODE2);
								break;
							case 1:
								Intent picture = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(picture, ALBUM_REQUEST_CODE2);
								break;
							default:
								break;
							}
							}
						}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								}
								}).show();
				
				
				break;
			case R.id.btn_confirm:
				// Submits only when check() passes; both images are optional.
				if(check())upload();
				break;

			default:
				break;
		}
	}

	/**
	 * 注册
	 */
	private void upload() {
		String url =  "https://203.0.113.10:7959/api/user/completeDoctorInfo";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("realname", et_realname.getText().toString());
		// With no hospital id, the city, province and typed hospital name are sent, and county
		// only if set; otherwise only the id is sent.
		if(hospitalId == -1){
			params.put("cityId",cityId);
			params.put("provinceId",provinceId);
			params.put("hospitalName",hospitalStr);
			if(countyId != -1){
				params.put("countyId",countyId);
			}
		}else{
			params.put("hospitalId", hospitalId);
		}
		// Office and job title are sent as the displayed text; officeId and jobId are not sent.
		params.put("office",et_office.getText().toString());
		params.put("jobTitle",et_jobtitle.getText().toString());
		if(!TextUtils.isEmpty(et_practisingno.getText())){
			params.put("practisingNo", et_practisingno.getText().toString());
		}
		// Maps the label "男" to "1" and any other label to "0".
		params.put("sex",et_sex.getText().toString().equals("男") ? "1" : "0");
		if(uploadFile2 != null && uploadFile2.getPicUrl() != null){
			params.put("practisingPic",uploadFile2.getPicUrl());
		}
		// type is always sent as 2.
		params.put("type", 2);
		if (uploadFile != null && uploadFile.getPicUrl() != null) {
			params.put("headUrl", uploadFile.getPicUrl());
		}
		params.put("token",getToken());

		// The callbacks run in this order: onStart clears tag, onSuccess sets it only on code 0,
		// and onFinish runs after success or failure and reads tag to decide whether to leave.
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				tag = false;
				showProgress("正在注册");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String json = new String(response);
				Tools.print(json);
				try {
					// Code 0 means registered, 40001 calls showExit, and any other code shows the
					// server message. A parse exception is swallowed and leaves tag false, so the
					// screen stays open.
					UserResult userResult = Tools.getGson().fromJson(json,UserResult.class);
					if (userResult.getCode() == 0) {
						showMessage("注册成功");
						MobclickAgent.onEvent(RegisterDetailActivity.this, "register");//友盟注册统计
						User user = userResult.getData();
						Settings.setUser(user);
						Settings.setAccount(account);
						Settings.setPassword(password);
						Settings.setPwd(MD5Utils.GetMD5Code(password));
						Settings.setLogin(true);
						Global.setIsLogin(true);
						// Global keys the account by the user id as a string plus the MD5 of the
						// password.
						Global.setAccount(""+ user.getUid(),MD5Utils.GetMD5Code(password));
						tag = true;
					} else if(userResult.getCode() == 40001) {
						showExit();
					} else{
						showMessage(userResult.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// On success this screen closes and the personal data screen opens.
				if (tag) {
					finish();
					PersonalDataActivity_.intent(RegisterDetailActivity.this).start();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Tools.print("resultCode:" + requestCode);
		// RESULT_OK results are routed by requestCode (image flows), while the chooser screens are
		// recognised by their resultCode.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ALBUM_REQUEST_CODE:
				// 相册
				// 设置裁剪
				startPhotoZoom(data.getData());
				break;
				case PHOTOGRAPH_REQUEST_CODE:
					// 拍照
					startPhotoZoom(Uri.fromFile(new File(fileName)));
					break;
				case PHOTO_CROP:
					// 处理结果
					if (data != null) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							photo = extras.getParcelable("data");
							setPic(photo);
						}
					}
					break;
				case ALBUM_REQUEST_CODE2:
					// 相册
					// 设置裁剪
					startPhotoZoom2(data.getData());
					break;
				case PHOTOGRAPH_REQUEST_CODE2:
					// 拍照
					startPhotoZoom2(Uri.fromFile(new File(fileName)));
					break;
					
				case PHOTO_CROP2:
					// 处理结果
					try {
						String filePath ="";
						// A content URI is resolved to a file path through the DATA column.
						// uriFile is built with Uri.fromFile, so the else branch taking getPath()
						// applies.
						if( uriFile != null && "content".equals(uriFile.getScheme())){  
							Cursor cursor = getContentResolver().query(uriFile, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);  
							cursor.moveToFirst();  
							 filePath = cursor.getString(0);  
							cursor.close();  
						}else{  
							 filePath = uriFile.getPath();  
						}  
						setPic(filePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
		} else if (resultCode == HOSPITAL_CODE) {
			// Bundle.getInt returns 0 when a key is missing, so a missing hospitalId becomes 0,
			// not -1.
			Bundle bundle = data.getExtras();
			hospitalId = bundle.getInt("hospitalId");
			if(hospitalId == -1){
				cityId = bundle.getInt("cityId");
				provinceId = bundle.getInt("provinceId");
				countyId = bundle.getInt("countyId");
				hospitalStr = bundle.getString("hospitalName");
			}else{
				hospitalStr = bundle.getString("hospitalName");
			}
			et_hospital.setText(hospitalStr);
		}else if (resultCode == OFFICE_CODE) {
			Bundle bundle = data.getExtras();
			officeId = bundle.getInt("officeId");
			officeStr = bundle.getString("office");
			et_office.setText(officeStr);
		}else if (resultCode == JOB_CODE) {
			Bundle bundle = data.getExtras();
			jobId = bundle.getInt("jobId");
			jobStr = bundle.getString("name");
			et_jobtitle.setText(jobStr);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the cropped avatar to a new timestamped file and uploads it as the avatar.
	 */
	private void setPic(Bitmap photo){
		String updateFilePath = Global.photoPath + System.currentTimeMillis() + ".jpg";
		Tools.bitmapToFile(this, updateFilePath, photo);
		upload(updateFilePath);
	}
	
	private void setPic2(Bitmap photo){
		String updateFilePath = Global.photoPath + System.currentTimeMillis() + ".jpg";
		Tools.bitmapToFile(this, updateFilePath, photo2);
		upload2(updateFilePath);
	}
	
	/**
	 * Uploads the file at the given path as the certificate image.
	 */
	private void setPic(String file){
		BitmapFactory.decodeFile(file); 
		upload2(file);
	}
	

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// An aspect of 500:500 gives a square crop, and the 100x100 output is returned inline as a
		// bitmap.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 500);
		intent.putExtra("aspectY", 500);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_CROP);
	}
	
	/**
	 * An aspect of 480:800 is 3:5 portrait. This output is written to a file through EXTRA_OUTPUT
	 * with return-data false, rather than passed back in the intent.
	 */
	public void startPhotoZoom2(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 480);
		intent.putExtra("aspectY", 800);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 800);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		// This local fileName shadows the field, and any existing file with the same name is
		// deleted first.
		String fileName = Global.photoPath + "/" + System.currentTimeMillis()
				+ ".jpg";
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		uriFile = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
		intent.putExtra("return-data", false);

		startActivityForResult(intent, PHOTO_CROP2);
	}

	/**
	 * 实现上传头像
	 * @param file 头像路径
	 */
	public void upload(final String file) {
		String url = "https://203.0.113.10:7959/api/image/uploadImage";
		Tools.print(url);
		// Cleared first so a failed upload leaves no earlier URL to be sent by upload().
		uploadFile = null;

		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
			protected void onPreExecute() {
				showProgress("上传图片");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Runs on a worker thread, so the outcome is posted to handler instead of
					// touching views here; uploadFile is written here and read later on the main
					// thread.
					File[] files = { new File(file) };
					HttpUtil httpUtil = new HttpUtil();
					String result = httpUtil.uploadFiles(
							"https://203.0.113.10:7959/api/image/uploadImage", files,getToken());
					UploadFileResult uploadResult = Tools.getGson().fromJson(result,UploadFileResult.class);
					Message msg = new Message();
					if (uploadResult.getCode() == 0) {
						uploadFile = uploadResult.getData();
						msg.what = UPDATE_SUCCESS;
					} else {
						msg.what = UPDATE_FALSE;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Always returns true, and onPostExecute ignores the value.
				return true;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {

			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissProgress();
			}
		};
		task.execute();
	}
	/**
	 * 实现上传执业证照片
	 * @param file 执业证照片路径
	 */
	public void upload2(final String file) {
		String url = "https://203.0.113.10:7959/api/image/uploadImage";
		Tools.print(url);
		uploadFile2 = null;

		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
			protected void onPreExecute() {
				showProgress("上传图片");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					File[] files = { new File(file) };
					HttpUtil httpUtil = new HttpUtil();
					String result = httpUtil.uploadFiles(
							"https://203.0.113.10:7959/api/image/uploadImage", files,getToken());
					UploadFileResult uploadResult = Tools.getGson().fromJson(result,UploadFileResult.class);
					Message msg = new Message();
					if (uploadResult.getCode() == 0) {
						uploadFile2 = uploadResult.getData();
						msg.what = UPDATE_SUCCESS2;
						// The URL travels in msg.obj so the handler can load it into
						// iv_practisingpic.
						msg.obj = uploadFile2.getPicUrl();
					} else {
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
		};
		task.execute();
	}

	/**
	 * Created while the activity is built, so it is bound to that thread's looper and its callback
	 * runs there, where views may be updated.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SUCCESS:
				// Shows the cropped bitmap held in photo rather than reloading it from the server.
				iv_headurl.setImageBitmap(photo);
				showMessage("头像上传成功");
				break;
			case UPDATE_FALSE:
				showMessage("头像上传失败，请重试");
				break;
			case UPDATE_SUCCESS2:
				String picUrl = (String)msg.obj;
				Tools.setImage(picUrl, iv_practisingpic);
				showMessage("医师执业证上传成功");
				break;
			case UPDATE_FALSE2:
				showMessage("医师执业证上传失败，请重试");
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well; here that does
			// nothing.
			return false;
		}
	});

	/**
	 * 校验必填信息
	 * */
	private boolean check() {
		// Trims and stores each field, then reports only the first empty one in the order name,
		// sex, hospital, office, job title. The practising number is read but not required.
		boolean flag = false;
		realname = et_realname.getText().toString().trim();
		sexText = et_sex.getText().toString().trim();
		hospital = et_hospital.getText().toString().trim();
		office = et_office.getText().toString().trim();
		jobtitle = et_jobtitle.getText().toString().trim();
		practisingno = et_practisingno.getText().toString().trim();

		if (TextUtils.isEmpty(realname)) {			
			showMessage("请填写姓名");
		} else if (TextUtils.isEmpty(sexText)) {
			showMessage("请选择性别");
		} else if (TextUtils.isEmpty(hospital)) {
			showMessage("请选择医院");
		} else if( TextUtils.isEmpty(office)){
			showMessage("请选择科室");
		} else if( TextUtils.isEmpty(jobtitle)){
			showMessage("请选择职称");
		}else {
			flag = true;
		}
		return flag;
	}
}
