/*
 * Base description of an HTTP request: method, timeouts in milliseconds, charset, JSON content
 * type, optional body and headers. Subclasses supply the URL.
 */
package ads;

import java.util.HashMap;

public abstract class HttpRequest {
    public String method = "GET";
    public String userAgent = "";
    public String body = "";
    public int connectTimeout = 5000;
    public int readTimeout = 10000;
    public String charset = "UTF-8";
    public String contentType = "application/json;charset=UTF-8";
    public byte[] bodyBytes = null;
    public HashMap<String, String> headers = new HashMap();

    /**
     * The user agent comes from the http.agent property, with characters outside printable ASCII
     * turned into escapes in the same way as DeviceInfo2.
     */
    public HttpRequest() {
        String ua = System.getProperty("http.agent");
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
    }

    abstract public String getUrl();

    /**
     * No-op hook; HttpTask passes in the request's start time in seconds.
     */
    public void setStartTime(long time) {
    }
}
