package com.zaltevio.camerasdk;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.zaltevio.camerasdk.utils.CameraUtil;

import java.io.IOException;
import java.util.List;

/**
 * Opens the device camera and hands its NV21 preview frames to a CameraPreviewDataCallback.
 */
public class CameraManager {

    public interface CameraPreviewDataCallback {
        /**
         * orientation: clockwise rotation (degrees) that turns the frame upright.
         */
        void onPreviewFrame(byte[] data, CameraProxy proxy, int orientation);
    }

    /**
     * Opens the first camera facing the wanted way (camera 0 if none does). The preview size is
     * the largest one not wider than maxWidth whose aspect ratio is closest to aspectRatio.
     * Throws RuntimeException when the camera cannot be opened.
     */
    public static CameraProxy open(Context context, boolean backCamera, float aspectRatio, int maxWidth) {
        CameraUtil.sContext = context;
        int facing = backCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        Camera camera = Camera.open(id);
        if (Camera.getNumberOfCameras() > id) {
            Camera.getCameraInfo(id, info);
        } else {
            info.facing = facing;
            info.orientation = 0;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width > maxWidth) {
                    continue;
                }
                if (best == null) {
                    best = size;
                    continue;
                }
                float d = Math.abs((float) size.width / size.height - aspectRatio);
                float dBest = Math.abs((float) best.width / best.height - aspectRatio);
                if (d < dBest - 0.01f || (Math.abs(d - dBest) <= 0.01f && size.width > best.width)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        return new CameraProxy(camera, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, info.orientation);
    }

    /**
     * An opened camera.
     */
    public static class CameraProxy {
        private Camera camera;
        private final boolean front;
        private final int sensorOrientation;

        CameraProxy(Camera camera, boolean front, int sensorOrientation) {
            this.camera = camera;
            this.front = front;
            this.sensorOrientation = sensorOrientation;
        }

        public Camera getCamera() {
            return camera;
        }

        public Camera.Parameters getParameters() {
            return camera.getParameters();
        }

        /**
         * Rotation that makes the frames upright on the current screen (front camera frames are
         * also mirrored by the display).
         */
        public int getFrameOrientation() {
            int rotation = CameraUtil.getDisplayRotation();
            return front ? (sensorOrientation + rotation) % 360 : (sensorOrientation - rotation + 360) % 360;
        }

        /**
         * Shows the preview in holder, turned upright, and starts it.
         */
        public void startPreview(SurfaceHolder holder) throws IOException {
            int orientation = getFrameOrientation();
            camera.setDisplayOrientation(front ? (360 - orientation) % 360 : orientation);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }

        public void setPreviewDataCallback(final CameraPreviewDataCallback callback) {
            if (callback == null) {
                camera.setPreviewCallback(null);
                return;
            }
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    callback.onPreviewFrame(data, CameraProxy.this, getFrameOrientation());
                }
            });
        }

        public void release() {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }
}
