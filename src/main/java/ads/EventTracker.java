/*
 * Keeps each tracked callback in items and starts it with the context; a null context or callback
 * is ignored entirely.
 */
package ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EventTracker  {
    public List<TitleBarCallback> items = new ArrayList();

    public void track(Context context, TitleBarCallback titleBarCallback) {
        if (context != null && titleBarCallback != null) {
            this.items.add(titleBarCallback);
            ((EventReporter) titleBarCallback).start(context);
        }
    }
}
