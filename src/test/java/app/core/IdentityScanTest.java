package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.hqdapp.R;
import com.zaltevio.face.yitufaceverificationsdk.fragment.LivenessDetectionFragment;
import com.zaltevio.face.yitulivenessdetectionsdk.sdk.LivenessDetectionSDKTest;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LenderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The identity scans (liveness, ID card front and back, uploads, bank-card number). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdentityScanTest {
	private static final String MOBILE = "13800138016";
	private static final String NAME = "李四";
	private static final String ID_NO = "110105199003070025";

	private static final java.util.List<ActivityController<?>> shown = new java.util.ArrayList<>();

	@Before
	public void cameras() {
		shown.clear();
		// the phone's cameras: the back one reads cards, the front one sees the face
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
	}

	/** The app closes: the screens still open are destroyed. */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : shown) {
			if (!screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
	}

	@Test
	public void livenessFromHomeRefusesNoFaceAndWrongActionAndSaysSo() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logInNewUser(server, null, null);
			server.user(MOBILE).applyStatus = "FIX";
			// a later start of the app
			RuntimeEnvironment.getApplication().getSharedPreferences("firstRun", 0).edit().putBoolean("firstRun", false).commit();
			Activity splash = Robolectric.buildActivity(com.obverix.haoqidai.activity.WelcomeActivity.class).setup().get();
			LaunchApp.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
			Activity home = LaunchApp.current(splash);
			TextView status = (TextView) home.findViewById(R.id.main_info_status_button);
			LaunchApp.waitUntil(() -> status.getText().toString().equals("重新提交资料"));
			LivenessScanActivity liveness = startLiveness(home, R.id.main_info_status_button);
			TextView result = (TextView) liveness.findViewById(R.id.scan_livendetection_result_text);
			faceTheCamera(liveness, false, false);
			assertEquals("活体检测失败", result.getText().toString());
			// the SDK takes its order of actions from serialList.json if there is one: a head turn first
			java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "serialList.json")
					.toPath(), "[[51],[1],[3]]".getBytes());
			LaunchApp.click(liveness.findViewById(R.id.scan_livendetection_result_redo_button));
			tapWhenReady(liveness);
			faceTheCamera(liveness, true, true);
			assertEquals("活体检测失败", result.getText().toString());
			assertFalse(liveness.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void idCardScanFromApplicationUploadsAndFillsNameAndNumber() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logInNewUser(server, null, null);
			Activity apply = show(ApplyPersonalActivity.class, null);
			LivenessScanActivity liveness = startLiveness(apply, R.id.apply_person_id_scan_image);
			faceTheCamera(liveness, true, false);
			Activity diy = next(DiyScanActivity.class);
			scanCard(diy, front("张三", ID_NO));
			// the phone is turned: the screen comes back with the scanned front
			final Activity scanned = diy;
			diy = shown.stream().filter(screen -> screen.get() == scanned).findFirst().get().recreate().get();
			EditText name = (EditText) diy.findViewById(R.id.scan_idcard_confirm_name_edit);
			EditText id = (EditText) diy.findViewById(R.id.scan_idcard_confirm_id_edit);
			assertEquals("张三", name.getText().toString());
			assertEquals(ID_NO, id.getText().toString());
			// the OCR misread the name: the user corrects it
			name.setText(NAME);
			LaunchApp.click(diy.findViewById(R.id.scan_idcard_confirm_next_step_button));
			scanCard(diy, back("北京市公安局西城分局", "2010.01.01-2030.01.01"));
			LaunchApp.waitUntil(diy::isFinishing);

			Map<String, Map<String, String>> uploads = server.user(MOBILE).uploads;
			assertEquals(NAME, uploads.get("uploadIdcardFront").get("customerName"));
			assertEquals(ID_NO, uploads.get("uploadIdcardFront").get("iDNumber"));
			assertEquals("张三", uploads.get("uploadIdcardFront").get("scanCustName"));
			assertEquals("北京市公安局西城分局", uploads.get("uploadIdcardback").get("scanSignDepartment"));
			assertEquals("2010.01.01-2030.01.01", uploads.get("uploadIdcardback").get("scanValidTime"));
			assertTrue(Integer.parseInt(uploads.get("uploadFace").get("imageBytes")) > 0);
			assertEquals(NAME, ((TextView) apply.findViewById(R.id.apply_person_name_text)).getText().toString());
			assertEquals(ID_NO, ((TextView) apply.findViewById(R.id.apply_person_id_text)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void refusedUploadShowsServersMessageAndScanCanBeRetried() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logInNewUser(server, NAME, ID_NO);
			Activity apply = show(ApplyPersonalActivity.class, null);
			for (String[] card : new String[][] {{"王五", "110101198506150035"}, {NAME, ID_NO}}) {
				LivenessScanActivity liveness = startLiveness(apply, R.id.apply_person_id_scan_image);
				faceTheCamera(liveness, true, false);
				Activity diy = next(DiyScanActivity.class);
				scanCard(diy, front(card[0], card[1]));
				LaunchApp.click(diy.findViewById(R.id.scan_idcard_confirm_next_step_button));
				scanCard(diy, back("北京市公安局西城分局", "2010.01.01-2030.01.01"));
				LaunchApp.waitUntil(diy::isFinishing);
				if (card[0].equals("王五")) {
					// another person's card: refused, nothing kept
					assertEquals("姓名或身份证号与实名信息不一致", PasswordAndSessionTest.toastText());
					assertTrue(server.user(MOBILE).uploads.isEmpty());
				}
			}
			assertEquals(ID_NO, server.user(MOBILE).uploads.get("uploadIdcardFront").get("iDNumber"));
			assertTrue(server.user(MOBILE).uploads.containsKey("uploadFace"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void unreadableIdCardIsPhotographedAndTypedIn() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logInNewUser(server, null, null);
			Activity apply = show(ApplyPersonalActivity.class, null);
			LivenessScanActivity liveness = startLiveness(apply, R.id.apply_person_id_scan_image);
			faceTheCamera(liveness, true, false);
			Activity diy = next(DiyScanActivity.class);
			scanCard(diy, front(NAME, ID_NO), false);
			EditText name = (EditText) diy.findViewById(R.id.scan_idcard_confirm_name_edit);
			EditText id = (EditText) diy.findViewById(R.id.scan_idcard_confirm_id_edit);
			assertEquals("", name.getText().toString() + id.getText());
			name.setText(NAME);
			id.setText(ID_NO);
			LaunchApp.click(diy.findViewById(R.id.scan_idcard_confirm_next_step_button));
			scanCard(diy, back("北京市公安局西城分局", "2010.01.01-2030.01.01"));
			LaunchApp.waitUntil(diy::isFinishing);

			Map<String, String> front = server.user(MOBILE).uploads.get("uploadIdcardFront");
			assertEquals(NAME, front.get("customerName"));
			assertEquals(NAME, front.get("scanCustName"));
			assertEquals(ID_NO, front.get("scanIdNo"));
			assertTrue(Integer.parseInt(front.get("imageBytes")) > 0);
			assertEquals(NAME, ((TextView) apply.findViewById(R.id.apply_person_name_text)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void bankCardNumberScanFillsTheAskingScreenAndEmptyIsRefused() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logInNewUser(server, NAME, ID_NO);
			AddBankCardActivity add = show(AddBankCardActivity.class, null);
			LaunchApp.click(add.findViewById(R.id.bankcard_manager_add_bankcard_step1_scancard_image));
			Bundle card = new Bundle();
			card.putString("number", "6222 0212 3456 7890 128");
			scanCard(add, card);
			Activity confirm = next(ScanBankcardConfirmActivity.class);
			com.obverix.common.widget.ZlEditText number = (com.obverix.common.widget.ZlEditText) confirm
					.findViewById(R.id.scan_bankcard_confirm_name_edit);
			View nextStep = confirm.findViewById(R.id.scan_bankcard_confirm_next_step_button);
			assertEquals("6222021234567890128", number.getRawText());
			number.setText("");
			assertFalse(nextStep.isEnabled());
			assertEquals("请输入银行卡号", number.input.getHint().toString());
			number.setText("6222021234567890128");
			LaunchApp.click(nextStep);
			assertTrue(confirm.isFinishing());
			com.obverix.common.widget.ZlEditText cardNo = (com.obverix.common.widget.ZlEditText) add
					.findViewById(R.id.bankcard_manager_add_bankcard_step1_bankno_edit);
			assertEquals("6222021234567890128", cardNo.getRawText());
		} finally {
			server.stop();
		}
	}

	/** A new customer (with the identity given, if any), logged in. */
	private static void logInNewUser(LenderServer server, String name, String idNo) throws Exception {
		if (name == null) {
			assertEquals("0", BankCardApi.sendSmsCode(MOBILE, "001").get("retCode"));
			assertEquals("0", BankCardApi.registerUser(MOBILE, server.lastSmsCode(MOBILE), "abc12345", "").get("retCode"));
		} else {
			PasswordAndSessionTest.registerOnServer(server, MOBILE, "abc12345", name, idNo);
		}
		java.util.HashMap<String, Object> login = BankCardApi.login(MOBILE, "abc12345");
		assertEquals("0", login.get("retCode"));
		UserSession.getInstance().saveUser((LoginUserBean) login.get("retResult"));
		UserSession.getInstance().loggedIn = true;
	}

	/** Taps the caller's scan button and starts the check on the liveness screen it opens. */
	private static LivenessScanActivity startLiveness(Activity caller, int scanButton) throws Exception {
		LaunchApp.click(caller.findViewById(scanButton));
		LivenessScanActivity liveness = next(LivenessScanActivity.class);
		// the person leaves the app from the start prompt and comes back to it: no check has failed
		shown.get(shown.size() - 1).pause().stop().restart().start().resume();
		assertEquals(View.GONE, liveness.findViewById(R.id.scan_livendetection_fail_layout).getVisibility());
		LaunchApp.click(liveness.findViewById(R.id.scan_livendetection_start_button));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(LaunchApp.texts(notice.getWindow().getDecorView()).contains("扫描身份证前先做活体检测"));
		notice.findViewById(R.id.confirm).performClick();
		tapWhenReady(liveness);
		return liveness;
	}

	/** Taps "点击开始" once the SDK has started and shows its camera. */
	private static void tapWhenReady(LivenessScanActivity liveness) throws Exception {
		View scanLayout = liveness.findViewById(R.id.scan_livendetection_layout);
		LaunchApp.waitUntil(() -> scanLayout.getVisibility() == View.VISIBLE);
		liveness.findViewById(R.id.scan_livendetection_start_text).performClick();
	}

	/** Shows the front camera a face (acting as asked, or wrongly) until the check ends. */
	private static void faceTheCamera(LivenessScanActivity liveness, boolean face, boolean wrong) throws Exception {
		LivenessDetectionFragment fragment = (LivenessDetectionFragment) liveness.getFragmentManager()
				.findFragmentByTag(LivenessDetectionFragment.TAG);
		View failLayout = liveness.findViewById(R.id.scan_livendetection_fail_layout);
		LivenessDetectionSDKTest.actAsAsked(fragment, face, wrong,
				() -> liveness.isFinishing() || failLayout.getVisibility() == View.VISIBLE);
	}

	/**
	 * The next screen of the given kind that was started, shown; as the system does, the screens
	 * shown so that have finished are destroyed.
	 */
	private static <T extends Activity> T next(Class<T> kind) throws Exception {
		for (ActivityController<?> screen : shown) {
			if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (!intent.getComponent().getClassName().equals(kind.getName()));
		return show(kind, intent);
	}

	private static <T extends Activity> T show(Class<T> kind, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(kind, intent).setup();
		shown.add(screen);
		return screen.get();
	}

	private static Bundle front(String name, String id) {
		Bundle card = new Bundle();
		card.putString("side", "FRONT");
		card.putString("name", name);
		card.putString("sex", "男");
		card.putString("nation", "汉");
		card.putString("year", id.substring(6, 10));
		card.putString("month", id.substring(10, 12));
		card.putString("day", id.substring(12, 14));
		card.putString("address", "北京市西城区复兴门外大街1号");
		card.putString("id", id);
		return card;
	}

	private static Bundle back(String authority, String validity) {
		Bundle card = new Bundle();
		card.putString("side", "BACK");
		card.putString("authority", authority);
		card.putString("validity", validity);
		return card;
	}

	/**
	 * The scan the caller started, with the card held in front of the back camera until it is read;
	 * the scan's result goes back to the caller.
	 */
	private static Activity scanCard(Activity caller, Bundle card) throws Exception {
		return scanCard(caller, card, true);
	}

	/**
	 * The scan the caller started, with the card in front of the back camera; unreadable (its frames
	 * show no colour), the user takes up the scan's offer of a photo after 25 s and takes one.
	 */
	private static Activity scanCard(Activity caller, Bundle card, boolean readable) throws Exception {
		ShadowActivity.IntentForResult started = nextForResult(caller, ScanActivity.class);
		Intent intent = started.intent.putExtra(ScanActivity.EXTRA_CARD_CONTENT, card);
		Activity scan = show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		Camera camera = scanCamera(scan);
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		for (int i = size.width * size.height; readable && i < frame.length; i += 2) {
			frame[i] = (byte) 200; // V
			frame[i + 1] = (byte) 60; // U
		}
		long end = System.currentTimeMillis() + (readable ? 20000 : 2000);
		while (!scan.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(camera).invokePreviewCallback(frame.clone());
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("card read", readable, scan.isFinishing());
		if (!readable) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(25));
			Dialog offer = ShadowDialog.getLatestDialog();
			assertTrue(LaunchApp.texts(offer.getWindow().getDecorView()).contains("长时间未能扫描出您的身份证"));
			offer.findViewById(R.id.confirm).performClick();
			ShadowActivity.IntentForResult cameraStarted = nextForResult(scan, CameraActivity.class);
			CameraActivity photo = show(CameraActivity.class, cameraStarted.intent);
			LaunchApp.click(photo.findViewById(R.id.camera_preview_shutter_button));
			// the camera hands the screen the JPEG it took
			Field jpegCallback = Camera.class.getDeclaredField("mJpegCallback");
			jpegCallback.setAccessible(true);
			android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(800, 500, android.graphics.Bitmap.Config.ARGB_8888);
			picture.eraseColor(android.graphics.Color.rgb(70, 130, 180));
			java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
			picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
			((Camera.PictureCallback) jpegCallback.get(photo.camera)).onPictureTaken(jpeg.toByteArray(), photo.camera);
			// 重拍 brings the preview back, and the photo is taken again
			LaunchApp.click(photo.findViewById(R.id.camera_shutter_review_text));
			assertTrue(photo.findViewById(R.id.camera_preview_layout).isShown() && !photo.findViewById(R.id.camera_shutter_layout).isShown());
			LaunchApp.click(photo.findViewById(R.id.camera_preview_shutter_button));
			((Camera.PictureCallback) jpegCallback.get(photo.camera)).onPictureTaken(jpeg.toByteArray(), photo.camera);
			LaunchApp.click(photo.findViewById(R.id.camera_shutter_ok_text));
			assertTrue(photo.isFinishing());
			shadowOf(scan).receiveResult(cameraStarted.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(scan.isFinishing());
		}
		if (shadowOf(scan).getResultIntent() != null) {
			shadowOf(caller).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
			shadowOf(Looper.getMainLooper()).idle();
		}
		return scan;
	}

	/** The last screen started for a result that is of the given kind. */
	private static ShadowActivity.IntentForResult nextForResult(Activity from, Class<?> kind) throws Exception {
		ShadowActivity.IntentForResult started;
		do {
			started = shadowOf(from).getNextStartedActivityForResult();
		} while (!kind.isAssignableFrom(Class.forName(started.intent.getComponent().getClassName())));
		return started;
	}

	private static Camera scanCamera(Activity scan) throws Exception {
		Field scannerField = ScanActivity.class.getDeclaredField("scanner");
		scannerField.setAccessible(true);
		Object scanner = scannerField.get(scan);
		Field cameraField = CameraScanner.class.getDeclaredField("mCamera");
		cameraField.setAccessible(true);
		return (Camera) cameraField.get(scanner);
	}
}
