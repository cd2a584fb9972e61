/*
 * Keeps one video player playing at a time: among the players that report playing, the one with
 * the smallest distance. addPlayer registers a player and starts a 1-second polling loop on the
 * handler. Each tick regroups the players into nearbyItems (playing) and farItems (not playing)
 * and sorts the playing ones by distance. It then pauses the old current player and plays the new
 * one when they differ. removePlayer drops a player and pauses it if it was current.
 */
package ads;

import android.os.Handler;
import android.os.Message;

import com.pexin.family.sd.ps.vid.MoveeAdVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class DistanceTracker implements MoveeAdVideoPlayer.Updater {
    public static DistanceTracker instance;
    /**
     * The player last told to play, or null when no player reports playing.
     */
    public VideoPlayer currentItem;
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: A playing at distance 30, B playing at 10, C paused. nearbyItems becomes
            // [B, A] and farItems becomes [C], so B plays and A is paused if it was current.
            if (msg.what == 103) {
                // Both lists are merged and cleared first, so a player moves between groups as its
                // playing state changes from tick to tick.
                List videoPlayers = new ArrayList();
                videoPlayers.addAll(DistanceTracker.this.nearbyItems);
                videoPlayers.addAll(DistanceTracker.this.farItems);
                DistanceTracker.this.nearbyItems.clear();
                DistanceTracker.this.farItems.clear();
                for (int i = 0; i < videoPlayers.size(); i++) {
                    VideoPlayer player = (VideoPlayer) videoPlayers.get(i);
                    if (player.isPlaying()) {
                        DistanceTracker.this.nearbyItems.add(player);
                    } else {
                        DistanceTracker.this.farItems.add(player);
                    }
                }
                // Exchange sort in ascending distance, so index 0 holds the nearest playing
                // player.
                for (int i2 = 0; i2 < DistanceTracker.this.nearbyItems.size(); i2++) {
                    for (int j = i2 + 1; j < DistanceTracker.this.nearbyItems.size(); j++) {
                        if (((VideoPlayer) DistanceTracker.this.nearbyItems.get(i2)).getDistance() > ((VideoPlayer) DistanceTracker.this.nearbyItems.get(j)).getDistance()) {
                            VideoPlayer vp = (VideoPlayer) DistanceTracker.this.nearbyItems.get(i2);
                            DistanceTracker.this.nearbyItems.set(i2, DistanceTracker.this.nearbyItems.get(j));
                            DistanceTracker.this.nearbyItems.set(j, vp);
                        }
                    }
                }
                if (DistanceTracker.this.nearbyItems.size() > 0) {
                    // Nothing is paused or restarted while the nearest playing player stays the
                    // same.
                    if (DistanceTracker.this.currentItem != DistanceTracker.this.nearbyItems.get(0)) {
                        if (DistanceTracker.this.currentItem != null) {
                            DistanceTracker.this.currentItem.pause();
                        }
                        DistanceTracker.this.currentItem = (VideoPlayer) DistanceTracker.this.nearbyItems.get(0);
                        if (DistanceTracker.this.currentItem != null) {
                            DistanceTracker.this.currentItem.play();
                        }
                    }
                } else {
                    if (DistanceTracker.this.currentItem != null) {
                        DistanceTracker.this.currentItem.pause();
                    }
                    DistanceTracker.this.currentItem = null;
                }
                // Re-posts itself every 1000 ms, so once started the loop keeps running even after
                // all players are removed.
                DistanceTracker.this.handler.sendEmptyMessageDelayed(103, 1000);
            }
        }
    };
    public List<VideoPlayer> nearbyItems = new ArrayList();
    public List<VideoPlayer> farItems = new ArrayList();

    /**
     * The player is first placed with the non-playing group; the next tick puts it where it
     * belongs. The hasMessages check prevents starting a second loop.
     */
    public void addPlayer(VideoPlayer videoPlayer) {
        videoPlayer.setUpdater(this);
        this.farItems.add(videoPlayer);
        if (!this.handler.hasMessages(103)) {
            this.handler.sendEmptyMessageDelayed(103, 1000);
        }
    }

    public void removePlayer(VideoPlayer videoPlayer) {
        // Pausing here keeps a removed player from staying active; the next tick picks a new
        // current player.
        if (this.currentItem == videoPlayer) {
            this.currentItem.pause();
            this.currentItem = null;
        }
        this.nearbyItems.remove(videoPlayer);
        this.farItems.remove(videoPlayer);
    }
}
