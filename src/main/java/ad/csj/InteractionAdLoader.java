/*
 * Loads one 300x300 interaction express ad for a BDAdvanceInteractionAd. load() sends the request
 * with an anonymous listener. On a non-empty result, the first ad gets its interaction and
 * download listeners bound and is rendered. Only a successful render hands the wrapper a
 * CsjInteractionAdItem. Shows, clicks and dismisses are forwarded to the wrapper, and shows and
 * clicks are also reported to AdStatReporter.
 */
package ad.csj;

import android.app.Activity;
import android.view.View;

import com.bianxianmao.sdk.BDAdvanceInteractionAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

import common.AdStatReporter;
import common.Logger2;
import config.AdConfig;

public class InteractionAdLoader {
    private Activity activity;
    private BDAdvanceInteractionAd ad;
    private AdConfig config;

    public InteractionAdLoader(Activity activity, BDAdvanceInteractionAd ad, AdConfig config) {
        this.activity = activity;
        this.ad = ad;
        this.config = config;
    }

    /**
     * Stats go out in order: event 3 with 1003 when the request is sent, then event 4 carrying the
     * SDK's code, 1005 for an empty list, 1004 for a delivered ad, or 1006 if anything threw.
     */
    public void load() {
        try {
            CsjSdkManager.init(activity.getApplicationContext(), config.appId);
            TTAdNative mTTAdNative = CsjSdkManager.getManager().createAdNative(activity);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(config.codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(300, 300)
                    .build();

            AdStatReporter.getInstance().report(activity, 3, 1, ad.reportId, 1003);
            // SDK errors, an empty result, a failed render and a thrown exception all end in
            // notifyFailed, so the caller sees a single failure path.
            mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    Logger2.log(code + message);
                    AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, code);
                    ad.notifyFailed();
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    // A null or empty list counts as failure; with setAdCount(1) only the first
                    // entry is used and any extra entries are ignored.
                    if (list == null || list.size() == 0) {
                        AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, 1005);
                        ad.notifyFailed();
                        return;
                    }
                    AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, 1004);
                    TTNativeExpressAd ttNativeExpressAd = list.get(0);
                    // Listeners are bound before render() so the render result lands in
                    // bindListeners' handlers; the load is not finished until onRenderSuccess
                    // runs.
                    bindListeners(ttNativeExpressAd);
                    ttNativeExpressAd.render();
                }
            });
        } catch (Throwable e) {
            AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, 1006);
            ad.notifyFailed();
        }
    }


    /**
     * Binds the callbacks that complete the load: onRenderSuccess wraps the ad in a
     * CsjInteractionAdItem and calls notifyLoaded, while onRenderFail logs and calls notifyFailed,
     * so an ad that loads but fails to render still reaches the caller as a failure.
     */
    private void bindListeners(final TTNativeExpressAd ttNativeExpressAd) {
        ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                ad.notifyClose();
            }

            // Clicks and shows are reported as event 6 with 1021 and event 5 with 1020 before the
            // wrapper is notified, matching the other loaders in this package.
            @Override
            public void onAdClicked(View view, int type) {
                AdStatReporter.getInstance().report(activity, 6, 1, ad.reportId, 1021);
                ad.notifyClick();
            }

            @Override
            public void onAdShow(View view, int type) {
                AdStatReporter.getInstance().report(activity, 5, 1, ad.reportId, 1020);
                ad.notifyShow();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Logger2.log("[csj] " + msg + code);
                ad.notifyFailed();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The final ad reference captured by bindListeners is the one the item later shows
                // and destroys.
                CsjInteractionAdItem adItem = new CsjInteractionAdItem(activity, ttNativeExpressAd);
                ad.notifyLoaded(adItem);
            }
        });

        // interaction type 4: app download ad
        if (ttNativeExpressAd.getInteractionType() == 4) {
            // Download progress is only logged; nothing is forwarded to the wrapper or reported as
            // a stat.
            ttNativeExpressAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    Logger2.log("点击开始下载");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    Logger2.log("下载中");
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    Logger2.log("下载暂停");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Logger2.log("下载失败");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Logger2.log("下载完成");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    Logger2.log("安装完成");
                }
            });
        }
    }

}
