/*
 * Holds a loaded interstitial ad so the caller can show or destroy it later through
 * InterstitialAdItem, with both calls handed to the SDK object.
 */
package app.ad.gdt;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import common.InterstitialAdItem;

public class GdtInterstitialItem implements InterstitialAdItem {

    private Activity activity;
    private UnifiedInterstitialAD interstitialAd;

    public GdtInterstitialItem(Activity activity, UnifiedInterstitialAD interstitialAd) {
        this.activity = activity;
        this.interstitialAd = interstitialAd;
    }

    @Override
    public String getSdkTag() {
        return "gdt_channel";
    }

    @Override
    public void show() {
        // Unlike destroy(), there is no null check here, so interstitialAd must be set.
        interstitialAd.show();
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
