/*
 * Shows a camera's preview on this surface turned to portrait. Each time the surface changes, it
 * restarts the preview, sends every preview frame to the frame callback and asks for one
 * autofocus, whose result goes to the focus callback. The camera comes from outside, and this view
 * neither opens nor releases it.
 */
package cn.britenor.android.library.movingdoctor.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览：画面竖屏显示，预览帧交给previewCallback，对焦结果交给autoFocusCallback
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		this.camera = camera;
		previewCallback = previewCb;
		autoFocusCallback = autoFocusCb;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// With no camera or no surface there is nothing to draw on, so the change is skipped.
		if (camera == null || holder.getSurface() == null) {
			return;
		}
		try {
			camera.stopPreview();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			Log.d("CameraPreview", "preview failed: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
