/*
 * Loader that holds a single ad and, on finish, reports either the cached ad count or the error
 * code and message to listener.
 */
package ads;

import android.content.Context;

public abstract class AdLoaderWithListener extends AdLoader {
    public AdBase ad = null;

    public AdLoaderWithListener(Context context, AdLoadListener2 callback) {
        super(context, callback);
    }

    @Override
    public void onFinish() {
        this.finished = true;

        // The timeout error is set before the branch below, so the empty-cache report always has
        // an error to read.
        if (adCache.size() < 1 && this.error == null) {
            this.error = new ErrorInfo(1002, "LOAD DATA TIMEOUT !");
        }

        if (adCache.size() > 0) {
            if (listener != null) {
                listener.reportError(context, adCache.size(), 0, "");
            }
        } else {
            if (listener != null) {
                listener.reportError(context, 0, error.code, error.message);
            }
        }
    }
}
