package com.commonview.prompt;

import android.content.Context;
import android.widget.Toast;

public class PromptHelper {
    private static final PromptHelper instance = new PromptHelper();

    public static PromptHelper getInstance() {
        return instance;
    }

    /** A short toast. */
    public void show(Context context, String msg) {
        // Call on a thread with a Looper; Toast.makeText throws without one.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
