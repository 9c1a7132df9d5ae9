/*
 * Scans a QR code from the camera preview and returns its text to the caller. Both the surface
 * callbacks and onResume call openCamera, which does nothing while a camera is held. The camera
 * therefore opens once the surface exists and the activity is in front, and onPause releases it.
 * Frames arrive through a one-shot preview callback. onPreviewFrame decodes on a worker thread and
 * posts the outcome back through handler, which either finishes with the text or arms the callback
 * again. The decoding flag and the camera field are shared by all these steps.
 */
package com.example.fuvision.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 二维码扫描界面：显示摄像头预览，解码预览帧，解出二维码后以 RESULT_OK 返回，文字放在 "result" 中
 */
public class Activity_QrCodeCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Tracks whether the preview surface exists, so onResume opens the camera only when
	 * setPreviewDisplay has a surface to draw on; otherwise surfaceCreated opens it.
	 */
	private boolean hasSurface = false;
	// 正在解码时到来的预览帧被丢弃
	private boolean decoding = false;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		// Created in onCreate, so posted results run on the main thread, where the camera field
		// and the activity result are touched.
		handler = new Handler();

		TitleBarView titleBar = (TitleBarView) findViewById(R.id.qrcode_title_bar);
		titleBar.setBtnLeftImage(R.drawable.back_btn);
		titleBar.setTitleText(R.string.qrcode_title);
		titleBar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		// Opening waits for surfaceCreated, because setPreviewDisplay needs a live surface.
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从后台返回时预览面已在，直接打开摄像头
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// After this, camera is null, so a decode still running will not arm another frame when it
		// posts back.
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
		// camera at once.
		hasSurface = false;
	}

	private void openCamera() {
		// Keeps onResume and surfaceCreated from opening a second camera when both fire.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Rotates only what is displayed; the bytes handed to onPreviewFrame keep the sensor
			// orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			// One-shot, so exactly one frame is delivered per arming; a failed decode arms the
			// next one.
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("QrCodeCapture", "打开摄像头失败", e);
			// Releases a camera that opened but failed a later step, and leaves the field null.
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 预览帧为 NV21，其前 width*height 字节即亮度，在子线程中解码
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// Drops frames while a decode is in flight, or after closeCamera has run.
		if (decoding || camera == null) {
			return;
		}
		decoding = true;
		// For a 640x480 preview, the luminance plane is the first 640*480 = 307200 bytes of data.
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		new Thread() {
			@Override
			public void run() {
				String text = null;
				try {
					// The crop rectangle is the whole frame, and the image is not mirrored.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
							width, height, 0, 0, width, height, false);
					Result result = new QRCodeReader().decode(new BinaryBitmap(
							new HybridBinarizer(source)));
					text = result.getText();
				} catch (Exception e) {
					// 本帧无二维码
				}
				final String resultText = text;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Cleared before re-arming, so the next frame is accepted.
						decoding = false;
						if (resultText != null) {
							Intent resultIntent = new Intent();
							resultIntent.putExtra("result", resultText);
							setResult(RESULT_OK, resultIntent);
							activityfinish();
						} else if (camera != null) {
							// 未解出，等下一帧
							camera.setOneShotPreviewCallback(Activity_QrCodeCapture.this);
						}
					}
				});
			}
		}.start();
	}
}
