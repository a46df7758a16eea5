package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obverix.haoqidai.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.LenderServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launch example (not part of the test run): does the host's part and no more. It starts the
 * stand-in server where the test-server settings point (TestAppConfig saves them before the app's
 * start), starts the launcher and waits as a person would, then prints the screen reached.
 * Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	private static int port;

	/**
	 * The stand-in server's address: one free port of 127.0.0.1, chosen at the first call. The app's
	 * URLs are fixed once its classes load and those stay loaded from test to test, so every server
	 * takes this port.
	 */
	static String baseUrl() {
		if (port == 0) {
			try (java.net.ServerSocket free = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
				port = free.getLocalPort();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return "http://127.0.0.1:" + port + "/";
	}

	/** Starts the stand-in server where the app's settings point (see TestAppConfig); returns it. */
	static LenderServer startServerAndApp() {
		baseUrl();
		return LenderServer.start(port);
	}

	/** Lets the main looper and the app's background work run for the given time. */
	static void waitFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper and the app's background work until the condition holds, at most 60 s. */
	static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not reached within 60 s");
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Taps as a person would: the app's click listeners drop clicks closer than 500 ms apart. */
	static void click(View v) throws InterruptedException {
		Thread.sleep(510);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(510));
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view and waits for the toast that answers it; returns the toast's text. */
	static String clickForToast(View v) throws InterruptedException {
		org.robolectric.shadows.ShadowToast.reset();
		click(v);
		waitUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
		return PasswordAndSessionTest.toastText();
	}

	static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collectTexts(v, sb);
		return sb.toString();
	}

	/** The broadcast of an incoming SMS: one SMS-DELIVER PDU (3GPP TS 23.040), text in UCS-2. */
	static Intent sms(String from, String body) throws Exception {
		java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
		pdu.write(new byte[] { 0x00, 0x04, (byte) from.length(), (byte) 0x81 });
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(new byte[] { 0x00, 0x08, 0x62, 0x21, 0x61, 0x01, 0x53, 0x00, 0x23 });
		byte[] text = body.getBytes("UTF-16BE");
		pdu.write(text.length);
		pdu.write(text);
		android.os.Bundle extras = new android.os.Bundle();
		extras.putSerializable("pdus", new Object[] { pdu.toByteArray() });
		extras.putString("format", "3gpp");
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras);
	}

	/** The activity the app shows now: the launcher, or the last one it started. */
	static Activity current(Activity launcher) {
		Activity shown = launcher;
		Intent next;
		while ((next = shadowOf(shown).getNextStartedActivity()) != null) {
			try {
				Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				shown = Robolectric.buildActivity(c, next).setup().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return shown;
	}

	static void collectTexts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void launch() throws Exception {
		LenderServer server = startServerAndApp();
		try {
			ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
			waitFor(3000);
			Activity shown = current(splash.get());
			// On a first run the guide pages come first: swipe through them to the home page.
			android.support.v4.view.ViewPager guide = shown.findViewById(com.obverix.hqdapp.R.id.welcome_viewpager);
			for (int page = 1; guide != null && guide.isShown() && page < guide.getAdapter().getCount(); page++) {
				guide.setCurrentItem(page);
				waitFor(300);
			}
			waitFor(2000);
			StringBuilder texts = new StringBuilder();
			collectTexts(shown.getWindow().getDecorView(), texts);
			org.junit.Assert.assertTrue("home reached: " + shown, shown instanceof MainActivity);
			System.out.println("Screen reached: " + shown.getClass().getName());
			System.out.println("Texts:" + texts);
			android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				StringBuilder dialogTexts = new StringBuilder();
				collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
				System.out.println("Dialog:" + dialogTexts);
			}
		} finally {
			server.stop();
		}
	}
}
