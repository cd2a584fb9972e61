/*
 * Loads one banner ad through an ApiAdLoader and renders it as an ImgTextBanner in the given
 * container. load creates the loader on its first call and then starts a request keyed by the ad's
 * config description. The loader's callback builds the view from the first returned ad and reports
 * success (event 24) or failure (event 21) to whichever listener is set at that moment.
 * setSubActionListener only has an effect after setActionListener.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.pexin.family.clear.BVHM;
import com.pexin.family.essent.module.banner.ImgTextBanner;

import java.util.List;

/**
 * Class:BannerAd
 *
 * Function: 广告banner
 */
public class BannerAd implements AdBanner
{
    /** context */
    public Context context;

    /** banner展示区域 */
    public ViewGroup container;

    /** Banner View */
    public BVHM bannerView;

    /** Ad load */
    public ApiAdLoader loader;

    /** 事件监听器 */
    public AdEventListener listener;

    /** 加载失败的原因 */
    public ErrorInfo failInfo;

    public BannerAd(Activity context, ViewGroup container)
    {
        this.context = context;
        this.container = container;
    }

    @Override
    public void load(AdBase ad)
    {
        if (loader == null)
        {
            // The loader and its callback are created only on the first load; later loads reuse
            // them, and each new result replaces bannerView.
            loader = new ApiAdLoader(context, "5", new AdLoadListener2() {
                @Override
                public void onLoaded(AdLoader loaderResult) {
                    List<AdBase> list = loaderResult.getAds();
                    if (list.size() > 0)
                    {
                        SdkUtils.logInfo(LogBuilder.buildLog("PLATFORM api BANNERAD RECEIVED---->")
                                .append(System.currentTimeMillis()).toString());

                        bannerView = new ImgTextBanner(context, container);
                        if (bannerView != null)
                        {
                            bannerView.setActionListener(listener);
                            // Only the first ad in the result is shown; any others are ignored.
                            bannerView.showAd(list.get(0));
                        }

                        if (listener != null)
                        {
                            AdEvent event = new AdEvent();
                            event.type = 24;
                            listener.onEvent(event);
                        }
                    }
                    else
                    {
                        SdkUtils.logInfo(LogBuilder.buildLog("PLATFORM api BANNERAD LOAD FAIL---->")
                                .append(System.currentTimeMillis()).toString());

                        failInfo = loaderResult.error;
                        if (listener != null)
                        {
                            AdEvent event = new AdEvent();
                            event.type = 21;
                            // A failure event always carries an ErrorInfo, using a new empty one
                            // when the loader reported none.
                            event.info = failInfo == null ? new ErrorInfo() : failInfo;
                            listener.onEvent(event);
                        }
                    }
                }
            });
        }

        // ad.config must be non-null, since its description is passed straight in as the load
        // parameter.
        loader.startLoad((Object) ad.config.description);
    }

    @Override
    public void setActionListener(AdEventListener eventListener)
    {
        listener = eventListener;
    }

    @Override
    public void setSubActionListener(AdEventListener eventListener)
    {
        if (listener != null)
        {
            // Hands the sub-listener to the current listener instead of storing it here, and does
            // nothing if setActionListener has not been called.
            listener.setEventListener(eventListener);
        }
    }

    @Override
    public void setInterval(int interval) {

    }

    @Override
    public void destroy() {

    }

}
