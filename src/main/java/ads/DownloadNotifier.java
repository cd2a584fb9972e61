/*
 * Publishes download state changes from any thread to the main thread. postStatus queues the
 * DownloadInfo on a main-looper handler. That handler renames a finished file to add its suffix,
 * reports the task and its thread infos to the callback, and saves the info to the store. It also
 * broadcasts the state to the app, shows a toast for statuses 1 and 3, and on status 5 runs the
 * extra handling and the optional install. logError writes non-pause failures to the log when
 * DownloadService.b is set.
 */
package ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pexin.family.sd.dl.DownloadService;
import com.pexin.family.sd.dl.domain.DownloadInfo;
import com.pexin.family.sd.dl.domain.DownloadThreadInfo;
import com.pexin.family.sd.dl.exception.DownloadException;

import java.io.File;

public class DownloadNotifier implements DownloadTarget {
    public final Context context;
    public final DownloadStore store;
    public final Handler handler;
    public DownloadCallback callback;

    public DownloadNotifier(final Context context, DownloadCallback callback) {
        this.callback = callback;
        this.context = context;
        this.store = new DownloadStore(this.context);
        // Built on the main looper, so all of the work below, including toasts and starting an
        // activity, runs on the UI thread whichever thread posted.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DownloadInfo info = (DownloadInfo) msg.obj;
                // Status 7 skips the rename and the callback updates but is still saved and
                // broadcast below.
                if (info.getStatus() != 7) {
                    // On status 5 with a suffix, the file is renamed to path plus "." plus suffix.
                    // If that name already exists, the path is simply switched to it; if the
                    // rename fails, the old path is kept.
                    if (info.getStatus() == 5) {
                        if (!TextUtils.isEmpty(info.getSuffix())) {
                            String newName = info.getPath() + "." + info.getSuffix();
                            File oldFile = new File(info.getPath());
                            File newfile = new File(newName);
                            if (!newfile.exists()) {
                                boolean succeed = oldFile.renameTo(newfile);
                                if (succeed) {
                                    info.setPath(newName);
                                }
                            } else {
                                info.setPath(newName);
                            }
                        }
                    }

                    // The callback gets the info and then each thread info, which skips the loop
                    // when the list is null.
                    DownloadNotifier.this.callback.removeDownloadTask(info);
                    if (info.getDownloadThreadInfos() != null) {
                        for (DownloadThreadInfo threadInfo : info
                                .getDownloadThreadInfos()) {
                            DownloadNotifier.this.callback.updateThreadInfo(threadInfo);
                        }
                    }
                }
                // Every message is saved and broadcast, whatever its status.
                store.saveInfo(info);
                broadcastStatus(context, info);

                switch (info.getStatus()) {
                    case 1:

                        Toast.makeText(context, "开始下载...", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:

                        Toast.makeText(context, "等待下载...", Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        SdkUtils.handleDownloadExtra("download", context, info);
                        SdkUtils.handleDownloadExtra("startinstall", context, info);
                        // Auto install goes ahead only when the path is set, the file exists and
                        // it parses as a package archive. From Android O on, if the app may not
                        // request installs, the unknown-sources settings are opened and no install
                        // starts; errors when starting the install activity are swallowed.
                        if(info.isAutoInstall()){
                            //调用系统安装
                            Context mContext = context;
                            String fileStr = info.getPath();
                            if (TextUtils.isEmpty(fileStr)) {
                                return;
                            }
                            File file = new File(fileStr);
                            if (file.exists()) {
                                PackageInfo pi = SdkUtils.getArchivePackageInfo(mContext, fileStr);
                                if (pi != null) {
                                    //检查未知来源
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        if (!mContext.getPackageManager().canRequestPackageInstalls()) {
                                            SdkUtils.openUnknownSourceSettings(mContext);
                                            return;
                                        }
                                    }
                                    try {
                                        Intent intent = SdkUtils.buildInstallIntent(mContext, file);
                                        if (intent != null) {
                                            mContext.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        };
    }

    public void postStatus(DownloadInfo info) {
        // The message's what is the hash of the download id. Each message carries its own info
        // object, and the handler reads the status it finds when the message is handled.
        Message msg = handler.obtainMessage(info.getId().hashCode());
        msg.obj = info;
        msg.sendToTarget();
        // Status 2 logs progress and size; every other status logs the new status value.
        if (info.getStatus() != 2) {
            SdkUtils.logDownload(LogBuilder.buildLog("status change===>").append(info.getStatus()).toString());
        }
        if (info.getStatus() == 2) {
            SdkUtils.logDownload(LogBuilder.buildLog("progress:").append(info.getProgress()).append(",size:").append(info.getSize()).toString());
        }
    }

    public final void broadcastStatus(Context context, DownloadInfo info) {
        // Nothing is sent when the context or info is null or no package name is set.
        if (context == null || info == null || TextUtils.isEmpty(info.getPkgname())) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.pexin.family.sd.dl.CALLBACK");//Action
        // Setting the package limits delivery of the broadcast to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("id", info.getId());
        intent.putExtra("package", info.getPkgname());
        intent.putExtra("progress", info.getProgress());
        intent.putExtra("path", info.getPath());
        intent.putExtra("size", info.getSize());
        intent.putExtra("url", info.getUri());
        intent.putExtra("status", info.getStatus());
        context.sendBroadcast(intent);
    }

    public void logError(DownloadInfo info, DownloadException ex) {
        // Code 7, raised when a download is paused, is never logged; other codes are logged at
        // error level only while DownloadService.b is true.
        if (ex.getCode() != 7) {
            String errLog = LogBuilder.buildLog("handle exception===>").append(ex.getMessage()).toString();
            if (DownloadService.b) {
                Log.e("pxload error", errLog);
            }
        }
    }
}
