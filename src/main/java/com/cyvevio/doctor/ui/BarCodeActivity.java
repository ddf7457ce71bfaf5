/*
 * Scans QR codes from the camera preview with ZBar. On a QR hit it vibrates and opens the next
 * activity with the decoded text as the "uid" extra. init opens a camera and builds a
 * CameraPreview whose frame callback scans each frame and whose focus callback re-focuses after a
 * delay. onPause releases the camera, and onResume reopens it with a fresh preview. IsPreview
 * gates the focus loop.
 */
package com.cyvevio.doctor.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.widget.CameraPreview;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.barcode)
public class BarCodeActivity extends BaseActivity {

	private Camera mCamera;
	private ImageScanner mScanner;
	private PopupWindow mPopupWindow;
	private Handler mAutoFocusHandler;
	/**
	 * IsPreview is true while frames are delivered; releaseCamera and a successful decode set it
	 * false, which stops doAutoFocus from touching the camera.
	 */
	private boolean IsScanned = false;
	private boolean IsPreview = true;

	private CameraPreview mPreview;

	@ViewById
	TextView tv_back;
	@ViewById
	FrameLayout cameraPreview;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}

	@AfterViews
	void init() {
		mAutoFocusHandler = new Handler();
		mCamera = getCameraInstance();
		if (mCamera == null) {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setTitle("二维码");
			mBuilder.setMessage("获取相机失败，请重试！");
			mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface mDialogInterface, int mIndex) {
					finish();
				}
			});
			AlertDialog mDialog = mBuilder.create();
			mDialog.show();
		}

		mScanner = new ImageScanner();
		// In ZBar, symbol type 0 applies the setting to every symbology, and a density of 3 scans
		// every third pixel row and column.
		mScanner.setConfig(0, Config.X_DENSITY, 3);
		mScanner.setConfig(0, Config.Y_DENSITY, 3);

		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		cameraPreview.addView(mPreview);

		if (IsScanned) {
			IsScanned = false;
			mCamera.setPreviewCallback(previewCb);
			mCamera.startPreview();
			IsPreview = true;
			mCamera.autoFocus(autoFocusCB);
		}
	}

	@Click(R.id.tv_back)
	void click(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 回到本界面：重新获取onPause时释放的相机，并换上用它的预览
		if (mCamera == null && !IsPreview) {
			mCamera = getCameraInstance();
			IsPreview = true;
			cameraPreview.removeView(mPreview);
			mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
			cameraPreview.addView(mPreview);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static Camera getCameraInstance() {
		Camera mCamera = null;
		try {
			mCamera = Camera.open();
			if (mCamera == null) {
				Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
				int cameraCount = Camera.getNumberOfCameras();
				for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
					Camera.getCameraInfo(camIdx, mCameraInfo);
					if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						mCamera = Camera.open(camIdx);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCamera;
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The preview callback is cleared before release so no frame reaches a released
			// camera; nulling the field is what onResume checks.
			IsPreview = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * autoFocusCB posts this runnable one second after each focus finishes, forming a repeating
	 * focus loop that runs only while previewing.
	 */
	private Runnable doAutoFocus = new Runnable() {
		@Override
		public void run() {
			if (IsPreview) {
				mCamera.autoFocus(autoFocusCB);
			}
		}
	};

	private Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters mParameters = camera.getParameters();
			Camera.Size mSize = mParameters.getPreviewSize();
			Image mResult = new Image(mSize.width, mSize.height, "Y800");
			mResult.setData(data);
			int mResultCode = mScanner.scanImage(mResult);
			// scanImage returns the number of symbols found. The preview stops before the results
			// are handled, so no further frames are scanned.
			if (mResultCode != 0) {
				IsPreview = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				SymbolSet Syms = mScanner.getResults();
				for (Symbol mSym : Syms) {
					// A QR code opens the next screen and finishes this one; any other symbol type
					// restarts the preview and the focus loop.
					if (Symbol.QRCODE == mSym.getType()) {
						Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						mVibrator.vibrate(400L);
						Intent intent = new Intent(BarCodeActivity.this,
								AfterBarCodeActivity_.class);
						Bundle bundle = new Bundle();
						bundle.putString("uid", mSym.getData());
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						IsScanned = true;
					} else {
						IsScanned = false;
						mCamera.setPreviewCallback(previewCb);
						mCamera.startPreview();
						IsPreview = true;
						mCamera.autoFocus(autoFocusCB);
					}
				}
			}
		}
	};

	private Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			mAutoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};
}
