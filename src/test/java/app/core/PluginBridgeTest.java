package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginBridgeTest {
    @Test
    public void bridgeUrlRunsThePluginAndSendsItsResultToThePage() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        PluginManager manager = new PluginManager(webView, new PluginHost() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public void startActivityForResult(BridgeActionHandler plugin, Intent intent, int requestCode) {
            }
        });
        manager.plugins.put("getUserInfoPlugin", new PluginEntry(UserInfoPlugin.class));
        PluginWebViewClient client = new PluginWebViewClient(webView, manager);
        UserSession.getInstance().loggedIn = false;
        String page = ApiUrls.apiBaseUrl + "act/app/share/nav.html";

        webView.loadUrl(page);
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "jsbridge://call?plugin=getUserInfoPlugin&action=getUserInfo&id=7&args="));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:JsBridge.onResult(\"7\",\"SUCCESS\",{\"loggedIn\":\"0\"},false)",
                shadowOf(webView).getLastLoadedUrl());

        // A plugin that is not registered answers the call with an error.
        webView.loadUrl(page);
        client.shouldOverrideUrlLoading(webView, "jsbridge://call?plugin=nope&action=x&id=8");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:JsBridge.onResult(\"8\",\"CUSTOM_ERROR\""));

        // A page of another host, reached by a link, calls no plugin and gets no answer.
        webView.loadUrl("https://other.example/page.html");
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "jsbridge://call?plugin=getUserInfoPlugin&action=getUserInfo&id=9&args="));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://other.example/page.html", shadowOf(webView).getLastLoadedUrl());
    }
}
