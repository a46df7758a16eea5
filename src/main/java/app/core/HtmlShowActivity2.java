/*
 * Displays the page named by the "url" extra in a PluginWebView whose bridge plugins are
 * registered by string key, after copying the app's HTTP session cookies for the API host into the
 * WebView. A file input on the page launches ChooseFileActivity, which starts this activity again
 * with a "fileUri" extra that onNewIntent hands to the pending upload callback. A plugin that
 * needs an activity result parks one handler, which receives the next onActivityResult. Operation
 * 10 from the data callback re-syncs cookies and reloads account status into UserSession. Leaving
 * asks whether to end the session, and five minutes paused finishes the activity.
 */
package app.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obverix.haoqidai.doman.ApplyInfo;
import com.obverix.haoqidai.doman.CreditInfo;
import com.obverix.hqdapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * 辅助的需要交互的页面
 * 
 *
 */
public class HtmlShowActivity2 extends BaseActivity implements PluginHost {
	
	/**
	 * Kept so that onDestroy can dismiss an exit dialog that is still showing; each showExitDialog
	 * call replaces it.
	 */
	private MessageDialog2 dialog;
	PluginWebView webView;
	String title;
	private String url;
	/**
	 * Set from the "back_enable" extra; it only affects the title-bar close icon, since the
	 * hardware back key always opens the exit dialog.
	 */
	boolean backEnabled = false;
	ProgressBar progressBar;
	/**
	 * Holds at most one plugin handler: a second request before a result replaces the first, and
	 * it is cleared after it receives one result.
	 */
	private BridgeActionHandler fileCallback = null;
	/**
	 * Upload callback for older WebViews, stored by the openFileChooser overloads and answered
	 * once in onNewIntent below Lollipop.
	 */
	ValueCallback uploadMessage;
	/**
	 * Upload callback from onShowFileChooser, answered once in onNewIntent on Lollipop and later.
	 */
	ValueCallback<Uri[]> uploadMessageAboveL; 

    /**
     * When operation 10 is reported, the WebView cookies are refreshed from the session and a task
     * for operation 100 is queued. Operation 100 matches the cases in requestData and onSuccess
     * below, which store the account status.
     */
    private DataCallback dataCallback = new DataCallback() {
		
		@Override
		public void onSuccess(int operation, Object data) {
			if (operation == 10) {
				syncCookies();
				showProgress("请稍等...");
				AppConfig.getInstance().executor.execute(
                        new TaskRequest(100, false));
			}
		}
	};
	
	

	@Override
	@SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_show);
        Intent i = getIntent();
        url = i.getStringExtra("url");
        title =i.getStringExtra("title");
        backEnabled = i.getBooleanExtra("back_enable", false);
		LogUtil2.info("HelpHtmlActivity", "loadUrl:" + url);
    	// Without a "title" extra, the app name shows until the page's own title arrives in
    	// onReceivedTitle.
    	if (title == null) {
    		setTitle(R.string.app_name);
    	} else {
        	setTitle(title);
    	}
    	// The close icon steps back through the page history only when back_enable was set and
    	// history exists; otherwise it opens the exit dialog.
    	this.titleBar.setLeftTitleAreaOnClickListener(new LeftClickListener(this));
    	this.titleBar.setLeftIcon(R.drawable.titlebar_close);
 
        webView = (PluginWebView) findViewById(R.id.html_show_webView);
        progressBar = (ProgressBar) findViewById(R.id.html_show_progressBar);  
        
		webView.getSettings().setDefaultZoom(getDpiEnum());
		webView.getSettings().setSupportZoom(true);
		// Zoom controls turned on here are turned off again further down by
		// seting.setBuiltInZoomControls(false), which runs later and wins.
		webView.getSettings().setBuiltInZoomControls(true);
		
      //启用支持javascript
		webView.getSettings().setJavaScriptEnabled(true);
		
		WebSettings settings = webView.getSettings();
		String userAgentString = settings.getUserAgentString();
		// Appends " Example-app/" and the version name to the stock user agent, so pages can tell
		// they run inside the app.
		settings.setUserAgentString(userAgentString + " Example-app/" + CryptoUtil.getVersionName(this));
		
		WebSettings seting = webView.getSettings();
		seting.setJavaScriptEnabled(true);
		seting.setAllowFileAccess(true);
		seting.setBuiltInZoomControls(false);
		
		// setMixedContentMode exists only from API 21, and on those versions http content inside
		// an https page is blocked.
		if (Build.VERSION.SDK_INT >= 21) {
			seting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
		
		// The cookies must be copied before loadUrl so that the first page request already carries
		// the session.
		syncCookies();//同步cookie
		
        webView.setWebChromeClient(new ChromeClient(this));
        
        // Plugins go into the web view's own PluginManager map under string keys, all before the
        // client is attached and the page is loaded.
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
        // The client gets the same PluginManager, so URL handling can reach the plugins registered
        // above.
        SslWebViewClient sslWebViewClient = new SslWebViewClient(this, webView, pluginManager);
        webView.setWebViewClient(sslWebViewClient);
        
        webView.loadUrl(url);
        // Registered after loading starts; the release call in onDestroy is its counterpart.
        this.dataCallback.register(10);
    }

	 @TargetApi(21)
	private void syncCookies() {
		String domain = "";
		try {
			URL u = new URL(ApiUrls.apiBaseUrl);
			domain = u.getAuthority();
		} catch (MalformedURLException e) {
			
		}
		
		CookieStore cookieStore = UserSession.getInstance().cookieStores.get(domain);
		// With no store for this host, nothing is changed, so any cookies the WebView already has
		// stay in place.
		if (cookieStore == null) {
			return;
		}
		
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// All existing WebView cookies are cleared first, so afterwards only the session's cookies
		// remain.
		cookieManager.removeAllCookie();
		if (Build.VERSION.SDK_INT >= 21) {
			// Third-party cookies can be set per WebView only from API 21.
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
        cookieManager.setAcceptCookie(true);
		List<Cookie> cookies = cookieStore.getCookies();
		// The loop runs over a copy, so later changes to the store's list do not affect it.
		cookies = new ArrayList<Cookie>(cookies);
        for (Cookie c : cookies) {
        	// For example, a cookie SID=abc with path "/" and domain "api.example.com" gives
        	// "SID=abc;$expires=<date>;$path=/;$domain=api.example.com"; a session cookie has a
        	// null expiry, which becomes the text "null".
        	String cookieStr = c.getName() + "=" + c.getValue() + ";$expires=" + c.getExpiryDate() + ";$path=" + c.getPath() + ";$domain=" + c.getDomain();
        	// Each cookie is stored under its own domain, used as the URL.
        	cookieManager.setCookie(c.getDomain(), cookieStr);
        	
        }
        // Flushes the cookie manager so the WebView sees the new cookies.
        CookieSyncManager.getInstance().sync();
        
        try {
			// Pauses the calling thread for 200 ms, which in onCreate is the main thread; an
			// interrupt is ignored.
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
    }
	
    /**
     * Title-bar close-icon handler holding an explicit reference to the activity.
     */
    final class LeftClickListener implements TitleBarClickListener {

    	 private HtmlShowActivity2 activity;

         LeftClickListener(HtmlShowActivity2 activity) {
             this.activity = activity;
         }
		
		@Override
		public void onClick() {
			if (activity.backEnabled && activity.webView.canGoBack()) {
				activity.webView.goBack();
				return;
			}
			activity.showExitDialog();
		}
    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key never navigates page history; it always asks whether to end the session.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		showExitDialog();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

	/**
	 * Maps low density to CLOSE, medium to MEDIUM and high to FAR; any other density, e.g. 320
	 * dpi, keeps the MEDIUM default.
	 */
	private WebSettings.ZoomDensity getDpiEnum() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int densityDpi = displayMetrics.densityDpi;
		WebSettings.ZoomDensity dpiEnum = WebSettings.ZoomDensity.MEDIUM;
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			dpiEnum = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			dpiEnum = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			dpiEnum = WebSettings.ZoomDensity.FAR;
			break;
		}
		return dpiEnum;
	}
	
	/**
	 * Drives the progress bar and the title, and turns page file inputs into a launch of
	 * ChooseFileActivity.
	 */
	final class ChromeClient extends WebChromeClient {
		final HtmlShowActivity2 activity;

		ChromeClient(HtmlShowActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden; below that it is shown if hidden and its progress is
			// updated.
			if(newProgress == 100) {      
	            activity.progressBar.setVisibility(View.GONE);
	        }else {
	            if(!activity. progressBar.isShown()) {
	            	activity.progressBar.setVisibility(View.VISIBLE);      
	            }
	            activity.progressBar.setProgress(newProgress);
	        }
		}


		@Override
		public void onReceivedTitle(WebView view, String incomeTitle) {
			// Page titles are applied only when no "title" extra was given.
			if (activity.title == null)
				activity.setTitle(incomeTitle);
		}


		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback uploadMsg) {
			activity.uploadMessage = uploadMsg;   
			activity.startActivity(new Intent(activity, ChooseFileActivity.class));   
		}   
		
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {   
			activity.uploadMessage = uploadMsg;   
			activity.startActivity(new Intent(activity, ChooseFileActivity.class));
		}   
		
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {          
			activity.uploadMessage = uploadMsg;   
			activity.startActivity(new Intent(activity, ChooseFileActivity.class));
		}  
		
		 @Override 
		 public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			 // An earlier pending callback is answered with null first, which cancels it, so the
			 // WebView is not left waiting on it.
			 if (activity.uploadMessageAboveL != null) {
				 activity.uploadMessageAboveL.onReceiveValue(null);
				 activity.uploadMessageAboveL = null;
			 }
			 activity.uploadMessageAboveL = filePathCallback;
			 
			 // Started without a request code; the answer returns through onNewIntent when
			 // ChooseFileActivity starts this activity again.
			 activity.startActivity(new Intent(activity, ChooseFileActivity.class));
			 // Returning true tells the WebView this activity will call filePathCallback itself.
			 return true;
		 }
		 
	}
	
	
	
	/**
	 * Passes URL loading through to the plugin client and delegates SSL errors to it unchanged.
	 */
	final class SslWebViewClient extends PluginWebViewClient {

		private HtmlShowActivity2 activity;
		
		SslWebViewClient(HtmlShowActivity2 activity, PluginWebView webView, PluginManager pluginManager) {
			super(webView, pluginManager);
			this.activity = activity;
		}

		@Override  
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Passes this activity's PluginWebView rather than the view argument to the
			// superclass.
			return super.shouldOverrideUrlLoading(activity.webView, url);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			
		}
	}
	
	final void showExitDialog() {
		// A new dialog is built on each call and replaces the field.
		dialog = new MessageDialog2(this, 2);
		dialog.title = "确定结束当前对话？";
		dialog.message = "结束当前对话不会保留当前会话状态，如您想要保留当前会话状态，请选择否。会话会保持5分钟。";
		dialog.confirmText = "是";
		final HtmlShowActivity2 activity = this;
		// "Yes" opens the help page and finishes this activity.
		dialog.confirmListener = new ButtonDialog.DialogClickListener() {

			@Override
			public void onConfirm(ButtonDialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("title", "帮助反馈");
				intent.putExtra("url", ApiUrls.resolveWebUrl("app/help/index.html"));
				activity.startActivity(intent);
				activity.finish();
			}};
		
		dialog.cancelText = "否";
		// "No" opens the same help page but leaves this activity in the back stack, where the
		// five-minute timer from onPause ends it, matching the dialog text.
		dialog.cancelListener = new ButtonDialog.DialogClickListener() {

			@Override
			public void onConfirm(ButtonDialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("title", "帮助反馈");
				intent.putExtra("url", ApiUrls.resolveWebUrl("app/help/index.html"));
				activity.startActivity(intent);
			}};
		dialog.show();
	}
	

	@Override
	public void onClickAntiFrequent(View v) {
	}

	private Handler handler = new Handler();
	/**
	 * 5 * 60 * 1000 = 300000 ms, the time a paused activity stays alive.
	 */
	private int exitDelayMillis = 5 * 60 * 1000;
    private Runnable exitRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HtmlShowActivity2.this.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    };

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Each pause schedules the finish; onResume removes every pending copy, so a resume
			// followed by a new pause restarts the full five minutes.
			handler.postDelayed(exitRunnable, exitDelayMillis);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (handler != null) {
			// Cancels the pending finish, so returning within five minutes keeps the page and its
			// state.
			handler.removeCallbacks(exitRunnable);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacks(exitRunnable);
		}
		// Stops the callback registered for operation 10 in onCreate.
		this.dataCallback.release();
		
		CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears session cookies from the WebView cookie store, which is shared across the app and
        // not limited to this page.
        cookieManager.removeSessionCookie();
		
		if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
	}

    @Override
    protected final HashMap<String, Object> requestData(int operation) throws Exception {
        // Only operation 100 fetches data; any other operation yields null.
        if (operation == 100) {
            return BankCardApi.getAccountStatus();
        }

        return null;
    }

    @Override
    public final void onSuccess(int operation, Object result) {
        // Expects the map from requestData(100); a missing key stores null, and other operations
        // are ignored.
        if (operation == 100) {
            @SuppressWarnings("unchecked")
			HashMap<String, Object> data = (HashMap<String, Object>) result;
            UserSession.getInstance().applyInfo = (ApplyInfo) data.get("applyInfo");
            UserSession.getInstance().creditInfo = (CreditInfo) data.get("creditInfo");
        }
    }

    
    @Override
    public final BaseActivity getActivity() {
        return this;
    }

    @Override
    public final String getPageName() {
        return "HtmlShowOnlineHelpActivity";
    }

	@Override
	public final void startActivityForResult(BridgeActionHandler actionHandler, Intent content, int requestCode) {
    	// The handler is stored before the launch so the result can be routed back to it.
    	this.fileCallback = actionHandler;
    	this.startActivityForResult(content, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no stored handler is dropped, and the superclass is not called.
		if (this.fileCallback != null) {
			this.fileCallback.onActivityResult(requestCode, resultCode, data);
			this.fileCallback = null;
		}
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the one from ChooseFileActivity.
        setIntent(intent);
        
        String filePath = getIntent().getStringExtra("fileUri");
        Uri result = null;
        // A missing or empty "fileUri" leaves result null.
        if (filePath != null && !"".equals(filePath)) {
        	result = Uri.parse(filePath);
        }
        // From Lollipop on, only the newer callback is answered, e.g. a missing "fileUri" gives an
        // empty array, meaning nothing was chosen; the older callback is not touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	if (uploadMessageAboveL != null) {
        		if (filePath != null) {
        			uploadMessageAboveL.onReceiveValue(new Uri[]{result});
        		} else {
        			uploadMessageAboveL.onReceiveValue(new Uri[]{});
        		}
        		uploadMessageAboveL = null;
        	}
            return;
        }
        
        
        if(uploadMessage == null) return;   
        // Below Lollipop, the older callback gets the URI, or null when nothing was chosen.
        uploadMessage.onReceiveValue(result);   
        uploadMessage = null;
    }
 
}
