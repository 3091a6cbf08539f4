/*
 * Runs the portrait, full-screen camera screen: it opens a camera through an inner holder, hands
 * the open camera to an image saver attached to the GL preview, and lets on-screen buttons toggle
 * sketch mode, flash, the front or back camera, the overlay and a threshold level. Captured frames
 * are decoded, rotated from the last sensor orientation and saved under a timestamped name, while
 * a static flag blocks new shots until the save callback runs. Lifecycle methods start and stop a
 * tick thread, sensors, sounds and the camera in step, and persist a run counter used for a rating
 * prompt. Banner and interstitial ads are loaded only when the ad manager reports ads enabled, and
 * the interstitial's close callback either opens the gallery or finishes the activity.
 */
package com.cyredor.sketchcamera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyredor.sketchcamera.image.ImageSaver;
import com.example.splashscreen.InterstitialAdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import adconfig.AdConstants;
import filter.CameraSource;
import filter.ThresholdModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Main Sketch Camera screen: camera preview, sketch controls and ads.
 */
public class ActivityCamera extends Activity implements
		OnSeekBarChangeListener, TickListener,
        InterstitialAdManager.AdListener
{

  /* Variables */
  public  static boolean rated;
  /**
   * Picks the black drawable variants for the secondary buttons in initButtons.
   */
  boolean darkIcons = true;

  /**
   * While false, initButtons hides the white-balance button with GONE and updateButtonVisibility
   * never shows it again.
   */
  boolean wbEnabled = false;

  private ImageSaver imageSaver;
  private CameraHelper cameraHelper;
  private CameraHolder cameraHolder;
  private CameraSource cameraSource;
  /**
   * Receives the raw seek bar progress in onProgressChanged.
   */
  private SketchStub thresholdController;
  private AdView adView;

  /* Referencias */
  DeviceStateMonitor deviceStateMonitor;
  GLSurfaceView glView;
  OrientationSensor orientationSensor;
  DrawView drawView;

  /* Punteros */
  MyImageView galleryButton;
  MyImageView powerButton;
  MyImageView shutterButton;
  MyImageView minusButton;
  MyImageView flashButton;
  MyImageView plusButton;
  MyImageView switchCameraButton;
  MyImageView osdButton;
  MyImageView wbButton;
  /**
   * Instance field, so it is true again for every new instance, and each onCreate counts exactly
   * one run.
   */
  public  boolean firstRun = true;

  private OrientationListener orientationListener;

  /**
   * The user's sketch toggle from the power button; it gates most buttons, while the camera
   * hardware itself is opened in onResume whatever its value.
   */
  boolean cameraOn = false;
  private SharedPreferences preferences;
  boolean osdOn = true;
  boolean flashOn = false;
  /**
   * Filled in onCreate and read by rateApp to build the store URI.
   */
  public static   String packageName;

  /**
   * Starts true so the first onPause tears everything down; onResume sets it false when camera
   * permission is missing, and the next onPause then skips stopping the thread and closing the
   * camera.
   */
  boolean running = true;
  File    storageDir;
  /**
   * Filled by reverseFileList in reverse listing order.
   */
  File[]  storageFiles;
  String  statusMessage;
  /**
   * Loaded from preferences, raised by one per new instance, written back in onPause, and tested
   * modulo 3 in onStart for the rating prompt.
   */
  public static int runCount;
  public static  InterstitialAdManager adManager;
  /**
   * Only cleared in onPause in this class.
   */
  public static  boolean                        fromPreviousActivity;
  /**
   * Set just before an interstitial is shown; onGalleryOrExit reads it to finish the activity
   * (back press) or open the gallery (gallery button).
   */
  boolean exitOnClose = false;
  FrameLayout adContainer;


  SoundPlayer soundPlayer;
  /**
   * Percentage moved in steps of 12.5 between 0 and 100; the expression evaluates to 100, so the
   * threshold starts at its top.
   */
  float       threshold = 100.0f - (Math.round(0.0f) * 12.5f);
  TickThread  tickThread;
  boolean     wbOn      = false;

  /**
   * Also used as the camera source for the image saver, so threshold changes and the saved images
   * share one model.
   */
  ThresholdModel thresholdModel;

  /**
   * Returns the adaptive banner size for the current screen width.
   */
  private AdSize getAdSize() {
    // Determine the screen width in dp to use for the ad width.
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;

    // Converts pixels to dp for the adaptive banner, e.g. 1080 px at density 2.625 gives 411 dp.
    int adWidth = (int) (widthPixels / density);

    // Get the adaptive ad size for that width.
    return AdSize
        .getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
  }

  /**
   * Chooses the largest camera picture size whose area fits within the given dimensions.
   */
  private Camera.Size findBestPictureSize(List<Camera.Size> supportedPictureSizes, int maxWidth, int maxHeight) {
		// Returns null only for an empty list.
		Camera.Size bestSize = null;
		int bestArea = 0;
		if (supportedPictureSizes.size() > 0) {
			// Fallback when every size is larger than the screen area: the last listed size.
			bestSize = supportedPictureSizes.get(supportedPictureSizes.size() - 1);
		}
		for(Camera.Size size : supportedPictureSizes) {
			// Only the area is compared, not each side, so a size with a long side still passes
			// when its area fits.
			if ((size.width * size.height) > (maxWidth * maxHeight)) { continue; }
			// Strict comparison keeps the first of several sizes with equal area. Example: screen
			// 1080x1920 (2,073,600 px), sizes 4000x3000, 1920x1080, 1280x720: the first is
			// skipped, 1920x1080 equals the limit and wins.
			if ((size.width * size.height) > bestArea) {
				bestArea = size.width * size.height;
				bestSize = size;
			}

		}
		return bestSize;
	}

  /**
   * Shows the rating prompt dialog.
   */
  private void showRatingDialog() {
    // The positive button opens the store page and marks the app rated, which saveSettings
    // persists on the next pause; the negative button changes nothing, so the prompt can come back
    // on a later run.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    LayoutInflater inflater = getLayoutInflater();
    builder.setView(inflater.inflate(R.layout.dialogo_cinco_estrellas, null))
    // Add action buttons
    .setPositiveButton(R.string.si_etiqueta, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {
                 rateApp();
                 rated = true;
               }
    })
    .setNegativeButton(R.string.no_etiqueta, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {
               }
    }).show();
  }

  /**
   * Requests a runtime permission or displays the permission dialog.
   */
  private void requestPermission(boolean showUIElement, boolean forceDialog, final String permission)
  {
    // The CAMERA is dangerous, so we have to request it at runtime.

    int myRequestCode = 0;
    // Request codes 2 (camera) and 1 (storage) are the cases handled in
    // onRequestPermissionsResult; any other permission keeps code 0 and an empty title and
    // message.
    String title = "";
    String message = "";

    switch (permission) {
      case Manifest.permission.CAMERA:
        myRequestCode = 2;
        title = "Inform and request";
        message = "You need to enable CAMERA permissions";
        break;
      case Manifest.permission.WRITE_EXTERNAL_STORAGE:
        myRequestCode = 1;
        title = "Inform and request";
        message = "You need to enable STORAGE permissions";
        break;
    }

    // With showUIElement false the system request is made directly; forceDialog true always shows
    // the explanation dialog first.
    if (showUIElement)
    {
      // The rationale check is true after an earlier denial without "don't ask again", so the
      // dialog explains before asking again.
      if (forceDialog || ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
      {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        PermissionDialog permissionDialog = new PermissionDialog(this, title, message, permission, myRequestCode);
        permissionDialog.show();
      }
      else
      {
        // Request the permission. The result will be received in onRequestPermissionResult().
        ActivityCompat.requestPermissions(this, new String[]{permission},
                myRequestCode);
      }
    } else {
      // Request the permission. The result will be received in onRequestPermissionResult().
      ActivityCompat.requestPermissions(this, new String[]{permission},
              myRequestCode);
    }

  }

  /**
   * Takes a picture from the active camera and schedules it for saving.
   */
  private void takePicture() 
  {
	  // readyToCapture is static and is set true again in the save callback, or when taking the
	  // picture fails. A second shot is ignored until the previous picture has been saved.
	  if (!readyToCapture) {
	    return;
    }
    // Cleared before any camera work; a throw from here on is caught by the shutter listener,
    // which sets the flag back.
    readyToCapture = false;

        Parameters parameters = this.cameraHolder.camera.getParameters();
        List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();
        for (Camera.Size s : supportedSizes)
        {
            Log.i("ASDF", "Supported: " + s.width + "x" + s.height);
        }

	    GLSurfaceView surfaceView = findViewById(R.id.surfaceView);
        Display display = getWindowManager().getDefaultDisplay();
		// Used both as the picture size limit and as the decode target inside the callback, where
		// the inner class captures them as effectively final locals.
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
			
        if (supportedSizes != null) {
            Camera.Size bestPictureSize = findBestPictureSize(supportedSizes, screenWidth, screenHeight);
    	    if (bestPictureSize != null) {
		        parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
		        Log.d("ActivityCamera", "pictureSize.w=" + bestPictureSize.width + ", pictureSize.h=" + bestPictureSize.height);
    	    } else {
    	    	Log.d("ActivityCamera", "pictureSize null");
    	    }
    	    Log.d("ActivityCamera", "view.w=" + surfaceView.getWidth() + ", view.h=" + surfaceView.getHeight());
  		}

        // The chosen size must be in the parameters before takePicture, and the Camera API needs a
        // running preview for takePicture; the preview stops after capture and is restarted in
        // onSaved.
        this.cameraHolder.camera.setParameters(parameters);
        this.cameraHolder.camera.startPreview();
	    this.cameraHolder.camera.takePicture(null, null, new PictureCallback() {
	
	      @Override
	      public void onPictureTaken(byte[] data, final Camera camera) {
	        // Freezes the GL view while the picture is decoded, rotated and saved; continuous
	        // rendering resumes in onSaved.
	        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	        // Decoded at a reduced sample size so the bitmap is about screen size instead of full
	        // sensor size.
	        lastBitmap = ActivityCamera.decodeSampledBytes(data, screenWidth, screenHeight);
		    Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraHolder.cameraId, info);
	        boolean isFrontFacingCam = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
	        Log.i("ActivityCamera", "isFrontFacingCam=" + isFrontFacingCam);
	        // The rotation comes from the last known device orientation and depends on which way
	        // the current camera faces.
	        int or = orientationListener.rotationFor(isFrontFacingCam);
	        Log.i("ActivityCamera", "myOrientationListener.normalize(isFrontFacingCam)=" + or);

	        // Set the correct rotation for the FULL SIZE version.
		    Matrix m = new Matrix();
		    m.postRotate(or);
		    Bitmap rotated = Bitmap.createBitmap(lastBitmap, 0, 0, lastBitmap.getWidth(), lastBitmap.getHeight(), m, true);
		    lastBitmap = rotated;
            // Fourteen digits from year down to second make the file name, so two shots in the
            // same second get the same name.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String currentDateandTime = simpleDateFormat.format(new Date());
            imageSaver.save(lastBitmap, "Sketch_Camera", currentDateandTime + ".jpg", new ImageSaver.SaveCallback() {
              @Override
              public void onSaved(Uri uri) {
              // The static bitmap is freed and cleared only after the saver reports completion.
              lastBitmap.recycle();
              lastBitmap = null;
		           
              camera.startPreview();
              surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
              statusMessage = "Saved!";
              Log.i("ActivityCamera", "Saved!");
              // Re-arms the shutter; gallery and shutter clicks are ignored until this runs.
              readyToCapture = true;
              }
      
            });
			        
	      }			    	
	    });
  }

  /**
   * Plays the press animation on a control view.
   */
  private void animateView(View v) 
  {
	  // Loads the zoom animation anew for each press.
	  Animation pressAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
	  v.startAnimation(pressAnimation);
  }
  

  /**
   * Picks the power-free sample factor from the smaller rounded side ratio. Example: 4000x3000
   * image, request 1080x1920: heightRatio = round(1.5625) = 2, widthRatio = round(3.70) = 4,
   * result 2, decoding about 2000x1500.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    int inSampleSize = 1;
  
        final int height = options.outHeight;
        final int width = options.outWidth;
 
    // An image already within both limits keeps factor 1; a rounded ratio of 0 is treated by
    // BitmapFactory like 1.
    if (height > reqHeight || width > reqWidth) {
 
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

        // Choose the smallest ratio as inSampleSize value, this will guarantee
        // a final image with both dimensions larger than or equal to the
        // requested height and width.
        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

    return inSampleSize;
  }
  
  /**
   * Creates the Sketch Camera storage directory when needed.
   */
  private boolean createStorageDirectory() {
    // Requires mounted external storage, then makes Pictures/Sketch_Camera and refreshes the file
    // list; success turns true once these steps run without an exception.
    boolean success = false;
    String state = Environment.getExternalStorageState();

    if (!state.equals(Environment.MEDIA_MOUNTED)) 
    {
      Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
    }
    else
    {
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        storageDir = new File(root + File.separator + "Sketch_Camera"); 
        try
    	{
            // The return value of mkdirs is not checked; reverseFileList then only lists when the
            // path is a directory.
            if (!storageDir.exists()) 
            {
            	storageDir.mkdirs();
            }
            reverseFileList();
            success = true;
    	}
    	catch(Exception e)
    	{
    		Toast.makeText(this, "Error when creating directory", Toast.LENGTH_LONG).show();    		
    	}
    }
	return success;
  }

  /**
   * Returns whether a runtime permission is granted.
   */
  private boolean hasPermission(String permission) {
    // Compares the current grant state of one permission with PERMISSION_GRANTED.
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Checks whether camera access is available for the current Android version.
   */
  private boolean checkCameraPermission()
  {
    boolean check = false;
    // Runtime permissions exist from API 23; below that they are granted at install, so the check
    // passes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      if (hasPermission(Manifest.permission.CAMERA)) 
      {
        statusMessage = "STORAGE granted!";
        check = true;
      }
      else
      {
        statusMessage = "STORAGE NOT granted!";
      }
    }
    else
    {
      check = true;
    }
    return check;
  }

  /**
   * Checks whether shared storage access is available for gallery operations.
   */
  private boolean checkStoragePermission()
  {
    boolean check = false;

    // Only API 23 to 29 check the storage permission; from API 30 and below 23 the method returns
    // true without a check.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
    {
      if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        statusMessage = "STORAGE granted!";
        check = true;
      }
      else
        statusMessage = "STORAGE NOT granted!";

    }
    else
    {
      check = true;
    }
    return check;
  }

  /**
   * Two passes: a bounds-only decode fills outWidth and outHeight without pixels, then the real
   * decode uses the computed sample size.
   */
  public static Bitmap decodeSampledFile(String pathName, int reqWidth, int reqHeight) 
  {
    
    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(pathName, options);
         
    // Calculate inSampleSize
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
         
    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(pathName, options);
  }

  /**
   * Same two-pass decode as decodeSampledFile, reading JPEG bytes from the camera callback instead
   * of a file.
   */
  public static Bitmap decodeSampledBytes(byte[] data, int reqWidth, int reqHeight) 
  {
    
    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(data,0,data.length,options);
         
    // Calculate inSampleSize
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
         
    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeByteArray(data,0,data.length,options);
  }

  /**
   * Reduces the threshold by one step without going below zero.
   */
  float decrementThreshold(float value, float step)
  {
	// Snaps to the step grid after subtracting: 100 gives 87.5; 30 gives round(1.4) * 12.5 = 12.5;
	// 5 gives 0 through the floor.
	return Math.max(Math.round((value - step) / step) * step, 0.0f);
  }

  public void rateApp() {
    try {
      // Opens the store details page for this package; any exception, such as no app handling the
      // market scheme, is swallowed.
      Uri uri = Uri.parse("market://details?id=" + packageName);
      Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
      // NO_HISTORY keeps the store screen off the back stack once left, and NEW_DOCUMENT opens it
      // as its own document task.
      myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                 Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
      startActivity(myAppLinkToMarket);
    } catch (Exception e) {
    }
  }

  /**
   * Stops the tick thread and waits for it to finish.
   */
  void stopThread()
  {
    // Tells the loop to stop, then joins until the thread has ended, retrying the join after each
    // interrupt so the method does not return early.
    boolean retry;

    statusMessage = "Finalizando hilo...";
	if (tickThread != null)
	{
	    tickThread.setRunning(false);

	    retry = true;
	    while (retry)
	    {
	      try
	      { 	   
	        tickThread.join();
	        retry = false;
	      }
	      catch (InterruptedException e)
	      {
	      }
	    }
	  }
  }

  /**
   * Initializes the main camera control buttons.
   */
  void initButtons()
  {
	// Must run after cameraHolder exists, since the switch button state reads its cameraId;
	// setScr2 gets each button's active-state drawable.
	this.powerButton = findViewById(R.id.powerONButton);
	this.powerButton.setScr1(R.drawable.boton_on_selector);
	this.powerButton.setScr2(R.drawable.boton_on_selector_encendido);
    
	this.galleryButton = findViewById(R.id.galleryButton);
	this.galleryButton.setScr1(R.drawable.boton_gallery_selector);
	
	this.shutterButton = findViewById(R.id.shutterButton);
	this.shutterButton.setScr1(R.drawable.boton_shutter_selector);
			
	this.minusButton = findViewById(R.id.minusButton);
	this.minusButton.setScr1(R.drawable.boton_menos_selector);
	
	this.plusButton = findViewById(R.id.plusButton);
	this.plusButton.setScr1(R.drawable.boton_mas_selector);
	
	this.switchCameraButton = findViewById(R.id.switchCameraButton);
	if (darkIcons)
		this.switchCameraButton.setScr1(R.drawable.boton2_face_camera_selector_black);
	else
		this.switchCameraButton.setScr1(R.drawable.boton2_face_camera_selector);
	this.switchCameraButton.setScr2(R.drawable.boton2_face_camera_selector_encendido);

  	// At start this reads camera 0, so the switch button shows front-facing only if camera 0 faces
  	// front.
  	Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraHolder.cameraId, info);
    boolean isFrontFacingCam = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
  	this.switchCameraButton.setActivado(isFrontFacingCam);
  	this.osdButton = findViewById(R.id.osdButton2);
  	if (darkIcons)
  		this.osdButton.setScr1(R.drawable.boton2_osd_selector_black);
  	else
  		this.osdButton.setScr1(R.drawable.boton2_osd_selector);
	this.osdButton.setScr2(R.drawable.boton2_osd_selector_encendido);
  	this.osdButton.setActivado(osdOn);
  	
  	this.wbButton = findViewById(R.id.wbButton2);
  	if (darkIcons)
  		this.wbButton.setScr1(R.drawable.boton2_wb_selector_black);
  	else
  		this.wbButton.setScr1(R.drawable.boton2_wb_selector);
	this.wbButton.setScr2(R.drawable.boton2_wb_selector_encendido);
  	this.wbButton.setActivado(wbOn);
  	
  	// GONE removes the button from layout entirely, unlike the INVISIBLE used by
  	// updateButtonVisibility.
  	if (!wbEnabled)
  		this.wbButton.setVisibility(View.GONE);
  	
  	this.flashButton = findViewById(R.id.flashButton);
  	if (darkIcons)
  		this.flashButton.setScr1(R.drawable.boton2_flash_selector_black);
  	else
  		this.flashButton.setScr1(R.drawable.boton2_flash_selector);
	this.flashButton.setScr2(R.drawable.boton2_flash_selector_encendido);
  	this.flashButton.setActivado(flashOn);
  }

  /**
   * Converts the current threshold percentage into a model value.
   */
  float getValueThreshold2(boolean invert)
  {
	// With invert true and threshold 87.5, percent is 12.5 and lerp gives 0.5 + 0.125 * 4.5 =
	// 1.0625; threshold 100 gives 0.5.
	float percent = invert ? (100.0f - threshold) : threshold;
    return lerp(percent, 0.5f, 5.0f);
  }


  public void saveSettings()
  {
    // commit writes synchronously; the keys match those read in loadSettings.
    SharedPreferences.Editor editor = preferences.edit();
    statusMessage = "N\u00BA Ejecuciones=" + runCount + ", Evaluada=" + rated;
    Log.d("ActivityCamera", statusMessage);
    editor.putInt("numejecuciones", runCount);
    editor.putBoolean("evaluada", rated);
    editor.commit();
  }

  /**
   * Increases the threshold by one step without exceeding 100%.
   */
  float incrementThreshold(float value, float step) 
  {
	// Snaps to the step grid after adding: 87.5 gives 100; 30 gives round(3.4) * 12.5 = 37.5;
	// results above 100 are capped.
	return Math.min(Math.round((value + step) / step) * step, 100.0f);
  }

  /**
   * Starts the periodic tick thread.
   */
  void startThread()
  {
    statusMessage = "Iniciando hilo...";
	// A finished Thread cannot be started again, so every resume builds a new tick thread with
	// this activity as its listener.
	tickThread = new TickThread(this, 20, this.getApplicationContext());
	tickThread.setRunning(true);
	tickThread.start();
  }

  /**
   * Creates the device state monitor.
   */
  void initDeviceStateMonitor()
  {
	  // Must exist before the orientation sensor and sound player are wired to it in onCreate.
	  deviceStateMonitor = new DeviceStateMonitor(this); 
  } 

  /**
   * Lists the storage directory and reverses the order of its files.
   */
  void reverseFileList()
  {
    // Swaps ends toward the middle in place: five files swap 0 with 4 and 1 with 3, leaving 2 in
    // place.
    int cnt, i;

    if (storageDir.isDirectory())
    {
    	storageFiles = storageDir.listFiles();
        File slot;
    	int arrayLength = storageFiles.length;
        for(cnt=0; cnt < arrayLength/2; cnt++)
    	{
          i = arrayLength-1 - cnt;         
          slot = storageFiles[cnt];
          storageFiles[cnt] = storageFiles[i];
          storageFiles[i] = slot;            	
    	}
    }    	
  }

    /**
     * Keeps the last valid device orientation in degrees so takePicture can read a rotation
     * whenever a picture arrives.
     */
    private class OrientationListener extends OrientationEventListener
    {
    	/**
    	 * Starts at 0, so rotationFor returns 90 until the first sensor reading.
    	 */
    	private int orientation;
    	    	
    	public int rotationFor(boolean isFrontFacingCamera)
    	{
    		// Maps four 90-degree sectors centred on 0, 90, 180 and 270. Example: a reading of 100
    		// falls in 45 to 135 and gives 180 for a back camera, 0 for a front one.
    		if(orientation > 315 || orientation <= 45)
    		{
    		    return 90;
    		}
    		else if(orientation > 45 && orientation <= 135)
    		{
    		    return !isFrontFacingCamera ? 180 : 0;
    		}
    		else if(orientation > 135 && orientation <= 225)
    		{
    		    return 270;
    		}
    		else if(orientation > 225 && orientation <= 315)
            {
    			return isFrontFacingCamera ? 180 : 0;
            }
    		else
    		{
    		    // Only reached for values outside 0 to 359; stored values come from the listener,
    		    // which reports 0 to 359 or the filtered unknown value.
    		    throw new RuntimeException("The physics as we know them are no more. Watch out for anomalies.");
    		}
    	}
    	
    	public OrientationListener(Context context)
    	{
    		super(context, SensorManager.SENSOR_DELAY_NORMAL);
    	}
    	@Override
    	public void onOrientationChanged(int orientation)
    	{
    		// Unknown readings, as when the device lies flat, keep the previous orientation rather
    		// than resetting it.
    		if(orientation != ORIENTATION_UNKNOWN)
    		{
    			this.orientation = orientation;
    		}
    	}
    }
    
    /**
     * Opens the device gallery.
     */
    public void openGallery()
    {
        // Open Android Gallery App
        Intent intent = new Intent();
        // A view intent with only the image type and no data; NEW_TASK starts the gallery in its
        // own task.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

  @Override
  public void onGalleryOrExit() {
    // Ad manager callback; exitOnClose, set before the interstitial was shown, chooses between
    // leaving the screen and opening the gallery.
    if (exitOnClose) {
      finish();
    } else {
      openGallery();
    }
  }

    @Override
    public void onTick(long actual) 
    {
    	// Forwards each tick to the monitor and the draw view; the null checks cover ticks before
    	// either reference is set.
    	if (deviceStateMonitor != null)
    		deviceStateMonitor.onTick(actual);
    	if (drawView!=null)
    		drawView.onTick(actual);
    }

  /**
   * Shows or hides camera-only buttons based on the active camera state.
   */
  void updateButtonVisibility()
  {
    // INVISIBLE keeps the buttons' layout space, so the layout does not shift when sketch mode
    // toggles.
    int visibility = cameraOn ? View.VISIBLE : View.INVISIBLE;
    switchCameraButton.setVisibility(visibility);
    osdButton.setVisibility(visibility);
    if (wbEnabled) {
      wbButton.setVisibility(visibility);
    }
    flashButton.setVisibility(visibility);
  }

  /**
   * Connects UI buttons to their click behavior.
   */
  void setupClickListeners()
  {
  	// Turning on needs camera permission, else the explanation dialog is forced; turning off also
  	// clears flashOn and switches the hardware flash off.
  	powerButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (!cameraOn)
                {
                    if (checkCameraPermission())
                    {
                        soundPlayer.playPowerOn();
                        cameraOn = true;
                    }
                    else
                    {
                        requestPermission(true, true, Manifest.permission.CAMERA);
                    }
                }
                else
                {
		          cameraOn = false;
		          if (flashOn && cameraHolder != null)
		          {
			        flashOn = false;
    		        cameraHolder.setFlash(flashOn);
		          }
				  soundPlayer.playPowerOff();
                }
	
	            // Runs in every branch, so after a permission request the off state is simply
	            // reapplied.
	            powerButton.setActivado(cameraOn);
	            updateButtonVisibility();
                drawView.setEncendido(cameraOn);
              }
    });

  	// Final reference so the anonymous listener can pass the activity to the static ad check.
  	final ActivityCamera activity = this;

  	galleryButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {	    	  
                statusMessage = "galleryButton.onClick";
                soundPlayer.playClick();
                // Ignored while a picture is being saved.
                if (readyToCapture)
                {
                    if (checkStoragePermission())
                    {
                        if (createStorageDirectory())
                        {

                            // Shows the interstitial only when enabled, loaded and ready;
                            // exitOnClose false makes its close callback open the gallery.
                            if (InterstitialAdManager.isAdEnabled(activity) && adManager != null && adManager.isLoaded() && adManager.isReady()) {
                                exitOnClose = false;
                                adManager.show();
                            } else {
                                // Without an ad, the manager is told the app is in the foreground
                                // and the gallery opens at once.
                                notifyAdResume();
                                openGallery();
                            }
                        }
                    }
                    else
                    {
                        requestPermission(false, false, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
              }
    });

  	
  	shutterButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                statusMessage = "shutterButton.onClick";
                // Needs sketch mode on and no save pending; the press animation plays before
                // permission checks.
                if (cameraOn && readyToCapture)
                {
                    animateView(shutterButton);

                    if (checkCameraPermission()) {

                        if (checkStoragePermission()) {
                            if (createStorageDirectory()) {
                                // A throw while preparing or starting the capture sets the shutter
                                // flag back; errors inside the later picture callback are not
                                // caught here, and the shutter sound plays only after takePicture
                                // returns.
                                try {
                                    takePicture();
                                    soundPlayer.playShutter();
                                } catch (Exception e) {
                                    readyToCapture = true;
                                }

                            }
                        } else {
                            requestPermission(false, false, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }

                    } else {
                        requestPermission(true, true, Manifest.permission.CAMERA);
                    }
                }		    	  

              }
    });
  	
  	flashButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                statusMessage = "flashButton.onClick";
                if (cameraOn)
                {
                    // The hardware flash follows the toggle only while a camera is open.
                    flashOn = !flashOn;
                    flashButton.setActivado(flashOn);
                    if (cameraHolder != null)
                    {
                        cameraHolder.setFlash(flashOn);
                    }
                    soundPlayer.playBuzz();
                }
              }
    });

  	
  	minusButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // This button raises the threshold; at 100 it only plays a click.
                if (cameraOn)
                {
                    if (threshold < 100.0f) 
                    {
				        // Example: 87.5 becomes 100, the model gets 0.5 and the draw view pitch
				        // becomes 0.
				        threshold = incrementThreshold(threshold, 12.5f);
				
				        statusMessage = "percentThreshold=" + threshold + " ==> getValueThreshold()=" + getValueThreshold2(true);
				        Log.i("ActivityCamera", statusMessage);
				
				        thresholdModel.setThreshold(getValueThreshold2(true));
				        drawView.pitch = invertThreshold(threshold);
		                soundPlayer.playDown();	  
                    }
                    else
                    {
                        soundPlayer.playClick();
                    }
                }
              }
    });

  	
  	plusButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (cameraOn)
                {
                    // This button lowers the threshold; at 0 it only plays a click.
                    if (threshold > 0.0f)
                    {
				        // Example: 100 becomes 87.5, the model gets 1.0625 and the draw view pitch
				        // becomes 12.5.
				        threshold = decrementThreshold(threshold, 12.5f);
				        statusMessage = "percentThreshold=" + threshold + " ==> getValueThreshold()=" + getValueThreshold2(true);
				        Log.i("ActivityCamera", statusMessage);
				
				        thresholdModel.setThreshold(getValueThreshold2(true));
				        drawView.pitch = invertThreshold(threshold);
		                soundPlayer.playUp();	  
                    }
                    else
                    {
                        soundPlayer.playClick();
                    }
                }
              }
    });

  	
  	switchCameraButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (cameraOn)
                {
		          // Switch to the next available camera
		          cameraHolder.switchCamera();
				
		      	  Camera.CameraInfo info = new Camera.CameraInfo();
		          Camera.getCameraInfo(cameraHolder.cameraId, info);
		          boolean isFrontFacingCam = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
			
                    if (cameraHolder != null)
                    {
                        // Flash is reapplied only on a back-facing camera; on a front camera
                        // flashOn keeps its value for the next switch or resume.
                        if (!isFrontFacingCam)
                        {
                            if (flashOn)
                            {
                            cameraHolder.setFlash(flashOn);						
                            }
                        }
                    }
				
		          switchCameraButton.setActivado(isFrontFacingCam);
		
		          soundPlayer.playBuzz();
                }
              }
    });

  	
  	osdButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (cameraOn)
                {
                    // Toggles only in sketch mode, but setOsd below runs on every click and
                    // re-sends the current value.
                    osdOn = !osdOn;
                    osdButton.setActivado(osdOn);
                    soundPlayer.playBuzz();
                }
                drawView.setOsd(osdOn);
              }
    });
  	
  	wbButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (cameraOn)
                {
                    // wbOn changes only the button state; the call below re-sends the overlay
                    // state, not wbOn.
                    wbOn = !wbOn;
                    wbButton.setActivado(wbOn);
                    soundPlayer.playBuzz();
                }
                drawView.setOsd(osdOn);
              }
    });
  }

  @Override
  public void onBackPressed() {
    // With a ready interstitial, back shows the ad and exitOnClose makes its close callback finish
    // the activity.
    if (InterstitialAdManager.isAdEnabled(this) && adManager != null &&
        adManager.isLoaded() && adManager.isReady()) {
      exitOnClose = true;
      adManager.show();
    } else {
      super.onBackPressed();
    }
  }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
      super.onCreate(savedInstanceState);

      // The screen is locked to portrait, so picture rotation comes from the orientation listener
      // instead of screen rotation.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                           WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(R.layout.activity_camera2_v2);

      FirebaseAnalytics.getInstance(this);
            
      if (InterstitialAdManager.isAdEnabled(this)) {
        InterstitialAdManager.initAds(getBaseContext());
        adManager = new InterstitialAdManager(this, AdConstants.interstitialAdUnitId, false);
        adManager.setListener(this);
        adContainer = findViewById(R.id.ad_view_container);
        // Posted so the banner is built after onCreate finishes, with the container already
        // inflated.
        adContainer.post(new Runnable() {
                @Override public void run() {
                    loadAd();
                }
        });
      }

      //Desactivamos salvapantallas
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                           WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      
      ActivityCamera.packageName = getApplicationContext().getPackageName();
      // Must be set before loadSettings here and before any saveSettings in onPause.
      this.preferences = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
      
      //Obtenemos las preferencias ------------------------
      loadSettings();
      
      orientationListener = new OrientationListener(this);
      
      // Enabled only when the sensor is available; onResume enables it again on each resume.
      if (orientationListener.canDetectOrientation())
      {
    	  orientationListener.enable();
      }

      this.drawView = findViewById(R.id.drawView1);
      // Needs drawView from the line above, and pushes on, overlay and pitch state into it.
      initPreviewState();
      

      this.thresholdModel = new ThresholdModel();
      cameraSource = thresholdModel;
      thresholdController = new SketchStub(thresholdModel);
      // The saver shares the threshold model as its source and draws through the GL view.
      imageSaver = new ImageSaver(this, cameraSource);
      this.glView = findViewById(R.id.surfaceView);
      imageSaver.attachView(glView);
      cameraHelper = new CameraHelper(this);
      cameraHolder = new CameraHolder();
  	
      // Runs after cameraHolder is created, since it reads cameraId; updateButtonVisibility then
      // hides the camera-only buttons because cameraOn is false.
      initButtons();
      updateButtonVisibility();
  	
      setupClickListeners();
	  
      initDeviceStateMonitor();
  	
      // Both the orientation sensor and the sound player are handed to the device monitor, which
      // must already exist.
      orientationSensor = new OrientationSensor(this, deviceStateMonitor);
      deviceStateMonitor.setWifiStatus(orientationSensor);
      soundPlayer = new SoundPlayer(this);
      deviceStateMonitor.setSettingsListener(soundPlayer);

      statusMessage = "primeravez=" + firstRun + ",  numejecuciones=" + runCount;
      Log.d("ActivityCamera", statusMessage);
  	
      if (firstRun)
      {
      	// Example: a stored count of 2 becomes 3 here, and onStart, running after onCreate, then
      	// offers the rating dialog.
      	runCount++;
    	firstRun = false;
      }
  	
  }

  /**
   * Called as part of the activity lifecycle.
   */
  @Override
  protected void onPause()
  {

      statusMessage = "onPause -> fromPreviousActivity=" + fromPreviousActivity;
      Log.d("ActivityCamera", statusMessage);

      // Marks the interstitial manager inactive while the screen is hidden.
      if (InterstitialAdManager.isAdEnabled(this) && adManager != null) {
        adManager.setActive(false);
      }

      if (fromPreviousActivity)
      {
          fromPreviousActivity = false;
      }

 	  if (running)
 	  {
    	  statusMessage = "ciclo Stop ...";
    	  Log.d("ActivityCamera", statusMessage);
        
    	  // The tick thread must end before the camera and sensors it reports on are paused.
    	  stopThread();
                  
      if (InterstitialAdManager.isAdEnabled(this) && adView != null) {
            adView.pause();
      }

	  if (orientationSensor != null)
	  {
	     orientationSensor.pause();
	  }

	  if (soundPlayer != null)
	  {	                                                         
	     soundPlayer.pause();   
	  } 

	// Releases the camera on every pause; onResume reopens the same cameraId.
	cameraHolder.close();

	  }

	  orientationListener.disable();

 	  // Settings are saved on every pause, so run count and rated flag persist even if the process
 	  // is killed afterward.
 	  saveSettings();

	  super.onPause();
   }

  /**
   * Forwards seek bar changes to the threshold controller.
   */
	@Override
	public void onProgressChanged(SeekBar sb, int val, boolean originateFromUser) 
	{
    // Forwards only the progress value; start and stop of tracking are ignored.
    if (thresholdController != null) {
      thresholdController.handle(val);
    }
	}

	@Override
	public void onStartTrackingTouch(SeekBar sb) 
	{ 		
	}

	@Override
	public void onStopTrackingTouch(SeekBar sb) 
	{
	}

  /**
   * Handles the result of a runtime permission request.
   */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		// Codes 1 and 2 come from requestPermission; results are only logged, and nothing retries
		// the camera start here.
		switch (requestCode) 
		{
		    case 1: 
		    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
		    {
		        // Permission Granted 
		        Log.e("value", "Permission Granted, Now you can use local drive .");
		    } 
		    else 
		    {
		        // Permission Denied 
		        Log.e("value", "Permission Denied, You cannot use local drive .");				 
		    }  
		    break;
		    
		    case 2:
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
	        {
		        // Permission Granted 
	            statusMessage = "Permission Granted, Now you can use CAMERA .";
	            Log.e("ActivityCamera", statusMessage);
	        }
	        else
	        {
		        // Permission Denied 
	            statusMessage = "Permission Denied, You cannot use local CAMERA .";
	            Log.e("ActivityCamera", statusMessage);
	        }	
	        
	        break;
	        
		    default: 
		    break; 
		} 
	}

  /**
   * Called as part of the activity lifecycle.
   */
  @Override
  protected void onResume()
  {  		
    super.onResume();

    // Enabled without the capability check done in onCreate.
    orientationListener.enable();

    statusMessage = "onResume -> fromPreviousActivity=" + fromPreviousActivity;
    Log.d("ActivityCamera", statusMessage);

    if (InterstitialAdManager.isAdEnabled(this) && adManager != null) {
        adManager.setActive(true);
    }

    notifyAdResume();

    // Everything stopped in onPause is restarted only with camera permission.
    if (checkCameraPermission())
    {
    	
        statusMessage = "ciclo Start ...";
    	Log.d("ActivityCamera", statusMessage);

        running = true;
        startThread();
        
        if (orientationSensor != null)
        {
        	orientationSensor.resume();
        }
        
        if (soundPlayer != null)
        {
            soundPlayer.resume();
        }
        
        if (deviceStateMonitor != null && drawView != null)
        {
            // Gives the monitor the draw view again on every resume.
            deviceStateMonitor.setDrawView(drawView);
        }

        if (InterstitialAdManager.isAdEnabled(this) && adView != null) {
            adView.resume();
        }

            // Reopens the camera, configures the saver, then reapplies a flash that was on before
            // the pause.
            cameraHolder.restart();
    	
    }
    else 
    {
        // With running false, the next onPause skips the teardown for a start that never happened.
        running = false;
    	requestPermission(true, true, Manifest.permission.CAMERA);
    }
    
  }

    @Override
    public void onStart() {
        super.onStart();

        // Cleared so a stale value from an earlier back press cannot finish the activity after a
        // gallery ad.
        exitOnClose = false;

        // Is time to show dialog?
        if (!rated && runCount % 3 == 0 && checkCameraPermission()) {
            // Shown when not rated, the run count is a multiple of 3 (including 0) and camera
            // permission is granted.
            showRatingDialog();
        }
    }

  /**
   * Handles touch events used for camera focus.
   */
  @Override
  public boolean onTouchEvent (MotionEvent event)
  {
  	// Each touch event reaching the activity, including moves, starts an autofocus pass while
  	// sketch mode is on.
  	if (cameraOn && cameraHolder != null)
  	{
		cameraHolder.focusCamera();			
  	}
  	return super.onTouchEvent(event);
  }
  
  /**
   * Loads persisted application settings.
   */
  void  loadSettings()
  {
    // Defaults are 0 runs and not rated when the keys are missing.
    runCount = preferences.getInt("numejecuciones", 0);
    rated = preferences.getBoolean("evaluada", false);
    statusMessage = "N\u00BA Ejecuciones=" + runCount + ", Evaluada=" + rated;		
    Log.d("ActivityCamera", statusMessage);
  }
  
    /**
     * Dialog that explains why a permission is needed and requests it.
     */
    private class PermissionDialog extends AlertDialog.Builder {
      /**
       * Builds the explanation dialog; the positive button issues the system request with the
       * given code, the negative button just closes it.
       */
      public PermissionDialog(final Context context, final String title, final String message, final String permission, final int requestCode) {
        super(context);
        setTitle(title);
        setMessage(message);
        setPositiveButton(R.string.si_etiqueta, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            // Form request here
            ActivityCompat.requestPermissions(ActivityCamera.this, new String [] { permission }, requestCode);
          }
        });
        setNegativeButton(R.string.no_etiqueta, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            // Cancel button handled here. Dismiss the dialog and carry on
          }
        });
      }

    }

    /**
     * Owns the open camera and its preview, flash and focus settings.
     */
    private class CameraHolder {
        /**
         * Null while no camera is open; close and release set it back to null.
         */
        private Camera camera;
        /**
         * Index among the device cameras; it survives close and restart, so a resume reopens the
         * same camera.
         */
        private int cameraId = 0;

        private void focusCamera() {
            if (camera != null) {
                // The focusing sound plays before the result is known; the beep and draw view flag
                // follow only on success.
                soundPlayer.playFocusing();
                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                soundPlayer.playFocusBeep();
                                drawView.setInEnfoque(true);

                            }
                        }
                    });
                } catch (Exception oops) {
                    oops.printStackTrace();
                }
            }
        }

        /**
         * Returns null when opening throws, leaving the holder without a camera.
         */
        private Camera openCamera(int id) {
            Camera camera = null;
            try {
                camera = cameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return camera;
        }

        private void releaseCamera() {
            if (camera != null) {
                // The preview callback is cleared before release, and null afterward makes a
                // second call do nothing.
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }

        /**
         * Opens the camera, applies zoom and focus, then hands camera, display rotation and
         * mirroring to the image saver.
         */
        private void startPreview(int camera_id) {
            camera = openCamera(camera_id);
            // openCamera returns null on failure, and then no preview starts.
            if (camera == null) return;
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                if (parameters.isZoomSupported()) {
                    float maxzoom = parameters.getMaxZoom();
                    if (maxzoom >= 2.0f) {
                        // Zoom takes an index; with at least 2 steps the index is set to 2.
                        parameters.setZoom((int) Math.min(2.0f, maxzoom));
                    }
                }
                // Auto focus mode is set only when supported, which focusCamera's autoFocus calls
                // rely on.
                if (parameters.getSupportedFocusModes() != null) {
                    if (parameters.getSupportedFocusModes().contains(
                            Camera.Parameters.FOCUS_MODE_AUTO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                }
                camera.setParameters(parameters);
            }

            final int displayRotation = cameraHelper.getDisplayOrientation(ActivityCamera.this, cameraId);
            CameraHelper.CameraOrientation cameraInfo =
                    new CameraHelper.CameraOrientation();
            cameraHelper.readCameraInfo(cameraId, cameraInfo);
            // Front cameras are mirrored in what the saver shows and saves.
            final boolean mirror = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            Log.i("ActivityCamera", "mCameraHelper.getCameraDisplayOrientation=" + displayRotation);
            imageSaver.configure(camera, displayRotation, mirror, false);

        }

        /**
         * Applies FLASH_MODE_ON or FLASH_MODE_OFF only when the camera lists it, then restarts the
         * preview; otherwise nothing changes.
         */
        void setFlash(boolean on) {
            if (camera != null) {
                Camera.Parameters params = camera.getParameters();
                if (params != null) {
                    final List<String> flashModes = params.getSupportedFlashModes();
                    if (on) {
                        if (flashModes != null) {
                            if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                                params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                                camera.setParameters(params);
                                camera.startPreview();
                            }
                        } else {
                            Log.d("ActivityCamera", "Camera is null.");
                        }
                    } else {
                        // Turn the flash off
                        if (flashModes != null) {
                            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                camera.setParameters(params);
                                camera.startPreview();
                            }
                        }
                    }
                }
            }
        }

        public void close() {
            releaseCamera();
        }

        /**
         * Called from onResume after close; button state is refreshed even if the camera fails to
         * open.
         */
        public void restart() {
            startPreview(cameraId);
            flashButton.setActivado(flashOn);
            if (cameraHolder != null) {
                if (flashOn) {
                    cameraHolder.setFlash(flashOn);
                }
            }
        }

        public void switchCamera() {
            releaseCamera();
            // Cycles through all cameras: with two, the id goes 0, 1, 0.
            cameraId = (cameraId + 1) % cameraHelper.getCameraCount();
            startPreview(cameraId);
        }
    }
	  
  /**
   * Linearly maps a percentage onto the range from a to b.
   */
  float lerp(float p, float a, float b)
  {
  	  // p 0 gives a, p 100 gives b; with 0.5 and 5.0, p 50 gives 2.75.
  	  return a + p/100.0f*(b-a);
  }

  /**
   * Copies the current on, overlay and pitch values into the draw view at startup.
   */
  void initPreviewState() {
    drawView.setEncendido(cameraOn);
    drawView.setOsd(osdOn);
    drawView.pitch = invertThreshold(threshold);
  }

  float invertThreshold(float value)
  {
  	  // Turns the threshold into the draw view pitch: 87.5 gives 12.5.
  	  return 100.0f - value;
  }
	  
  /**
   * Replaces any previous banner in the container and sizes it for the current width.
   */
  void loadAd() {
    if (!InterstitialAdManager.isAdEnabled(this))
        return;
    adView = new AdView(this);
    adView.setAdUnitId(AdConstants.bannerAdUnitId);

    adContainer.removeAllViews();
    adContainer.addView(adView);

        // Set the adaptive ad size on the ad view.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
  }

  /**
   * Tells the interstitial manager the app is in the foreground, used on resume and before the
   * ad-free gallery path.
   */
  void notifyAdResume() {
    if (InterstitialAdManager.isAdEnabled(this) && adManager != null) {
        adManager.setForeground(true);
    }
  }

  @Override
  public void onAdOpened() {
  }

    
  /**
   * Static, so the captured bitmap outlives the instance until the save callback frees it.
   */
  static Bitmap lastBitmap;
  /**
   * Static shutter lock shared by all instances; cleared in takePicture and set again after saving
   * or on a failed capture.
   */
  static boolean readyToCapture = true;
}
