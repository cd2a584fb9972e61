package download;

/**
 * Hears the events of downloads.
 */
public interface NetworkMonitor {
    void onWaiting(BrowserViewHolder task);

    void onStart(BrowserViewHolder task);

    void onProgress(BrowserViewHolder task, long downloadSize, long totalSize);

    void onCancel(BrowserViewHolder task);

    void onError(BrowserViewHolder task, int errorCode);

    void onComplete(BrowserViewHolder task);
}
