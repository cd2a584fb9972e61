// Stand-in for the outside ad SDK (com.kwad.sdk.api): a reward video ad, shown once as a
// placeholder; playing it to the end earns the reward.
package com.kwad.sdk.api;

import android.app.Activity;

public class KsRewardVideoAd {
    /** The stand-in's bid for every ad it hands out. */
    public static final int ECPM = 100;

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    private RewardAdInteractionListener listener;
    private boolean shown;

    public int getECPM() {
        return ECPM;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** An ad plays once. */
    public boolean isAdEnable() {
        return !shown;
    }

    public void showRewardVideoAd(Activity activity, Object playConfig) {
        shown = true;
        Placeholder.play(activity, new Placeholder.Callback() {
            @Override
            public void onStart() {
                listener.onVideoPlayStart();
            }

            @Override
            public void onClick() {
                listener.onAdClicked();
            }

            @Override
            public void onEnd() {
                listener.onVideoPlayEnd();
                listener.onRewardVerify();
            }

            @Override
            public void onClose(boolean ended) {
                listener.onPageDismiss();
            }
        });
    }
}
