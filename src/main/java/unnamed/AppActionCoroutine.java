/*
 * Runs one of six background app actions as a coroutine body, chosen by kind: starting two step
 * coroutines, copying a picked video into app storage, saving PDF bytes to Downloads, fetching a
 * song catalog for several file extensions, passing a parsed song to a callback as nested maps, or
 * making a request with player settings. invoke builds a fresh instance through create and at once
 * runs runSuspend on it with the unit value, so each call works on its own copy. The receiver
 * field holds either the scope passed to create (kinds 0, 3 and 4) or a Context captured at
 * construction (kinds 1, 2 and 5). action and params carry the two captured arguments, and their
 * types depend on kind.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class AppActionCoroutine extends SuspendLambdaBase implements TwoArgFunction {
    /**
     * Selects the action; 0 to 4 have their own branches and any other value runs the request
     * branch, and create only ever produces kinds 0 to 5.
     */
    public final int kind;
    /**
     * Not final because create assigns it after construction for the scope-based kinds; for
     * Context-based kinds it is the Context given to the second constructor.
     */
    public Object receiver;
    public final Object action;
    public final Object params;

    /**
     * Leaves receiver null; create fills it with the scope for kinds 0, 3 and 4.
     */
    public AppActionCoroutine(Object action, Object params, CoroutineContinuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.action = action;
        this.params = params;
    }

    /**
     * Used for kinds whose work needs a Context; create passes this.receiver on, so the Context
     * carries into every copy.
     */
    public AppActionCoroutine(Context context, Object action, Object params, CoroutineContinuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.receiver = context;
        this.action = action;
        this.params = params;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        UnitValue unit = UnitValue.INSTANCE;
        ScopeProvider scopeProvider = (ScopeProvider) scope;
        CoroutineContinuation continuation = (CoroutineContinuation) completion;
        // Each branch clones this instance with the given scope and completion and runs it
        // immediately; kind 4 discards the run's result and returns unit instead.
        switch (this.kind) {
            case 0:
                return ((AppActionCoroutine) this.create(continuation, scopeProvider)).runSuspend(unit);
            case 1:
                return ((AppActionCoroutine) this.create(continuation, scopeProvider)).runSuspend(unit);
            case 2:
                return ((AppActionCoroutine) this.create(continuation, scopeProvider)).runSuspend(unit);
            case 3:
                return ((AppActionCoroutine) this.create(continuation, scopeProvider)).runSuspend(unit);
            case 4:
                ((AppActionCoroutine) this.create(continuation, scopeProvider)).runSuspend(unit);
                return unit;
            default:
                return ((AppActionCoroutine) this.create(continuation, scopeProvider)).runSuspend(unit);
        }
    }

    @Override
    public final CoroutineContinuation create(CoroutineContinuation completion, Object receiver) {
        // Kinds 0, 3 and 4 store the new receiver on the copy, while kinds 1, 2 and 5 ignore it
        // and keep this instance's Context; any kind above 4 comes out as kind 5.
        switch (this.kind) {
            case 0: {
                AppActionCoroutine coroutine = new AppActionCoroutine((StepAction) action, (StepParams) params, completion, 0);
                coroutine.receiver = receiver;
                return coroutine;
            }
            case 1:
                return new AppActionCoroutine((Context) this.receiver, (Uri) action, (String) params, completion, 1);
            case 2:
                return new AppActionCoroutine((Context) this.receiver, (byte[]) action, (String) params, completion, 2);
            case 3: {
                AppActionCoroutine coroutine = new AppActionCoroutine((Scope) action, (AppSettings) params, completion, 3);
                coroutine.receiver = receiver;
                return coroutine;
            }
            case 4: {
                AppActionCoroutine coroutine = new AppActionCoroutine((PlaybackState) action, (ResultCallback) params, completion, 4);
                coroutine.receiver = receiver;
                return coroutine;
            }
            default:
                return new AppActionCoroutine((Context) this.receiver, (PlayerState) action, (StateHolder) params, completion, 5);
        }
    }

    @Override
    public final Object runSuspend(Object result) {
        // Every branch checks the incoming result with throwOnFailure before doing work, and the
        // outer catch passes any throwable, including checked IO exceptions from the stream calls,
        // up through sneakyThrow unchanged.
        try {
            switch (this.kind) {
                case 0: {
                    ResultChecks.throwOnFailure(result);
                    ScopeProvider scope = (ScopeProvider) this.receiver;
                    StepAction stepAction = (StepAction) this.action;
                    StepParams stepParams = (StepParams) this.params;
                    // Both step coroutines start in the same scope without waiting on each other;
                    // only the value from the second launch call is returned.
                    CommonUtils.launch(scope, null, new StepCoroutine(stepAction, stepParams, null, 1), 1);
                    return CommonUtils.launch(scope, null, new StepCoroutine(stepAction, stepParams, null, 2), 1);
                }
                case 1: {
                    ResultChecks.throwOnFailure(result);
                    Context context = (Context) this.receiver;
                    Uri sourceUri = (Uri) this.action;
                    String fileName = (String) this.params;
                    // The copy goes into custom_videos under the app's internal files directory;
                    // the mkdirs result is not checked, and FileOutputStream replaces any existing
                    // file of the same name.
                    File targetDirectory = new File(context.getFilesDir(), "custom_videos");
                    targetDirectory.mkdirs();
                    File targetFile = new File(targetDirectory, fileName);
                    InputStream input = context.getContentResolver().openInputStream(sourceUri);
                    // A null stream from the resolver skips the copy and goes straight to the
                    // error report below.
                    if (input != null) {
                        try {
                            FileOutputStream output = new FileOutputStream(targetFile);
                            // On a copy failure the output is closed with the error attached, then
                            // the outer catch closes the input the same way, so both streams are
                            // released before the error propagates.
                            try {
                                KioskHelpers.copyStream(input, output);
                            } catch (Throwable e) {
                                CommonUtils.closeFinally(output, e);
                                throw e;
                            }
                            output.close();
                        } catch (Throwable e) {
                            CommonUtils.closeFinally(input, e);
                            throw e;
                        }
                        input.close();
                        // The absolute path is returned only after both streams have been closed.
                        return targetFile.getAbsolutePath();
                    }
                    // Reached only when the resolver returned no stream; if the report call
                    // returns, the result is null.
                    IllegalState.report("Unable to open selected MP4.");
                    return null;
                }
                case 2: {
                    ResultChecks.throwOnFailure(result);
                    Context context = (Context) this.receiver;
                    byte[] bytes = (byte[]) this.action;
                    String name = (String) this.params;
                    // Removes every character except ASCII letters, digits, space, underscore and
                    // hyphen, then trims the ends; for example " Rock & Roll! " becomes "Rock
                    // Roll", keeping the inner double space.
                    Pattern pattern = Pattern.compile("[^A-Za-z0-9 _-]");
                    String clean = pattern.matcher(name).replaceAll("");
                    String trimmed = StringHelpers.trim(clean).toString();
                    String stamp = new SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(new Date());
                    // A name left blank after cleaning falls back to Songbook; since the stamp is
                    // only to the minute, two saves of the same name within one minute produce the
                    // same file name.
                    String fileName = (StringHelpers.isBlank(trimmed) ? "Songbook" : trimmed) + " " + stamp + ".pdf";
                    String savedPath = null;
                    // API 29 and above insert into the shared Downloads collection through
                    // MediaStore; older versions write to the app-specific external Downloads
                    // directory, or to internal storage when that directory is null.
                    if (Build.VERSION.SDK_INT >= 29) {
                        ContentValues values = new ContentValues();
                        values.put("_display_name", fileName);
                        values.put("mime_type", "application/pdf");
                        values.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                        Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                        if (uri != null) {
                            OutputStream output = context.getContentResolver().openOutputStream(uri);
                            if (output != null) {
                                try {
                                    output.write(bytes);
                                } catch (Throwable e) {
                                    CommonUtils.closeFinally(output, e);
                                    throw e;
                                }
                                output.close();
                                // This is a path relative to shared storage, not a file-system
                                // path, unlike the absolute path returned on older versions.
                                savedPath = "Download/".concat(fileName);
                            } else {
                                IllegalState.report("Could not write the file.");
                            }
                        } else {
                            IllegalState.report("Could not create the file in Downloads.");
                        }
                    } else {
                        File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                        if (externalDir == null) {
                            externalDir = context.getFilesDir();
                        }
                        FileUtils.writeBytes(new File(externalDir, fileName), bytes);
                        savedPath = externalDir.getAbsolutePath() + "/" + fileName;
                    }
                    // Null when either MediaStore step failed and its report call returned.
                    return savedPath;
                }
                case 3: {
                    ScopeProvider scope = (ScopeProvider) this.receiver;
                    ResultChecks.throwOnFailure(result);
                    Scope mode = (Scope) this.action;
                    // Kar mode searches three fixed extensions instead of its own list; every
                    // other mode uses a copy of its extension list.
                    Iterable extensions = mode == Scope.Kar
                            ? ListUtils.listOf(new String[]{"kar", "mp3", "mp4"})
                            : ListUtils.copyOf(mode.extensions);
                    AppSettings settings = (AppSettings) this.params;
                    Object outcome;
                    // Works like a catching block: songs for all extensions are merged into one
                    // list, but a failure for any extension replaces the whole outcome with a
                    // ResultFailure, discarding songs already collected.
                    try {
                        ArrayList songs = new ArrayList<>();
                        outcome = songs;
                        for (String extension : (Iterable<String>) extensions) {
                            // throwOnFailure on the catalog turns a failed fetch into a thrown
                            // error, which the catch below records.
                            Serializable catalog = KaraokeApi.fetchSongCatalog(settings.serverUrl, extension);
                            ResultChecks.throwOnFailure(catalog);
                            CollectionUtils.addAll(songs, (Iterable) catalog);
                        }
                    } catch (Throwable e) {
                        outcome = new ResultFailure(e);
                    }
                    // The outcome is boxed, so callers receive either the list or the failure as a
                    // value rather than as an exception.
                    return new ResultBox(outcome);
                }
                case 4: {
                    ScopeProvider scope = (ScopeProvider) this.receiver;
                    ResultChecks.throwOnFailure(result);
                    PlaybackState song = (PlaybackState) this.action;
                    Object payload = null;
                    // A null song still calls the callback, with a null payload.
                    if (song != null) {
                        Param error = new Param("error", song.error);
                        Param title = new Param("title", song.title);
                        Param artist = new Param("artist", song.artist);
                        Iterable lines = song.lines;
                        // Payload shape: a map with error, title, artist and lines; each line is a
                        // single-entry map holding syllables, and each syllable is a two-element
                        // list of start time and text, such as [1200, "la"].
                        ArrayList lineMaps = new ArrayList<>(IterableUtils.sizeOf(lines));
                        for (Line line : (Iterable<Line>) lines) {
                            Iterable syllables = line.syllables;
                            ArrayList syllableList = new ArrayList<>(IterableUtils.sizeOf(syllables));
                            Iterator iterator = syllables.iterator();
                            while (iterator.hasNext()) {
                                Object[] pair = new Object[2];
                                Syllable syllable = (Syllable) iterator.next();
                                pair[0] = new Long(syllable.startTime);
                                pair[1] = syllable.text;
                                syllableList.add(ListUtils.listOf(pair));
                            }
                            Map lineMap = Collections.singletonMap("syllables", syllableList);
                            lineMaps.add(lineMap);
                        }
                        payload = MapUtils.mapOf(error, title, artist, new Param("lines", lineMaps));
                    }
                    ResultCallback callback = (ResultCallback) this.params;
                    try {
                        callback.accept(payload, "karSong");
                    } catch (Throwable e) {
                        // Delivery failures are ignored
                    }
                    return UnitValue.INSTANCE;
                }
                default: {
                    ResultChecks.throwOnFailure(result);
                    // The holder's value is read when this branch runs, not when the coroutine was
                    // created.
                    Object outcome = KaraokeApi.INSTANCE.request((Context) this.receiver, ((PlayerState) this.action).settings,
                            (String) ((StateHolder) this.params).getValue());
                    return new ResultBox(outcome);
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
