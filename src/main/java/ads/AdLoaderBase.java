/*
 * Resets loader state for a new request keyed by a platform id passed to startLoad.
 */
package ads;

import android.content.Context;

public abstract class AdLoaderBase extends AdLoader {
    public String platformId;
    public String type = "";

    public AdLoaderBase(Context context, AdLoadListener2 callback) {
        super(context, callback);
    }

    @Override
    public void startLoad(Object object) {
        // Clearing the cache, the error and both flags makes each request start clean; the
        // argument must be a String or the cast throws.
        this.adCache.clear();
        this.loaded = false;
        this.finished = false;
        this.platformId = (String)object;
        this.error = null;
    }
}
