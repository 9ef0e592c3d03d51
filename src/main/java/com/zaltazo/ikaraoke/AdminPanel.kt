/*
 * Holds the kiosk's whole session in Compose state and drives the video player, KAR playback, coin
 * credits and both Flutter surfaces from it. Songs load off the main thread whenever permission or
 * production mode changes. The first queue entry is the current song, and playbackMode moves
 * between Song, Score and Standby as songs end, scores time out or the licence lapses. Effects
 * keyed on the current entry's id and the mode choose the video or start a KAR player, and release
 * that player when their keys change. Coin pulses from the BLE box become credits, which release
 * the songs waiting in pendingSongs. Each state change is pushed to the home channel once
 * HomeScreen has handed that channel over.
 */
package com.zaltazo.ikaraoke

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.zaltazo.ikaraoke.ui.theme.IKaraokeTheme
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.HomeChannelHandler
import unnamed.KioskHelpers
import unnamed.RemoteControlBinding
import unnamed.SessionStateUpdate

/**
 * The root composable (KioskScreens.AdminPanel in the other build): the kiosk's state (songs,
 * queue, settings, player mode, coin credits), its effects, and the Scaffold that shows the home
 * surface or, after the admin PIN, the admin surface.
 */
@Composable
fun AdminPanel() {
    // activity is null when the context is not a MainActivity. espState then falls back to an
    // empty snapshot, and the coin acceptor and Bluetooth permission calls are skipped.
    val context = LocalContext.current
    val activity = context as? MainActivity
    val espState = activity?.espState?.value ?: EspBleSnapshot()
    val coroutineScope = rememberCoroutineScope()
    // The list object stays the same across reloads, so songsVersion is the value that keys
    // HomeScreen's "songs" push.
    val songs = remember { mutableStateListOf<KaraokeSong>() }
    val songsVersion = remember { mutableStateOf(0) }
    val queue = remember { mutableStateListOf<QueueEntry>() }
    // Passed to every enqueueSongs call together with the queue; currentEntry?.id keys several
    // effects below.
    val queueIdCounter = remember { mutableStateOf(0L) }
    // These are kept with rememberSaveable, so the unlock state and the half-typed PIN survive
    // activity recreation.
    var adminUnlocked by rememberSaveable { mutableStateOf(false) }
    var showPasswordDialog by rememberSaveable { mutableStateOf(false) }
    var passwordInput by rememberSaveable { mutableStateOf("") }
    var passwordError by rememberSaveable { mutableStateOf("") }
    // Starts from the current grant and is then updated only by permissionLauncher's result.
    var permissionGranted by remember { mutableStateOf(hasVideoPermission(context)) }
    val settings = remember { mutableStateOf(KioskPrefs.load(context)) }
    // Recomputed only when the stored mode key changes, not on every settings edit.
    val productionMode = remember(settings.value.productionMode) { ProductionMode.fromStorageKey(settings.value.productionMode) }
    val playbackMode = rememberSaveable { mutableStateOf(PlayerMode.Standby) }
    val pendingScore = remember { mutableStateOf<Int?>(null) }
    // Credits and the pulse remainder survive recreation. lastPulseCount uses plain remember, so
    // after recreation the first pulse reading only sets a new baseline.
    val credits = rememberSaveable { mutableStateOf(0) }
    val pulseRemainder = rememberSaveable { mutableStateOf(0) }
    val lastPulseCount = remember { mutableStateOf<Int?>(null) }
    val pendingSongs = remember { mutableStateOf<List<KaraokeSong>>(emptyList()) }
    val insertCoinVisible = remember { mutableStateOf(false) }
    var fullscreen by rememberSaveable { mutableStateOf(false) }
    var karKey by remember { mutableStateOf(0) }
    var karTempoPct by remember { mutableStateOf(100) }
    // Null until HomeScreen's onChannel hands it over. Every effect that talks to the Dart side
    // skips its work until then.
    var homeChannel by remember { mutableStateOf<MethodChannel?>(null) }
    val karPlayer = remember { mutableStateOf<KarAudioPlayer?>(null) }
    val downloadProgress = remember { mutableStateOf<Map<*, *>?>(null) }
    val player = remember { ExoPlayer.Builder(context).build() }
    val playing = remember { mutableStateOf(false) }
    val videoSeed = remember { mutableStateOf(0) }
    var licensed by remember { mutableStateOf(KioskHelpers.isActivated(settings.value)) }
    // No separate current-song state exists. Removing or advancing the head of the queue is what
    // changes the song.
    val currentEntry = queue.firstOrNull()
    // Coins count only when coin operation is on and, in YouTube mode, once YouTube is ready: this build
    // has no YouTube player (FeatureFlag), so never in YouTube mode.
    val coinMode = settings.value.coinOperated && productionMode != ProductionMode.YouTube

    // The score ends: the next song plays, or the player stands by.
    val endScore: () -> Unit = {
        pendingScore.value = null
        playbackMode.value = if (queue.isEmpty()) PlayerMode.Standby else PlayerMode.Song
    }
    // Routed both from the home surface (HomeChannelHandler) and, through onNextState, from the
    // LAN remote.
    val onNext: () -> Unit = {
        // During the score the queue already stands at the next song, so next only ends the score.
        if (playbackMode.value == PlayerMode.Score) {
            endScore()
        } else {
            KioskHelpers.advanceQueue(playbackMode, pendingScore, queue)
        }
    }
    // Loading runs on Dispatchers.IO; the replacement and done() then run back in the
    // composition's scope, after the list has been swapped.
    val onRefreshSongs: (() -> Unit) -> Unit = { done ->
        coroutineScope.launch {
            val loaded = withContext(Dispatchers.IO) { loadedSongs(context, productionMode) }
            KioskHelpers.replaceSongs(songs, songsVersion, loaded)
            done()
        }
    }
    // Key steps are clamped: at key 11, a step of +3 gives 14, which coerceIn turns into 12.
    val onKarKey: (Int) -> Unit = { karKey = (karKey + it).coerceIn(-12, 12) }
    // Tempo is a percentage clamped to 50..200: at 190, a step of +20 gives 210, which becomes
    // 200.
    val onKarTempo: (Int) -> Unit = { karTempoPct = (karTempoPct + it).coerceIn(50, 200) }

    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        permissionGranted = it
    }
    // This runs on first composition and again when permission is granted or the production mode
    // changes, so the list matches what can be read.
    LaunchedEffect(permissionGranted, settings.value.productionMode) {
        onRefreshSongs {}
    }
    // The keypad's spoken digits are made ready once, off the main thread (text-to-speech is waited for).
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) { prepareDigitVoiceSafely(context) }
    }
    // The licence is read again when it changes and when a running trial runs out.
    LaunchedEffect(settings.value.licenseMode, settings.value.trialExpiresAtMs, settings.value.licenseUuid) {
        licensed = KioskHelpers.isActivated(settings.value)
        // Example: a trial ending 60000 ms from now waits 60 s, then re-checks. When left is zero
        // or negative, nothing waits. A change to any key cancels the pending delay.
        val left = settings.value.trialExpiresAtMs - System.currentTimeMillis()
        if (licensed && left > 0) {
            delay(left)
            licensed = KioskHelpers.isActivated(settings.value)
        }
    }
    // Without a licence nothing plays: the player stops and returns to standby.
    LaunchedEffect(licensed) {
        // Both players are stopped and pendingScore is cleared, so no score timer ends later and
        // restarts a song.
        if (!licensed) {
            player.stop()
            karPlayer.value?.release()
            karPlayer.value = null
            pendingScore.value = null
            playbackMode.value = PlayerMode.Standby
        }
    }
    DisposableEffect(player) {
        val listener = KaraokePlayerListener(currentEntry, playing)
        player.addListener(listener)
        ExoPlayerDisposable(player, listener, karPlayer)
    }
    // Hands the queue, settings and score state to advanceToNext, which decides between score and
    // next song. The video end listener and every KAR player use it.
    val songEnded: () -> Unit = { KioskHelpers.advanceToNext(queue, settings, pendingScore, playbackMode) }
    // The video: a video song, the score video, or under standby and KAR songs the select video or a
    // background, picked anew from the background folder each time; a video that ends is handed again
    // (a background gives way to another).
    LaunchedEffect(currentEntry?.id, playbackMode.value, licensed, videoSeed.value, settings.value.customSelectVideoPath, settings.value.customScoreVideoPath) {
        val song = currentEntry?.song
        val videoSong = playbackMode.value == PlayerMode.Song && licensed && song != null && song.isVideo()
        // Example: in Score mode with no saved score video, uri is null and the player is cleared.
        // In Standby, the saved select video wins over a random background.
        val uri = when {
            videoSong -> song!!.uriString
            playbackMode.value == PlayerMode.Score -> savedVideoUri(settings.value.customScoreVideoPath)
            playbackMode.value == PlayerMode.Standby -> savedVideoUri(settings.value.customSelectVideoPath) ?: KioskHelpers.randomBackgroundVideoUri(context)
            else -> KioskHelpers.randomBackgroundVideoUri(context)
        }
        // Stopping and clearing keeps the previous video from showing under a mode that has none.
        if (uri.isNullOrBlank()) {
            player.stop()
            player.clearMediaItems()
        } else {
            player.setMediaItem(MediaItem.fromUri(uri))
            player.prepare()
            player.play()
        }
    }
    // The end listener is swapped whenever the entry or mode changes. A video song's end advances
    // the queue. Any other video's end bumps videoSeed, which reruns the video effect above and so
    // picks a new background.
    DisposableEffect(player, currentEntry?.id, playbackMode.value) {
        if (playbackMode.value == PlayerMode.Song && currentEntry?.song?.isVideo() == true) {
            val listener = PlaybackEndListener(songEnded)
            player.addListener(listener)
            PlayerListenerDisposable(player, listener)
        } else {
            val listener = VideoPlayerListener { videoSeed.value++ }
            player.addListener(listener)
            VideoPlayerDisposer(player, listener)
        }
    }
    // A new song starts at key 0 and tempo 100, set before its player starts.
    DisposableEffect(currentEntry?.id) {
        // This is keyed on the entry id alone, so it runs in the same composition as the KAR
        // effect below. The new player is started with 0 and 100.
        karKey = 0
        karTempoPct = 100
        onDispose {}
    }
    // The LAN remote's restart releases a KAR song's source through this view of it; the song then
    // starts again from its start.
    val karRestarts = remember { mutableStateOf(0) }
    // derivedStateOf follows karPlayer.value. The wrapper's release bumps karRestarts, a key of
    // the KAR effect below, so that effect disposes and starts the song again.
    val remoteSource = remember {
        derivedStateOf {
            karPlayer.value?.let { source ->
                object : KarAudioPlayer by source {
                    override fun release() = source.release().also { karRestarts.value++ }
                }
            }
        }
    }
    // A KAR song plays through the synth (or the MediaPlayer fallback) and its lyrics go to the
    // home surface; its end shows the score, then the next song.
    DisposableEffect(currentEntry?.id, playbackMode.value, licensed, homeChannel, karRestarts.value) {
        val song = currentEntry?.song
        // KAR playback needs Song mode, a licence and a KAR/MIDI song. Otherwise the surface is
        // sent null for "karSong".
        if (playbackMode.value == PlayerMode.Song && licensed && song != null && song.isKarMidi()) {
            val file = KioskHelpers.toLocalFile(song)
            // Started with the tempo and key as they stand, which are 0 and 100 for a fresh entry.
            karPlayer.value = startKarPlayer(context, file, settings.value.soundFont, karTempoPct, karKey, songEnded)
            homeChannel?.invokeMethod("karSong", karSongMap(karPlaybackState(song.title, song.artist, file)))
        } else {
            homeChannel?.invokeMethod("karSong", null)
        }
        // The old player is released before the effect runs again, so a restart or a new song
        // never leaves two sources playing.
        onDispose {
            karPlayer.value?.release()
            karPlayer.value = null
        }
    }
    // A tempo change rebuilds the player through changeKarTempo. It does nothing while no KAR
    // player exists, including on its first run.
    LaunchedEffect(karTempoPct) {
        val song = currentEntry?.song ?: return@LaunchedEffect
        if (song.isKarMidi() && karPlayer.value != null) {
            karPlayer.value = changeKarTempo(context, karPlayer.value, KioskHelpers.toLocalFile(song), karTempoPct, songEnded)
        }
    }
    // Only a SoundFontKarPlayer is transposed; any other KarAudioPlayer ignores the key.
    LaunchedEffect(karKey, karPlayer.value) {
        (karPlayer.value as? SoundFontKarPlayer)?.transpose = karKey
    }
    LaunchedEffect(karPlayer.value, homeChannel) {
        val source = karPlayer.value ?: return@LaunchedEffect
        val channel = homeChannel ?: return@LaunchedEffect
        // Sends the playback clock every 400 ms. The loop ends only when the player or channel
        // changes, or when the composable leaves.
        while (true) {
            channel.invokeMethod("karClock", karClockMap(source))
            delay(400)
        }
    }
    // The score shows for scoreSeconds, then the next song plays or the player stands by.
    LaunchedEffect(playbackMode.value, pendingScore.value) {
        if (playbackMode.value == PlayerMode.Score) {
            delay(settings.value.scoreSeconds * 1000L)
            endScore()
        }
    }
    // Each new pulse from the coin box adds to the remainder; every rateCoinPulse pulses make a coin
    // worth rateSongsPerCoin songs. A lower count (the box restarted) only sets the new baseline.
    LaunchedEffect(coinMode, espState.connectionState, espState.totalCount, settings.value.rateCoinPulse, settings.value.rateSongsPerCoin) {
        // With no count yet, this returns before the baseline is touched. Example: last 10, total
        // 13, rateCoinPulse 2, remainder 1: 1 + 3 = 4, credits rise by 4 / 2 × rateSongsPerCoin,
        // and the remainder becomes 0.
        val total = espState.totalCount ?: return@LaunchedEffect
        val last = lastPulseCount.value
        lastPulseCount.value = total
        // The first reading (last == null) and a drop or repeat only move the baseline. Pulses
        // outside coin mode are neither credited nor added to the income total.
        if (!coinMode || last == null || total <= last) return@LaunchedEffect
        val pulses = total - last
        // Clamping to at least 1 keeps a stored 0 from dividing by zero.
        val perCoin = settings.value.rateCoinPulse.coerceAtLeast(1)
        val remainder = pulseRemainder.value + pulses
        credits.value += remainder / perCoin * settings.value.rateSongsPerCoin
        pulseRemainder.value = remainder % perCoin
        // Only pulses that got this far are added to the persisted income total, which is then
        // normalized and saved.
        settings.value = normalizeAndPersist({}, context, settings.value.copy(incomePulseTotal = settings.value.incomePulseTotal + pulses))
    }
    // Songs waiting for coins go into the queue once the credits cover them all.
    LaunchedEffect(credits.value, pendingSongs.value) {
        val pending = pendingSongs.value
        // The pending list is cleared before enqueueSongs runs, so this effect does not enqueue
        // the same songs twice when it runs again.
        if (coinMode && pending.isNotEmpty() && credits.value >= pending.size) {
            pendingSongs.value = emptyList()
            insertCoinVisible.value = false
            KioskHelpers.enqueueSongs(coinMode, context, credits, queue, queueIdCounter, playbackMode, pendingScore, settings, pendingSongs, insertCoinVisible, pending)
        }
    }
    // The coin acceptor takes coins in coin mode: with the insert-coin dialog on, only while it shows. A box
    // that (re)connects is told again.
    LaunchedEffect(coinMode, insertCoinVisible.value, pendingSongs.value.size, settings.value.showInsertCoin, espState.isConnected) {
        // With showInsertCoin off, the acceptor stays on for the whole of coin mode.
        // espState.isConnected is a key so a reconnected box gets the flag again.
        activity?.bleManager?.setCoinAcceptorEnabled(coinMode && (!settings.value.showInsertCoin || insertCoinVisible.value))
    }
    LaunchedEffect(settings.value.remoteEnabled) {
        RemoteHub.sync(context, settings.value.remoteEnabled)
    }
    // The LAN remote's commands and state go through the home channel and the player.
    val tempoEnabledState = rememberUpdatedState(settings.value.karTempoEnabled)
    val onKarTempoState = rememberUpdatedState(onKarTempo)
    val onKarKeyState = rememberUpdatedState(onKarKey)
    val currentIsVideoState = rememberUpdatedState(currentEntry?.song?.isVideo() ?: false)
    val onNextState = rememberUpdatedState(onNext)
    val karKeyState = rememberUpdatedState(karKey)
    val karTempoState = rememberUpdatedState(karTempoPct)
    // The binding exists only while a home channel exists, and it is disposed when the channel
    // changes.
    homeChannel?.let { channel ->
        DisposableEffect(channel) {
            RemoteControlBinding(
                context.getSystemService(AudioManager::class.java), player, channel, tempoEnabledState, onKarTempoState,
                onKarKeyState, playbackMode, currentIsVideoState, remoteSource, onNextState, karKeyState, karTempoState,
            ).invoke(this) as DisposableEffectResult
        }
    }
    // The queue is copied with toList(), so changes to its contents, not only its identity,
    // restart this effect. Any change re-sends the whole session state.
    LaunchedEffect(
        settings.value, permissionGranted, playbackMode.value, pendingScore.value, currentEntry, productionMode, karTempoPct, karKey,
        queue.toList(), fullscreen, coinMode, credits.value, pendingSongs.value, insertCoinVisible.value, pulseRemainder.value,
        espState, homeChannel, licensed,
    ) {
        // Nothing is sent before the home surface has handed over its channel.
        val channel = homeChannel ?: return@LaunchedEffect
        SessionStateUpdate(
            settings.value, permissionGranted, playbackMode.value, pendingScore.value, currentEntry, productionMode, karTempoPct,
            karKey, queue.toList(), fullscreen, coinMode, credits.value, pendingSongs.value.size, insertCoinVisible.value,
            pendingSongs.value.firstOrNull()?.title ?: "", pulseRemainder.value, settings.value.rateCoinPulse,
            "${espState.connectionState} ${espState.totalCount ?: "-"}", channel, null,
        ).invokeSuspend(Unit)
    }

    IKaraokeTheme {
        Scaffold(containerColor = Color.Black) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                // The video layer sits beneath both surfaces and keeps playing while the admin
                // surface is open.
                VideoPlayerView(player, fullscreen)
                if (adminUnlocked) {
                    AdminScreen(
                        settings = settings.value,
                        localSongs = songs.toList(),
                        credits = credits.value,
                        pulseRemainder = pulseRemainder.value,
                        espState = espState,
                        productionMode = productionMode,
                        videoGranted = permissionGranted,
                        licensed = licensed,
                        progress = downloadProgress,
                        onClose = { adminUnlocked = false },
                        onSettingsSaved = { settings.value = it },
                        onRefreshSongs = onRefreshSongs,
                        onRequestVideoPermission = { permissionLauncher.launch(videoPermission()) },
                    )
                } else {
                    HomeScreen(
                        songs = songs,
                        songsVersion = songsVersion.value,
                        onChannel = { homeChannel = it },
                        handler = remember(settings.value, productionMode, coinMode) {
                            HomeChannelHandler(
                                songs,
                                Consumer<List<KaraokeSong>> {
                                    KioskHelpers.enqueueSongs(coinMode, context, credits, queue, queueIdCounter, playbackMode, pendingScore, settings, pendingSongs, insertCoinVisible, it)
                                },
                                onNext,
                                settings.value,
                                Consumer<Int>(onKarKey),
                                Consumer<Int>(onKarTempo),
                                queue,
                                Consumer<QueueEntry> {
                                    // Removal is given the current head of the queue, as it stands
                                    // when the call arrives.
                                    KioskHelpers.removeFromQueue(queue.firstOrNull(), queue, coinMode, context, credits, pendingScore, playbackMode, it)
                                },
                                { permissionLauncher.launch(videoPermission()) },
                                Consumer<Boolean> { fullscreen = it },
                                { showPasswordDialog = true },
                                {
                                    // Dismissing the insert-coin prompt drops the songs waiting
                                    // for credits.
                                    insertCoinVisible.value = false
                                    pendingSongs.value = emptyList()
                                },
                                productionMode,
                                coroutineScope,
                                playbackMode,
                                context,
                                { _, _ -> },
                            )
                        },
                    )
                }
            }
        }
        // A non-null progress map, set by the admin channel's "downloadProgress", shows the
        // dialog. Hide clears it until the next update.
        downloadProgress.value?.let { DownloadProgressDialog(it) { downloadProgress.value = null } }
        if (showPasswordDialog) {
            AdminPinDialog(
                input = passwordInput,
                error = passwordError,
                length = settings.value.adminPassword.length,
                onInputChange = {
                    passwordInput = it
                    passwordError = ""
                },
                onDismiss = {
                    showPasswordDialog = false
                    passwordInput = ""
                    passwordError = ""
                },
                onSubmit = {
                    if (passwordInput == settings.value.adminPassword) {
                        // onSubmit comes from the dialog's length check, so only a full-length
                        // entry is compared.
                        showPasswordDialog = false
                        adminUnlocked = true
                        passwordError = ""
                    } else {
                        // The input is cleared on either outcome, so the dialog's effect sees an
                        // empty entry and waits for new digits.
                        passwordError = "Wrong PIN"
                    }
                    passwordInput = ""
                },
            )
        }
    }
}

/** A saved custom video as a file URI, or null when none is saved or its file is gone. */
private fun savedVideoUri(path: String): String? =
    path.takeIf { it.isNotBlank() && File(it).exists() }?.let { Uri.fromFile(File(it)).toString() }

/**
 * From API 33 (TIRAMISU) videos need READ_MEDIA_VIDEO. Earlier versions use READ_EXTERNAL_STORAGE.
 */
private fun videoPermission(): String =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_VIDEO else Manifest.permission.READ_EXTERNAL_STORAGE

/**
 * Used for the initial state only; later grants arrive through the launcher's result.
 */
private fun hasVideoPermission(context: android.content.Context): Boolean =
    ContextCompat.checkSelfPermission(context, videoPermission()) == PackageManager.PERMISSION_GRANTED
