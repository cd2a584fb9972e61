/*
 * Wraps a loaded rewarded-video ad so that it is shown at most once and only while it has not
 * expired.
 */
package app.ad.gdt;

import android.os.SystemClock;

import com.bianxianmao.sdk.RewardAdItem;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import common.AdLog;

public class GdtRewardItem implements RewardAdItem {

    private RewardVideoAD rewardAd;

    public GdtRewardItem(RewardVideoAD rewardAd) {
        this.rewardAd = rewardAd;
    }

    @Override
    public String getSdkTag() {
        return "gdt_channel";
    }

    @Override
    public void show() {
        if (!rewardAd.hasShown()) {
            // The ad counts as expired from one second before the SDK's expiry timestamp on the
            // elapsedRealtime clock. With expiry 50000 and now 49200, 49200 >= 49000, so the ad is
            // not shown.
            boolean expire = SystemClock.elapsedRealtime() >= rewardAd.getExpireTimestamp() - 1000L;
            if (!expire) {
                rewardAd.showAD();
            } else {
                AdLog.logMessage("激励视频广告已过期，请再次请求广告后进行广告展示！");
            }
        } else {
            AdLog.logMessage("此条广告已经展示过，请再次请求广告后进行广告展示！");
        }
    }

    @Override
    public void destroy() {
    }
}
