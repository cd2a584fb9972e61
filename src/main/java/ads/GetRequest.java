/*
 * HTTP GET request whose URL is fixed at construction and returned unchanged by getUrl.
 */
package ads;

public class GetRequest extends HttpRequest {
    public String url;

    public GetRequest(String url) {
        this.method = "GET";
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
