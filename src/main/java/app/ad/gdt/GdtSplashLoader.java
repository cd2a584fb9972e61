/*
 * Fetches a splash ad and shows it straight into the given container, with a caller-supplied
 * TextView serving as the skip button and countdown. load() makes the skip view visible,
 * initialises the SDK, builds the splash with config.fetchDelay and an inline listener, reports
 * the request and then calls fetchAndShowIn(). Load, exposure, click, dismissal and errors are
 * reported to AdReporter or forwarded to the BDAdvanceSplashAd wrapper, and each tick rewrites the
 * skip text.
 */
package app.ad.gdt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bianxianmao.sdk.BDAdvanceSplashAd;
import com.bxm.sdk.ad.util.BxmLog;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import common.AdLog;
import common.AdReporter;
import model.AdConfig;

public class GdtSplashLoader {

    private Activity activity;
    private BDAdvanceSplashAd bdAd;
    private AdConfig config;
    private ViewGroup container;
    private TextView skipView;

    public GdtSplashLoader(Activity activity, BDAdvanceSplashAd bdAd, AdConfig config, ViewGroup container, TextView skip) {
        this.activity = activity;
        this.bdAd = bdAd;
        this.config = config;
        this.container = container;
        this.skipView = skip;
    }

    private String tickFormat = "跳过 %d";

    public void load() {
        try {
            // The skip view is shown before any SDK call and stays visible if load() fails
            // afterwards.
            skipView.setVisibility(View.VISIBLE);
            GdtSdkInit.init(activity, config.appId);

            final SplashAD ad = new SplashAD(activity, skipView, config.posId, new SplashADListener() {

                // Exposure is reported here when the ad is presented. The separate onADExposure()
                // callback below does nothing.
                @Override
                public void onADPresent() {
                    BxmLog.log("[gdt] onADPresent");
                    AdReporter.getInstance().report(activity, 5, 2, bdAd.slotId, 1023);
                    bdAd.onAdShow();
                }

                @Override
                public void onADDismissed() {
                    bdAd.onAdDismissed();
                }

                @Override
                public void onNoAD(AdError adError) {
                    AdLog.logError(adError.getErrorCode() + adError.getErrorMsg());
                    AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, adError.getErrorCode());
                    bdAd.onAdFailed();
                }

                @Override
                public void onADClicked() {
                    AdReporter.getInstance().report(activity, 6, 2, bdAd.slotId, 1024);
                    bdAd.onAdClicked();
                }

                @Override
                public void onADExposure() {

                }

                @Override
                public void onADTick(long millisUntilFinished) {
                    // Milliseconds are rounded to whole seconds. 2400 becomes 2.4 and prints 2,
                    // 2600 prints 3, and a tick at 400 prints 0.
                    skipView.setText(String.format(tickFormat, Math.round(millisUntilFinished / 1000f)));
                }

                @Override
                public void onADLoaded(long expireMills) {
                    AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, 1009);
                    bdAd.onAdLoaded();
                }
            }, config.fetchDelay);

            AdReporter.getInstance().report(activity, 3, 2, bdAd.slotId, 1008);
            ad.fetchAndShowIn(container);

        } catch (Throwable e) {
            AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, 1010);
            bdAd.onAdFailed();
        }
    }
}
