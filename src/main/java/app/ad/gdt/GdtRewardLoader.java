/*
 * Loads a rewarded-video ad, acting as its own SDK listener, and passes a GdtRewardItem to the
 * BDAdvanceRewardAd wrapper when loading succeeds. load() initialises the SDK, creates the ad,
 * reports the request and starts loading. A thrown exception is logged, reported and turned into
 * onAdFailed(), and an SDK error ends the same way. Exposure, click and video completion are
 * reported and forwarded, reward and close are forwarded, and show is only logged.
 */
package app.ad.gdt;

import android.app.Activity;

import com.bianxianmao.sdk.BDAdvanceRewardAd;
import com.bxm.sdk.ad.util.BxmLog;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import common.AdLog;
import common.AdReporter;
import model.AdConfig;

public class GdtRewardLoader implements RewardVideoADListener {

    private Activity activity;
    private BDAdvanceRewardAd bdAd;
    private AdConfig config;

    private RewardVideoAD rewardAd;

    public GdtRewardLoader(Activity activity, BDAdvanceRewardAd bdAd, AdConfig config) {
        this.activity = activity;
        this.bdAd = bdAd;
        this.config = config;
    }

    public void load() {
        try {
            GdtSdkInit.init(activity, config.appId);

            rewardAd = new RewardVideoAD(activity, config.posId, this);
            AdReporter.getInstance().report(activity, 3, 2, bdAd.slotId, 1008);
            rewardAd.loadAD();
        } catch (Throwable e) {
            AdLog.logThrowable(e);
            AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, 1010);
            bdAd.onAdFailed();
        }
    }

    @Override
    public void onADLoad() {
        AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, 1009);
        // rewardAd is the field set in load() before loadAD() ran. The item keeps this SDK object,
        // so a later load() replaces the field only for items created after it.
        GdtRewardItem item = new GdtRewardItem(rewardAd);
        bdAd.onAdLoaded(item);
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onADShow() {
        BxmLog.log("[gdt] onADShow");
    }

    @Override
    public void onADExpose() {
        AdReporter.getInstance().report(activity, 5, 2, bdAd.slotId, 1023);
        bdAd.onAdShow();
    }

    @Override
    public void onReward() {
        // The reward is forwarded without a report, unlike exposure, click and completion.
        bdAd.onReward();
    }

    @Override
    public void onADClick() {
        AdReporter.getInstance().report(activity, 6, 2, bdAd.slotId, 1024);
        bdAd.onAdClicked();
    }

    @Override
    public void onVideoComplete() {
        AdReporter.getInstance().report(activity, 7, 2, bdAd.slotId, 1025);
        bdAd.onVideoComplete();
    }

    @Override
    public void onADClose() {
        bdAd.onAdClosed();
    }

    @Override
    public void onError(AdError adError) {
        AdLog.logError(adError.getErrorCode() + adError.getErrorMsg());
        AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, adError.getErrorCode());
        bdAd.onAdFailed();
    }
}
