package unnamed;

import android.content.Context;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Answers channel calls by method name. Names that are not recognised get notImplemented.
 */
public final class VoiceCommandHandler implements CallHandler {
   public final List queue;
   public final Action onQueueChanged;
   public final Callback onNext;
   public final AppSettings settings;
   public final Action onKarKey;
   public final Action onKarTempo;
   public final List entries;
   public final Action onRemoveEntry;
   public final Callback onRequestPermission;
   public final Action onFullscreen;
   public final Callback onOpenAdmin;
   public final Callback onCancelInsertCoin;
   public final Scope mode;
   public final ScopeProvider coroutineScope;
   public final StateHolder playbackState;
   public final Context context;
   public final TwoArgFunction backgroundScope;

   public VoiceCommandHandler(List queue, Action onQueueChanged, Callback onNext, AppSettings settings, Action onKarKey, Action onKarTempo, List entries, Action onRemoveEntry, Callback onRequestPermission, Action onFullscreen, Callback onOpenAdmin, Callback onCancelInsertCoin, Scope mode, ScopeProvider coroutineScope, StateHolder playbackState, Context context, TwoArgFunction backgroundScope) {
      this.queue = queue;
      this.onQueueChanged = onQueueChanged;
      this.onNext = onNext;
      this.settings = settings;
      this.onKarKey = onKarKey;
      this.onKarTempo = onKarTempo;
      this.entries = entries;
      this.onRemoveEntry = onRemoveEntry;
      this.onRequestPermission = onRequestPermission;
      this.onFullscreen = onFullscreen;
      this.onOpenAdmin = onOpenAdmin;
      this.onCancelInsertCoin = onCancelInsertCoin;
      this.mode = mode;
      this.coroutineScope = coroutineScope;
      this.playbackState = playbackState;
      this.context = context;
      this.backgroundScope = backgroundScope;
   }

   @Override
   public final void onMethodCall(CallRequest call, CallResponse result) {
      String method = (String) call.method;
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
            if (this.settings.voiceEnabled && (PlaybackMode) this.playbackState.getValue() == PlaybackMode.Standby) {
               Number digitArgument = (Number) call.argument("digit");
               int digit;
               if (digitArgument != null) {
                  digit = digitArgument.intValue();
               } else {
                  digit = -1;
               }
               // A missing digit becomes -1, and anything outside 0 to 9 is skipped, which keeps
               // the soundIds index in range. Nothing plays before the sounds are loaded.
               if (DigitVoice.loaded && digit >= 0 && digit < 10) {
                  Log.d("DigitVoice", "play digit " + digit);
                  SoundPool soundPool = DigitVoice.soundPool;
                  if (soundPool != null) {
                     soundPool.play(DigitVoice.soundIds[digit], 1.0F, 1.0F, 1, 0, 1.0F);
                  }
               }
            }
            result.success(null);
            return;
         case -1780264844: {
            if (!method.equals("insertSelected")) {
               break;
            }
            Iterable songIdArgument = (List) call.argument("songIds");
            // A missing list counts as empty. Null and non-numeric elements are dropped, and
            // repeated ids collapse in the set.
            Iterable songIdValues = songIdArgument == null ? EmptyItems.INSTANCE : songIdArgument;
            ArrayList idList = new ArrayList<>();
            for (Object element : songIdValues) {
               Number number = element instanceof Number ? (Number) element : null;
               Long songId = number != null ? number.longValue() : null;
               if (songId != null) {
                  idList.add(songId);
               }
            }
            Set songIds = SetUtils.toSet(idList);
            ArrayList selected = new ArrayList<>();
            // Selected items follow queue order, not argument order. The listener is not called
            // when nothing matched.
            Iterator iterator = this.queue.iterator();
            while (iterator.hasNext()) {
               Object element = iterator.next();
               if (songIds.contains(((MediaInfo) element).songId)) {
                  selected.add(element);
               }
            }
            if (!selected.isEmpty()) {
               this.onQueueChanged.accept(selected);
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
            Iterator iterator = this.entries.iterator();
            while (iterator.hasNext()) {
               QueueEntry candidate = (QueueEntry) iterator.next();
               // A missing entryId matches no entry. Otherwise only the first entry with that id
               // is removed.
               if (entryId != null && candidate.id == entryId.longValue()) {
                  entry = candidate;
                  break;
               }
            }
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
            if (this.settings.karEnabled) {
               Number delta = (Number) call.argument("delta");
               // With karaoke enabled, a missing delta is still forwarded as 0. With it disabled,
               // the call is acknowledged and ignored.
               Integer keyDelta = delta != null ? delta.intValue() : 0;
               this.onKarKey.accept(keyDelta);
            }
            result.success(null);
            return;
         case 3377907:
            if (!method.equals("next")) {
               break;
            }
            this.onNext.invoke();
            result.success(null);
            return;
         case 108386723:
            if (!method.equals("ready")) {
               break;
            }
            result.success(null);
            return;
         case 324743259: {
            if (!method.equals("searchYoutube")) {
               break;
            }
            // The only method that can answer with an error.
            if (this.mode != Scope.YouTube) {
               result.error("NOT_YOUTUBE_MODE", "Select YouTube production first.", null);
               return;
            }
            String queryArgument = (String) call.argument("query");
            String query = StringHelpers.trim(queryArgument == null ? "" : queryArgument).toString();
            // The result is handed to the coroutine, and this branch returns without answering.
            // The coroutine owns the reply.
            HandlerCoroutine coroutine = new HandlerCoroutine(this.context, this.settings, query, this.backgroundScope, result, null, 7);
            CommonUtils.launch(this.coroutineScope, null, coroutine, 3);
            return;
         }
         case 460757764:
            if (!method.equals("cancelInsertCoin")) {
               break;
            }
            this.onCancelInsertCoin.invoke();
            result.success(null);
            return;
         case 586449341: {
            if (!method.equals("setFullscreen")) {
               break;
            }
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
            if (this.settings.karEnabled) {
               Number delta = (Number) call.argument("delta");
               Integer tempoDelta = delta != null ? delta.intValue() : 0;
               this.onKarTempo.accept(tempoDelta);
            }
            result.success(null);
            return;
         case 1518160677:
            if (!method.equals("openAdmin")) {
               break;
            }
            this.onOpenAdmin.invoke();
            result.success(null);
            return;
         default:
            break;
      }

      result.notImplemented();
   }
}
