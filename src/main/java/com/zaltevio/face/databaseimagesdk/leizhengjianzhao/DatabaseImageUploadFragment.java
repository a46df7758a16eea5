/*
 * Runs a capture-then-upload screen: a camera preview, a shutter button, a panel showing the
 * captured image, and four result panels for uploading, success, failure and refusal. It must be
 * built through newInstance, which stores the UserInfo in the arguments. onCreate then builds a
 * DatabaseImageUploadManager that reports captures back to this fragment and upload results to the
 * host activity, so the activity must implement OnUploadResultListener. onCreateView binds the
 * views by resource name and sets up PhotoModule, whose shutter data goes to the manager. Later
 * lifecycle calls forward to photoModule, so they assume onCreateView has already run.
 */
package com.zaltevio.face.databaseimagesdk.leizhengjianzhao;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zaltevio.camerasdk.PhotoModule;
import com.zaltevio.camerasdk.ui.CameraRootView;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.ui_utility.DisplayUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ResourceGetter;

/**
 * @hide
 */
public class DatabaseImageUploadFragment extends Fragment implements
        DatabaseImageUploadManager.OnCaptureIDCardEventListener,
        OnUploadResultListener {
    public static final String TAG = "DBImageUploadFragment2";

    /**
     * Created in onCreate and used by onCreateView and initCamera, so onCreate must finish before
     * the view is built.
     */
    private DatabaseImageUploadManager uploadManager;

    private PhotoModule photoModule;
    private View rootView;
    private CameraRootView cameraPreview;
    private ImageView idcardPreviewView;
    private RelativeLayout captureLayout;
    private RelativeLayout idcardImageLayout;
    private RelativeLayout semiIdcardHintLayout;

    /**
     * Stays 0 until startCaptureSemiIDCard sets it to 3; the retry listener only acts on 3.
     */
    private int captureMode;

    private DatabaseImageUploadFragment getFragment() {
        return this;
    }

    /**
     * UserInfo is stored as its string form under BUNDLE_KEY, and onCreate restores it with
     * UserInfo.fromString, so those two must stay compatible.
     */
    public static DatabaseImageUploadFragment newInstance(UserInfo userInfo) {
        DatabaseImageUploadFragment fragment = new DatabaseImageUploadFragment();
        Bundle args = new Bundle();
        args.putString(UserInfo.BUNDLE_KEY, userInfo.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the default constructor has no arguments and fails here with
        // IllegalArgumentException.
        if (getArguments() == null) {
            String error = "You should at least set RequiredSDKParameters";
            LogUtil.wtf(TAG, error);
            throw new IllegalArgumentException(error);
        }
        UserInfo userInfo = UserInfo.fromString(getArguments().getString(UserInfo.BUNDLE_KEY));
        String userId = userInfo.getUserId();
        try {
            // The host activity cast sits inside the try, so an activity lacking
            // OnUploadResultListener gets a ClassCastException that names the activity. The
            // fragment is passed both as the Fragment and as the capture listener.
            uploadManager = new DatabaseImageUploadManager(getFragment(), userId, (OnUploadResultListener)getActivity(), getFragment());
            uploadManager.setUserInfo(userInfo);
        } catch (ClassCastException e) {
            LogUtil.e(TAG, "failed to create new DatabaseImageUploadManager, Exception: "+e);
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnUploadResultListener");
        }
    }

    private void initCamera() {
        int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        int cameraId = 0;
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        // Keeps the index of the last front-facing camera found and writes it into the host
        // activity's intent under the camera-facing extra key. If there is no front camera,
        // nothing is written and cameraId stays 0.
        for (int index = 0; index < numberOfCameras; ++index) {
            Camera.getCameraInfo(index, info);
            if (info.facing == cameraFacing) {
                cameraId = index;
                getActivity().getIntent().putExtra("android.intent.extras.CAMERA_FACING", cameraId);
            }
        }

        int viewId = ResourceGetter.getResourceIdByName(getActivity().getPackageName(), "id",
                "yitu_face_cameraPreviewView");
        photoModule = new PhotoModule();
        // The module is bound to the same preview view that onCreateView resolved by name, so
        // rootView must already be inflated.
        photoModule.init(getActivity(), rootView.findViewById(viewId));
        photoModule.setPlaneMode(true, false);
        // Registers uploadManager, which implements the camera picture callback interfaces, to
        // receive the shutter's raw data.
        photoModule.setShutterRawDataCallback(uploadManager);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String packageName = getActivity().getPackageName();
        int resourceId = ResourceGetter.getResourceIdByName(packageName, "layout",
                "yitu_database_image_leiizhengjianzhao");
        rootView = inflater.inflate(resourceId, container, false);

        int viewId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_cameraPreviewView");
        cameraPreview = (CameraRootView) rootView.findViewById(viewId);

        viewId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_takePictureButton");
        ImageButton button = (ImageButton) rootView.findViewById(viewId);
        button.setOnClickListener(takePictureClickListener);

        viewId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_idcardPreviewImageView");
        idcardPreviewView = (ImageView) rootView.findViewById(viewId);

        viewId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_captureLayout");
        captureLayout = (RelativeLayout) rootView.findViewById(viewId);

        viewId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_idcardImagePreviewLayout");
        idcardImageLayout = (RelativeLayout) rootView.findViewById(viewId);

        viewId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_captureSemiIDCardHintLayout");
        semiIdcardHintLayout = (RelativeLayout) rootView.findViewById(viewId);

        viewId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_fileUploadProgressBar");
        // The progress bar is handed to the manager here, before any upload can start.
        uploadManager.setUploadProgressView((ProgressBar) rootView.findViewById(viewId));

        // Runs after inflation and after the preview view is resolved, because initCamera reads
        // rootView.
        initCamera();

        // Two retry/return button pairs share the same two listeners, so all retry buttons and all
        // return buttons behave the same way.
        int retryButton = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_reUploadButton1");
        Button retryUploadButton = (Button) rootView.findViewById(retryButton);
        int returnButton = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_returnMainPage1");
        Button returnMainPageButton = (Button) rootView.findViewById(returnButton);
        retryUploadButton.setOnClickListener(retryClickListener);
        returnMainPageButton.setOnClickListener(returnClickListener);

        retryButton = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_reUploadButton2");
        retryUploadButton = (Button) rootView.findViewById(retryButton);
        returnButton = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_returnMainPage2");
        returnMainPageButton = (Button) rootView.findViewById(returnButton);
        retryUploadButton.setOnClickListener(retryClickListener);
        returnMainPageButton.setOnClickListener(returnClickListener);

        int returnOkId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_returnMainPageOK");
        Button returnOkButton = (Button) rootView.findViewById(returnOkId);
        returnOkButton.setOnClickListener(returnClickListener);

        // The starting state is the capture page with the progress panel shown, the same as result
        // 0.
        showCapturePage();
        showUploadResult(0);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the camera module.
        photoModule.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pauses and then resumes photoModule, the same restart sequence adjustPreviewSize uses.
        photoModule.onPause();
        photoModule.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        photoModule.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        photoModule.onStop();
    }

    /**
     * Public entry that starts a mode-3 capture. It resets the panels, tells the manager to crop
     * to the on-screen face region, and resizes the preview.
     */
    public void startCaptureSemiIDCard() {
        showCapturePage();
        captureMode = 3;
        uploadManager.setDatabaseImageType(captureMode);
        adjustPreviewSize();
    }

    @Override
    public void onCaptured(final Bitmap bitmap) {
        idcardPreviewView.post(new Runnable() {
            @Override
            public void run() {
                showIdcardPreview();
                idcardPreviewView.setImageBitmap(bitmap);
                // The height is set in a later post, after the layout just made visible is measured.
                idcardPreviewView.post(new Runnable() {
                    @Override
                    public void run() {
                ViewGroup.LayoutParams layoutParams = idcardPreviewView.getLayoutParams();
                // Sets the height so the image keeps its aspect ratio at the view's width. For
                // example, a 720-pixel-wide view showing a 1080x1440 bitmap gets 720 / 1080 * 1440
                // = 960. The 1.0 factor makes the division floating point.
                layoutParams.height = (int)(1.0*idcardPreviewView.getWidth() / bitmap.getWidth() * bitmap.getHeight());
                idcardPreviewView.setLayoutParams(layoutParams);
                    }
                });
            }
        });
    }

    /**
     * Makes the preview as wide as the screen with a 9:16 portrait height. For a 1080-pixel-wide
     * screen the height is 1080 / 9 * 16 = 1920. It then restarts photoModule after the layout
     * change.
     */
    private void adjustPreviewSize() {
        Point point = DisplayUtil.getScreenMetrics(getActivity());
        ViewGroup.LayoutParams para1 = cameraPreview.getLayoutParams();
        para1.width = point.x;
        para1.height = (int)(point.x / 9.0 * 16);
        cameraPreview.setLayoutParams(para1);

        photoModule.onPause();
        photoModule.onResume();
    }

    /**
     * Shows the capture layout and the face hint, hides the captured-image panel, and resets the
     * result panels to the progress state.
     */
    private void showCapturePage() {
        captureLayout.setVisibility(View.VISIBLE);
        idcardImageLayout.setVisibility(View.GONE);
        showUploadResult(0);

        semiIdcardHintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the capture layout for the captured-image panel while the upload is running.
     */
    private void showIdcardPreview() {
        captureLayout.setVisibility(View.GONE);
        idcardImageLayout.setVisibility(View.VISIBLE);
        showUploadResult(0);
    }

    // result: 0 uploading, 1 success, 2 failed, 3 refused
    private void showUploadResult(int result) {
        // All four panels are looked up by name on every call. At most one is made visible, and a
        // value outside 0 to 3 hides all four.
        String packageName = getActivity().getPackageName();
        int id = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_progressBarLayout");
        RelativeLayout progressBarLayout = (RelativeLayout) rootView.findViewById(id);
        id = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_hintUploadResultOk");
        RelativeLayout okHintLayout = (RelativeLayout) rootView.findViewById(id);
        id = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_hintUploadResultFail");
        RelativeLayout failHintLayout = (RelativeLayout) rootView.findViewById(id);
        id = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_hintUploadResultRefused");
        RelativeLayout refuseHintLayout = (RelativeLayout) rootView.findViewById(id);

        progressBarLayout.setVisibility((result == 0) ? View.VISIBLE : View.GONE);
        okHintLayout.setVisibility((result == 1) ? View.VISIBLE : View.GONE);
        failHintLayout.setVisibility((result == 2) ? View.VISIBLE : View.GONE);
        refuseHintLayout.setVisibility((result == 3) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUploadSuccess() {
        // Called by the manager's task result through a cast of this fragment.
        showUploadResult(1);
    }

    @Override
    public void onUploadFail() {
        showUploadResult(2);
    }

    @Override
    public void onUploadRefused() {
        showUploadResult(3);
    }

    /**
     * Does nothing here; the return buttons send cancellation to the activity instead.
     */
    @Override
    public void onUploadCancel() {
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only mode 3 restarts the capture; in the default mode 0 a retry does nothing.
            switch (captureMode) {
                case 3:
                    startCaptureSemiIDCard();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener returnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The activity is cast on each click, relying on the same listener contract that
            // onCreate checked.
            OnUploadResultListener listener = (OnUploadResultListener) getActivity();
            listener.onUploadCancel();
        }
    };

    private View.OnClickListener takePictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A RuntimeException from the capture call is logged and swallowed, so a failed
            // capture leaves the screen in place and the button can be pressed again.
            if (uploadManager != null) {
                try {
                    photoModule.captureWithCallBack();
                } catch (RuntimeException e) {
                    LogUtil.e(TAG, "Exception thrown by autoFocus(), " + e);
                }
            }
        }
    };
}
