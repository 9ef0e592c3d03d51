/*
 * Runs one of nine suspendable jobs chosen by stage: publishing a job into a slot, deleting media
 * files, sending download progress, reading PDF page facts, reading a Uri into bytes, loading
 * digit sounds, setting screen orientation, and listing local media files. invoke builds a fresh
 * task through create and runs its invokeSuspend once. create copies stage, input and state into
 * the new task, and only stages 0 and 6 take the scope value as state. Each branch calls
 * throwOnFailure on the resumption result, then does its work synchronously and returns a value or
 * unit.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.zaltazo.ikaraoke.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

/**
 * Coroutine body shared by several media operations; {@code stage} selects which one runs.
 */
public final class MediaTask extends SuspendLambdaBase implements BinaryFunction {
  /**
   * Selects the branch in invoke, create and invokeSuspend; every value above 7 runs the last
   * branch.
   */
  public final int stage;
  public final Object input;
  /**
   * Not final so stages 0 and 6 can receive the scope after construction; other stages get it from
   * the four-argument constructor.
   */
  public Object state;

  public MediaTask(Object input, SuspendContinuation completion, int stage) {
    super(2, completion);
    this.stage = stage;
    this.input = input;
  }

  public MediaTask(Object state, Object input, SuspendContinuation completion, int stage) {
    super(2, completion);
    this.stage = stage;
    this.state = state;
    this.input = input;
  }

  @Override
  public final Object invoke(Object scope, Object completion) {
    // Stages 2, 5, 6 and 7 discard the result of invokeSuspend and return unit; the other stages
    // return whatever it produced.
    int stage = this.stage;
    UnitValue unit = UnitValue.INSTANCE;
    ScopeProvider provider = (ScopeProvider) scope;
    SuspendContinuation continuation = (SuspendContinuation) completion;
    switch (stage) {
      case 0:
        return ((MediaTask) create(continuation, provider)).invokeSuspend(unit);
      case 1:
        return ((MediaTask) create(continuation, provider)).invokeSuspend(unit);
      case 2:
        ((MediaTask) create(continuation, provider)).invokeSuspend(unit);
        return unit;
      case 3:
        return ((MediaTask) create(continuation, provider)).invokeSuspend(unit);
      case 4:
        return ((MediaTask) create(continuation, provider)).invokeSuspend(unit);
      case 5:
        ((MediaTask) create(continuation, provider)).invokeSuspend(unit);
        return unit;
      case 6:
        ((MediaTask) create(continuation, provider)).invokeSuspend(unit);
        return unit;
      case 7:
        ((MediaTask) create(continuation, provider)).invokeSuspend(unit);
        return unit;
      default:
        return ((MediaTask) create(continuation, provider)).invokeSuspend(unit);
    }
  }

  @Override
  public final SuspendContinuation create(SuspendContinuation completion, Object value) {
    int stage = this.stage;
    Object input = this.input;
    switch (stage) {
      case 0: {
        MediaTask task = new MediaTask((Slot) input, completion, 0);
        task.state = value;
        return task;
      }
      case 1:
        return new MediaTask((ArrayList) this.state, (Context) input, completion, 1);
      case 2:
        return new MediaTask((ProgressReporter) this.state, (BatchProgress) input, completion, 2);
      case 3:
        return new MediaTask((Context) this.state, (byte[]) input, completion, 3);
      case 4:
        return new MediaTask((Context) this.state, (Uri) input, completion, 4);
      case 5:
        return new MediaTask((ProgressReporter) this.state, (ProgressSnapshot) input, completion, 5);
      case 6: {
        MediaTask task = new MediaTask((Context) input, completion, 6);
        task.state = value;
        return task;
      }
      case 7:
        return new MediaTask((Context) this.state, (ObservableState) input, completion, 7);
      default:
        return new MediaTask((Context) this.state, (Scope) input, completion, 8);
    }
  }

  @Override
  public final Object invokeSuspend(Object result) {
    try {
      int stage = this.stage;
      UnitValue unit = UnitValue.INSTANCE;
      Object input = this.input;
      switch (stage) {
        case 0: {
          // Takes the current job out of the slot and launches a collector that is handed that
          // job, then tries to publish the new job. Returns true when it was stored; returns false,
          // cancelling the new job, when another job took the slot first. It retries only if the slot was seen empty again
          // after a failed swap.
          ResultChecks.throwOnFailure(result);
          ScopeProvider scope = (ScopeProvider) this.state;
          Slot slot = (Slot) input;
          JobHandle previous = (JobHandle) slot.ref.getAndSet(null);
          AtomicReference ref = slot.ref;
          // The job just taken out of the slot is passed into the new Collector.
          LaunchedJob job = RuntimeHelpers.launch(scope, null, new Collector(previous, slot, null, 15), 3);
          while (true) {
            boolean stored;
            // This succeeds only while the slot is empty; a non-null value means another caller
            // stored a job after the getAndSet above.
            if (ref.compareAndSet(null, job)) {
              stored = true;
            } else {
              if (ref.get() == null) {
                continue;
              }
              stored = false;
              // The new job is cancelled because it was never stored in the slot.
              job.cancel(null);
            }
            return stored;
          }
        }
        case 1: {
          ResultChecks.throwOnFailure(result);
          ArrayList items = (ArrayList) this.state;
          Context context = (Context) input;
          int deleted;
          // An empty list deletes nothing and returns 0 without touching the file system.
          if (items.isEmpty()) {
            deleted = 0;
          } else {
            int size = items.size();
            int index = 0;
            deleted = 0;
            while (index < size) {
              Object item = items.get(index);
              index++;
              File file = FileHelpers.toLocalFile((MediaInfo) item);
              // The allowed roots are rebuilt for every item from the mp4 and kar media folders.
              Iterable types = Objects2.listOf(new String[]{"mp4", "kar"});
              ArrayList roots = new ArrayList<>(Sequences.collectionSizeOrDefault(types));
              Iterator typeIterator = types.iterator();
              while (typeIterator.hasNext()) {
                // Canonical paths resolve ".." and symbolic links. The trailing separator stops a
                // sibling such as "/x/mp4x/a" from matching the root "/x/mp4".
                roots.add(Objects2.mediaDir(context, (String) typeIterator.next()).getCanonicalPath()
                        + File.separator);
              }
              // Only files inside the app's own media folders may be deleted.
              Object insideRoot;
              try {
                boolean found = false;
                int rootCount = roots.size();
                for (int i = 0; i < rootCount; i++) {
                  String root = (String) roots.get(i);
                  String canonicalPath = file.getCanonicalPath();
                  if (canonicalPath.startsWith(root)) {
                    found = true;
                    break;
                  }
                }
                insideRoot = found;
              } catch (Throwable e) {
                insideRoot = new Failure(e);
              }
              if (insideRoot instanceof Failure) {
                insideRoot = Boolean.FALSE;
              }
              // Short-circuit order means delete runs only for a regular file inside a root, and
              // the count rises only when delete returns true. The negative test catches int
              // wraparound.
              if ((Boolean) insideRoot && file.isFile() && file.delete() && ++deleted < 0) {
                throw new ArithmeticException("Count overflow has happened.");
              }
            }
          }
          // The result is the number of files actually removed.
          return Integer.valueOf(deleted);
        }
        case 2: {
          ResultChecks.throwOnFailure(result);
          ProgressReporter reporter = (ProgressReporter) this.state;
          BatchProgress progress = (BatchProgress) input;
          // Seven entries are sent under the event name downloadProgress: a fixed "Adding Songs"
          // title, the batch counters and the current title.
          Param[] params = new Param[7];
          params[0] = new Param("title", "Adding Songs");
          params[1] = new Param("current", Integer.valueOf(progress.current));
          params[2] = new Param("total", Integer.valueOf(progress.total));
          params[3] = new Param("downloaded", Integer.valueOf(progress.downloaded));
          params[4] = new Param("skipped", Integer.valueOf(progress.skipped));
          params[5] = new Param("failed", Integer.valueOf(progress.failed));
          params[6] = new Param("currentTitle", progress.currentTitle);
          reporter.send(MapOps.mapOf(params), "downloadProgress");
          return unit;
        }
        case 3: {
          ResultChecks.throwOnFailure(result);
          Context context = (Context) this.state;
          byte[] bytes = (byte[]) input;
          // The cache file name is fixed, so each call overwrites the previous preview before it
          // is opened read-only.
          File file = new File(context.getCacheDir(), "songbook_preview.pdf");
          FileIo.writeBytes(file, bytes);
          ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
          Map map;
          try {
            PdfRenderer renderer = new PdfRenderer(descriptor);
            try {
              // The page count covers the whole document, but width and height come from the first
              // page only. The page is closed before the renderer.
              PdfRenderer.Page page = renderer.openPage(0);
              Param pages = new Param("pages", renderer.getPageCount());
              Param width = new Param("width", page.getWidth());
              Param height = new Param("height", page.getHeight());
              map = MapOps.mapOf(pages, width, height);
              page.close();
            } finally {
              renderer.close();
            }
          } catch (Throwable e) {
            try {
              throw e;
            } finally {
              RuntimeHelpers.closeFinally(descriptor, e);
            }
          }
          RuntimeHelpers.closeFinally(descriptor, null);
          // The result map has the keys pages, width and height.
          return map;
        }
        case 4: {
          ResultChecks.throwOnFailure(result);
          // openInputStream may return null, and in that case this stage returns null instead of
          // throwing.
          InputStream stream = ((Context) this.state).getContentResolver().openInputStream((Uri) input);
          byte[] bytes;
          if (stream != null) {
            try {
              // The initial buffer size is available() when that is above 8192, otherwise 8192;
              // the buffer still grows as copyStream writes into it.
              ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, stream.available()));
              FileHelpers.copyStream(stream, buffer);
              bytes = buffer.toByteArray();
            } catch (Throwable e) {
              try {
                throw e;
              } finally {
                RuntimeHelpers.closeFinally(stream, e);
              }
            }
            stream.close();
          } else {
            bytes = null;
          }
          return bytes;
        }
        case 5: {
          ResultChecks.throwOnFailure(result);
          ProgressReporter reporter = (ProgressReporter) this.state;
          ProgressSnapshot snapshot = (ProgressSnapshot) input;
          Param[] params = new Param[]{
                  new Param("current", Integer.valueOf(snapshot.current)),
                  new Param("total", Integer.valueOf(snapshot.total)),
                  new Param("downloaded", Integer.valueOf(snapshot.downloaded)),
                  new Param("skipped", Integer.valueOf(snapshot.skipped)),
                  new Param("failed", Integer.valueOf(snapshot.failed)),
                  new Param("currentTitle", snapshot.currentTitle)};
          reporter.send(MapOps.mapOf(params), "downloadProgress");
          return unit;
        }
        case 6: {
          ScopeProvider scope = (ScopeProvider) this.state;
          ResultChecks.throwOnFailure(result);
          Context context = (Context) input;
          // An error while loading the sounds is swallowed, so it never makes this stage fail.
          try {
            DigitVoice.INSTANCE.loadSounds(context);
          } catch (Throwable e) {
          }
          return unit;
        }
        case 7: {
          ResultChecks.throwOnFailure(result);
          Context context = (Context) this.state;
          Activity activity;
          // Only a MainActivity context changes the orientation; with any other context this stage
          // does nothing.
          if (context instanceof MainActivity) {
            activity = (MainActivity) context;
          } else {
            activity = null;
          }
          if (activity != null) {
            // True sets sensor landscape, which lets the screen turn to either landscape side;
            // false returns to the unspecified default.
            activity.setRequestedOrientation(((Boolean) ((ObservableState) input).getValue()).booleanValue()
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
          }
          return unit;
        }
        default: {
          ResultChecks.throwOnFailure(result);
          Context context = (Context) this.state;
          Scope scope = (Scope) input;
          List types;
          // The Kar scope scans both the kar and mp4 folders; any other scope scans only the
          // folder named by its type.
          if (scope == Scope.Kar) {
            types = Objects2.listOf(new String[]{"kar", "mp4"});
          } else {
            types = Objects2.listOfOne(scope.type);
          }
          List accepted;
          // Whenever kar is scanned, mp3 files are accepted too. For example, the Kar scope gives
          // folders [kar, mp4] and accepted kinds [kar, mp4, mp3].
          if (types.contains("kar")) {
            accepted = MutableLists.plus(types, "mp3");
          } else {
            accepted = types;
          }
          ArrayList entries = new ArrayList<>();
          Iterator iterator = types.iterator();
          while (iterator.hasNext()) {
            File dir = Objects2.mediaDir(context, (String) iterator.next());
            // The folder is created if needed, so a first scan finds an empty folder.
            dir.mkdirs();
            File[] files = dir.listFiles();
            // listFiles returns null for a non-directory or on an I/O error; that case is treated
            // as an empty folder.
            if (files == null) {
              files = new File[0];
            }
            ArrayList regularFiles = new ArrayList<>();
            for (File candidate : files) {
              if (candidate.isFile()) {
                regularFiles.add(candidate);
              }
            }
            ArrayList found = new ArrayList<>();
            int size = regularFiles.size();
            int index = 0;
            while (index < size) {
              File file = (File) regularFiles.get(index);
              index++;
              String name = file.getName().toLowerCase(Locale.getDefault());
              String mime = "".toLowerCase(Locale.getDefault());
              String kind;
              // The kind is checked in this order: mp4, then kar, mid or midi, then mp3; any other
              // file gets no kind.
              if (StringExtras.endsWith(name, ".mp4", false) || StringOps.contains(mime, "mp4")
                      || mime.startsWith("video/")) {
                kind = "mp4";
              } else if (StringExtras.endsWith(name, ".kar", false) || StringExtras.endsWith(name, ".mid", false)
                      || StringExtras.endsWith(name, ".midi", false) || StringOps.contains(mime, "midi")
                      || StringOps.contains(mime, "kar")) {
                kind = "kar";
              } else if (StringExtras.endsWith(name, ".mp3", false) || mime.equals("audio/mpeg")
                      || mime.equals("audio/mp3")) {
                kind = "mp3";
              } else {
                kind = null;
              }
              MediaInfo entry;
              // A recognised file whose kind is not accepted is skipped, such as an mp3 found
              // while scanning the mp4 scope.
              if (kind != null && !accepted.contains(kind)) {
                kind = null;
              }
              if (kind != null) {
                PatternHolder pattern = TitleParser.pattern;
                ParsedTitle parsed = TitleParser.parse(file.getName());
                // The id is the int hash of the absolute path widened to long, so the same path
                // always gets the same id.
                long id = file.getAbsolutePath().hashCode();
                String title = parsed.title;
                // When the parsed title is blank, the title comes from the file name without its
                // extension, with underscores and hyphens turned into spaces and the result
                // trimmed.
                if (StringOps.isBlank(title)) {
                  String rawName = file.getName();
                  String stem = StringOps.substringBeforeExtension(rawName, rawName);
                  // Drop leading six-digit song number prefixes such as "123456 - ".
                  String cleaned = Pattern.compile("^(\\d{6}\\s*-\\s*)+").matcher(stem).replaceAll("");
                  title = StringOps.trim(cleaned.replace('_', ' ').replace('-', ' ')).toString();
                }
                String fileName = file.getName();
                String artist = parsed.artist;
                String number = parsed.number;
                Integer numeric = StringExtras.toIntOrNull(number);
                if (numeric != null) {
                  int value = numeric;
                  // Six-digit numbers are mapped onto another six-digit number.
                  if (number.length() == 6 && value >= 100000) {
                    // For example, 100000 becomes (0 * 387421 + 271828) % 900000 + 100000 =
                    // 371828. Because the input is 100000 to 999999, the result stays in that same
                    // range.
                    number = String.valueOf(((value - 100000) * 387421L + 271828L) % 900000L + 100000L);
                  }
                }
                // mp4 entries store a file Uri string, while kar and mp3 entries store the plain
                // absolute path.
                String location = !kind.equalsIgnoreCase("kar") && !kind.equalsIgnoreCase("mp3")
                        ? Uri.fromFile(file).toString() : file.getAbsolutePath();
                String relativePath = "Android/data/" + context.getPackageName() + "/files/iKaraoke/"
                        + dir.getName();
                // lastModified is in milliseconds, so dividing by 1000 stores seconds.
                long modified = file.lastModified() / 1000L;
                entry = new MediaInfo(id, title, fileName, artist, number, location, relativePath, modified, kind);
              } else {
                entry = null;
              }
              if (entry != null) {
                found.add(entry);
              }
            }
            CollectionOps.addAll(entries, found);
          }
          // Entries from all scanned folders are merged before being sorted with
          // SortComparator(11).
          return MutableLists.sortedWith(entries, new SortComparator(11));
        }
      }
    } catch (Throwable t) {
      // Any error, including checked ones, is rethrown without wrapping, since invokeSuspend
      // declares no checked exceptions.
      throw sneakyThrow(t);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
