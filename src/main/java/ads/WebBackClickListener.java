package ads;

import android.view.View;

/**
 * The title action: does what its label says, 刷新 reloads the page and 取消 stops loading.
 */
public class WebBackClickListener implements View.OnClickListener {
    public final AddressBar bar;

    public WebBackClickListener(AddressBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        // With no web view yet, a tap does nothing.
        if (null == this.bar.webView) {
            return;
        }
        String label = this.bar.titleView.getText().toString();
        // Labels must match exactly; any other label leaves the page alone.
        if ("刷新".equals(label)) {
            this.bar.webView.reload();
        } else if ("取消".equals(label)) {
            this.bar.webView.stopLoading();
        }
    }
}
