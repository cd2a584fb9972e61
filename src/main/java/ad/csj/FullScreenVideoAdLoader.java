/*
 * Loads one vertical full-screen video ad for a BDAdvanceFullVideoAd wrapper and serves as the
 * SDK's load listener itself. load() initialises the SDK, builds the slot and starts the request.
 * The SDK then calls onError or onFullScreenVideoAdLoad; the latter wires playback callbacks back
 * to the wrapper and hands it a CsjFullScreenVideoAd. Each stage is reported to AdStatReporter
 * under the wrapper's reportId.
 */
package ad.csj;

import android.app.Activity;

import com.bianxianmao.sdk.BDAdvanceFullVideoAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import common.AdStatReporter;
import common.Logger2;
import config.AdConfig;

public class FullScreenVideoAdLoader implements TTAdNative.FullScreenVideoAdListener {
    private Activity activity;
    private BDAdvanceFullVideoAd ad;
    private AdConfig config;

    public FullScreenVideoAdLoader(Activity activity, BDAdvanceFullVideoAd ad, AdConfig config) {
        this.activity = activity;
        this.ad = ad;
        this.config = config;
    }

    /**
     * Any throwable from init, getManager or the request is caught and turned into
     * notifyLoadException, kept apart from the SDK-reported notifyError path in onError.
     */
    public void load() {
        try {
            CsjSdkManager.init(activity.getApplicationContext(), config.appId);
            TTAdNative mTTAdNative = CsjSdkManager.getManager().createAdNative(activity);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(config.codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    // 1 = vertical
                    .setOrientation(1)
                    .build();

            // Reported before the request is sent; each later outcome here reports event 4 with a
            // result code: 1004 on load, 1006 on a throw, or the SDK's own code on error.
            AdStatReporter.getInstance().report(activity, 3, 1, ad.reportId, 1003);
            mTTAdNative.loadFullScreenVideoAd(adSlot, this);
        } catch (Throwable e) {
            AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, 1006);
            ad.notifyLoadException();
        }
    }

    @Override
    public void onError(int code, String message) {
        // The SDK's error code is passed straight through as the report code.
        Logger2.log(code + message);
        AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, code);
        ad.notifyError();
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
        AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, 1004);
        // The listener is attached before the wrapper is notified, so show, click, complete and
        // skip events raised once the caller shows the ad already reach the wrapper.
        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                AdStatReporter.getInstance().report(activity, 5, 1, ad.reportId, 1020);
                ad.notifyShow();
            }

            @Override
            public void onAdVideoBarClick() {
                AdStatReporter.getInstance().report(activity, 6, 1, ad.reportId, 1021);
                ad.notifyClick();
            }

            @Override
            public void onAdClose() {
                ad.notifyClose();
            }

            @Override
            public void onVideoComplete() {
                AdStatReporter.getInstance().report(activity, 7, 1, ad.reportId, 1022);
                ad.notifyVideoComplete();
            }

            @Override
            public void onSkippedVideo() {
                ad.notifySkip();
            }
        });
        CsjFullScreenVideoAd fullScreenVideoAd = new CsjFullScreenVideoAd(activity, ttFullScreenVideoAd);
        ad.notifyLoaded(fullScreenVideoAd);
    }

    @Override
    public void onFullScreenVideoCached() {
    }
}
