/*
 * Drives playback through a native synthesizer handle, holding a daemon thread built around
 * SynthPlayback, which the constructor does not start, and a volatile AudioTrack that is null
 * until it is set. Position, speed and play state sit in volatile fields, so a write on one thread
 * is seen by reads on another. getPlaybackPosition turns the frame count and the track's head
 * position into milliseconds, release sets the stop flag and waits briefly for the thread, and
 * finish only sets a flag. sendEvent maps a channel's program to a volume category and sends a
 * controller change to the native handle.
 */
package unnamed;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.zaltazo.ikaraoke.KarSynth;

import java.util.List;

public final class KarSynthPlayer implements PlayerSource {
    public final EventSink clock;
    public final SoundFontEvents callback;
    public final Handler handler;
    public final long nativeHandle;
    public final Thread thread;
    public volatile AudioTrack audioTrack;
    public volatile int transpose;
    /**
     * Read as a frame count: getPlaybackPosition subtracts the track's head position from it.
     */
    public volatile long startFrame;
    /**
     * Millisecond position that matches startFrame; the audio still pending is subtracted from it.
     */
    public volatile double timeOffset;
    public volatile float speed;
    public volatile boolean playing;
    public volatile boolean stopped;
    public volatile boolean finished;

    public KarSynthPlayer(long nativeHandle, SoundFontEvents callback, EventSink clock) {
        this.nativeHandle = nativeHandle;
        this.callback = callback;
        this.clock = clock;
        // Bound to the main looper, so anything posted through it runs on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.speed = 1.0f;
        Thread it = new Thread(new SynthPlayback(this, 0), "kar-synth");
        // A daemon thread, so a thread still running does not keep the JVM alive.
        it.setDaemon(true);
        this.thread = it;
    }

    @Override // unnamed.PlayerSource
    public long getPlaybackPosition() {
        AudioTrack track = this.audioTrack;
        if (track == null) {
            return 0L;
        }
        Object headPosition;
        try {
            // The head position is an int that wraps, and masking with 0xFFFFFFFF reads it as
            // unsigned 32-bit; a call that throws yields a Failure, which falls back to 0.
            headPosition = track.getPlaybackHeadPosition() & 4294967295L;
        } catch (Throwable th) {
            headPosition = new Failure(th);
        }
        Long fallback = 0L;
        long jLongValue = ((Number) (headPosition instanceof Failure ? fallback : headPosition)).longValue();
        // frames written but not yet played, converted to milliseconds at 44.1 kHz
        long pendingFrames = this.startFrame - jLongValue;
        // Example: startFrame 88200, head 44100 and speed 1.0 give 44100 pending frames, which is
        // 1000 ms; with timeOffset 5000 the result is 4000. A head past startFrame counts as zero
        // pending frames.
        double pendingMs = (pendingFrames < 0 ? 0L : pendingFrames) * 1000.0d / 44100.0d * this.speed;
        long position = (long) (this.timeOffset - pendingMs);
        return position >= 0 ? position : 0L;
    }

    @Override // unnamed.PlayerSource
    public float getSpeed() {
        return this.speed;
    }

    @Override // unnamed.PlayerSource
    public boolean isPlaying() {
        return this.playing && !this.stopped;
    }

    @Override // unnamed.PlayerSource
    public void finish() {
        this.finished = true;
    }

    @Override // unnamed.PlayerSource
    public void release() {
        this.stopped = true;
        // Skipped when release runs on the playback thread itself; otherwise it waits at most 800
        // ms and swallows any interruption or error.
        if (this.thread.isAlive() && Thread.currentThread() != this.thread) {
            try {
                this.thread.join(800L);
            } catch (Throwable unused) {
            }
        }
    }

    /**
     * Channel 9 always uses category 0. Other channels map programs[channel] by range: 0-7 and 16-23 give 2,
     * 24-31 give 3, 32-39 give 1, 40-55 give 4, 56-79 give 5, 80-103 give 6, 112-119 give 0, and
     * all else gives 7. Both arrays need at least channel + 1 entries.
     */
    public static final void sendEvent(int[] programs, int[] volumes, KarSynthPlayer player, int channel) {
        int category;
        if (channel == 9) {
            category = 0;
        } else {
            List list = ColorState.categories;
            int mask = programs[channel];
            if ((mask < 0 || mask >= 8) && (16 > mask || mask >= 24)) {
                if (24 <= mask && mask < 32) {
                    category = 3;
                } else {
                    if (32 <= mask && mask < 40) {
                        category = 1;
                    } else {
                        if (40 <= mask && mask < 56) {
                            category = 4;
                        } else {
                            if (56 <= mask && mask < 80) {
                                category = 5;
                            } else if (80 <= mask && mask < 104) {
                                category = 6;
                            } else if (112 <= mask && mask < 120) {
                                category = 0;
                            } else {
                                category = 7;
                            }
                        }
                    }
                }
            } else {
                category = 2;
            }
        }
        float value = volumes[channel];
        List list2 = ColorState.categories;
        // controller 7 (channel volume) on the given channel
        KarSynth.INSTANCE.nativeEvent(player.nativeHandle, channel | 176, 7, gb1.coerceIn((int) (value * ColorState.scales[category]), 0, 127));
    }
}
