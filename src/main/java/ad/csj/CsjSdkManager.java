/*
 * Initialises the TT ad SDK at most once per process through a static flag and hands out its ad
 * manager. Every loader in this package calls init before getManager, because getManager throws
 * until the flag is set.
 */
package ad.csj;

import android.content.Context;
import android.util.Log;

import com.bianxianmao.sdk.manager.BDAdvanceConfig;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class CsjSdkManager {
    /**
     * Set only after TTAdSdk.init returns, so an init that throws leaves it false and the next
     * init call tries again.
     */
    private static boolean initialized;

    public static TTAdManager getManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * Logs the SDK version on every call, but only the first call that finds initialized false
     * configures the SDK, so appId values passed later are ignored.
     */
    public static void init(Context context, String appId) {
        Log.e("TTAD", "ver=" + TTAdSdk.getAdManager().getSDKVersion());
        initOnce(context, appId);
    }

    private static void initOnce(Context context, String appId) {
        if (!initialized) {
            TTAdSdk.init(context, buildConfig(context, appId));
            initialized = true;
        }
    }

    /**
     * The app name and debug flag come from the shared BDAdvanceConfig singleton, not from the
     * caller.
     */
    private static TTAdConfig buildConfig(Context context, String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true)
                .appName(BDAdvanceConfig.getInstance().getAppName())
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(false)
                .debug(BDAdvanceConfig.getInstance().isDebug())
                // direct download allowed on wifi (4) and 4G (5)
                .directDownloadNetworkType(4, 5)
                .supportMultiProcess(false)
                .needClearTaskReset()
                .build();
    }
}
