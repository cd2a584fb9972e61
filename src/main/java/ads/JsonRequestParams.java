/*
 * Returns the collected JSON parameters as they are, without adding the device info entry.
 */
package ads;

import android.content.Context;

import org.json.JSONObject;

public class JsonRequestParams extends RequestParams{
    @Override
    public JSONObject getJsonParams(Context lpContext) {
        return jsonParams;
    }
}
