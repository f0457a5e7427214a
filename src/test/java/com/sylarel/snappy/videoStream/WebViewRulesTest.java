/*
 * Pulls the WebViewClient and WebChromeClient the screen installs on its web view and calls their
 * callbacks by hand. It checks the progress bar, link rewriting and user agents, the map-link
 * hand-off, SSL errors, popup windows, geolocation and the back key.
 */
package com.sylarel.snappy.videoStream;

import static com.sylarel.snappy.videoStream.CPAReviwerLocalVideoPlayerTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylarel.snappy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewRulesTest {
    private CPAReviwerLocalVideoPlayer player;
    private WebView webView;

    /**
     * Opens a fresh screen for the URL and keeps it and its web view in fields for the assertions.
     */
    private WebViewClient client(String url) {
        player = open(url, "1").get();
        webView = player.findViewById(R.id.webView);
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void progressBarShowsWhileAPageLoads() {
        WebViewClient client = client("https://example.com");
        View progressBar = player.findViewById(R.id.progressBar);
        // The callbacks are called directly, because Robolectric's web view loads no pages and
        // does not drive its client.
        client.onPageStarted(webView, "https://example.com", null);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        client.onPageFinished(webView, "https://example.com");
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void mapAddressIsHandedToAnotherAppAndTheScreenCloses() {
        // When the screen was opened with a map link, any navigation is overridden. The original
        // map address goes out in an ACTION_VIEW intent, and the screen finishes.
        assertTrue(client("https://goo.gl/maps/abc").shouldOverrideUrlLoading(webView, "https://example.com/next"));
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://goo.gl/maps/abc", intent.getDataString());
        assertTrue(player.isFinishing());
    }

    @Test
    public void linksLoadOverHttpsAndNamedSitesGetTheDesktopAgent() {
        WebViewClient client = client("https://example.com");
        // A plain http link must be reloaded over https; this call's return value is not checked.
        client.shouldOverrideUrlLoading(webView, "http://example.com/plain");
        assertEquals("https://example.com/plain", shadowOf(webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/secure"));
        assertEquals("https://example.com/secure", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith("[MyView]"));
        // Navigating to one of the named sites must switch the agent to a Windows desktop string,
        // while ordinary links keep the [MyView] suffix.
        client.shouldOverrideUrlLoading(webView, "https://site-one.example/page");
        assertTrue(webView.getSettings().getUserAgentString().startsWith("Mozilla/5.0 (Windows NT 10.0;"));
    }

    @Test
    public void sslErrorIsCancelled() {
        SslErrorHandler handler = new SslErrorHandler();
        // For an expired certificate, the screen must cancel the load rather than proceed.
        client("https://example.com").onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://example.com"));
        assertTrue(shadowOf(handler).wasCancelCalled());
    }

    @Test
    public void chromeClientOpensPopupWindowsAndGrantsGeolocation() {
        client("https://example.com");
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Message> sent = new ArrayList<>();
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // The message carries the transport. The chrome client must put a new web view into it and
        // send the message, which the handler's callback adds to sent.
        assertTrue(chrome.onCreateWindow(webView, false, true, new Handler(Looper.getMainLooper(), sent::add).obtainMessage(0, transport)));
        // Draining the looper delivers the sent message to the handler's callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(transport.getWebView());
        assertEquals(1, sent.size());
        boolean[] granted = {false};
        // The callback records the allow flag, which must come back true.
        chrome.onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> granted[0] = allow);
        assertTrue(granted[0]);
    }

    @Test
    public void backKeyGoesBackInTheWebViewHistory() {
        client("https://example.com");
        shadowOf(webView).setCanGoBack(true);
        // the web view's own key handling is Chromium's, absent here: the back key goes to the listener the screen sets
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        // With canGoBack forced true, an ACTION_UP back press must be consumed and call goBack
        // exactly once.
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }
}
