/*
 * Requests self-rendered native ads and wraps each one as a GdtFeedItem that keeps a reference
 * back to this loader. load() initialises the SDK, limits video length, reports the request and
 * asks for getAdCount() ads. Results and SDK errors arrive on this listener. Later events from the
 * items come back through the notify methods, which report exposure and click and forward them,
 * and errors, to the BDAdvanceFeedAd wrapper.
 */
package app.ad.gdt;

import android.app.Activity;

import com.bianxianmao.sdk.BDAdvanceFeedAd;
import com.bianxianmao.sdk.BDAdvanceFeedItem;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import common.AdLog;
import common.AdReporter;
import model.AdConfig;

public class GdtFeedLoader implements NativeADUnifiedListener {

    private Activity activity;
    private BDAdvanceFeedAd bdAd;
    private AdConfig config;

    private NativeUnifiedAD unifiedAd;

    public GdtFeedLoader(Activity activity, BDAdvanceFeedAd bdAd, AdConfig config) {
        this.activity = activity;
        this.bdAd = bdAd;
        this.config = config;
    }

    public void load() {
        try{
            GdtSdkInit.init(activity, config.appId);

            unifiedAd = new NativeUnifiedAD(activity, config.posId, this);
            unifiedAd.setMaxVideoDuration(15);
            unifiedAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm); // 应用下载类广告，下载时弹窗二次确认策略

            AdReporter.getInstance().report(activity, 3, 2, bdAd.slotId, 1008);
            // The request report is sent before loadData(), so it comes before any result report
            // for this attempt.
            unifiedAd.loadData(bdAd.getAdCount());
        } catch (Throwable e) {
            AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, 1010);
            bdAd.onAdFailed();
        }
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        // A null or empty list fails with its own fixed code instead of passing an empty item list
        // on.
        if (list == null || list.isEmpty()) {
            AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, 1011);
            bdAd.onAdFailed();
        } else {
            AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, 1009);

            List<BDAdvanceFeedItem> items = new ArrayList<>();
            for (NativeUnifiedADData adData : list) {
                // Passing this lets each item send exposure, click and error events back through
                // notifyExposed(), notifyClicked() and notifyError().
                items.add(new GdtFeedItem(adData, this));
            }
            bdAd.onAdLoaded(items);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        AdLog.logError(adError.getErrorCode() + adError.getErrorMsg());
        AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, adError.getErrorCode());
        bdAd.onAdFailed();
    }

    public void notifyExposed() {
        AdReporter.getInstance().report(activity, 5, 2, bdAd.slotId, 1023);
        bdAd.onAdShow();
    }

    public void notifyClicked() {
        AdReporter.getInstance().report(activity, 6, 2, bdAd.slotId, 1024);
        bdAd.onAdClicked();
    }

    public void notifyStatusChanged() {
    }

    public void notifyError() {
        // Item-level errors reuse onAdFailed(), so bdAd can see a failure after onAdLoaded() for
        // the same request.
        bdAd.onAdFailed();
    }
}
