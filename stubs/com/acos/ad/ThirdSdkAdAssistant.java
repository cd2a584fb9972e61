// Stand-in for the app's outside ad framework (com.acos.ad): the request config and the listener
// types through which an adapter reports to the app, with only the members that the app calls.
package com.acos.ad;

import android.support.v4.app.Fragment;

public class ThirdSdkAdAssistant {

    public static class AdSdkConfig {
        private final String pid;
        private final boolean open;

        public AdSdkConfig(String pid, boolean open) {
            this.pid = pid;
            this.open = open;
        }

        public String getPid() {
            return pid;
        }

        public boolean isOpen() {
            return open;
        }

        /** Whether an ad may be requested with this config: it must exist and be open. */
        public static boolean isRequestAd(AdSdkConfig config, Object extra) {
            return config != null && config.isOpen();
        }

        @Override
        public String toString() {
            return "AdSdkConfig{pid=" + pid + ", open=" + open + "}";
        }
    }

    public interface RequestCallBack {
        void onRequset(AdSdkConfig config);

        void onResponse(AdSdkConfig config, int code, String message);
    }

    public interface SdkSplashADListener {
        void getFragmentCommit(Fragment fragment);

        void onADPresent();

        void onADExposure();

        void onADClicked(boolean jump);

        void onSkippedAd();

        void onADDismissed();

        void onNoAD(int code, String message);
    }

    public interface SdkRewardADListener {
        void onADLoad(AbsThridSdkAdBean ad);

        void onVideoCached(AbsThridSdkAdBean ad);

        void onADShow(AbsThridSdkAdBean ad);

        void onADExpose(AbsThridSdkAdBean ad);

        void onADClick(AbsThridSdkAdBean ad);

        void onVideoComplete(AbsThridSdkAdBean ad);

        void onVideoError(AbsThridSdkAdBean ad);

        void onRewardVerify(AbsThridSdkAdBean ad, boolean verify, int amount, String name);

        void onSkippedVideo(boolean skipped, AbsThridSdkAdBean ad);

        void onADClose(AbsThridSdkAdBean ad);

        void onError(AbsThridSdkAdBean ad, int code, String message);
    }
}
