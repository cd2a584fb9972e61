package base;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device's display size and UDID. The UDID is the device's own, derived from its Android id,
 * until a random one replaces it.
 */
public class DeviceUtil {
    private static final String KEY_UDID = "device_udid";

    /** The display's size in pixels, width x height. */
    public static String getPx() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // For example "1080x2340".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getUdid(Context context) {
        String udid = PrefsManager.getInstance().getString(KEY_UDID, null);
        // A stored random UDID wins over the derived one.
        if (udid != null) {
            return udid;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Derived on each call and never stored; a null Android id becomes the text "null", so all
        // such devices share one UDID.
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Replaces the UDID with a new random one. */
    public static void randomizeUdid(Context context) {
        PrefsManager.getInstance().putString(KEY_UDID, UUID.randomUUID().toString());
    }

    /** Goes back to the device's own UDID. */
    public static void resetUdid() {
        // Storing null removes the key, so getUdid derives the UDID again.
        PrefsManager.getInstance().putString(KEY_UDID, null);
    }
}
