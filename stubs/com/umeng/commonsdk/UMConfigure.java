// Stand-in for the outside analytics SDK (com.umeng.commonsdk), which no registry serves: only
// the test-device lookup that the engineer screen calls.
package com.umeng.commonsdk;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class UMConfigure {

    /** The device id and the Wi-Fi MAC address, in that order. */
    public static String[] getTestDeviceInfo(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return new String[]{deviceId, wifi.getConnectionInfo().getMacAddress()};
    }
}
