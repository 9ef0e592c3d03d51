/*
 * Contract for playback control: query playing state, position and duration, seek to a time, and
 * remove a listener.
 */
package unnamed;

public interface PlaybackControl {
    boolean removeListener(PlayerListener listener);
    boolean isPlaying();
    void seekTo(long time);
    long getCurrentPosition();
    long getDuration();
}
