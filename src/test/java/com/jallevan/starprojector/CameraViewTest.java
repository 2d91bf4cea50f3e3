/*
 * Robolectric tests of CameraView inside a running MainActivity. They check that the camera opens
 * on resume and is released on pause, and that the view is sized to the preview's aspect ratio in
 * each orientation. They also cover choosing the front camera, that shot() hands on exactly one
 * frame, and the static bitmap rotation. The private camera is read through reflection as field
 * mCam.
 */
package com.jallevan.starprojector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

	/**
	 * Reads the private mCam field by reflection; after pause it is expected to be null, so
	 * callers must not cache it across a pause.
	 */
	private static Camera cam(CameraView view) {
		return ReflectionHelpers.getField(view, "mCam");
	}

	@Test
	public void opensOnResumeReleasesOnPauseReopensAndSizesForPortrait() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		CameraView view = c.get().findViewById(R.id.camera);
		Camera first = cam(view);
		assertNotNull(first);
		c.pause();
		assertTrue(shadowOf(first).isReleased());
		assertNull(cam(view));

		// The flash feature is declared before enableFlash and resumeCamera, so the reopened
		// camera is expected to come up in torch mode.
		shadowOf(c.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		view.enableFlash(true);
		// The height is taken before the resume because in portrait it stays fixed and the width
		// is derived from it.
		int dh = view.getHeight();
		view.resumeCamera();
		Camera again = cam(view);
		assertTrue(shadowOf(again).isPreviewing());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, again.getParameters().getFlashMode());
		Camera.Size size = again.getParameters().getPreviewSize();
		assertEquals(dh, view.getLayoutParams().height);
		// The width is the height divided by the preview's width/height ratio, truncated by the
		// cast. For example, a height of 1000 with a 640x480 preview gives 1000 / 1.333 = 750.
		assertEquals((int) (dh / ((float) size.width / size.height)), view.getLayoutParams().width);
	}

	@Test
	@Config(qualifiers = "land")
	public void sizesForLandscape() {
		CameraView view = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.camera);
		int dw = view.getWidth();
		view.resumeCamera();
		Camera.Size size = cam(view).getParameters().getPreviewSize();
		assertEquals(dw, view.getLayoutParams().width);
		// In landscape the width is the fixed side and the height is derived. For example, a width
		// of 800 with a 640x480 preview gives a height of 600.
		assertEquals((int) (dw / ((float) size.width / size.height)), view.getLayoutParams().height);
	}

	@Test
	public void frontCameraOnlyWithTwoCamerasAndToggleSwitches() {
		CameraView view = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.camera);
		// No camera info is registered yet, so asking for the front camera is expected to still
		// open id 0.
		view.setFrontCamera();
		view.resumeCamera();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// With two cameras registered, the front camera is id 1, and each toggleCamera call
		// reopens the other id.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		view.setFrontCamera();
		view.resumeCamera();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		view.toggleCamera();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		view.toggleCamera();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void shotHandsOnOneFrame() {
		CameraView view = new CameraView(Robolectric.setupActivity(MainActivity.class));
		List<Bitmap> shots = new ArrayList<>();
		view.setCallback(shots::add);
		view.onResume();
		view.open();
		Camera.Size size = cam(view).getParameters().getPreviewSize();
		// One preview frame at 12 bits per pixel; a 640x480 preview gives 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// This frame arrives before shot() and must not be handed on. Of the two frames after
		// shot(), only one may reach the callback.
		shadowOf(cam(view)).invokePreviewCallback(frame);
		view.shot();
		shadowOf(cam(view)).invokePreviewCallback(frame);
		shadowOf(cam(view)).invokePreviewCallback(frame);
		assertEquals(1, shots.size());
	}

	/** A bitmap bright on its left half turns clockwise, mirrored first when asked. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rotateTurnsAndMirrors() {
		// A 40x20 bitmap whose left half (x 0 to 19) is white. The rest keeps the default value 0.
		Bitmap frame = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 20; y++) {
				frame.setPixel(x, y, Color.WHITE);
			}
		}
		// A clockwise quarter turn swaps the sizes to 20x40 and moves the left half to the top
		// half. So (10,5) is white and (10,35) is 0.
		Bitmap back = CameraView.RotateBitmap(frame, 90, false);
		assertEquals(20, back.getWidth());
		assertEquals(40, back.getHeight());
		assertEquals(Color.WHITE, back.getPixel(10, 5));
		assertEquals(0, back.getPixel(10, 35));
		// Mirroring before the turn puts the white half on the right, so after turning it ends up
		// at the bottom instead.
		Bitmap front = CameraView.RotateBitmap(frame, 90, true);
		assertEquals(0, front.getPixel(10, 5));
		assertEquals(Color.WHITE, front.getPixel(10, 35));
	}
}
