package com.pexin.family.clear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells a callback when it scrolls.
 */
public class PxWebView extends WebView {

    public interface OnScrollChangedCallback {
        void onScrollChanged(int l, int t);
    }

    private OnScrollChangedCallback scrollChangedCallback;

    public PxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        scrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Calling super first keeps WebView's own scroll handling.
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new position is passed; a null callback turns reporting off.
        if (scrollChangedCallback != null) {
            scrollChangedCallback.onScrollChanged(l, t);
        }
    }
}
