/*
 * Adapts the KsAdSDK ad library to the app's third-party ad interface by initializing the SDK and
 * asking its load manager for splash, reward video or full-screen video ads for a configured
 * placement id. Each request method screens the config, announces the request through
 * RequestCallBack.onRequset, runs getAdManagerConfig, then hands a new inner listener to the SDK
 * load call. It returns true once that call is issued. The inner listeners get the SDK's
 * asynchronous load and playback events and wrap a loaded video ad in KsRewardAd or
 * KsFullScreenAd. They forward events to the caller's listener and report load results through
 * onResponse, using 200 for success and 2001 to 2005 for failures.
 */
package app.ad.kuaishou;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.acos.ad.AbsThirdSdkAdRequestImpl;
import com.acos.ad.ThirdSdkAdAssistant;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.SdkConfig;

import java.util.List;

import tv.yixia.bobo.R;
import video.yixia.tv.ad.AdConstants;
import util.ListUtils;
import util.Log2;

public class KsAdRequestImpl extends AbsThirdSdkAdRequestImpl {

    private static final String TAG = "KsSdkAdRequestImpl";

    @Override
    public String getAppid() {
        return AdConstants.KS_APPID;
    }

    @Override
    public String getSdkVerName(Context ctx) {
        String ksAdSdkVersion;
        try {
            // Catching Throwable rather than Exception also covers errors raised when an SDK class
            // cannot be loaded; in every failing case the method returns the literal text "null".
            ksAdSdkVersion = KsAdSDK.getSDKVersion();
        } catch (Throwable t) {
            t.printStackTrace();
            ksAdSdkVersion = "null";
        }
        return ksAdSdkVersion;
    }

    @Override
    public void getAdManagerConfig(Context ctx) {

        // Runs before every load call, so initialization is repeated on each request; the app name
        // comes from resources and the SDK debug flag follows Log2.isDebug().
        KsAdSDK.init(ctx, new SdkConfig.Builder()
                .appId(getAppid())
                .appName(ctx.getString(R.string.app_name))
                .showNotification(true)
                .debug(Log2.isDebug())
                .build());

    }

    /**
     * Returns true only when a splash load has been handed to the SDK. The ad itself later arrives
     * as a Fragment through listener.getFragmentCommit, which the caller must commit to show it.
     */
    @Override
    public boolean fetchSplashAD(Activity ac, ViewGroup container, View skipContainer, View content, long timeOut, final ThirdSdkAdAssistant.AdSdkConfig config, ThirdSdkAdAssistant.SdkSplashADListener l, ThirdSdkAdAssistant.RequestCallBack callBack) {
        if (Log2.isDebug()) {
            Log2.debug(TAG, " fetchSplashAD : " + ((null == config) ? "null" : config.toString()));
        }
        //检查是否允许请求广告
        if (!ThirdSdkAdAssistant.AdSdkConfig.isRequestAd(config, null)) {
            if (Log2.isDebug()) {
                Log2.error(TAG, "fetchSplashAD isRequestAd=======false========");
            }
            return false;
        } else {
            try {
                if (null != callBack) {
                    callBack.onRequset(config);
                }

                // The SDK is initialized with the activity's application context.
                getAdManagerConfig(ac.getApplicationContext());

                // When no load manager is available, this reports 2003 and falls through to return
                // false.
                if (KsAdSDK.getLoadManager() != null) {

                    // The placement id string is parsed as a long, so a non-numeric pid throws
                    // NumberFormatException, which the catch below reports as 2002.
                    KsScene scene = new KsScene.Builder(Long.valueOf(config.getPid())).build();

                    SplashListener splashListener = new SplashListener(config, l, callBack);

                    KsAdSDK.getLoadManager().loadSplashScreenAd(scene, splashListener);

                    return true;
                } else {
                    if (callBack != null) {
                        callBack.onResponse(config, 2003, "KsAdSDK.getLoadManager() == null");
                    }
                }


            } catch (Exception e) {
                // Any exception after onRequset ends with a 2002 response, so the caller always
                // sees a request followed by a response.
                e.printStackTrace();
                if (callBack != null) {
                    callBack.onResponse(config, 2002, e.getMessage());
                }
            }
            return false;
        }
    }

    @Override
    public boolean requestRewardVideoAd(Context ac, ThirdSdkAdAssistant.AdSdkConfig config, ThirdSdkAdAssistant.SdkRewardADListener l, ThirdSdkAdAssistant.RequestCallBack callBack) {
        if (Log2.isDebug()) {
            Log2.debug(TAG, " requestRewardVideoAd : " + ((null == config) ? "null" : config.toString()));
        }
        // Unlike the splash path, the gate here is only a non-null config whose isOpen() is true.
        if (config == null || !config.isOpen()) {
            return false;
        } else {
            try {
                if (null != callBack) {
                    callBack.onRequset(config);
                }

                // The context passed in is used directly for SDK initialization.
                getAdManagerConfig(ac);

                KsScene scene = new KsScene.Builder(Long.valueOf(config.getPid())).build();

                RewardListener rewardListener = new RewardListener(ac, config, l, callBack);

                // There is no null check on the load manager here, so a NullPointerException would
                // land in the catch below and be reported as 2005.
                KsAdSDK.getLoadManager().loadRewardVideoAd(scene, rewardListener);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                if (callBack != null) {
                    callBack.onResponse(config, 2005, e.getMessage());
                }
            }
        }
        return false;
    }

    @Override
    public boolean requestFullScreenVideoAd(Context ac, ThirdSdkAdAssistant.AdSdkConfig config, ThirdSdkAdAssistant.SdkRewardADListener l, ThirdSdkAdAssistant.RequestCallBack callBack) {
        if (Log2.isDebug()) {
            Log2.debug(TAG, " requestFullScreenVideoAd : " + ((null == config) ? "null" : config.toString()));
        }
        if (config == null || !config.isOpen()) {
            return false;
        } else {
            try {
                if (null != callBack) {
                    callBack.onRequset(config);
                }

                getAdManagerConfig(ac);

                KsScene scene = new KsScene.Builder(Long.valueOf(config.getPid())).build();

                FullScreenListener fullScreenListener = new FullScreenListener(ac, config, l, callBack);

                KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, fullScreenListener);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                if (callBack != null) {
                    callBack.onResponse(config, 2005, e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Each request gets its own instance. It receives load results and, after it registers itself
     * on the loaded ad, that ad's playback events, so every forwarded event carries the same
     * rewardAd wrapper.
     */
    private class RewardListener implements KsLoadManager.RewardVideoAdListener, KsRewardVideoAd.RewardAdInteractionListener {

        private ThirdSdkAdAssistant.AdSdkConfig config;
        private ThirdSdkAdAssistant.SdkRewardADListener listener;
        private ThirdSdkAdAssistant.RequestCallBack callback;
        /**
         * Null until a load succeeds, so an onError that comes before any load passes null to
         * listener.onError.
         */
        private KsRewardAd rewardAd;
        private Context context;

        public RewardListener(Context context, ThirdSdkAdAssistant.AdSdkConfig config, ThirdSdkAdAssistant.SdkRewardADListener listener, ThirdSdkAdAssistant.RequestCallBack callback) {
            this.context = context;
            this.config = config;
            this.callback = callback;
            this.listener = listener;
        }

        @Override
        public void onError(int code, String msg) {
            Log2.error(TAG, "onError code : " + code + " message : " + msg);
            listener.onError(rewardAd, code, msg);
            if (callback != null) {
                callback.onResponse(config, 2003, "code: " + code + " message: " + msg);
            }
        }

        @Override
        public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
            // Only the first ad of the list is used. For a null or empty list, onError passes 2001
            // to listener.onError, and the callback gets 2003 with the text "code: 2001 message:
            // onRewardVideoAdLoad is null".
            KsRewardVideoAd ad = ListUtils.isEmpty(list) ? null : list.get(0);
            if (ad != null) {
                Log2.debug(TAG, "onRewardVideoAdLoad : " + ad.getECPM());
                // Registering this instance before the wrapper reaches the caller means events
                // from a later show call come back here.
                ad.setRewardAdInteractionListener(this);
                rewardAd = new KsRewardAd(ad, config.getPid());
                // onADLoad and onVideoCached fire back to back, so the ad counts as cached as soon
                // as it loads.
                listener.onADLoad(rewardAd);
                listener.onVideoCached(rewardAd);

                if (callback != null) {
                    // The success response carries the ad's ECPM as text; for example, an ECPM of
                    // 120 gives the message "120".
                    callback.onResponse(config, 200, ad.getECPM() + "");
                }
            } else {
                onError(2001, "onRewardVideoAdLoad is null");
            }
        }

        @Override
        public void onAdClicked() {
            Log2.error(TAG, "onAdClicked");
            listener.onADClick(rewardAd);
        }

        @Override
        public void onPageDismiss() {
            Log2.error(TAG, "onPageDismiss");
            listener.onADClose(rewardAd);
        }

        @Override
        public void onVideoPlayError(int code, int extra) {
            Log2.error(TAG, "onVideoPlayError code : " + code + " extra : " + extra);
            listener.onVideoError(rewardAd);
        }

        @Override
        public void onVideoPlayEnd() {
            Log2.error(TAG, "onVideoPlayEnd");
            listener.onVideoComplete(rewardAd);
        }

        @Override
        public void onVideoPlayStart() {
            // The start of playback is reported both as a show and as an exposure.
            Log2.error(TAG, "onVideoPlayStart");
            if (listener != null) {
                listener.onADShow(rewardAd);
            }
            if (listener != null) {
                listener.onADExpose(rewardAd);
            }
        }

        @Override
        public void onRewardVerify() {
            Log2.error(TAG, "onRewardVerify");
            // The reward is always reported as verified, with 0 and null as the other arguments.
            listener.onRewardVerify(rewardAd, true, 0, null);
        }
    }

    /**
     * Has the same shape as RewardListener, except that the end of playback also reports a reward
     * and a skip is forwarded through onSkippedVideo.
     */
    private class FullScreenListener implements KsFullScreenVideoAd.FullScreenVideoAdInteractionListener, KsLoadManager.FullScreenVideoAdListener {

        private ThirdSdkAdAssistant.AdSdkConfig config;
        private ThirdSdkAdAssistant.SdkRewardADListener listener;
        private ThirdSdkAdAssistant.RequestCallBack callback;
        private KsFullScreenAd fullScreenAd;
        private Context context;

        public FullScreenListener(Context context, ThirdSdkAdAssistant.AdSdkConfig config, ThirdSdkAdAssistant.SdkRewardADListener listener, ThirdSdkAdAssistant.RequestCallBack callback) {
            this.context = context;
            this.config = config;
            this.callback = callback;
            this.listener = listener;
        }

        @Override
        public void onError(int code, String msg) {
            Log2.error(TAG, "onError code : " + code + " message : " + msg);
            listener.onError(fullScreenAd, code, msg);
            if (callback != null) {
                callback.onResponse(config, 2003, "code: " + code + " message: " + msg);
            }
        }

        @Override
        public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
            KsFullScreenVideoAd ad = ListUtils.isEmpty(list) ? null : list.get(0);
            if (ad != null) {
                Log2.debug(TAG, "onRewardVideoAdLoad : " + ad.getECPM());
                ad.setFullScreenVideoAdInteractionListener(this);
                fullScreenAd = new KsFullScreenAd(ad, config.getPid());
                listener.onADLoad(fullScreenAd);
                listener.onVideoCached(fullScreenAd);

                if (callback != null) {
                    callback.onResponse(config, 200, ad.getECPM() + "");
                }
            } else {
                onError(2001, "onRewardVideoAdLoad is null");
            }
        }

        @Override
        public void onAdClicked() {
            Log2.error(TAG, "onAdClicked");
            listener.onADClick(fullScreenAd);
        }

        @Override
        public void onPageDismiss() {
            Log2.error(TAG, "onPageDismiss");
            listener.onADClose(fullScreenAd);
        }

        @Override
        public void onVideoPlayError(int code, int extra) {
            Log2.error(TAG, "onVideoPlayError code : " + code + " extra : " + extra);
            listener.onVideoError(fullScreenAd);
        }

        @Override
        public void onVideoPlayEnd() {
            Log2.error(TAG, "onVideoPlayEnd");
            listener.onVideoComplete(fullScreenAd);
            // onRewardVerify(true) comes right after onVideoComplete, so a caller sees the same
            // complete-then-reward sequence as with a reward ad.
            listener.onRewardVerify(fullScreenAd, true, 0, null);
        }

        @Override
        public void onSkippedVideo() {
            //跳过视频播放
            listener.onSkippedVideo(true, fullScreenAd);
        }

        @Override
        public void onVideoPlayStart() {
            Log2.error(TAG, "onVideoPlayStart");
            if (listener != null) {
                listener.onADShow(fullScreenAd);
            }
            if (listener != null) {
                listener.onADExpose(fullScreenAd);
            }
        }
    }


    /**
     * Serves as both the splash load listener and the interaction listener of the Fragment the SDK
     * builds, so all splash events go through this one instance.
     */
    private class SplashListener implements KsLoadManager.SplashScreenAdListener, KsSplashScreenAd.SplashScreenAdInteractionListener {

        private ThirdSdkAdAssistant.AdSdkConfig config;
        private ThirdSdkAdAssistant.SdkSplashADListener listener;
        private ThirdSdkAdAssistant.RequestCallBack callback;

        public SplashListener(ThirdSdkAdAssistant.AdSdkConfig config, ThirdSdkAdAssistant.SdkSplashADListener l, ThirdSdkAdAssistant.RequestCallBack callBack) {
            this.config = config;
            this.listener = l;
            this.callback = callBack;
        }

        /**
         * Load failures use 2001 for both the callback and listener.onNoAD, with the text "code :
         * msg"; for example, code 5 with "no ad" becomes "5 : no ad".
         */
        @Override
        public void onError(int code, String msg) {
            Log2.error(TAG, "fetchSplashAD onError code ："
                    + code + " message : " + msg);
            if (null != callback) {
                callback.onResponse(config, 2001, code + " : " + msg);
            }
            if (null != listener) {
                listener.onNoAD(2001, code + " : " + msg);
            }
        }

        @Override
        public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ksSplashScreenAd) {
            if (null != callback) {
                // Success is reported with an empty message before the Fragment is built.
                callback.onResponse(config, 200, "");
            }
            // Passing this instance to getFragment ties later show, skip and click events to it.
            Fragment splashFragment = ksSplashScreenAd.getFragment(this);
            this.listener.getFragmentCommit(splashFragment);
        }

        @Override
        public void onAdShowStart() {
            Log2.info(TAG, "fetchSplashAD onAdShowStart : ");
            if (null != listener) {
                listener.onADPresent();
            }
            if (null != listener) {
                listener.onADExposure();
            }
        }

        @Override
        public void onAdShowEnd() {
            Log2.info(TAG, "fetchSplashAD onAdTimeOver ");
            if (null != listener) {
                listener.onADDismissed();
            }
        }

        /**
         * Display failures use 2004 so they can be told apart from the 2001 load failures.
         */
        @Override
        public void onAdShowError(int code, String msg) {
            if (null != callback) {
                callback.onResponse(config, 2004, code + " : " + msg);
            }
            if (null != listener) {
                listener.onNoAD(2004, code + " : " + msg);
            }
        }

        @Override
        public void onSkippedAd() {
            Log2.info(TAG, "fetchSplashAD onAdSkip : ");
            if (null != listener) {
                listener.onSkippedAd();
            }
        }

        @Override
        public void onAdClicked() {
            Log2.info(TAG, "SplashListener onClicked 点击");
            if (null != listener) {
                listener.onADClicked(false);
            }
        }
    }

}
