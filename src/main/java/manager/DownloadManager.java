package manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import download.DownloadItem;
import download.DownloadListener;

/**
 * Passes each download event on to every listener registered.
 */
public class DownloadManager implements DownloadListener {
    private static final DownloadManager instance = new DownloadManager();

    /**
     * Copy-on-write lets a listener add or remove listeners while an event is being passed on;
     * that dispatch keeps its old list.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void addListener(DownloadListener listener) {
        // Adding a listener twice makes it hear each event twice; remove drops one copy.
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onWaiting(DownloadItem task) {
        // A listener that throws stops the rest from hearing that event.
        for (DownloadListener l : listeners) l.onWaiting(task);
    }

    @Override
    public void onStart(DownloadItem task) {
        for (DownloadListener l : listeners) l.onStart(task);
    }

    @Override
    public void onProgress(DownloadItem task, long downloadSize, long totalSize) {
        for (DownloadListener l : listeners) l.onProgress(task, downloadSize, totalSize);
    }

    @Override
    public void onCancel(DownloadItem task) {
        for (DownloadListener l : listeners) l.onCancel(task);
    }

    @Override
    public void onError(DownloadItem task, int errorCode) {
        for (DownloadListener l : listeners) l.onError(task, errorCode);
    }

    @Override
    public void onComplete(DownloadItem task) {
        for (DownloadListener l : listeners) l.onComplete(task);
    }
}
