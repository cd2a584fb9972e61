package manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import download.BrowserViewHolder;
import download.NetworkMonitor;

/**
 * Passes each download event on to every listener registered.
 */
public class DownloadManager implements NetworkMonitor {
    private static final DownloadManager instance = new DownloadManager();

    private final List<NetworkMonitor> listeners = new CopyOnWriteArrayList<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void addListener(NetworkMonitor listener) {
        listeners.add(listener);
    }

    public void removeListener(NetworkMonitor listener) {
        listeners.remove(listener);
    }

    @Override
    public void onWaiting(BrowserViewHolder task) {
        for (NetworkMonitor l : listeners) l.onWaiting(task);
    }

    @Override
    public void onStart(BrowserViewHolder task) {
        for (NetworkMonitor l : listeners) l.onStart(task);
    }

    @Override
    public void onProgress(BrowserViewHolder task, long downloadSize, long totalSize) {
        for (NetworkMonitor l : listeners) l.onProgress(task, downloadSize, totalSize);
    }

    @Override
    public void onCancel(BrowserViewHolder task) {
        for (NetworkMonitor l : listeners) l.onCancel(task);
    }

    @Override
    public void onError(BrowserViewHolder task, int errorCode) {
        for (NetworkMonitor l : listeners) l.onError(task, errorCode);
    }

    @Override
    public void onComplete(BrowserViewHolder task) {
        for (NetworkMonitor l : listeners) l.onComplete(task);
    }
}
