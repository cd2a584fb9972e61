/*
 * Tracks one running download across its worker threads. Threads report through updateProgress and
 * complete. Both sum the per-thread progress into the DownloadInfo and publish it through
 * DownloadNotifier. When the sum reaches the total size, complete removes the task from the owning
 * DownloadManagerImpl and starts the next waiting download.
 */
package ads;

import com.pexin.family.sd.dl.domain.DownloadInfo;
import com.pexin.family.sd.dl.domain.DownloadThreadInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadTask implements Downloadable, DownloadFetcher.ThreadFinishListener, DownloadThread.ThreadListener {
    public final DownloadInfo info;
    public final ExecutorService executor;
    public final QueueOwner owner;//DownloadManagerImpl
    public final DownloadTarget downloader;
    public final DownloadConfig config;
    public final List<DownloadThread> threads;
    public long lastUpdateTime;
    public long totalProgress;
    /**
     * Guards updateProgress so only one caller at a time sums and posts; other callers return at
     * once without waiting.
     */
    public volatile AtomicBoolean updating;

    public DownloadTask(final ExecutorService executor, final DownloadTarget downloader, final DownloadInfo downloadInfo, final DownloadConfig downloadConfig, QueueOwner manager) {
        this.lastUpdateTime = System.currentTimeMillis();
        this.updating = new AtomicBoolean(false);
        this.executor = executor;
        this.downloader = downloader;
        this.info = downloadInfo;
        this.config = downloadConfig;
        this.owner = manager;
        this.threads = new ArrayList<>();
    }

    /**
     * Throttled publishing: a caller that finds an update running, or comes within 1000 ms of the
     * last post, publishes nothing. Example: with the last post at t=0, a call at t=900 does
     * nothing and a call at t=1500 posts and moves the mark to 1500.
     */
    public void updateProgress() {
        if (!updating.get()) {
            synchronized (this) {
                if (!updating.get()) {
                    updating.set(true);
                    long nowTime = System.currentTimeMillis();
                    if ((nowTime - lastUpdateTime) > 1000) {
                        sumProgress();
                        ((DownloadNotifier) downloader).postStatus(info);
                        lastUpdateTime = nowTime;
                    }
                    updating.set(false);
                }
            }
        }
    }


    /**
     * Finishes only once the summed thread progress equals the size exactly; any other sum leaves
     * the status unchanged.
     */
    public void complete() {
        this.sumProgress();
        if (info.getProgress() == info.getSize()) {
            info.setStatus(5);
            ((DownloadNotifier) downloader).postStatus(info);
            if (null != owner) {
                // The owner must be a DownloadManagerImpl. Its task entry and info are removed
                // before searching, so the finished download cannot restart itself.
                DownloadManagerImpl manager = (DownloadManagerImpl) owner;
                manager.tasks.remove(info.getId());
                manager.downloadInfos.remove(info);
                // start the first download that is still waiting
                Iterator<DownloadInfo> iterator = manager.downloadInfos.iterator();
                while (iterator.hasNext()) {
                    DownloadInfo next = iterator.next();
                    if (next.getStatus() == 3) {
                        manager.startDownload(next);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Needs a non-null thread info list. handleResponse always sets one, an empty list when the
     * file already existed, which gives a sum of 0.
     */
    public final void sumProgress() {
        totalProgress = 0;
        for (DownloadThreadInfo threadInfo : info.getDownloadThreadInfos()) {
            totalProgress += threadInfo.getProgress();
        }
        info.setProgress(totalProgress);
    }

    public interface QueueOwner {

    }
}
