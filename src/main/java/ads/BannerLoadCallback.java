/*
 * Handles a banner load result on behalf of a given BannerAd, writing the created ImgTextBanner
 * and any failure info back into that banner's public fields. It follows the same steps as
 * BannerAd's own load callback: show the first returned ad and send event type 24, or store the
 * loader error and send event type 21.
 */
package ads;

import com.pexin.family.clear.BVHM;
import com.pexin.family.essent.module.banner.ImgTextBanner;

import java.util.List;

/**
 * Class:BannerLoadCallback
 *
 * Function:Banner 加载回调
 */
public class BannerLoadCallback implements AdLoadListener2
{
    /** banner */
    public final BannerAd banner;

    /**
     * @param banner banner
     */
    public BannerLoadCallback(BannerAd banner)
    {
        this.banner = banner;
    }

    @Override
    public void onLoaded(AdLoader loaderResult) {
        List<AdBase> list = loaderResult.getAds();
        if (list.size() > 0)
        {
            SdkUtils.logInfo(LogBuilder.buildLog("PLATFORM api BANNERAD RECEIVED---->")
                    .append(System.currentTimeMillis()).toString());

            banner.bannerView = new ImgTextBanner(banner.context, banner.container);
            BVHM bannerView = banner.bannerView;
            if (bannerView != null)
            {
                bannerView.setActionListener(banner.listener);
                banner.bannerView.showAd(list.get(0));
            }

            if (banner.listener != null)
            {
                AdEvent event = new AdEvent();
                event.type = 24;
                banner.listener.onEvent(event);
            }
        }
        else
        {
            SdkUtils.logInfo(LogBuilder.buildLog("PLATFORM api BANNERAD LOAD FAIL---->")
                    .append(System.currentTimeMillis()).toString());

            banner.failInfo = loaderResult.error;
            if (banner.listener != null)
            {
                AdEvent event = new AdEvent();
                event.type = 21;
                // The banner's listener is read at callback time, and a missing loader error
                // becomes an empty ErrorInfo, so the event always has info.
                event.info = banner.failInfo == null ? new ErrorInfo() : banner.failInfo;
                banner.listener.onEvent(event);
            }
        }
    }
}
