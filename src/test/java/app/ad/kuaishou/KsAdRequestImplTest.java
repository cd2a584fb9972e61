package app.ad.kuaishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.acos.ad.AbsThridSdkAdBean;
import com.acos.ad.ThirdSdkAdAssistant;
import com.acos.ad.ThirdSdkAdAssistant.AdSdkConfig;
import com.kwad.sdk.api.KsAdSDK;
import com.mimetec.app.ad.BbAdSdkController;
import com.mimetec.app.ad.outer.BbAdParamsObj;
import com.mimetec.app.ad.outer.OuterAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import video.yixia.tv.ad.AdConstants;

@RunWith(RobolectricTestRunner.class)
public class KsAdRequestImplTest {
    private final List<String> heard = new ArrayList<>();
    private final List<Object> ads = new ArrayList<>();
    private final KsAdRequestImpl impl = new KsAdRequestImpl();
    private Activity activity;
    private ThirdSdkAdAssistant.SdkRewardADListener rewardListener;
    private ThirdSdkAdAssistant.SdkSplashADListener splashListener;
    private ThirdSdkAdAssistant.RequestCallBack callback;

    /** Listeners that write down each call: its name, then any number, boolean or text it got. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            StringBuilder line = new StringBuilder(method.getName());
            // A proxy gets null args for methods that take none.
            for (Object arg : args == null ? new Object[0] : args) {
                // Ad beans and fragments are kept aside so tests can call them later, and so their
                // default toString text stays out of the recorded lines. Configs are dropped for
                // the same reason.
                if (arg instanceof AbsThridSdkAdBean || arg instanceof Fragment) {
                    ads.add(arg);
                } else if (arg != null && !(arg instanceof AdSdkConfig)) {
                    line.append(' ').append(arg);
                }
            }
            heard.add(line.toString());
            // A null result suits void methods; a recorded method with a primitive return type
            // would fail on unboxing.
            return null;
        });
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        rewardListener = recorder(ThirdSdkAdAssistant.SdkRewardADListener.class);
        splashListener = recorder(ThirdSdkAdAssistant.SdkSplashADListener.class);
        callback = recorder(ThirdSdkAdAssistant.RequestCallBack.class);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void play() {
        // Six seconds is enough for a shown ad in these tests to play out and close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void outerAdManagerLoadsAndShowsARewardVideo() {
        OuterAdManager.getInstance().showAd(activity, new BbAdParamsObj(5, 1000), rewardListener);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Before playback only the load and show events have been reported.
        assertEquals(List.of("onADLoad", "onVideoCached", "onADShow", "onADExpose"), heard);

        play();
        assertEquals(List.of("onADLoad", "onVideoCached", "onADShow", "onADExpose",
                "onVideoComplete", "onRewardVerify true 0", "onADClose"), heard);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void outerAdManagerWithoutListenerOrAd() {
        // With no listener the manager still loads and shows. Position 0 has no ad, so no dialog
        // appears, while position 7 shows one.
        OuterAdManager.getInstance().showAd(activity, new BbAdParamsObj(0, 1000), null);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        OuterAdManager.getInstance().showAd(activity, new BbAdParamsObj(7, 1000), null);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rewardRequestTellsTheCallbackTheEcpm() {
        assertTrue(impl.requestRewardVideoAd(activity, new AdSdkConfig("5", true), rewardListener, callback));
        idle();
        // A found ad is reported to the callback as 200 followed by 100.
        assertEquals(List.of("onRequset", "onADLoad", "onVideoCached", "onResponse 200 100"), heard);
        KsRewardAd ad = (KsRewardAd) ads.get(0);
        assertTrue(ad.showRewardVideoAd(activity));
        // The same ad object refuses to be shown a second time.
        assertFalse("an ad shows once", ad.showRewardVideoAd(activity));
    }

    @Test
    public void fullScreenVideoCompletesWithRewardOrIsSkipped() {
        // With a null callback only listener events are recorded, so no onRequset or onResponse
        // appears.
        assertTrue(impl.requestFullScreenVideoAd(activity, new AdSdkConfig("6", true), rewardListener, null));
        idle();
        assertTrue(((KsFullScreenAd) ads.get(0)).showFullScreenVideoAd(activity));
        assertFalse("an ad shows once", ((KsFullScreenAd) ads.get(0)).showFullScreenVideoAd(activity));
        play();
        assertEquals(List.of("onADLoad", "onVideoCached", "onADShow", "onADExpose",
                "onVideoComplete", "onRewardVerify true 0", "onADClose"), heard);
        assertEquals(702, ((KsFullScreenAd) ads.get(0)).getSdkAdType());

        heard.clear();
        impl.requestFullScreenVideoAd(activity, new AdSdkConfig("6", true), rewardListener, null);
        idle();
        ((KsFullScreenAd) ads.get(ads.size() - 1)).showFullScreenVideoAd(activity);
        // Dismissing the dialog before the video ends reports a skip, and no completion or reward.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(List.of("onADLoad", "onVideoCached", "onADShow", "onADExpose", "onSkippedVideo true", "onADClose"), heard);
    }

    @Test
    public void splashGivesAFragmentThatShowsItsAd() {
        assertTrue(impl.fetchSplashAD(activity, null, null, null, 3000, new AdSdkConfig("8", true), splashListener, callback));
        idle();
        // A splash fetch shows nothing yet; it hands a fragment to getFragmentCommit, and the text
        // after 200 is empty.
        assertEquals(List.of("onRequset", "onResponse 200 ", "getFragmentCommit"), heard);

        Fragment fragment = (Fragment) ads.get(0);
        // Creating the fragment's view is what shows the ad. Its first child acts as the ad
        // (click) and its second as skip.
        ViewGroup view = (ViewGroup) fragment.onCreateView(LayoutInflater.from(activity), null, null);
        view.getChildAt(0).performClick();
        view.getChildAt(1).performClick();
        assertEquals(List.of("onRequset", "onResponse 200 ", "getFragmentCommit",
                "onADPresent", "onADExposure", "onADClicked false", "onSkippedAd", "onADDismissed"), heard);

        heard.clear();
        // A splash fragment shows once; creating its view again reports 2004 with 40004 to both
        // callback and listener.
        fragment.onCreateView(LayoutInflater.from(activity), null, null);
        assertEquals(List.of("onResponse 2004 40004 : splash ad already shown", "onNoAD 2004 40004 : splash ad already shown"), heard);
    }

    @Test
    public void splashTimesOutAndLoadErrorsAre2001() {
        impl.fetchSplashAD(activity, null, null, null, 3000, new AdSdkConfig("8", true), splashListener, null);
        idle();
        ((Fragment) ads.get(0)).onCreateView(LayoutInflater.from(activity), null, null);
        // Left alone, the splash dismisses itself within six seconds without any click.
        play();
        assertEquals(List.of("getFragmentCommit", "onADPresent", "onADExposure", "onADDismissed"), heard);

        heard.clear();
        // Position 0 has no ad, so the splash reports load error 2001 to both callback and
        // listener.
        impl.fetchSplashAD(activity, null, null, null, 3000, new AdSdkConfig("0", true), splashListener, callback);
        idle();
        assertEquals(List.of("onRequset", "onResponse 2001 40003 : no ad for position 0",
                "onNoAD 2001 40003 : no ad for position 0"), heard);
    }

    @Test
    public void errorPathsAsTheCodeWritesThem() throws Exception {
        // A null config, or one built with false, is refused at once and nothing is reported.
        assertFalse(impl.requestRewardVideoAd(activity, null, rewardListener, callback));
        assertFalse(impl.requestRewardVideoAd(activity, new AdSdkConfig("5", false), rewardListener, callback));
        assertFalse(impl.requestFullScreenVideoAd(activity, new AdSdkConfig("5", false), rewardListener, callback));
        assertFalse(impl.fetchSplashAD(activity, null, null, null, 3000, null, splashListener, callback));
        assertEquals(List.of(), heard);

        // A non-numeric position id fails synchronously with the parse message. Reward and
        // full-screen report 2005, while splash reports 2002.
        assertFalse(impl.requestRewardVideoAd(activity, new AdSdkConfig("abc", true), rewardListener, callback));
        assertFalse(impl.requestFullScreenVideoAd(activity, new AdSdkConfig("abc", true), rewardListener, callback));
        assertFalse(impl.fetchSplashAD(activity, null, null, null, 3000, new AdSdkConfig("abc", true), splashListener, callback));
        assertEquals(List.of("onRequset", "onResponse 2005 For input string: \"abc\"",
                "onRequset", "onResponse 2005 For input string: \"abc\"",
                "onRequset", "onResponse 2002 For input string: \"abc\""), heard);

        heard.clear();
        impl.requestRewardVideoAd(activity, new AdSdkConfig("0", true), rewardListener, callback);
        idle();
        // A load failure reaches the listener as onError with the SDK's code, then reaches the
        // callback as 2003 wrapping that code and message.
        assertEquals(List.of("onRequset", "onError 40003 no ad for position 0",
                "onResponse 2003 code: 40003 message: no ad for position 0"), heard);

        heard.clear();
        // The load listener is a private nested class, so reflection builds it in order to pass it
        // an empty ad list directly.
        Constructor<?> rewardLoad = Class.forName("app.ad.kuaishou.KsAdRequestImpl$RewardListener").getDeclaredConstructors()[0];
        rewardLoad.setAccessible(true);
        Object load = rewardLoad.newInstance(impl, activity, new AdSdkConfig("5", true), rewardListener, callback);
        load.getClass().getMethod("onRewardVideoAdLoad", List.class).invoke(load, Collections.emptyList());
        // An empty ad list is treated as error 2001 and then wrapped in 2003 for the callback.
        assertEquals(List.of("onError 2001 onRewardVideoAdLoad is null",
                "onResponse 2003 code: 2001 message: onRewardVideoAdLoad is null"), heard);
    }

    @Test
    public void sdkInfoNamesTheAppIdAndVersion() {
        String info = BbAdSdkController.getInstance().getSdkInfo();
        assertTrue(info, info.contains(AdConstants.KS_APPID));
        assertTrue(info, info.contains(KsAdSDK.getSDKVersion()));
    }
}
