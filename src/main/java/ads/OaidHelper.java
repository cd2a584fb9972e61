/*
 * Holds an identifier service object and its getOAID method, captured by reflection when a proxy
 * backed by OaidCallbackHandler is invoked. getOaid calls that method, and getOaidOrCache falls
 * back to the value stored in preferences. Each handler invocation also saves the current value
 * through SdkUtils.saveMsaValue.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OaidHelper {
    public static OaidHelper instance;
    public Context context;

    public Method oaidMethod;
    public Object oaidService;

    public class OaidCallbackHandler implements InvocationHandler {
        public OaidCallbackHandler(Object marker) {
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws NoSuchMethodException {
            // The service is taken from the second argument; with fewer arguments, any previously
            // captured service and method are kept.
            if (args.length > 1) {
                oaidService = args[1];
                oaidMethod = oaidService.getClass().getDeclaredMethod("getOAID");
            }

            SdkUtils.saveMsaValue(context, getOaid());

            return null;
        }
    }

    /**
     * Lazily creates one shared instance on first use.
     */
    public static OaidHelper getInstance() {
        if (instance == null) {
            instance = new OaidHelper();
        }

        return instance;
    }

    public String getOaid() {
        String oaid = "";

        // Returns an empty string until both the service and the method are captured, or when the
        // reflective call fails.
        if (oaidService != null && oaidMethod != null) {
            try {
                oaid = (String) oaidMethod.invoke(oaidService);
            } catch (Exception e) {
                e.printStackTrace();
                oaid = "";
            }
        }

        return oaid;
    }

    public String getOaidOrCache(Context context) {
        String oaid = getOaid();

        // The preferences fallback dereferences context, so callers must pass a non-null one.
        if (TextUtils.isEmpty(oaid)) {
            SharedPreferences prefs = context.getSharedPreferences("pxsd.sp", SdkUtils.getPrefsMode());

            oaid = prefs.getString("_msa", "");
        }

        return oaid;
    }
}
