/*
 * Turns captured JPEG data into an upright bitmap and shows it through the capture listener. It
 * then runs ImageUploadTask off the UI thread. For image type 3 the task crops the bitmap to a
 * face region taken from the on-screen skeleton overlay. It rejects the image unless exactly one
 * face of at least 200x200 pixels is found, and otherwise uploads it as a JPEG at quality 80.
 * Results go both to the fragment, cast to OnUploadResultListener, and to the separate listener.
 * setUserInfo, setUploadProgressView and setDatabaseImageType must be called before a capture for
 * those values to apply.
 */
package com.zaltevio.face.databaseimagesdk.leizhengjianzhao;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zaltevio.camerasdk.CameraManager;
import com.zaltevio.camerasdk.utils.ExifUtil;
import com.zaltevio.camerasdk.utils.FrameCaptureEventListener;
import com.zaltevio.face.databaseimagesdk.upload.DatabaseImageUploaderImpl;
import com.zaltevio.face.utilities.algorithms.DetectedRect;
import com.zaltevio.face.utilities.algorithms.FaceDetectionUtil;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.ImageUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ResourceGetter;

import java.util.List;

/**
 * @hide
 */
public class DatabaseImageUploadManager implements Camera.AutoFocusCallback, CameraManager.CameraPictureCallback, FrameCaptureEventListener {
    private static String TAG = "DBImageUploadManager";
    private static int captureQuality = 100;
    private String userId;
    private int databaseImageType;
    private byte[] pendingBytes;
    private Fragment fragment;
    private ImageUploadTask uploadTask;
    /**
     * Holds fractions from 0 to 1 of the bitmap's width and height. It is computed on the first
     * type-3 capture and reused for every later one, so later layout changes do not update it.
     */
    private RectF faceRegion;
    /**
     * Enlarges the skeleton overlay's share of the preview by 20% on each axis before it is used
     * as the crop.
     */
    private float skeletonScale = (float) 1.2;
    private OnUploadResultListener uploadResultListener;
    private OnCaptureIDCardEventListener captureListener;
    private ProgressBar uploadProgressBar;
    private UserInfo userInfo;
    public interface OnCaptureIDCardEventListener {
        void onCaptured(Bitmap bitmap);
    }

    /**
     * Only stores references; the user info comes later through setUserInfo.
     */
    public DatabaseImageUploadManager(Fragment fragment, String userId, OnUploadResultListener listener, OnCaptureIDCardEventListener captureListener) {
        this.fragment = fragment;
        this.uploadResultListener = listener;
        this.captureListener = captureListener;
        this.userId = userId;
    }

    @Override
    public boolean handleImageCallback(final byte[] jpegData, CameraManager.CameraProxy camera, ImageView imageView, ImageView imageView1) {
        return true;
    }

    @Override
    public boolean handleImageCallback(Bitmap bitmap, ImageView imageView, ImageView imageView1) {
        return true;
    }

    @Override
    public void onPictureTaken(byte[] jpegData, CameraManager.CameraProxy camera) {
        LogUtil.i(TAG, "onPictureTaken...");

        // extra rotation depending on the image type
        float patchRotation = 0;
        switch (databaseImageType){
            case 2:
                patchRotation = -90;
                break;
            case 3:
                patchRotation = 0;
            default:
                break;
        }
        int rotation = ExifUtil.getOrientation(ExifUtil.getExif(jpegData));
        // Adds the type's extra rotation, subtracts 90 and the EXIF orientation, and adds 720 so
        // the modulo stays non-negative. For example, type 3 with EXIF 90 gives (0 - 90 - 90 +
        // 720) % 360 = 180, and type 2 with EXIF 0 gives (-90 - 90 + 720) % 360 = 180.
        Bitmap bitmap = ImageUtil.getRotateBitmap(ImageUtil.convertByteArrayToBitmap(jpegData, camera.getCamera()), (patchRotation - 90 - rotation + 720) % 360);
        captureListener.onCaptured(bitmap);
        uploadTask = new ImageUploadTask(bitmap, captureQuality);
        // From Honeycomb onward the task runs on the thread-pool executor; older platforms use
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            uploadTask.execute();
        }
        LogUtil.i(TAG, "onPictureTaken done");
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }

    /**
     * The result pairs a pass flag with a message: a refusal reason, the success text, or an
     * exception string.
     */
    private class ImageUploadTask extends AsyncTask<Void, Integer, Pair<Boolean, String>> {
        private Bitmap bitmap;
        private String androidId;
        public ImageUploadTask(Bitmap bitmap, int quality) {
            this.bitmap = bitmap;
            captureQuality = quality;
            // Reads the device's secure Android id and passes it to the uploader.
            androidId = Settings.Secure.getString(fragment.getActivity().getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Computes the face region in the constructor, on the thread calling onPictureTaken,
            // because it reads view sizes before the background work starts.
            if (databaseImageType == 3 && faceRegion == null) {
                faceRegion = computeFaceRegion();
            }
        }

        @Override
        protected Pair<Boolean, String> doInBackground(Void... voids) {
            return detectFace(voids);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateProgress(progress);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> isPassCheck) {
            onResult(isPassCheck);
        }

        protected Pair<Boolean, String> detectFace(Void... voids) {
            Rect rect = new Rect();
            Bitmap displayBitmap = bitmap;
            if (databaseImageType == 3) {
                // Converts the fractional region to pixels and rounds the width and height down to
                // even numbers with /2 << 1. For example, a 1001-pixel-wide bitmap with region
                // width 0.8 gives 800. Because faceRegion is clamped to 0 through 1, the crop
                // stays inside the bitmap.
                rect.left = (int)(bitmap.getWidth() * faceRegion.left);
                rect.top = (int)(bitmap.getHeight() * faceRegion.top);
                rect.right = rect.left + (((int)(bitmap.getWidth() * faceRegion.width())/2) << 1);
                rect.bottom = rect.top + (((int)(bitmap.getHeight() * faceRegion.height())/2) << 1);
                displayBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
            } else {
                rect = new Rect(0, 0, displayBitmap.getWidth(), displayBitmap.getHeight());
            }
            // Drops the reference to the full-size image once the crop is taken.
            bitmap = null;
            captureListener.onCaptured(displayBitmap);

            List<DetectedRect> rects = FaceDetectionUtil.DetectAndroid(displayBitmap);

            // The checks run in order: several faces, then no face, then a face under 200 pixels
            // on either side. Each returns false with its message without uploading.
            if (rects.size() > 1) {
                return new Pair<>(false, "上传图像中有多张人脸");
            }

            if (rects.size() == 0) {
                return new Pair<>(false, "上传图像中没有检测到人脸");
            }

            DetectedRect rect1 = rects.get(0);
            if (rect1.rect.width() < 200 || rect1.rect.height() < 200) {
                return new Pair<>(false, "上传图像中的人脸太小");
            }

            // 0 means the upload was accepted
            int resultCode = -1;
            String result = "上传成功";
            try {
                // Uploads the cropped image as a quality-80 JPEG, always with type 3, for the user
                // info set through setUserInfo.
                resultCode = new DatabaseImageUploaderImpl(androidId).UploadUserImage(userInfo, 3, ImageUtil.convertBitmapToJPEGByteArray(displayBitmap, 80));
            } catch (Exception e) {
                result = e.toString();
            }
            return new Pair<>(resultCode == 0, result);
        }

        protected void updateProgress(Integer... progress) {
            if (uploadProgressBar != null) {
                // Reads the third progress value and only updates the bar when one has been set.
                uploadProgressBar.setProgress(progress[2]);
            }
        }

        /**
         * A false result, whether from local face checks or from the upload, is reported as
         * refused, not failed. Success and refusal are reported only while the fragment is still
         * added, and both the fragment and the external listener are told.
         */
        protected void onResult(Pair<Boolean, String> isPassCheck) {
            Boolean bool = isPassCheck.first;
            Object msg = isPassCheck.second;
            if (bool == null) {
                ((OnUploadResultListener) fragment).onUploadFail();
                uploadResultListener.onUploadFail();
                return;
            }
            if (bool) {

                if (fragment.isAdded()) {
                    ((OnUploadResultListener) fragment).onUploadSuccess();
                    uploadResultListener.onUploadSuccess();
                }
            } else {
                if (fragment.isAdded()) {
                    ((OnUploadResultListener)fragment).onUploadRefused();
                    uploadResultListener.onUploadRefused();
                }
            }
        }
    }

    /**
     * Divides the skeleton overlay's size by the preview's size and scales by skeletonScale. The
     * overlay is taken to be centred horizontally, and its centre height sets the vertical
     * position. For example, an overlay of 600x800 at top 400 on a 1080x1920 preview gives w
     * 0.667, h 0.5 and centre 0.417. That makes left 0.167, right 0.833, top 0.167 and bottom
     * 0.667, each clamped to 0 through 1. Both views are found through the activity, so they must
     * be laid out first.
     */
    private RectF computeFaceRegion() {
        RectF rect = new RectF();
        String packageName = fragment.getActivity().getPackageName();
        int skeletonId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_faceSkeletonImageLayout");
        View skeletonImageLayout = fragment.getActivity().findViewById(skeletonId);

        int resID = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_cameraPreviewView");
        View cameraPreview = fragment.getActivity().findViewById(resID);

        Float w_ratio = (float)skeletonImageLayout.getWidth() / cameraPreview.getWidth() * skeletonScale;
        Float h_ratio = (float)skeletonImageLayout.getHeight() / cameraPreview.getHeight() * skeletonScale;

        Float cy_ratio = (float)(skeletonImageLayout.getTop()+skeletonImageLayout.getHeight()/2)/cameraPreview.getHeight();

        rect.left = Math.max((1-w_ratio)/2, 0);
        rect.right = Math.min((1+w_ratio)/2, 1);
        rect.top = Math.max(cy_ratio - h_ratio / 2, 0);
        rect.bottom = Math.min(cy_ratio + h_ratio/2, 1);
        Rect tmp = new Rect();
        skeletonImageLayout.getDrawingRect(tmp);
        cameraPreview.getDrawingRect(tmp);
        return rect;
    }

    /**
     * Cancels with interruption. It returns true whenever a task has ever been started, even one
     * that has already finished.
     */
    public boolean cancelUploadTask() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
            return true;
        }
        return false;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setUploadProgressView(ProgressBar progressView) {
        uploadProgressBar = progressView;
    }

    /**
     * Type 3 turns on the face-region crop and adds no extra rotation; type 2 rotates by an extra
     * -90 degrees.
     */
    public void setDatabaseImageType(int type) {
        this.databaseImageType = type;
    }
}
