/*
 * SurfaceView that shows a live preview from the android.hardware.Camera API and turns one preview
 * frame into a bitmap on request. The camera is opened by open, onResume or toggleCamera and
 * released by close, onPause or toggleCamera. open and toggleCamera rerun the surface setup, which
 * binds the preview, sizes the view once to the camera's aspect ratio and starts the preview. shot
 * only sets a flag. The next onPreviewFrame converts that NV21 frame through JPEG into a bitmap,
 * rotates or mirrors it for orientation and camera, scales it to the view and hands it to the
 * callback.
 */
package com.evnovo.library.carcase.Views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CameraView extends SurfaceView implements Camera.PreviewCallback,SurfaceHolder.Callback {
	private Camera mCam;
	private SurfaceHolder mCamSH;
	private int previewWidth;
	private int previewHeight;
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Index passed to Camera.open; toggleCamera flips it between 0 and 1, and frames from index 1
	 * are mirrored in onPreviewFrame.
	 */
	private int currentCameraId = 0;
	
	BitmapFactory.Options options = new BitmapFactory.Options();
	private boolean screenshot = false;
	public Bitmap cam_bmp = null;
	private CameraViewCallback callback = null;
	/**
	 * Makes the view resize only once per camera; toggleCamera resets it so the new camera's
	 * aspect ratio applies.
	 */
	private boolean set = false;
	
	public CameraView(Context context) {
		super(context);
		init(null, 0);
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		mCamSH = getHolder();
		mCamSH.addCallback(this);
		mCamSH.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setKeepScreenOn(true);
	}
	
	public int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// mCam stays null until an open succeeds; if the system creates the surface first,
			// nothing is bound here and open repeats this setup later.
			if (mCam != null){
				mCam.setPreviewDisplay(mCamSH);
				mCam.setPreviewCallback(this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	      if (mCam != null)
	      {
	        Camera.Size siz=mCam.getParameters().getPreviewSize();
	        
	        // In portrait the height is kept and divided by the ratio: a 1280x720 preview (ratio
	        // about 1.78) on a 1920 px tall surface gives a width of 1080.
	        float camratio = (float) siz.width / siz.height;
	        int surfaceWidth = getWidth();
	        int surfaceHeight = getHeight();
	        // A width of 0 means the view is not laid out yet; sizing is skipped, but the preview
	        // still starts.
	        if (surfaceWidth > 0 && !set) {
	        	set = true;
	        	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	        		mCam.setDisplayOrientation(90);//portrait
	        		previewHeight = surfaceHeight;
	        		previewWidth = (int) (surfaceHeight/camratio);
	        	}else{
	        		mCam.setDisplayOrientation(0);//landscape
	        		previewWidth = surfaceWidth;
	        		previewHeight = (int) (surfaceWidth/camratio);
	        	}
	        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
	        	lp.topMargin = 0;
	        	// The margin is minus the amount the new height exceeds the current one; in
	        	// portrait the height is unchanged, so it is 0.
	        	lp.bottomMargin = -(previewHeight-getHeight());
        		getHolder().setFixedSize(previewWidth, previewHeight);
	        	setLayoutParams(lp);
	        } 
	        mCam.startPreview();
	      }
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	private void surfaceCreated() {
		surfaceCreated(mCamSH);
	}
	
	public void shot(CameraViewCallback callback){
		this.callback = callback;
		screenshot = true;
	}		

	public void toggleCamera() {
		if (mCam != null) {
			// Clearing the callback before release stops onPreviewFrame from receiving frames from
			// a released camera.
			mCam.setPreviewCallback(null);
			mCam.stopPreview();
			mCam.release();
			mCam = null;
		}
		if (currentCameraId == 0)
			currentCameraId = 1;
		else
			currentCameraId = 0;
		try {
			// If opening fails, mCam stays null and surfaceCreated does nothing, so no preview
			// appears.
			mCam = Camera.open(currentCameraId);
		} catch (Exception e) {
		}
		set = false;
		surfaceCreated();
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (screenshot){
			// Cleared first so each shot call captures only one frame.
			screenshot = false;
			Camera.Parameters camParams = camera.getParameters();
			int w = camParams.getPreviewSize().width;
			int h = camParams.getPreviewSize().height;
			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			Rect rect = new Rect(0, 0, w, h); 
			// The frame is read as NV21 and compressed whole at quality 100, then decoded back as
			// RGB_565 where options are passed.
			YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21,w, h, null);
			yuvimage.compressToJpeg(rect, 100, outstr);
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// Portrait frames are rotated 90 degrees and camera 1 is also mirrored; in landscape
			// only camera 1 is changed, mirrored at angle 0.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				if (currentCameraId == 0)
					cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(
						outstr.toByteArray(), 0, outstr.size(), options), 90, false);
				else
					cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(
							outstr.toByteArray(), 0, outstr.size(), options), 90, true);
			}else{
				if (currentCameraId == 0)
					cam_bmp = BitmapFactory.decodeByteArray(
							outstr.toByteArray(), 0, outstr.size());
				else
					cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(
							outstr.toByteArray(), 0, outstr.size(), options), 0, true);
			}
			if(getWidth() > 0  && getHeight() > 0){
				// Stretches to exactly the view's size without filtering, ignoring the frame's
				// aspect ratio.
				cam_bmp = Bitmap.createScaledBitmap(cam_bmp, getWidth(), getHeight(), false);
			}
			if(callback != null && cam_bmp != null){
				callback.OnShot(cam_bmp);
			}
		}
	}
		
	public static Bitmap RotateBitmap(Bitmap source, float angle, boolean flip)
	{
		Matrix matrix = new Matrix();
		// preScale puts the horizontal mirror before the rotation.
		if (flip)
			matrix.preScale(-1.0f, 1.0f);
		matrix.postRotate(angle);
		// Returns a new filtered bitmap and leaves source as it is.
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

	public void onResume() {
		try {
			// Only reopens the camera; unlike open, it does not bind the surface or start the
			// preview.
			mCam = Camera.open(currentCameraId);
		} catch (Exception e) {
		}
	}

	public void close() {
		if (mCam != null) {
			mCam.setPreviewCallback(null);
			mCam.stopPreview();
			mCam.release();
			mCam = null;
		}
	}

	public void open() {
		try {
			mCam = Camera.open(currentCameraId);
		} catch (Exception e) {
		}
		// Runs setup directly so the preview starts without a new surface callback; set is not
		// reset, so an earlier sizing stays.
		surfaceCreated();
	}

	public interface CameraViewCallback {
		public void OnShot(Bitmap bmp);
	}
}
