/*
 * Talks to the karaoke server over HttpURLConnection and keeps its song and update files on disk.
 * JSON GETs go through openConnection and POSTs through postJson, both rooted at resolveApiRoot,
 * and their non-2xx checks raise IllegalStateException via error(), whose message text is what
 * isLicenseAuthError and downloadWithRetry later match on. License calls send the hashed
 * hardwareId with the stored UUID and certificate; search and release retry once after
 * reactivateStoredLicense. Song downloads run in parallel under a semaphore, retry transient
 * errors, check the content type and reach songsFolder through a .part file.
 */
package com.zaltazo.ikaraoke

import android.annotation.SuppressLint
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import org.json.JSONArray
import org.json.JSONObject

/**
 * Replaces every character outside letters, digits, space, dot, underscore, parentheses and hyphen
 * with an underscore, so "AC/DC: Live" becomes "AC_DC_ Live".
 */
internal fun String.sanitizeFilename() = replace(Regex("[^A-Za-z0-9 ._()-]"), "_")

/**
 * Drops separators and uppercases with Locale.US so case mapping ignores the device locale, e.g.
 * "abcd-1234 efgh" becomes "ABCD1234EFGH".
 */
internal fun String.normalizeLicenseKey(): String = replace(Regex("[^A-Za-z0-9]"), "")
    .uppercase(Locale.US)

/**
 * Only "kar" in any case maps to kar; every other media type gets mp4.
 */
internal fun String.defaultSongExtension(): String = if (equals("kar", true)) "kar" else "mp4"

private fun String.toMimeType(): String = if (equals("kar", true)) "audio/midi" else "video/mp4"

/**
 * The specific types come first at full weight, generic binary at q=0.9 and anything else at
 * q=0.1, so the server can still answer with a fallback type.
 */
internal fun acceptHeaderFor(mediaType: String): String =
    if (mediaType.equals("kar", true)) {
        "audio/midi,audio/kar,application/octet-stream;q=0.9,*/*;q=0.1"
    } else {
        "video/mp4,application/mp4,application/octet-stream;q=0.9,*/*;q=0.1"
    }

/**
 * Generic octet-stream passes for both types; KAR also passes on a midi or kar type or on a .kar,
 * .mid or .midi name, so "text/plain" with "song.mid" is accepted, while MP4 needs a video/ prefix
 * or mp4 in the type.
 */
internal fun isExpectedContentType(mediaType: String, contentType: String, displayName: String): Boolean =
    contentType.contains("octet-stream") ||
        if (mediaType.equals("kar", true)) {
            contentType.contains("midi") ||
                contentType.contains("kar") ||
                displayName.endsWith(".kar", true) ||
                displayName.endsWith(".mid", true) ||
                displayName.endsWith(".midi", true)
        } else {
            contentType.startsWith("video/") || contentType.contains("mp4")
        }

/**
 * Reads in DEFAULT_BUFFER_SIZE chunks so a large APK is never held in memory; the result is
 * lowercase hex, compared case-insensitively by downloadUpdateApk.
 */
internal fun File.sha256Hex(): String {
    val digest = MessageDigest.getInstance("SHA-256")
    inputStream().use { input ->
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            digest.update(buffer, 0, read)
        }
    }
    return digest.digest().joinToString("") { "%02x".format(it) }
}

/**
 * Accepts a standard "MThd" header or a "RIFF" container; ISO-8859-1 maps each byte to one char,
 * and a read error or a file under four bytes gives false.
 */
fun isMidiFile(file: File): Boolean = runCatching {
    file.inputStream().use { input ->
        val header = ByteArray(4)
        input.read(header) == 4 &&
            ("MThd" == String(header, Charsets.ISO_8859_1) || "RIFF" == String(header, Charsets.ISO_8859_1))
    }
}.getOrDefault(false)

/**
 * Uses the same packageName + ".provider" authority as promptInstall.
 */
fun buildKarPrivateUri(context: Context, file: File): Uri =
    FileProvider.getUriForFile(context, "${context.packageName}.provider", file)

/**
 * Prefers the app-specific external directory and falls back to internal storage when it is
 * unavailable; any type other than kar lands in the mp4 subfolder. Each call also runs the legacy
 * KAR migration, so a mere path lookup can move files.
 */
fun songsFolder(context: Context, mediaType: String): File {
    val base = context.getExternalFilesDir(null) ?: context.filesDir
    val sub = if (mediaType.equals("kar", true)) "kar" else "mp4"
    val dir = File(base, "iKaraoke/$sub")
    migrateLegacySongs(context, dir, sub)
    return dir
}

/**
 * Shares the songs' base directory and does not create the folder.
 */
fun karBackgroundFolder(context: Context): File {
    val base = context.getExternalFilesDir(null) ?: context.filesDir
    return File(base, "iKaraoke/bgv/mixed")
}

/**
 * A missing folder makes listFiles return null, giving an empty list; zero-length MP4s are left
 * out.
 */
fun karBackgroundFiles(context: Context): List<File> = karBackgroundFolder(context)
    .listFiles()
    ?.filter { it.isFile && it.extension.equals("mp4", true) && it.length() > 0L }
    .orEmpty()

private fun migrateLegacySongs(context: Context, target: File, sub: String) {
    // Move songs from the legacy private folder into the target folder, skipping ones already there.
    if (sub != "kar") return
    val legacy = File(context.filesDir, "karaoke_kar")
    val files = legacy.listFiles()?.filter { it.isFile }.orEmpty()
    if (files.isEmpty()) return
    target.mkdirs()
    files.forEach { file ->
        val dest = File(target, file.name)
        // An existing destination is kept and the legacy copy is left in place. The source is
        // deleted only after a successful copy; a failed copy leaves no partial destination.
        if (!dest.exists()) runCatching { file.copyTo(dest); file.delete() }.onFailure { dest.delete() }
    }
}

/**
 * Flattens an object keyed by arbitrary names into an array of its values, keeping nested objects
 * and raw values alike; fetchServerSongs uses it when songs arrive keyed rather than listed.
 */
internal fun JSONObject.toJsonArray(): JSONArray = JSONArray().also { array ->
    keys().forEach { key ->
        array.put(optJSONObject(key) ?: opt(key))
    }
}

object KaraokeServerApi {
    data class RemoteFile(
        val name: String,
        val size: Long,
        val downloadUrl: String,
    )

    /**
     * Repeats the full verify-and-activate exchange with the stored key and persists the new UUID
     * and certificate; a blank key or any failure returns null, which makes searchYouTube and
     * releaseLicense rethrow their original error.
     */
    internal fun reactivateStoredLicense(context: Context, current: AdminSettings): AdminSettings? {
        if (current.licenseKey.isBlank()) return null
        val activation = verifyAndActivateLicense(context, current.apiBaseUrl, current.licenseKey).getOrNull()
            ?: return null
        val updated = current.copy(
            licenseKey = activation.licenseKey,
            licenseUuid = activation.licenseUuid,
            licenseMode = "Server",
            licenseCertificate = activation.certificate
        )
        KioskPrefs.save(context, updated)
        return updated
    }

    /**
     * Every failure, including the input checks below, becomes a Result failure.
     */
    fun searchYouTube(context: Context, settings: AdminSettings, query: String): Result<YouTubeSearchResult> {
        return runCatching {
            val trimmed = query.trim()
            // The query is trimmed first, so padding does not count toward the two-character
            // minimum.
            require(trimmed.length >= 2) { "Enter at least two characters." }
            require(settings.licenseUuid.isNotBlank() && settings.licenseCertificate.isNotBlank()) {
                "An activated server license is required for YouTube search."
            }

            // Defined as a local function so the retry can resend the same query with the restored
            // license fields.
            fun request(currentSettings: AdminSettings): JSONObject {
                val payload = JSONObject()
                    .put("", trimmed)
                    .put("limit", 10)
                    .put("license_uuid", currentSettings.licenseUuid)
                    .put("hardware_id", hardwareId(context))
                    .put("certificate", currentSettings.licenseCertificate)
                return postJson(currentSettings.apiBaseUrl, "youtube/search", payload)
            }

            // Only auth-looking errors trigger one reactivation and one retry; any other error, a
            // failed reactivation or a second failure propagates.
            val json = try {
                request(settings)
            } catch (e: IllegalStateException) {
                if (!isLicenseAuthError(e.message)) throw e
                val restored = reactivateStoredLicense(context, settings) ?: throw e
                request(restored)
            }
            // A reply without a videos array yields an empty list rather than an error; entries
            // that are not objects are skipped.
            val videosJson = json.optJSONArray("videos") ?: JSONArray()
            val videos = buildList {
                for (i in 0 until videosJson.length()) {
                    val item = videosJson.optJSONObject(i) ?: continue
                    val videoId = item.optString("video_id").trim()
                    if (!videoId.matches(Regex(""))) continue
                    add(
                        YouTubeVideo(
                            videoId = videoId,
                            title = item.optString("title").trim(),
                            channel = item.optString("channel").trim(),
                            thumbnailUrl = item.optString("thumbnail_url").trim(),
                            publishedAt = item.optString("published_at").trim()
                        )
                    )
                }
            }
            YouTubeSearchResult(
                videos = videos,
                coinOperatedAllowed = json.optBoolean("coin_operated_allowed", false)
            )
        }
    }

    /**
     * Matches substrings of the exception text that postJson builds from the server code or
     * status, so "Request failed: HTTP 403" counts while "HTTP 404" does not.
     */
    internal fun isLicenseAuthError(message: String?): Boolean {
        if (message == null) return false
        return "INVALID_CERTIFICATE" in message ||
            "HARDWARE_MISMATCH" in message ||
            "HTTP 401" in message ||
            "HTTP 403" in message ||
            "HTTP 422" in message
    }

    /**
     * Trims and lowercases the media type before putting it in the query string.
     */
    fun fetchServerSongs(baseUrl: String, mediaType: String): Result<List<ServerSong>> {
        return runCatching {
            val normalized = mediaType.trim().lowercase()
            val json = getJson(baseUrl, "karaoke/songs?media_type=$normalized")
            // The songs field may be an array or an object of song objects; anything else gives an
            // empty list, and entries that are not objects are skipped.
            val songs = when {
                json.optJSONArray("songs") != null -> json.optJSONArray("songs")!!
                json.optJSONObject("songs") != null -> json.optJSONObject("songs")!!.toJsonArray()
                else -> JSONArray()
            }
            buildList {
                for (i in 0 until songs.length()) {
                    val item = songs.optJSONObject(i) ?: continue
                    // A missing is_ready flag counts as ready.
                    add(
                        ServerSong(
                            id = item.optLong(""),
                            title = item.optString("title"),
                            artist = item.optString("artist"),
                            songBookNumber = item.optString("song_book_number"),
                            downloadUrl = item.optString("download_url"),
                            isReady = item.optBoolean("is_ready", true),
                            mediaType = item.optString("media_type", ""),
                            fileName = item.optString("file_name")
                        )
                    )
                }
            }
        }
    }

    /**
     * Missing keys fall back to the opt defaults of empty text and false.
     */
    fun fetchSettings(baseUrl: String): Result<AdminSettings> {
        return runCatching {
            val json = getJson(baseUrl, "karaoke/settings")
            AdminSettings(
                apiBaseUrl = json.optString("api_base_url"),
                appLocked = json.optBoolean("locked")
            )
        }
    }

    /**
     * Each field tries a primary key, then an alternate: version for versionName (then "unknown"),
     * url for apkUrl, notes for changelog; a blank APK URL fails the whole result.
     */
    fun fetchLatestUpdate(baseUrl: String): Result<UpdateManifest> {
        return runCatching {
            val json = getJson(baseUrl, "kiosk/update/latest.json")
            val versionName = json.optString("versionName", json.optString("version")).ifBlank { "unknown" }
            val apkUrl = json.optString("apkUrl", json.optString("url"))
            require(apkUrl.isNotBlank()) { "Update APK URL is empty." }
            UpdateManifest(
                versionCode = json.optInt("versionCode", 0),
                versionName = versionName,
                apkUrl = apkUrl,
                sha256 = json.optString("sha256"),
                changelog = json.optString("changelog", json.optString("notes")),
                mandatory = json.optBoolean("mandatory", false),
                minSupportedVersionCode = json.optInt("minSupportedVersionCode", 0),
                sizeBytes = json.optLong("sizeBytes", 0L)
            )
        }
    }

    /**
     * List(size, optJSONObject) gives null for entries that are not objects; those and entries
     * with a blank name are dropped, and a missing size reads as 0.
     */
    fun fetchFileList(baseUrl: String, endpoint: String, arrayName: String): Result<List<RemoteFile>> = runCatching {
        val response = getJson(baseUrl, endpoint)
        val files = response.optJSONArray(arrayName) ?: JSONArray()
        List(files.length(), files::optJSONObject)
            .mapNotNull { item ->
                val name = item?.optString("name").orEmpty()
                if (name.isBlank()) {
                    return@mapNotNull null
                }
                RemoteFile(
                    name = name,
                    size = item?.optLong("size") ?: 0,
                    downloadUrl = item?.optString("download_url").orEmpty(),
                )
            }
    }

    /**
     * Two requests: verify trades the normalized key and hardware ID for an activation ticket, and
     * activate trades the ticket for a UUID and certificate. The normalized key, not the raw
     * input, is returned, and a blank ticket, UUID or certificate fails the result.
     */
    fun verifyAndActivateLicense(
        context: Context,
        baseUrl: String,
        licenseKey: String,
        licenseType: String = "karaoke"
    ): Result<LicenseActivation> {
        return runCatching {
            val key = licenseKey.normalizeLicenseKey()
            require(key.isNotBlank()) { "License key is required." }
            val hardwareId = hardwareId(context)
            val safeLicenseType = licenseType.ifBlank { "karaoke" }

            val verifyResponse = postJson(
                baseUrl = baseUrl,
                path = "v1/license/verify",
                payload = JSONObject()
                    .put("license_key", key)
                    .put("hardware_id", hardwareId)
                    .put("license_type", safeLicenseType)
            )
            val activationTicket = verifyResponse.optString("activation_ticket")
            require(activationTicket.isNotBlank()) { "Activation ticket missing." }

            val activateResponse = postJson(
                baseUrl = baseUrl,
                path = "v1/license/activate",
                payload = JSONObject()
                    .put("license_key", key)
                    .put("hardware_id", hardwareId)
                    .put("license_type", safeLicenseType)
                    .put("device_name", Build.MODEL ?: "Android")
                    .put("activation_ticket", activationTicket)
            )

            val activation = LicenseActivation(
                licenseKey = key,
                licenseUuid = activateResponse.optString("license_uuid"),
                certificate = activateResponse.optString("certificate"),
                licenseType = activateResponse.optString("license_type", safeLicenseType)
            )
            require(activation.licenseUuid.isNotBlank()) { "License UUID missing." }
            require(activation.certificate.isNotBlank()) { "License certificate missing." }
            activation
        }
    }

    /**
     * One request exchanges member credentials for a license; here the key itself comes from the
     * server, and the login is trimmed while the password is sent unchanged.
     */
    fun activateLicenseWithMemberLogin(
        context: Context,
        baseUrl: String,
        login: String,
        password: String,
        licenseType: String = "karaoke"
    ): Result<LicenseActivation> {
        return runCatching {
            require(login.isNotBlank()) { "Member login is required." }
            require(password.isNotBlank()) { "Member password is required." }
            val hardwareId = hardwareId(context)
            val safeLicenseType = licenseType.ifBlank { "karaoke" }
            val response = postJson(
                baseUrl = baseUrl,
                path = "v1/license/activate-member",
                payload = JSONObject()
                    .put("login", login.trim())
                    .put("password", password)
                    .put("hardware_id", hardwareId)
                    .put("license_type", safeLicenseType)
                    .put("device_name", Build.MODEL ?: "Android")
            )

            val activation = LicenseActivation(
                licenseKey = response.optString("license_key"),
                licenseUuid = response.optString("license_uuid"),
                certificate = response.optString("certificate"),
                licenseType = response.optString("license_type", safeLicenseType)
            )
            require(activation.licenseKey.isNotBlank()) { "License key missing." }
            require(activation.licenseUuid.isNotBlank()) { "License UUID missing." }
            require(activation.certificate.isNotBlank()) { "License certificate missing." }
            activation
        }
    }

    /**
     * Only success matters; the reply body is ignored, and unlike search and release there is no
     * reactivation retry.
     */
    fun sendLicenseHeartbeat(
        context: Context,
        baseUrl: String,
        licenseUuid: String,
        certificate: String
    ): Result<Unit> {
        return runCatching {
            require(licenseUuid.isNotBlank()) { "License UUID is required." }
            require(certificate.isNotBlank()) { "License certificate is required." }
            val hardwareId = hardwareId(context)
            postJson(
                baseUrl = baseUrl,
                path = "v1/license/heartbeat",
                payload = JSONObject()
                    .put("license_uuid", licenseUuid)
                    .put("hardware_id", hardwareId)
                    .put("certificate", certificate)
            )
            Unit
        }
    }

    /**
     * Uses the same single reactivation retry as searchYouTube when the server rejects the stored
     * license.
     */
    fun releaseLicense(context: Context, settings: AdminSettings): Result<Unit> {
        return runCatching {
            require(settings.licenseUuid.isNotBlank()) { "License UUID is required." }
            require(settings.licenseCertificate.isNotBlank()) { "License certificate is required." }
            fun release(currentSettings: AdminSettings) {
                postJson(
                    baseUrl = currentSettings.apiBaseUrl,
                    path = "v1/license/release",
                    payload = JSONObject()
                        .put("license_uuid", currentSettings.licenseUuid)
                        .put("hardware_id", hardwareId(context))
                        .put("certificate", currentSettings.licenseCertificate)
                )
            }
            try {
                release(settings)
            } catch (e: IllegalStateException) {
                if (!isLicenseAuthError(e.message)) throw e
                val restored = reactivateStoredLicense(context, settings) ?: throw e
                release(restored)
            }
        }
    }

    /**
     * Prefers the device serial, then ANDROID_ID, then manufacturer and model, and hashes the
     * choice with SHA-256 before uppercasing and cutting to at most 32 characters. The value is
     * recomputed on each call, so if READ_PHONE_STATE becomes granted later the source switches to
     * the serial and the ID changes.
     */
    @SuppressLint("HardwareIds")
    fun hardwareId(context: Context): String {
        val serial = persistentDeviceSerial(context)
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val raw = when {
            serial != null -> serial
            androidId.isNotBlank() -> androidId
            else -> "${Build.MANUFACTURER}-${Build.MODEL}"
        }
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(raw.toByteArray(Charsets.UTF_8))
        return hashBytes.joinToString(separator = "") { byte -> "".format(byte) }
            .uppercase(Locale.US)
            .take(32)
    }

    private fun persistentDeviceSerial(context: Context): String? {
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // As device owner the app can grant itself the phone-state permission needed for the serial.
            val policyManager = context.getSystemService(DevicePolicyManager::class.java)
            val admin = ComponentName(context, KioskDeviceAdminReceiver::class.java)
            if (policyManager != null && policyManager.isDeviceOwnerApp(context.packageName)) {
                runCatching {
                    policyManager.setPermissionGrantState(
                        admin,
                        context.packageName,
                        "android.permission.READ_PHONE_STATE",
                        DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED
                    )
                }
            }
        }
        // Checked again because the self-grant above may have failed or the app may not be device
        // owner.
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        // getSerial can throw, for example without the permission, so failures become null; the
        // "unknown" placeholder is treated as no serial.
        val serial = runCatching { Build.getSerial() }.getOrNull()
        return if (!serial.isNullOrBlank() && !serial.equals("unknown", ignoreCase = true)) serial else null
    }

    /**
     * Reads the stored settings on every call; without an activated license the URL is returned
     * unchanged. Parameters go after & when a query exists, so "song.kar?id=3" becomes
     * "song.kar?id=3&license_uuid=…&hardware_id=…&certificate=…", with values URL-encoded.
     */
    fun authorizedDownloadUrl(context: Context, url: String): String {
        val settings = KioskPrefs.load(context)
        if (settings.licenseUuid.isBlank() || settings.licenseCertificate.isBlank()) return url
        val separator = if (url.contains("?")) "&" else "?"
        val params = listOf(
            "license_uuid" to settings.licenseUuid,
            "hardware_id" to hardwareId(context),
            "certificate" to settings.licenseCertificate
        ).joinToString("&") { (key, value) ->
            "$key=${URLEncoder.encode(value, "UTF-8")}"
        }
        return "$url$separator$params"
    }

    suspend fun downloadSongs(
        context: Context,
        songs: List<ServerSong>,
        maxDownloads: Int? = null,
        onProgress: (suspend (SongDownloadProgress) -> Unit)? = null
    ): Result<SongDownloadSummary> {
        return runCatching {
            // An empty list returns a zero summary without touching storage.
            if (songs.isEmpty()) return@runCatching SongDownloadSummary(0, 0, 0)
            val folderMediaType = songs.firstOrNull()?.mediaType.orEmpty()
            // Only the first song's folder is created here; saveToSongsFolder creates the others
            // when it writes.
            ensureKaraokeFolderExists(context, folderMediaType)

            // A positive maxDownloads keeps only that many songs from the start; null, zero or
            // negative keeps all.
            val targets = maxDownloads?.takeIf { it > 0 }?.let { songs.take(it) } ?: songs
            val total = targets.size
            val progressLock = Mutex()
            val semaphore = Semaphore(DOWNLOAD_PARALLELISM)
            val failure = Ref.ObjectRef<Throwable?>()
            val skipped = Ref.IntRef()
            val done = Ref.IntRef()
            val succeeded = Ref.IntRef()
            val failed = Ref.IntRef()
            val healed = Ref.BooleanRef()
            val consecutiveFailures = Ref.IntRef()
            val lastError = Ref.ObjectRef<String>()
            val lastProgressUiAt = Ref.LongRef()
            // Snapshot of files already present per media type, canonicalized and lowercased,
            // taken once before any task starts.
            val presentNamesByMedia = targets.map { it.mediaType }.distinct().associateWith { mediaType ->
                songsFolder(context, mediaType).list().orEmpty().map(SongFileNames::canonical).map { it.lowercase() }.toSet()
            }

            // coroutineScope returns only after every launched task completes, and an exception
            // thrown by one child cancels the rest.
            coroutineScope {
                targets.forEach { song ->
                    launch {
                        SongDownloadTask(
                            semaphore, failure, this@KaraokeServerApi, song, context, presentNamesByMedia, progressLock,
                            skipped, done, onProgress, total, lastProgressUiAt, succeeded, failed, healed,
                            consecutiveFailures, lastError
                        ).run()
                    }
                }
            }

            // Forced so the final counts reach the UI even inside the 250 ms throttle window.
            reportDownloadProgress(progressLock, onProgress, done, total, lastProgressUiAt, succeeded, skipped, failed, "", force = true)
            // A stored fatal error turns the whole result into a failure after that last report,
            // discarding the summary.
            failure.element?.let { throw it }
            SongDownloadSummary(
                requested = total,
                downloaded = succeeded.element,
                skipped = skipped.element,
                failed = failed.element
            )
        }
    }

    /**
     * Emits at most one report per 250 ms unless forced or every song is done. Example: last
     * report at 1000 ms, now 1200 ms, 3 of 10 done, so nothing is sent; at 1260 ms one is. The
     * snapshot is built under the lock, and the callback runs after the lock is released so a slow
     * UI does not block counter updates.
     */
    internal suspend fun reportDownloadProgress(
        progressLock: Mutex,
        onProgress: (suspend (SongDownloadProgress) -> Unit)?,
        done: Ref.IntRef,
        total: Int,
        lastProgressUiAt: Ref.LongRef,
        succeeded: Ref.IntRef,
        skipped: Ref.IntRef,
        failed: Ref.IntRef,
        currentFileTitle: String,
        force: Boolean = false
    ) {
        val progress = progressLock.withLock {
            val now = System.currentTimeMillis()
            if (!force && done.element < total && now - lastProgressUiAt.element < 250) {
                // Returning from inside withLock still releases the mutex, since withLock unlocks
                // in a finally block.
                return
            }
            lastProgressUiAt.element = now
            SongDownloadProgress(
                current = done.element,
                total = total,
                downloaded = succeeded.element,
                skipped = skipped.element,
                currentTitle = currentFileTitle,
                failed = failed.element
            )
        }
        onProgress?.invoke(progress)
    }

    /**
     * Makes up to MAX_DOWNLOAD_ATTEMPTS tries. IOExceptions and IllegalStateExceptions whose
     * message contains a RETRYABLE_HTTP code are retried after 1, 2, 4, 8 and 15 seconds (1000
     * shifted by the attempt, capped at 15000); anything else, such as the HTTP 401 raised for
     * HTML replies, is thrown at once.
     */
    internal suspend fun downloadWithRetry(context: Context, song: ServerSong, fileName: String) {
        var attempt = 0
        while (true) {
            coroutineContext.ensureActive()
            try {
                // Rebuilt each attempt so the currently stored license is used.
                val downloadUrl = authorizedDownloadUrl(context, song.downloadUrl)
                downloadFileToKaraokeFolder(context, downloadUrl, fileName, song.mediaType)
                return
            } catch (e: Exception) {
                // Cancellation must escape unchanged instead of being retried.
                if (e is CancellationException) throw e
                val retryable = when {
                    e is IOException -> true
                    e is IllegalStateException &&
                        RETRYABLE_HTTP.any { code -> (e.message ?: "").contains(code) } -> true
                    else -> false
                }
                if (!retryable || attempt >= MAX_DOWNLOAD_ATTEMPTS - 1) throw e
                delay(minOf(1000L shl attempt, 15000L))
                attempt++
            }
        }
    }

    internal fun songFileName(song: ServerSong): String = SongFileNames.canonical(rawSongFileName(song))

    /**
     * Builds "<songbook> - <name>": the server file name when given, otherwise title (or
     * song_<id>) plus " - artist", with the media type's default extension added when the name has
     * no dot. Example: book 0042, no file name, title "My Way", no artist, type kar gives "0042 -
     * My Way.kar".
     */
    private fun rawSongFileName(song: ServerSong): String {
        val prefix = buildString {
            if (song.songBookNumber.isNotBlank()) {
                append(song.songBookNumber)
                append(" - ")
            }
        }
        val baseName = if (song.fileName.isNotBlank()) {
            song.fileName
        } else {
            buildString {
                append(song.title.ifBlank { "song_${song.id}" }.sanitizeFilename())
                if (song.artist.isNotBlank()) append(" - ").append(song.artist.sanitizeFilename())
            }
        }
        val sanitized = if (baseName.contains('.')) {
            baseName.sanitizeFilename()
        } else {
            "$baseName.${song.mediaType.defaultSongExtension()}".sanitizeFilename()
        }
        return "$prefix$sanitized"
    }

    /**
     * Saves into updates under the app's external Downloads directory as ikaraoke-<version>.apk,
     * replacing any file of that name, and checks SHA-256 only when the manifest supplies one.
     */
    fun downloadUpdateApk(context: Context, manifest: UpdateManifest): Result<File> {
        return runCatching {
            require(manifest.apkUrl.isNotBlank()) { "Update URL is empty." }
            val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "updates")
            dir.mkdirs()
            val versionLabel = manifest.versionName.ifBlank { "latest" }
            val output = File(dir, "ikaraoke-$versionLabel.apk")
            downloadFile(manifest.apkUrl, output)
            if (manifest.sha256.isNotBlank()) {
                val actual = output.sha256Hex()
                require(actual.equals(manifest.sha256, ignoreCase = true)) {
                    "APK checksum mismatch. Expected ${manifest.sha256}, got $actual."
                }
            }
            output
        }
    }

    /**
     * On P and later the long code is narrowed to Int, dropping its upper 32 bits.
     */
    fun installedVersionCode(context: Context): Int {
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pInfo.longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION")
            pInfo.versionCode
        }
    }

    fun installedVersionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "unknown"
    }

    /**
     * NEW_TASK allows starting from a non-activity context, and the read grant lets the package
     * installer open the content URI.
     */
    fun promptInstall(context: Context, apkFile: File) {
        val apkUri = FileProvider.getUriForFile(context, "${context.packageName}.provider", apkFile)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(intent)
    }

    /**
     * openConnection has already rejected non-2xx replies, so only success bodies are parsed; a
     * body that is not a JSON object throws JSONException.
     */
    private fun getJson(baseUrl: String, path: String): JSONObject {
        val connection = openConnection(baseUrl, path)
        val text = connection.inputStream.bufferedReader().use { it.readText() }
        return JSONObject(text)
    }

    private fun postJson(baseUrl: String, path: String, payload: JSONObject): JSONObject {
        val root = resolveApiRoot(baseUrl).trimEnd(*charArrayOf())
        val url = URL("$root/${path.trimStart(*charArrayOf())}")
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000
            readTimeout = 30000
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json")
        }
        connection.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
        // Error replies are read from errorStream, which may be null.
        val responseText = if (connection.responseCode in 200..299) {
            connection.inputStream.bufferedReader().use { it.readText() }
        } else {
            connection.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
        }
        val json = if (responseText.isBlank()) JSONObject() else JSONObject(responseText)
        if (connection.responseCode !in 200..299) {
            // The server's code field becomes the exception message, else a "Request failed: HTTP
            // n" text; for example a 403 with code HARDWARE_MISMATCH raises
            // IllegalStateException("HARDWARE_MISMATCH"). A non-JSON error body throws
            // JSONException at the parse above instead.
            val code = json.optString("code", "Request failed: HTTP ${connection.responseCode}")
            error(code)
        }
        return json
    }

    /**
     * Streams the reply straight into output with no content-type check and no temporary file.
     */
    fun downloadFile(url: String, output: File) {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000
            readTimeout = 60000
            requestMethod = "GET"
        }
        connection.connect()
        if (connection.responseCode !in 200..299) {
            error("Download failed: HTTP ${connection.responseCode}")
        }
        connection.inputStream.use { stream ->
            FileOutputStream(output).use { out -> stream.copyTo(out) }
        }
    }

    private suspend fun downloadFileToKaraokeFolder(
        context: Context,
        url: String,
        fileName: String,
        mediaType: String
    ) {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000
            readTimeout = 60000
            requestMethod = "GET"
            instanceFollowRedirects = true
            setRequestProperty("Accept", acceptHeaderFor(mediaType))
        }
        connection.connect()
        if (connection.responseCode !in 200..299) {
            error("Download failed: HTTP ${connection.responseCode}")
        }
        val contentType = connection.contentType.orEmpty().lowercase()
        // HTML or JSON in place of media is reported with "HTTP 401" in the text; since 401 is not
        // in RETRYABLE_HTTP, downloadWithRetry does not retry it.
        if ("text/html" in contentType || "json" in contentType) {
            error("Download failed: HTTP 401 server returned $contentType (license not authorized)")
        }
        if (!isExpectedContentType(mediaType, contentType, fileName)) {
            val expected = mediaType.uppercase()
            error("Download failed: server returned $contentType instead of $expected content.")
        }
        connection.inputStream.use { stream ->
            saveToSongsFolder(context, fileName, stream, mediaType)
        }
    }

    /**
     * Throws before opening when the base URL is blank. Failed replies carry "HTTP <code>" and at
     * most 180 characters of the error body in the message. The returned connection is already
     * connected, and the caller reads its input stream.
     */
    private fun openConnection(baseUrl: String, path: String): HttpURLConnection {
        require(baseUrl.isNotBlank()) { "API Base URL is required." }
        val root = resolveApiRoot(baseUrl).trimEnd(*charArrayOf())
        val url = URL("$root/${path.trimStart(*charArrayOf())}")
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000
            readTimeout = 30000
            requestMethod = "GET"
            setRequestProperty("Accept", "application/json")
        }
        connection.connect()
        if (connection.responseCode !in 200..299) {
            val errorText = connection.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            error("Request failed: HTTP ${connection.responseCode} ${errorText.take(180)}")
        }
        return connection
    }

    /**
     * Appends /api unless the URL already ends in /api or /index.php/api, in any case, so a base
     * ending in /app becomes .../app/api while one ending in /index.php/api is kept as is.
     */
    private fun resolveApiRoot(baseUrl: String): String {
        val clean = baseUrl.trim().trimEnd(*charArrayOf())
        return when {
            clean.endsWith("/api", ignoreCase = true) -> clean
            clean.endsWith("/index.php/api", ignoreCase = true) -> clean
            else -> "$clean/api"
        }
    }

    private fun ensureKaraokeFolderExists(context: Context, mediaType: String) {
        songsFolder(context, mediaType).mkdirs()
    }

    /**
     * Checks the exact name in the media type's folder; this also triggers the legacy KAR
     * migration through songsFolder.
     */
    internal fun songExists(context: Context, displayName: String, mediaType: String): Boolean {
        return File(songsFolder(context, mediaType), displayName).exists()
    }

    private suspend fun saveToSongsFolder(
        context: Context,
        displayName: String,
        input: InputStream,
        mediaType: String
    ) {
        val folder = songsFolder(context, mediaType)
        folder.mkdirs()
        val target = File(folder, displayName)
        // Write to a temporary file first so a broken download never leaves a partial song behind.
        val partial = File(folder, "$displayName.part")
        // Any failure, cancellation included, deletes the target as well as the part file before
        // rethrowing, so an existing song with the same name is removed too.
        try {
            FileOutputStream(partial).use { out ->
                copyStreamCancellable(input, out)
            }
            if (mediaType.equals("", ignoreCase = true) && !isMidiFile(partial)) {
                throw IllegalStateException("Download failed: file is not a valid KAR/MIDI file.")
            }
            // renameTo can fail, for example across file systems, so the content is copied over
            // the target and the part file removed.
            if (!partial.renameTo(target)) {
                partial.copyTo(target, overwrite = true)
                partial.delete()
            }
        } catch (e: Throwable) {
            partial.delete()
            target.delete()
            throw e
        }
    }

    /**
     * Checks for cancellation before each read, so a cancelled download stops after at most one
     * more blocking read; the CancellationException then passes through saveToSongsFolder's
     * cleanup.
     */
    private suspend fun copyStreamCancellable(input: InputStream, output: OutputStream) {
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            coroutineContext.ensureActive()
            val read = input.read(buffer)
            if (read < 0) break
            output.write(buffer, 0, read)
        }
        output.flush()
    }

    /**
     * Matched as substrings of exception messages, so they must stay in the "HTTP nnn" form the
     * request code produces.
     */
    private val RETRYABLE_HTTP = listOf("HTTP 429", "HTTP 500", "HTTP 502", "HTTP 503", "HTTP 504")
    /**
     * Counts the first try, so at most five retries.
     */
    private const val MAX_DOWNLOAD_ATTEMPTS = 6
    private const val MAX_CONSECUTIVE_FAILURES = 25
    /**
     * Permit count of the semaphore created in downloadSongs.
     */
    private const val DOWNLOAD_PARALLELISM = 6
}
