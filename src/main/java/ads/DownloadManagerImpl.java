/*
 * Manages file downloads through one shared instance built from a DownloadConfig. The constructor
 * loads finished tasks from the database controller, creates a fixed thread pool and a
 * DownloadNotifier, and registers a network receiver that calls back into this object. startTask
 * either marks a task as waiting when the pool is full, or wraps it in a DownloadTask and submits
 * either a file-info fetch or one thread task per stored thread info. deleteTask drops a task from
 * memory, writes it with status 7 and deletes its file or directory.
 */
package ads;

import android.content.Context;

import com.pexin.family.sd.dl.db.DefaultDownloadDBController;
import com.pexin.family.sd.dl.domain.DownloadInfo;
import com.pexin.family.sd.dl.domain.DownloadThreadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadManagerImpl implements DownloadManager, DownloadTask.QueueOwner {

    public static DownloadManagerImpl instance;
    public NetworkReceiver networkMonitor;

    public final Context context;
    public final DownloadConfig config;
    public final DownloadDbController dbController;
    public final DownloadTarget downloadStore;
    public final ExecutorService executor;
    public final List<DownloadInfo> downloadInfos;
    /**
     * Keyed by task id; its size is compared with threadPoolSize to decide whether a new task may
     * start.
     */
    public final ConcurrentHashMap<String, Downloadable> runningTasks;
    /**
     * Starts at 0, so the first shouldRefresh call always passes.
     */
    public long lastRefreshTime;

    public DownloadManagerImpl(Context context, DownloadConfig config) {
        this.context = context;

        // A null config falls back to defaults, and a config without a dbController gets the
        // default database controller.
        this.config = config == null ? new DownloadConfig() : config;

        this.dbController = this.config.dbController ==
                null ? new DefaultDownloadDBController(context, this.config) :
                this.config.dbController;

        // A null result from getFinishedTasks becomes an empty list, so later iteration and
        // removal need no null checks.
        this.downloadInfos = this.dbController.getFinishedTasks() == null ?
                new ArrayList<DownloadInfo>() :
                this.dbController.getFinishedTasks();

        this.runningTasks = new ConcurrentHashMap<String, Downloadable>();

        this.executor = Executors.newFixedThreadPool(this.config.threadPoolSize);
        this.downloadStore = new DownloadNotifier(context, this.dbController);

        if (this.networkMonitor == null) {
            this.networkMonitor = new NetworkReceiver();
            this.networkMonitor.register(context, this);
        }

    }


    /**
     * Only the first call's context and config are used; once the instance exists, later arguments
     * are ignored.
     */
    public static DownloadManager getInstance(Context context, DownloadConfig config) {
        synchronized (DownloadManagerImpl.class) {
            if (instance == null) {
                instance = new DownloadManagerImpl(context, config);
            }
        }
        return instance;
    }


    public void deleteTask(DownloadInfo task) {
        task.setStatus(7);

        this.runningTasks.remove(task.getId());
        this.downloadInfos.remove(task);
        // The task is written back with status 7 rather than removed from the database.
        this.dbController.addDownloadTask(task);


        String filePath = task.getPath();
        try {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.isFile()) {
                    SdkUtils.deleteFile(filePath);
                } else {
                    SdkUtils.deleteRecursively(filePath);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Looping over a copy matters because startTask may call deleteTask, which removes entries
     * from downloadInfos while the loop runs.
     */
    public void refreshAll() {
        if (this.shouldRefresh()) {
            for (DownloadInfo task : new ArrayList<>(this.downloadInfos)) {
                this.startTask(task);
            }
        }
    }

    public final void startTask(DownloadInfo downloadInfo) {
        // only the first known task is checked for expiry
        Iterator<DownloadInfo> iterator = this.downloadInfos.iterator();
        if (iterator.hasNext()) {
            DownloadInfo task = iterator.next();
            // Status 6 is removed when createAt (in ms) is more than 2 days behind the clock, status
            // 5 when more than 5 days.
            if (task.getStatus() == 6
                    && System.currentTimeMillis() - task.getCreateAt() > 172800L * 1000
                    || task.getStatus() == 5
                    && System.currentTimeMillis() - task.getCreateAt() > 432000L * 1000) {
                this.deleteTask(task);
            }
        }

        // For example, with threadPoolSize 3 and three running entries, a fourth task is set to
        // status 3 and posted without being submitted.
        if (this.runningTasks.size() >= this.config.threadPoolSize) {
            downloadInfo.setStatus(3);
            ((DownloadNotifier) this.downloadStore).postStatus(downloadInfo);
        } else {
            DownloadTask runningTask = new DownloadTask(this.executor,
                    this.downloadStore, downloadInfo, this.config, this);
            this.runningTasks.put(downloadInfo.getId(), runningTask);
            downloadInfo.setStatus(1);
            ((DownloadNotifier) this.downloadStore).postStatus(downloadInfo);
            // A size of 0 or less means a GetFileInfoTask is submitted instead of any thread
            // tasks.
            if (runningTask.downloadInfo.getSize() <= 0L) {
                // size unknown yet: fetch the file info first
                GetFileInfoTask fileInfoTask = new GetFileInfoTask(runningTask.downloadStore,
                        runningTask.downloadInfo, runningTask);
                runningTask.executor.submit(fileInfoTask);
            } else {
                List<DownloadThreadInfo> threadInfos = runningTask.downloadInfo.getDownloadThreadInfos();
                // If the size is known but there are no thread infos, nothing is submitted and the
                // task stays at status 1.
                if (threadInfos != null) {
                    for (DownloadThreadInfo threadInfo : threadInfos) {
                        DownloadThreadTask threadTask = new DownloadThreadTask(threadInfo, runningTask.downloadStore,
                                runningTask.config, runningTask.downloadInfo, runningTask);
                        runningTask.executor.submit(threadTask);
                        runningTask.threadTasks.add(threadTask);
                    }
                    runningTask.downloadInfo.setStatus(2);
                    ((DownloadNotifier) runningTask.downloadStore).postStatus(runningTask.downloadInfo);
                }
            }
        }
    }

    public boolean shouldRefresh() {
        // Calls within 500 ms of the last passing call return false, which throttles refreshAll.
        boolean res = System.currentTimeMillis() - this.lastRefreshTime > 500L;
        if (res) {
            this.lastRefreshTime = System.currentTimeMillis();
        }
        return res;
    }

    public List<DownloadInfo> getDownloadInfos() {
        // Reads the database's list of downloading tasks, not the in-memory downloadInfos.
        return this.dbController.getDownloadingTasks();
    }
}
