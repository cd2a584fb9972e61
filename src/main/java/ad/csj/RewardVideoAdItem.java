/*
 * Wraps a loaded reward video ad behind the RewardAdItem interface, letting the caller show it on
 * the activity captured at load time without touching the SDK type.
 */
package ad.csj;

import android.app.Activity;

import com.bianxianmao.sdk.RewardAdItem;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardVideoAdItem implements RewardAdItem {
    private Activity activity;
    private TTRewardVideoAd ad;

    public RewardVideoAdItem(Activity activity, TTRewardVideoAd ad) {
        this.activity = activity;
        this.ad = ad;
    }

    @Override
    public String getTag() {
        return "csj_channel";
    }

    @Override
    public void show() {
        ad.showRewardVideoAd(activity);
    }

    @Override
    public void destroy() {
    }
}
