package com.mimetec.app.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ads.WebViewHolder;

/**
 * Shows the page that WebPage opens.
 */
public class WebPageActivity extends Activity {
    private WebViewHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The flags go as strings, such as "false" and "0"; missing extras give those defaults.
        holder = new WebViewHolder(this, intent.getStringExtra(WebPage.EXTRA_URL), null,
                String.valueOf(intent.getBooleanExtra(WebPage.EXTRA_SHOW_TITLE, false)),
                String.valueOf(intent.getIntExtra(WebPage.EXTRA_MODE, 0)));
        setContentView(holder.rootView);
    }

    @Override
    protected void onDestroy() {
        // Released before the activity finishes its own teardown.
        holder.destroy();
        super.onDestroy();
    }
}
