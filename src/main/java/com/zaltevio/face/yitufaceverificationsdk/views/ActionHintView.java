/*
 * Controls three views looked up by resource name in a supplied root view: a countdown bar, a hint
 * text and an action image. Callers set the hint and duration first, and then showHint and
 * startCountDown display them. showActionImage decodes a raw drawable for an action code, and
 * startBlinking swaps the bar for an image that toggles every 700 ms. The hintShown flag ties
 * these together: showHint and startBlinking set it, stopCountDown clears it, and the blink loop
 * shows the image only while it is set.
 */
package com.zaltevio.face.yitufaceverificationsdk.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevio.face.uicomponents.CircularCountDownProgressBar;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ResourceGetter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implement the action view in remote face verification, this class contains components to
 * display count down bar & action image or animation.
 * <p>
 * Note that this class does not extend View.
 */

public class ActionHintView {
    private final Activity activity;
    /**
     * Used to resolve ids and drawables by name at runtime, so the layout and drawables must carry
     * the names used here.
     */
    private String packageName;

    private View rootView;
    private Handler handler;

    private ImageView actionImageView;
    private TextView hintTextView;
    private CircularCountDownProgressBar countDownBar;
    private String hintText;
    /**
     * Read only when startCountDown runs, so it must be set before that call.
     */
    private long countDownDuration;
    private Bitmap actionBitmap;
    private final String logTag = ActionHintView.class.getSimpleName();

    //blinkVisible is toggled on each blink of the action image
    private boolean blinkVisible = true;
    /**
     * The blink loop can make the image visible only while this is true.
     */
    private boolean hintShown = false;

    public ActionHintView(Activity activity, Handler handler, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        this.handler = handler;
        packageName = this.activity.getPackageName();
        // The views must already exist under rootView; a view that is not found leaves its field
        // null.
        findViews();
    }

    private void findViews() {
        countDownBar = (CircularCountDownProgressBar)
                rootView.findViewById(
                        ResourceGetter.getResourceIdByName(packageName, "id", "countDownBar")
                );
        hintTextView = (TextView)
                rootView.findViewById(
                        ResourceGetter.getResourceIdByName(packageName, "id", "hintTextText")
                );
        actionImageView = (ImageView)
                rootView.findViewById(
                        ResourceGetter.getResourceIdByName(packageName, "id", "actionImageView")
                );
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setCountDownDuration(long countDownDuration) {
        this.countDownDuration = countDownDuration;
    }

    //Show image of the action when the action is known
    public void showActionImage(int action) {
        try {
            // Both the background and the image are cleared first, so an action code with no
            // mapped image leaves the view empty.
            actionImageView.setBackgroundResource(0);
            actionImageView.setImageResource(0);
        } catch (Exception e) {
            LogUtil.e(logTag, "fail to clear image resource", e);
        }

        // Only drops the reference; unlike release, the old bitmap is not recycled.
        if (null != actionBitmap) {
            actionBitmap = null;
        }
        String imageName = null;
        // Only codes 54, 51, 52, 53, 1 and 3 map to images; any other code, such as 2 or 4, leaves
        // imageName null.
        switch (action) {
            case 54:
                imageName = "yitu_headdown2";
                break;
            case 51:
                imageName = "yitu_headleft2";
                break;
            case 52:
                imageName = "yitu_headright2";
                break;
            case 53:
                imageName = "yitu_headup2";
                break;
            case 1:
                imageName = "yitu_mouthopen2";
                break;
            case 3:
                imageName = "yitu_eyeclose2";
                break;
            default:
        }
        if (null != imageName) {
            InputStream imageStream = activity.getResources().openRawResource(
                    ResourceGetter.getResourceIdByName(packageName, "drawable",
                            imageName)
            );
            try {
                actionBitmap = BitmapFactory.decodeStream(imageStream);
            } finally {
                // The stream is closed even when decoding throws, and a failure to close is only
                // logged.
                try {
                    imageStream.close();
                } catch (IOException e) {
                    LogUtil.w(logTag, "fail to close image stream" + e);
                }
            }
            // Whatever decodeStream returned is passed on as is, including null.
            actionImageView.setImageBitmap(actionBitmap);
        }
    }

    //Show the hint text, or hide the text view when no hint is set
    public void showHint() {
        if (hintText != null) {
            hintTextView.setText(hintText);
            hintTextView.setVisibility(View.VISIBLE);
        } else {
            // A null hint hides the view. A later call with a hint shows it again.
            hintTextView.setVisibility(View.INVISIBLE);
        }
        // Set even when the hint is hidden, so blinking can still show the image after a null
        // hint.
        hintShown = true;
    }

    // Start count down for a task, the duration is managed by setCountDownDuration.
    public void startCountDown() {
        // Re-shows a bar that startBlinking hid; a bar set to GONE stays GONE.
        if (countDownBar.getVisibility() == View.INVISIBLE) {
            countDownBar.setVisibility(View.VISIBLE);
        }
        // The bar starts on the handler's thread, and exceptions raised there are only logged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    countDownBar.start(countDownDuration);
                } catch (Exception e) {
                    LogUtil.e(logTag, "Unexpected Exception: " + e.getMessage(), e);
                }
            }
        });
    }

    // Hide the count down bar and switch the visibility of the action image every 700 ms
    public void startBlinking() {
        //Hide count down bar
        countDownBar.setVisibility(View.INVISIBLE);

        //Hide action image
        actionImageView.setVisibility(View.INVISIBLE);

        //Change visibility every 700 ms
        blinkVisible = true;
        // Trace: the first tick finds blinkVisible true, hides the image and flips the flag to
        // false; the second tick, 700 ms later, shows the image if hintShown is still set. The
        // image is therefore visible on every other tick.
        hintShown = true;
        actionImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!blinkVisible && hintShown) {
                        actionImageView.setVisibility(View.VISIBLE);
                    } else {
                        actionImageView.setVisibility(View.INVISIBLE);
                    }
                    blinkVisible = !blinkVisible;
                    // Reschedules itself every time; stopCountDown keeps the image hidden by
                    // clearing hintShown. Once release nulls actionImageView, the next tick throws
                    // before this line, which ends the loop.
                    actionImageView.postDelayed(this, 700L);
                } catch (NullPointerException e) {
                    LogUtil.w(logTag, "Fail to change action image" + e);
                }
            }
        }, 700L);
    }

    public void stopCountDown() {
        countDownBar.stop();
        hintShown = false;
    }

    /**
     * Each step tolerates a field that is already null, so a second call to release only logs.
     */
    public void release() {
        hintTextView = null;
        if (null != countDownBar) {
            countDownBar.destory();
            countDownBar = null;
        }
        try {
            actionImageView.setBackgroundResource(0);
            actionImageView = null;
        } catch (NullPointerException e) {
            LogUtil.w(logTag, "finallize e");
        }
        try {
            // recycle frees the pixel data, which is why the image view reference is dropped
            // before this step.
            actionBitmap.recycle();
            actionBitmap = null;
        } catch (NullPointerException e) {
            LogUtil.w(logTag, "finallize instruction view: " + e);
        }
        System.gc();
    }
}
