/*
 * Wraps a rendered interaction express ad behind the common AdItem interface, so callers can show
 * it on the stored activity or destroy it without touching the SDK type.
 */
package ad.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import common.AdItem;

public class CsjInteractionAdItem implements AdItem {
    private Activity activity;
    private TTNativeExpressAd ad;

    public CsjInteractionAdItem(Activity activity, TTNativeExpressAd ad) {
        this.activity = activity;
        this.ad = ad;
    }

    @Override
    public String getTag() {
        return "csj_channel";
    }

    @Override
    public void show() {
        ad.showInteractionExpressAd(activity);
    }

    @Override
    public void destroy() {
        ad.destroy();
    }
}
