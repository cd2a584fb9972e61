/*
 * Declares player controls: operation by type code, current position, surface teardown.
 */
package ads;

import android.graphics.SurfaceTexture;

public interface PlayerControl {
    void handleOperation(int type);

    int getCurrentPosition();

    void onSurfaceTextureDestroyed(SurfaceTexture surface);
}
