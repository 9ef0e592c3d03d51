/*
 * Bridges Flutter method-channel calls to the host's callbacks and state. Each branch reads its
 * arguments with call.argument, turns missing values into defaults, invokes one callback or
 * launches one coroutine, and answers through result. Every recognised branch except searchYoutube
 * replies success(null) before returning, and unmatched names fall through to the notImplemented
 * at the end. Settings and playerMode are read at call time, so a change to keypad voice or the
 * tempo setting applies from the next call; the songs and queue lists are only read here, and
 * changes go out through the consumers.
 */
package unnamed;

import android.content.Context;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import com.zaltazo.ikaraoke.AdminSettings;
import com.zaltazo.ikaraoke.DigitVoice;
import com.zaltazo.ikaraoke.KaraokeSong;
import com.zaltazo.ikaraoke.PlayerMode;
import com.zaltazo.ikaraoke.ProductionMode;
import com.zaltazo.ikaraoke.QueueEntry;
import com.zaltazo.ikaraoke.SearchYouTubeForResultsKt;

import androidx.compose.runtime.State;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * Answers channel calls by method name. Names that are not recognised get notImplemented.
 */
public final class HomeChannelHandler implements MethodChannel.MethodCallHandler {
   /**
    * Searched by id for insertSelected; its order decides the order of the selection handed to
    * onInsertSongs.
    */
   public final List songs;
   public final Consumer onInsertSongs;
   public final Function0<Unit> onNext;
   public final AdminSettings settings;
   public final Consumer onKarKey;
   public final Consumer onKarTempo;
   /**
    * Scanned for the first entry whose id matches removeQueueEntry's entryId.
    */
   public final List queue;
   public final Consumer onRemoveEntry;
   public final Function0<Unit> onRequestPermission;
   public final Consumer onFullscreen;
   public final Function0<Unit> onOpenAdmin;
   public final Function0<Unit> onCancelInsertCoin;
   /**
    * Held as given, so searchYoutube checks the mode this handler was built with.
    */
   public final ProductionMode productionMode;
   /**
    * The search launches here with an empty extra context, so it runs on whatever dispatcher this
    * scope carries.
    */
   public final CoroutineScope coroutineScope;
   public final State<PlayerMode> playerMode;
   public final Context context;
   public final Function2<List<KaraokeSong>, Boolean, Unit> onYoutubeSearchResults;

   /**
    * Each collaborator is stored by reference, so later changes to the songs or queue lists are
    * seen by the next call.
    */
   public HomeChannelHandler(List songs, Consumer onInsertSongs, Function0<Unit> onNext, AdminSettings settings, Consumer onKarKey, Consumer onKarTempo, List queue, Consumer onRemoveEntry, Function0<Unit> onRequestPermission, Consumer onFullscreen, Function0<Unit> onOpenAdmin, Function0<Unit> onCancelInsertCoin, ProductionMode productionMode, CoroutineScope coroutineScope, State<PlayerMode> playerMode, Context context, Function2<List<KaraokeSong>, Boolean, Unit> onYoutubeSearchResults) {
      this.songs = songs;
      this.onInsertSongs = onInsertSongs;
      this.onNext = onNext;
      this.settings = settings;
      this.onKarKey = onKarKey;
      this.onKarTempo = onKarTempo;
      this.queue = queue;
      this.onRemoveEntry = onRemoveEntry;
      this.onRequestPermission = onRequestPermission;
      this.onFullscreen = onFullscreen;
      this.onOpenAdmin = onOpenAdmin;
      this.onCancelInsertCoin = onCancelInsertCoin;
      this.productionMode = productionMode;
      this.coroutineScope = coroutineScope;
      this.playerMode = playerMode;
      this.context = context;
      this.onYoutubeSearchResults = onYoutubeSearchResults;
   }

   @Override
   public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
      String method = call.method;
      // Dispatches on the hash first, then confirms the name with equals. A hash match with a
      // different name breaks out to notImplemented, so each constant must equal its name's
      // hashCode.
      switch (method.hashCode()) {
         case -1902780839:
            if (!method.equals("playDigit")) {
               break;
            }
            // The digit plays only with voice enabled and playback in Standby. The call is
            // acknowledged either way.
            if (this.settings.getKeypadVoice() && this.playerMode.getValue() == PlayerMode.Standby) {
               // Casting to Number accepts any numeric type the channel decodes, and intValue
               // narrows it.
               Number digitArgument = (Number) call.argument("digit");
               int digit;
               if (digitArgument != null) {
                  digit = digitArgument.intValue();
               } else {
                  digit = -1;
               }
               // A missing digit becomes -1, and anything outside 0 to 9 is skipped, which keeps
               // the soundIds index in range. Nothing plays before the sounds are loaded.
               DigitVoice.INSTANCE.play(digit);
            }
            result.success(null);
            return;
         case -1780264844: {
            if (!method.equals("insertSelected")) {
               break;
            }
            // A value that is not a list fails this cast rather than counting as empty.
            Iterable songIdArgument = (List) call.argument("songIds");
            // A missing list counts as empty. Null and non-numeric elements are dropped, and
            // repeated ids collapse in the set.
            Iterable songIdValues = songIdArgument == null ? CollectionsKt.emptyList() : songIdArgument;
            ArrayList idList = new ArrayList<>();
            for (Object element : songIdValues) {
               // longValue turns Integer and Long arguments alike into Long keys; a Double 2.7
               // would truncate to 2.
               Number number = element instanceof Number ? (Number) element : null;
               Long songId = number != null ? number.longValue() : null;
               if (songId != null) {
                  idList.add(songId);
               }
            }
            // For example songIds [3, 1, 3, "x"] becomes the set {3, 1}; with songs ordered 1, 2,
            // 3 the consumer receives songs 1 and 3 in that order.
            Set songIds = CollectionsKt.toSet(idList);
            ArrayList selected = new ArrayList<>();
            // Selected items follow song-list order, not argument order. The listener is not called
            // when nothing matched.
            Iterator iterator = this.songs.iterator();
            while (iterator.hasNext()) {
               Object element = iterator.next();
               // The set lookup keeps this a single pass over songs.
               if (songIds.contains(((KaraokeSong) element).getId())) {
                  selected.add(element);
               }
            }
            if (!selected.isEmpty()) {
               this.onInsertSongs.accept(selected);
            }
            result.success(null);
            return;
         }
         case -1362230907: {
            if (!method.equals("removeQueueEntry")) {
               break;
            }
            Number entryArgument = (Number) call.argument("entryId");
            Long entryId;
            if (entryArgument != null) {
               entryId = entryArgument.longValue();
            } else {
               entryId = null;
            }
            QueueEntry entry = null;
            Iterator iterator = this.queue.iterator();
            while (iterator.hasNext()) {
               QueueEntry candidate = (QueueEntry) iterator.next();
               // A missing entryId matches no entry. Otherwise only the first entry with that id
               // is removed.
               if (entryId != null && candidate.getId() == entryId.longValue()) {
                  entry = candidate;
                  break;
               }
            }
            // An id that matches nothing is still answered with success, so the caller cannot tell
            // a removal from a miss.
            if (entry != null) {
               this.onRemoveEntry.accept(entry);
            }
            result.success(null);
            return;
         }
         case -1138595101:
            if (!method.equals("karKey")) {
               break;
            }
            // karKey and karTempo are both gated by the same karTempoEnabled setting.
            if (this.settings.getKarTempoEnabled()) {
               Number delta = (Number) call.argument("delta");
               // With karaoke enabled, a missing delta is still forwarded as 0. With it disabled,
               // the call is acknowledged and ignored.
               Integer keyDelta = delta != null ? delta.intValue() : 0;
               // intValue truncates a fractional delta, so 1.9 becomes 1 and -1.5 becomes -1.
               this.onKarKey.accept(keyDelta);
            }
            result.success(null);
            return;
         case 3377907:
            if (!method.equals("next")) {
               break;
            }
            // Advancing is left to onNext, invoked with no argument and no condition here.
            this.onNext.invoke();
            result.success(null);
            return;
         case 108386723:
            if (!method.equals("ready")) {
               break;
            }
            // Does no work; the reply only confirms that the channel is answering.
            result.success(null);
            return;
         case 324743259: {
            if (!method.equals("searchYoutube")) {
               break;
            }
            // The only method that can answer with an error.
            if (this.productionMode != ProductionMode.YouTube) {
               // productionMode is final, so a handler built outside YouTube mode answers every
               // search with this error.
               result.error("NOT_YOUTUBE_MODE", "Select YouTube production first.", null);
               return;
            }
            String queryArgument = (String) call.argument("query");
            // A missing query becomes an empty string and surrounding whitespace is trimmed, so an
            // all-blank query reaches the search as empty.
            String query = StringsKt.trim(queryArgument == null ? "" : queryArgument).toString();
            // The result is handed to the coroutine, and this branch returns without answering.
            // The coroutine owns the reply.
            Function2<CoroutineScope, Continuation<? super Unit>, Object> coroutine = (scope, continuation) ->
                  SearchYouTubeForResultsKt.searchYouTubeForResults(this.context, this.settings, query, this.onYoutubeSearchResults, result, continuation);
            // CoroutineStart.DEFAULT schedules the search at once, and the returned Job is
            // discarded, so the handler cannot wait on it; the search can still be cancelled
            // through coroutineScope.
            BuildersKt.launch(this.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, coroutine);
            return;
         }
         case 460757764:
            if (!method.equals("cancelInsertCoin")) {
               break;
            }
            // No arguments are read; cancelling is left entirely to the callback.
            this.onCancelInsertCoin.invoke();
            result.success(null);
            return;
         case 586449341: {
            if (!method.equals("setFullscreen")) {
               break;
            }
            // A value that is not a Boolean, such as the number 1, fails the cast instead of
            // counting as true.
            Boolean valueArgument = (Boolean) call.argument("value");
            // A missing value is treated as false.
            Boolean fullscreen = valueArgument != null ? valueArgument.booleanValue() : false;
            this.onFullscreen.accept(fullscreen);
            result.success(null);
            return;
         }
         case 746581438:
            if (!method.equals("requestPermission")) {
               break;
            }
            this.onRequestPermission.invoke();
            result.success(null);
            return;
         case 1035072159:
            if (!method.equals("karTempo")) {
               break;
            }
            if (this.settings.getKarTempoEnabled()) {
               Number delta = (Number) call.argument("delta");
               // A missing delta is forwarded as 0, and a fractional one is truncated, the same as
               // in karKey.
               Integer tempoDelta = delta != null ? delta.intValue() : 0;
               this.onKarTempo.accept(tempoDelta);
            }
            result.success(null);
            return;
         case 1518160677:
            if (!method.equals("openAdmin")) {
               break;
            }
            // Opening the admin screen is left to the callback, with no mode or setting checked
            // here.
            this.onOpenAdmin.invoke();
            result.success(null);
            return;
         default:
            break;
      }

      // Reached by a hash that matches no case, or by a name whose hash matches a case but whose
      // text differs.
      result.notImplemented();
   }
}
