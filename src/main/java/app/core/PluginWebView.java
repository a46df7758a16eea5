/*
 * WebView that wires in plugin support when created inside a PluginHost context. It builds a
 * PluginManager and a PluginWebViewClient around it, installs that client, and enables JavaScript
 * and file access. In any other context it stays a plain WebView, and pluginManager remains null.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * <br/>
 *  原生能力接入<br/>
 *  将PluginManager加入WebViewClient<br/>
 */
public class PluginWebView extends WebView {

    public PluginManager pluginManager;
    private PluginWebViewClient webViewClient;

    public PluginWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public PluginWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public PluginWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Context context) {
        // Non-PluginHost contexts get no manager, no plugin client and default settings.
        if (!(context instanceof PluginHost)) {
            return;
        }
        pluginManager = new PluginManager(this, (PluginHost) context);
        webViewClient = new PluginWebViewClient(this, pluginManager);
        // Calls super directly because webViewClient is already assigned, so the override below
        // has nothing to add.
        super.setWebViewClient(webViewClient);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // Form data and passwords entered in pages are not stored by the WebView.
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
    }

    /**
     * Set the WebViewClient that will receive various notifications and requests.
     * This will replace the current handler.
     *
     * @param client An implementation of WebViewClient.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        if (client instanceof PluginWebViewClient) {
            // A client that is not a plugin client still becomes active, but the field keeps
            // pointing at the previous plugin client.
            webViewClient = (PluginWebViewClient) client;
        }
        super.setWebViewClient(client);
    }

    public void setPluginManager(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }
}
