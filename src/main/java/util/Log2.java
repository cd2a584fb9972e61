package util;

import android.util.Log;

/**
 * The app's log. Debug output follows the enabled flag, which the engineer screen's debug switch
 * sets; info and errors are always written.
 */
public class Log2 {
    /**
     * False at each process start until the debug switch sets it.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        Log2.enabled = enabled;
    }

    /**
     * The same flag that gates debug output.
     */
    public static boolean isDebug() {
        return enabled;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
