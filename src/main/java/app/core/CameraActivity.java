/*
 * Runs a full-screen camera that previews onto a SurfaceView, focuses and meters where the user
 * taps, takes a JPEG, rotates it and writes it to a path from the intent (or a timestamped file
 * under external storage), then shows confirm and retake controls; confirming returns the path
 * with RESULT_OK. Control moves through two shared integers: previewState (1 previewing, 2 capture
 * in progress) and focusState (0 idle, 1 focusing after a tap, 2 focusing with the shutter
 * waiting, 3 focused, 4 focus failed). The camera and UI callbacks read and change these integers.
 * MainHandler handles delayed work by message number, and CameraHolder opens and closes the
 * device. onCreate opens the camera on a worker thread and waits for it, surfaceChanged attaches
 * the real surface, and onPause releases the camera so onResume reopens it.
 */
package app.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverix.hqdapp.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraActivity extends Activity implements View.OnClickListener,SurfaceHolder.Callback,ShutterButton.OnShutterButtonListener{

	/**
	 * Registered by startPreview as the camera's error callback; its onError takes no action for
	 * any error code.
	 */
	static final class CameraErrorListener implements Camera.ErrorCallback {

		@Override
	    public final void onError(int error, Camera camera) {
	    }
	} 

	/**
	 * Message numbers: 2 starts the orientation listener once, 3 restarts the preview and records
	 * capture duration, 4 clears the keep-screen-on flag, 5 applies the pendingCapture bits once
	 * the camera is idle, 6 cancels a tap focus. Built as a field initializer while the activity
	 * is constructed, so it runs on the main looper.
	 */
	final class MainHandler extends Handler {
		@Override
		 public final void handleMessage(Message message) {
		        switch (message.what) {
		            case 2:
		                // Only the first message 2 creates the listener; later calls from onResume
		                // and surfaceChanged re-enable the existing one through the
		                // orientationEnabled branch.
		                if (!orientationEnabled) {
		                    CameraActivity.this.orientationListener = new RotationListener(CameraActivity.this);
		                    CameraActivity.this.orientationListener.enable();
		                    prepareToneAndZoom();
		                    // The tap listener starts autofocus only while focusTimeout is above
		                    // zero, so this assignment is what turns tap-to-focus on.
		                    focusTimeout = 246579200;
		                    orientationEnabled = true;
		                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
		                        @Override
		                        public final boolean queueIdle() {
		                            return false;
		                        }
		                    });
		                }
		                return;

		            case 3:
		                CameraActivity.this.startPreviewSafely();
		                // A nonzero captureStartTime was stamped in onPictureTaken; the difference
		                // is kept in captureDuration and the stamp is cleared so it is counted
		                // once.
		                if (CameraActivity.this.captureStartTime != 0L) {
		                    long l1 = System.currentTimeMillis();
		                    captureDuration = l1 - CameraActivity.this.captureStartTime;
		                    CameraActivity.this.captureStartTime = 0L;
		                }
		                return;
		        	case 4:
		        		getWindow().clearFlags(128);
		        		break;
		            case 5:
		                pendingCapture = pendingCapture;
		                // With no open camera the pending bits are dropped instead of retried.
		                if (camera == null) {
		                	pendingCapture = 0;
		                    break;
		                }
		                // Bits are applied only while previewing with no focus running; otherwise
		                // the check repeats after one second, and hasMessages keeps at most one
		                // retry queued.
		                if (previewState == 1 && focusState == 0){
		                    applyParameters(pendingCapture);
		                    pendingCapture = 0;
		                } else if (!handler.hasMessages(5)) {
		                    handler.sendEmptyMessageDelayed(5, 1000L);
		                }
		                break;
		            case 6:
		                // Posted by the tap listener 3 or 4 seconds after a tap, so a focus result
		                // stays on screen only for that long.
		                cancelAutoFocus();
		                break;
		        }
		    }
		    
        private MainHandler(){
        	super();
        }
	}
		
	/**
	 * Created anew in each onResume and set to null in onPause, so capture requests only arrive
	 * between those two calls.
	 */
	final class PictureTaker{

	    public final void requestCapture() {
	        // Setting previewState to 2 blocks a second press until startPreview resets it to 1.
	        if (paused || previewState == 2) {
	            return;
	        } else{
	        	previewState = 2;
			}
	        PictureTaker pictureTaker = CameraActivity.this.pictureTaker;
	        Camera camera = pictureTaker.getActivity().camera;
	        if (camera != null )
	        	pictureTaker.takePicture();
	    }

	    private void takePicture(){
	        boolean flag;
	        int i;
	        // Computes the JPEG rotation from the sensor mounting and the device orientation: a
	        // front sensor subtracts, a back sensor adds. Back sensor 90 with device 270 gives (90
	        // + 270) % 360 = 0; front sensor 270 with device 90 gives (270 - 90 + 360) % 360 =
	        // 180.
	        if (CameraActivity.this.orientation == -1){
	        	flag = false;
	        	i = 0;
	        } else {
	            Camera.CameraInfo camerainfo = CameraHolder.getInstance().cameraInfos[CameraActivity.this.cameraId];
	            boolean flag2;
	            int k;
	            if (camerainfo.facing == 1){
	            	flag2 = true;
	                k = camerainfo.orientation - CameraActivity.this.orientation + 360;
	            } else{
	            	flag2 = false;
	                k = camerainfo.orientation + CameraActivity.this.orientation;
	            }
	            flag = flag2;
	            i = k % 360;
	        }
	        CameraActivity activity = getActivity();

	        // Pushes the cached parameters before capture; a failure is only logged and the
	        // picture is still taken.
	        try{
	            activity.camera.setParameters(activity.cameraParameters);
	        } catch (Exception exception) {
	        	LogUtil2.error("CameraActivity", exception);
	        }
	        // Only the JPEG callback is given; the shutter callback resets focusState to idle at
	        // the moment of exposure.
	        activity.camera.takePicture(shutterCallback, null,
	        		null, new PictureListener());
	        // The camera stops its preview as part of takePicture, so the flag is cleared here to
	        // match.
	        previewing = false;
	    }

	    private CameraActivity  getActivity(){
	        return CameraActivity.this;
	    }

	    private PictureTaker(){
	    	super();
	    }
	}
		
	/**
	 * Handles the result of camera.autoFocus. In state 2 the shutter was pressed during focusing,
	 * so the result is recorded and the capture starts at once. In state 1 the focus came from a
	 * tap, so the result is recorded and a beep plays. Any other state, such as 0 after a cancel,
	 * is left unchanged.
	 */
	final class AutoFocusListener implements Camera.AutoFocusCallback{

		@Override
	    public final void onAutoFocus(boolean flag, Camera camera){
	        // focusDuration covers the time from the tap that set autoFocusRequestTime to this
	        // callback.
	        focusEndTime = System.currentTimeMillis();
	        focusDuration = focusEndTime - autoFocusRequestTime;
	        if (focusState == 2){
	            if (flag){
	                focusState = 3;
	            } else{
	            	focusState = 4;
	            }
	            pictureTaker.requestCapture();
	        } else if (focusState == 1){
	            ToneGenerator tonegenerator = toneGenerator;
	            // toneGenerator is null when its constructor failed or after onPause, and then no
	            // beep plays.
	            if (tonegenerator != null)
	            	tonegenerator.startTone(28);
	            if (flag){
	                focusState = 3;
	            } else{
	                focusState = 4;
	            }
	        } else{
	            int i = focusState;
	        }
	        updateFocusIndicator();
	    }
		private CameraActivity activity;

	    private AutoFocusListener(){
	        super();
	        activity = CameraActivity.this;
		}	
	}

	/**
	 * Receives the JPEG bytes, saves them through saveJpeg and switches the layouts to match the
	 * outcome.
	 */
	final class PictureListener implements Camera.PictureCallback{
		private CameraActivity activity;

	    public PictureListener(){
	        activity = CameraActivity.this;
		}
		@Override
		public final void onPictureTaken(byte abyte0[], Camera camera){
	        // After onPause the camera has already been released, so the data is dropped.
	        if (paused)
	            return;
	        // Stamp read and cleared by message 3 in MainHandler.
	        captureStartTime = System.currentTimeMillis();
	        activity.camera.stopPreview();
	        CameraActivity cameraactivity = activity;
	        PictureTaker pictureTaker = cameraactivity.pictureTaker;
	        // On success the confirm and retake layout replaces the preview controls; on failure
	        // the preview restarts, its controls return and a toast reports the failure.
	        if (pictureTaker.getActivity().saveJpeg(pictureTaker.getActivity().imagePath, abyte0)){
	        	activity.FinishPicture();
	        } else {
	        	activity.startPreviewSafely();
	        	activity.RestarePreview();
	        	LinkedHashSetFactory.showToast(activity, "照片保存失败");
	        }
	        focusTimeout = 246579200;
	    }
	}
	
	/**
	 * Registered in onCreate for a custom broadcast action and unregistered in onDestroy;
	 * receiving that broadcast closes the camera screen.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			CameraActivity.this.finish();
		}
	};

	/**
	 * Number of cameras reported by CameraHolder; a value of 1 disables switching.
	 */
	private int cameraCount;
	/**
	 * Null whenever the device is released; startPreview opens it lazily through CameraHolder, and
	 * every release goes through CameraHolder.close.
	 */
	Camera camera;
	/**
	 * Cached copy of the driver parameters. Edits take effect only after camera.setParameters, and
	 * applyParameters reloads the cache from the driver before changing it.
	 */
	Camera.Parameters cameraParameters;
	CameraFrameLayout frameLayout;
	RotateImageView cameraSwitchButton;
	RelativeLayout previewLayout;
	RotateImageView previewCancelButton;
	ShutterButton shutterButton;
	RelativeLayout shutterLayout;
	RelativeLayout shutterIconLayout;
	RotateImageView shutterOkImage;
	RotateImageView shutterReviewButton;
	RotateImageView shutterCancelButton;
	RelativeLayout shutterTextLayout;
	TextView shutterOkText;
	TextView shutterReviewText;
	TextView shutterCancelText;

	private final ShutterListener shutterCallback = new ShutterListener();
	final AutoFocusListener autoFocusCallback = new AutoFocusListener();

	   
    /**
     * Resets focus to idle when the shutter fires, so the focus indicator clears during capture.
     */
    final class ShutterListener implements Camera.ShutterCallback{

		@Override
	    public final void onShutter(){
	        focusState = 0;
	        updateFocusIndicator();
	    }
	    private CameraActivity activity;
	    ShutterListener(){
	        super();
	        activity = CameraActivity.this;
	    }
	}
	
	/**
	 * Snaps the sensor angle to a right angle, adds the display rotation and rotates every
	 * on-screen button only when that sum changes. A raw reading of 100 on a display at rotation 0
	 * gives 90 + 0 = 90. The sum can reach 540 and is passed to setDegree as it is.
	 */
	final class RotationListener extends OrientationEventListener{
		
		@Override
	    public final void onOrientationChanged(int i){
	        // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device lies
	        // flat; the last orientation is kept.
	        if (i == -1)
	            return;
	        orientation = CameraActivity.snapToRightAngle(i);
	        int j = orientation + CameraActivity.getDisplayRotation(activity);
	        if (displayRotation != j) {
	            displayRotation = j;  	
	            cameraSwitchButton.setDegree(displayRotation);
	            shutterReviewButton.setDegree(displayRotation);
	            shutterCancelButton.setDegree(displayRotation);
	            shutterOkImage.setDegree(displayRotation);
	            previewCancelButton.setDegree(displayRotation);
	            shutterButton.setDegree(displayRotation);
	        }
	    }
	    private CameraActivity activity;

	    public RotationListener(CameraActivity camera) {
	        super(camera);
	        activity = CameraActivity.this;
	    }
	}
	
	/**
	 * Mirrors each zoom step into zoomIndex and the cached parameters. When a smooth zoom reports
	 * that it has stopped while zoomState is nonzero, it zooms back to 0 and holds zoomState at 1
	 * until index 0 is reached.
	 */
	final class ZoomChangeListener implements Camera.OnZoomChangeListener{

		@Override
	    public final void onZoomChange(int i, boolean flag, Camera camera){
	        activity.zoomIndex = i;
	        activity.cameraParameters.setZoom(i);
	        if (flag && zoomState != 0) {
	        	if(i != 0) {
	        		activity.camera.startSmoothZoom(0);
	        		zoomState = 1;
	        	} else {
	        		zoomState = 0;
	        	}
	        }
	    }
	    private CameraActivity activity;

	    private ZoomChangeListener(){
	        super();
	        activity = CameraActivity.this;
	    }
	}
	
	
	/**
	 * True after the first message 2 has created orientationListener; after that the listener is
	 * re-enabled instead of created again.
	 */
	private boolean orientationEnabled;
	private int zoomIndex;
	private int zoomState;
	private int orientation;
	/**
	 * Single-entry list that every tap reuses, weight 1; its rect is rewritten in place by
	 * computeFocusRect.
	 */
	ArrayList focusAreas;
	/**
	 * Single metering area with weight 1000, sized 1.5 times the focus area.
	 */
	ArrayList meteringAreas;
	private int displayRotation;
	private int cameraDisplayOrientation;
	long autoFocusRequestTime;
	private long focusEndTime;
	private long captureStartTime;
	private final ZoomChangeListener zoomListener = new ZoomChangeListener();
	private final CameraErrorListener errorCallback = new CameraErrorListener();
	private ImageView osdImage;
	final MainHandler handler = new MainHandler();

	boolean previewing;
	int previewState = 1;
	/**
	 * Must be above zero for a tap to start autofocus; set to the same positive value wherever the
	 * orientation listener is enabled.
	 */
	int focusTimeout;
	/**
	 * Maps preview pixels to driver focus coordinates; rebuilt by updateFocusMatrix after each
	 * preview-size change.
	 */
	private Matrix focusInverseMatrix;
	private RotationListener orientationListener;

	private SurfaceView previewSurface;
	private SurfaceHolder surfaceHolder;
	private CustomView focusRect;
	private LinearLayout switchLayout;
	private LinearLayout controlLayout;
	private ToneGenerator toneGenerator;
	private int maxZoom;
	/**
	 * Bit mask that message 5 passes to applyParameters.
	 */
	private int pendingCapture;
	/**
	 * Written by the init thread and read on the main thread after the join in onCreate; it also
	 * stops onResume from retrying the preview.
	 */
	private boolean initFailed;
	private PictureTaker pictureTaker;
	private int cameraId;
	private boolean paused;
	private String focusMode;
	private int focusState;
    public long focusDuration;
    public long captureDuration;
    
	private final BroadcastReceiver mediaReceiver = new BroadcastReceiver(){

		@Override
	    public final void onReceive(Context context, Intent intent){
	        String s = intent.getAction();
	        if (s.equals("android.intent.action.MEDIA_MOUNTED") || s.equals("android.intent.action.MEDIA_UNMOUNTED") || s.equals("android.intent.action.MEDIA_CHECKING")) {
	            focusTimeout = 246579200;
	        } else if (s.equals("android.intent.action.MEDIA_SCANNER_FINISHED")) {
	            focusTimeout = 246579200;
	        }
	    }

	};

	/**
	 * Output file for the JPEG; the intent extra "image_path" wins, else onCreate builds a
	 * timestamped name.
	 */
	private String imagePath = null;
	private int cameraType = 0;
	/**
	 * Confirm returns the image path only while this equals RESULT_OK.
	 */
	private int resultCode = Activity.RESULT_OK;
	
	/**
	 * applyParameters bits: CAPTURE_BIT selects the highest preview frame rate, FLASH_BIT
	 * reapplies zoomIndex and 4 runs configureCamera. Passing -1 sets all three.
	 */
	private static final int CAPTURE_BIT = 1;
	private static final int FLASH_BIT = 2;
	
	/**
	 * Tap focus needs at least one driver focus area and "auto" among the focus modes; a null mode
	 * list counts as unsupported.
	 */
	public static boolean supportsFocusArea(Camera.Parameters parameters) {
        if ((parameters.getMaxNumFocusAreas() <= 0)) {
            return false;
        }
        List list = parameters.getSupportedFocusModes();
        return list != null && list.indexOf("auto") >= 0;
    }
	
	/**
	 * The driver is asked to cancel only when no capture runs and a focus is in progress or done.
	 * The state is not reset in state 2, so a shutter press waiting on focus still leads to a
	 * capture.
	 */
	final void cancelAutoFocus(){
        if(previewState != 2 && (focusState == 1 || focusState == 3 || focusState == 4))
            camera.cancelAutoFocus();
        if(focusState != 2){
            focusState = 0;
            updateFocusIndicator();
        }
    }
	
	   /**
	    * Decodes, rotates by -90 degrees for a front camera and +90 for a back one, and writes an
	    * 80-quality JPEG to path. Returns false when the parent folder cannot be created or when
	    * any step throws, including a path with no parent. The stream is closed and the bitmaps
	    * are recycled in finally on every path.
	    */
	   private boolean saveJpeg(String path, byte[] data) {
	        float d = CameraHolder.getInstance().cameraInfos[cameraId].facing == 1 ? -90.0F : 90.0F;
	        Bitmap obj1 = null;
	        Bitmap obj = null;
	        BufferedOutputStream out = null;
	        try {
	            Camera.Size size = cameraParameters.getPictureSize();
	            Camera.Size size1 = cameraParameters.getPreviewSize();
	            Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
	            int k = display.getWidth();
	            int l = display.getHeight();
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
	            // With inScaled off, the density fields do not resize the decoded bitmap.
	            options.inDensity = 240;
	            options.inScaled = false;
	            // Halves each side when the picture has more than twice the preview's pixels:
	            // 4000x3000 = 12,000,000 against 1920x1080 doubled = 4,147,200 decodes at
	            // 2000x1500.
	            if(size.height * size.width > (size1.height * size1.width) << 1)
	                options.inSampleSize = 2;
	            obj1 = BitmapFactory.decodeByteArray(data, 0, data.length, options);
	            Matrix matrix = new Matrix();
	            matrix.reset();
	            matrix.setRotate(d);
	            // the rotated copy takes the place of the decoded bitmap
	            obj1 = obj = Bitmap.createBitmap(obj1, 0, 0, obj1.getWidth(), obj1.getHeight(), matrix, true);
	            File file = new File(path);
	            File parent = file.getParentFile();
	            if(!parent.exists() && !parent.mkdirs())
	                return false;
	            out = new BufferedOutputStream(new FileOutputStream(file));
	            obj1.compress(Bitmap.CompressFormat.JPEG, 80, out);
	            out.flush();
	            return true;
	        } catch(Exception exception) {
	            return false;
	        } finally {
	            if(out != null) {
	                try {
	                    out.close();
	                } catch(Exception exception1) {
	                }
	            }
	            if(obj != null)
	                obj.recycle();
	            if(obj1 != null)
	                obj1.recycle();
	        }
	    }
	   

	/**
	 * Rounds to the nearest right angle, with 45 rounding up: 44 gives 0, 45 gives 90, 314 gives
	 * 270, 315 gives 360 % 360 = 0.
	 */
	public static int snapToRightAngle(int i) {
        return (i + 45) / 90 * 90 % 360;
    }
	
	/**
	 * Converts the Surface.ROTATION_* constants 0 to 3 into degrees; any other value counts as 0.
	 */
	private static int getDisplayRotation(CameraActivity camera) {
        switch (camera.getWindowManager().getDefaultDisplay().getRotation()) {
        default:
            return 0;

        case 0:
            return 0;

        case 1:
            return 90;

        case 2:
            return 180;

        case 3:
            return 270;
        }
    }
	
	
	/**
	 * Shown after a successful save: hides the switch button and preview controls and shows the
	 * confirm and retake layout; RestarePreview reverses the three changes.
	 */
	void FinishPicture() {
	        cameraSwitchButton.setVisibility(View.GONE);
	        previewLayout.setVisibility(View.GONE);	
	        shutterLayout.setVisibility(View.VISIBLE);
	}
	
	void RestarePreview() {
		 cameraSwitchButton.setVisibility(View.VISIBLE);
	     previewLayout.setVisibility(View.VISIBLE);	
	     shutterLayout.setVisibility(View.GONE);
	}
	
	 /**
	  * Only an idle focusState (anything outside 1 to 4) changes the view, by clearing the
	  * indicator background; states 1 to 4 leave it as it is.
	  */
	 final void updateFocusIndicator(){
		if(focusRect == null)
            return;
        if(focusState != 1 && focusState != 2){
            if (focusState != 3 && focusState != 4){
        	    focusRect.setBackgroundDrawable(null);
            }
        }
    }
	
	
	/**
	 * Picks the picture size, grows the top and bottom bars to fill the screen area outside the
	 * preview, then picks a preview size with the picture's aspect ratio. It ends by setting JPEG
	 * quality on the cache and rebuilding the focus matrix.
	 */
	private void configureCamera() {
        configurePictureSize(cameraParameters);
        Camera.Size size2 = cameraParameters.getPictureSize();
		Display display2 = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		
		display2.getSize(point);
        int t = point.x;
        int t2 = point.y;
		
		// Half of the screen's extra height over its width, in pixels. At
		// 1080x1920, (1920 - 1080) / 2 = 420 px.
		int hlayout2 = (int)((t2-t)*1.0);
		int h2 = hlayout2 / 2;
		int r = h2;
		// The bars only grow. In landscape, where width exceeds height, r is negative and the
		// layouts keep their heights.
		if(r>switchLayout.getLayoutParams().height) {
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) switchLayout.getLayoutParams();
			lp.height = r;
			switchLayout.setLayoutParams(lp);
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
			lp2.height = r;
			controlLayout.setLayoutParams(lp2);
		}
        List<Camera.Size> list = cameraParameters.getSupportedPreviewSizes();
        int i = 0;
        Camera.Size size3 = null;
        for(int size4 = list.size(); i < size4; i++){
        	Camera.Size size = list.get(i);
        	int width = size.width;
        	int height = size.height;
        }
        double d = (double) size2.width / (double)size2.height;
        size3 = chooseSize(list, d);
        // The new size is sent to the driver and the cache is reloaded at once, because
        // updateFocusMatrix reads the preview size back from the driver through getPreviewSize.
        if(size3!= null && !cameraParameters.getPreviewSize().equals(size3)){
            cameraParameters.setPreviewSize(size3.width, size3.height);
            camera.setParameters(cameraParameters);
            cameraParameters = camera.getParameters();
        }
        // Set only on the cache; applyParameters sends it to the driver right after
        // configureCamera returns.
        cameraParameters.setJpegQuality(100);
        updateFocusMatrix();
    }
	
	private void configurePictureSize(Camera.Parameters parameters) {
        List<Camera.Size> list = parameters.getSupportedPictureSizes();
        if(list != null) {
        	Point point = new Point();
        	Display display = getWindowManager().getDefaultDisplay();
        	display.getSize(point);
            choosePictureSize(point, list, parameters);
        }
    }
	
	/**
	 * Among sizes whose width-to-height ratio is within 0.05 of d, returns the one whose height is
	 * closest to the shorter screen side. If no size matches the ratio, it returns the closest
	 * height of any ratio, and null for a null list. With d = 1.333 and a 1080x1920 screen,
	 * 1440x1080 (gap 0) beats 1280x960 (gap 120), and 1920x1080 (ratio 1.78) is excluded.
	 */
	private Camera.Size chooseSize(List<Camera.Size> list, double d) {
        Display display;
        if(list == null)
            return null;
        Camera.Size size = null;
        double d1 = Double.MAX_VALUE;
        display = getWindowManager().getDefaultDisplay();
        int i = Math.min(display.getHeight(), display.getWidth());
        // A zero or negative display size falls back to the display height from the window
        // service.
        if(i <= 0)
            i = ((WindowManager)getSystemService("window")).getDefaultDisplay().getHeight();
        for(Camera.Size size2 : list) {
            // The strict comparison keeps the earlier of two equally close sizes.
            if (!(Math.abs((double)size2.width / (double)size2.height - d) > 0.05D) && Math.abs(size2.height - i) < d1) {
                size = size2;
                d1 = Math.abs(size2.height - i);
            }
        }

        if (size != null) {
        	Camera.Size size3 = size;
        	int width = size3.width;
        	int height = size3.height;
        }

        if (size == null) {
            double d2 = Double.MAX_VALUE;
            for(Camera.Size size4 : list) {
                if(Math.abs(size4.height - i) < d2) {
                    size = size4;
                    d2 = Math.abs(size4.height - i);
                }
            }

        }
        return size;
    }
	 
    /**
     * Skips when the driver reports a zero preview side. Otherwise it builds the driver-to-preview
     * matrix and inverts it into focusInverseMatrix, which computeFocusRect uses to turn tap
     * pixels into driver coordinates.
     */
    private void updateFocusMatrix() {
        if (getPreviewSize().width == 0 || getPreviewSize().height == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        buildFocusMatrix(matrix, cameraDisplayOrientation, getPreviewSize().width,getPreviewSize().height);
        matrix.invert(focusInverseMatrix);
    }
    
    // Maps driver focus coordinates (-1000..1000) onto the preview size.
    private static void buildFocusMatrix(Matrix matrix, int i, int j, int k) {
        // Starts from identity. For a rotation of 90 and a 1920x1080 preview, driver point (1000,
        // 0) rotates to (0, 1000), scales to (0, 540) and shifts to (960, 1080).
        matrix.setScale(1.0f, 1.0f);
        matrix.postRotate(i);
        matrix.postScale((float) j / 2000f, (float) k / 2000f);
        matrix.postTranslate((float) j / 2.0f, (float) k / 2.0f);
    }
    
    /**
     * Re-reads the driver parameters on each call, so the result reflects any setParameters
     * already made; the camera must be open.
     */
    public final Camera.Size getPreviewSize(){
        Camera.Parameters parameters = camera.getParameters();
        Point point = new Point();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        return parameters.getPreviewSize();
    }
	
	/**
	 * Keeps only sizes with more pixels than the screen, takes the smallest 4:3 one (ratio within
	 * 0.05 of 1.333), else the smallest of another ratio, else the height closest to the shorter
	 * screen side. On a 1080x1920 screen (2,073,600 px), 2592x1944 beats 4000x3000, and 1920x1080
	 * is not strictly larger.
	 */
	private boolean choosePictureSize(Point point, List<Camera.Size> list, Camera.Parameters parameters) {
        int s = point.x;
        int s2 = point.y;
        for (Camera.Size size2 : list) {
        	int width = size2.width;
        	int height = size2.height;
        	if (size2.width == point.x) {
        		int height1 = size2.height;
        		int y1 = point.y;
        	}
        }
        
        Camera.Size obj2 = null;
        if (list != null) {
            Display display = getWindowManager().getDefaultDisplay();
            int i = Math.min(display.getHeight(), display.getWidth());
            if (i <= 0) {
                i = ((WindowManager) getSystemService("window"))
                        .getDefaultDisplay().getHeight();
            }
            ArrayList<Camera.Size> arraylist = new ArrayList<>();
            for (Camera.Size size1 : list) {
                if (size1.height * size1.width > point.x * point.y) {
                    arraylist.add(size1);
                }
            }

            // 4:3 sizes are preferred, any other ratio is the fallback
            Camera.Size obj1 = null;
            double d1 = Double.MAX_VALUE;
            double d2 = Double.MAX_VALUE;
            for (Camera.Size size2 : arraylist) {
		            if (Math.abs((double) size2.width / (double) size2.height - 1.3333333333333333D) > 0.05D) {
		                if (size2.height * size2.width < d1) {
		                	obj1 = size2;
		                    d1 = size2.width * obj1.height;
                	}
		                continue;
		            }
		            if (size2.height * size2.width < d2) {
		            	obj2 = size2;
		                d2 = size2.height * size2.width;
		            }
	        }

            if (obj2 == null) {
            	obj2 = obj1;
            }
            if (obj2 != null) {
            	Camera.Size size = obj2;
            	int i1 = size.width;
            	int j1 = size.height;
            }

            if (obj2 == null) {
                double d3 = Double.MAX_VALUE;
                for (Camera.Size size3 : list) {
                    if (Math.abs(size3.height - i) < d3) {
                    	obj2 = size3;
                        d3 = Math.abs(size3.height - i);
                    }
                }
            }
        }
        parameters.setPictureSize(obj2.width, obj2.height);
        return true;
    }


	
	/**
	 * Reloads the driver parameters first, so the bits work on the current driver state, then
	 * sends the result back. For example, i = 5 sets the frame rate and runs configureCamera but
	 * leaves the zoom unchanged.
	 */
	private void applyParameters(int i) {

        cameraParameters = camera.getParameters();
        if((i & CAPTURE_BIT) != 0) {
            List list = cameraParameters.getSupportedPreviewFrameRates();
            if(list != null) {
                // Picks the highest listed rate: [15, 24, 30] gives 30.
                Integer integer = (Integer)Collections.max(list);
                cameraParameters.setPreviewFrameRate(integer.intValue());
            }
        }
        if((i & FLASH_BIT) != 0 && cameraParameters.isZoomSupported())
            cameraParameters.setZoom(zoomIndex);
        if((i & 4) != 0)
            configureCamera();
        camera.setParameters(cameraParameters);
    }

	/**
	 * Returns without action while paused or finishing. Otherwise it opens the camera if needed,
	 * stops any running preview, attaches the surface, sets the orientation and full parameters,
	 * and starts the preview. Binding or start failures release the camera and become a
	 * RuntimeException, which startPreviewSafely does not catch.
	 */
	private void startPreview() throws CameraException{
		if (paused || isFinishing())
			return;
		if (CameraActivity.this.camera == null) {
			CameraActivity.this.camera = CameraHolder.getInstance().open(cameraId);
		}
		if (previewing) {
			if (CameraActivity.this.camera != null
					&& previewing) {
				CameraActivity.this.camera.stopPreview();
			}
			previewing = false;
			focusState = 0;
			updateFocusIndicator();
		}
		SurfaceHolder surfaceholder = CameraActivity.this.surfaceHolder;
		try {
			CameraActivity.this.camera.setPreviewDisplay(surfaceholder);
		} catch (Throwable t) {
			if (CameraActivity.this.camera != null) {
				CameraHolder.getInstance().close();
				CameraActivity.this.camera.setZoomChangeListener(null);
				CameraActivity.this.camera = null;
				CameraActivity.this.previewing = false;
			}
			throw new RuntimeException("setPreviewDisplay failed", t);
		}

		applyDisplayOrientation(this, cameraId, CameraActivity.this.camera);
		applyParameters(-1);
		CameraActivity.this.camera.setErrorCallback(errorCallback);
		try {
			CameraActivity.this.camera.startPreview();
		} catch (Throwable t) {
			if (CameraActivity.this.camera != null) {
				CameraHolder.getInstance().close();
				CameraActivity.this.camera.setZoomChangeListener(null);
				CameraActivity.this.camera = null;
				CameraActivity.this.previewing = false;
			}
			throw new RuntimeException("startPreview failed", t);
		}

		// Resetting previewState to 1 is what lets requestCapture run again after a picture.
		CameraActivity.this.previewing = true;
		CameraActivity.this.zoomState = 0;
		CameraActivity.this.previewState = 1;
	}
	
	/**
	 * Safe to call with no camera; it always leaves focus idle and the indicator cleared.
	 */
	private void stopPreview() {
        if(camera != null && previewing)
            camera.stopPreview();
        previewing = false;
        focusState = 0;
        updateFocusIndicator();
    }
	
	/**
	 * Display orientation for the preview. Back sensor 90 at display 0 gives (90 - 0 + 360) % 360
	 * = 90. Front sensor 270 at display 0 gives 270, mirrored to (360 - 270) % 360 = 90. The
	 * result is stored for the focus matrix.
	 */
	private void applyDisplayOrientation(CameraActivity camera,
			int cameraId2, Camera camera2) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId2, cameraInfo);
		int rotation = CameraActivity.getDisplayRotation(camera);
		int result;
		if (cameraInfo.facing == 1) {
			result = (cameraInfo.orientation + rotation) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (cameraInfo.orientation - rotation + 360) % 360;
		}
		cameraParameters = this.camera.getParameters();
		cameraParameters.set("orientation", "portrait");
		cameraParameters.set("rotation", 90);
		cameraDisplayOrientation = result;
		camera2.setDisplayOrientation(result);

	}
	
	/**
	 * Resolves the output path and the starting camera, binds the views and listeners, then opens
	 * the camera on a worker thread and blocks until it finishes.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (Build.VERSION.SDK_INT >= 14) {
			ViewConfiguration.get(this).hasPermanentMenuKey();
		}
		setContentView(R.layout.activity_camera_main);

		imagePath = getIntent().getStringExtra("image_path");
		if (imagePath == null) {
			File dir = new File(Environment.getExternalStorageDirectory(),
			"camera/pictures");
			if (!dir.exists())
				dir.mkdirs();
			// Names the file by the current millisecond and deletes any file already at that name.
			File file = new File(dir, String.valueOf(System.currentTimeMillis())
					+ ".jpg");
			if (file.exists())
				file.delete();
			imagePath = file.getAbsolutePath();
		}


		cameraType = getIntent().getIntExtra("camera_type", 0);
		int c = getIntent().getIntExtra("default_camera",0);
		// Values outside 1 to 4 become 0.
		if (cameraType <= 0 || cameraType > 4) {
			cameraType = 0;
		}
		
		registerReceiver(finishReceiver, new IntentFilter("KIIIYOUSELF"));
		cameraId=0;
		focusMode = "auto";
		cameraCount = CameraHolder.getInstance().numberOfCameras;
		if(cameraCount > 0) {
			for (int i = 0; i < cameraCount; i++) {
				// Takes the first camera whose facing (0 back, 1 front in Camera.CameraInfo)
				// matches the "default_camera" extra; if none matches, cameraId stays 0.
				if (CameraHolder.getInstance().cameraInfos[i].facing == c) {
					cameraId = i;
					break;
				}
			}
		}

		frameLayout = (CameraFrameLayout) findViewById(R.id.frame_layout);

		previewSurface = (SurfaceView) findViewById(R.id.camera_preview);
		focusRect = (CustomView) findViewById(R.id.focus_rectangle);
		osdImage = (ImageView) findViewById(R.id.osd_layout_image);
		focusInverseMatrix = new Matrix();
		
		osdImage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN starts focusing; every event is consumed. The raw screen
				// coordinates are used directly as preview coordinates.
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					return true;
				}
				try {
					final int x = (int) event.getRawX();
					final int y = (int) event.getRawY();
					// While the shutter waits on a running focus, taps are ignored so they do not
					// change the focus behind that capture.
					if (focusState == 2) {
						return true;
					}
					if (focusState == 1 || focusState == 3 || focusState == 4) {
						cancelAutoFocus();
					}
					
					if(getPreviewSize().width==0 || getPreviewSize().height==0)
						return true;
					
					if (supportsFocusArea(cameraParameters)){
						if(focusAreas == null){
							focusAreas = new ArrayList();
							focusAreas.add(new Camera.Area(new Rect(), 1));
						}
						// The focus area is one eighth of the longer preview side, and the
						// metering area below is 1.5 times that size.
						Camera.Area area = (Camera.Area)focusAreas.get(0);
						computeFocusRect(x, y,1.0f,area.rect);
					}
					boolean supportsFocusArea;
					if (cameraParameters.getMaxNumMeteringAreas() > 0)
						supportsFocusArea = true;
					else
						supportsFocusArea = false;
					if(supportsFocusArea) {
						if(meteringAreas == null) {
							meteringAreas = new ArrayList();
							meteringAreas.add(new Camera.Area(new Rect(), 1000));
                        }
						Camera.Area area = (Camera.Area)meteringAreas.get(0);
						computeFocusRect(x, y,1.5f,area.rect);
					}

					if (supportsFocusArea(cameraParameters) && focusAreas != null) {
						cameraParameters.setFocusAreas(focusAreas);
					}
					if (supportsFocusArea(cameraParameters)) {
						cameraParameters.setMeteringAreas(meteringAreas);
					}
					camera.setParameters(cameraParameters);
					if (supportsFocusArea(cameraParameters)) {
						// Autofocus starts only while previewing idle, focus idle and focusTimeout
						// positive; message 6 then cancels the focus 4 seconds later, or 3 seconds
						// later when focus areas are unsupported.
						if (previewState == 1 && focusState == 0
								&& previewing && focusTimeout > 0) {
							autoFocusRequestTime = System.currentTimeMillis();
							focusState = 1;
							updateFocusIndicator();
							camera.autoFocus(autoFocusCallback);
						}
						handler.sendEmptyMessageDelayed(6, 4000L);
					} else {
						handler.sendEmptyMessageDelayed(6, 3000L);
					}
				} catch (Exception e) {
					LogUtil2.error("CameraActivity", "聚焦失败!", e);
				}
				return true;
			}
		});
		switchLayout = (LinearLayout) findViewById(R.id.camera_switch_layout);
		controlLayout = (LinearLayout) findViewById(R.id.camera_control_layout);
		cameraSwitchButton = (RotateImageView) findViewById(R.id.camera_switch_button);
		cameraSwitchButton.setOnClickListener(this);

		previewLayout = (RelativeLayout) findViewById(R.id.camera_preview_layout);
		previewCancelButton = (RotateImageView) findViewById(R.id.camera_preview_cancel_button);
		previewCancelButton.setOnClickListener(this);
		
		shutterButton = (ShutterButton) findViewById(R.id.camera_preview_shutter_button);
		shutterButton.setOnShutterButtonListener(this);
		
		shutterLayout = (RelativeLayout) findViewById(R.id.camera_shutter_layout);
        shutterIconLayout = (RelativeLayout) findViewById(R.id.camera_shutter_icon_btn_layout);
        shutterIconLayout.setVisibility(View.GONE);
        shutterOkImage = (RotateImageView) findViewById(R.id.camera_shutter_ok_image);
        shutterOkImage.setOnClickListener(this);
        shutterReviewButton = (RotateImageView) findViewById(R.id.camera_shutter_review_button);
        shutterReviewButton.setOnClickListener(this);
        shutterCancelButton = (RotateImageView) findViewById(R.id.camera_shutter_cancel_button);
        shutterCancelButton.setOnClickListener(this);
        shutterTextLayout = (RelativeLayout) findViewById(R.id.camera_shutter_text_btn_layout);
        shutterTextLayout.setVisibility(View.VISIBLE);
        shutterOkText = (TextView) findViewById(R.id.camera_shutter_ok_text);
        shutterOkText.setOnClickListener(this);
        shutterReviewText = (TextView) findViewById(R.id.camera_shutter_review_text);
        shutterReviewText.setOnClickListener(this);
        shutterCancelText = (TextView) findViewById(R.id.camera_shutter_cancel_text);
        shutterCancelText.setOnClickListener(this);
		
		osdImage.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));

        // startPreview runs off the main thread. A CameraException ends in initFailed, except on
        // "eng" builds, where it is rethrown on the worker thread.
        Thread initThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try{
					initFailed = false;
					startPreview();
				} catch(final CameraException e) {
					if ("eng".equals(Build.TYPE)) {
						throw new RuntimeException(e);
					} else {
						initFailed = true;
					}
				}
			}
		});
        initThread.start();
        // surfaceChanged cannot run while the main thread is blocked in join below, so the first
        // startPreview sees a null holder and the real surface is attached later in
        // surfaceChanged.
        SurfaceHolder surfaceHolder = previewSurface.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		try {
			// join makes the worker's write to initFailed visible here.
			initThread.join();
			if(initFailed){
				showCameraError();
				return;
			}
		} catch (InterruptedException e) {
		} 
	}

	
	/**
	 * Modal error dialog; confirming closes it and finishes the activity.
	 */
	private void showCameraError() {
		MessageDialog2 dialog = new MessageDialog2(this, 1);
		dialog.setTitle("相机故障");
		dialog.message = "无法打开相机，请检查是否打开了相机权限？或者重启手机后再重试！";
		dialog.confirmText = "确定";
		dialog.confirmListener = new ButtonDialog.DialogClickListener() {
			
			@Override
			public final void onConfirm(ButtonDialog dialog) {
				dialog.dismiss();
				CameraActivity.this.finish();
			}
		};
		dialog.show();
    }

	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Returns false only for a CameraException, after showing the error dialog. It also returns
	 * true when startPreview returned early because the activity was paused or finishing.
	 */
	private boolean startPreviewSafely() {
		try {
			startPreview();
		} catch (CameraException e) {
			showCameraError();
			return false;
		}
		return true;
	}

	/**
	 * Logs the page view, resets zoom, recreates pictureTaker, restarts the preview when needed,
	 * re-enables orientation if a surface exists, and keeps the screen on until message 4 fires.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		if (ClickTracker.instance == null)
			ClickTracker.instance = new ClickTracker();
		ClickTracker.instance.recordPageEvent("CameraActivity",
				null, null, true, this);

		paused = false;
		captureStartTime = 0;

		zoomIndex = 0;
		pictureTaker = new PictureTaker();

		// Right after onCreate the preview is already running, so it is not restarted; after a
		// failed init it is not retried.
		if (!previewing && !initFailed) {
			if (!startPreviewSafely()) {
				return;
			}
		}

		if (surfaceHolder != null) {
			if (!orientationEnabled) {
				handler.sendEmptyMessage(2);
			} else {
				orientationListener.enable();
				prepareToneAndZoom();
				focusTimeout = 246579200;
			}
		}
		handler.removeMessages(4);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handler.sendEmptyMessageDelayed(4, 0x1d4c0);
	}

	/**
	 * Stops and releases the camera so the device is free while paused, then drops the listener,
	 * tone generator, pictureTaker and queued messages 2, 3 and 4.
	 */
	@Override
	protected void onPause() {

		paused = true;
		stopPreview();
		if (camera != null) {
			CameraHolder.getInstance().close();
			camera.setZoomChangeListener(null);
			camera = null;
			previewing = false;
		}
		handler.removeMessages(4);
		getWindow().clearFlags(128);
		// orientationListener exists only once orientationEnabled is true.
		if (orientationEnabled) {
			orientationListener.disable();
		}
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
		pictureTaker = null;

		handler.removeMessages(3);
		handler.removeMessages(2);
		super.onPause();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Pairs with the registration in onCreate.
		unregisterReceiver(finishReceiver);
		if (ClickTracker.instance == null)
			ClickTracker.instance = new ClickTracker();
		ClickTracker.instance.recordPageEvent("CameraActivity",
				null, null, false, this);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {

		super.onConfigurationChanged(configuration);

	}
	
	/**
	 * Back finishes without calling setResult, so the caller receives the platform's default
	 * RESULT_CANCELED.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	finish();
			return true;
        }
        return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Each interaction restarts the 120-second window before message 4 lets the screen sleep.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		handler.removeMessages(4);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handler.sendEmptyMessageDelayed(4, 120000L);
	}
	

	/**
	 * Normal dispatch runs first, then ClickTracker sees the event; the method always reports the
	 * event handled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		super.dispatchTouchEvent(ev);

		if (ClickTracker.instance == null)
			ClickTracker.instance = new ClickTracker();
		ClickTracker.instance.handleTouch(ev, getWindow()
				.getDecorView(), "CameraActivity", this);

		return true;
	}

	/**
	 * Stores the holder and, when a camera is open and the activity is active, attaches the
	 * surface to a running preview or else restarts the preview. It then enables orientation
	 * tracking as onResume does.
	 */
	@Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		if (surfaceholder.getSurface() == null) {
            return;
        }

        surfaceHolder = surfaceholder;
        if (camera == null) {
            return;
        }

        if (paused || isFinishing()) {
            return;
        }
        // A preview started before the surface existed needs only the new display attached, not a
        // restart.
        if (previewing && surfaceholder.isCreating()) {
            try{
                camera.setPreviewDisplay(surfaceholder);
            } catch(Throwable throwable) {
                if(camera != null) {
                    CameraHolder.getInstance().close();
                    camera.setZoomChangeListener(null);
                    camera = null;
                    previewing = false;
                }
                throw new RuntimeException("setPreviewDisplay failed", throwable);
            }
        } else{
            startPreviewSafely();
        }
        if(!orientationEnabled){
            handler.sendEmptyMessage(2);
        } else{
        	orientationListener.enable();
        	prepareToneAndZoom();
            focusTimeout = 246579200;
        }
    }

	/**
	 * The focus beep, in place of an earlier one, and the zoom range: set each time the
	 * orientation listener is turned on.
	 */
	private void prepareToneAndZoom() {
		// Releases the previous generator before replacing it, since onResume and surfaceChanged
		// can both call this.
		if (toneGenerator != null) {
			toneGenerator.release();
		}
		try {
			// If the constructor throws, toneGenerator stays null and the focus beep is skipped.
			toneGenerator = new ToneGenerator(1, 100);
		} catch (Throwable e) {
			toneGenerator = null;
		}
		if (cameraParameters.isZoomSupported()) {
			maxZoom = cameraParameters.getMaxZoom();
		}
	}

	@Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
    }

	/**
	 * Clearing the holder makes the next surfaceChanged store it again before the preview resumes.
	 */
	@Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    	stopPreview();
        surfaceHolder = null;
    }
	
	
	/**
	 * Dispatches by which view was clicked: preview cancel, camera switch, confirm, or
	 * retake/cancel after a shot.
	 */
	@Override
	public void onClick(View v) {
		// 预览时
		if (v == previewCancelButton)
    	{
    		finish();
    	}
		else if (v == cameraSwitchButton) {
			if (paused)
				return;
            // Switching is allowed only while previewing with focus idle.
            if (previewState != 1
                    || focusState != 0)
                return;
            if (cameraCount == 1)
                return;
            cameraCount = CameraHolder.getInstance().numberOfCameras;
            // Targets the other facing: a front camera (facing 1) switches to 0 and any other to
            // 1. If no camera has that facing, cameraId is unchanged and the same camera reopens.
            int i = 1;
            if (CameraHolder.getInstance().cameraInfos[cameraId].facing == 1)
                    i = 0;
            if(cameraCount > 0) {
                for(int k = 0; k < cameraCount; k++)
                {
                    if(CameraHolder.getInstance().cameraInfos[k].facing != i)
                        continue;
                    cameraId = k;
                    break;
                }
            }
            stopPreview();
            if(camera != null)
            {
                CameraHolder.getInstance().close();
                camera.setZoomChangeListener(null);
                camera = null;
                previewing = false;
            }
            handler.removeMessages(3);
            captureStartTime = 0L;
            zoomIndex = 0;
            // maxZoom is refreshed only when the new camera actually started and supports zoom.
            if(startPreviewSafely() && cameraParameters.isZoomSupported())
                maxZoom = cameraParameters.getMaxZoom();
        } 
		
		// 快门后
		else if (v == shutterOkImage||v == shutterOkText) {
			if (resultCode == Activity.RESULT_OK) {
				Intent intent_pic = new Intent();
				intent_pic.putExtra("image_path", imagePath);
                setResult(Activity.RESULT_OK, intent_pic);                
                finish();
            }
        } else if (v == shutterReviewButton||v == shutterReviewText||v == shutterCancelButton||v == shutterCancelText) {
            // Discards the shown shot by restarting the preview and restoring its controls; the
            // saved file is left in place.
            startPreviewSafely();
            RestarePreview();
        }
	}

	/**
	 * Fixed-focus modes or a finished focus capture at once. A running tap focus is marked 2 so
	 * AutoFocusListener captures when it completes, and an idle state captures without focusing.
	 */
	@Override
	public final void onShutterPressed(ShutterButton shutterButton) {
		if (paused)
            return;
        if (shutterButton == this.shutterButton)
        {
        	String focusMode = this.focusMode;
            if (focusMode.equals("infinity") || focusMode.equals("fixed") || focusMode.equals("edof") || focusState == 3 || focusState == 4)
            	pictureTaker.requestCapture();
            else if (focusState == 1)
            	focusState = 2;
            else if (focusState == 0)
            	pictureTaker.requestCapture();
        }
	}
	
	/**
	 * Builds a square of side max(width, height) / 8 * f around the tap, clamps it inside the
	 * preview, then maps it through focusInverseMatrix into driver coordinates. For a 1920x1080
	 * preview with a tap at (100, 500) and f = 1: side 240, left 100 - 120 = -20 clamped to 0, top
	 * 380, square (0, 380, 240, 620) before mapping.
	 */
	final void computeFocusRect(int x, int y, float f, Rect rect) {
        // The division by 8 is integer and happens before the multiply: 1920 / 8 = 240, and 240 *
        // 1.5 = 360 for the metering area.
        int j = (int)(Math.max(getPreviewSize().width, getPreviewSize().height) / 8 * f);

        int k = x - j / 2;
        int l = getPreviewSize().width - j;
        if(k > l) {
            k = l;
        } else if (k < 0) {
            k = 0;
        }
        
        int i1 = y - j / 2;
        int j1 = getPreviewSize().height - j;
        
        if(i1 > j1) {
            i1 = j1;
        }
        else if (i1 < 0) {
            i1 = 0;
        }
        
        RectF rectf = new RectF(k, i1, k + j, i1 + j);
        focusInverseMatrix.mapRect(rectf);
        rect.left = Math.round(rectf.left);
        rect.top = Math.round(rectf.top);
        rect.right = Math.round(rectf.right);
        rect.bottom = Math.round(rectf.bottom);
    	
    } 
	


	
}
