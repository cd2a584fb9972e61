package download;

/**
 * Hears the events of downloads.
 */
public interface DownloadListener {
    void onWaiting(DownloadItem task);

    void onStart(DownloadItem task);

    /**
     * Longs, so sizes past Integer.MAX_VALUE fit.
     */
    void onProgress(DownloadItem task, long downloadSize, long totalSize);

    void onCancel(DownloadItem task);

    void onError(DownloadItem task, int errorCode);

    void onComplete(DownloadItem task);
}
