/*
 * Records where a touch on an ad view ended and reports it as pixel coordinates or as ratios of
 * the host's bounds. onTouchEvent hands each DOWN to the subclass's onTouch, passes every event of
 * an active gesture through the shared GestureProcessor, and on UP saves the point and ends the
 * gesture. The fields lastPoint, gesture and host are shared by all methods. onViewClick sets the
 * host's current view, and onSkip later uses that view to unregister.
 */
package ads;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.pexin.family.core.TouchEventWrapper;

import java.math.BigDecimal;

public abstract class AbstractTouchTracker implements SplashActionCallback, ViewDispatcher {
    public TouchPoint lastPoint;
    public ClickInfo gesture;
    public FrequencyLimiter gestureListener;
    public ClickableViewFinder host;
    public int eventHandled = 0;
    public int width, height;
    public int flag = 0;

    @Override
    public void onSkip() {
        if (host != null) {
            ViewEventRegistry.getInstance().unregister(host.currentView.view.getRootView(), this);
        }
    }

    public abstract boolean onTouch(MotionEvent ev);

    /**
     * onTouch runs before the gesture check, so a subclass can set gesture on a DOWN and have it
     * tracked from that same event. On UP, host must be non-null because its bounds are read.
     * Clearing gesture means the next sequence needs a new DOWN before any tracking.
     */
    public void onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onTouch(ev);
        }

        if (gesture != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                gesture.tag = new TouchEventWrapper(gesture.view, ev);
            }
            if (gesture.tag != null) {
                if (GestureProcessor.instance == null) {
                    GestureProcessor.instance = new GestureProcessor();
                }
                // Each result replaces the tag, so a null return stops tracking until the next
                // DOWN builds a new wrapper.
                gesture.tag = GestureProcessor.instance.track(gesture.tag, ev, gesture.index);
            }
            eventHandled = 1;
        }

        if (ev.getAction() == MotionEvent.ACTION_UP)
            lastPoint = new TouchPoint(ev.getX(), ev.getY(), host.getBounds());

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            gesture = null;
        }
    }

    public int getX() {
        // The cast truncates toward zero: 12.9 becomes 12.
        return lastPoint != null ? (int) lastPoint.touchX : 0;
    }

    public int getY() {
        return lastPoint != null ? (int) lastPoint.touchY : 0;
    }

    /**
     * Gives the touch offset as a share of the width, rounded half-up to 4 places: touchX 150 with
     * left 100 and width 200 gives 0.25, and 1/3 gives 0.3333. A zero width returns 0 and never
     * divides.
     */
    public double getXRatio() {
        if (lastPoint != null && lastPoint.bounds != null && lastPoint.bounds.width() > 0) {
            double r = Math.abs(lastPoint.touchX - lastPoint.bounds.left) / lastPoint.bounds.width();
            BigDecimal bg = new BigDecimal(r);
            return bg.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            return 0;
        }
    }

    public double getYRatio() {
        if (lastPoint != null && lastPoint.bounds != null && lastPoint.bounds.height() > 0) {
            double r = Math.abs(lastPoint.touchY - lastPoint.bounds.top) / lastPoint.bounds.height();
            BigDecimal bg = new BigDecimal(r);
            return bg.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            return 0;
        }
    }


    @Override
    public void onViewClick(View v) {
        // onSkip reads this wrapper to find the root view it unregisters from.
        if (host != null)
            host.currentView = new ViewWrapper(v);
    }
}
