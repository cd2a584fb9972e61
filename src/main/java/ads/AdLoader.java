/*
 * Base state for an ad loader. Subclasses fill adCache during startLoad, set loaded and error, and
 * notify callback. onFinish then marks the load finished and supplies a timeout error when nothing
 * arrived and no other error was set. getAds copies the cached ads out for callers. release walks
 * sub-loaders recursively and drops each one's callback and context.
 */
package ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AdLoader {
    public boolean loaded = true; // 加载状态，true则成功加载完成，false则正在加载广告数据
    public boolean finished = false;
    public AdLoadListener2 callback = null;
    public Context context = null;
    public ErrorInfo error = null; // 错误信息对象
    public List<AdBase> adList = new ArrayList(); // 广告对象
    public List<AdBase> adCache = new ArrayList(); // 广告对象
    public int timeout = 3000; // 超时时间
    public Map<String, AdLoader> subLoaders = new HashMap();
    public int retryCount = 0;
    public ErrorEvent listener = null;

    public abstract void startLoad(Object object);

    public AdLoader(Context context, AdLoadListener2 callback) {
        this.callback = callback;
        this.context = context;
    }

    public void onFinish() {
        this.finished = true;

        // The timeout error is recorded only when nothing was cached and no earlier error exists,
        // so a more specific error from the response is kept.
        if (adCache.size() < 1 && this.error == null) {
            this.error = new ErrorInfo(1002, "LOAD DATA TIMEOUT !");
        }

        if (this instanceof AdLoaderWithListener) {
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

    /**
     * 获取已加载的广告对象列表
     */
    public List<AdBase> getAds() {
        List<AdBase> list = new ArrayList();

        // A new list is built on each call, so callers can change it without touching adCache; an
        // empty cache yields an empty list.
        if (adCache.size() > 0) {
            for (AdBase ad : adCache) {
                if (ad instanceof AdBase) {
                    list.add((AdBase) ad);
                }
            }
        }

        return list;
    }

    public abstract String getType();

    public void release() {
        // Sub-loaders are released before this loader clears its own references; the map itself is
        // left as is.
        for (String key : subLoaders.keySet()) {
            AdLoader loader = subLoaders.get(key);

            if (loader != null) {
                loader.release();
            }
        }

        this.callback = null;
        this.context = null;
    }
}
