/*
 * Native ad that, after the base exposure report, opens the landing URL in an external viewer
 * activity, and falls back to the in-app H5 activity when starting that activity throws.
 */
package ads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class OpenBrowserAction extends NativeAd {
    public OpenBrowserAction(AdSlotInfo slot, AdData data) {
        super(slot, data);
    }

    @Override
    public void reportExpose(final View viewGroup, final String uq) {
        super.reportExpose(viewGroup, uq);

        Uri uri = Uri.parse(this.data.landingUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the view's context start the activity even when that context is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            viewGroup.getContext().startActivity(intent);
        } catch (Exception ex) {
            SdkUtils.startH5Activity(viewGroup.getContext(), this);
        }
    }
}
