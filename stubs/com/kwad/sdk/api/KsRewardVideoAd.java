// Stand-in for the outside ad SDK (com.kwad.sdk.api): a reward video ad, shown once as a
// placeholder; playing it to the end earns the reward.
package com.kwad.sdk.api;

import android.app.Activity;

public class KsRewardVideoAd extends Placeholder {
    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, Object playConfig) {
        play(activity, new Placeholder.Callback() {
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
