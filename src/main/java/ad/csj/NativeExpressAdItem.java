/*
 * Adapts one native express ad into the NativeExpressAdItemBase that the caller displays. render()
 * binds the interaction and dislike callbacks and then renders the ad. Every callback is routed
 * through the owning NativeExpressAdLoader, which reports stats and notifies the shared
 * BDAdvanceNativeExpressAd wrapper.
 */
package ad.csj;

import android.app.Activity;
import android.view.View;

import com.bianxianmao.sdk.NativeExpressAdItemBase;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class NativeExpressAdItem extends NativeExpressAdItemBase {
    private Activity activity;
    private NativeExpressAdLoader loader;
    private TTNativeExpressAd ad;

    public NativeExpressAdItem(Activity activity, NativeExpressAdLoader loader, TTNativeExpressAd ad) {
        this.activity = activity;
        this.loader = loader;
        this.ad = ad;
    }

    @Override
    public String getSdkTag() {
        return "csj_channel";
    }

    @Override
    public void destroy() {
        ad.destroy();
    }

    @Override
    public void render() {
        // These callbacks must be set before ad.render() below, since the render success or
        // failure arrives through this listener and is the only way the caller learns the view is
        // ready.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                loader.reportClick();
            }

            @Override
            public void onAdShow(View view, int type) {
                loader.reportShow();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                loader.notifyRenderFail(view);
            }

            @Override
            public void onRenderSuccess(View view, float w, float h) {
                loader.notifyRenderSuccess(view, w, h);
            }
        });
        bindDislike(ad);
        ad.render();
    }

    @Override
    public int getEcpmLevel() {
        // Always -1: no eCPM level is read from the ad.
        return -1;
    }

    @Override
    public View getAdView() {
        return ad.getExpressAdView();
    }

    public void setDownloadListener(TTAppDownloadListener ttAppDownloadListener) {
        ad.setDownloadListener(ttAppDownloadListener);
    }


    /**
     * Choosing a dislike reason hides the express view with GONE and passes it to the loader,
     * which forwards it to the wrapper as a close for that view; cancelling does nothing.
     */
    private void bindDislike(TTNativeExpressAd ad) {
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                View view = getAdView();
                view.setVisibility(View.GONE);
                loader.notifyDislike(view);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public int getInteractionType() {
        return ad.getInteractionType();
    }
}
