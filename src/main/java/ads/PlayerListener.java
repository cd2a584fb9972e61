/*
 * Receives player callbacks for seek completion, playback end, buffering percent and errors.
 */
package ads;

public interface PlayerListener {
    void handleSeekCompleted();

    void handleCompleted();

    void handleBufferUpdate(int percent);

    void handleError();
}
