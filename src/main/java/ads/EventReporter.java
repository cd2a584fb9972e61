/*
 * Sends one report for an ad event. report posts an encoded event record when the slot's type is
 * 2, then pings each tracking URL. The constructor sets neither eventType nor trackUrls, and
 * ExposureReporter fills both.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.pexin.family.common.ParamEncoder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class:EventReporter
 *
 * Function:数据上报帮助类
 */
public class EventReporter implements TitleBarCallback
{
    /** 广告事件类型 */
    public String eventType;

    /** 上报链接列表 */
    public List<String> trackUrls;

    /** 额外的上报参数，Json字符串格式 */
    public String extra;

    /** AdSlotInfo */
    public AdSlotInfo adSlot;

    /** 是否已经发送标识 */
    public boolean sent = false;

    /** client */
    public HttpExecutor client;

    /**
     * @param view 关联的view
     */
    public EventReporter(View view, AdSlotInfo info, String extra)
    {
        System.currentTimeMillis();
        this.adSlot = info;
        this.client = new HttpExecutor();
        this.extra = extra;
    }

    /**
     * 发送数据上报
     */
    public void report(Context context)
    {
        if (sent || client == null || context == null)
        {
            return;
        }
        // sent is set before any work, so a report that fails partway is never retried by the same
        // instance. adSlot must be non-null, since it is read without a check.
        sent = true;

        SdkUtils.logInfo(LogBuilder.buildLog("EVENT on =========================>").append(eventType).toString());

        String url = null;
        AdSlotInfo info = adSlot;

        // type为2时上报事件参数
        if (info.type == 2)
        {
            RequestParams params = new RequestParams();
            String type = this.eventType;
            String extra = this.extra;

            JSONObject json = null;
            if (!TextUtils.isEmpty(extra)) {
                try {
                    // Extra that is empty or is not valid JSON leaves json null, and that null is
                    // still passed to addJsonParam.
                    json = new JSONObject(extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            params.addParam("id", info.title)
                    .addParam("t", type)
                    .addParam("p", info.description)
                    .addParam("pid", info.posId)
                    .addParam("ts", String.valueOf(System.currentTimeMillis()))
                    .addParam("n", info.requestId)
                    .addParam("sid", info.sessionId)
                    .addJsonParam("m", json);
            String origin = params.buildQuery(context);
            ParamEncoder encoder = new ParamEncoder();
            // The query built from the parameters goes through ParamEncoder to form the post URL,
            // and the JSON form of the same parameters is the body; the response is ignored.
            url = encoder.encode(origin);

            String data = params.getJsonParams(context).toString();
            client.postData(url, data, new AdCallback<String>() {});
        }

        List<String> list = this.trackUrls;
        if (list != null && !list.isEmpty())
        {
            for (String trackUrl : list)
            {
                // Slots whose orientation is 2 send tracking URLs through sendRequest; all others
                // use sendTracking.
                if (info.orientation != 2)
                {
                    client.sendTracking(trackUrl, new AdCallback<Object>() {});
                    continue;
                }

                client.sendRequest(trackUrl, new AdCallback<Object>() {});
            }
        }
    }
}
