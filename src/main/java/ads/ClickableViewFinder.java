package ads;

import android.graphics.Rect;
import android.view.View;

/**
 * Finds the view that a touch lands on, within the bounds computed last.
 */
public abstract class ClickableViewFinder {
    public ViewWrapper currentView;

    /**
     * Filled from computeBounds; SdkUtils.isPointInRect counts every touch as a miss while this is
     * null.
     */
    public Rect bounds;

    public abstract Rect computeBounds();

    public abstract View findClickView(TouchPoint tp);
}
