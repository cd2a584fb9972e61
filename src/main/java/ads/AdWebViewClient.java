/*
 * Keeps web URLs loading inside the WebView and hands every other scheme to the system as a
 * browsable view intent. It also mirrors each starting URL into an AddressBar, turns network
 * images on once a page finishes, and cancels loads that hit certificate errors.
 */
package ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdWebViewClient extends WebViewClient {

    public AddressBar addressBar;

    public Context context;

    /**
     * url is not used.
     */
    public AdWebViewClient(Context context, AddressBar addressBar, String url) {
        this.context = context;
        this.addressBar = addressBar;

    }


    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (view != null) {
            view.getSettings().setBlockNetworkImage(false);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        // The URL is pushed as each load starts, so the address bar follows redirects as they
        // happen.
        if (addressBar != null) {
            addressBar.setUrl(url);
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        if (handler != null) {
            // Cancelling makes the WebView abort the load on any certificate error instead of
            // proceeding.
            handler.cancel();
        }
    }



    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView itself load null URLs and anything starting with http,
        // which includes https.
        if (url == null || url.startsWith("http")) {
            return false;
        } else {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (SdkUtils.canResolveIntent(context, intent)) {
                    context.startActivity(intent);

                    if (view != null) {
                        if (url.startsWith("taobao") || url.startsWith("tmall")) {
                            view.goBack();
                        }
                    }
                }

                // True is returned even when no app resolves the intent or starting it fails, so
                // non-web links never load inside the WebView.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
    }


}
