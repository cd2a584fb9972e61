// Stand-in for the app's outside ad framework (com.acos.ad): a loaded ad of a third-party SDK, as
// the adapter's ad classes extend it. A kind of ad that a bean does not support is not shown.
package com.acos.ad;

import android.app.Activity;

public abstract class AbsThridSdkAdBean {

    protected final String pid;

    public AbsThridSdkAdBean(String pid) {
        this.pid = pid;
    }

    public abstract int getSdkAdType();

    public boolean showRewardVideoAd(Activity ac) {
        return false;
    }

    public boolean showFullScreenVideoAd(Activity ac) {
        return false;
    }

    public int getJumpType() {
        return 0;
    }
}
