/*
 * Contract for a banner ad: listeners, loading, interval setting and teardown.
 */
package ads;

public interface AdBanner {
    void setActionListener(AdEventListener adListener);
    void setSubActionListener(AdEventListener exListener);
    void load(AdBase adModel);
    void setInterval(int interval);
    void destroy();
}
