package ads;

import android.graphics.SurfaceTexture;

public interface MarkerInterface {
    void handleOperation(int type);

    int getCurrentPosition();

    void onSurfaceTextureDestroyed(SurfaceTexture surface);
}
