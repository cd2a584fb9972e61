/*
 * Loads a batch of native express ads whose count and sizes come from the BDAdvanceNativeExpressAd
 * wrapper. It acts both as the SDK load listener and as the callback sink for the items it
 * creates. Each returned ad becomes a NativeExpressAdItem that holds this loader, so item shows,
 * clicks, render results and dislikes come back through the public methods here to the one
 * wrapper.
 */
package ad.csj;

import android.app.Activity;
import android.view.View;

import com.bianxianmao.sdk.BDAdvanceNativeExpressAd;
import com.bianxianmao.sdk.BDAdvanceNativeExpressAdItem;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

import common.AdStatReporter;
import common.Logger2;
import config.AdConfig;

public class NativeExpressAdLoader implements TTAdNative.NativeExpressAdListener {
    private Activity activity;
    private BDAdvanceNativeExpressAd ad;
    private AdConfig config;

    public NativeExpressAdLoader(Activity activity, BDAdvanceNativeExpressAd ad, AdConfig config) {
        this.activity = activity;
        this.ad = ad;
        this.config = config;
    }

    public void load() {
        try {
            CsjSdkManager.init(activity.getApplicationContext(), config.appId);
            TTAdNative mTTAdNative = CsjSdkManager.getManager().createAdNative(activity);
            // The ad count, express view size and image size are all read from the wrapper at load
            // time.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(config.codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(ad.getAdCount())
                    .setExpressViewAcceptedSize(ad.getExpressWidth(), ad.getExpressHeight())
                    .setImageAcceptedSize(ad.getImageWidth(), ad.getImageHeight())
                    .build();

            AdStatReporter.getInstance().report(activity, 3, 1, ad.reportId, 1003);
            mTTAdNative.loadNativeExpressAd(adSlot, this);
        } catch (Throwable e) {
            AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, 1006);
            ad.notifyFailed();
        }
    }

    /**
     * Shared by all items from one load, so a show from any of them is reported under the same
     * reportId.
     */
    public void reportShow() {
        AdStatReporter.getInstance().report(activity, 5, 1, ad.reportId, 1020);
        ad.notifyShow();
    }

    public void reportClick() {
        AdStatReporter.getInstance().report(activity, 6, 1, ad.reportId, 1021);
        ad.notifyClick();
    }

    public void notifyRenderFail(View view) {
        ad.notifyRenderFail(view);
    }

    public void notifyRenderSuccess(View view, float w, float h) {
        ad.notifyRenderSuccess(view, w, h);
    }

    /**
     * A dislike reaches the wrapper as a close of that particular view.
     */
    public void notifyDislike(View view) {
        ad.notifyClose(view);
    }

    @Override
    public void onError(int code, String msg) {
        Logger2.log(code + msg);
        AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, code);
        ad.notifyError();
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        // A null or empty list fails the whole load. Otherwise the list is mapped in order into
        // items and delivered in one notifyLoaded call, before any item has been rendered.
        if (list == null || list.size() == 0) {
            AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, 1005);
            ad.notifyFailed();
            return;
        }
        AdStatReporter.getInstance().report(activity, 4, 1, ad.reportId, 1004);
        List<BDAdvanceNativeExpressAdItem> ads = new ArrayList<>();
        for (TTNativeExpressAd ttAd : list) {
            NativeExpressAdItem item = new NativeExpressAdItem(activity, this, ttAd);
            ads.add(item);
        }
        ad.notifyLoaded(ads);
    }

}
