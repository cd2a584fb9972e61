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
    private static String toolsSourceDir;
    private static String resolvedPackageName = null;
    private static String fallbackPackage = null;

    /**
     * 检查是否安装了 tools 包并开启了 dex 调试
     */
    public static boolean shouldUseTools(Context context) {
        boolean usSdkTools = false;
        try {
            Resources resources = getResourcesForPackage(context, toolsPackage);
            if (resources != null) {
                PackageInfo pI = SdkToolsLoader.getPackageInfoSafe(context, toolsPackage);
                // Only a package signed with the host app's certificate is taken.
                if (pI != null && isSignedLikeHost(context, toolsPackage)) {
                    resolvedPackageName = pI.packageName;
                    toolsSourceDir = pI.applicationInfo.sourceDir;
                    // 获取 是否运行 tools 包中的代码
                    int drawableId = resources.getIdentifier("is_open_dex_debug", "bool", toolsPackage);
                    if (drawableId > 0) {
                        usSdkTools = resources.getBoolean(drawableId);
                        if (usSdkTools) {
                            ClientLogger.i("SdkToolsLoader", "run tools ----");
                        } else {
                            usSdkTools = shouldUseDemo(context);
                            ClientLogger.i("SdkToolsLoader", "run demo ----");
                        }
                    }
                }
            }
        } catch (Exception e) {
            ClientLogger.i("SdkToolsLoader", "checkUseTools Exception = " + e.getMessage());
        }
        ClientLogger.i("SdkToolsLoader", "checkUseTools isReturn = " + usSdkTools);
        return usSdkTools;
    }

    public static boolean shouldUseDemo(Context context) {
        boolean usDemoSdkTools = false;
        try {
            // 是否运行 Demo 包中的代码
            Resources resources = getResourcesForPackage(context, demoPackage);
            if (resources != null) {
                PackageInfo pI = SdkToolsLoader.getPackageInfoSafe(context, demoPackage);
                if (pI != null && isSignedLikeHost(context, demoPackage)) {
                    resolvedPackageName = pI.packageName;
                    toolsSourceDir = pI.applicationInfo.sourceDir;
                    int drawableId = resources.getIdentifier("is_run_demo", "bool", demoPackage);
                    if (drawableId > 0) {
                        usDemoSdkTools = resources.getBoolean(drawableId);
                        if (usDemoSdkTools) {
                            return usDemoSdkTools;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ClientLogger.i("SdkToolsLoader", "checkUseDome Exception = " + e.getMessage());
        }
        return false;
    }


    private static boolean isSignedLikeHost(Context context, String packageName) {
        return context.getPackageManager().checkSignatures(context.getPackageName(), packageName)
                == PackageManager.SIGNATURE_MATCH;
    }

    public static Resources getResourcesForPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            Resources resources = pm.getResourcesForApplication(packageName);
            return resources;
        } catch (Exception e) {
        }
        return null;
    }


    public static PackageInfo getPackageInfoSafe(Context context, String packageName) {
        try {
            PackageInfo pI = getPackageInfo2(context, packageName, PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            return pI;
        } catch (Exception e) {
        }
        return null;
    }

    public static PackageInfo getPackageInfo2(Context context, String packageName, int flags) throws Exception {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo pInfo = packageManager.getPackageInfo(packageName, flags);
            return pInfo;
        } catch (Exception e1) {
            throw e1;
        }
    }

    public static DexClassLoader createDexClassLoader(Context context, String dex_outputPath) {
        DexClassLoader dexClassLoader = null;
        try {
            ClientLogger.i("SdkToolsLoader", "getDexClassLoader -- packageCodePath = " + toolsSourceDir);
            dexClassLoader = new DexClassLoader(toolsSourceDir, dex_outputPath, null, SdkToolsLoader.class.getClassLoader());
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
