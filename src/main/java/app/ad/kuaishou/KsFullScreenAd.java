package app.ad.kuaishou;

import android.app.Activity;

import com.acos.ad.AbsThridSdkAdBean;
import com.kwad.sdk.api.KsFullScreenVideoAd;

public class KsFullScreenAd extends AbsThridSdkAdBean {

    KsFullScreenVideoAd fullScreenAd;

    public KsFullScreenAd(KsFullScreenVideoAd fullScreenAd, String pid) {
        super(pid);
        this.fullScreenAd = fullScreenAd;
    }

    @Override
    public boolean showFullScreenVideoAd(Activity ac) {
        //verifacation of play validity should be done before calls in all situations.
        try {
            // True only when the SDK reports the ad playable and the show call did not throw.
            if (fullScreenAd.isAdEnable()) {
                fullScreenAd.showFullScreenVideoAd(ac, null);
                return true;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return false;
    }

    @Override
    public int getSdkAdType() {
        return 702;
    }

    @Override
    public int getJumpType() {
        return 3;
    }

}
