/*
 * Declares download bookkeeping: listing downloading and finished tasks, adding or removing a
 * task, and storing per-thread progress.
 */
package ads;

import com.pexin.family.sd.dl.domain.DownloadInfo;
import com.pexin.family.sd.dl.domain.DownloadThreadInfo;

import java.util.List;

public interface DownloadCallback {
    public List<DownloadInfo> getDownloadingTasks();

    public void addDownloadTask(DownloadInfo downloadInfo);

    public void updateThreadInfo(DownloadThreadInfo downloadThreadInfo);

    public List<DownloadInfo> getFinishedTasks();

    public void removeDownloadTask(DownloadInfo downloadInfo);
}
