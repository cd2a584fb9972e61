/*
 * Reports an ad show event as type "6", sending it to URLs parsed from the slot's view URLs.
 */
package ads;

import android.view.View;

public class ShowEvent extends EventReporter {
    public ShowEvent(View view, AdSlotInfo adSlotInfo, String feedback) {
        super(view, adSlotInfo, feedback);
        this.eventType = "6";
        this.trackUrls = adSlotInfo.extraInfo.parseUrls(adSlotInfo.viewUrls);
    }
}
