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
        if (loaded == false) {
            this.finished = false;

        } else {
            super.startLoad(object);

            // 开始加载广告
            SdkUtils.logInfo(this.response + "AP LOADER START----> time=>" + System.currentTimeMillis());

            String platformId = this.response;
            String adType = type;
            RequestParams params = new RequestParams();

            params.addParam("n", String.valueOf(UUID.randomUUID()));
            params.addParam("p", platformId);
            params.addParam("t", adType);
            params.addParam("ts", String.valueOf(System.currentTimeMillis()));

            String uri = params.buildQuery(context);
            UrlBuilder urlBuilder = new UrlBuilder();
            String requestUrl = urlBuilder.build(uri);

            SdkUtils.logInfo(this.response + "AP LOADER START---->" + requestUrl);

            new HttpExecutor().post(requestUrl, params.getJsonParams(context).toString(), new AdCallback() {
                @Override
                public void onSuccess(Object obj) {
                    final String obj2 = (String) obj;

                    SdkUtils.logInfo(response + "AP LOADER SUCCESS-->" + obj2 + " time ==>" + System.currentTimeMillis());

                    handleResponse(obj2);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    SdkUtils.logInfo(response + "AP LOADER FAILED-->" + strMsg + " time ==>" + System.currentTimeMillis());

                    error = new ErrorInfo(errorNo, strMsg);
                    loaded = true;

                    if (callback != null && finished != true) {
                        AdLoadListener2 cb = callback;

                        cb.onLoaded(ApiAdLoader.this);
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
            this.error = new ErrorInfo(1004, "SERVICE RESPONSE ERROR: " + th.getMessage());
        }

        this.loaded = true;

        if (callback != null && finished != true) {
            AdLoadListener2 cb = callback;

            cb.onLoaded(this);
        }
    }

    @Override
    public String getType() {
        return "apiad";
    }
}
