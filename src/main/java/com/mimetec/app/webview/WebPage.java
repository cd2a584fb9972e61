package com.mimetec.app.webview;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a page of the app in WebPageActivity.
 */
public class WebPage {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_SHOW_TITLE = "show_title";
    public static final String EXTRA_MODE = "mode";

    /**
     * The builder itself is kept, so changes made to it after build still reach open.
     */
    private final Builder builder;

    private WebPage(Builder builder) {
        this.builder = builder;
    }

    public void open() {
        // The extra keys must match what WebPageActivity reads.
        Intent intent = new Intent(builder.activity, WebPageActivity.class);
        intent.putExtra(EXTRA_URL, builder.url);
        intent.putExtra(EXTRA_SHOW_TITLE, builder.showTitle);
        intent.putExtra(EXTRA_MODE, builder.mode);
        builder.activity.startActivity(intent);
    }

    public static class Builder {
        private final Activity activity;
        private String url;
        private boolean showTitle;
        /**
         * Unset fields default to null, false and 0, the same defaults WebPageActivity uses.
         */
        private int mode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder showTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public Builder mode(int mode) {
            this.mode = mode;
            return this;
        }

        public WebPage build() {
            return new WebPage(this);
        }
    }
}
