/*
 * Polls once a second whether a view is visible on screen and tells a listener only when that
 * state changes. CheckHandler handles message 100 by testing the area check, the screen-on flag
 * and the window-focus flag. It records the result in visible, reports a change, and sends message
 * 100 again after 1000 ms. Setting stopped ends the loop, because a handled message then sends no
 * new one.
 */
package ads;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

public class VisibilityChecker {
    public CheckHandler handler;
    public View target;
    public ViewChecker areaChecker;
    public VisibilityListener listener;
    public boolean stopped = false;
    public boolean visible = false;
    public boolean screenOn = true;
    public boolean windowFocused = true;

    public void onStateChanged(boolean isVisible) {
    }

    public static class CheckHandler extends Handler {
        /**
         * The weak reference lets the checker be collected while messages are still queued; after
         * that, a message does nothing and the loop ends.
         */
        public WeakReference<VisibilityChecker> owner;

        public CheckHandler(VisibilityChecker vc) {
            owner = new WeakReference<>(vc);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != owner) {
                VisibilityChecker vc = owner.get();
                if (null != vc && null != vc.target) {
                    SdkUtils.logError(LogBuilder.buildLog("AUTOCHECKER handle message ===>")
                            .append(vc.stopped).append(" what==>").append(msg.what)
                            .append(" view==>").append(vc.target)
                            .append(" isvisible=>").append(vc.visible)
                            .append(" isScreenOn==>").append(vc.screenOn)
                            .append(" window=>").append(vc.windowFocused)
                            .toString());
                    if (!vc.stopped && msg.what == 100) {
                        // All three conditions must hold to count as visible; any one failing
                        // counts as hidden.
                        if (vc.areaChecker.checkVisible(vc.target) && vc.screenOn && vc.windowFocused) {
                            // Only a transition calls the listener, so a view that stays visible
                            // reports true once, not every second.
                            if(!vc.visible){
                                vc.visible = true;
                                if (null != vc.listener) {
                                    vc.listener.onVisibilityChanged(true);
                                }
                            }
                        } else {
                            if(vc.visible){
                                vc.visible = false;
                                if (null != vc.listener) {
                                    vc.listener.onVisibilityChanged(false);
                                }
                            }
                        }
                        // check again in one second
                        vc.handler.sendEmptyMessageDelayed(100, 1000L);
                    }
                }
            }
        }
    }

    /**
     * The no-argument Handler constructor uses the calling thread's looper, so this must be
     * constructed on a thread that has one.
     */
    public VisibilityChecker(View target, VisibilityListener listener) {
        this.target = target;
        this.listener = listener;
        this.areaChecker = new ViewChecker();
        this.handler = new CheckHandler(this);
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
