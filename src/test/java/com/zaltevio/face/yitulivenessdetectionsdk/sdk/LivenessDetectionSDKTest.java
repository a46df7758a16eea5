package com.zaltevio.face.yitulivenessdetectionsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.obverix.hqdapp.R;
import com.zaltevio.camerasdk.CameraManager;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;
import com.zaltevio.face.videorecordersdk.datatype.AccessInfo;
import com.zaltevio.face.yitufaceverificationsdk.fragment.LivenessDetectionFragment;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.VerificationResultListener;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivenessDetectionSDKTest {
    private List<byte[]> images;
    private String failure;
    private boolean ready, initFailed;

    /** A face seen by the front camera, drawn in the coordinates of the SDK's face crop. */
    private static byte[] frame(int width, int height, double hx, double hy, boolean eyesClosed, boolean mouthOpen) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        int rotW = height, rotH = width; // frames are turned by PRE_ROTATION_DEGREE = 90
        int cropW = Math.round(rotW * ApplicationParameters.FACE_CROP_WIDTH_PERCENT);
        int cropH = Math.min(rotH, Math.round((float) cropW * ApplicationParameters.FACE_IMAGE_CROP_HEIGHT
                / ApplicationParameters.FACE_IMAGE_CROP_WIDTH));
        int left = (rotW - cropW) / 2;
        double cx = 0.5 + hx, cy = 0.5 + hy, mouthH = mouthOpen ? 0.08 : 0.015;
        for (int sy = 0; sy < height; sy++) {
            for (int sx = 0; sx < width; sx++) {
                double p = (double) (height - 1 - sy - left) / cropW, q = (double) sx / cropH;
                int v = 40;
                if (sq((p - cx) / 0.3) + sq((q - cy) / 0.38) < 1) {
                    v = 180;
                    boolean eye = sq(p - (cx - 0.1)) + sq(q - (cy - 0.15)) < 0.0025
                            || sq(p - (cx + 0.1)) + sq(q - (cy - 0.15)) < 0.0025;
                    boolean mouth = Math.abs(p - cx) < 0.1 && Math.abs(q - (cy + 0.22)) < mouthH / 2;
                    if ((eye && !eyesClosed) || mouth) {
                        v = 30;
                    }
                }
                nv21[sy * width + sx] = (byte) v;
            }
        }
        return nv21;
    }

    private static double sq(double d) {
        return d * d;
    }

    /**
     * Shows the fragment's camera a face doing the action its hint asks for, a neutral face first
     * (wrong: the opposite head turn; no face: the face leaves once an action is asked), until done
     * holds or 60 s pass.
     */
    public static void actAsAsked(LivenessDetectionFragment fragment, boolean face, boolean wrong, BooleanSupplier done)
            throws Exception {
        Field cameraField = LivenessDetectionFragment.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        CameraManager.CameraProxy proxy = (CameraManager.CameraProxy) cameraField.get(fragment);
        Camera.Size size = proxy.getParameters().getPreviewSize();
        TextView hint = (TextView) fragment.getView().findViewById(R.id.hintTextText);

        String[] prompts = {"闭眼", "张嘴", "头缓慢向左转", "头缓慢向右转", "抬头", "低头"};
        String lastHint = "";
        int sinceChange = 0;
        long deadline = System.currentTimeMillis() + 60000;
        for (int n = 0; !done.getAsBoolean() && System.currentTimeMillis() < deadline; n++) {
            String h = String.valueOf(hint.getText());
            sinceChange = h.equals(lastHint) ? sinceChange + 1 : 0;
            lastHint = h;
            String action = "";
            for (String prompt : prompts) {
                if (h.endsWith(prompt)) {
                    action = prompt;
                }
            }
            boolean act = sinceChange > 10;
            boolean toggle = act && (n / 2) % 2 == 0;
            double turn = wrong ? -0.25 : 0.15;
            double hx = act && action.equals("头缓慢向左转") ? -turn : act && action.equals("头缓慢向右转") ? turn : 0;
            double hy = act && action.equals("抬头") ? -turn : act && action.equals("低头") ? turn : 0;
            byte[] frame = frame(size.width, size.height, hx, hy, toggle && action.equals("闭眼"), toggle && action.equals("张嘴"));
            if (!face && !action.isEmpty()) {
                java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 40);
            }
            shadowOf(proxy.getCamera()).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    @Test
    public void userDoingTheAskedActionsPassesWithFaceImage() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        LivenessDetectionSDK sdk = LivenessDetectionSDK.getInstance();
        sdk.setVerificationResultListener(new VerificationResultListener() {
            @Override
            public void onVerificationSuccess(float score, String text, List<byte[]> list, String sessionId, String signature) {
                images = list;
            }

            @Override
            public void onVerificationFail(VerificationFailReason reason, float score, String text, List<byte[]> list, String sessionId) {
                failure = String.valueOf(reason);
            }
        });
        sdk.setDebugMode(false);
        sdk.setVerifyType(0);
        sdk.init(activity, new UserInfo("test_uid_sample", new AccessInfo("id", "key")),
                new OnInitializeFinishEventListener() {
                    @Override
                    public void onFinish() {
                        ready = true;
                    }

                    @Override
                    public void onFail(Exception e) {
                        initFailed = true;
                    }
                }, false);
        long deadline = System.currentTimeMillis() + 10000;
        while (!ready && !initFailed && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("init finished", ready);

        LivenessDetectionFragment fragment = sdk.getLivenessDetectionFragment(activity);
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, LivenessDetectionFragment.TAG).commitNow();
        sdk.start();
        actAsAsked(fragment, true, false, () -> images != null || failure != null);

        assertEquals(null, failure);
        assertNotNull("liveness passed", images);
        Bitmap face = BitmapFactory.decodeByteArray(images.get(0), 0, images.get(0).length);
        assertEquals(ApplicationParameters.FACE_IMAGE_CROP_WIDTH, face.getWidth());
        assertEquals(ApplicationParameters.FACE_IMAGE_CROP_HEIGHT, face.getHeight());
        sdk.recycleFragment(fragment, activity);
        sdk.shutdown();
    }
}
