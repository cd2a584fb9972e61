// Stand-in for the outside ad SDK (com.kwad.sdk.api): loads answer on the main thread, one
// placeholder ad for a position id above zero and an error for any other.
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

public class KsLoadManager {
    public static final int ERROR_NO_AD = 40003;

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> list);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        answer(scene, () -> listener.onRewardVideoAdLoad(Collections.singletonList(new KsRewardVideoAd())), listener::onError);
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        answer(scene, () -> listener.onFullScreenVideoAdLoad(Collections.singletonList(new KsFullScreenVideoAd())), listener::onError);
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        answer(scene, () -> listener.onSplashScreenAdLoad(new KsSplashScreenAd()), listener::onError);
    }

    /** Later, on the main thread: the ad for a position id above zero, an error for any other. */
    private void answer(KsScene scene, Runnable deliverAd, BiConsumer<Integer, String> error) {
        handler.post(() -> {
            if (scene.posId > 0) {
                deliverAd.run();
            } else {
                error.accept(ERROR_NO_AD, "no ad for position " + scene.posId);
            }
        });
    }
}
