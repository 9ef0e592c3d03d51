/*
 * Snapshots session settings, player state, the current song, the queue and coin-counter values
 * into one nested map and pushes it to Flutter. invoke makes a fresh copy through create and then
 * runs invokeSuspend on it. create copies every captured field and keeps the scope in result.
 * invokeSuspend has no suspension point, so it builds the map, logs, calls invokeMethod and
 * returns in a single step.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.zaltazo.ikaraoke.AdminSettings;
import com.zaltazo.ikaraoke.KaraokeSong;
import com.zaltazo.ikaraoke.PlayerMode;
import com.zaltazo.ikaraoke.ProductionMode;
import com.zaltazo.ikaraoke.QueueEntry;

import io.flutter.plugin.common.MethodChannel;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Builds one map from the captured fields and sends it on channel as "stateUpdate".
 */
public final class SessionStateUpdate extends SuspendLambda implements Function2<Object, Object, Object> {
  public Object result;
  public final AdminSettings session;
  public final boolean hasPermission;
  public final PlayerMode playerMode;
  public final Integer score;
  public final QueueEntry currentEntry;
  public final ProductionMode productionMode;
  public final int karTempoPct;
  public final int karKey;
  public final List queue;
  public final boolean isFullscreen;
  public final boolean coinOperated;
  public final int availableCredits;
  public final int requiredSongCount;
  public final boolean showInsertCoinDialog;
  public final String pendingInsertTitle;
  public final int pulseRemainder;
  public final int pulsesPerCoin;
  public final String espDebugText;
  public final MethodChannel channel;

  public SessionStateUpdate(AdminSettings session, boolean hasPermission, PlayerMode playerMode, Integer score,
      QueueEntry currentEntry, ProductionMode productionMode, int karTempoPct, int karKey, List queue, boolean isFullscreen,
      boolean coinOperated, int availableCredits, int requiredSongCount, boolean showInsertCoinDialog,
      String pendingInsertTitle, int pulseRemainder, int pulsesPerCoin, String espDebugText, MethodChannel channel,
      Continuation continuation) {
    super(2, continuation);
    this.session = session;
    this.hasPermission = hasPermission;
    this.playerMode = playerMode;
    this.score = score;
    this.currentEntry = currentEntry;
    this.productionMode = productionMode;
    this.karTempoPct = karTempoPct;
    this.karKey = karKey;
    this.queue = queue;
    this.isFullscreen = isFullscreen;
    this.coinOperated = coinOperated;
    this.availableCredits = availableCredits;
    this.requiredSongCount = requiredSongCount;
    this.showInsertCoinDialog = showInsertCoinDialog;
    this.pendingInsertTitle = pendingInsertTitle;
    this.pulseRemainder = pulseRemainder;
    this.pulsesPerCoin = pulsesPerCoin;
    this.espDebugText = espDebugText;
    this.channel = channel;
  }

  @Override
  public final Object invoke(Object scopeValue, Object continuation) {
    CoroutineScope coroutineScope = (CoroutineScope) scopeValue;
    // Each invoke runs a new instance from create, so this object's own result field is never
    // used.
    SessionStateUpdate update = (SessionStateUpdate) create(coroutineScope, (Continuation) continuation);
    Unit unit = Unit.INSTANCE;
    // invoke ignores what invokeSuspend returns and always returns Unit unless invokeSuspend
    // throws.
    update.invokeSuspend(unit);
    return unit;
  }

  @Override
  public final Continuation create(Object value, Continuation continuation) {
    SessionStateUpdate update = new SessionStateUpdate(session, hasPermission, playerMode, score, currentEntry, productionMode,
        karTempoPct, karKey, queue, isFullscreen, coinOperated, availableCredits, requiredSongCount,
        showInsertCoinDialog, pendingInsertTitle, pulseRemainder, pulsesPerCoin, espDebugText, channel, continuation);
    // The scope argument is stored in result, and invokeSuspend reads it back as its
    // CoroutineScope.
    update.result = value;
    return update;
  }

  @Override
  public final Object invokeSuspend(Object outcome) {
    CoroutineScope coroutineScope = (CoroutineScope) this.result;
    // A failed outcome is rethrown here, before any value is read or sent.
    ResultKt.throwOnFailure(outcome);
    AdminSettings session = this.session;
    Boolean maintenanceMode = session.getMaintenanceMode();
    Pair maintenancePair = new Pair("maintenanceMode", maintenanceMode);
    Boolean appLocked = session.getAppLocked();
    Pair lockedPair = new Pair("appLocked", appLocked);
    Boolean licenseActive = KioskHelpers.isActivated(session);
    Pair licensePair = new Pair("licenseActive", licenseActive);
    Boolean permission = hasPermission;
    Pair permissionPair = new Pair("hasPermission", permission);
    // Ordinals 0, 1 and 2 map to "standby", "song" and "score". Any other ordinal throws
    // NoWhenBranchMatchedException without sending.
    int ordinal = this.playerMode.ordinal();
    String title = null;
    String mode;
    if (ordinal != 0) {
      if (ordinal != 1) {
        if (ordinal != 2) {
          throw new NoWhenBranchMatchedException();
        }
        mode = "score";
      } else {
        mode = "song";
      }
    } else {
      mode = "standby";
    }
    Pair modePair = new Pair("playerMode", mode);
    // scoreValue is sent exactly as held, so a null score is sent as null.
    Pair scorePair = new Pair("scoreValue", score);
    QueueEntry current = this.currentEntry;
    if (current != null) {
      KaraokeSong song = current.getSong();
      if (song != null) {
        title = song.getTitle();
      }
    }
    // A missing current entry, a missing song or a null title all send an empty currentTitle.
    String currentTitle = title == null ? "" : title;
    Pair titlePair = new Pair("currentTitle", currentTitle);
    KaraokeSong song;
    boolean video;
    if (current != null && (song = current.getSong()) != null) {
      video = song.isVideo();
    } else {
      // With no current song, currentIsVideo defaults to true, while currentIsYoutube below
      // defaults to false.
      video = true;
    }
    Boolean currentIsVideo = video;
    Pair videoPair = new Pair("currentIsVideo", currentIsVideo);
    KaraokeSong currentSong;
    boolean youtube;
    if (current != null && (currentSong = current.getSong()) != null) {
      youtube = currentSong.isYouTube();
    } else {
      youtube = false;
    }
    Boolean currentIsYoutube = youtube;
    Pair youtubePair = new Pair("currentIsYoutube", currentIsYoutube);
    String productionKey = productionMode.getStorageKey();
    Pair productionPair = new Pair("productionMode", productionKey);
    Map karStyle = KioskHelpers.buildKarStyleMap(session);
    Pair stylePair = new Pair("karStyle", karStyle);
    Integer tempo = new Integer(this.karTempoPct);
    Pair tempoPair = new Pair("karTempoPct", tempo);
    Integer key = new Integer(karKey);
    Pair keyPair = new Pair("karKey", key);
    Iterable entries;
    // The capacity is the queue's size when it is a Collection and 10 otherwise. The list keeps
    // queue order.
    ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries = this.queue, 10));
    for (QueueEntry entry : (Iterable<QueueEntry>) entries) {
      // Each entry becomes a map of "id" (the entry id) and "song". The song map has its own "id"
      // key holding the song id, so the two ids never share a map.
      long entryId = entry.getId();
      KaraokeSong info = entry.getSong();
      Long boxedEntryId = new Long(entryId);
      Pair entryIdPair = new Pair("id", boxedEntryId);
      long songId = info.getId();
      Long boxedSongId = new Long(songId);
      Pair songIdPair = new Pair("id", boxedSongId);
      String songTitle = info.getTitle();
      Pair songTitlePair = new Pair("title", songTitle);
      String artist = info.getArtist();
      Pair artistPair = new Pair("artist", artist);
      String songBookNumber = info.getSongBookNumber();
      Pair bookPair = new Pair("songBookNumber", songBookNumber);
      Boolean isVideo = info.isVideo();
      Pair songVideoPair = new Pair("isVideo", isVideo);
      Boolean isYoutube = info.isYouTube();
      Pair songYoutubePair = new Pair("isYoutube", isYoutube);
      // added within the last seven days
      boolean recent = System.currentTimeMillis() / 1000L - info.getDateAddedSeconds() <= 604800L;
      Pair[] entryPairs = new Pair[2];
      entryPairs[0] = entryIdPair;
      Pair[] songPairs = new Pair[7];
      songPairs[0] = songIdPair;
      songPairs[1] = songTitlePair;
      // For example, a song added 604800 seconds ago is still new and one added 604801 seconds ago
      // is not. A date-added later than now gives a negative difference and also counts as new.
      Boolean isNew = recent;
      Pair newPair = new Pair("isNew", isNew);
      songPairs[2] = artistPair;
      songPairs[3] = bookPair;
      songPairs[4] = songVideoPair;
      songPairs[5] = songYoutubePair;
      songPairs[6] = newPair;
      // mapOf keeps insertion order, so each song map lists its keys in the order of songPairs.
      Map songMap = MapsKt.mapOf(songPairs);
      entryPairs[1] = new Pair("song", songMap);
      list.add(MapsKt.mapOf(entryPairs));
    }
    // There is one slot per top-level key. The index order below becomes the key order of the sent
    // map, with the mode and song fields first and the coin fields last.
    Pair[] pairs = new Pair[23];
    Pair queuePair = new Pair("queue", list);
    Boolean fullscreen = isFullscreen;
    Pair fullscreenPair = new Pair("isFullscreen", fullscreen);
    Boolean coins = coinOperated;
    Pair coinPair = new Pair("coinOperated", coins);
    Integer credits = new Integer(availableCredits);
    Pair creditsPair = new Pair("availableCredits", credits);
    Integer required = new Integer(requiredSongCount);
    Pair requiredPair = new Pair("requiredSongCount", required);
    Boolean showDialog = this.showInsertCoinDialog;
    Pair dialogPair = new Pair("showInsertCoinDialog", showDialog);
    Pair pendingPair = new Pair("pendingInsertTitle", pendingInsertTitle);
    Integer remainder = new Integer(pulseRemainder);
    Pair remainderPair = new Pair("pulseRemainder", remainder);
    Integer pulses = new Integer(pulsesPerCoin);
    Pair pulsesPair = new Pair("pulsesPerCoin", pulses);
    Pair debugPair = new Pair("espDebugText", espDebugText);
    pairs[0] = maintenancePair;
    pairs[1] = lockedPair;
    pairs[2] = licensePair;
    pairs[3] = permissionPair;
    pairs[4] = modePair;
    pairs[5] = scorePair;
    pairs[6] = titlePair;
    pairs[7] = videoPair;
    pairs[8] = youtubePair;
    pairs[9] = productionPair;
    pairs[10] = stylePair;
    pairs[11] = tempoPair;
    pairs[12] = keyPair;
    pairs[13] = queuePair;
    pairs[14] = fullscreenPair;
    pairs[15] = coinPair;
    pairs[16] = creditsPair;
    pairs[17] = requiredPair;
    pairs[18] = dialogPair;
    pairs[19] = pendingPair;
    pairs[20] = remainderPair;
    pairs[21] = pulsesPair;
    pairs[22] = debugPair;
    Map state = MapsKt.mapOf(pairs);
    // Only the countdown position is logged; the map itself is never written to the log.
    Log.i("KarStyle", "home stateUpdate: countdownPos=" + session.getKarCountdownPos());
    // invokeSuspend returns Unit even when the send throws, so the caller never sees a send failure.
    try {
      // invokeMethod is called without a result callback, so nothing here sees the Dart side's
      // reply.
      channel.invokeMethod("stateUpdate", state);
    } catch (Throwable ignored) {
      // a failed update is dropped
    }
    return Unit.INSTANCE;
  }
}
