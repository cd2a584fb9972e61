/*
 * Loads the ad plugin implementation at runtime from a jar through a DexClassLoader, using either
 * the base jar in the SDK-version home directory or a newer downloaded version, and falls back to
 * the base jar when a version is recorded as failing or fails to load. The singleton constructor
 * runs once: it resolves directories, then either loads from an installed tools or demo package,
 * or runs checkUpdate, which picks the jar path and calls loadPlugin to copy the jar if absent and
 * instantiate the plugin class. Load failures go to autoRollback, which resets the recorded
 * version, deletes plugin files and loads again. getAdPlugin returns the current instance or a
 * placeholder carrying the failure reason.
 */
package com.talmetec.sdk.client.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talmetec.sdk.client.SdkConfiguration;
import com.talmetec.sdk.client.config.ClientGlobalConfig;
import com.talmetec.sdk.client.plugin.interfaces.AdPlugin;
import com.talmetec.sdk.client.plugin.interfaces.AdPluginDefaultImpl;
import com.talmetec.sdk.client.report.ReportManager;
import com.talmetec.sdk.client.update.UpdateCallback;
import com.talmetec.sdk.client.update.UpdateManager;
import com.talmetec.sdk.common.log.ClientLogger;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 插件管理：通过 DexClassLoader 加载插件 jar，处理插件更新与回退。
 */
public class PluginManager {

    /**
     * Overwritten with the application context on every getInstance call, so later methods use the
     * context from the most recent call; it is static because the holder builds the instance only
     * after it is set.
     */
    private static Context appContext;
    /**
     * Kept from the most recent getInstance call that passed a non-null configuration;
     * reloadPlugin uses the two-argument plugin init only when it is set.
     */
    private static SdkConfiguration sdkConfiguration;
    /**
     * Never reassigned here, so the non-plugin branch of getAdPlugin is taken only when
     * useSdkTools is true.
     */
    private boolean pluginMode = true; // 插件运行模式
    private String pluginJarPath;
    /**
     * Assigned as soon as a DexClassLoader is built, before the plugin class is resolved, so it
     * can be non-null even when no plugin instance was created.
     */
    private volatile DexClassLoader pluginClassLoader;
    private int sdkVersion;
    /**
     * Version last recorded by UpdateManager; checkUpdate compares it with sdkVersion, and both
     * rollback methods re-read it after saving sdkVersion.
     */
    private int pluginVersion;
    /**
     * Must name a class exposing a static no-argument getInstance that returns an AdPlugin, since
     * every loading path resolves and calls it reflectively.
     */
    public static String pluginClassName = "com.talmetec.sdk.facade.AdPluginImpl";
    private File pluginHomeDir;
    /**
     * Points at the home-directory dex folder after initDirs, or at the versioned folder once
     * checkUpdate switches to a downloaded jar.
     */
    private File dexOutputDir;

    private boolean useSdkTools = false; // 是否使用 tools工具包

    /**
     * Number of copy attempts copyPluginFile makes before giving up.
     */
    private static int copyRetryCount = 2;
    /**
     * Counts rollbacks triggered by failed loads; only a successful load resets it, which bounds
     * the loadPlugin and autoRollback cycle.
     */
    private AtomicInteger initRetryCount = new AtomicInteger(0);

    /**
     * Instance from the last successful load; reloadPlugin falls back to it when a replacement
     * fails to initialize.
     */
    private volatile AdPlugin adPlugin;
    /**
     * Instance handed out by getAdPlugin; reloadPlugin and externalAutoRollback can replace it
     * without touching adPlugin.
     */
    private volatile AdPlugin currentAdPlugin;
    /**
     * Set by a failed load and cleared by a successful one in loadPlugin; getAdPlugin puts it and
     * errorCode into the placeholder plugin's message.
     */
    private Throwable lastException = null;
    /**
     * Zero after a successful load; any positive report code marks a failure for the retry check
     * in loadPlugin.
     */
    private int errorCode = 0;

    /**
     * The instance is created on first access to InstanceHolder.instance, which happens inside
     * getInstance after appContext and sdkConfiguration are assigned.
     */
    private static class InstanceHolder {
        private static PluginManager instance = new PluginManager();
    }

    /**
     * Runs once, on the thread of the first getInstance call, and performs directory setup and
     * plugin loading there.
     */
    private PluginManager() {
        // sdkConfiguration here is whatever the first getInstance call supplied, or null when it
        // passed none.
        ClientLogger.init(sdkConfiguration);
        if (pluginMode) {
            sdkVersion = ClientGlobalConfig.getInstance().getSdkVersion();
            pluginHomeDir = ClientGlobalConfig.getInstance().getPluginHomeDirWithSdkVersion(appContext);
            // initDirs must run before either branch below, since tools loading and loadPlugin
            // both read dexOutputDir and pluginJarPath.
            initDirs();
            // 是否使用 tools 工具包
            useSdkTools = SdkToolsLoader.shouldUseTools(appContext);
            // In tools mode checkUpdate and the update request are skipped, and the plugin
            // instance is created later by getAdPlugin.
            if (useSdkTools) {
                loadDebugTools();
            } else {
                ClientLogger.clientLog("PLG", "sdkVersion = %s", sdkVersion);
                // checkUpdate both chooses the jar and loads it, so the plugin is loaded before
                // the update request below is issued.
                checkUpdate();
                // 如果版本更新，则处理更新；未更新则不做任何事情
                UpdateManager.getDefault().update(appContext, new UpdateCallback() {
                    @Override
                    public boolean callback(int code, Object arg) {
                        ClientLogger.i("PLG", "pluginUpdate --- code = " + code + " arg = " + arg.toString());
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Keeps whatever configuration an earlier call stored, since a null cfg leaves it unchanged.
     */
    public static PluginManager getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * Each call refreshes the static context and, when cfg is non-null, the configuration, but the
     * directories and loaded plugin are decided by the state at the first call, when the singleton
     * is built.
     */
    public static PluginManager getInstance(Context context, SdkConfiguration cfg) {
        // Storing the application context rather than the caller's keeps a short-lived Context out
        // of the static field.
        appContext = context.getApplicationContext();
        if (cfg != null) {
            sdkConfiguration = cfg;
        }
        return PluginManager.InstanceHolder.instance;
    }

    /**
     * Resets pluginJarPath and dexOutputDir to the base home directory, undoing versioned paths
     * set by checkUpdate, which autoRollback relies on. Example: home /h and run file name p.jar
     * give /h/dex and /h/p.jar.
     */
    private void initDirs() {
        dexOutputDir = new File(pluginHomeDir, "dex");
        if (!dexOutputDir.exists()) {
            dexOutputDir.mkdirs();
        }
        String pluginFileName = ClientGlobalConfig.getInstance().getRunPluginFileName();
        pluginJarPath = new File(pluginHomeDir, pluginFileName).getAbsolutePath();
    }

    /**
     * Chooses between rolling back, switching to a downloaded version and keeping the base jar,
     * then loads once on each path; autoRollback loads by itself, so the rollback branches skip
     * the loadPlugin call at the end.
     */
    private void checkUpdate() {
        ClientLogger.clientLog("PLG", "try update plg");
        pluginVersion = UpdateManager.getDefault().getLastPluginVersionCode(appContext);
        int erPageVersion = UpdateManager.getDefault().getErrorPluginVersion(appContext);
        // Example: sdkVersion 30, last version 32 and error version 32 mean version 32 was
        // recorded as failing, so it rolls back; with last version 30 the error version is
        // ignored.
        if (pluginVersion != sdkVersion && pluginVersion == erPageVersion) {
            // 本次操作是回退操作，直接回退即可
            ClientLogger.i("PLG", "plugin error rollback");
            autoRollback();
        } else {
            // 判断需要更新
            if (needsUpdate()) { // 升级条件
                // The sentinel -1000 passes needsUpdate only to be routed to rollback here; the
                // return avoids a second loadPlugin after the one inside autoRollback.
                if (pluginVersion == -1000) {
                    autoRollback();
                    ClientLogger.clientLog("PLG", "update end , reason rb");
                    return;
                }

                // Example: pluginVersion 32 gives <home>/32/<run file name> as the jar, with
                // <home>/32/dex and <home>/32/lib beside it.
                File pluginVersionHome = new File(pluginHomeDir, pluginVersion + "");
                File dexOutPut = new File(pluginVersionHome, "dex");
                File dexLibDir = new File(pluginVersionHome, "lib");
                File dexFile = new File(pluginVersionHome, ClientGlobalConfig.getInstance().getRunPluginFileName());
                // If the downloaded jar is absent, the paths stay on the base jar from initDirs
                // and that one is loaded.
                if (dexFile.exists()) {
                    // A missing or empty lib folder makes setPluginJarDir record the new jar in
                    // the global config.
                    if (!dexLibDir.exists() || ((dexLibDir.list().length) <= 0)) {
                        ClientLogger.i("PLG", "updatePluginLibDir = " + dexLibDir + " no exists -- go release");
                        setPluginJarDir(dexFile);
                    }
                    // A failure here is reported but does not stop the switch; the versioned jar
                    // is still loaded below.
                    try {
                        PluginFileUtils.applyPluginVersion(pluginHomeDir, pluginVersion + "", sdkVersion + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ClientLogger.clientLog("PLG", "update fail = %s", Log.getStackTraceString(e));
                        ReportManager.getDefault().startReport(appContext, 198126, e);
                    }

                    pluginJarPath = dexFile.getAbsolutePath();
                    dexOutputDir = dexOutPut;
                }
            }

            // Reached for both the updated and the unchanged case; the rollback paths never get
            // here.
            loadPlugin();
        }
    }

    /**
     * True when the recorded version is newer than the SDK or is the -1000 sentinel; equal or
     * older versions, such as 29 against 30, keep the base jar.
     */
    private boolean needsUpdate() {
        if (pluginVersion > sdkVersion || pluginVersion == -1000) {
            ClientLogger.clientLog("PLG", "check version：" + pluginVersion + " is update or rollback");
            return true;
        }
        ClientLogger.clientLog("PLG", "check version：" + pluginVersion + " no update");
        return false;
    }


    // 加载流程
    private void loadPlugin() {
        // Null only if initDirs has not run; the report carries the path snapshot from
        // getDiagnosticInfo.
        if (pluginJarPath == null || dexOutputDir == null) {
            ClientLogger.clientLog("PLG", "pi path not found!");
            ReportManager.getDefault().startReport(appContext, 180072,
                    getDiagnosticInfo());
            return;
        }
        ClientLogger.clientLog("PLG", "start init cl");
        // A failed copy returns without touching errorCode, initRetryCount or the class loader, so
        // no rollback is attempted for it.
        boolean copySuccess = copyPluginFile();
        if (copySuccess) {
            try {
                // 构造pluginClassLoader，加载dex文件
                pluginClassLoader = new DexClassLoader(pluginJarPath, dexOutputDir.getAbsolutePath(), null, getClass().getClassLoader());
                ClientLogger.i("PLG", "this.pluginJarPath = " + pluginJarPath + "  this.dexOutputDir = " + dexOutputDir);
                Class plgCls = pluginClassLoader.loadClass(pluginClassName);
                // 调用静态 getInstance 方法获取插件实例
                adPlugin = (AdPlugin) plgCls.getDeclaredMethod("getInstance").invoke(plgCls);
                currentAdPlugin = adPlugin;
                lastException = null;
                errorCode = 0;
                // Success clears the failure state and the rollback counter, so a later failure
                // again gets up to two rollbacks.
                initRetryCount.set(0);
            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
                lastException = e;
                errorCode = 198162;
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
                lastException = e;
                errorCode = 198144;
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
                lastException = e;
                errorCode = 198198;
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
                lastException = e;
                errorCode = 198180;
            }
            catch (Throwable e) {
                lastException = e;
                errorCode = 180000;
            }
        } else {
            return;
        }
        // Trace: the first failure finds the counter at 0, raises it to 1 and rolls back; if the
        // reloaded base jar also fails, 1 becomes 2 with a second rollback; a third failure skips
        // this branch.
        if (errorCode > 0 && initRetryCount.get() < 2) {
            ClientLogger.clientLog("PLG", "init cl fail , times = %s, exception = %s",
                    initRetryCount.get(), lastException == null ? "empty" : Log.getStackTraceString(lastException));
            initRetryCount.incrementAndGet();
            // Reported before the rollback, whose own load resets errorCode and lastException.
            ReportManager.getDefault().startReport(appContext, errorCode, getDiagnosticInfo(lastException));
            autoRollback();
        } else {
            ClientLogger.clientLog("PLG", "init cl success");
        }
    }

    // 将dex文件拷贝到指定路径下
    private boolean copyPluginFile() {
        ClientLogger.clientLog("PLG", "copy enter");
        File jarFile = new File(pluginJarPath);
        if (!jarFile.getParentFile().exists()) {
            jarFile.getParentFile().mkdirs();
        }
        if (!jarFile.exists()) {
            boolean copyJarFileSuccess = false;
            IOException jarIoException = null;
            try {
                jarFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                ClientLogger.clientLog("PLG", "exception app_dex create fail = %s", Log.getStackTraceString(e));
                ReportManager.getDefault().startReport(appContext, 180054, getDiagnosticInfo(e));
                return false;
            }
            // 这里移动plugin文件到pi目录，增加重试机制，尝试多次
            for (int retry = 1; retry <= copyRetryCount; retry++) {
                try {
                    copyJarFileSuccess = PluginFileUtils.copyPluginToFile(appContext, ClientGlobalConfig.getInstance().getRunPluginFileName(), jarFile);
                } catch (IOException e) {
                    jarIoException = e;
                    jarIoException.printStackTrace();
                    ClientLogger.clientLog("PLG", "copy fail = %s", Log.getStackTraceString(jarIoException));
                }

                ClientLogger.clientLog("PLG", "copy result = %s, times = %s", copyJarFileSuccess, retry);
                if (copyJarFileSuccess) {
                    break;
                }
            }
            if (!copyJarFileSuccess) {
                ClientLogger.clientLog("PLG", "copy fail");
                ReportManager.getDefault().startReport(appContext, 180018,
                        getDiagnosticInfo(jarIoException));
                // Without this delete, the exists check above would skip copying on the next call
                // and load the empty or partial file.
                if (jarFile.exists()) {
                    jarFile.delete();
                }
                return false;
            } else {
                ClientLogger.clientLog("PLG", "copy success");
                // Records the freshly copied jar so the global config points at it.
                setPluginJarDir(jarFile);
            }

        } else {
            ClientLogger.clientLog("PLG", "copy end");
        }

        return true;
    }

    /**
     * Stores the jar in ClientGlobalConfig and, when a plugin is already current, asks it to
     * validate and release its so files; with no current plugin only the config changes.
     * Exceptions from the plugin are logged and swallowed.
     */
    private void setPluginJarDir(File dexFile) {
        ClientLogger.i("PLG", "setPluginJarDir enter dexFile= " + (dexFile != null ? dexFile.getAbsolutePath() : "no exists"));
        ClientGlobalConfig.getInstance().setPluginJarDir(appContext, dexFile);
        if (currentAdPlugin != null) {
            try {
                currentAdPlugin.validateAndReleaseSo(appContext, true);
            } catch (Exception e) {
                ClientLogger.i("PLG", "setPluginJarDir Exception= " + Log.getStackTraceString(e));
            }
        }
        ClientLogger.i("PLG", "setPluginJarDir end this.adPlugin= " + currentAdPlugin);
    }

    /**
     * A cached instance is returned in both modes. In tools mode the class is resolved with
     * Class.forName and null is returned on failure; in plugin mode a failure yields an
     * AdPluginDefaultImpl carrying the reason instead of null.
     */
    public AdPlugin getAdPlugin() {
        ClientLogger.clientLog("PLG", "load plg enter , plgMode = %s, sdkTools = %s", pluginMode, useSdkTools);
        if (!pluginMode || useSdkTools) {
            if (this.currentAdPlugin != null) {
                return this.currentAdPlugin;
            }
            if (adPlugin != null) {
                this.currentAdPlugin = adPlugin;
                return this.currentAdPlugin;
            }
            AdPlugin currPlugin = null;
            try {
                // Class.forName resolves through PluginManager's own loader, not
                // pluginClassLoader.
                Class plgCls = Class.forName(pluginClassName);
                adPlugin = (AdPlugin) plgCls.getDeclaredMethod("getInstance").invoke(plgCls);
                currentAdPlugin = adPlugin;
                currPlugin = this.currentAdPlugin;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                lastException = e;
                errorCode = 198288;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                lastException = e;
                errorCode = 198270;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                lastException = e;
                errorCode = 198324;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                lastException = e;
                errorCode = 198306;
            } catch (Throwable e) {
                lastException = e;
                ClientLogger.i("PLG", "exception while init class" + e.getMessage());
                errorCode = 198342;
            }
            // Null when any exception was caught above.
            return currPlugin;
        }
        //使用插件方式来执行
        if (this.currentAdPlugin != null) {
            return this.currentAdPlugin;
        }
        if (adPlugin != null) {
            this.currentAdPlugin = adPlugin;
            return this.currentAdPlugin;
        }
        // No loader means loadPlugin returned early on a missing path or failed copy; the
        // placeholder is not cached, so each call reports again.
        if (pluginClassLoader == null) {
            ReportManager.getDefault().startReport(appContext, 198234);
            AdPlugin adPlugin = new AdPluginDefaultImpl("ClassLoader NotFound");
            return adPlugin;
        }
        // The loader exists but instantiation failed, so the placeholder message is built from
        // errorCode and lastException of that failure.
        if (currentAdPlugin == null) {
            AdPlugin adPlugin;
            if (lastException != null) {
                adPlugin = new AdPluginDefaultImpl("code = " + errorCode + " message = " + lastException.getMessage());
            } else {
                adPlugin = new AdPluginDefaultImpl("adPlugin == null");
            }
            return adPlugin;
        }
        ClientLogger.clientLog("PLG", "load plg success ");
        return currentAdPlugin;
    }

    /**
     * Records sdkVersion as the plugin version, deletes plugin files under the home directory,
     * restores base paths via initDirs and loads again, which copies the base jar if it was
     * removed. loadPlugin may call back here on failure, bounded by initRetryCount.
     */
    private void autoRollback() {
        ClientLogger.clientLog("PLG", "auto rb plg enter");
        UpdateManager.getDefault().saveLastPluginVersionCode(appContext, sdkVersion);
        PluginFileUtils.deletePluginFiles(pluginHomeDir, true);
        initDirs();
        loadPlugin();
        // Re-read after loading so pluginVersion reflects the stored value rather than the
        // abandoned version.
        pluginVersion = UpdateManager.getDefault().getLastPluginVersionCode(appContext);
        ClientLogger.clientLog("PLG", "last plg version = %s", pluginVersion);
    }

    /**
     * Loads the base jar in the SDK-version home directory through a new class loader, makes that
     * instance current and initializes it on the main thread via reloadPlugin with update 1;
     * pluginClassLoader and adPlugin keep their earlier values. If loading fails the exception is
     * only logged and the stored version is not reset.
     */
    public void externalAutoRollback() {
        ClientLogger.clientLog("PLG", "externalAutoRollbackPlugin enter  ");
        String runPluginFileName = ClientGlobalConfig.getInstance().getRunPluginFileName();
        File pluginHomeDir = ClientGlobalConfig.getInstance().getPluginHomeDirWithSdkVersion(appContext);
        File jarFile = new File(pluginHomeDir, runPluginFileName);
        try {
            Class pluginTmpClass;
            AdPlugin adPluginTemp;
            File dexInternalStoragePath = new File(jarFile.getParent(), "dex");
            if (!dexInternalStoragePath.exists()) {
                dexInternalStoragePath.mkdirs();
            }
            DexClassLoader classLoader = new DexClassLoader(jarFile.getPath(), dexInternalStoragePath.getAbsolutePath(), null, PluginManager.class.getClassLoader());
            pluginTmpClass = classLoader.loadClass(pluginClassName);
            adPluginTemp = (AdPlugin) pluginTmpClass.getDeclaredMethod("getInstance").invoke(pluginTmpClass);
            // Made current before reloadPlugin so setPluginJarDir asks this new instance to
            // release its so files.
            currentAdPlugin = adPluginTemp;
            reloadPlugin(jarFile, adPluginTemp, 1);
            UpdateManager.getDefault().saveLastPluginVersionCode(appContext, sdkVersion);
            pluginVersion = UpdateManager.getDefault().getLastPluginVersionCode(appContext);
            ClientLogger.i("PLG", "externalAutoRollbackPlugin pluginVersion = " + pluginVersion);
        } catch (Exception e) {
            ClientLogger.i("PLG", "externalAutoRollbackPlugin Exception = " + Log.getStackTraceString(e));
        }
    }

    /**
     * True once a DexClassLoader was built, even if the plugin class then failed to load.
     */
    public boolean isPluginLoaded() {
        return pluginClassLoader != null;
    }

    public DexClassLoader getPluginClassLoader() {
        return pluginClassLoader;
    }

    /**
     * SDK 开发调试模式：从 tools 或 demo 包加载插件代码，并设置 so 目录
     */
    private void loadDebugTools() {
        ClientLogger.i("PLG", "-- debug mode -- ");
        try {
            pluginClassLoader = SdkToolsLoader.createDexClassLoader(appContext, dexOutputDir.getAbsolutePath());

            if (pluginClassLoader != null && pluginJarPath != null && dexOutputDir != null) {

                String abi = PluginFileUtils.getAbi(appContext, PluginManager.class.getClassLoader());
                File soDir = PluginFileUtils.extractSoDir(SdkToolsLoader.getToolsSourceDir(), pluginHomeDir.getAbsolutePath(), abi);
                ClientLogger.i("PLG", "SdkTools soDir= " + (soDir != null ? soDir.getPath() : null));
                // With no so folder for this ABI in the tools package, the base jar is copied
                // instead; copyPluginFile records it via setPluginJarDir only if it had to copy.
                if (soDir == null) {
                    copyPluginFile();
                } else {
                    ClientGlobalConfig.getInstance().setPluginSoDir(appContext, soDir);
                }
            }

        } catch (Exception e) {
            ClientLogger.i("PLG", "loadSdkTools Exception = " + e.getMessage());
        }
    }

    /**
     * update 1 posts plugin init to the main thread and makes the plugin current only if init
     * succeeds, otherwise falls back to adPlugin; any other value only records the jar. Returns
     * before init runs.
     */
    public void reloadPlugin(File dexFile, final AdPlugin plugin, int update) {
        ClientLogger.clientLog("PLG", "reload enter , update = %s", update);
        try {
            setPluginJarDir(dexFile);
            if (1 == update) {
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The two-argument init is used only when a configuration was supplied
                            // through getInstance.
                            if (sdkConfiguration == null) {
                                plugin.init(appContext);
                            } else {
                                plugin.init(appContext, sdkConfiguration);
                            }
                            currentAdPlugin = plugin;
                        } catch (Exception e) {
                            e.printStackTrace();
                            ClientLogger.clientLog("PLG", "reload adPlugin init exception = " + Log.getStackTraceString(e));
                            currentAdPlugin = adPlugin;
                        }
                    }
                });
            }
        } catch (Exception e) {
            ClientLogger.clientLog("PLG", "reload Exception = %s", Log.getStackTraceString(e));
            currentAdPlugin = adPlugin;
        }
    }

    private String getDiagnosticInfo() {
        return buildDiagnosticInfo(null, null);
    }

    private String getDiagnosticInfo(Throwable throwable) {
        return buildDiagnosticInfo(null, throwable);
    }

    /**
     * Builds comma-separated path, existence and version facts, e.g. "pluginJarPath
     * null,dexOutputDir exists = true , path = /h/dex,...,sdkVersion = 30,pluginVersion = 32,"
     * followed by the stack trace when a throwable is given.
     */
    private String buildDiagnosticInfo(String extraMessage, Throwable throwable) {
        StringBuilder baseDiagnosticInfo = new StringBuilder();
        if (pluginJarPath == null) {
            baseDiagnosticInfo.append("pluginJarPath null");
        } else {
            File pluginJarFile = new File(pluginJarPath);
            baseDiagnosticInfo.append("pluginJarPath exists = ").append(pluginJarFile.exists()).append(" , path = ").append(pluginJarFile.getAbsolutePath());
        }
        baseDiagnosticInfo.append(",");
        if (dexOutputDir == null) {
            baseDiagnosticInfo.append("dexOutputDir null");
        } else {
            baseDiagnosticInfo.append("dexOutputDir exists = ").append(dexOutputDir.exists()).append(" , path = ").append(dexOutputDir.getAbsolutePath());
        }
        baseDiagnosticInfo.append(",");
        if (pluginHomeDir == null) {
            baseDiagnosticInfo.append("homeDir null");
        } else {
            baseDiagnosticInfo.append("homeDir exists = ").append(pluginHomeDir.exists()).append(" , path = " + pluginHomeDir.getAbsolutePath());
        }
        baseDiagnosticInfo.append(",");
        baseDiagnosticInfo.append("sdkVersion = ").append(sdkVersion);
        baseDiagnosticInfo.append(",");
        baseDiagnosticInfo.append("pluginVersion = ").append(pluginVersion);
        baseDiagnosticInfo.append(",");
        if (throwable != null) {
            baseDiagnosticInfo.append("exp = ").append(Log.getStackTraceString(throwable));
        }
        if (!TextUtils.isEmpty(extraMessage)) {
            baseDiagnosticInfo.append("extMessage = ").append(extraMessage);
        }
        return baseDiagnosticInfo.toString();
    }
}
