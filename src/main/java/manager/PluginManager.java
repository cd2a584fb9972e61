package manager;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.mimetec.app.global.Global;

import java.io.File;

/**
 * The app's plugins: each is an apk named after it in the app's plugin folder.
 */
public class PluginManager {
    private static final PluginManager instance = new PluginManager();

    public static PluginManager getInstance() {
        return instance;
    }

    /** The version code of the installed plugin of that name, or 0 when none is installed. */
    public int getPluginVersion(String name) {
        Context context = Global.getGlobalContext();
        // For example, name "foo" is read from foo.apk in the plugins folder.
        File apk = new File(context.getDir("plugins", Context.MODE_PRIVATE), name + ".apk");
        // A file that isn't a readable apk gives 0, the same as no plugin.
        PackageInfo info = apk.isFile() ? context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0) : null;
        return info == null ? 0 : info.versionCode;
    }
}
