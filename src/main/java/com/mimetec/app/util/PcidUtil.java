package com.mimetec.app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import video.yixia.tv.lab.system.CommonUtils;

/**
 * Client ids derived from the device, the same at every start.
 */
public class PcidUtil {

    /** From the device's Android id. */
    public static String pcid(Context context) {
        // A null Android id hashes as the text "null".
        return md5(androidId(context));
    }

    /** From the Android id and the device model. */
    public static String pcid2(Context context) {
        // Joined without separators before hashing.
        return md5(androidId(context) + Build.MANUFACTURER + Build.MODEL);
    }

    /** From the device model and build alone, so it stays when the app's data is cleared. */
    public static String pcidForSdcard(Context context) {
        return md5(Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT);
    }

    private static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String md5(String text) {
        try {
            // Gives 32 upper-case hex digits.
            return CommonUtils.hex(MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
