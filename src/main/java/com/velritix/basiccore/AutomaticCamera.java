/*
 * Takes a photo without user input. The intent supplies the target filename, flash mode, JPEG
 * quality and a delay in milliseconds, and any missing extra cancels the activity. The surface
 * callbacks drive the rest: surfaceCreated opens the camera and applies the flash, focus and
 * quality settings; surfaceChanged starts the preview once and schedules captureRunnable after the
 * delay; surfaceDestroyed cancels that task and releases the camera. Every failure releases the
 * camera, sets RESULT_CANCELED and finishes.
 */
package com.velritix.basiccore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

public class AutomaticCamera extends Activity implements SurfaceHolder.Callback {

	Context context;
	Camera  camera;
    private SurfaceView      preview;
    private SurfaceHolder    previewHolder;
    /**
     * Set once surfaceChanged has started the preview and scheduled the capture, so later size
     * changes restart neither; cleared when the surface is destroyed.
     */
    private boolean          previewStarted = false;
    String                   filename = null;
    private String           flashMode = null;
    /**
     * Milliseconds passed to postDelayed; replaced by the PhotoDelay extra in onCreate.
     */
    private int              photoDelay = 2000;
    int                      quality = 100;
    Resources                resources = null;
    
    Camera.PictureCallback pictureCallback = new PictureCallback(this);
    
    /**
     * Holds the pending capture; removeCallbacks on it is how a scheduled photo is cancelled.
     */
    private Handler handler = new Handler();
    private Runnable captureRunnable = new CapturePhotoTask(this);
    
	private void setCanceledResult() {
		setResult(RESULT_CANCELED, getIntent());
	}

	/**
	 * Static and package-visible so code holding only an AutomaticCamera reference can report
	 * success with the starting intent.
	 */
	static void setOkResult(AutomaticCamera camera) {
		camera.setResult(RESULT_OK, camera.getIntent());
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Full screen mode to avoid any frame
       	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			             WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	// Set the view
    	setContentView(R.layout.autocamera);
        context = this;
        
        // Get resources
        resources = getResources();
    	
    	// Get extras from intent. At minimum it should specify a filename.
    	
    	Intent intent = getIntent();
    	filename = intent.getStringExtra("com.velritix.basic.AutoCamera.Filename");
    	// Each required extra that is missing ends the activity at once with RESULT_CANCELED and
    	// the starting intent.
    	if (filename == null) {
    		setCanceledResult();
    		finish();
    		return;
    	}
    	
    	flashMode = intent.getStringExtra("com.velritix.basic.AutoCamera.FlashMode");
    	if (flashMode == null) {
    		flashMode = "AUTO";
    		setCanceledResult();
    		finish();
    		return;
    	}
    	// Upper-cased with a fixed locale so values such as "on" or "auto" match the checks in
    	// surfaceCreated whatever the device language.
    	flashMode = flashMode.toUpperCase(Locale.US);
    	
    	String qualityText = intent.getStringExtra("com.velritix.basic.AutoCamera.Quality");
    	if (qualityText == null) {
    		setCanceledResult();
    		finish();
    		return;
    	}
    	// surfaceCreated sends it as the jpeg-quality. A non-numeric string throws here.
    	quality = Integer.parseInt(qualityText);
    	
    	String delay = intent.getStringExtra("com.velritix.basic.AutoCamera.PhotoDelay");
    	if (delay == null) {
    		setCanceledResult();
    		finish();
    		return;
    	}
    	photoDelay = Integer.parseInt(delay);
    	
    	// Set a preview display to start taking pictures
    	previewStarted = false;
    	camera = null;
        preview = (SurfaceView) findViewById(R.id.surface_camera);
        previewHolder = preview.getHolder();
        previewHolder.addCallback(this);
        // Below API 11 the holder must use push buffers for a camera preview to display.
        if (Build.VERSION.SDK_INT < 11) {
        	previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Only the first change with an open camera acts; if surfaceCreated failed, camera is null
		// and nothing happens.
		if (!previewStarted && camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
				// Takes the first size the camera lists, regardless of the surface's width and
				// height.
				Camera.Size previewSize = previewSizes.get(0);
				parameters.setPreviewSize(previewSize.width, previewSize.height);
				camera.setParameters(parameters);
	            camera.setPreviewDisplay(holder);
	            camera.startPreview();
			} catch (Exception e) {
				Log.e("AutomaticCamera", "surfaceChanged - " + e.toString());
				Toast.makeText(context, resources.getString(R.string.error_camera_preview) + " - " + e.getMessage(), Toast.LENGTH_LONG).show();
				camera.release();
				camera = null;
				setCanceledResult();
				finish();
				return;
			}
			
			// Set delay for taking the image
			handler.removeCallbacks(captureRunnable);
			// Removing first keeps at most one capture pending; with the default 2000, the photo
			// is taken about two seconds after the preview starts.
			handler.postDelayed(captureRunnable, photoDelay);

			previewStarted = true;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
		    camera = Camera.open();
		    // A device without a back-facing camera gives none.
		    if (camera == null)
		        throw new RuntimeException("no back-facing camera");
		 } catch (Exception e) {
			 Toast.makeText(context, resources.getString(R.string.could_not_open_camera) + " - " + e.getMessage(), Toast.LENGTH_LONG).show();
			 camera = null;
			 setCanceledResult();
			 finish();
			 return;
		}
		
		try {
			Camera.Parameters cameraParameters = camera.getParameters();
			// A flash mode other than ON, OFF or AUTO leaves the camera's own flash setting
			// unchanged.
			if (flashMode.equals("ON"))
				cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			else if (flashMode.equals("OFF"))
				cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			else if (flashMode.equals("AUTO"))
				cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			// Set by raw parameter keys; a camera that rejects them fails in setParameters and
			// takes the catch path below.
			cameraParameters.set("focus-mode", "infinity");
			cameraParameters.set("jpeg-quality", quality);
            
            camera.setParameters(cameraParameters);
            // The preview is attached here but started only in surfaceChanged.
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
           Log.e("AutomaticCamera", "surfaceCreated - " + e.toString());
           Toast.makeText(context, resources.getString(R.string.bad_camera_parameters) + " - " + e.getMessage(), Toast.LENGTH_LONG).show();
           camera.release();
           camera = null;
           setCanceledResult();
           finish();
        }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The photo is not taken without the surface; the camera is let go and opens again with
		// the next surface.
		handler.removeCallbacks(captureRunnable);
		previewStarted = false;
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
