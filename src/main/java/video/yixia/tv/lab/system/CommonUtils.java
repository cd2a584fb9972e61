package video.yixia.tv.lab.system;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class CommonUtils {

    /** MD5 of the signing certificate of that package, or null where it can't be read. */
    public static String getSignature(Context context, String packageName) {
        return certificateDigest(context, packageName, "MD5");
    }

    /** SHA1 of the app's own signing certificate, or null where it can't be read. */
    public static String getCertificateSHA1Fingerprint(Context context) {
        return certificateDigest(context, context.getPackageName(), "SHA1");
    }

    private static String certificateDigest(Context context, String packageName, String algorithm) {
        try {
            // Only the first signing certificate is hashed.
            byte[] cert = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            return hex(MessageDigest.getInstance(algorithm).digest(cert));
        } catch (Exception e) {
            // Any failure, an unknown package included, gives null rather than an exception.
            return null;
        }
    }

    /** Upper-case hex, two digits a byte. */
    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Negative bytes print unsigned: -1 gives "FF" and 10 gives "0A"; an empty array gives
            // "".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static void copyWordsToClipboard(Context context, String words) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, words));
    }
}
