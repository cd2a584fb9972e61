package com.mimetec.app.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ads.WebViewHolder;

/**
 * Shows the page that FileInitTask opens.
 */
public class WebPageActivity extends Activity {
    private WebViewHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        holder = new WebViewHolder(this, intent.getStringExtra(FileInitTask.EXTRA_URL), null,
                String.valueOf(intent.getBooleanExtra(FileInitTask.EXTRA_SHOW_TITLE, false)),
                String.valueOf(intent.getIntExtra(FileInitTask.EXTRA_MODE, 0)));
        setContentView(holder.rootView);
    }

    @Override
    protected void onDestroy() {
        holder.destroy();
        super.onDestroy();
    }
}
