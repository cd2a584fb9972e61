/*
 * Adapts one self-rendered native ad to the BDAdvanceFeedItem interface and exposes its text,
 * images, app-download details, eCPM and video controls by delegating to the SDK object.
 * getAdView(), getImageList(), getDescription() and getIcon() return null and getImageMode()
 * returns 0, while the parallel methods getDesc(), getImgList() and getIconUrl() return the SDK
 * values. The caller draws the ad itself, binds it with bindToView() and, if needed,
 * bindMediaView(). It wraps its own event listener with setEventListener(), which notifies the
 * owning GdtFeedLoader first. Only some methods check for a null ad, so the others require one to
 * be present.
 */
package app.ad.gdt;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bianxianmao.sdk.BDAdvanceFeedItem;
import com.bianxianmao.sdk.BDAdvanceFeedListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.List;

import common.AdLog;

public class GdtFeedItem implements BDAdvanceFeedItem {

    private NativeUnifiedADData nativeAd;
    private GdtFeedLoader loader;

    public GdtFeedItem(NativeUnifiedADData ad, GdtFeedLoader loader) {
        this.nativeAd = ad;
        this.loader = loader;
    }

    @Override
    public String getSdkTag() {
        return "gdt_channel";
    }

    public NativeUnifiedADData getNativeAd() {
        return nativeAd;
    }

    @Override
    public int getImageMode() {
        return 0;
    }

    public int getPatternType() {
        // Returns -1 instead of throwing when no ad is held. getEcpm() follows the same rule.
        return nativeAd != null ? nativeAd.getAdPatternType() : -1;
    }

    @Override
    public View getAdView() {
        return null;
    }

    @Override
    public List<String> getImageList() {
        return null;
    }

    /**
     * container must really be a NativeAdContainer, because it is cast without a check.
     * layoutParams is not used, and null is passed in its place to bindAdToView().
     */
    public void bindToView(Activity context, ViewGroup container, @Nullable ViewGroup.LayoutParams layoutParams, @NonNull List<View> clickViews) {
        if (nativeAd != null) {
            nativeAd.bindAdToView(context, (NativeAdContainer)container, null, clickViews);
        }
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> clickViews, BDAdvanceFeedListener.AdInteractionListener listener) {

    }

    public void setEventListener(final NativeADEventListener listener) {
        if (nativeAd != null) {
            // Each wrapper callback runs the loader first and then the caller's listener, so
            // reporting and bdAd callbacks still happen if the caller's handler throws. listener
            // must be non-null, because every event calls it.
            nativeAd.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    loader.notifyExposed();
                    listener.onADExposed();
                }

                @Override
                public void onADClicked() {
                    loader.notifyClicked();
                    listener.onADClicked();
                }

                @Override
                public void onADError(AdError adError) {
                    AdLog.logError(adError.getErrorCode() + adError.getErrorMsg());
                    // An ad error that arrives after loading reaches bdAd as onAdFailed() through
                    // the loader.
                    loader.notifyError();
                    listener.onADError(adError);
                }

                @Override
                public void onADStatusChanged() {
                    // notifyStatusChanged() does nothing in the loader, so status changes only
                    // reach the caller's listener.
                    loader.notifyStatusChanged();
                    listener.onADStatusChanged();
                }
            });
        }
    }

    @Override
    public String getTitle() {
        return nativeAd != null ? nativeAd.getTitle() : null;
    }

    public String getDesc() {
        return nativeAd != null ? nativeAd.getDesc() : null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    public String getImgUrl() {
        return nativeAd != null ? nativeAd.getImgUrl() : null;
    }

    public String getIconUrl() {
        return nativeAd != null ? nativeAd.getIconUrl() : null;
    }

    @Override
    public String getIcon() {
        return null;
    }

    public int getEcpm() {
        return nativeAd != null ? nativeAd.getECPM() : -1;
    }

    public List<String> getImgList() {
        return nativeAd != null ? nativeAd.getImgList() : null;
    }

    public boolean isAppAd() {
        // There is no null check from here on, so these app-download, lifecycle and video methods
        // need an ad to be present.
        return nativeAd.isAppAd();
    }

    public int getAppStatus() {
        return nativeAd.getAppStatus();
    }

    public int getProgress() {
        return nativeAd.getProgress();
    }

    public long getDownloadCount() {
        return nativeAd.getDownloadCount();
    }

    public int getAppScore() {
        return nativeAd.getAppScore();
    }

    public double getAppPrice() {
        return nativeAd.getAppPrice();
    }

    @Override
    public void destroy() {
        nativeAd.destroy();
    }

    @Override
    public void resume() {
        nativeAd.resume();
    }

    public void negativeFeedback() {
        nativeAd.negativeFeedback();
    }

    public boolean isSameAd(GdtFeedItem other) {
        // other must be non-null whenever this item holds an ad, since other.getNativeAd() is then
        // called. With no ad held, the result is false and other is never touched.
        return nativeAd != null && nativeAd.equalsAdData(other.getNativeAd());
    }

    public void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener) {
        if (nativeAd != null) {
            nativeAd.bindMediaView(view, option, listener);
        }
    }

    public int getVideoDuration() {
        return nativeAd.getVideoDuration();
    }

    public int getPictureWidth() {
        return nativeAd.getPictureWidth();
    }

    public int getPictureHeight() {
        return nativeAd.getPictureHeight();
    }

    public String getEcpmLevel() {
        return nativeAd.getECPMLevel();
    }

    public void startVideo() {
        nativeAd.startVideo();
    }

    public void pauseVideo() {
        nativeAd.pauseVideo();
    }

    public void resumeVideo() {
        nativeAd.resumeVideo();
    }

    public void stopVideo() {
        nativeAd.stopVideo();
    }

    public void setVideoMute(boolean flag) {
        nativeAd.setVideoMute(flag);
    }

    public int getVideoCurrentPosition() {
        return nativeAd.getVideoCurrentPosition();
    }
}
