package com.talmetec.sdk.common.log;

import android.util.Log;

public class ClientLogger {
    public static void i(String tag, String msg) {
        // Always written, whatever the debug switches say.
        Log.i(tag, msg);
    }
}
