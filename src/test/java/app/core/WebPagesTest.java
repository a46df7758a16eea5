package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obverix.haoqidai.doman.BankCardBean;

import com.obverix.hqdapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.LenderServer;
import stubserver.User;

import static app.core.LaunchApp.click;
import static app.core.LaunchApp.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web pages, the JS bridge and sharing, each from where the program opens the page.
 * Under Robolectric the web view runs no script and loads nothing: a test fetches a page as the
 * web view would (with its cookies) and hands the bridge the call the page makes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	static final String MOBILE = "13700001111";
	static final String PASSWORD = "pass1234";

	@Before
	public void pastGuide() {
		RuntimeEnvironment.getApplication().getSharedPreferences("firstRun", 0).edit().putBoolean("firstRun", false).commit();
	}

	/** A customer whose application has passed, logged in; returns the home screen. */
	static MainActivity loggedInHome(LenderServer server, String mobile) throws Exception {
		PasswordAndSessionTest.registerOnServer(server, mobile, PASSWORD, PasswordAndSessionTest.NAME, PasswordAndSessionTest.ID_NO);
		synchronized (server) {
			User u = server.user(mobile);
			u.applyStatus = "PS";
			u.baseLimit = new java.math.BigDecimal("5000.00");
			u.limit = u.baseLimit;
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		PasswordAndSessionTest.logIn(login, mobile, PASSWORD);
		LaunchApp.waitUntil(() -> UserSession.getInstance().loggedIn || PasswordAndSessionTest.toastText() != null);
		if (!UserSession.getInstance().loggedIn) {
			// The app's first requests each open a session; when the login's key was issued in
			// another one the server says 加密因子已失效，请重试, and the person tries again.
			PasswordAndSessionTest.logIn(login, mobile, PASSWORD);
			LaunchApp.waitUntil(() -> UserSession.getInstance().loggedIn);
		}
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		LaunchApp.waitUntil(() -> UserSession.getInstance().applyInfo != null);
		return home;
	}

	/** The page as the web view would load it, with the cookies the web view holds for it. */
	static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The page's part: it loads the bridge URL of a plugin call; returns what the app hands back to the page. */
	static String bridge(Activity page, String plugin, String action, String id, String args) throws Exception {
		WebView web = page.findViewById(R.id.webview);
		// Robolectric's web view takes each answer's javascript: URL for its page: the page is shown again.
		web.loadUrl(page.getIntent().getStringExtra("url"));
		String url = "jsbridge://call?plugin=" + plugin + "&action=" + action + "&id=" + id + "&args=" + URLEncoder.encode(args, "UTF-8");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastLoadedUrl();
	}

	/** Opens the menu's invite page. */
	static Activity invitePage(MainActivity home) throws Exception {
		click(home.findViewById(R.id.main_menu_userInvite_layout));
		Activity page = LaunchApp.current(home);
		assertEquals(WebViewActivity.class, page.getClass());
		return page;
	}

	/** Home's help icon and repay button open their pages, with the session synced into the web view. */
	@Test
	public void pagesOpenAtTheirAddressWithTheSession() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			MainActivity home = loggedInHome(server, MOBILE);
			click(home.findViewById(R.id.homeTitleRightIcon));
			Activity faq = LaunchApp.current(home);
			assertEquals(WebViewActivity.class, faq.getClass());
			WebView web = faq.findViewById(R.id.webview);
			assertEquals(server.baseUrl() + "act/160607/faq.html", shadowOf(web).getLastLoadedUrl());
			assertTrue(texts(faq), texts(faq).contains("常见问题"));
			assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("如何申请额度"));

			click(home.findViewById(R.id.main_info_refund));
			Activity debt = LaunchApp.current(home);
			web = debt.findViewById(R.id.webview);
			String url = shadowOf(web).getLastLoadedUrl();
			assertEquals(server.baseUrl() + "dist/app/debt.html", url);
			assertTrue(CookieManager.getInstance().getCookie(url), CookieManager.getInstance().getCookie(url).contains("JSESSIONID="));
			assertTrue(fetch(url).contains("您当前没有借款"));
		} finally {
			server.stop();
		}
	}

	/** Each plugin the pages call does its job and hands the page its answer. */
	@Test
	public void bridgePluginsDoTheirJobs() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			MainActivity home = loggedInHome(server, MOBILE);
			Activity page = invitePage(home);
			User u = server.user(MOBILE);
			String r = bridge(page, "getUserInfoPlugin", "getUserInfo", "1", "");
			assertTrue(r, r.startsWith("javascript:JsBridge.onResult(\"1\",\"SUCCESS\",") && r.contains("\"userId\":\"" + u.userId + "\"")
					&& r.contains("\"userName\":\"" + MOBILE + "\"") && r.contains("\"realName\":\"张三\""));
			r = bridge(page, "envcall", "callEnvParams", "2", "");
			assertTrue(r, r.contains("\"2\",\"SUCCESS\"") && r.contains("\"loginStatus\":\"1\"") && r.contains("\"os\":\"android\""));

			r = bridge(page, "applyPlugin", "apply", "3", "");
			assertEquals(ApplyMainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
			assertTrue(r, r.contains("\"3\",\"SUCCESS\""));
			r = bridge(page, "backToMainPlugin", "backToMain", "4", "");
			Intent main = shadowOf(page).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			assertTrue(r, r.contains("\"4\",\"SUCCESS\"") && (main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

			// Set a password: the trade-password screen opens; coming back, the page learns none is set.
			bridge(page, "setPasswordPlugin", "setPassword", "5", "");
			IntentForResult set = shadowOf(page).getNextStartedActivityForResult();
			assertEquals(SetPayPasswordActivity.class.getName(), set.intent.getComponent().getClassName());
			shadowOf(page).receiveResult(set.intent, Activity.RESULT_CANCELED, null);
			shadowOf(Looper.getMainLooper()).idle();
			r = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			assertTrue(r, r.contains("\"5\",\"SUCCESS\",{\"passwordSet\":\"0\"}"));

			// Add a card: the add-card screen opens; the card it hands back goes to the page.
			bridge(page, "addBankcardPlugin", "addBankcard", "6", "");
			IntentForResult add = shadowOf(page).getNextStartedActivityForResult();
			assertEquals(AddBankCardActivity.class.getName(), add.intent.getComponent().getClassName());
			BankCardBean card = new com.google.gson.Gson().fromJson("{\"cardId\":\"C1\",\"cardNo\":\"6222020200112233445\",\"bankName\":\"工商银行\"}", BankCardBean.class);
			shadowOf(page).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("bankcard", card));
			shadowOf(Looper.getMainLooper()).idle();
			r = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			assertTrue(r, r.contains("\"6\",\"SUCCESS\"") && r.contains("\"cardNo\":\"6222020200112233445\"") && r.contains("\"bankName\":\"工商银行\""));

			// Log in after a timeout: the session is dropped, the login screen opens, and the page hears of the login.
			bridge(page, "loginPlugin", "login", "7", "{\"timeout\":\"1\"}");
			assertFalse(UserSession.getInstance().loggedIn);
			IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
			LoginActivity loginScreen = (LoginActivity) Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
			PasswordAndSessionTest.logIn(loginScreen, MOBILE, PASSWORD);
			LaunchApp.waitUntil(loginScreen::isFinishing);
			shadowOf(page).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
			shadowOf(Looper.getMainLooper()).idle();
			r = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			assertTrue(r, r.contains("\"7\",\"SUCCESS\""));
			assertTrue(fetch(server.baseUrl() + "act/app/share/nav.html").contains(MOBILE));
		} finally {
			server.stop();
		}
	}

	/** The page's share opens the share sheet; QQ goes through the Tencent stand-in, WeChat through WeChatShare. */
	@Test
	public void sharePluginSharesToQqAndWeChat() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			UserSession.getInstance().loggedIn = false;
			Activity page = invitePage(Robolectric.buildActivity(MainActivity.class).setup().get());
			String share = "{\"title\":\"邀请好友\",\"text\":\"注册即送红包\",\"link\":\"" + server.baseUrl() + "act/app/share/nav.html\",\"imageUrl\":\"\"}";
			String r = bridge(page, "sharePlugin", "share", "1", share);
			assertTrue(r, r.contains("\"1\",\"SUCCESS\""));
			Dialog sheet = ShadowDialog.getLatestDialog();
			assertTrue(sheet instanceof ShareDialog && sheet.isShowing());
			click(sheet.findViewById(R.id.qqShare));
			assertFalse(sheet.isShowing());
			Intent qq = shadowOf(page).getNextStartedActivity();
			assertEquals(ShareActivity.class.getName(), qq.getComponent().getClassName());
			assertEquals(10, qq.getIntExtra("type", 0));
			assertEquals("邀请好友", ((ShareInfo) qq.getSerializableExtra("share_info")).title);
			// The Tencent stand-in has no QQ client: it reports the error and the share screen closes.
			assertTrue(Robolectric.buildActivity(ShareActivity.class, qq).setup().get().isFinishing());

			bridge(page, "sharePlugin", "share", "2", share);
			sheet = ShadowDialog.getLatestDialog();
			click(sheet.findViewById(R.id.weixinFriend));
			assertFalse(sheet.isShowing());
			assertNull(shadowOf(page).getNextStartedActivity());
			assertTrue(texts(page), texts(page).contains("邀请好友"));
		} finally {
			server.stop();
		}
	}

	/** HtmlShowActivity2 hands the page the file chosen in ChooseFileActivity; its exit dialog opens the help page. */
	@Test
	public void fileInputGetsTheChosenFileAndExitOpensHelp() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			Intent open = new Intent(RuntimeEnvironment.getApplication(), HtmlShowActivity2.class)
					.putExtra("url", server.baseUrl() + "app/help/index.html").putExtra("title", "在线客服");
			ActivityController<HtmlShowActivity2> controller = Robolectric.buildActivity(HtmlShowActivity2.class, open).setup();
			HtmlShowActivity2 page = controller.get();
			WebView web = (WebView) page.findViewById(R.id.html_show_webView);
			assertEquals(server.baseUrl() + "app/help/index.html", shadowOf(web).getLastLoadedUrl());
			Uri[][] handed = new Uri[1][];
			shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> handed[0] = v, null);
			Intent choose = shadowOf(page).getNextStartedActivity();
			assertEquals(ChooseFileActivity.class.getName(), choose.getComponent().getClassName());
			ChooseFileActivity chooser = Robolectric.buildActivity(ChooseFileActivity.class, choose).setup().get();
			IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
			Intent gallery = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
			assertEquals("image/*", gallery.getType());
			Uri photo = Uri.parse("content://media/external/images/media/7");
			shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
			Intent back = shadowOf(chooser).getNextStartedActivity();
			assertEquals(HtmlShowActivity2.class.getName(), back.getComponent().getClassName());
			assertTrue(chooser.isFinishing());
			// The page is a single task: the system hands the intent to the page already open.
			ActivityInfo info = page.getPackageManager().getActivityInfo(new ComponentName(page, HtmlShowActivity2.class), 0);
			assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
			controller.newIntent(back);
			assertArrayEquals(new Uri[] {photo}, handed[0]);

			page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			Dialog exit = ShadowDialog.getLatestDialog();
			assertTrue(texts(exit.getWindow().getDecorView()), texts(exit.getWindow().getDecorView()).contains("确定结束当前对话？"));
			click(exit.findViewById(R.id.confirm));
			Intent help = shadowOf(page).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
			assertEquals(server.baseUrl() + "app/help/index.html", help.getStringExtra("url"));
			assertEquals("帮助反馈", help.getStringExtra("title"));
			assertTrue(page.isFinishing());
		} finally {
			server.stop();
		}
	}

	/** A page that fails to load shows the error page, whose button loads it again. */
	@Test
	public void failedPageShowsErrorAndReloads() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			UserSession.getInstance().loggedIn = false;
			MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			click(home.findViewById(R.id.homeTitleRightIcon));
			WebViewActivity page = (WebViewActivity) LaunchApp.current(home);
			WebView web = (WebView) page.findViewById(R.id.webview);
			String url = shadowOf(web).getLastLoadedUrl();
			// The web view reports the failed load to its client.
			shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
			assertEquals(View.VISIBLE, page.errorView.getVisibility());
			assertFalse(web.isShown());
			click(page.findViewById(R.id.loadAgainBtn));
			assertEquals(1, shadowOf(web).getReloadInvocations());
			assertTrue(web.isShown());
			assertEquals(View.GONE, page.errorView.getVisibility());
		} finally {
			server.stop();
		}
	}
}
