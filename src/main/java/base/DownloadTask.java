package base;

import android.os.Environment;

import com.mimetec.app.global.Global;

import java.io.File;

public class DownloadTask {

    /** The app's download folder, ending with a separator. */
    public static String getSavePath() {
        // Under the app's external files; callers append a file name directly.
        return Global.getGlobalContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator;
    }
}
