/*
 * Downloads an APK for an ad request, reuses a finished or cached copy when possible, and hands
 * the file to the system package installer, either directly through an ACTION_VIEW intent or
 * through InstallerActivity. downloadApk reads the shared DownloadStatusTracker status for a file
 * key derived from the URL. Depending on it, downloadApk reports an active download, reuses the
 * file, or starts a DownloadTask whose listener updates that status and calls handleDownloadedApk
 * on completion. handleDownloadedApk registers a PackageInstallReceiver for the package and starts
 * the installer. startInstaller then watches activity lifecycles so that cancelRunnable reports an
 * abandoned install if the package is still missing ten seconds after the user returns. Every
 * outcome is reported to the InstallCallback, and recycle releases the receiver and the device
 * callback.
 */
package com.talmetec.api2.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talmetec.R;
import com.talmetec.api2.rewardvideo.InstallerActivity;
import com.talmetec.sdk.common.download.DownloadFileNames;
import com.talmetec.sdk.common.download.DownloadListener;
import com.talmetec.sdk.common.download.DownloadNotification;
import com.talmetec.sdk.common.download.DownloadTask;
import com.talmetec.sdk.common.lifecycle.Lifecycle;
import com.talmetec.sdk.common.lifecycle.LifecycleBase;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.common.runtime.TaskScheduler;
import com.talmetec.sdk.exception.AdSdkException;
import com.talmetec.sdk.service.collect.ForegroundChecker;
import com.talmetec.sdk.view.strategy.nfi.ApkInfo;
import com.talmetec.sdk.view.strategy.os.AndroidDeviceMonitor;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiDownloadHelper2 extends LifecycleBase {

    /**
     * Process-wide counter shared by all helpers; each downloadApk call takes the next value, so
     * the first id is 10001. The id also serves as the notification id and the PendingIntent
     * request code.
     */
    static final AtomicInteger downloadIdGenerator = new AtomicInteger(10000);

    private ApiResults.ApiRequest apiRequest;
    private Context context;
    private DownloadNotification downloadNotification;
    private DownloadTask downloadTask;
    private PackageInstallReceiver packageReceiver;
    private String apkUrl;
    private AndroidDeviceMonitor.Callback deviceCallback;
    private String packageName;
    /**
     * Never null after construction, because the constructor substitutes DEFAULT for a null
     * argument, so later calls skip null checks.
     */
    private InstallCallback installCallback = InstallCallback.DEFAULT;
    private int downloadId = 0;
    /**
     * Set when a download completes or when a file reaches handleDownloadedApk; cancelRunnable
     * reuses it to reopen InstallerActivity.
     */
    private String downloadedFilePath ;

    /**
     * Runs ten seconds after the host app resumes from the installer. If the package is still not
     * installed it reports 50010 and, when the callback asks for it, reopens InstallerActivity
     * with the last known APK path. PackageInstallReceiver cancels it once the install succeeds.
     */
    final Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPackageInstalled() && installCallback != null) {
                installCallback.onFailure(downloadId, new ApiResults.ApiError(50010, "user cancel install"));
                if(installCallback.shouldRestartInstall()) {
                    launchInstallerActivity(downloadedFilePath);
                }
            }
        }
    };

    /**
     * Tells reportMoveToBackground which path launched the installer; NOTIFICATION_CLICK skips the
     * background check entirely.
     */
    public enum From {
        DOWNLOAD_COMPLETED,
        NOTIFICATION_CLICK,
        INSTALLER_BRIDGE
    }

    public ApiDownloadHelper2(
            Context context, ApiResults.ApiRequest apiRequest, InstallCallback installCallback) {
        this.apiRequest = apiRequest;
        this.context = context;
        this.installCallback = installCallback == null ? InstallCallback.DEFAULT : installCallback;
    }

    public void downloadApk(final String url, final String packageName, final String appName) {

        Logger.i("ApiDownloadHelper2", "areNotificationsEnabled = " + NotificationManagerCompat.from(context).areNotificationsEnabled());

        // A fresh id is taken on every call, even when an existing download or file ends up being
        // reused.
        downloadId = downloadIdGenerator.incrementAndGet();

        this.packageName = packageName;

        Log.i("ApiDownloadHelper2", "downloadApk enter , ulr = " + url);
        final File downloadDir = getDownloadDir(context);
        // The key depends only on the URL, so the same URL always maps to the same tracker entry
        // and the same file name under getDownloadDir.
        final String fileKey = DownloadFileNames.nameFromUrl(url);
        final String fileName = fileKey + ".apk";
        final File downloadFile = new File(downloadDir, fileName);
        // The tracker is a shared singleton, so a second request for the same URL sees a download
        // that another helper instance started.
        int downloadStatus = DownloadStatusTracker.getInstance().getStatus(fileKey);

        // status: 0 idle, 1 connected, 2 reading bytes, 3 completed
        switch (downloadStatus) {
            case 1:
            case 2: {
                installCallback.onDownloading();
                break;
            }
            // A finished file is reused only if its package matches the requested one (or none was
            // requested) and the installer launch succeeds; otherwise control falls through to
            // default and the file is treated like any unknown file.
            case 3: {
                if (isExpectedPackage(packageName, downloadFile) && handleDownloadedApk(packageName, downloadFile)) {
                    installCallback.onStart();
                    installCallback.onDownloadComplete(downloadId);
                    break;
                }
            }

            default: {
                // A file can exist without a completed status, for example when it is left from an
                // earlier process. It is parsed and deleted if its package differs from the
                // requested one, otherwise sent to the installer. Parse errors are swallowed, and
                // the file is then downloaded again.
                if (downloadFile.exists()) {
                    try {
                        ApkInfo apkInfo = ApkInfo.parse(downloadFile);
                        String packageNameFromFile = apkInfo.getPackageName();
                        if (!TextUtils.isEmpty(packageName) && !packageName.equals(packageNameFromFile)) {
                            downloadFile.delete();
                        } else if (handleDownloadedApk(packageName, downloadFile)) {
                            installCallback.onStart();
                            installCallback.onDownloadComplete(downloadId);
                            break;
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                // Kept so PackageInstallReceiver can rebind the notification-click listener for
                // this URL after installation.
                apkUrl = url;

                // A click on the download notification broadcasts the URL, target path and package
                // to ApiNotificationClickReceiver; using downloadId as the request code keeps each
                // download's PendingIntent distinct.
                Intent intent = new Intent(context, ApiNotificationClickReceiver.class);
                intent.putExtra("apkUrl", url);
                intent.putExtra("apkPath", downloadFile.getAbsolutePath());
                intent.putExtra("packageName", packageName);
                intent.setAction("com.ads.sdk.NOTIFICATION_CLICK");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, downloadId, intent, PendingIntent.FLAG_IMMUTABLE);

                downloadNotification = new DownloadNotification(
                        context,
                        downloadId,
                        pendingIntent,
                        fileKey,
                        TextUtils.isEmpty(appName) ? "" : appName,
                        "正在下载...",
                        R.drawable.jhsdk_api_download);
                // Non-resumable three-thread download with three retries, written to
                // downloadDir/fileKey.apk, with progress shown in the notification. The listener
                // moves the tracker status 1 then 2 then 3, or back to 0 on any failure.
                downloadTask = new DownloadTask.DownloadTaskBuilder(context)
                        .url(url)
                        .directory(downloadDir.getAbsolutePath())
                        .fileName(fileName)
                        .resumable(false)
                        .threadCount(3)
                        .retryCount(3)
                        .notification(downloadNotification)
                        .listener(new DownloadListener() {

                            @Override
                            public void onConnectSuccess() {
                                Log.i("ApiDownloadHelper2", "onConnectSuccess enter");
                                DownloadStatusTracker.getInstance().setStatus(fileKey, 1);
                            }

                            @Override
                            public void onStartReadBytes() {
                                DownloadStatusTracker.getInstance().setStatus(fileKey, 2);
                                Log.i("ApiDownloadHelper2", "onStartReadBytes enter");
                                installCallback.onStart();
                            }

                            @Override
                            public void onCompleted(File downloadFile) {
                                // A null or missing file resets the status to 0, so the next
                                // downloadApk for this URL downloads again instead of trusting a
                                // completed state.
                                if(downloadFile == null || !downloadFile.exists()){
                                    DownloadStatusTracker.getInstance().setStatus(fileKey, 0);
                                    Log.i("ApiDownloadHelper2", "onCompleted enter , downloadFile not found");
                                    installCallback.onFailure(downloadId, new ApiResults.ApiError(50013, "download file not found error"));

                                } else {
                                    DownloadStatusTracker.getInstance().setStatus(fileKey, 3);
                                    downloadedFilePath = downloadFile.getAbsolutePath();
                                    Log.i("ApiDownloadHelper2", "onCompleted enter , downloadFile = " + downloadFile.getAbsolutePath() + " , downloadId = " + downloadId);
                                    installCallback.onDownloadComplete(downloadId);

                                    // After completion, a click on the notification reopens the
                                    // system installer for this file, and that click is reported
                                    // as failure 50019.
                                    ApiNotificationClickReceiver.register(url, new NotificationClickListener() {
                                        @Override
                                        public void onNotificationClick(Intent intent, String apkUrl, String apkFilePath, String packageName) {
                                            Log.i("ApiDownloadHelper2", "onCompleted enter , onNotificationClicked = " + apkFilePath + ", downloadId = " + downloadId);
                                            startInstaller(downloadFile, From.NOTIFICATION_CLICK);
                                            installCallback.onFailure(downloadId, new ApiResults.ApiError(50019, "click notification install apk"));
                                        }
                                    });
                                    // The return value is ignored here because handleDownloadedApk
                                    // already reports its own failures through the callback.
                                    handleDownloadedApk(packageName, downloadFile);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                DownloadStatusTracker.getInstance().setStatus(fileKey, 0);
                                Log.i("ApiDownloadHelper2", "onError enter , code = " + errorCode + " , message = " + message);
                                installCallback.onError(downloadId, new ApiResults.ApiError(errorCode, message));
                            }
                        }).build();
                downloadTask.start();
                Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();

                break;

            }
        }
    }

    /**
     * Returns whether an installer was launched. The package name comes from the caller, or from
     * the APK itself when the caller passed an empty one; a parse failure there reports 50014 and
     * returns false before any installer starts.
     */
    public boolean handleDownloadedApk(String packageName, File downloadFile) {
        downloadedFilePath = downloadFile.getAbsolutePath();

        if (downloadNotification != null && !downloadNotification.isDismissed()) {
            ApkInfo apkInfo = ApkInfo.parse(downloadFile);
            try {
                downloadNotification.setTitle(apkInfo.getAppLabel());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            // The resolved name is stored in the field because isPackageInstalled and
            // cancelRunnable read it later.
            this.packageName = TextUtils.isEmpty(packageName) ? getPackageNameFromApk(downloadFile) : packageName;
            registerPackageListener(this.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.i("ApiDownloadHelper2", "onCompleted enter , package name not found");
            installCallback.onFailure(downloadId, new ApiResults.ApiError(50014, "file not found error"));
            return false;
        }

        boolean isStartInstallerSuccess;


        // On the InstallerActivity path, success is assumed and true is returned without checking
        // whether the activity resolves.
        if (installCallback.usesInstallerActivity()) {
            reportMoveToBackground(installCallback, downloadId,From.DOWNLOAD_COMPLETED);
            launchInstallerActivity(downloadFile.getAbsolutePath());
            isStartInstallerSuccess = true;
        } else {
            isStartInstallerSuccess = startInstaller(downloadFile, From.DOWNLOAD_COMPLETED);
            Log.i("ApiDownloadHelper2", "isStartInstallerSuccess = " + isStartInstallerSuccess);
        }
        return isStartInstallerSuccess;
    }

    /**
     * Any current registration is removed first so the same receiver is not registered twice. The
     * receiver object is created only once per helper, so its target package is the one passed on
     * the first call.
     */
    private boolean registerPackageListener(String packageName) {
        unregisterPackageListener();
        if (packageReceiver == null) {
            packageReceiver = new PackageInstallReceiver(packageName, installCallback);
        }
        boolean isStarted = false;
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // PACKAGE_ADDED and PACKAGE_REPLACED broadcasts carry a package: URI, so the filter
            // matches them only with the "package" data scheme.
            filter.addDataScheme("package");
            context.registerReceiver(packageReceiver, filter);
            isStarted = true;
        } catch (Exception exception) {
            exception.printStackTrace();
            installCallback.onFailure(downloadId, new ApiResults.ApiError(50015, "start listen package error"));
        }
        return isStarted;
    }

    /**
     * An empty requested package accepts any APK; a file whose package cannot be read counts as a
     * mismatch.
     */
    private boolean isExpectedPackage(String packageName, File apkFile) {
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        try {
            return packageName.equals(getPackageNameFromApk(apkFile));
        } catch (Throwable throwable) {
            return false;
        }
    }

    private String getPackageNameFromApk(File downloadFile) throws PackageManager.NameNotFoundException {
        ApkInfo apkInfo = ApkInfo.parse(downloadFile);
        return apkInfo.getPackageName();
    }

    /**
     * Steps run in order: permission check, intent construction, resolution check, launch. The
     * permission check only reports 50018 and does not stop the launch. Returns true only after
     * startActivity succeeds and the lifecycle watch is registered.
     */
    boolean startInstaller(File downloadFile, From from) {
        boolean isStartInstaller = false;
        Context context = this.context;

        if (!InstallerActivity.hasInstallPermission(context)) {
            installCallback.onFailure(downloadId, new ApiResults.ApiError(50018, "no install permission"));
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = ApiDownloadFileProvider.getUriForFile(context, context.getPackageName() + ".wy.fileprovider", downloadFile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
            }
        } catch (Exception e) {
            e.printStackTrace();
            installCallback.onFailure(downloadId, new ApiResults.ApiError(50012, "installer intent builder error"));
            return false;
        }

        // Required because the stored context may be an application context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (canHandleIntent(context, intent)) {
            try {
                context.startActivity(intent);
                // 打开 activity ，注册生命周期监听
                registerDeviceCallback();
                // The move-to-background check happens after the launch, so it observes whether
                // the installer pushed the host app into the background.
                installCallback.onInstallerStarted(downloadId);
                reportMoveToBackground(installCallback, downloadId, from);
                isStartInstaller = true;
            } catch (Exception e) {
                Logger.i("ApiDownloadHelper2", "start installer error , message = " + e.getMessage());
                installCallback.onFailure(downloadId, new ApiResults.ApiError(50007, "start installer error"));
                e.printStackTrace();
            }
        } else {
            installCallback.onFailure(downloadId, new ApiResults.ApiError(50011, "installer not found"));
            Logger.i("ApiDownloadHelper2", "installer not found");
        }
        return isStartInstaller;
    }

    /**
     * Releases the package receiver and any pending lifecycle callback, and always returns true.
     */
    @Override
    public boolean recycle() {
        super.recycle();
        unregisterPackageListener();
        if (deviceCallback != null) {
            AndroidDeviceMonitor.unregister(0, deviceCallback);
        }
        return true;
    }

    void unregisterPackageListener() {
        if (this.packageReceiver != null) {
            try {
                context.unregisterReceiver(packageReceiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * resolveActivity returns null when no installed app handles the intent, which is reported as
     * 50011 by the caller.
     */
    private boolean canHandleIntent(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Prefers external cache storage and falls back to internal cache when getExternalCacheDir
     * returns null, for example when external storage is unavailable.
     */
    public static File getDownloadCacheDir(Context context) {
        File extCacheDir = context.getApplicationContext().getExternalCacheDir();
        File dataCacheDir = context.getApplicationContext().getCacheDir();
        return extCacheDir == null ? dataCacheDir : extCacheDir;
    }

    public static File getDownloadDir(Context context) {
        return new File(getDownloadCacheDir(context), "wyads_download");
    }

    /**
     * Moves the tracker registration from the request object to its request id, so
     * InstallerActivity can find this callback through the requestId extra.
     */
    public void launchInstallerActivity(String apkFilePath) {
        Intent intent = new Intent(context, InstallerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("requestId", apiRequest.getRequestInfo().getRequestId());
        intent.putExtra("apkFilePath", apkFilePath);

        DownloadStatusTracker.getInstance().unregister(apiRequest);
        DownloadStatusTracker.getInstance().register(apiRequest.getRequestInfo().getRequestId(), installCallback);

        context.startActivity(intent);
    }

    /**
     * Replaces any earlier callback. Events from InstallerActivity are ignored. On the first
     * ON_RESUME after-event of any other activity, which happens when the user returns from the
     * installer, it reschedules cancelRunnable (cancel first so only one is pending) and
     * unregisters itself. As a result it fires once per installer launch.
     */
    public void registerDeviceCallback() {
        if (deviceCallback != null) {
            AndroidDeviceMonitor.unregister(0, deviceCallback);
        }
        deviceCallback = new AndroidDeviceMonitor.Callback() {
            @Override
            public void callback(AndroidDeviceMonitor.Data data) {
                Activity activity = (Activity) data.v2;
                if ("InstallerActivity".equals(activity.getClass().getSimpleName())) {
                    return;
                }
                Lifecycle lifecycle = (Lifecycle) data.v3;
                Logger.i("ApiDownloadHelper2", "callback enter , activity = " + activity + " , lifecycle = " + lifecycle);
                Lifecycle.Event event = lifecycle.getEvent();
                Lifecycle.Intercept intercept = lifecycle.getIntercept();

                if (Lifecycle.Event.ON_RESUME == event) {
                    if (Lifecycle.Intercept.AFTER == intercept) {
                        if (!isPackageInstalled()) {
                            TaskScheduler.cancel(cancelRunnable);
                            TaskScheduler.schedule(cancelRunnable, 10 * 1000L);
                        }
                        AndroidDeviceMonitor.unregister(0, deviceCallback);
                    }
                }

            }
        };

        AndroidDeviceMonitor.register(0, deviceCallback);
    }

    /**
     * A package counts as installed only when the package manager can load its resources; any
     * exception, including one caused by a null name, means not installed.
     */
    public boolean isPackageInstalled() {
        Resources ras = null;
        try {
            ras = context.getPackageManager().getResourcesForApplication(this.packageName);
        } catch (Exception ignored) {
        }
        return ras != null;
    }

    /**
     * Does nothing when the package has no launch intent, and swallows any failure to start it.
     */
    public void openApp(String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports 50017 when either AppStateHelper or ForegroundChecker says the app is not in the
     * foreground. The message has the form "app move2back:<activity
     * count>:<isForeground>:<manufacturer>:<from>". If ForegroundChecker throws, the app is
     * assumed to be in the foreground.
     */
    public static void reportMoveToBackground(InstallCallback callback, int downloadId , From from) {
        if (from != From.NOTIFICATION_CLICK) {
            final int count = AppStateHelper.ForegroundTracker.getActivityCount();
            final boolean is = AppStateHelper.ForegroundTracker.isInForeground();
            boolean isForeground = true;
            try {
                isForeground = ForegroundChecker.isForeground();
            } catch (AdSdkException e) {
                e.printStackTrace();
            }
            Logger.i("ApiDownloadHelper2", "getForegroundActivityCount = " + count + " , isForeground = " + isForeground);
            if (!is || !isForeground) {
                StringBuilder messageBuilder = new StringBuilder("app move2back");
                messageBuilder.append(":").append(count).append(":").append(isForeground);
                messageBuilder.append(":").append(Build.MANUFACTURER);
                messageBuilder.append(":").append(from.name());
                Logger.i("ApiDownloadHelper2", "messageBuilder = " + messageBuilder);
                callback.onFailure(downloadId, new ApiResults.ApiError(50017, messageBuilder.toString()));
            }
        }
    }
    /**
     * Inner class so it can reach downloadId, cancelRunnable, the notification and openApp of the
     * helper that registered it.
     */
    private class PackageInstallReceiver extends BroadcastReceiver {
        private String targetPackage;
        private InstallCallback callback;

        public PackageInstallReceiver(String targetPackage, InstallCallback callback) {
            this.targetPackage = targetPackage;
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    // The data string looks like "package:com.example.app"; the prefix is stripped
                    // before the name is compared with the target.
                    String installedPackageName = intent.getDataString();
                    if (installedPackageName != null && installedPackageName.startsWith("package:")) {
                        installedPackageName = installedPackageName.substring("package:".length());
                    }
                    Logger.i("ApiDownloadHelper2", "installedPackageName " + installedPackageName + " ， packageName " + targetPackage);
                    // An empty target matches any install. On a match the receiver reports
                    // success, cancels the pending cancelRunnable, unregisters itself, and turns
                    // the notification click into an "open app" action that is reported as 50020
                    // and removed after one use.
                    if (TextUtils.isEmpty(targetPackage) || (installedPackageName != null && installedPackageName.equals(targetPackage))) {
                        callback.onInstalled(downloadId);
                        TaskScheduler.cancel(cancelRunnable);
                        ApiDownloadHelper2.this.context.unregisterReceiver(this);
                        if (downloadNotification != null) {
                            downloadNotification.dismiss();
                            ApiNotificationClickReceiver.unregister(apkUrl);
                            ApiNotificationClickReceiver.register(apkUrl, new NotificationClickListener() {
                                @Override
                                public void onNotificationClick(Intent paramIntent, String apkUrl, String apkFilePath, String packageName) {
                                    callback.onFailure(downloadId, new ApiResults.ApiError(50020, "click notification open apk"));
                                    openApp(packageName);
                                    ApiNotificationClickReceiver.unregister(apkUrl);
                                }
                            });
                        }
                    }

                }
            }
        }
    }

}
