/*
 * Requests a batch of template-rendered native ads sized from the BDAdvanceNativeExpressAd wrapper
 * and returns them as GdtExpressFeedItem objects. load() builds the ad size, initialises the SDK,
 * sets video length, play policy and download confirmation, records a request report and asks for
 * getAdCount() ads. The loader is itself the SDK listener, so every later callback lands in this
 * class. A null or empty result, an SDK error or a thrown exception each end in bdAd.onAdFailed().
 * Render, exposure, click and close events are forwarded to bdAd, and exposure and click are also
 * reported.
 */
package app.ad.gdt;

import android.app.Activity;

import com.bianxianmao.sdk.BDAdvanceNativeExpressAd;
import com.bianxianmao.sdk.BDAdvanceNativeExpressAdItem;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import common.AdLog;
import common.AdReporter;
import model.AdConfig;

public class GdtExpressLoader implements NativeExpressAD.NativeExpressADListener {

    private Activity activity;
    private BDAdvanceNativeExpressAd bdAd;
    private AdConfig config;

    private NativeExpressAD expressAd;

    public GdtExpressLoader(Activity activity, BDAdvanceNativeExpressAd bdAd, AdConfig config) {
        this.activity = activity;
        this.bdAd = bdAd;
        this.config = config;
    }

    public void load() {
        try {
            int displayWidth = bdAd.getAdWidth();
            int displayHeight = bdAd.getAdHeight();
            // The wrapper's flags override its explicit sizes. With isFullWidth() true,
            // isAutoHeight() false and a height of 300, the size becomes (FULL_WIDTH, 300) and the
            // stored width is ignored.
            int actualHeight = bdAd.isAutoHeight() ? ADSize.AUTO_HEIGHT : displayHeight;
            int actualWidth = bdAd.isFullWidth() ? ADSize.FULL_WIDTH : displayWidth;
            ADSize adSize = new ADSize(actualWidth, actualHeight);
            GdtSdkInit.init(activity, config.appId);
            // Passing this as the listener sends every callback for the batch to the methods
            // below.
            expressAd = new NativeExpressAD(activity, adSize, config.posId, this);

            expressAd.setMaxVideoDuration(15);
            expressAd.setVideoPlayPolicy(2); // 设置视频播放策略
            expressAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);

            AdReporter.getInstance().report(activity, 3, 2, bdAd.slotId, 1008);
            expressAd.loadAD(bdAd.getAdCount());
        } catch (Throwable e) {
            AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, 1010);
            bdAd.onAdFailed();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        AdLog.logError(adError.getErrorCode() + adError.getErrorMsg());
        AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, adError.getErrorCode());
        bdAd.onAdFailed();
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // An empty list is treated as a failure with its own code instead of delivering zero
        // items.
        if (list == null || list.isEmpty()) {
            AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, 1011);
            bdAd.onAdFailed();
        } else {
            AdReporter.getInstance().report(activity, 4, 2, bdAd.slotId, 1009);
            List<BDAdvanceNativeExpressAdItem> items = new ArrayList<>();
            for (NativeExpressADView adView : list) {
                // Each view gets its own item in the order received, so the item list matches the
                // SDK list in size and order.
                items.add(new GdtExpressFeedItem(this, adView));
            }
            bdAd.onAdLoaded(items);
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        bdAd.onRenderFail(adView);
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        // The render callback carries no size, so 0 is passed for both width and height.
        bdAd.onRenderSuccess(adView, 0.0F, 0.0F);
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        AdReporter.getInstance().report(activity, 5, 2, bdAd.slotId, 1023);
        bdAd.onAdShow();
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        AdReporter.getInstance().report(activity, 6, 2, bdAd.slotId, 1024);
        bdAd.onAdClicked();
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        bdAd.onAdClosed(adView);
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {

    }
}
