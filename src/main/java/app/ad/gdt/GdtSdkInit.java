/*
 * Initialises the ad SDK once, with the first appId supplied, and logs the integrated SDK version
 * on every call.
 */
package app.ad.gdt;

import android.content.Context;
import android.util.Log;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.status.SDKStatus;

public class GdtSdkInit {

    private static boolean initialized;

    public static void init(Context context, String appId) {
        Log.e("GDTAD", "ver=" + SDKStatus.getIntegrationSDKVersion());
        initOnce(context, appId);
    }

    private static void initOnce(Context context, String appId) {
        if (!initialized) {

            GDTADManager.getInstance().initWith(context.getApplicationContext(), appId);
            // Set only after initWith() returns, so an init that throws is tried again on the next
            // call. appIds passed after success are ignored.
            initialized = true;
        }
    }
}
