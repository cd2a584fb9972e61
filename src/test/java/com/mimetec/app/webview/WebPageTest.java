package com.mimetec.app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.pexin.family.R;
import com.pexin.family.clear.view.PxWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import ads.AdWebViewClient;
import ads.AddressBar;
import ads.FullscreenVideoChromeClient;
import ads.WebViewHolder;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void openShowsThePageActivityLoadingTheUrl() {
        // open only starts WebPageActivity; the URL is loaded once that activity is built from the
        // intent.
        new WebPage.Builder(activity).url("http://localhost/wallet.html").showTitle(false).mode(0).build().open();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<WebPageActivity> page = Robolectric.buildActivity(WebPageActivity.class, started).setup();
        PxWebView web = page.get().findViewById(R.id.web);
        assertEquals("http://localhost/wallet.html", shadowOf(web).getLastLoadedUrl());

        // Destroying the page destroys its web view and detaches it from its parent.
        page.destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(web.getParent());
    }

    @Test
    public void htmlDataLoadsAsHtml() {
        // With htmldata the first argument is loaded as HTML content through loadDataWithBaseURL,
        // not as a URL.
        WebViewHolder holder = new WebViewHolder(activity, "<p>hi</p>", "htmldata", "false", "0");
        assertEquals("<p>hi</p>", shadowOf(holder.webView).getLastLoadDataWithBaseURL().data);
        assertNull(shadowOf(holder.webView).getLastLoadedUrl());
        assertEquals(View.GONE, holder.titleContainer.getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, holder.webView.getSettings().getMixedContentMode());
    }

    @Test
    public void webViewClientKeepsHttpAndHandsOtherSchemesOn() {
        AddressBar bar = new AddressBar(activity);
        WebView view = new WebView(activity);
        AdWebViewClient client = new AdWebViewClient(activity, bar, null);
        // http and https links return false and stay in the web view.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://localhost/a"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://localhost/a"));

        // Other schemes are consumed even when no app can take them; in that case nothing is
        // started.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=x"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName market = new ComponentName("com.market", "com.market.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Once an activity accepts VIEW intents for market links, the same URL starts it with the
        // URL as data.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(market, filter);
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=x"));
        assertEquals(Uri.parse("market://details?id=x"), shadowOf(activity).getNextStartedActivity().getData());

        SslErrorHandler ssl = Shadow.newInstanceOf(SslErrorHandler.class);
        // An SSL error cancels the load; a null error object is accepted.
        client.onReceivedSslError(view, ssl, null);
        assertTrue(shadowOf(ssl).wasCancelCalled());

        client.onPageStarted(view, "http://localhost/b", null);
        assertEquals("http://localhost/b", bar.url);
    }

    @Test
    public void addressBarEditsLoadsAndClears() {
        AddressBar bar = new AddressBar(activity);
        bar.webView = new WebView(activity);
        bar.setUrl("http://localhost/now");
        long t = SystemClock.uptimeMillis();
        // A tap (down, then up) enters editing and fills the field with the current URL.
        bar.input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("http://localhost/now", bar.input.getText().toString());
        assertTrue(bar.editing);

        bar.input.setText("wwwexamplecom");
        bar.input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://www.example.com", shadowOf(bar.webView).getLastLoadedUrl());
        assertFalse(bar.editing);

        bar.clearButton.performClick();
        assertEquals("", bar.input.getText().toString());
    }

    @Test
    public void chromeClientShowsProgressTitleAndFullscreenVideo() {
        // The counter is an array so the anonymous subclass can change it.
        final int[] stops = {0};
        WebView web = new WebView(activity) {
            @Override
            public void stopLoading() {
                stops[0]++;
            }
        };
        AddressBar bar = new AddressBar(activity);
        bar.webView = web;
        FrameLayout content = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        FullscreenVideoChromeClient client = new FullscreenVideoChromeClient(activity, bar, content, container, web);

        client.onProgressChanged(web, 50);
        assertEquals(50, bar.progressBar.getProgress());
        // Below 100 the title reads 取消 and stops loading; at 100 it reads 刷新 and reloads.
        assertEquals("取消", bar.titleView.getText().toString());
        bar.titleView.performClick();
        assertEquals(1, stops[0]);

        client.onProgressChanged(web, 100);
        assertEquals("刷新", bar.titleView.getText().toString());
        bar.titleView.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        client.onReceivedTitle(web, "Page");
        assertEquals("Page", bar.input.getText().toString());
        bar.editing = true;
        bar.input.setText("typing");
        // While editing, a new title does not overwrite the text being typed.
        client.onReceivedTitle(web, "Other");
        assertEquals("typing", bar.input.getText().toString());

        final boolean[] hidden = {false};
        FrameLayout video = new FrameLayout(activity);
        // The custom view goes into the container and the content is hidden. Hiding removes it,
        // restores both views, and calls the callback.
        client.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(container, video.getParent());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.INVISIBLE, content.getVisibility());

        client.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(hidden[0]);
    }
}
