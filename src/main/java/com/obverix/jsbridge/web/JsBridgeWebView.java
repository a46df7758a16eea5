/*
 * A WebView that, when created with a BridgeHost context, builds a PluginManager and a
 * BridgeWebViewClient around itself and enables JavaScript and file access. Every constructor runs
 * the same setup after the superclass constructor. With any other context both fields stay null.
 */
package com.obverix.jsbridge.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import o.BridgeHost;
import o.BridgeWebViewClient;
import o.PluginManager;

/**
 * 封装JsBridge。
 */
public class JsBridgeWebView extends WebView {

    public PluginManager pluginManager;
    private BridgeWebViewClient webViewClient;

    public JsBridgeWebView(Context context) {
        super(context);
        this.setupBridge(context);
    }

    public JsBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupBridge(context);
    }

    public JsBridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setupBridge(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupBridge(Context context) {
        if (context instanceof BridgeHost) {
            pluginManager = new PluginManager(this, (BridgeHost) context);
            webViewClient = new BridgeWebViewClient(this, pluginManager);
            // Calls the superclass directly, since the field has already been set here.
            super.setWebViewClient(webViewClient);

            WebSettings webSetting = this.getSettings();
            webSetting.setJavaScriptEnabled(true);
            webSetting.setAllowFileAccess(true);
            webSetting.setSaveFormData(false);
            webSetting.setSavePassword(false);
        }
    }

    /**
     * 设置 web view client 的方法
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        // Only a BridgeWebViewClient replaces the stored client. Any other client is still
        // installed on the view, while the field keeps the previous one.
        if (client instanceof BridgeWebViewClient) {
            this.webViewClient = (BridgeWebViewClient) client;
        }
        super.setWebViewClient(client);
    }

    public void setPluginManager(PluginManager pluginManager) {
        // Swaps only the public field; the client built in setupBridge is not rebuilt.
        this.pluginManager = pluginManager;
    }

}
