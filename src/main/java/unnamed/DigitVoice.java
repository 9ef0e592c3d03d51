package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Spoken digit clips played through a {@link SoundPool}.
 *
 * Bundled raw resources digit_0 to digit_9 are used when all of them exist.
 * Otherwise the clips are synthesized once with the on-device text-to-speech
 * ({@link TextToSpeech}) into WAV files under the app's files directory and
 * reused on later runs.
 *
 * Synthesis is blocking, so loading must not run on the main thread.
 */
public final class DigitVoice {

    public static final DigitVoice INSTANCE = new DigitVoice();

    /** Words spoken for the digits 0 to 9. */
    public static final List<String> DIGIT_WORDS =
            CoreKt.listOf(new String[]{"zero", "one", "two", "three", "four", "five", "six", "seven",
                    "eight", "nine"});

    public static final int[] soundIds = new int[10];
    public static SoundPool soundPool;
    public static boolean loaded;

    /**
     * Must resolve to the same path that synthesizeDigits writes, because its final check and the
     * cached-file load both read clips through this method.
     */
    public static File digitFile(Context context, int digit) {
        return new File(new File(context.getFilesDir(), "voice"), TextUtil.wrap(digit, "digit_", ".wav"));
    }

    /**
     * Speaks each digit's word into its own WAV file in the voice directory,
     * blocking until done. Returns whether every clip was written.
     */
    public static boolean synthesizeDigits(Context context) throws InterruptedException {
        var dir = new File(context.getFilesDir(), "voice");
        dir.mkdirs();

        var latch = new CountDownLatch(1);
        var status = new StatusHolder();
        // Starts as ERROR, so an init listener that never reports counts as failure.
        status.status = TextToSpeech.ERROR;
        var tts = new TextToSpeech(context, new TtsInitListener(status, latch));
        try {
            // Waits at most 8 seconds for the engine. A timeout or a non-SUCCESS status returns
            // false, and the finally block still shuts the engine down.
            if (!latch.await(8L, TimeUnit.SECONDS)
                    || (status.status != TextToSpeech.SUCCESS)) {
                Log.w("DigitVoice", "Text-to-speech is not available");
                return false;
            }
            tts.setLanguage(Locale.US);
            tts.setSpeechRate(1.05f);

            // Ten counts, one per queued digit.
            var latch2 = new CountDownLatch(10);
            tts.setOnUtteranceProgressListener(new UtteranceCountdown(latch2));
            for (int i = 0; i < 10; ++i) {
                var wavFile = new File(dir, "digit_" + i + ".wav");
                // Removes an old clip so the size check below cannot pass on a stale file.
                wavFile.delete();
                tts.synthesizeToFile(DIGIT_WORDS.get(i), null, wavFile, "digit_" + i);
            }

            // A timeout is only logged; the per-file check below decides the result.
            if (!latch2.await(30L, TimeUnit.SECONDS)) {
                Log.w("DigitVoice", "Text-to-speech took too long");
            }

            for (int i = 0; i < 10; ++i) {
                // One missing or empty clip fails the whole set.
                if (!digitFile(context, i).isFile() || (digitFile(context, i).length() <= 0)) {
                    return false;
                }
            }
            return true;
        } finally {
            tts.shutdown();
        }
    }

    /**
     * Loads the ten digit clips into a sound pool, from the bundled raw
     * resources when all are present, else from the cached WAV files,
     * synthesizing them first when any is missing.
     */
    public final synchronized void loadSounds(Context context) throws InterruptedException {
        // Later calls return at once. The method is synchronized so that two callers do not both
        // build a pool.
        if (loaded) return;
        Context appContext = context.getApplicationContext();
        boolean bundled = true;
        // Bundled clips are used only when all ten raw ids resolve; getIdentifier returns 0 for a
        // missing one.
        for (int i = 0; i < 10; ++i) {
            if (appContext.getResources().getIdentifier(
                    "digit_" + i, "raw", appContext.getPackageName()) == 0) {
                bundled = false;
                break;
            }
        }
        if (bundled) {
            // At most 4 clips play at the same time.
            var pool = new SoundPool.Builder().setMaxStreams(4)
                    .setAudioAttributes(new AudioAttributes.Builder().
                            setUsage(AudioAttributes.USAGE_MEDIA).
                            setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                    .build();
            for (int i = 0; i < 10; ++i) {

                // SoundPool loads asynchronously, so a returned id may not be playable yet.
                soundIds[i] = pool.load(appContext, appContext.getResources().getIdentifier(
                        "digit_" + i, "raw", appContext.getPackageName()), 1);
            }
            soundPool = pool;
            loaded = true;
            return;
        }
        boolean cached = true;
        for (int i = 0; i < 10; ++i) {
            if (!(digitFile(appContext, i).isFile() && (digitFile(appContext, i).length() > 0))) {
                cached = false;
                break;
            }
        }
        if (!cached) {
            // On failure loaded stays false, so a later call tries again.
            if (!synthesizeDigits(appContext)){
                return;
            }

        }

        var pool = new SoundPool.Builder().setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder().
                        setUsage(AudioAttributes.USAGE_MEDIA).
                        setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .build();
        for (int i = 0; i < 10; ++i) {

            soundIds[i] = pool.load(digitFile(appContext, i).getAbsolutePath(), 1);
        }
        soundPool = pool;
        loaded = true;
    }

}
