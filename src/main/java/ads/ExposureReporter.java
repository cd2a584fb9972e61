package ads;

import android.view.View;

/**
 * Class:ExposureReporter
 *
 * Function: 曝光上报
 */
public class ExposureReporter extends EventReporter
{
    /**
     * 构造曝光上报
     */
    public ExposureReporter(View view, AdSlotInfo info, String extra)
    {
        super(view, info, extra);
        this.eventType = "7"; // 曝光
        // Reports an exposure as event type "7", with tracking URLs built by the slot's extraInfo
        // from its download URLs.
        this.trackUrls = info.extraInfo.toUrlList(info.downloadUrls);
    }
}
