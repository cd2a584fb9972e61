/*
 * Loads a splash ad into a caller-supplied container and reports each stage for a
 * BDAdvanceSplashAd. load() requests the ad with config.timeout. On success, the SDK's splash view
 * replaces the container's children, the caller's skip view is hidden, and interaction callbacks
 * are bound before notifyLoaded. Error, timeout, null result and thrown exceptions all end in
 * notifyFailed, each reported under a different code.
 */
package ad.csj;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bianxianmao.sdk.BDAdvanceSplashAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import common.AdStatReporter;
import common.Logger2;
import config.AdConfig;

public class SplashAdLoader {
    private Activity activity;
    private BDAdvanceSplashAd ad;
    private AdConfig config;
    private ViewGroup container;
    private TextView skipView;
    private String label;

    public SplashAdLoader(Activity activity, BDAdvanceSplashAd ad, AdConfig config, ViewGroup container, TextView skipView, String label) {
        this.activity = activity;
        this.ad = ad;
        this.config = config;
        this.container = container;
        this.skipView = skipView;
        this.label = label;
    }

    public void load() {
        try {
            CsjSdkManager.init(activity.getApplicationContext(), config.appId);
            TTAdManager ttAdManager = CsjSdkManager.getManager();
            TTAdNative ttAdNative;
            // Only the image size comes from the wrapper; unlike the other slots here, no ad count
            // is set.
            final AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(config.codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(ad.getImageWidth(), ad.getImageHeight())
                    .build();
            ttAdNative = ttAdManager.createAdNative(activity);
            AdStatReporter.getInstance().report(activity, 3, 1, ad.reportId, 1003);
            // config.timeout is passed as the load timeout; when it elapses, onTimeout fires and
            // the load fails with code 1007.
            ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @Override
                public void onError(int code, String msg) {
                    Logger2.log(msg);
                    AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, code);
                    ad.notifyFailed();
                }

                @Override
                public void onTimeout() {
                    AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, 1007);
                    ad.notifyFailed();
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                    // A null ad is treated like an empty result, with code 1005, rather than as a
                    // success.
                    if (ttSplashAd == null) {
                        AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, 1005);
                        ad.notifyFailed();
                        return;
                    }
                    AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, 1004);
                    View view = ttSplashAd.getSplashView();
                    // Clearing first leaves only this splash view in the container, and a
                    // container left hidden while loading becomes visible.
                    container.removeAllViews();
                    container.setVisibility(View.VISIBLE);
                    container.addView(view);
                    // INVISIBLE rather than GONE keeps the skip view's layout space while the SDK
                    // view is shown.
                    skipView.setVisibility(View.INVISIBLE);

                    ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            // A click ends the splash: the wrapper gets notifyClick and then
                            // notifyClose.
                            AdStatReporter.getInstance().report(activity, 6, 1, ad.reportId, 1021);
                            ad.notifyClick();
                            ad.notifyClose();
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            AdStatReporter.getInstance().report(activity, 5, 1, ad.reportId, 1020);
                            ad.notifyShow();
                        }

                        // Skipping and the countdown running out both close the splash in the same
                        // way.
                        @Override
                        public void onAdSkip() {
                            ad.notifyClose();
                        }

                        @Override
                        public void onAdTimeOver() {
                            ad.notifyClose();
                        }
                    });
                    ad.notifyLoaded();
                }
            }, config.timeout);
        } catch (Throwable t) {
            // The exception is logged with its full stack trace before it is reported as 1006.
            Log.e("BDAdvance SDK", Log.getStackTraceString(t));
            AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, 1006);
            ad.notifyFailed();
        }
    }

}
