/*
 * Decides whether the SDK should run plugin code from a separately installed tools or demo package
 * instead of the plugin jar, and builds the class loader for it. shouldUseTools checks that the
 * tools package is installed, signed like the host and has its is_open_dex_debug bool set; when
 * that flag is false it falls through to shouldUseDemo, which applies the same checks with
 * is_run_demo. Any package passing the install and signature checks stores its APK path in
 * toolsSourceDir, which createDexClassLoader and getToolsSourceDir read afterwards, so a check
 * must run first.
 */
package com.talmetec.sdk.client.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.talmetec.sdk.common.log.ClientLogger;

import dalvik.system.DexClassLoader;

/**
 * tools 开发工具加载器
 */
public class SdkToolsLoader {

    private static String toolsPackage = "com.talmetec.sdk.tools";
    private static String demoPackage = "com.adsdk.demo"; // demo 程序
    /**
     * Static state shared across calls: the last package passing the signature check writes its
     * APK path here, so the demo check can overwrite a tools path.
     */
    private static String toolsSourceDir;
    private static String resolvedPackageName = null;
    private static String fallbackPackage = null;

    /**
     * 检查是否安装了 tools 包并开启了 dex 调试
     */
    public static boolean shouldUseTools(Context context) {
        boolean useSdkTools = false;
        try {
            Resources resources = getResourcesForPackage(context, toolsPackage);
            if (resources != null) {
                PackageInfo packageInfo = getPackageInfoSafe(context, toolsPackage);
                // Only a package signed with the host app's certificate is taken.
                if (packageInfo != null && isSignedLikeHost(context, toolsPackage)) {
                    resolvedPackageName = packageInfo.packageName;
                    toolsSourceDir = packageInfo.applicationInfo.sourceDir;
                    // 获取 是否运行 tools 包中的代码
                    int boolId = resources.getIdentifier("is_open_dex_debug", "bool", toolsPackage);
                    if (boolId > 0) {
                        useSdkTools = resources.getBoolean(boolId);
                        if (useSdkTools) {
                            ClientLogger.i("SdkToolsLoader", "run tools ----");
                        } else {
                            useSdkTools = shouldUseDemo(context);
                            ClientLogger.i("SdkToolsLoader", "run demo ----");
                        }
                    }
                }
            }
        } catch (Exception e) {
            ClientLogger.i("SdkToolsLoader", "checkUseTools Exception = " + e.getMessage());
        }
        ClientLogger.i("SdkToolsLoader", "checkUseTools isReturn = " + useSdkTools);
        return useSdkTools;
    }

    /**
     * Returns true only when the demo package is installed, signed like the host and its
     * is_run_demo bool is true; it may still update toolsSourceDir when returning false.
     */
    public static boolean shouldUseDemo(Context context) {
        boolean useDemo = false;
        try {
            // 是否运行 Demo 包中的代码
            Resources resources = getResourcesForPackage(context, demoPackage);
            if (resources != null) {
                PackageInfo packageInfo = getPackageInfoSafe(context, demoPackage);
                if (packageInfo != null && isSignedLikeHost(context, demoPackage)) {
                    resolvedPackageName = packageInfo.packageName;
                    toolsSourceDir = packageInfo.applicationInfo.sourceDir;
                    int boolId = resources.getIdentifier("is_run_demo", "bool", demoPackage);
                    if (boolId > 0) {
                        useDemo = resources.getBoolean(boolId);
                        if (useDemo) {
                            return useDemo;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ClientLogger.i("SdkToolsLoader", "checkUseDome Exception = " + e.getMessage());
        }
        return false;
    }


    /**
     * checkSignatures gives SIGNATURE_MATCH only when both packages exist and share signing
     * certificates; every other result yields false.
     */
    private static boolean isSignedLikeHost(Context context, String packageName) {
        return context.getPackageManager().checkSignatures(context.getPackageName(), packageName)
                == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * Returns null when the package is not installed, since the lookup exception is swallowed.
     */
    public static Resources getResourcesForPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getResourcesForApplication(packageName);
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Null when the package is not installed or the lookup throws.
     */
    public static PackageInfo getPackageInfoSafe(Context context, String packageName) {
        try {
            return getPackageInfo(context, packageName, PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
        }
        return null;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) throws Exception {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * Loads from toolsSourceDir, so a check must have set it first; the parent loader lets classes
     * shared with the host resolve to the host's copies. Returns null when construction throws.
     */
    public static DexClassLoader createDexClassLoader(Context context, String dexOutputPath) {
        DexClassLoader dexClassLoader = null;
        try {
            ClientLogger.i("SdkToolsLoader", "getDexClassLoader -- packageCodePath = " + toolsSourceDir);
            dexClassLoader = new DexClassLoader(toolsSourceDir, dexOutputPath, null, SdkToolsLoader.class.getClassLoader());
            if (dexClassLoader != null) {
                ClientLogger.i("SdkToolsLoader", " ToolsOrDemo dexClassLoader get success ");
            } else {
                ClientLogger.i("SdkToolsLoader", "ToolsOrDemo dexClassLoader get fail ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ClientLogger.i("SdkToolsLoader", "ToolsOrDemo dexClassLoader = " + e.getMessage());
        }
        return dexClassLoader;
    }

    public static String getToolsSourceDir() {
        return toolsSourceDir;
    }
}
