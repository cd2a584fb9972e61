// Stand-in for the outside ad SDK (com.kwad.sdk.api): a splash ad, a Fragment holding a plain
// placeholder and a skip button. It shows once, for PLAY_MILLIS, unless skipped;
// a second showing is a show error.
package com.kwad.sdk.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class KsSplashScreenAd extends Placeholder {
    public static final int ERROR_SHOWN = 40004;

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String msg);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();
    }

    public Fragment getFragment(final SplashScreenAdInteractionListener listener) {
        return new Fragment() {
            private final Handler handler = new Handler(Looper.getMainLooper());
            private final Runnable end = new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    listener.onAdShowEnd();
                }
            };

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                FrameLayout root = new FrameLayout(inflater.getContext());
                if (shown) {
                    listener.onAdShowError(ERROR_SHOWN, "splash ad already shown");
                    return root;
                }
                shown = true;
                TextView panel = panel(inflater.getContext());
                panel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked();
                    }
                });
                Button skip = new Button(inflater.getContext());
                skip.setText("跳过");
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSkippedAd();
                        end.run();
                    }
                });
                root.addView(panel);
                root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.END));
                listener.onAdShowStart();
                handler.postDelayed(end, PLAY_MILLIS);
                return root;
            }
        };
    }
}
