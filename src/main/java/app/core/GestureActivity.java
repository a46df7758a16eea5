package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obverix.hqdapp.R;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * Gesture-lock screen, in one of two modes. Verify (a gesture is set, pref "isFingerSetting"):
 * the drawn pattern must decrypt the stored "encryptStr", with a limited number of tries. Set up:
 * the pattern is drawn twice and then saved as the key of "encryptStr". GestureLockView does the
 * drawing and checking; this class keeps the state and tells the subclass the outcome.
 */
public abstract class GestureActivity extends Activity {

	/** Wrong patterns allowed in verify mode before the lock is reset. */
	private static final int MAX_ATTEMPTS = 5;

	private static String decryptedPassword;

	protected boolean isVerify;
	/** The root of the verify layout (verify mode) or of the set-up layout (set-up mode). */
	protected View verifyLayout;
	protected View setupLayout;
	protected TitleBar $title;

	private NinePointLockView lockView;
	private TextView tipView;
	private PatternGridView lockIndicator;
	private int attemptsLeft = MAX_ATTEMPTS;
	private boolean firstDraw = true;
	private String firstPattern;
	private String salt;

	protected abstract String getAccountName();

	protected abstract AppConfig getApp();

	protected abstract String getSavedUserName();

	protected abstract void onVerifySuccess();

	protected abstract void onVerifyFailed();

	protected abstract void onGestureLogout();

	protected abstract void onSetupSuccess();

	protected abstract void onSetupCancel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isVerify = (Boolean) PreferenceHelper.get(this, "isFingerSetting", false);
		setContentView(isVerify ? R.layout.activity_gesture_verify : R.layout.activity_gesture_edit);
		$title = (TitleBar) findViewById(R.id.titleBar);
		tipView = (TextView) findViewById(R.id.text_tip);
		GestureLockView.ActivityHolder holder = new GestureLockView.ActivityHolder(this);
		lockView = new NinePointLockView(this, isVerify, new GestureLockView.PasswordVerifier(this), holder);
		lockView.setParentView((ViewGroup) findViewById(R.id.gesture_container));

		if (isVerify) {
			verifyLayout = findViewById(R.id.gesture_verify_background);
			$title.setTitle("手势密码");
			$title.setLeftAreaValid(false);
			String account = getAccountName();
			if (TextUtils.isEmpty(account)) {
				account = getSavedUserName();
			}
			((TextView) findViewById(R.id.text_phone_number)).setText(CryptoUtil.maskMiddle(account));
			View.OnClickListener logout = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onGestureLogout();
				}
			};
			findViewById(R.id.text_forget_gesture).setOnClickListener(logout);
			findViewById(R.id.text_other_login).setOnClickListener(logout);
		} else {
			setupLayout = findViewById(R.id.gesture_edit_background);
			lockIndicator = (PatternGridView) findViewById(R.id.lock_indicator);
			$title.setTitle("设置手势密码");
			$title.setLeftTitleAreaOnClickListener(new TitleBarClickListener() {
				@Override
				public void onClick() {
					onSetupCancel();
				}
			});
			tipView.setText(Html.fromHtml("<font color='#ff9574'>绘制解锁图案</font>"));
		}
	}

	/**
	 * The drawn pattern decrypted the stored value.
	 */
	final void onVerified() {
		attemptsLeft = MAX_ATTEMPTS;
		onVerifySuccess();
	}

	/**
	 * All tries are used up; the stored gesture has already been cleared.
	 */
	final void resetLockScreen() {
		onVerifyFailed();
	}

	/**
	 * The value a new gesture protects: the server session id (JSESSIONID), or null without a
	 * session.
	 */
	final String getLockState() {
		try {
			CookieStore store = UserSession.getInstance().cookieStores.get(new URL(ApiUrls.apiBaseUrl).getAuthority());
			if (store != null) {
				for (Cookie cookie : store.getCookies()) {
					if ("JSESSIONID".equals(cookie.getName())) {
						return cookie.getValue();
					}
				}
			}
		} catch (MalformedURLException e) {
		}
		return null;
	}

	/** The AES key text of a drawn pattern. */
	public static String formatPattern(String pattern) {
		return AppConfig.getInstance().keyPrefix + pattern;
	}

	public static boolean isValidPattern(String pattern) {
		return pattern != null && pattern.length() >= 4;
	}

	public static Context getContext(GestureActivity activity) {
		return activity;
	}

	public static void setDecryptedPassword(String password) {
		decryptedPassword = password;
	}

	/** The lock view, whose gestureView is cleared through it. */
	public static NinePointLockView getResetTask(GestureActivity activity) {
		return activity.lockView;
	}

	public static TextView getTipView(GestureActivity activity) {
		return activity.tipView;
	}

	public static void decreaseAttempts(GestureActivity activity) {
		activity.attemptsLeft--;
	}

	public static int getAttemptsLeft(GestureActivity activity) {
		return activity.attemptsLeft;
	}

	/** True until the first pattern of a set-up is drawn. */
	public static boolean isFirstDraw(GestureActivity activity) {
		return activity.firstDraw;
	}

	/** Keeps the first pattern of a set-up, which the second drawing must repeat. */
	public static void savePattern(GestureActivity activity, String pattern) {
		activity.firstPattern = pattern;
	}

	/** The next drawing confirms the given pattern. */
	public static void saveConfirmPattern(GestureActivity activity, String pattern) {
		activity.firstDraw = false;
	}

	public static String getSavedPattern(GestureActivity activity) {
		return activity.firstPattern;
	}

	public static void setSalt(GestureActivity activity, String salt) {
		activity.salt = salt;
	}

	public static String getSalt(GestureActivity activity) {
		return activity.salt;
	}

	/** Shows the pattern to be confirmed on the small indicator grid. */
	public static void refreshState(GestureActivity activity) {
		if (activity.lockIndicator != null) {
			activity.lockIndicator.setPath(activity.firstPattern);
		}
	}
}
