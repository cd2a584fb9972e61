// Stand-in for the outside ad SDK (com.kwad.sdk.api), which no registry serves. No ad service is
// rebuilt: after init with an app id, its load manager hands out placeholder ads.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static KsLoadManager loadManager;

    public static void init(Context context, SdkConfig config) {
        boolean hasAppId = config.appId != null && !config.appId.isEmpty();
        loadManager = hasAppId ? new KsLoadManager() : null;
    }

    public static String getSDKVersion() {
        return "1.0-standin";
    }

    /** Null until init was given an app id. */
    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
