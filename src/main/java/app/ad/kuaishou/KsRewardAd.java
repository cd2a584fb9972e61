/*
 * Wraps a loaded KsRewardVideoAd and its placement id as the app's ad bean, with SDK type 701.
 * showRewardVideoAd plays it only when the SDK reports the ad enabled, and returns true only if
 * the show call did not throw.
 */
package app.ad.kuaishou;

import android.app.Activity;

import com.acos.ad.AbsThridSdkAdBean;
import com.kwad.sdk.api.KsRewardVideoAd;

public class KsRewardAd extends AbsThridSdkAdBean {

    KsRewardVideoAd rewardAd;

    public KsRewardAd(KsRewardVideoAd rewardAd, String pid) {
        super(pid);
        this.rewardAd = rewardAd;
    }


    @Override
    public int getSdkAdType() {
        return 701;
    }

    @Override
    public boolean showRewardVideoAd(Activity ac) {
        //验证是否有可用的奖励激励视频广告，建议每次都验证
        try {
            if (rewardAd != null && rewardAd.isAdEnable()) {
                rewardAd.showRewardVideoAd(ac, null);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return false;
    }
}
