/*
 * Loads ads for one platform and type by sending a signed request, then turns the reply into the
 * loader's ad lists. startLoad builds a query and a JSON body and hands them to HttpExecutor. A
 * successful reply goes to parseResponse and a failed one to onLoadComplete. Both paths end by
 * marking the loader loaded and telling the callback at most once per path. The error field tells
 * the caller what went wrong.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;

import com.pexin.family.common.ContextStore;
import com.pexin.family.common.RequestEncoder;

import java.util.List;
import java.util.UUID;

public class BaseAdLoader extends AdLoaderBase {
    public BaseAdLoader(Context context, String type, AdLoadListener2 adLoadListener) {
        super(context, adLoadListener);
        this.timeout = 3000;
        this.type = type;
        ContextStore.setContext(this.context);
    }


    @Override
    public void startLoad(Object obj) {
        // When loaded is false, this call only clears finished and sends no request; a request is
        // made only once loaded is true.
        if (!loaded) {
            this.finished = false;
        } else {
            super.startLoad(obj);
            SdkUtils.logInfo(this.platformId + "BASE LOADER START----> time=>" + System.currentTimeMillis());

            final RequestParams requestParams = new RequestParams();
            // Each request carries a fresh random UUID as n and the current time in milliseconds
            // as ts, so no two queries are identical.
            String query = requestParams.addParam("n", String.valueOf(UUID.randomUUID())).addParam("p", platformId).addParam("t", type).addParam("ts", String.valueOf(System.currentTimeMillis())).buildQuery(this.context);

            String encoded = new RequestEncoder().encode(query);
            HttpExecutor executor = new HttpExecutor();
            // Callbacks run on whatever thread HttpExecutor uses; they reach back into the loader
            // through BaseAdLoader.this.
            executor.execute(encoded, requestParams.getJsonParams(this.context).toString(), new AdCallback() {
                @Override
                public void onSuccess(Object res) {
                    String response = (String) res;
                    SdkUtils.logInfo(BaseAdLoader.this.platformId + "BASE LOADER SUCCESS-->" + response + " time ==>" + System.currentTimeMillis());
                    BaseAdLoader.this.parseResponse(response);
                }

                @Override
                public void onFailure(Throwable error, int statusCode, String msg) {
                    SdkUtils.logInfo(BaseAdLoader.this.platformId + "BASE LOADER FAILED-->" + msg + " time ==>" + System.currentTimeMillis());
                    // A failed request leaves adList untouched and reports through error with the
                    // status code and message it received.
                    BaseAdLoader.this.error = new ErrorInfo(statusCode, msg);
                    BaseAdLoader.this.onLoadComplete();
                }
            });
        }
    }

    /**
     * The callback is skipped when finished is already set or no callback is registered; loaded is
     * set either way.
     */
    public final void onLoadComplete() {
        this.loaded = true;
        if (!(this.callback == null || this.finished)) {
            this.callback.onLoaded(this);
        }
    }

    public final void parseResponse(String data) {
        try {
            // An empty or null reply sets no error and adds no ads, but still falls through to
            // mark the loader loaded and notify the callback.
            if (!TextUtils.isEmpty(data)) {
                AdResponseParser adResponseParser = new AdResponseParser(SdkInitializer.getAppName(this.context));
                Context context = this.context;
                List parseAds = adResponseParser.parseAds(context, data);
                // A null parse result and an empty list both give error 1004, and only the message
                // tells them apart.
                if (parseAds == null) {
                    this.error = new ErrorInfo(1004, "SERVICE RESPONSE ERROR: FAKE CONTENT");
                } else if (parseAds.size() <= 0) {
                    this.error = new ErrorInfo(1004, "SERVICE RESPONSE ERROR: code:1 message:no ad");
                } else {
                    // Parsed ads go into both adCache and adList, so a reply with 3 ads adds 3
                    // entries to each.
                    this.adCache.addAll(parseAds);
                    this.adList.addAll(parseAds);
                }
            }
        } catch (Throwable e) {
            // Any throwable from parsing is turned into error 1004 carrying its message, so the
            // callback below still runs.
            this.error = new ErrorInfo(1004, LogBuilder.buildLog("SERVICE RESPONSE ERROR: ").append(e.getMessage()).toString());
        }
        this.loaded = true;
        if (!(this.callback == null || this.finished)) {
            this.callback.onLoaded(this);
        }
    }


    @Override
    public String getType() {
        return "mxad";
    }
}
