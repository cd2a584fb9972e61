/*
 * Callback that receives the loader once its ad request has completed or failed.
 */
package ads;

public interface AdLoadListener2 {
    void onLoaded(AdLoader data);
}
