/*
 * Fetches ads from the ad server over HTTP. startLoad resets state through AdLoaderBase, builds
 * parameters from a random request id, the platform id, the type and a timestamp, and posts them
 * as JSON. The response callback parses the body into ads or an error, sets loaded and notifies
 * the callback unless onFinish has already marked the load finished.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;

import com.pexin.family.core.UrlBuilder;

import java.util.List;
import java.util.UUID;

public class ApiAdLoader extends AdLoaderBase {
    public ApiAdLoader(Context context, String type, AdLoadListener2 callback) {
        super(context, callback);
        this.timeout = 3000;
        this.type = type;
    }

    @Override
    public void startLoad(Object object) {
        // A request is already in flight, so only the finished flag is reset and no second request
        // is sent; the pending response will still notify the callback.
        if (!loaded) {
            this.finished = false;

        } else {
            super.startLoad(object);

            // 开始加载广告
            SdkUtils.logInfo(this.platformId + "AP LOADER START----> time=>" + System.currentTimeMillis());

            RequestParams params = new RequestParams();

            params.addParam("n", String.valueOf(UUID.randomUUID()));
            params.addParam("p", platformId);
            params.addParam("t", type);
            params.addParam("ts", String.valueOf(System.currentTimeMillis()));

            String uri = params.buildQuery(context);
            UrlBuilder urlBuilder = new UrlBuilder();
            String requestUrl = urlBuilder.build(uri);

            SdkUtils.logInfo(this.platformId + "AP LOADER START---->" + requestUrl);

            new HttpExecutor().post(requestUrl, params.getJsonParams(context).toString(), new AdCallback() {
                @Override
                public void onSuccess(Object obj) {
                    final String body = (String) obj;

                    SdkUtils.logInfo(platformId + "AP LOADER SUCCESS-->" + body + " time ==>" + System.currentTimeMillis());

                    handleResponse(body);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    SdkUtils.logInfo(platformId + "AP LOADER FAILED-->" + strMsg + " time ==>" + System.currentTimeMillis());

                    error = new ErrorInfo(errorNo, strMsg);
                    // A failure also counts as loaded, so a later startLoad can send a new
                    // request.
                    loaded = true;

                    // The finished check drops results that arrive after onFinish has already run.
                    if (callback != null && !finished) {
                        callback.onLoaded(ApiAdLoader.this);
                    }
                }
            });
        }
    }

    public final void handleResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                AdResponseParser parser = new AdResponseParser(SdkInitializer.getAppName(context));
                List<AdBase> list = parser.parseAds(context, response);

                // A null list becomes error 1004 and an empty list error 1001; an empty body sets
                // no error at all, leaving error null with an empty cache.
                if (list == null) {
                    this.error = new ErrorInfo(1004, "SERVICE RESPONSE ERROR: FAKE CONTENT");
                } else if (list.size() > 0) {
                    adList.addAll(list);
                    adCache.addAll(list);
                } else {
                    this.error = new ErrorInfo(1001, "PITY! THERE IS NO AD...");
                }
            }
        } catch (Throwable th) {
            // Any exception while parsing becomes a 1004 error carrying its message, and the flow
            // still sets loaded and notifies below.
            this.error = new ErrorInfo(1004, "SERVICE RESPONSE ERROR: " + th.getMessage());
        }

        this.loaded = true;

        if (callback != null && !finished) {
            callback.onLoaded(this);
        }
    }

    @Override
    public String getType() {
        return "apiad";
    }
}
