package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerControllerTest {
    private final List<String> heard = new ArrayList<>();
    private MediaPlayerController controller;

    @Before
    public void setUp() {
        Uri uri = Uri.parse("file:///video.mp4");
        // The shadow player only plays sources registered here: a 30000 ms clip that prepares
        // without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        controller = new MediaPlayerController();
        controller.context = RuntimeEnvironment.getApplication();
        controller.videoUri = uri;
        controller.listener = new PlayerListener() {
            public void handleSeekCompleted() { heard.add("seek"); }
            public void handleCompleted() { heard.add("completed"); }
            public void handleBufferUpdate(int percent) { heard.add("buffer " + percent); }
            public void handleError() { heard.add("error"); }
        };
    }

    @Test
    public void playsToTheEndThenReleasesFromTheStart() {
        controller.ensurePlayer();
        // ensurePlayer leaves state 5; only after the main looper runs is the state 3 with
        // playback started.
        assertEquals(5, controller.state);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, controller.state);
        assertEquals(true, controller.player.isPlaying());

        // Running 31 s passes the 30 s end of the clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(List.of("completed"), heard);
        // After completion the player is gone and the position starts again at 0.
        assertEquals(9, controller.state);
        assertNull(controller.player);
        assertEquals(0, controller.savedPosition);
    }

    @Test
    public void releaseBeforeTheLastSecondKeepsThePosition() {
        controller.ensurePlayer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Releasing 10 s into the clip keeps 10000 ms for the next start, while the released
        // controller reports 0.
        controller.handleOperation(9);
        assertEquals(10000, controller.savedPosition);
        assertEquals(0, controller.getCurrentPosition());
    }

    @Test
    public void errorTellsTheListenerAndANewPlayRequestStartsAgain() {
        controller.ensurePlayer();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer failed = controller.player;
        // Fires the error callback as the player would.
        shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("error", heard.get(0));

        // A new play request after an error builds a new player instead of reusing the failed one.
        controller.handleOperation(3);
        assertNotSame(failed, controller.player);
        assertEquals(5, controller.state);
    }

    @Test
    public void bufferingEndResumesFromTheSavedPosition() {
        // Set before the player exists, so the resume seeks there once it is ready.
        controller.savedPosition = 12000;
        controller.ensurePlayer();
        shadowOf(Looper.getMainLooper()).idle();
        controller.handleOperation(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12000, controller.getCurrentPosition());
        assertEquals(List.of("seek"), heard);

        controller.savedPosition = 0;
        // With the position at 0, the seek is heard without running the looper.
        controller.handleOperation(11);
        assertEquals(List.of("seek", "seek"), heard);
    }
}
