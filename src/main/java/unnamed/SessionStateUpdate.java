package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds one map from the captured fields and sends it on listener as "stateUpdate".
 */
public final class SessionStateUpdate extends h72 implements vg0 {
  public Object result;
  public final AppSettings session;
  public final boolean hasPermission;
  public final PlaybackMode playerMode;
  public final Integer score;
  public final QueueEntry playerState;
  public final Scope scope;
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
  public final StateChannel listener;

  public SessionStateUpdate(AppSettings session, boolean hasPermission, PlaybackMode playerMode, Integer score,
      QueueEntry playerState, Scope scope, int karTempoPct, int karKey, List queue, boolean isFullscreen,
      boolean coinOperated, int availableCredits, int requiredSongCount, boolean showInsertCoinDialog,
      String pendingInsertTitle, int pulseRemainder, int pulsesPerCoin, String espDebugText, StateChannel listener,
      eu continuation) {
    super(2, continuation);
    this.session = session;
    this.hasPermission = hasPermission;
    this.playerMode = playerMode;
    this.score = score;
    this.playerState = playerState;
    this.scope = scope;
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
    this.listener = listener;
  }

  @Override
  public final Object g(Object scopeValue, Object continuation) {
    nv coroutineScope = (nv) scopeValue;
    SessionStateUpdate update = (SessionStateUpdate) l((eu) continuation, coroutineScope);
    of2 unit = of2.a;
    update.p(unit);
    return unit;
  }

  @Override
  public final eu l(eu continuation, Object value) {
    String debugText = espDebugText;
    StateChannel channel = listener;
    SessionStateUpdate update = new SessionStateUpdate(session, hasPermission, playerMode, score, playerState, scope,
        karTempoPct, karKey, queue, isFullscreen, coinOperated, availableCredits, requiredSongCount,
        showInsertCoinDialog, pendingInsertTitle, pulseRemainder, pulsesPerCoin, debugText, channel, continuation);
    update.result = value;
    return update;
  }

  @Override
  public final Object p(Object outcome) {
    nv coroutineScope = (nv) this.result;
    gb1.C(outcome);
    AppSettings session = this.session;
    Boolean maintenanceMode = session.maintenanceMode;
    mg1 maintenancePair = new mg1("maintenanceMode", maintenanceMode);
    Boolean appLocked = session.appLocked;
    mg1 lockedPair = new mg1("appLocked", appLocked);
    Boolean licenseActive = KioskHelpers.isLicenseActive(session);
    mg1 licensePair = new mg1("licenseActive", licenseActive);
    Boolean permission = hasPermission;
    mg1 permissionPair = new mg1("hasPermission", permission);
    // Ordinals 0, 1 and 2 map to "standby", "song" and "score". Any other ordinal calls cv0.a and
    // returns null without sending.
    int ordinal = this.playerMode.ordinal();
    String title = null;
    String mode;
    if (ordinal != 0) {
      if (ordinal != 1) {
        if (ordinal != 2) {
          cv0.a();
          return null;
        }
        mode = "score";
      } else {
        mode = "song";
      }
    } else {
      mode = "standby";
    }
    mg1 modePair = new mg1("playerMode", mode);
    mg1 scorePair = new mg1("scoreValue", score);
    QueueEntry current = this.playerState;
    if (current != null) {
      MediaInfo song = current.song;
      if (song != null) {
        title = song.title;
      }
    }
    // A missing entry, a missing song or a null title all send "" instead of null.
    String currentTitle = title == null ? "" : title;
    mg1 titlePair = new mg1("currentTitle", currentTitle);
    MediaInfo song;
    boolean video;
    // Without a current song, currentIsVideo defaults to true and currentIsYoutube to false.
    if (current != null && (song = current.song) != null) {
      video = song.isVideo();
    } else {
      video = true;
    }
    Boolean currentIsVideo = video;
    mg1 videoPair = new mg1("currentIsVideo", currentIsVideo);
    MediaInfo currentSong;
    boolean youtube;
    if (current != null && (currentSong = current.song) != null) {
      youtube = currentSong.isYoutube();
    } else {
      youtube = false;
    }
    Boolean currentIsYoutube = youtube;
    mg1 youtubePair = new mg1("currentIsYoutube", currentIsYoutube);
    String productionMode = scope.productionMode;
    mg1 productionPair = new mg1("productionMode", productionMode);
    Map karStyle = KioskHelpers.karStyleOf(session);
    mg1 stylePair = new mg1("karStyle", karStyle);
    Integer tempo = new Integer(this.karTempoPct);
    mg1 tempoPair = new mg1("karTempoPct", tempo);
    Integer key = new Integer(karKey);
    mg1 keyPair = new mg1("karKey", key);
    Iterable entries;
    ArrayList list = new ArrayList<>(sn.m0(entries = this.queue));
    // song is read here without a null check, so every queued entry must have one. The entry's
    // "id" and the nested song's "id" live in separate maps.
    for (QueueEntry entry : (Iterable<QueueEntry>) entries) {
      long entryId = entry.id;
      MediaInfo info = entry.song;
      Long boxedEntryId = new Long(entryId);
      mg1 entryIdPair = new mg1("id", boxedEntryId);
      long songId = info.id;
      Long boxedSongId = new Long(songId);
      mg1 songIdPair = new mg1("id", boxedSongId);
      String songTitle = info.title;
      mg1 songTitlePair = new mg1("title", songTitle);
      String artist = info.artist;
      mg1 artistPair = new mg1("artist", artist);
      String songBookNumber = info.songBookNumber;
      mg1 bookPair = new mg1("songBookNumber", songBookNumber);
      Boolean isVideo = info.isVideo();
      mg1 songVideoPair = new mg1("isVideo", isVideo);
      Boolean isYoutube = info.isYoutube();
      mg1 songYoutubePair = new mg1("isYoutube", isYoutube);
      // added within the last seven days
      boolean recent = System.currentTimeMillis() / 1000L - info.dateAdded <= 604800L;
      mg1[] entryPairs = new mg1[2];
      entryPairs[0] = entryIdPair;
      mg1[] songPairs = new mg1[7];
      songPairs[0] = songIdPair;
      songPairs[1] = songTitlePair;
      Boolean isNew = recent;
      mg1 newPair = new mg1("isNew", isNew);
      songPairs[2] = artistPair;
      songPairs[3] = bookPair;
      songPairs[4] = songVideoPair;
      songPairs[5] = songYoutubePair;
      songPairs[6] = newPair;
      Map songMap = r21.V(songPairs);
      entryPairs[1] = new mg1("song", songMap);
      list.add(r21.V(entryPairs));
    }
    // The length must match the 23 pairs assigned below, indices 0 to 22.
    mg1[] pairs = new mg1[23];
    mg1 queuePair = new mg1("queue", list);
    Boolean fullscreen = isFullscreen;
    mg1 fullscreenPair = new mg1("isFullscreen", fullscreen);
    Boolean coins = coinOperated;
    mg1 coinPair = new mg1("coinOperated", coins);
    Integer credits = new Integer(availableCredits);
    mg1 creditsPair = new mg1("availableCredits", credits);
    Integer required = new Integer(requiredSongCount);
    mg1 requiredPair = new mg1("requiredSongCount", required);
    Boolean showDialog = this.showInsertCoinDialog;
    mg1 dialogPair = new mg1("showInsertCoinDialog", showDialog);
    mg1 pendingPair = new mg1("pendingInsertTitle", pendingInsertTitle);
    Integer remainder = new Integer(pulseRemainder);
    mg1 remainderPair = new mg1("pulseRemainder", remainder);
    Integer pulses = new Integer(pulsesPerCoin);
    mg1 pulsesPair = new mg1("pulsesPerCoin", pulses);
    mg1 debugPair = new mg1("espDebugText", espDebugText);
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
    Map state = r21.V(pairs);
    Log.i("KarStyle", "home stateUpdate: countdownPos=" + session.countdownPos);
    StateChannel channel = listener;
    // p returns of2.a even when send throws, so the caller never sees a send failure.
    try {
      channel.send(state, "stateUpdate");
    } catch (Throwable ignored) {
      // a failed update is dropped
    }
    return of2.a;
  }
}
