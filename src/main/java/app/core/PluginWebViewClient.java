package app.core;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of a PluginWebView: it turns the page's bridge calls into plugin calls.
 *
 * The bridge protocol:
 * - page to app: the page loads (for example as the src of a hidden iframe)
 *   jsbridge://call?plugin=NAME&action=ACTION&id=CALLBACK_ID&args=ARGS
 *   with each value URI-encoded. NAME is a key of PluginManager.plugins (e.g. "loginPlugin"),
 *   ARGS is the action's argument string (usually JSON), CALLBACK_ID is chosen by the page.
 * - app to page: each result is run in the page as
 *   JsBridge.onResult(CALLBACK_ID, STATUS, MESSAGE, KEEP)
 *   STATUS is "SUCCESS", "CUSTOM_ERROR", "ILLEGAL_ARGUMENT" or "EXCEPTION"; MESSAGE is a JSON
 *   object or a string; KEEP is true when more results for the same call will follow.
 * Only a page of the app's own servers (ApiUrls.isAppPage) may make a call. Every other URL loads
 * as usual.
 */
public class PluginWebViewClient extends WebViewClient {

	public static final String SCHEME = "jsbridge";

	private final PluginManager pluginManager;

	public PluginWebViewClient(WebView webView, PluginManager pluginManager) {
		this.pluginManager = pluginManager;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url == null || !url.startsWith(SCHEME + ":")) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		// Only a page of the app's own servers may call the plugins; another page's call is dropped.
		if (view.getUrl() == null || !ApiUrls.isAppPage(view.getUrl())) {
			return true;
		}
		Uri uri = Uri.parse(url);
		String args = uri.getQueryParameter("args");
		pluginManager.exec(uri.getQueryParameter("plugin"), uri.getQueryParameter("action"),
				uri.getQueryParameter("id"), args == null ? "" : args);
		return true;
	}
}
