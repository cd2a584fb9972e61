/*
 * Loads one banner into a caller-supplied container and relays its lifecycle to the
 * BDAdvanceBannerAd wrapper. The constructor only stores the activity, config, wrapper and
 * container. load() initialises the SDK with config.appId, builds the banner view with an inline
 * listener, replaces the container's children with it, sends a request report and then starts
 * loading. Listener callbacks pass failure, exposure and click both to AdReporter and to bdAd. A
 * Throwable thrown anywhere in load() is logged and ends in the same onAdFailed() path, and
 * destroy() releases the view once load() has created it.
 */
package app.ad.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.bianxianmao.sdk.BDAdvanceBannerAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import common.AdLog;
import common.AdReporter;
import model.AdConfig;

public class GdtBannerLoader {

    private Activity activity;
    private AdConfig config;
    private BDAdvanceBannerAd bdAd;
    private ViewGroup container;

    /**
     * Created only in load(). It stays null if load() is never called or throws before the
     * constructor returns, which is why destroy() checks it.
     */
    private UnifiedBannerView bannerView;

    public GdtBannerLoader(Activity activity, AdConfig config, BDAdvanceBannerAd ad, ViewGroup container) {
        this.activity = activity;
        this.config = config;
        this.bdAd = ad;
        this.container = container;
    }

    public void load() {
        try {
            GdtSdkInit.init(activity, config.appId);

            bannerView = new UnifiedBannerView(activity, config.posId, new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError error) {
                    AdLog.logError(error.getErrorCode() + error.getErrorMsg());
                    // The SDK's own error code is sent as the report value, unlike the fixed codes
                    // on the other paths, and then bdAd is told the load failed.
                    AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, error.getErrorCode());
                    bdAd.onAdFailed();
                }

                @Override
                public void onADReceive() {
                    AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, 1009);
                }

                @Override
                public void onADExposure() {
                    AdReporter.getInstance().report(activity, 5, 2, bdAd.slotId, 1023);
                    bdAd.onAdShow();
                }

                @Override
                public void onADClosed() {

                }

                @Override
                public void onADClicked() {
                    AdReporter.getInstance().report(activity, 6, 2, bdAd.slotId, 1024);
                    bdAd.onAdClicked();
                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADOpenOverlay() {

                }

                @Override
                public void onADCloseOverlay() {

                }
            });
            bannerView.setRefresh(0);

            // Clearing first keeps a reused container from holding an older banner next to the new
            // one.
            container.removeAllViews();
            container.addView(bannerView, new ViewGroup.LayoutParams(getWidth(), getHeight()));

            // The request report is sent before loadAD(), so it comes before any report raised by
            // this load's callbacks.
            AdReporter.getInstance().report(activity, 3, 2, bdAd.slotId, 1008);
            bannerView.loadAD();
        } catch (Throwable e) {
            AdLog.logThrowable(e);
            AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, 1010);
            bdAd.onAdFailed();
        }
    }

    private int getWidth() {
        int width = bdAd.getAdWidth();
        // A non-positive width, for example getAdWidth() returning 0, falls back to MATCH_PARENT
        // so the banner fills the container horizontally.
        return width <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width;
    }

    private int getHeight() {
        int height = bdAd.getAdHeight();
        // Height never falls back to MATCH_PARENT. A non-positive value such as -1 uses the
        // wrapper's default height instead.
        return height <= 0 ? bdAd.getDefaultHeight() : height;
    }

    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }
}
