package com.talmetec.sdk.client.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the application and a shadow package manager, so the test can install
 * packages and change the host's signatures.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkToolsLoaderTest {

    @Test
    public void withoutToolsOrDemoItUsesNeither() {
        // Only the bare test application is installed here, so neither the tools nor the demo
        // package exists.
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(SdkToolsLoader.shouldUseTools(context));
        assertFalse(SdkToolsLoader.shouldUseDemo(context));
        assertNull(SdkToolsLoader.getToolsSourceDir());
        assertNull(SdkToolsLoader.getResourcesForPackage(context, "com.talmetec.sdk.tools"));
    }

    @Test
    public void packageLookUpsAnswerForAnInstalledPackage() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo demo = new PackageInfo();
        demo.packageName = "com.adsdk.demo";
        demo.applicationInfo = new ApplicationInfo();
        demo.applicationInfo.packageName = demo.packageName;
        demo.applicationInfo.sourceDir = "/data/app/demo.apk";
        // These bytes only need to differ from the host's signatures until the test copies them
        // onto the host.
        demo.signatures = new Signature[]{new Signature("0a0b")};
        shadowOf(context.getPackageManager()).installPackage(demo);

        assertEquals("com.adsdk.demo", SdkToolsLoader.getPackageInfoSafe(context, "com.adsdk.demo").packageName);
        // A package that is not installed gives null here rather than an exception.
        assertNull(SdkToolsLoader.getPackageInfoSafe(context, "com.talmetec.sdk.tools"));
        assertNotNull(SdkToolsLoader.getResourcesForPackage(context, "com.adsdk.demo"));

        // A demo package signed unlike the host app is not taken.
        assertFalse(SdkToolsLoader.shouldUseDemo(context));
        assertNull(SdkToolsLoader.getToolsSourceDir());

        // Signed like the host, its apk is the one found, but with no is_run_demo flag it is not run.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures = demo.signatures;
        assertFalse(SdkToolsLoader.shouldUseDemo(context));
        assertEquals("/data/app/demo.apk", SdkToolsLoader.getToolsSourceDir());
    }
}
