/*
 * Reports an ad event through EventReporter, tagging each report with event type "0".
 */
package ads;

import android.view.View;

public class AdTracker extends EventReporter {
    public AdTracker(View view, AdSlotInfo adSlotInfo, String feedback) {
        super(view, adSlotInfo, feedback);
        this.eventType = "0";
    }
}
