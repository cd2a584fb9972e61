/*
 * Collects device, app, network and location data and packs it into a JSON object with short keys
 * for ad requests. toJson fills the public fields lazily. The device id, android id, MAC,
 * secondary identifier and carrier code are looked up only while empty or zero. Package info,
 * screen metrics, SDK fields, subscriber id and user agent are refreshed on every call. Lookups
 * that touch telephony run only when SdkConfig.phoneInfoEnabled is set, and their failures are
 * caught, leaving defaults or stored preference values in place.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pexin.family.core.SdkConfig;

import org.json.JSONObject;

public class DeviceInfo2 {
    public String model = android.os.Build.MODEL;
    public String manufacturer = android.os.Build.MANUFACTURER;
    public String sdkVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
    /**
     * Default kept when the read id is null or empty; a SecurityException and other failures each
     * store their own fallback value instead.
     */
    public String subscriberId = "none1103";
    public String deviceId = "";
    public String macAddress = "";
    public String screenSize = "";
    public String oaid = "";
    public String userAgent = "";
    public String packageName = "";
    public String latitude = "";
    public String longitude = "";
    public String carrierId = "";
    public int versionCode = 0;
    public int operatorType = 0;
    public String sdkCode = "";
    public String sdkName = "";
    public String oaid2 = "";
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int densityDpi = 0;
    public static DeviceInfo2 instance;

    /**
     * The constructor stores nothing; every instance field except the build values is filled by
     * toJson.
     */
    public DeviceInfo2(Context context) {
    }

    public JSONObject toJson(Context context) {
        // The device id is resolved once per instance. It tries the telephony id when allowed,
        // then the identifier from OaidHelper, then a value stored in preferences, and finally a
        // freshly generated key that is then stored.
        if (TextUtils.isEmpty(this.deviceId)) {

            String deviceId = "";

            if (SdkConfig.phoneInfoEnabled) {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                    deviceId = tm.getDeviceId();
                } catch (Exception ex) {
                }
            }

            if (TextUtils.isEmpty(deviceId)) {
                OaidHelper oaidHelper = OaidHelper.getInstance();
                String localDeviceId = oaidHelper.getOaidOrCache(context);

                if (TextUtils.isEmpty(localDeviceId)) {
                    try {
                        // 优先文件读取设备id
                        SharedPreferences prefs = null;
                        // A null context yields an empty id here, which forces the key generation
                        // below.
                        if (context == null) {
                            localDeviceId = "";
                        } else {
                            prefs = context.getSharedPreferences("pxsd.sp", SdkUtils.getPrefsMode());
                            localDeviceId = prefs.getString("_cim2", "");
                        }

                        // 如果文件没读取到，则生成新的
                        if (TextUtils.isEmpty(localDeviceId) || localDeviceId.length() < 12) {
                            localDeviceId = SdkUtils.getDeviceKey(context);

                            if (context != null) {
                                SharedPreferences.Editor editor = context.getSharedPreferences("pxsd.sp", SdkUtils.getPrefsMode()).edit();

                                editor.putString("_cim2", localDeviceId);
                                // commit writes synchronously, so the new id is persisted before
                                // toJson continues.
                                editor.commit();
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                deviceId = localDeviceId;
            }

            this.deviceId = deviceId;
        }

        if (TextUtils.isEmpty(oaid)) {
            oaid = SdkUtils.getAndroidId(context);
        }

        // Unlike the device id, the subscriber id is read again on every call while phone info is
        // enabled.
        if (SdkConfig.phoneInfoEnabled) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                try {
                    subscriberId = tm.getSubscriberId();

                    if (subscriberId == null || subscriberId.equals("")) {
                        subscriberId = "none1103";
                    }
                } catch (SecurityException e) {
                    subscriberId = "none1101";
                } catch (Exception e) {
                    subscriberId = "none1102";
                }
            } catch (Exception e) {
            }
        }

        // 判断运营商
        if (operatorType == 0) {
            int result = 0;

            if (SdkConfig.phoneInfoEnabled) {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                    String subscriberId = tm.getSubscriberId();

                    if (subscriberId != null) {
                        if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002") || subscriberId.startsWith("46007") || subscriberId.startsWith("46004")) {
                            result = 1;
                        } else if (subscriberId.startsWith("46001") || subscriberId.startsWith("46006") || subscriberId.startsWith("46009")) {
                            result = 3;
                        } else if (subscriberId.startsWith("46003") || subscriberId.startsWith("46005") || subscriberId.startsWith("46011")) {
                            result = 2;
                        } else {
                            result = 99;
                        }
                    }
                } catch (Exception ex) {
                    result = 0;
                }
            }

            operatorType = result;
        }

        try {
            // Reads the host app's own package info to report its version code and package name.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            String versionName = pinfo.versionName;

            versionCode = pinfo.versionCode;
            packageName = pinfo.packageName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (TextUtils.isEmpty(macAddress)) {
            macAddress = SdkUtils.getMacAddress(context);
        }

        if (TextUtils.isEmpty(oaid2)) {
            OaidHelper oaidHelper = OaidHelper.getInstance();

            oaid2 = oaidHelper.getOaidOrCache(context);
        }

        // System resources give display metrics without an activity; for example, a 1080 by 2340
        // display becomes screenSize 1080X2340.
        android.util.DisplayMetrics localDisplayMetrics = android.content.res.Resources.getSystem().getDisplayMetrics();

        screenWidth = localDisplayMetrics.widthPixels;
        screenHeight = localDisplayMetrics.heightPixels;
        densityDpi = localDisplayMetrics.densityDpi;
        screenSize = screenWidth + "X" + screenHeight;

        sdkCode = String.valueOf(SdkConfig.sdkCode);
        sdkName = SdkConfig.sdkName;

        // 补充UA数据
        String ua = "";

        // WebSettings.getDefaultUserAgent exists from API 17 on; older devices and failures fall
        // back to the http.agent system property.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                ua = android.webkit.WebSettings.getDefaultUserAgent(context);
            } catch (Exception ex) {
                ua = System.getProperty("http.agent");
            }
        } else {
            ua = System.getProperty("http.agent");
        }

        StringBuffer sb = new StringBuffer();
        int length = ua.length();
        
        for (int i = 0; i < length; i++) {
            char c = ua.charAt(i);
            if (c > 31 && c < 127)
                sb.append(c);
            else
                sb.append(String.format("\\u%04x", Integer.valueOf(c)));
        }
        userAgent = sb.toString();

        // Location is read from preferences only while either coordinate is empty; missing stored
        // values leave both as empty strings.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            latitude = context == null ? "" : context.getSharedPreferences("pxsd.sp", SdkUtils.getPrefsMode()).getString("_cla", "");
            longitude = context == null ? "" : context.getSharedPreferences("pxsd.sp", SdkUtils.getPrefsMode()).getString("_clg", "");
        }

        JSONObject ja = new JSONObject();

        try {
            // Short keys form the request payload; manufacturer is sent under both bd and man, and
            // the network type is read fresh here.
            ja.put("o", 1);
            ja.put("ov", sdkVersion);
            ja.put("ie", deviceId);
            ja.put("is", subscriberId); // IMSI
            ja.put("oi", oaid2); // ANDROID OAID
            ja.put("if", "");
            ja.put("aid", oaid);
            ja.put("h", screenHeight);
            ja.put("w", screenWidth);
            ja.put("dt", 1);
            ja.put("pp", densityDpi);
            ja.put("so", 0);
            ja.put("bd", manufacturer);
            ja.put("ci", carrierId);
            ja.put("ma", macAddress);
            ja.put("man", manufacturer);
            ja.put("mod", model);
            ja.put("dp", screenSize);
            ja.put("pn", packageName);
            ja.put("vc", versionCode);
            ja.put("ppn", sdkName);
            ja.put("pvc", sdkCode);
            ja.put("ns", SdkUtils.getNetworkType2(context));
            ja.put("co", operatorType);
            ja.put("ua", userAgent);
            ja.put("la", latitude);
            ja.put("ln", longitude);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ja;
    }

    @Override
    public String toString() {
        return "";
    }
}
