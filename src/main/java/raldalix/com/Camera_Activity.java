/*
 * Shows a portrait camera preview behind an A4-proportioned frame, focuses on a tap of the
 * background, and captures on the shutter button or volume-up, saving a JPEG to a folder on
 * external storage. The surface callbacks own the camera: surfaceCreated opens it and registers
 * the single preview buffer, surfaceChanged applies the color effect and flash mode from
 * Setting_Save and starts the preview, and surfaceDestroyed releases it. The take flag stops
 * overlapping captures: it is set before takePicture and cleared in the JPEG callback, which then
 * re-queues the buffer and restarts the preview. A RESULT_OK from the settings screen recreates
 * the activity so the new settings are read again.
 */
package raldalix.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Camera_Activity extends Activity implements
		SurfaceHolder.Callback {

	/**
	 * Request code passed when the settings screen is started; onActivityResult does not check it.
	 */
	private int REQUEST_CODE = 1;
	
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;

	String FolderName = "Free Scanner";
	private File photo = null;
	boolean previewing = false;
	Camera camera;

	LinearLayout layoutBackground;

	LayoutInflater controlInflater = null;
	ImageButton buttonTakePicture;
	LinearLayout frame;
	
	/**
	 * True from the moment takePicture is called until the JPEG callback has saved the frame; the
	 * shutter button, volume-up and tap-to-focus all do nothing while it is set.
	 */
	boolean take = false;
		
	private static final String JPEG_FILE_PREFIX = "RaldaLix_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private String sdCard;
	private String NumPhoto;
	private String PathPhoto;
	private String FilePhotoName;
	
	int RESULT_SAVEIMAGE = 0;
	int imagequality = 75;
	
	Camera.Parameters mParameters;
	/**
	 * One buffer, sized by updateBufferSize, that the camera fills with each preview frame; it is
	 * handed back after every frame, so it holds the newest frame when the JPEG callback reads it.
	 */
	private byte[] mBuffer;
	
	ImageButton ibgalery,ibtools;
	int zoom = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		getWindow().setFormat(PixelFormat.UNKNOWN);

		surfaceView = (SurfaceView) findViewById(R.id.camerapreview);
		surfaceHolder = surfaceView.getHolder();

		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		controlInflater = LayoutInflater.from(getBaseContext());
		View viewControl = controlInflater.inflate(R.layout.control_camera,
				null);
		ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.addContentView(viewControl, layoutParamsControl);

		ibgalery = (ImageButton)findViewById(R.id.ibgalery);
		ibgalery.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				startActivity(new Intent(Camera_Activity.this,Gallery_Activity.class));
			}
		});
		
		ibtools = (ImageButton)findViewById(R.id.ibtools);
		ibtools.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				Intent i = new Intent(Camera_Activity.this, Setting_Activity.class);
				startActivityForResult(i,REQUEST_CODE);
			}
		});
		
		buttonTakePicture = (ImageButton) findViewById(R.id.takepicture);
		buttonTakePicture.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(!take && camera != null)
				{
					take = true;
					// The white border marks a capture in progress; the RAW callback puts the
					// violet border back.
					frame.setBackground(getResources().getDrawable(R.drawable.style_borderwhite));
					camera.takePicture(myShutterCallback,
							myPictureCallback_RAW, myPictureCallback_JPG);
				}
			}
		});

		

		layoutBackground = (LinearLayout) findViewById(R.id.background);

		frame = (LinearLayout) findViewById(R.id.frame);
		
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated
		
		// Fit an A4-proportioned frame into the display
		if(width > height)
		{
			// Landscape example: on a 1280x720 display the width becomes round(720 * 1.41428571) =
			// 1018, which fits, so the frame is 1018x720; a portrait 720x1280 display gives
			// 720x1018 in the other branch.
			width = Math.round(height * 1.41428571428571f);
			if(width > display.getWidth())
			{
				width = display.getWidth();
				// Used when the long side would overflow, e.g. 1000x800: round(800 * 1.414) = 1131
				// > 1000, so the width is 1000 and the height is round(1000 * 0.70707) = 707.
				height = Math.round(width * 0.707070707070707f);
			}
		}
		else
		{
			height = Math.round(width * 1.41428571428571f);
			if(height > display.getHeight())
			{
				height = display.getHeight();
				width = Math.round(height * 0.707070707070707f);
			}
		}
		frame.setBackground(getResources().getDrawable(R.drawable.style_borderviolet));
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
		frame.setLayoutParams(params);
		
		layoutBackground.setOnClickListener(new LinearLayout.OnClickListener() {

			public void onClick(View v) {

				// The shutter stays disabled until autofocus reports back, so no picture is
				// started mid-focus. No focus is asked for while a capture has the preview stopped,
				// or when no camera could be opened.
				if (!take && camera != null) {
					buttonTakePicture.setEnabled(false);
					camera.autoFocus(myAutoFocusCallback);
				}
			}
		});
		
	}

	Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {

		public void onAutoFocus(boolean success, Camera cam) {

			// Re-enabled whether or not focus succeeded, so a failed focus never leaves the
			// shutter locked.
			buttonTakePicture.setEnabled(true);
		}
	};

	Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {

		public void onShutter() {

		}
	};

	Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera cam) {
			// The raw image data is ignored; this callback only restores the idle border between
			// the shutter and the JPEG callback.
			frame.setBackground(getResources().getDrawable(R.drawable.style_borderviolet));
		}
	};

	Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera cam) {
			
			// Names have a resolution of one second, so two captures in the same second write to
			// the same file name.
			NumPhoto = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			sdCard = Environment.getExternalStorageDirectory().toString();
			PathPhoto = sdCard +"/"+FolderName;
			FilePhotoName = JPEG_FILE_PREFIX+NumPhoto+JPEG_FILE_SUFFIX;
			
			File myDir = new File(PathPhoto);
			if (!myDir.exists()){
				myDir.mkdir();
			}
			
			Bitmap bitmap = null;
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			
		    opts.inDither = false; //Disable Dithering mode
		    opts.inPurgeable = true; //Tell to gc that whether it needs free memory, the Bitmap can be cleared
		    opts.inInputShareable = true; //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
		    opts.inTempStorage = new byte[32 * 1024]; 

		    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    
			// The saved image is taken from the last preview frame
			if (mBuffer != null) {
		        System.gc();
		        // The size must be the one the buffer was allocated for, which holds when
		        // mParameters was applied in surfaceChanged before updateBufferSize ran.
		        Camera.Size previewSize = mParameters.getPreviewSize();
		        YuvImage yuvimage = new YuvImage(
		                mBuffer,
		                ImageFormat.NV21,
		                previewSize.width,
		                previewSize.height,
		                null);
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        // Compressed at quality 100 only as an intermediate step; the quality from the
		        // settings is applied when the file is written.
		        yuvimage.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 100, baos);

		        bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size(),opts);
		        System.gc();
		        
			   int rotate = 0;
			   // A landscape frame is turned 90 degrees so the saved image matches the portrait
			   // preview set by setDisplayOrientation(90).
			   if(bitmap.getHeight() < bitmap.getWidth()){
			    	rotate = 90;
			    }
			    
			   Bitmap scaled;
			   if(rotate != 0)
			   {
			    	Matrix matrix = new Matrix();
			    	matrix.postRotate(rotate);
			    	
			    	int H = bitmap.getHeight();
			    	// Crop example: for a 1280x720 frame, H = 720 and W = round(720 * 1.41428571)
			    	// = 1018, which fits, so a 1018x720 region from the top-left corner is cut and
			    	// rotated to 720x1018.
			    	int W = Math.round(bitmap.getHeight() * 1.41428571428571f);
			    	
			    	if(W > bitmap.getWidth()){
			    		W = bitmap.getWidth();
			    		H = Math.round(W * 0.707070707070707f);
			    	}
			    	
			    	scaled = Bitmap.createBitmap(bitmap, 0, 0, W, H, matrix, true);
			   } else{
			    	
					// For a portrait frame the whole image is scaled, not cropped, into the A4
					// box; if width * 1.414 exceeds the height, the height is kept and the width
					// shrinks to height * 0.707.
					int W = bitmap.getWidth();
			    	int H = Math.round(bitmap.getWidth() * 1.41428571428571f);
			    	 
			    	 if(H > bitmap.getHeight()){
						 W = Math.round(bitmap.getHeight() * 0.707070707070707f);
			    		 H = bitmap.getHeight();
						 
					 }
			    	 
					 scaled = Bitmap.createScaledBitmap(bitmap, W,H, true);
			    }

			    File folder = new File(PathPhoto);
				photo = new File(folder, FilePhotoName);
				try {
					FileOutputStream out = new FileOutputStream(photo.getPath());
					// Read at save time, so a quality change in the settings applies to the next
					// capture.
					imagequality = Setting_Save.getInstance(Camera_Activity.this).getQualitySaved();
							
					scaled.compress(Bitmap.CompressFormat.JPEG, imagequality, out); //Quality
					out.flush();
					out.close();

					if (scaled != null) {
						scaled.recycle();								
					}
					if(bitmap != null)
					{
						bitmap.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Camera_Activity.this, "Cannot save photo", Toast.LENGTH_LONG).show();
				}
			}

			// Clearing take here re-enables capture and focus only after the file has been written
			// or the write has failed.
			take = false;
			
			// takePicture leaves the preview stopped, so the buffer and frame callback are queued
			// again before it is restarted.
			camera.addCallbackBuffer(mBuffer);
			camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
				// Returns the same buffer to the camera after each frame, so preview frames keep
				// arriving in mBuffer.
				public synchronized void onPreviewFrame(byte[] data, Camera cam) {
					if (camera != null) {
						camera.addCallbackBuffer(mBuffer);
					}
				}
			});
			camera.startPreview();
		}
	};
	
	/**
	 * Runs after surfaceCreated and again on each size or format change; it applies the
	 * parameters, then (re)starts the preview.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// Nothing to set up when surfaceCreated could not open the camera.
		if (camera == null) {
			return;
		}

		try {
			// Any failure in this block is ignored and the parameters already set are kept; the
			// preview size is the first entry of the supported list.
			mParameters = camera.getParameters();
			mParameters.setJpegQuality(100);
			
			mParameters.getSupportedPictureSizes();
			mParameters.set("orientation", "landscape");
			
			mParameters.set("rotation",90);
			List<Camera.Size> listPreviewSize = mParameters.getSupportedPreviewSizes();
			mParameters.setPreviewSize(listPreviewSize.get(0).width, listPreviewSize.get(0).height);
			
		} catch(Exception e) {
			
		}

		// Setting codes 1 to 8 choose mono, blackboard, whiteboard, negative, posterize, sepia,
		// solarize and aqua; any other value clears the effect.
		int statuscolor = Setting_Save.getInstance(Camera_Activity.this).getColorSaved();
		if(statuscolor == 1)
		{
			mParameters.setColorEffect(Camera.Parameters.EFFECT_MONO);
		}	
		else if(statuscolor == 2)
		{
			mParameters.setColorEffect(Camera.Parameters.EFFECT_BLACKBOARD);
		}
		else if(statuscolor == 3)
		{
			mParameters.setColorEffect(Camera.Parameters.EFFECT_WHITEBOARD);
		}
		else if(statuscolor == 4)
		{
			mParameters.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
		}
		else if(statuscolor == 5)
		{
			mParameters.setColorEffect(Camera.Parameters.EFFECT_POSTERIZE);
		}
		else if(statuscolor == 6)
		{
			mParameters.setColorEffect(Camera.Parameters.EFFECT_SEPIA);
		}
		else if(statuscolor == 7)
		{
			mParameters.setColorEffect(Camera.Parameters.EFFECT_SOLARIZE);
		}
		else if(statuscolor == 8)
		{
			mParameters.setColorEffect(Camera.Parameters.EFFECT_AQUA);
		}
		else
		{
			mParameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
		}
		

		// Flash code 1 is on, 2 is auto and any other value is off.
		int flashStatus = Setting_Save.getInstance(Camera_Activity.this).getFlashSaved();
		if(flashStatus == 1)
		{
			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		}
		else if(flashStatus == 2)
		{
			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		}
		else
		{
			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		
		
		camera.setParameters(mParameters);
		
		// A running preview is stopped before the display, buffer and callback are set again, so
		// those steps never run while frames are flowing.
		if (previewing) {
			camera.stopPreview();
			previewing = false;
		}

		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
				
				camera.setDisplayOrientation(90); //Set orientation
				// Reallocated after setParameters so the buffer length matches the preview size
				// that was just applied.
				updateBufferSize();
				  camera.addCallbackBuffer(mBuffer);
				  camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
				   public synchronized void onPreviewFrame(byte[] data, Camera cam) {
				    
				    if (camera != null) {
				     camera.addCallbackBuffer(mBuffer);
				    }
				   }
				  });
				camera.startPreview();
				// Lets the next surfaceChanged know that it must stop the preview first.
				previewing = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Walks every camera and opens each front-facing one, returning the last one that opened, or
     * null if none is front-facing or every open failed.
     */
    public Camera openFrontFacingCameraGingerbread()
    {
        int cameraCount = 0;
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, cameraInfo );
            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
                try {
                    cam = Camera.open( camIdx );
                } catch (RuntimeException e) {
                   
                }
            }
        }
 
        return cam;
    }
	
	/**
	 * Needs an open camera; camera is null before surfaceCreated and after surfaceDestroyed.
	 */
	public Camera.Parameters getCameraParameters() {
	     return camera.getParameters();
	  }
	
	/**
	 * Focus is requested only in auto or macro mode; in any other mode the callback is never
	 * called.
	 */
	public void setCameraFocus(Camera.AutoFocusCallback autoFocus) {
		 
	    	if(camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) ||
	    			camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
	       camera.autoFocus(autoFocus);
	      }
	 }
	
	/**
	 * Switches between torch and off through mParameters, so it depends on surfaceChanged having
	 * filled mParameters.
	 */
	public void setFlash(boolean flash) {
	    	if (flash) {
	    		mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	    		camera.setParameters(mParameters);
	        } else {
	        	mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	        	camera.setParameters(mParameters);
	        }
	     }
	
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If opening fails the toast is shown and camera stays null; the next call then
			// throws, the catch below handles it, and surfaceChanged returns early.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Toast.makeText(this, "Camera broken", Toast.LENGTH_LONG).show();
		}
		try {
			camera.setPreviewDisplay(holder);
			
			camera.setDisplayOrientation(90); //Set orientation
			updateBufferSize();
			  // The preview is not started here; surfaceChanged, which follows, applies the
			  // parameters and starts it.
			  camera.addCallbackBuffer(mBuffer);
			  camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
			   public synchronized void onPreviewFrame(byte[] data, Camera cam) {
			    
			    if (camera != null) {
			     camera.addCallbackBuffer(mBuffer);
			    }
			   }
			  });
			

		} catch (Exception ex) {
			// On any failure the camera is released so it is not left open without a preview.
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {

		// Releases the camera so other apps can open it; previewing is reset so the next
		// surfaceChanged does not try to stop a released camera.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		previewing = false;
	}
	
	  @Override
	  public boolean dispatchKeyEvent(KeyEvent event) {
		  int keyAction = event.getAction();

		  // Volume-down is consumed and ignored; volume-up captures only on key release, so one
		  // press triggers one capture even though down and up events both arrive.
		  switch (event.getKeyCode()) {
		    // Volume Down button pressed
		    case KeyEvent.KEYCODE_VOLUME_DOWN:
		      return true;

		    case KeyEvent.KEYCODE_VOLUME_UP:
		    	if(keyAction == KeyEvent.ACTION_UP && !take && camera != null){
					take = true;
					frame.setBackground(getResources().getDrawable(R.drawable.style_borderwhite));
					camera.takePicture(myShutterCallback,
							myPictureCallback_RAW, myPictureCallback_JPG);
				}
		      return true;

		    default:
		      return super.dispatchKeyEvent(event);
		  }
		}
	 	  
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Recreates this activity so the settings are read again.
	        if(resultCode==RESULT_OK){
	        	finish();
	        	startActivity(getIntent());
	        }
	  }
	  
	  /**
	   * Buffer length is width * height * bits per pixel / 8; for a 1280x720 NV21 preview at 12
	   * bits that is 1280 * 720 * 12 / 8 = 1382400 bytes.
	   */
	  private void updateBufferSize() {
	   mBuffer = null;
	   System.gc();

	   mBuffer = new byte[
	               camera.getParameters().getPreviewSize().width
	               * camera.getParameters().getPreviewSize().height
	               * ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat())
	                / 8
	              ];
	  }
	  
	  /**
	   * Returns a saturation-zero copy drawn onto itself through a color filter; the bitmap passed
	   * in is left unchanged.
	   */
	  private Bitmap convertColorIntoBlackAndWhiteImage(Bitmap orginalBitmap)
	  {
		  ColorMatrix colorMatrix = new ColorMatrix();
		  colorMatrix.setSaturation(0);

		  ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);

		  Bitmap blackAndWhiteBitmap = orginalBitmap.copy(
		  Bitmap.Config.ARGB_8888, true);

		  Paint paint = new Paint();
		  paint.setColorFilter(colorMatrixFilter);

		  Canvas canvas = new Canvas(blackAndWhiteBitmap);
		  canvas.drawBitmap(blackAndWhiteBitmap, 0, 0, paint);

		  return blackAndWhiteBitmap;
		  }
	 
	}
