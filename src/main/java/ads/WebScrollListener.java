/*
 * Receives web view scroll offsets and ignores them; the holder passed to the constructor is not
 * stored.
 */
package ads;

import com.pexin.family.clear.view.PxWebView;

public class WebScrollListener implements PxWebView.OnScrollChangedCallback {
    public WebScrollListener(WebViewHolder webViewHolder) {
    }

    public void onScrollChanged(int l, int t) {
        // Scroll changes are ignored.
    }
}
