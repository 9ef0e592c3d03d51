/*
 * Downloads one server file into app storage as a coroutine body. invoke builds a fresh copy bound
 * to the given continuation through create, then runs invokeSuspend at once. Both paths reduce the
 * remote name to a cleaned base name and require the matching extension. They then download into a
 * ".part" file, check its content, and replace any existing target by renaming. Once the download
 * starts, a finally block deletes the part file.
 */
package unnamed;

import android.content.Context;

import com.zaltazo.ikaraoke.KaraokeServerApi;
import com.zaltazo.ikaraoke.KaraokeServerApi.RemoteFile;
import com.zaltazo.ikaraoke.KaraokeServerApiKt;
import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Pattern;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Mode 0 imports a .sf2 SoundFont into the soundfont folder. Any other mode imports an .mp4 video
 * into the video folder. Both report the result without throwing: the saved name, or the error.
 */
public final class ServerMediaDownload extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;

    public final RemoteFile remoteFile;
    public final Context context;

    public ServerMediaDownload(Context context, RemoteFile remoteFile, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.context = context;
        this.remoteFile = remoteFile;
    }

    @Override  // kotlin.jvm.functions.Function2
    public final Object invoke(Object scopeObject, Object continuationObject) {
        var scope = ((CoroutineScope) scopeObject);

        Continuation completion = (Continuation) continuationObject;
        // Both branches are the same; create is what keeps the kind.
        switch (this.kind) {
            case 0: {
                return ((ServerMediaDownload) this.create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            }
            default: {
                return ((ServerMediaDownload) this.create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (this.kind) {
            case 0: {
                // Kind 0 stays 0 and every other kind becomes 1, which invokeSuspend handles like
                // any non-zero kind.
                return new ServerMediaDownload(this.context, this.remoteFile, completion, 0);
            }
            default: {
                return new ServerMediaDownload(this.context, this.remoteFile, completion, 1);
            }
        }
    }

    // On success the result carries the saved file name.
    @Override
    public final Object invokeSuspend(Object result) {
        Object outcome;
        String safeName;
        switch (this.kind) {
            case 0: {
                // Throws the carried exception when the incoming result is a failure; this sits
                // outside the try, so it is not turned into a returned error.
                ResultKt.throwOnFailure(result);
                KaraokeServerApi api = KaraokeServerApi.INSTANCE;
                this.context.getClass();

                try {
                    File externalFilesDir = this.context.getExternalFilesDir(null);
                    // Uses internal files storage when getExternalFilesDir returns null.
                    File soundFontDir = new File((externalFilesDir != null ? externalFilesDir : this.context.getFilesDir()), "iKaraoke/soundfont");
                    soundFontDir.mkdirs();
                    // Keeps only the last path segment, so a remote name like "a/b/song.sf2" is
                    // saved as "song.sf2".
                    String name = new File(this.remoteFile.getName()).getName();
                    name.getClass();

                    // Any character outside letters, digits, dot, underscore, space, parentheses
                    // and hyphen becomes an underscore, so "my song?.sf2" becomes "my song_.sf2".
                    safeName = Pattern.compile("[^A-Za-z0-9._ ()-]").matcher(name).replaceAll("_");
                    outcome = safeName;
                    safeName.getClass();

                    // The extension check ignores case, so ".SF2" passes; it runs on the cleaned
                    // name, before any download.
                    if (!StringsKt.endsWith(((CharSequence) safeName), ".sf2", true)) {
                        throw new IllegalArgumentException("Not a .sf2 file.");
                    }
                    File partFile = new File(soundFontDir, safeName + ".part");
                    try {
                        // The file is written under a ".part" name first, so a failed or rejected
                        // download never sits at the final name.
                        api.downloadFile(api.authorizedDownloadUrl(this.context, this.remoteFile.getDownloadUrl()), partFile);
                        boolean valid = SoundFontCheck.isValidSoundFont(partFile);
                        if (!valid) {
                            throw new IllegalStateException("The downloaded file is not a valid SoundFont.");
                        }
                        File target = new File(soundFontDir, safeName);
                        // && binds tighter than ||, so saving fails when an existing target cannot
                        // be deleted or when the rename fails; the delete is tried only if the
                        // target exists.
                        if (target.exists() && !target.delete() || !partFile.renameTo(target)) {
                            throw new IllegalStateException("Could not save the SoundFont.");
                        }
                    }
                    finally {
                        // After a successful rename the part file no longer exists, so this clears
                        // only leftovers from failed or rejected downloads.
                        partFile.delete();
                    }
                }
                catch (Throwable e) {
                    // Any error, including the name and content checks, is returned instead of
                    // being thrown.
                    outcome = e;
                }
                return outcome;
            }
            default: {
                ResultKt.throwOnFailure(result);
                KaraokeServerApi api = KaraokeServerApi.INSTANCE;
                this.context.getClass();
                try {
                    // Creates the karBackgroundFolder directory if it is missing; the mkdirs
                    // result is not checked.
                    File videoDir = KaraokeServerApiKt.karBackgroundFolder(this.context);
                    videoDir.mkdirs();
                    String name = new File(this.remoteFile.getName()).getName();
                    name.getClass();

                    safeName = Pattern.compile("[^A-Za-z0-9 ._()-]").matcher(name).replaceAll("_");
                    outcome = safeName;
                    safeName.getClass();

                    if (!StringsKt.endsWith(((CharSequence) safeName), ".mp4", true)) {
                        throw new IllegalArgumentException("Not an .mp4 file.");
                    }
                    File partFile = new File(videoDir, safeName + ".part");
                    try {
                        api.downloadFile(api.authorizedDownloadUrl(this.context, this.remoteFile.getDownloadUrl()), partFile);
                        byte[] header = new byte[8];
                        FileInputStream stream = new FileInputStream(partFile);
                        boolean complete;
                        try {
                            // A single read must fill all 8 bytes. A shorter file, or a read that
                            // returns fewer bytes, counts as incomplete and fails the check below.
                            complete = stream.read(header) == 8;
                        }
                        catch (Throwable e) {
                            // The stream is closed on both paths: here with the error attached
                            // before rethrowing, and after the read otherwise.
                            CloseableKt.closeFinally(stream, e);
                            throw e;
                        }

                        stream.close();
                        // An MP4 file carries the "ftyp" box tag at bytes 4 to 7.
                        if (!complete || !new String(header, 4, 4, Charsets.UTF_8).equals("ftyp")) {
                            throw new IllegalStateException("The downloaded file is not a valid MP4 video.");
                        }
                        File target = new File(videoDir, safeName);
                        if (target.exists() && !target.delete() || !partFile.renameTo(target)) {
                            throw new IllegalStateException("Could not save the video.");
                        }
                    }
                    finally {
                        partFile.delete();
                    }
                }
                catch (Throwable e) {
                    // As in the SoundFont path, every error after the failure check becomes the
                    // returned outcome.
                    outcome = e;
                }
            }
        }

        return outcome;
    }
}
