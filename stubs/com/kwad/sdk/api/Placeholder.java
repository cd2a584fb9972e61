// Stand-in for the outside ad SDK (com.kwad.sdk.api): the base of its ads, each of which shows
// once. A shown video ad puts up a plain full-screen panel in place of the video. It "plays" for
// PLAY_MILLIS, then closes by itself; the back key closes it before that. A tap on it is a click
// on the ad.
package com.kwad.sdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

class Placeholder {
    static final long PLAY_MILLIS = 5000;
    static final int COLOR = Color.rgb(0x37, 0x47, 0x4F);
    /** The stand-in's bid for every ad it hands out. */
    static final int ECPM = 100;

    boolean shown;

    public int getECPM() {
        return ECPM;
    }

    public boolean isAdEnable() {
        return !shown;
    }

    interface Callback {
        void onStart();

        void onClick();

        void onEnd();

        void onClose(boolean ended);
    }

    static TextView panel(Context context) {
        TextView panel = new TextView(context);
        panel.setText("广告");
        panel.setTextColor(Color.WHITE);
        panel.setTextSize(32);
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(COLOR);
        return panel;
    }

    void play(Activity activity, final Callback callback) {
        shown = true;
        final boolean[] ended = {false};
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView panel = panel(activity);
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
            }
        });
        dialog.setContentView(panel);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                callback.onClose(ended[0]);
            }
        });
        dialog.show();
        callback.onStart();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    ended[0] = true;
                    callback.onEnd();
                    dialog.dismiss();
                }
            }
        }, PLAY_MILLIS);
    }
}
