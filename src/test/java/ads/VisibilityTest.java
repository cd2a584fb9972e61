package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisibilityTest {
    private Activity activity;
    private View whole;
    private View quarter;

    /** A 100x200 view in full, and one of the same size clipped by its 100x50 parent. */
    @Before
    public void setUp() {
        // The Activity is made visible so its views get attached and laid out with real screen
        // bounds.
        activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout root = new FrameLayout(activity);
        whole = new View(activity);
        root.addView(whole, new FrameLayout.LayoutParams(100, 200));
        FrameLayout clip = new FrameLayout(activity);
        quarter = new View(activity);
        clip.addView(quarter, new FrameLayout.LayoutParams(100, 200));
        FrameLayout.LayoutParams clipParams = new FrameLayout.LayoutParams(100, 50);
        // A left margin of 200 keeps the clipped container clear of the 100-wide whole view, so
        // the two do not overlap.
        clipParams.leftMargin = 200;
        root.addView(clip, clipParams);
        activity.setContentView(root);
        // Layout runs on the main looper; idling it gives both views their bounds before any test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewCheckerQualifiesAMostlyVisibleView() {
        ViewChecker checker = new ViewChecker();
        assertTrue(checker.checkVisible(whole));
        assertEquals(0f, checker.hiddenRatio, 0f);

        assertFalse(checker.checkVisible(quarter));
        // Only 50 of the view's 200 rows show inside its parent, so 150 / 200 = 0.75 is hidden and
        // the check fails.
        assertEquals(0.75f, checker.hiddenRatio, 0.001f);

        whole.setVisibility(View.INVISIBLE);
        assertFalse(checker.checkVisible(whole));
        assertFalse(checker.checkVisible(null));
        // A view that was never attached has no visible area and counts as not visible.
        assertFalse(checker.checkVisible(new View(activity)));
    }

    @Test
    public void visibilityCheckerTellsEachChangeEverySecond() {
        List<Boolean> heard = new ArrayList<>();
        VisibilityChecker checker = new VisibilityChecker(whole, heard::add);
        // The checker is driven by messages to its handler; this first one makes it report the
        // current state.
        checker.handler.sendEmptyMessage(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), heard);

        // Three more seconds with nothing changed add no entry, because the listener hears only
        // changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of(true), heard);

        whole.setVisibility(View.GONE);
        // Within one second the next poll sees GONE and reports false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(true, false), heard);

        // Once stopped, later changes are no longer reported.
        checker.stopped = true;
        whole.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(true, false), heard);
    }

    @Test
    public void exposureTrackerComputesTheHiddenShare() {
        ExposureTracker tracker = new ExposureTracker();
        assertTrue(tracker.updateExposure(whole));
        assertEquals(0f, tracker.exposureRatio, 0f);
        Rect bounds = new Rect();
        whole.getGlobalVisibleRect(bounds);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // centerDistance is |centerX - screenWidth| + |centerY - screenHeight|; a view centred at
        // (50, 100) on a 360x640 screen gives 310 + 540 = 850.
        assertEquals(Math.abs(bounds.centerX() - screenWidth) + Math.abs(bounds.centerY() - screenHeight),
                tracker.centerDistance);

        assertFalse(tracker.updateExposure(quarter));
        assertEquals(0.75f, tracker.exposureRatio, 0.001f);
        // A view that fails the check gets the fixed distance 999999 instead of a computed one.
        assertEquals(999999, tracker.centerDistance);

        assertFalse(tracker.updateExposure(null));
        // A null view counts as fully hidden, with ratio 1.
        assertEquals(1f, tracker.exposureRatio, 0f);
    }

    @Test
    public void viewHitTargetFindsItsViewInsideItsBounds() {
        ViewHitTarget target = new ViewHitTarget(new ViewWrapper(whole));
        Rect bounds = target.computeBounds();
        // An offset of (50, 100) from the top-left corner is the middle of the 100x200 view; a
        // point 10 px past the right edge finds no view.
        assertSame(whole, target.findClickView(new TouchPoint(bounds.left + 50, bounds.top + 100)));
        assertNull(target.findClickView(new TouchPoint(bounds.right + 10, bounds.top + 100)));
    }
}
