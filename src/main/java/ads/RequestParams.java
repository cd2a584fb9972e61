/*
 * Collects request parameters in two forms: sorted key=value query pairs and a JSON object, with
 * device info added when the JSON is requested.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
    public List<String> params = new ArrayList<String>();
    public JSONObject jsonParams = new JSONObject();

    public String buildQuery(Context context) {

        // Sorting happens in place, so params stays sorted afterwards; for example, ["b=2","a=1"]
        // becomes "a=1&b=2".
        Collections.sort(params);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); ++i) {
            if (i != 0) {
                sb.append("&");
            }
            sb.append(params.get(i));
        }
        return sb.toString();
    }


    public RequestParams addParam(String key, final String value) {
        if (!TextUtils.isEmpty(value)) {
            // "sid" goes only into the JSON. Empty or null values are dropped from both forms, and
            // a repeated key adds a second query pair but overwrites the JSON value.
            if(!"sid".equals(key)) {
                params.add(key + "=" + value);
            }
            try {
                jsonParams.put(key, value);
            } catch (JSONException ignored) {
            }
        }
        return this;
    }

    public RequestParams addJsonParam(String key, JSONObject value) {
        if (value != null) {
            try {
                jsonParams.put(key, value);
            } catch (JSONException ignored) {
            }
        }
        return this;
    }

    public JSONObject getJsonParams(Context lpContext) {
        try {
            // Creates the DeviceInfo2 instance on first use and stores its result under "i",
            // replacing any earlier "i".
            if (DeviceInfo2.instance == null) {
                DeviceInfo2.instance = new DeviceInfo2(lpContext);
            }
            jsonParams.put("i", DeviceInfo2.instance.getDeviceInfo(lpContext));
        } catch (JSONException ignored) {
        }
        return jsonParams;
    }

}
