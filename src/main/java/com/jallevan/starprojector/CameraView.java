/*
 * A SurfaceView that shows a live preview from the back or front camera and, on request, turns the
 * next preview frame into a Bitmap handed to a callback. onResume, resumeCamera and toggleCamera
 * open the camera for currentCameraId. The setup in surfaceCreated attaches the preview, applies
 * the torch setting, sizes the view to the preview's aspect ratio and starts the preview. shot()
 * arms a flag that onPreviewFrame consumes on the next frame. onPause stops and releases the
 * camera.
 */
package com.jallevan.starprojector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CameraView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {
	
	/**
	 * Null while no camera is open, so every method here checks it before use.
	 */
	private Camera mCam;
	private SurfaceHolder mCamSH;
	/**
	 * Passed straight to Camera.open as the camera id, so the next open uses whichever facing was
	 * last selected.
	 */
	private int currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK; //set by default!
		
	private BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Set by shot() and cleared by the first preview frame that sees it, so each request yields at
	 * most one bitmap.
	 */
	private boolean screenshot = false;
	private boolean flashEnabled = false;
	
	public Bitmap cam_bmp = null;
	private Context context;
	private CameraViewCallback callback = null;
	private boolean set = false;
	private int w, h;
	
	
	public CameraView(Context context) {
		super(context);
		init(context, null, 0);
	}


	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		
		this.context = context;
		mCamSH = getHolder();
		mCamSH.addCallback(this);
		// Needed on older Android versions for camera preview surfaces; later versions set this
		// type themselves.
		mCamSH.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setKeepScreenOn(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Also run directly through the private overload by open, resumeCamera and toggleCamera. With
	 * mCam null it does nothing.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		try {
			// An IOException is only printed, and the sizing and startPreview below still run.
			if(mCam != null){
				mCam.setPreviewDisplay(mCamSH);
				mCam.setPreviewCallback(this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		if(mCam != null){
			Camera.Size mCamSize = mCam.getParameters().getPreviewSize();
			// Preview aspect ratio, e.g. a 1280x720 preview gives 1.777.
			float asp = (float) mCamSize.width/mCamSize.height;		
							
			// The feature check is device-wide and not per camera. flashEnabled is read only here,
			// so enableFlash takes effect at the next setup.
			if(checkFlash()){
				Camera.Parameters p = mCam.getParameters();
				if(flashEnabled){
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					mCam.setParameters(p);
				}else{
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCam.setParameters(p);
				}
			}
			// Both are 0 until the view has been laid out, which makes w and h 0 as well.
			int dw = getWidth();
			int dh = getHeight();
			set = true;
			
			// In portrait the landscape sensor image is turned 90 degrees, so the view keeps its
			// height and the width shrinks. For example, dh 1920 with asp 1.777 gives w 1080. In
			// landscape, dw 1920 gives h 1080.
			if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
				mCam.setDisplayOrientation (90);
				h = dh;
				w = (int) (dh/asp);
			}else{
				w = dw;
				h = (int) (dw/asp);
				mCam.setDisplayOrientation (0);
			}

			// set up layout
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(w, h);
			layout.topMargin = 0;
			layout.bottomMargin = 0;
			// Makes the surface buffer match the computed layout size rather than the old view
			// size.
			getHolder().setFixedSize(w, h);
			setLayoutParams(layout);
			
			Log.d("CameraView", "set size "+w+"x"+h);
			// Started last, after flash, orientation and size are set.
			mCam.startPreview();
		}
		
	}
	
	public boolean checkFlash() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	public void enableFlash(boolean fl){
		flashEnabled = fl;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
    private void surfaceCreated() {
        surfaceCreated(mCamSH);
    }
	
	
	
	
	public interface CameraViewCallback {
		void OnShot(Bitmap b);
	}
	
	public void setCallback(CameraViewCallback call){
		callback = call;
	}
	
	public void shot(){
		screenshot = true;
	}
	
	/**
	 * The preview callback is cleared before release so that no frame reaches a released camera.
	 * If open fails, the exception is swallowed, mCam stays null and the setup below skips its
	 * work.
	 */
	public void toggleCamera() {

        if (mCam != null) {
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            mCam = null;
        }
		if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else {
			currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		try {
			mCam = Camera.open(currentCameraId);
		} catch (Exception e) {
		}
		surfaceCreated();
	}
	
	/**
	 * Repeats toggleCamera's release-and-reopen sequence but leaves currentCameraId on the same
	 * facing.
	 */
	public void resumeCamera() {

        if (mCam != null) {
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            mCam = null;
        }
		if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		} else {
			currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		try {
			mCam = Camera.open(currentCameraId);
		} catch (Exception e) {
		}
		surfaceCreated();
	}
		
	//preview
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		
		if(screenshot){
			screenshot = false;
			Camera.Parameters parameters = camera.getParameters();
			int width = parameters.getPreviewSize().width;
			int height = parameters.getPreviewSize().height;
			
			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			Rect rect = new Rect(0, 0, width, height); 

			// Treats the frame as NV21, which is the default preview format. It is compressed at
			// full frame and quality 100 so that BitmapFactory can decode it.
			YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
			yuvimage.compressToJpeg(rect, 100, outstr);
			
			// RGB_565 uses two bytes per pixel instead of four.
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			// Any camera but the back one is mirrored horizontally before the 90 degree turn.
			if(currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK){
				cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(),options),90,false);				
			}else{
				cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(),options),90,true);
			}
			
			// Stretches the result to the view's size without keeping its aspect ratio. This is
			// skipped before layout, when the size is 0.
			if(getWidth() > 0 && getHeight() > 0){
				cam_bmp = Bitmap.createScaledBitmap(cam_bmp, getWidth(), getHeight(), false);
			}
			
			if(callback != null && cam_bmp != null){
				callback.OnShot(cam_bmp);
			}
		}
	}
	
	/**
	 * The mirror is pre-applied, so it happens before the rotation. A 90 degree turn swaps the
	 * dimensions, e.g. 1280x720 becomes 720x1280.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle, boolean flip)
	{
	      Matrix matrix = new Matrix();
	      if(flip)	matrix.preScale(-1.0f, 1.0f);
	      matrix.postRotate(angle);
	      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
		
    public void onPause() {

        if (mCam != null) {
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            mCam = null;
        }
    }

    /**
     * Only opens the camera; the preview starts once surfaceCreated runs. A failed open leaves
     * mCam null.
     */
    public void onResume() {

        try {
            mCam = Camera.open(currentCameraId);
        } catch (Exception e) {
        }
    }
    
    public void open(){
		surfaceCreated();
	}
    
    /**
     * Only selects the front camera when the device has more than one camera. The choice takes
     * effect at the next open.
     */
    public void setFrontCamera(){
    	if(Camera.getNumberOfCameras() > 1){
    		currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    	}
    }
	
}
