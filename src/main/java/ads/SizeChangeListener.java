/*
 * Receives a size change notice carrying the previous width and height.
 */
package ads;

public interface SizeChangeListener {
    public void onSizeChanged(int oldWidth, int oldHeight);
}
