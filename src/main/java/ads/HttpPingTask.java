/*
 * Sends a single HTTP request to a URL in the background and discards the response. doInBackground
 * needs a non-null Context as its first argument to build the user agent, and always returns null,
 * whether or not the request succeeded.
 */
package ads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * AsyncTask:HttpPingTask
 *
 * Function: http ping任务
 */
public class HttpPingTask extends AsyncTask<Context, Object, Object>
{
    /** 请求方法 */
    public String method = "get";

    /** 请求地址 */
    public String url = "";

    /**
     * Function: 构造函数,需要请求方法和请求地址
     */
    public HttpPingTask(String method, String url)
    {
        super();
        this.method = method;
        this.url = url;
    }

    @Override
    public Object doInBackground(Context... params)
    {
        if (params != null && params.length >= 1 && params[0] != null)
        {
            if (TextUtils.isEmpty(this.url))
            {
                return null;
            }

            Context context = params[0];

            HttpURLConnection conn = null;
            try
            {
                // 参数设置
                conn = (HttpURLConnection) new URL(url).openConnection();

                conn.setRequestProperty("user-agent", SdkUtils.getUserAgent(context));
                // The request method is always GET; a method of exactly "post" only enables
                // output, and nothing is written.
                conn.setRequestMethod("GET");

                if ("post".equals(method))
                {
                    conn.setDoOutput(true);
                }
                conn.setDoInput(true);

                // 不使用缓存
                conn.setUseCaches(false);

                // 关闭keep alive
                if (Integer.parseInt(Build.VERSION.SDK) < 8)
                {
                    // Keep-alive is turned off for the whole process, and only on platform levels
                    // below 8.
                    System.setProperty("http.keepAlive", "false");
                }

                // 连接
                conn.getResponseCode();
            }
            catch (Exception e)
            {
                // 连接异常时返回
                return null;
            }
            finally
            {
                // 结束释放连接
                if (conn != null)
                {
                    conn.disconnect();
                }
            }
        }

        return null;
    }
}
