/*
 * Prepares one download on a background thread. It first caches the icon file if one is needed,
 * then opens a GET to the download URI and reads only the response headers. From those it either
 * marks the download finished, because a finished local file already exists, or splits the byte
 * range into DownloadThread tasks on the owning DownloadTask's executor. Each status change is
 * published through DownloadNotifier.postStatus. Each failure becomes a DownloadException carrying
 * a code, and run turns any failure into status 6.
 */
package ads;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pexin.family.sd.dl.domain.DownloadInfo;
import com.pexin.family.sd.dl.domain.DownloadThreadInfo;
import com.pexin.family.sd.dl.exception.DownloadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

public class DownloadFetcher implements Runnable {
    public final DownloadInfo info;
    public final DownloadTarget downloader;
    /**
     * handleResponse casts this to DownloadTask and run casts downloader to DownloadNotifier, so
     * other types fail with ClassCastException.
     */
    public final ThreadFinishListener listener;

    public DownloadFetcher(final DownloadTarget downloader, final DownloadInfo downloadInfo, final ThreadFinishListener listener) {
        this.downloader = downloader;
        this.info = downloadInfo;
        this.listener = listener;
    }

    public final void fetch() {
        // The icon is fetched only when an icon URL is set and its cached file does not exist yet.
        // Failures in this step are printed and do not stop the main download below.
        if(!TextUtils.isEmpty(info.getIcon())){
            String iconUrl = info.getIcon();
            String iconPath = SdkUtils.getIconPath(iconUrl);
            File iconFile = new File(iconPath);
            if(!iconFile.exists()){
                byte[] sourceIcon = null;
                try {
                    sourceIcon = SdkUtils.readFileBytes(iconPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(null ==sourceIcon){
                    //delete
                    if(iconFile.exists()){
                        iconFile.delete();
                    }
                    FileOutputStream iconOutputStream = null;
                    try {
                        byte[] bytes = SdkUtils.downloadBytes(iconUrl);
                        // A missing reply, or one shorter than 100 bytes, writes no icon file.
                        if(null !=bytes && bytes.length>=100){
                            try {
                                if(!iconFile.exists()){
                                    iconFile.createNewFile();
                                }
                                iconOutputStream = new FileOutputStream(iconFile);
                                iconOutputStream.write(bytes);
                                iconOutputStream.flush();
                                SdkUtils.logDownload("write data 2 file===>");
                            } catch (IOException e2) {
                            } finally {
                                try {
                                    iconOutputStream.close();
                                } catch (IOException e2) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        HttpURLConnection connection = null;
        try {
            // The connection is used only for its status and headers; it is disconnected in the
            // finally block, whether handleResponse returns or throws.
            connection = SdkUtils.openUrlConnection("GET", info.getUri(), 10000, 10000, "bytes=0-");
            int responseCode = connection.getResponseCode();
            // A 206 reply marks the download as supporting ranges and a 200 reply as not; any
            // other code fails with code 3.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    handleResponse(connection, false);
                    break;
                case HttpURLConnection.HTTP_PARTIAL:
                    handleResponse(connection, true);
                    break;
                default:
                    throw new DownloadException(3, "UnSupported response code:" + responseCode);
            }
        } catch (MalformedURLException e) {
            throw new DownloadException(2, "Bad url. " + e.getMessage(), e);
        } catch (ProtocolException e) {
            throw new DownloadException(4, "Protocol error " + e.getMessage(), e);
        } catch (IOException e) {
            throw new DownloadException(5, "IO error " + e.getMessage(), e);
        } catch (DownloadException e) {
            throw e;
        } catch (Exception e){
            throw new DownloadException(5, "Unknown error " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    @Override
    public void run() {
        // Background priority keeps this work from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {
            this.fetch();
        } catch (DownloadException e) {
            info.setStatus(6);
            info.setException(e);
            ((DownloadNotifier) this.downloader).postStatus(info);
            ((DownloadNotifier) this.downloader).logError(info, e);
        } catch (Exception e) {
            info.setStatus(6);
            ((DownloadNotifier) this.downloader).postStatus(info);
            DownloadException de = new DownloadException(9, e.getMessage(), e);
            ((DownloadNotifier) this.downloader).logError(info, de);
        }
    }

    /**
     * Reads the total size, fills in path, suffix and title, then either finishes early or starts
     * the transfer threads and posts status 2.
     */
    public final void handleResponse(HttpURLConnection conn, boolean supportRanges) {
        long totalSize = 0L;
        String contentLength = conn.getHeaderField("Content-Length");
        // A missing header, or one of "0" or "-1", falls back to getContentLength, which gives -1
        // when the length is unknown and so fails the size check below with code 6.
        if (TextUtils.isEmpty(contentLength) || contentLength.equals("0") || contentLength.equals("-1")) {
            totalSize = conn.getContentLength();
        } else {
            totalSize = Long.parseLong(contentLength);
        }

        if (totalSize <= 0) {
            throw new DownloadException(6, "length <= 0");
        }

        // A pause requested before any thread starts aborts with code 7, which logError does not
        // log.
        if (info.isPause()) {
            throw new DownloadException(7);
        }

        // Here the name info refers to the listener cast to DownloadTask and no longer to the
        // field; info.info is the DownloadInfo it owns.
        DownloadTask info = (DownloadTask) listener;
        info.info.setSupportRanges(supportRanges);
        info.info.setSize(totalSize);
        // The base name from the URL path becomes the file name under the files directory, and the
        // URL's extension is used only when no suffix is already set.
        String filename = conn.getURL().getFile();
        filename = SdkUtils.getFileBaseName(filename);
        String suffix = MimeTypeMap.getFileExtensionFromUrl(conn.getURL().toString());
        info.info.setPath(SdkUtils.getPxFilesDir() + filename);
        if (TextUtils.isEmpty(info.info.getSuffix())) {
            info.info.setSuffix(suffix);
        }
        if (TextUtils.isEmpty(info.info.getTitle())) {
            info.info.setTitle(filename);
        }
        // If path plus "." plus suffix already exists and is not empty, the download counts as
        // finished: an empty thread list is stored so sumProgress still works, status 5 is posted,
        // and no threads start.
        if (!TextUtils.isEmpty(info.info.getSuffix())) {
            String localName = info.info.getPath() + "." + info.info.getSuffix();
            File local = new File(localName);
            if (local.exists() && local.length() > 0) {
                info.info.setDownloadThreadInfos(new ArrayList<>());
                info.info.setStatus(5);
                ((DownloadNotifier) info.downloader).postStatus(info.info);
                return;
            }
        }
        List<DownloadThreadInfo> threadInfos = new ArrayList<>();
        if (supportRanges) {//split blocks
            totalSize = info.info.getSize();
            int maxThreads = info.config.threadCount;
            // Example: a total of 1000 with 3 threads gives blocks of 333, so ranges 0-332 and
            // 333-665, and the last thread takes 666 up to the total of 1000. A thread count of 0
            // would divide by zero.
            long bl = totalSize / maxThreads;
            long begin = 0;
            DownloadThreadInfo threadInfo;
            DownloadThread threadTask;
            for (int i = 0; i < maxThreads; i++) {
                begin = i * bl;
                long end = i == maxThreads - 1 ? totalSize : begin + bl - 1;
                threadInfo = new DownloadThreadInfo(i, info.info.getId(), info.info.getUri(), begin, end);
                threadInfos.add(threadInfo);
                threadTask = new DownloadThread(threadInfo, info.downloader, info.config, info.info, info);
                info.executor.submit(threadTask);
                info.threads.add(threadTask);
            }
        } else {
            // Without range support, one thread takes the whole file from 0 up to the total size.
            DownloadThreadInfo threadInfo = new DownloadThreadInfo(0, info.info.getId(), info.info.getUri(), 0L, info.info.getSize());
            threadInfos.add(threadInfo);
            DownloadThread threadTask = new DownloadThread(threadInfo, info.downloader, info.config, info.info, info);
            info.executor.submit(threadTask);
            info.threads.add(threadTask);
        }

        // The thread infos are stored before status 2 is posted, so the handler can pass each one
        // on to the callback.
        info.info.setDownloadThreadInfos(threadInfos);
        info.info.setStatus(2);
        ((DownloadNotifier) info.downloader).postStatus(info.info);
    }

    public static interface ThreadFinishListener {
    }

}
