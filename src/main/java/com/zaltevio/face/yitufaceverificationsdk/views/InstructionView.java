/*
 * Drives the on-screen guidance for a face-detection step: a hint text, a blinking action image
 * and a circular countdown bar, all looked up by resource name inside the supplied root view.
 * Callers store the text and countdown length with the setters, then call ready() and
 * beginInstruction() to show them. firstStart() starts a self-reposting 700 ms loop that blinks
 * the action image while isRunning is true; pause() clears that flag, and ready() or firstStart()
 * set it again. After destory() the views are nulled, so the blink loop hits a caught
 * NullPointerException and stops reposting.
 */
package com.zaltevio.face.yitufaceverificationsdk.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.zaltevio.face.uicomponents.CircularCountDownProgressBar;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ResourceGetter;

/**
 * 这个 class 用来显示检测过程中的一些 UI 元素，包括提示文字、动作指示图标、倒计时条等
 */
public class InstructionView {

  /**
   * Views and bitmap are resolved or decoded here and released in destory(); later calls then
   * dereference null.
   */
  private CircularCountDownProgressBar mCountDownView;
  private ImageView mActionImageView;
  private Bitmap mActionImage;
  private final Activity mActivity;
  private TextView mTextView;
  private String mInstructionText;
  private long mCountDownMilliSec;
  private Handler mUIHandler;
  private final String TAG = InstructionView.class.getSimpleName();
  private String mPackageName;
  private View mRootView;
  /**
   * Toggled on every blink tick; the image is shown only on ticks where it was false before the
   * toggle.
   */
  private boolean mIsNormalAction = true;
  private boolean isRunning = false;

  /**
   * The root view must already contain countDownBar, hintTextText and actionImageView, because
   * they are resolved once here.
   */
  public InstructionView(Activity mActivity, Handler UIHandler, View rootView) {
    this.mActivity = mActivity;
    this.mRootView = rootView;
    this.mUIHandler = UIHandler;
    mPackageName = mActivity.getPackageName();
    setUiElement();
  }

  private void setUiElement() {
    mCountDownView = (CircularCountDownProgressBar) mRootView.findViewById(
        ResourceGetter.getResourceIdByName(mPackageName, "id", "countDownBar"));
    mTextView = (TextView) mRootView
        .findViewById(ResourceGetter.getResourceIdByName(mPackageName, "id", "hintTextText"));
    mActionImageView = (ImageView) mRootView
        .findViewById(ResourceGetter.getResourceIdByName(mPackageName, "id", "actionImageView"));
  }

  /**
   * 更改 UI，显示倒计时条
   */
  public void beginInstruction() {
    // Only INVISIBLE is switched to VISIBLE; a bar set to GONE stays hidden.
    if (mCountDownView.getVisibility() == View.INVISIBLE) {
      mCountDownView.setVisibility(View.VISIBLE);
    }
    // mCountDownMilliSec is read when the posted runnable runs, so setCountDown must come before
    // that point.
    mUIHandler.post(new Runnable() {
      @Override
      public void run() {
        mCountDownView.start(mCountDownMilliSec);
      }
    });
  }

  public void destory() {
    mTextView = null;
    if (mCountDownView != null) {
      mCountDownView.destory();
      mCountDownView = null;
    }
    try {
      // Throws if the view was already released; the catch makes a second destory() harmless.
      mActionImageView.setBackgroundResource(0);
      mActionImageView = null;
    } catch (NullPointerException e) {
      LogUtil.w(TAG, "finallize e");
    }
    try {
      // mActionImage is null when no recognised action was set, which lands in this catch.
      mActionImage.recycle();
      mActionImage = null;
    } catch (NullPointerException e) {
      LogUtil.w(TAG, "finallize instruction view: " + e);
    }
    System.gc();
  }

  /**
   * 处理动作图片的变化等
   */
  public void firstStart() {
    // Both start hidden; the bar reappears through beginInstruction().
    mCountDownView.setVisibility(View.INVISIBLE);
    mActionImageView.setVisibility(View.INVISIBLE);
    mIsNormalAction = true;
    isRunning = true;
    this.mActionImageView.postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          // Trace from mIsNormalAction = true: at 700 ms the image is hidden and the flag becomes
          // false; at 1400 ms it is shown and the flag becomes true, giving a 1.4 s blink.
          if (!mIsNormalAction && isRunning) {
            mActionImageView.setVisibility(View.VISIBLE);
          } else {
            mActionImageView.setVisibility(View.INVISIBLE);
          }
          mIsNormalAction = !mIsNormalAction;
          // Reposting is skipped when a NullPointerException is thrown above, which ends the loop.
          mActionImageView.postDelayed(this, 700);
        } catch (NullPointerException e) {
          LogUtil.w(TAG, "Fail to change action image" + e);
        }
      }
    }, 700);
  }

  /**
   * 暂停显示（停止倒计时条）
   */
  public void pause() {
    // Also stops the blink from showing the image, though the loop keeps ticking.
    mCountDownView.stop();
    isRunning = false;
  }

  public void ready() {
    if (mInstructionText != null) {
      mTextView.setText(mInstructionText);
      mTextView.setVisibility(View.VISIBLE);
    } else {
      // A null text hides the view; a later call with text shows it again.
      mTextView.setVisibility(View.INVISIBLE);
    }
    isRunning = true;
  }

  /**
   * 根据 actionType 更新要显示的动作图片
   * @param actionType 动作类型
   */
  public void setActionImageView(int actionType) {
    final String imageNameBase = "yitu_";
    String imageName = null;
    // 清除资源
    try {
      mActionImageView.setBackgroundResource(0);
      mActionImageView.setImageResource(0);
    } catch (Exception e) {
      LogUtil.e(TAG, "fail to clear image resource", e);
    }
    if (mActionImage != null) {
      mActionImage = null;
    }
    // 查找要显示的图片名
    switch (actionType) {
      case 1:
        imageName = imageNameBase + "mouthopen2";
        break;
      case 3:
        imageName = imageNameBase + "eyeclose2";
        break;
      case 51:
        imageName = imageNameBase + "headleft2";
        break;
      case 52:
        imageName = imageNameBase + "headright2";
        break;
      case 54:
        imageName = imageNameBase + "headdown2";
        break;
      case 53:
        imageName = imageNameBase + "headup2";
        break;
      default:
        break;
    }
    if (imageName != null) {
      // The drawable is located by name at run time, so each mapped name needs a matching drawable
      // resource.
      InputStream imageStream = mActivity.getResources().openRawResource(
          ResourceGetter.getResourceIdByName(mPackageName, "drawable", imageName));
      try {
        mActionImage = BitmapFactory.decodeStream(imageStream);
      } finally {
        try {
          // Closing is done in finally so the stream is released even if decoding throws.
          imageStream.close();
        } catch (IOException e) {
          LogUtil.w(TAG, "fail to close image stream" + e);
        }
      }
      mActionImageView.setImageBitmap(mActionImage);
    }
  }

  public void setCountDown(long countDownMilliSec) {
    mCountDownMilliSec = countDownMilliSec;
  }

  public void setInstructionText(String instructionText) {
    mInstructionText = instructionText;
  }
}
