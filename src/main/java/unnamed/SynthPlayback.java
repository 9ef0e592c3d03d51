/*
 * Runs one playback job for a KarSynthPlayer, chosen by kind. The rendering job opens a streaming
 * 16-bit stereo AudioTrack at 44100 Hz and loops in chunks of 441 frames: it fires each MIDI event
 * from the player's callback that is due by the chunk's end time, renders the chunk through
 * KarSynth, adds reverb when ColorState asks for it and writes it out. Player fields steer it:
 * stopped ends the loop, finished restarts from the first event, and tempo and timeOffset set the
 * song clock. A natural end posts the second job to the player's handler.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Process;

import com.zaltazo.ikaraoke.KarSynth;

import java.util.Arrays;
import java.util.List;

/**
 * Kind 0 renders the player's MIDI events through {@link KarSynth} into an
 * {@link AudioTrack} until playback stops or the song ends; any other kind
 * reports the end of playback to the player.
 */
public final class SynthPlayback implements Runnable {

    // ---- instance fields ---------------------------
    public final KarSynthPlayer owner;
    public final int kind;

    /**
     * kind selects the job: 0 renders the song on this thread, and any other value only
     * reports the end of playback to the clock.
     */
    public SynthPlayback(KarSynthPlayer player, int kind) {
        this.kind        = kind;
        this.owner       = player;
    }

    // ---- Runnable ---------------------------------------------------------

    @Override
    public void run() {
        if (kind == 0) {
            KarSynthPlayer player = owner;
            // Raises this thread to urgent audio priority, since the whole render loop runs on it.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            int minBuf  = AudioTrack.getMinBufferSize(
                    44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            // 35280 bytes is 8820 frames of 4 bytes, 0.2 s at 44100 Hz; the larger of this and the
            // platform minimum is used.
            int trackBuf = Math.max(minBuf, 35280);

            AudioTrack track = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(44100)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                            .build())
                    .setBufferSizeInBytes(trackBuf)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
                    .build();

            // Published on the player while playing; the finally block clears it again.
            player.audioTrack = track;

            int sessionId = track.getAudioSessionId();
            AudioSessionTracker.INSTANCE.add(sessionId);

            // 882 shorts hold 441 stereo frames, matching the 441 passed to nativeRender and added
            // to startFrame per chunk.
            short[] buf = new short[882];

            final int NOTE_TABLE = 16 * 128;
            // Indexed by channel * 128 + key, holding the transposed key now sounding there or -1,
            // so a later note-off reaches the key actually played even if transpose has changed.
            int[] sentKeys  = new int[NOTE_TABLE];
            Arrays.fill(sentKeys, -1);

            // Per-channel program and volume values
            int[] chPgm = new int[16];
            int[] chVol = new int[16];
            for (int i = 0; i < 16; i++) chVol[i] = 100;

            ReverbEffect reverb = new ReverbEffect();
            boolean ended = false;
            // Starts at -1 so the first pass resends every channel's program and volume, unless
            // the version is itself -1.
            int lastRefVersion = -1;

            try {
                KarSynth synth = KarSynth.INSTANCE;
                synth.nativeReset(player.nativeHandle);
                track.play();
                player.playing = true;

                EVENT_LOOP:
                while (true) {
                    // Reset on each pass of the outer loop, so a restart replays from the first
                    // event.
                    int eventIndex = 0;
                    while (!player.stopped) {
                        // Each chunk of 441 frames advances the song time by ten tempo units
                        double endTime = player.tempo * 10.0 + player.timeOffset;

                        List allColors = ColorState.entries;
                        int rv;

                        if (lastRefVersion != (rv = ColorState.version)) {
                            lastRefVersion = rv;
                            for (int ch = 0; ch < 16; ch++) {
                                KarSynthPlayer.sendEvent(chPgm, chVol, player, ch);
                            }
                        }

                        // ---- Handle restart request ----
                        if (player.finished) {
                            // The flag is cleared first so one request restarts once; flushing
                            // drops queued audio, and the tables, reverb and clocks return to
                            // their start values before the loop begins again.
                            player.finished = false;
                            track.pause();
                            track.flush();
                            track.play();
                            synth.nativeReset(player.nativeHandle);
                            Arrays.fill(sentKeys, 0, NOTE_TABLE, -1);
                            Arrays.fill(chVol, 0, 16, 100);
                            Arrays.fill(chPgm, 0, 16, 0);
                            reverb.reset();
                            player.timeOffset  = 0.0;
                            player.startFrame  = 0L;
                            continue EVENT_LOOP;
                        }

                        // ---- Fire MIDI events due up to the end of this chunk ----
                        while (true) {
                            SoundFontEvents cb = player.callback;
                            long[] times = cb.times;
                            // Stops at the first event later than endTime, so times must be in
                            // ascending order; with tempo 2.5 and timeOffset 100, events up to
                            // time 125 fire in this chunk.
                            if (eventIndex >= times.length || !(times[eventIndex] <= endTime)) {
                                break;
                            }

                            int packed    = cb.events[eventIndex];
                            // Status sits in bits 0 to 7, the first data byte in 8 to 14 and the
                            // second in 16 to 22, so 0x403C90 is a note-on on channel 0 for key 60
                            // with velocity 64.
                            int midiStatus = packed & 0xFF;
                            int midiData1  = (packed >> 8) & 0x7F;
                            int cmd        = midiStatus & 0xF0;
                            int ch         = midiStatus & 0x0F;

                            // Transpose non-drum notes; the transposed key is remembered so the
                            // matching note-off / aftertouch uses the same key
                            if ((cmd == 0x90 || cmd == 0x80 || cmd == 0xA0) && ch != 9) {
                                int velIdx = ch * 128 + midiData1;
                                // A note-on with velocity 0 takes the else branch like a note-off.
                                // With transpose 3, key 60 becomes 63 after gb1.g with bounds 0
                                // and 127, and 63 is stored in the slot for channel 0, key 60.
                                if (cmd == 0x90 && ((packed >> 16) & 0x7F) > 0) {
                                    midiData1 = gb1.g(midiData1 + player.transpose, 0, 127);
                                    sentKeys[velIdx] = midiData1;
                                } else {
                                    int stored = sentKeys[velIdx];
                                    int eff = stored >= 0
                                            ? stored
                                            : gb1.g(midiData1 + player.transpose, 0, 127);
                                    midiData1 = eff;
                                    // A note-off frees the slot, while aftertouch keeps it for the
                                    // note-off that follows.
                                    if (cmd != 0xA0) sentKeys[velIdx] = -1;
                                }
                            }

                            int midiData2 = (packed >> 16) & 0x7F;

                            // Controller 7 only updates chVol and goes through sendEvent, never to
                            // nativeEvent.
                            if (cmd == 0xB0 && midiData1 == 7) {
                                chVol[ch] = midiData2;
                                KarSynthPlayer.sendEvent(chPgm, chVol, player, ch);
                            } else if (cmd == 0xC0) {
                                chPgm[ch] = midiData1;
                                synth.nativeEvent(player.nativeHandle, midiStatus, midiData1, midiData2);
                                KarSynthPlayer.sendEvent(chPgm, chVol, player, ch);
                            } else {
                                synth.nativeEvent(player.nativeHandle, midiStatus, midiData1, midiData2);
                            }
                            eventIndex++;
                        }

                        // ---- Render audio ----
                        synth.nativeRender(player.nativeHandle, buf, 441);

                        // ---- Optional effect ----
                        List refs = ColorState.entries;
                        // Read every chunk, so a new level applies from the next chunk on; zero or
                        // less skips the effect.
                        float reverbRatio = ColorState.reverbLevel;
                        if (reverbRatio > 0f) {
                            reverb.process(buf, reverbRatio);
                        }

                        // ---- Write to AudioTrack ----
                        int written = track.write(buf, 0, buf.length);
                        // A negative write result ends playback without setting ended, so no end
                        // report is posted.
                        if (written < 0) break EVENT_LOOP;

                        player.startFrame += 441L;
                        player.timeOffset = endTime;

                        // ---- End of song once all events are played and 1500 units have passed ----
                        if (eventIndex >= player.callback.times.length) {
                            double position = player.timeOffset;
                            long[] times = player.callback.times;
                            // An empty event list counts as ending at 0; with a last event at
                            // 10000, the song ends once the position passes 11500.
                            long lastTime = times.length == 0 ? 0L : times[times.length - 1];
                            if (position > lastTime + 1500L) {
                                ended = true;
                                break EVENT_LOOP;
                            }
                        }
                    }
                    // Reached only when stopped is set, which leaves ended false.
                    break;
                }
            } finally {
                // ---- Cleanup ----
                player.playing = false;
                AudioSessionTracker.INSTANCE.remove(track.getAudioSessionId());
                // Errors from stop or release are swallowed so the native reset and the user count
                // update still run.
                try { track.stop(); } catch (Throwable ignored) {}
                try { track.release(); } catch (Throwable ignored) {}
                player.audioTrack = null;

                KarSynth synth = KarSynth.INSTANCE;
                synth.nativeReset(player.nativeHandle);
                synth.setUsers(synth.getUsers() - 1);
            }

            // ---- Report the natural end on the handler's thread ----
            if (ended && !player.stopped) {
                // Only a natural end while not stopped posts the kind-1 job to the handler's
                // thread.
                player.handler.post(new SynthPlayback(player, 1));
            }


        } else {
            KarSynthPlayer player = owner;
            // Checked again because stop may be requested between the post and this run.
            if (!player.stopped) {
                player.clock.onFinished();
            }
        }
    }
}
