/*
 * Event reporter for a view that uses event type "3" and tracks URLs resolved from the slot's
 * click URLs.
 */
package ads;

import android.view.View;

public class AdBannerView extends EventReporter {
    public AdBannerView(View view, AdSlotInfo slotInfo, String errorMsg)
    {
        super(view, slotInfo, errorMsg);
        eventType = "3";
        trackUrls = slotInfo.extraInfo.resolveUrls( slotInfo.clickUrls );
    }
}
