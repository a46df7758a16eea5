package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obverix.haoqidai.doman.ApplyInfo;
import com.obverix.haoqidai.doman.CreditInfo;
import com.obverix.hqdapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * Shows a web page (extras "url" and "title"; without a title the page's own title is shown) with
 * the app's session cookies and the JS bridge plugins. Back steps back through the page history
 * before it closes the screen. A page that fails to load shows the error page, which reloads it.
 */
public class WebViewActivity extends BaseActivity implements PluginHost {

	PluginWebView webView;
	private ProgressBar progressBar;
	private String title;
	private BridgeActionHandler resultPlugin;

	/** After a login from the page (event 10) the page gets the new session and the account is reloaded. */
	private DataCallback dataCallback = new DataCallback() {
		@Override
		public void onSuccess(int event, Object data) {
			if (event == 10) {
				syncCookies();
				AppConfig.getInstance().executor.execute(new TaskRequest(100, true));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
		webView = (PluginWebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()
				+ " Example-app/" + CryptoUtil.getVersionName(this));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				if (title == null) {
					setTitle(pageTitle);
				}
			}
		});
		PluginManager pluginManager = webView.pluginManager;
		pluginManager.plugins.put("applyPlugin", new PluginEntry(ApplyPlugin.class));
		pluginManager.plugins.put("loginPlugin", new PluginEntry(LoginPlugin.class));
		pluginManager.plugins.put("sharePlugin", new PluginEntry(SharePlugin.class));
		pluginManager.plugins.put("ZhimaAuthPlugin", new PluginEntry(ZhimaAuthPlugin.class));
		pluginManager.plugins.put("getUserInfoPlugin", new PluginEntry(UserInfoPlugin.class));
		pluginManager.plugins.put("addBankcardPlugin", new PluginEntry(BankcardPlugin.class));
		pluginManager.plugins.put("setPasswordPlugin", new PluginEntry(SetPasswordPlugin.class));
		pluginManager.plugins.put("envcall", new PluginEntry(EnvParamsBridge.class));
		pluginManager.plugins.put("backToMainPlugin", new PluginEntry(BackToMainHandler.class));
		webView.setWebViewClient(new PluginWebViewClient(webView, pluginManager) {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A page that fails to load gives way to the error page, whose button loads it again.
				showError(null, null, "重新加载", new RetryCallback() {
					@Override
					public void onRetry() {
						contentArea.setVisibility(View.VISIBLE);
						errorView.setVisibility(View.GONE);
						webView.reload();
					}
				});
			}
		});
		syncCookies();
		webView.loadUrl(url);
		dataCallback.register(10);
	}

	/**
	 * Copies the cookies of the API server (the session) into the WebView.
	 */
	private void syncCookies() {
		String domain = "";
		try {
			domain = new URL(ApiUrls.apiBaseUrl).getAuthority();
		} catch (MalformedURLException e) {
		}
		CookieStore cookieStore = UserSession.getInstance().cookieStores.get(domain);
		if (cookieStore == null) {
			return;
		}
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (Cookie c : new ArrayList<Cookie>(cookieStore.getCookies())) {
			cookieManager.setCookie(c.getDomain(), c.getName() + "=" + c.getValue() + "; path=" + c.getPath());
		}
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final Activity getActivity() {
		return this;
	}

	@Override
	public final void startActivityForResult(BridgeActionHandler plugin, Intent intent, int requestCode) {
		resultPlugin = plugin;
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultPlugin != null) {
			BridgeActionHandler plugin = resultPlugin;
			resultPlugin = null;
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected final HashMap<String, Object> requestData(int operation) throws Exception {
		if (operation == 100) {
			return BankCardApi.getAccountStatus();
		}
		return null;
	}

	@Override
	protected final void onSuccess(int operation, Object result) {
		if (operation == 100) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> data = (HashMap<String, Object>) result;
			UserSession.getInstance().applyInfo = (ApplyInfo) data.get("applyInfo");
			UserSession.getInstance().creditInfo = (CreditInfo) data.get("creditInfo");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dataCallback.release();
	}

	@Override
	public void onClickAntiFrequent(View v) {
	}

	@Override
	public final String getPageName() {
		return "WebViewActivity";
	}
}
