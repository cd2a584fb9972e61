package ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.webkit.WebSettings;

public class SdkUtils {
    public static final String TAG = "SdkUtils";

    public static void logError(String msg) {
        logErrorWithTag(TAG, msg);
    }

    public static void logErrorWithTag(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static int getPrefsMode() {
        // Keeps the file readable by this app alone.
        return Context.MODE_PRIVATE;
    }

    /** Saves the OAID where OaidHelper.getOaidOrCache reads it back. */
    public static void saveMsaValue(Context context, String oaid) {
        context.getSharedPreferences("pxsd.sp", getPrefsMode()).edit().putString("_msa", oaid).apply();
    }

    public static boolean isPointInRect(TouchPoint tp, Rect rect) {
        // Coordinates truncate toward zero, so 9.9 counts as 9; the right and bottom edges lie
        // outside, and a null rect is never hit.
        return rect != null && rect.contains((int) tp.touchX, (int) tp.touchY);
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // True when at least one activity can handle the intent.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
