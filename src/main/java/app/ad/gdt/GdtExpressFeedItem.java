/*
 * Wraps one template-rendered native ad view as a BaseNativeExpressAdItem and hands render,
 * destroy, sizing and bound-data access to that view. When the bound ad is a video, the
 * constructor installs a forwarding media listener on the view. Each video event is passed on to
 * whatever listener setMediaListener() stored last, and is dropped while none is set. Because the
 * forwarder reads the field when the event arrives, the caller can attach or replace its listener
 * after construction without registering again with the view.
 */
package app.ad.gdt;

import android.view.View;

import com.bianxianmao.sdk.BaseNativeExpressAdItem;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

public class GdtExpressFeedItem extends BaseNativeExpressAdItem {

    private GdtExpressLoader loader;
    private NativeExpressADView adView;

    private NativeExpressMediaListener mediaListener;

    public GdtExpressFeedItem(GdtExpressLoader loader, NativeExpressADView adView) {
        this.loader = loader;
        this.adView = adView;
        // Runs after adView is assigned, because it reads the pattern type through getBoundData()
        // on that view.
        setupVideoListener();
    }

    private void setupVideoListener() {
        // Non-video ads get no media listener at all, so a listener stored through
        // setMediaListener() on them is never called.
        if (getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            adView.setMediaListener(new NativeExpressMediaListener() {
                @Override
                public void onVideoInit(NativeExpressADView view) {
                    // The null check drops events that arrive before setMediaListener() is called
                    // instead of failing on them.
                    if (mediaListener != null) {
                        mediaListener.onVideoInit(view);
                    }
                }

                @Override
                public void onVideoLoading(NativeExpressADView view) {
                    if (mediaListener != null) {
                        mediaListener.onVideoLoading(view);
                    }
                }

                @Override
                public void onVideoCached(NativeExpressADView view) {

                }

                @Override
                public void onVideoReady(NativeExpressADView view, long duration) {
                    if (mediaListener != null) {
                        mediaListener.onVideoReady(view, duration);
                    }
                }

                @Override
                public void onVideoStart(NativeExpressADView view) {
                    if (mediaListener != null) {
                        mediaListener.onVideoStart(view);
                    }
                }

                @Override
                public void onVideoPause(NativeExpressADView view) {
                    if (mediaListener != null) {
                        mediaListener.onVideoPause(view);
                    }
                }

                @Override
                public void onVideoComplete(NativeExpressADView view) {
                    if (mediaListener != null) {
                        mediaListener.onVideoComplete(view);
                    }
                }

                @Override
                public void onVideoError(NativeExpressADView view, AdError error) {
                    if (mediaListener != null) {
                        mediaListener.onVideoError(view, error);
                    }
                }

                @Override
                public void onVideoPageOpen(NativeExpressADView view) {
                    if (mediaListener != null) {
                        mediaListener.onVideoPageOpen(view);
                    }
                }

                @Override
                public void onVideoPageClose(NativeExpressADView view) {
                    if (mediaListener != null) {
                        mediaListener.onVideoPageClose(view);
                    }
                }
            });
        }
    }

    @Override
    public String getSdkTag() {
        return "gdt_channel";
    }

    @Override
    public void destroy() {
        adView.destroy();
    }

    @Override
    public View getExpressAdView() {
        // Returns the same NativeExpressADView as getExpressView(), typed as a plain View for the
        // base class.
        return getExpressView();
    }

    public NativeExpressADView getExpressView() {
        return adView;
    }

    @Override
    public void render() {
        adView.render();
    }

    @Override
    public int getAdPatternType() {
        // Read through the view's bound data on each call, so it reflects whatever AdData the view
        // holds at that moment.
        return getBoundData().getAdPatternType();
    }

    public void setAdSize(ADSize adSize) {
        adView.setAdSize(adSize);
    }

    public AdData getBoundData() {
        return adView.getBoundData();
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
        // Replaces any earlier listener. Passing null stops forwarding again, since every
        // forwarder checks for null.
        this.mediaListener = listener;
    }
}
