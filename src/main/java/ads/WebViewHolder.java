/*
 * Builds a web page view from a layout, wires an address bar, a web client and a fullscreen video
 * chrome client to it, and loads either a URL or inline HTML. The constructor does all setup: it
 * inflates the layout, attaches the clients, applies configureWebSettings, then starts the load.
 * Downloads started by the page are handed to another app through ACTION_VIEW. destroy tears the
 * web view down and drops the references the holder keeps.
 */
package ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.pexin.family.R;
import com.pexin.family.clear.view.PxWebView;

public class WebViewHolder {
    public Context context;
    public AdWebViewClient webViewClient;
    public RelativeLayout backView;
    public ViewGroup rootView;
    public String dataType;
    public String url;
    public PxWebView webView;
    public FullscreenVideoChromeClient webChromeClient;
    public AddressBar addressBar;
    public ViewGroup titleBarContainer;
    public ViewGroup fullscreenContainer;
    public ViewGroup titleContainer;
    /**
     * An empty URL is ignored. Otherwise the URL is opened with an ACTION_VIEW intent through the
     * stored context instead of being downloaded in the page.
     */
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                WebViewHolder.this.context.startActivity(intent);
            }
        }
    };
    /**
     * Does nothing when webView is null; it is called from the constructor only after the clients
     * are attached.
     */
    public final void configureWebSettings() {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            // Text autosizing is used from KitKat on; older versions fall back to narrow columns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            } else {
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            }

            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setSaveFormData(false);
            webSettings.setSavePassword(false);
            webSettings.setGeolocationEnabled(false);

            webSettings.setLoadWithOverviewMode(false);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            // Each load goes to the network and never serves the page from cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);

            // Network images are blocked while images from other sources still load automatically.
            webSettings.setBlockNetworkImage(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Lets page media start playing without a user tap on API 17 and up.
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Pages loaded from file URLs cannot read other files or reach other origins,
                // although the web view itself may still open files.
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }

            webSettings.setLoadsImagesAutomatically(true);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // From Lollipop on, an HTTPS page may not load HTTP content.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            webSettings.setLightTouchEnabled(false);

            webSettings.setDefaultTextEncodingName("UTF-8");

            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        }
    }

    public WebViewHolder(Context context, String url, String dataType, String hasTitle, String hasNewEngineCore) {
        this.context = context;
        this.url = url;
        this.dataType = dataType;

        // Fields start out null here, so the address bar and layout are always created on
        // construction.
        if (addressBar == null) {
            addressBar = new AddressBar(this.context);
        }

        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.o_h5_normal, null);
            backView = rootView.findViewById(R.id.web_back);
            backView.setVisibility(View.VISIBLE);
            webView = rootView.findViewById(R.id.web);

            // Both fields look up the same view ID, so the title container and the title bar
            // container are one view.
            titleContainer = rootView.findViewById(R.id.web_title_container);
            titleBarContainer = rootView.findViewById(R.id.web_title_container);
            fullscreenContainer = rootView.findViewById(R.id.fullscreen_container);
            try {

                // Wiring and loading happen only when every needed view was found. Otherwise the
                // layout is kept but no page loads.
                if (webView != null && addressBar != null && this.context != null && titleBarContainer != null && fullscreenContainer != null) {
                    addressBar.webView = webView;
                    addressBar.webView.setOnTouchListener(new FocusTouchListener(addressBar));

                    webViewClient = new AdWebViewClient(this.context, addressBar, this.url);
                    webChromeClient = new FullscreenVideoChromeClient(this.context, addressBar, titleBarContainer, fullscreenContainer, webView);


                    webView.setWebViewClient(webViewClient);
                    webView.setWebChromeClient(webChromeClient);
                    webView.requestFocusFromTouch();

                    configureWebSettings();

                    webView.setOnScrollChangedCallback(new WebScrollListener(WebViewHolder.this));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        webView.setDownloadListener(downloadListener);
                    }

                    // With "htmldata" the url field holds HTML markup itself, loaded as UTF-8 with
                    // no base URL; any other value is treated as a real URL.
                    if ("htmldata".equals(this.dataType)) {
                        webView.loadDataWithBaseURL(null, this.url, "text/html", "utf-8", null);
                    } else {
                        webView.loadUrl(this.url);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The address bar is attached and its container then hidden, so no title bar shows by
            // default.
            if(addressBar != null){
                titleContainer.addView(addressBar.root);
            }

            if (this.titleContainer != null) {
                this.titleContainer.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Detaches the view, stops loading, turns off JavaScript, clears state, destroys it and nulls
     * the stored references. A second call finds webView null and does nothing. Errors are printed
     * and not thrown.
     */
    public void destroy() {
        try {
            if (webView != null) {
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.stopLoading();

                webView.getSettings().setJavaScriptEnabled(false);

                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();

                webView.setOnScrollChangedCallback(null);
                webView.destroy();
                webView = null;
                context = null;
                webChromeClient = null;
                addressBar = null;
                webViewClient = null;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

}
