/*
 * Requests one interstitial ad. Once the SDK reports it received, a GdtInterstitialItem goes to
 * the BDAdvanceInteractionAd wrapper, so the caller decides when to show it. load() initialises
 * the SDK, builds the ad with an inline listener, reports the request and starts loading. SDK
 * failures and thrown exceptions end in onAdFailed(). Exposure and click are reported and
 * forwarded, close is forwarded, and open is only logged.
 */
package app.ad.gdt;

import android.app.Activity;

import com.bianxianmao.sdk.BDAdvanceInteractionAd;
import com.bxm.sdk.ad.util.BxmLog;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import common.AdLog;
import common.AdReporter;
import model.AdConfig;

public class GdtInterstitialLoader {

    private Activity activity;
    private BDAdvanceInteractionAd bdAd;
    private AdConfig config;

    private UnifiedInterstitialAD interstitialAd;

    public GdtInterstitialLoader(Activity activity, BDAdvanceInteractionAd ad, AdConfig config) {
        this.activity = activity;
        this.bdAd = ad;
        this.config = config;
    }

    public void load() {
        try {
            GdtSdkInit.init(activity, config.appId);

            interstitialAd = new UnifiedInterstitialAD(activity, config.posId, new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                    AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, 1009);
                    // Reads the interstitialAd field, which is assigned before loadAD() starts the
                    // request that leads to this callback.
                    GdtInterstitialItem item = new GdtInterstitialItem(activity, interstitialAd);
                    bdAd.onAdLoaded(item);
                }

                @Override
                public void onVideoCached() {

                }

                @Override
                public void onNoAD(AdError adError) {
                    AdLog.logError(adError.getErrorCode() + adError.getErrorMsg());
                    // The SDK error code is sent as the report value, so this report varies with
                    // the error, unlike the fixed codes elsewhere.
                    AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, adError.getErrorCode());
                    bdAd.onAdFailed();
                }

                @Override
                public void onADOpened() {
                    BxmLog.log("[gdt] onADOpened");
                }

                @Override
                public void onADExposure() {
                    AdReporter.getInstance().report(activity, 5, 2, bdAd.slotId, 1023);
                    bdAd.onAdShow();
                }

                @Override
                public void onADClicked() {
                    AdReporter.getInstance().report(activity, 6, 2, bdAd.slotId, 1024);
                    bdAd.onAdClicked();
                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADClosed() {
                    bdAd.onAdClosed();
                }
            });

            AdReporter.getInstance().report(activity, 3, 2, bdAd.slotId, 1008);
            interstitialAd.loadAD();
        } catch (Throwable e) {
            AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, 1010);
            bdAd.onAdFailed();
        }
    }
}
