/*
 * Opens a camera through the CameraOrientation backend, configures it and hands it to capture
 * listeners. openAndConfigure picks preview and picture sizes with CameraSizeChooser and sets
 * focus, flash, antibanding, white balance and frame rate. It then reports the camera, its preview
 * rotation and its facing to the listener or the listener list. setPreviewRatio releases the
 * current camera before reopening with a rounded ratio. releaseCamera and setFlashMode act on the
 * same camera field, which is null whenever no camera is open.
 */
package org.syneno.libkiracamera.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.Surface;

import java.util.Iterator;
import java.util.List;

import org.syneno.libkiracamera.render.CameraCapture;

public final class CameraPreview {
	public CameraPreview(Activity activity, CameraOrientation orientation,
			CameraCapture listener) {
		super();
		this.activity = activity;
		this.orientation = orientation;
		this.listener = listener;
	}

	private Activity activity;
	public Camera camera;
	public Size previewSize;
	private Size pictureSize;
	/**
	 * Preview rotation, display orientation and isFrontCamera read this field, not the id given to
	 * openAndConfigure.
	 */
	public int cameraId = 1;
	public String flashMode = Camera.Parameters.FLASH_MODE_OFF;

	public float aspectRatio = 1.777F;
	private float zoomLevel = 0F;

	public int previewWidth;
	public int previewHeight;

	private CameraCapture listener;
	/**
	 * Each entry receives onCameraOpened only when the single listener is null.
	 */
	private List<CameraCapture> listeners;
	public int displayOrientation;

	public CameraOrientation orientation;

	public interface PreviewReadyListener {
		void onReady();
	}

	/**
	 * Called instead of the listeners when no supported size matches the requested ratio.
	 */
	public PreviewReadyListener readyListener;

	/**
	 * Rounds the ratio to two decimals, e.g. 1.7777 becomes 1.78, which 1920x1080 (1.7778) still
	 * matches within the chooser's 0.008 tolerance. Any open camera is released first, and the new
	 * one opens with the stored cameraId.
	 */
	public final void setPreviewRatio(int targetSize, float aspectRatio) {
		if (this.camera != null) {
			this.releaseCamera();
		}

		this.aspectRatio = (float) Math.round(aspectRatio * 100F) / 100F;
		this.openAndConfigure(this.cameraId, targetSize, this.aspectRatio);
	}

	public final boolean isFrontCamera() {
		CameraOrientation.CameraInfoHolder info = new CameraOrientation.CameraInfoHolder();
		orientation.fillCameraInfo(cameraId, info);
		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	@TargetApi(14)
	public final void openAndConfigure(int cameraId, int targetSize, float aspectRatio) {
		this.camera = this.openCamera(cameraId);
		if (this.camera == null) {
			return;
		}

		Camera.Parameters ex = this.camera.getParameters();
		this.previewSize = CameraSizeChooser.getInstance().chooseVideoSize(
				ex.getSupportedVideoSizes(), targetSize, aspectRatio);
		this.pictureSize = CameraSizeChooser.getInstance().chooseVideoSize(
				ex.getSupportedVideoSizes(), targetSize, aspectRatio);

		// When no size matches, the camera stays open with its default parameters.
		if (this.previewSize == null || this.pictureSize == null) {
			this.readyListener.onReady();
			return;
		}

		// Halves a large preview, e.g. 1920x1080 becomes 960x540, keeping the aspect ratio, when the
		// halved size is a supported preview size.
		if (Math.max(previewSize.width, previewSize.height) > 800
				&& ex.getSupportedPreviewSizes().contains(this.camera.new Size(
						previewSize.width / 2, previewSize.height / 2))) {
			previewSize.width = previewSize.width / 2;
			previewSize.height = previewSize.height / 2;
		}

		Log.i("xlb", "previewSize w:" + previewSize.width
				+ " previewSize h:" + previewSize.height);
		Log.i("xlb:", "pictureSize w:" + pictureSize.width
				+ " pictureSize h:" + pictureSize.height);

		ex.setPictureSize(this.pictureSize.width, this.pictureSize.height);
		ex.setPreviewSize(this.previewSize.width, this.previewSize.height);
		previewWidth = this.previewSize.width;
		previewHeight = this.previewSize.height;

		Log.i("xlb", "parameters previewSize w:" + ex.getPreviewSize().width
				+ " previewSize h:" + ex.getPreviewSize().height);
		Log.i("xlb:", "parameters pictureSize w:" + ex.getPictureSize().width
				+ " pictureSize h:" + ex.getPictureSize().height);

		// Prefers continuous picture focus, then auto; if neither is listed, the focus mode is
		// left unchanged.
		List supportedFocusModes = ex.getSupportedFocusModes();
		if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			ex.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			ex.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		List supportedFlashModes = ex.getSupportedFlashModes();
		// The stored flashMode carries over to each reopened camera but is applied only when
		// supported.
		if (supportedFlashModes != null && supportedFlashModes.contains(this.flashMode)) {
			ex.setFlashMode(this.flashMode);
		}

		List supportedAntibanding = ex.getSupportedAntibanding();
		if (supportedAntibanding != null && supportedAntibanding.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
			ex.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
		}

		List supportedWhiteBalance = ex.getSupportedWhiteBalance();
		if (supportedWhiteBalance != null && supportedWhiteBalance.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
			ex.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		}

		List fpsRanges = this.camera.getParameters().getSupportedPreviewFpsRange();
		if (fpsRanges != null && fpsRanges.size() > 0) {
			int[] chosenFpsRange = chooseFpsRange(fpsRanges);
			ex.setPreviewFpsRange(chosenFpsRange[0], chosenFpsRange[1]);
		}

		// A rejected parameter set is only logged, so listeners still receive the camera.
		try {
			this.camera.setParameters(ex);
		} catch (Exception e) {
			Log.e("CameraLoader", e.toString());
		}

		int rotation = this.orientation.getPreviewRotation(activity, this.cameraId);
		CameraOrientation.CameraInfoHolder info = new CameraOrientation.CameraInfoHolder();
		orientation.fillCameraInfo(cameraId, info);
		boolean isFront = info.facing == 1;
		if (this.listener != null) {
			this.listener.onCameraOpened(this.camera, rotation, isFront);
		} else {
			Iterator iterator = this.listeners.iterator();

			while (iterator.hasNext()) {
				CameraCapture cl = (CameraCapture) iterator.next();
				cl.onCameraOpened(this.camera, rotation, isFront);
			}
		}

		// Computed after the listeners are told, from the framework's camera info rather than from
		// the backend.
		this.displayOrientation = this.getCameraDisplayOrientation(this.activity);

	}

	/**
	 * Frame rates are in thousandths of a frame per second. Example: [15000,30000], [30000,30000]
	 * and [7000,24000] give [15000,30000], the lowest minimum among the ranges reaching 30000. If
	 * none reaches it, e.g. [7000,24000] and [15000,20000], the widest span wins, here
	 * [7000,24000] with 17000. An empty list returns [-1,-1].
	 */
	private static int[] chooseFpsRange(List<int[]> fpsRanges) {
		int chosenMinFps = -1;
		int chosenMaxFps = -1;
		// Prefer a range reaching at least 30 fps with the lowest minimum.
		final int minimumReasonableFps = 30000; // 30 fps
		for (int[] r : fpsRanges) {
			int minFps = r[0];
			int maxFps = r[1];
			if (maxFps < minimumReasonableFps) {
				continue;
			}
			if (chosenMinFps == -1 || minFps < chosenMinFps
					|| (minFps == chosenMinFps && maxFps > chosenMaxFps)) {
				chosenMinFps = minFps;
				chosenMaxFps = maxFps;
			}
		}
		if (chosenMinFps == -1) {
			// Otherwise pick the widest range, preferring the higher maximum on ties.
			for (int[] r : fpsRanges) {
				int minFps = r[0];
				int maxFps = r[1];
				int rangeSize = (maxFps - minFps);
				if (chosenMinFps == -1 || rangeSize > (chosenMaxFps - chosenMinFps)
						|| (rangeSize == (chosenMaxFps - chosenMinFps) && maxFps > chosenMaxFps)) {
					chosenMinFps = minFps;
					chosenMaxFps = maxFps;
				}
			}
		}
		return new int[]{chosenMinFps, chosenMaxFps};
	}


	/**
	 * Any exception from the backend is printed and turned into null, which openAndConfigure
	 * treats as no camera.
	 */
	private Camera openCamera(int cameraId) {
		Camera c = null;

		try {
			c = this.orientation.backend.openCamera(cameraId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return c;
	}

	/**
	 * Clears the preview callback before stopping and releasing; with no camera it only sets the
	 * field to null. It is synchronized on this object, so two threads cannot interleave the stop
	 * and release steps.
	 */
	public final synchronized void releaseCamera() {
		Log.i("lucathread", "releaseCamera thread:" + Thread.currentThread());
		if (this.camera != null) {
			this.camera.setPreviewCallback((Camera.PreviewCallback) null);
			this.camera.stopPreview();
			this.camera.release();
		}

		this.camera = null;
	}

	/**
	 * Does nothing while no camera is open, not even storing the mode. An unsupported mode is
	 * stored but not applied, and a later openAndConfigure skips it again.
	 */
	public final void setFlashMode(String flashMode) {
		if (this.camera != null) {
			this.flashMode = flashMode;
			Camera.Parameters ex = this.camera.getParameters();
			List supportedFlashModes = ex.getSupportedFlashModes();
			if (supportedFlashModes != null
					&& supportedFlashModes
					.contains(this.flashMode)) {
				ex.setFlashMode(this.flashMode);
			}

			try {
				this.camera.setParameters(ex);
			} catch (Exception e) {
				Log.e("CameraLoader", e.toString());
			}

		}
	}

	/**
	 * Example: a front camera with orientation 270 and display rotation 0 gives (360 - 270) % 360
	 * = 90, and a back camera with orientation 90 and display rotation 90 gives 0.
	 */
	private int getCameraDisplayOrientation(Activity activity) {
		int degrees = 0;
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;

		}
		// Front-facing cameras are mirrored, so their result is inverted.
		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - (info.orientation + degrees) % 360) % 360
				: (info.orientation - degrees + 360) % 360;
	}
}
