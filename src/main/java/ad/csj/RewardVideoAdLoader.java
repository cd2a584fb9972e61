/*
 * Loads one vertical reward video ad for a BDAdvanceRewardAd and acts as the SDK's reward-video
 * load listener. load() initialises the SDK and sends the request. On success the ad is wrapped in
 * a RewardVideoAdItem, and its playback listener is bound to forward show, click, close,
 * completion, video errors and reward verification to the wrapper before the item is delivered.
 * SDK errors and exceptions thrown in load() both end in notifyFailed.
 */
package ad.csj;

import android.app.Activity;

import com.bianxianmao.sdk.BDAdvanceRewardAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import common.AdStatReporter;
import common.Logger2;
import config.AdConfig;

public class RewardVideoAdLoader implements TTAdNative.RewardVideoAdListener {
    private Activity activity;
    private BDAdvanceRewardAd ad;
    private AdConfig config;

    public RewardVideoAdLoader(Activity activity, BDAdvanceRewardAd ad, AdConfig config) {
        this.activity = activity;
        this.ad = ad;
        this.config = config;
    }

    public void load() {
        try {
            CsjSdkManager.init(activity.getApplicationContext(), config.appId);
            TTAdNative mTTAdNative = CsjSdkManager.getManager().createAdNative(activity);
            // The slot asks for a reward named coin with amount 1 and passes fixed media-extra and
            // user ID strings to the SDK.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(config.codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setRewardName("coin")
                    .setRewardAmount(1)
                    // 1 = vertical
                    .setOrientation(1)
                    .setMediaExtra("media_extra")
                    .setUserID("user123")
                    .build();
            AdStatReporter.getInstance().report(activity, 3, 1, ad.reportId, 1003);
            mTTAdNative.loadRewardVideoAd(adSlot, this);
        } catch (Throwable e) {
            // Unlike the other loaders here, the throwable is logged in full before the failure is
            // reported.
            Logger2.logThrowable(e);
            AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, 1006);
            ad.notifyFailed();
        }
    }

    @Override
    public void onError(int code, String message) {
        Logger2.log(code + message);
        AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, code);
        ad.notifyFailed();
    }

    @Override
    public void onRewardVideoAdLoad(final TTRewardVideoAd ttRewardVideoAd) {
        AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, 1004);
        RewardVideoAdItem ttAd = new RewardVideoAdItem(activity, ttRewardVideoAd);
        // The item is created first but handed over only after this listener is bound, so no
        // playback callback can be missed once the caller shows it.
        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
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
            public void onVideoError() {
                ad.notifyVideoError("");
            }

            // The wrapper receives a bare reward notification; the verify flag, amount and name
            // are not passed to it.
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                ad.notifyReward();
            }

            @Override
            public void onSkippedVideo() {
            }
        });
        ad.notifyLoaded(ttAd);
    }

    @Override
    public void onRewardVideoCached() {
    }
}
