/*
 * Wraps the kiosk's HTTP calls to a karaoke server: license activation and release, YouTube
 * search, a paged song catalog, concurrent media downloads and app update retrieval. JSON requests
 * go through getJson or postJson, which add an /api suffix to the base URL and turn non-2xx
 * responses into IllegalStateException messages carrying the HTTP code or the server's error code.
 * Retry and re-license logic then decide what to do by matching those message strings. License
 * state (UUID and certificate) comes from AppSettings and is sent with a hardware ID hashed from
 * the device serial, Android ID or model. Most public calls return Result or null instead of
 * throwing; releaseLicense lets errors reach the caller.
 */
package unnamed

import android.Manifest
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.zaltazo.ikaraoke.KioskDeviceAdminReceiver
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

object KaraokeApi {
    /**
     * Substrings matched against IllegalStateException messages in downloadWithRetry. They line up
     * with the "HTTP <code>" text that downloadMedia builds, so changing that wording changes
     * which failures are retried.
     */
    private val RETRYABLE_ERRORS = listOf(
        "HTTP 429",
        "HTTP 500",
        "HTTP 502",
        "HTTP 503",
        "HTTP 504",
    )

    /**
     * Tallies returned by downloadBatch; the same counters feed every DownloadProgress snapshot it
     * emits.
     */
    data class BatchResult(
        val totalFiles: Int,
        val downloaded: Int,
        val skipped: Int,
        val failed: Int,
    )

    /**
     * Outcome of the verify-then-activate exchange in activateLicense; licenseKey holds the
     * normalized key, not the raw user input.
     */
    data class LicenseRecord(
        val licenseKey: String,
        val licenseUuid: String,
        val certificate: String,
        val licenseType: String,
    )

    /**
     * One search hit; every text field is trimmed, missing fields become empty strings, and
     * videoId has already passed the ID pattern check.
     */
    data class VideoResult(
        val videoId: String,
        val title: String,
        val channel: String,
        val thumbnailUrl: String,
        val publishedAt: String,
    )

    /**
     * coinOperatedAllowed is false whenever the server omits the flag.
     */
    data class VideoSearchResult(
        val videos: List<VideoResult>,
        val coinOperatedAllowed: Boolean,
    )

    /**
     * Activates the stored key and, on success, saves and returns settings with the new UUID and
     * certificate and licenseName set to "Server". A blank key returns null without any request,
     * and any failure in activateLicense (network, HTTP error or missing field) also yields null,
     * leaving the stored settings as they were.
     */
    fun applyServerLicense(context: Context, settings: AppSettings): AppSettings? {
        if (settings.licenseKey.isBlank()) {
            return null
        }
        return runCatching {
            activateLicense(context, settings.serverUrl, settings.licenseKey)
        }.map { license ->
            settings.copy(
                licenseKey = license.licenseKey,
                licenseUuid = license.licenseUuid,
                licenseName = "Server",
                certificate = license.certificate,
            ).also { updated ->
                SettingsStore.save(context, updated)
            }
        }.getOrNull()
    }

    /**
     * Checks the query and license locally, then posts to youtube/search; every failure, including
     * these checks, comes back as a failed Result carrying the message.
     */
    fun searchYouTube(context: Context, settings: AppSettings, query: String): Result<VideoSearchResult> = runCatching {
        // Length is measured after trimming: " a " becomes "a" (length 1) and fails, while "ab"
        // passes.
        if (query.trim().length < 2) {
            throw IllegalArgumentException("Enter at least two characters.")
        }

        // Both values come from an earlier activation; without them the server request is never
        // sent.
        if (settings.licenseUuid.isBlank() || settings.certificate.isBlank()) {
            throw IllegalArgumentException("An activated server license is required for YouTube search.")
        }

        // A rejected license is re-activated once before the search is retried.
        val searchResponse = try {
            requestYouTubeSearch(query, context, settings)
        } catch (error: IllegalStateException) {
            // Only messages that isLicenseError recognizes lead to re-activation; anything else,
            // such as an HTTP 500, propagates unchanged.
            if (!isLicenseError(error.message)) {
                throw error
            }
            // If re-activation fails, the original search error is rethrown, not the activation
            // error; the second attempt uses the refreshed settings, which applyServerLicense has
            // also saved.
            val refreshed = applyServerLicense(context, settings) ?: throw error
            requestYouTubeSearch(query, context, refreshed)
        }
        // A response without a videos array gives an empty list rather than a failure.
        val videos = searchResponse.optJSONArray("videos") ?: JSONArray()
        VideoSearchResult(
            videos = List(videos.length(), videos::optJSONObject).mapNotNull { item ->
                val videoId = item?.optString("video_id")?.trim().orEmpty()
                // Entries whose ID is not 6 to 20 letters, digits, underscores or hyphens are
                // dropped; a null array slot yields an empty ID and is dropped the same way.
                if (!videoId.matches(Regex("^[A-Za-z0-9_-]{6,20}$"))) {
                    return@mapNotNull null
                }
                VideoResult(
                    videoId = videoId,
                    title = item?.optString("title")?.trim().orEmpty(),
                    channel = item?.optString("channel")?.trim().orEmpty(),
                    thumbnailUrl = item?.optString("thumbnail_url")?.trim().orEmpty(),
                    publishedAt = item?.optString("published_at")?.trim().orEmpty(),
                )
            },
            coinOperatedAllowed = searchResponse.optBoolean("coin_operated_allowed", false),
        )
    }

    /**
     * Builds the search body from the settings passed in, so the retry path can supply a refreshed
     * copy; the query is trimmed again and the limit is fixed at 10.
     */
    private fun requestYouTubeSearch(query: String, context: Context, settings: AppSettings): JSONObject =
        postJson(
            baseUrl = settings.serverUrl,
            endpoint = "youtube/search",
            body = JSONObject()
                .put("q", query.trim())
                .put("limit", 10)
                .put("license_uuid", settings.licenseUuid)
                .put("hardware_id", hardwareId(context))
                .put("certificate", settings.certificate),
        )

    /**
     * Asks the server to free this device's license; nothing here catches errors, so HTTP failures
     * from postJson and network exceptions reach the caller.
     */
    fun releaseLicense(context: Context, settings: AppSettings) {
        postJson(
            baseUrl = settings.serverUrl,
            endpoint = "v1/license/release",
            body = JSONObject()
                .put("license_uuid", settings.licenseUuid)
                .put("hardware_id", hardwareId(context))
                .put("certificate", settings.certificate),
        )
    }

    /**
     * Collects the catalog page by page, 5000 per page, stopping when a page does not report
     * has_more true or after page 200, so at most 1,000,000 entries per call.
     */
    fun fetchSongCatalog(baseUrl: String, mediaType: String): Result<List<SongEntry>> = runCatching {
        // Lowercasing with Locale.ROOT makes "MP3" and "mp3" request the same list whatever the
        // device locale.
        val normalizedMediaType = mediaType.trim().lowercase(Locale.ROOT)
        val songs = mutableListOf<SongEntry>()
        for (page in 1..200) {
            val response = getJson(baseUrl, "karaoke/songs?media_type=$normalizedMediaType&page=$page&per_page=5000")
            // songArray accepts the songs field either as an array or as an object of entries.
            val array = response.songArray()
            for (index in 0 until array.length()) {
                // Items that are not JSON objects are skipped instead of failing the whole fetch.
                val item = array.optJSONObject(index) ?: continue
                // Missing fields fall back to defaults: id 0, empty strings, isReady true and
                // mediaType "mp4".
                songs += SongEntry(
                    id = item.optLong("id"),
                    title = item.optString("title"),
                    artist = item.optString("artist"),
                    songBookNumber = item.optString("song_book_number"),
                    downloadUrl = item.optString("download_url"),
                    isReady = item.optBoolean("is_ready", true),
                    mediaType = item.optString("media_type", "mp4"),
                    fileName = item.optString("file_name"),
                )
            }
            // A missing has_more counts as false, so a server that never sends it yields just the
            // first page.
            if (!response.optBoolean("has_more", false)) {
                break
            }
        }
        songs
    }

    /**
     * Downloads the first batchSize songs, or all of them when batchSize is null or not positive,
     * with up to six transfers at once. Files already in their media folder are skipped, progress
     * is reported with throttling, and the first failure sets a flag that keeps later songs from
     * starting. Once every launched job ends, that first error is rethrown as a failed Result;
     * otherwise the counters are returned.
     */
    suspend fun downloadBatch(
        context: Context,
        songs: List<SongEntry>,
        batchSize: Int?,
        onProgress: (suspend (DownloadProgress) -> Unit)?,
    ): Result<BatchResult> = runCatching {
        // An empty list returns zero counts at once, before any folder is created or listed.
        val selected = if (songs.isEmpty()) {
            return@runCatching BatchResult(totalFiles = 0, downloaded = 0, skipped = 0, failed = 0)
        } else if (batchSize == null || batchSize <= 0) {
            songs
        } else {
            songs.take(batchSize)
        }
        // Only the first song's folder is created here; folders for other media types are created
        // inside each job.
        KioskFileRepository.mediaDir(context, songs.firstOrNull()?.mediaType ?: "mp4").mkdirs()

        val totalFiles = selected.size
        val progressMutex = Mutex()
        val semaphore = Semaphore(6) // Max 6 concurrent downloads
        var downloaded = 0
        var skipped = 0
        var failed = 0
        // completed counts skips, successes and failures alike; throttledProgressUpdate compares
        // it to totalFiles to let the last update through.
        var completed = 0
        // Set on the first failure; jobs still waiting for a semaphore permit and the launch loop
        // both check it and stop.
        var cancelled = false
        // Only the first error is kept; later failures are counted but not rethrown.
        var firstError: Throwable? = null
        var currentFile = ""
        // Starting at 0 guarantees the first unforced update passes the 250 ms check.
        var lastProgressTime = 0L

        // Names already present in each media folder, normalized for comparison.
        val existingFiles = selected.map { it.mediaType }.distinct().associateWith { mediaType ->
            (KioskFileRepository.mediaDir(context, mediaType).list() ?: emptyArray())
                .map { normalizeFileName(it).lowercase(Locale.ROOT) }
                .toSet()
        }

        // Builds a snapshot under the mutex but invokes the callback outside it, so a slow
        // callback does not hold up counter updates. Unforced calls are dropped when less than 250
        // ms has passed since the last sent update and not every file is complete; with sends at
        // 1000 ms and a call at 1100 ms, the second is skipped.
        suspend fun throttledProgressUpdate(current: String, force: Boolean) {
            val progress = progressMutex.withLock {
                val now = System.currentTimeMillis()
                val shouldUpdate = force || completed >= totalFiles || (now - lastProgressTime) >= 250

                if (!shouldUpdate) {
                    // This return leaves throttledProgressUpdate itself; withLock still releases
                    // the mutex on the way out.
                    return
                }
                lastProgressTime = now
                DownloadProgress(
                    completed = completed,
                    totalFiles = totalFiles,
                    downloaded = downloaded,
                    skipped = skipped,
                    failed = failed,
                    currentFile = current,
                )
            }
            onProgress?.invoke(progress)
        }

        // coroutineScope waits for every launched job, so the final update and the result below
        // see the finished counts.
        coroutineScope {
            selected.forEachIndexed { _, song ->
                ensureActive()
                // After a failure, songs not yet reached are never launched and are absent from
                // every counter.
                if (cancelled) {
                    return@forEachIndexed
                }

                launch {
                    // Every job is launched immediately but waits here, so only six run past this
                    // point together; the finally block returns the permit on every exit path,
                    // including the early returns.
                    semaphore.acquire()
                    try {
                        // Jobs that get a permit after a failure leave without touching any
                        // counter.
                        if (cancelled) {
                            return@launch
                        }

                        val mediaTypeRoot = KioskFileRepository.mediaDir(context, song.mediaType)
                        mediaTypeRoot.mkdirs()

                    val fileName = song.displayName()
                    // currentFile is shared by all jobs, so the reported name is whichever job
                    // wrote it last.
                    currentFile = fileName
                    // A forced update announces each file as it starts, bypassing the 250 ms
                    // throttle.
                    throttledProgressUpdate(currentFile, force = true)

                    // Compared against folder listings taken before the loop, so files written
                    // during this run are not in that set.
                    if (fileName.lowercase(Locale.ROOT) in existingFiles[song.mediaType].orEmpty()) {
                        progressMutex.withLock {
                            skipped++
                            completed++
                        }
                        throttledProgressUpdate(currentFile, force = false)
                        return@launch
                    }

                    // Catches a download that failed after its retries so it is counted and
                    // recorded here, instead of failing the scope and cancelling sibling jobs.
                    runCatching {
                        downloadWithRetry(context, song, fileName)
                        progressMutex.withLock { downloaded++ }
                    }.onFailure { error ->
                        progressMutex.withLock { failed++ }
                        if (firstError == null) {
                            firstError = error
                        }
                        cancelled = true
                    }
                    // Counted after both success and failure, so completed reaches totalFiles only
                    // if every launched song finished.
                    progressMutex.withLock { completed++ }
                    throttledProgressUpdate(currentFile, force = false)
                    } finally {
                        semaphore.release()
                    }
                }
            }
        }

        // Final forced update with a blank current file, sent once all jobs have ended.
        throttledProgressUpdate("", force = true)

        // Any recorded error makes the whole batch a failure and its counts are discarded.
        firstError?.let { throw it }

        BatchResult(
            totalFiles = totalFiles,
            downloaded = downloaded,
            skipped = skipped,
            failed = failed,
        )
    }

    /**
     * Reads latest.json and accepts two spellings for the version, APK URL and notes, preferring
     * versionName, apkUrl and changelog over version, url and notes.
     */
    fun fetchLatestUpdate(baseUrl: String): Result<UpdateInfo> = runCatching {
        val update = getJson(baseUrl, "kiosk/update/latest.json")
        // For {"version":"2.1"} this gives "2.1"; with neither key it becomes "unknown".
        val versionName = update.optString("versionName", update.optString("version")).ifBlank { "unknown" }
        val apkUrl = update.optString("apkUrl", update.optString("url"))
        // Without a download URL the update is unusable, so the Result fails here.
        if (apkUrl.isBlank()) {
            throw IllegalArgumentException("Update APK URL is empty.")
        }

        // Numeric fields default to 0 and mandatory to false when absent.
        UpdateInfo(
            versionCode = update.optInt("versionCode", 0),
            versionName = versionName,
            apkUrl = apkUrl,
            sha256 = update.optString("sha256"),
            releaseNotes = update.optString("changelog", update.optString("notes")),
            mandatory = update.optBoolean("mandatory", false),
            minSupportedVersionCode = update.optInt("minSupportedVersionCode", 0),
            fileSizeBytes = update.optLong("sizeBytes", 0),
        )
    }

    /**
     * Downloads the APK into an updates folder under the app's external Downloads directory and,
     * when a hash is supplied, checks its SHA-256 before returning the file.
     */
    fun downloadUpdateApk(context: Context, update: UpdateInfo): Result<File> = runCatching {
        if (update.apkUrl.isBlank()) {
            throw IllegalArgumentException("Update URL is empty.")
        }

        val updateDir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "updates").apply {
            mkdirs()
        }
        // A version of "2.1" gives ikaraoke-2.1.apk; a blank version gives ikaraoke-latest.apk. A
        // second download of the same version overwrites the file.
        val apkFile = File(updateDir, "ikaraoke-${update.versionName.ifBlank { "latest" }}.apk")
        apkFile.downloadToFile(update.apkUrl)
        // A blank hash skips verification entirely.
        if (update.sha256.isNotBlank()) {
            val actual = apkFile.sha256()
            // Compared ignoring case, so uppercase and lowercase hex digests both match.
            if (!actual.equals(update.sha256, ignoreCase = true)) {
                throw IllegalArgumentException("APK checksum mismatch. Expected ${update.sha256}, got $actual.")
            }
        }
        apkFile
    }

    /**
     * Retries one song's download with exponential backoff. The license query is rebuilt from the
     * saved settings on every attempt, so a license refreshed meanwhile is used.
     */
    private suspend fun downloadWithRetry(context: Context, song: SongEntry, fileName: String) {
        var attempt = 0
        while (true) {
            try {
                currentCoroutineContext().ensureActive()
                val mediaType = song.mediaType
                downloadMedia(context, appendLicenseParams(context, song.downloadUrl), fileName, mediaType)
                return
            } catch (error: Throwable) {
                // Coroutine cancellation is passed straight through so a cancelled batch is never
                // retried.
                if (error is CancellationException) {
                    throw error
                }
                // Recoverable means an IOException, such as a timeout or reset, or an
                // IllegalStateException whose message contains one of RETRYABLE_ERRORS; a wrong
                // content type, for example, fails at once.
                val recoverable = error is IOException || (
                    error is IllegalStateException && RETRYABLE_ERRORS.any { error.message.orEmpty().contains(it) }
                )
                // At most six attempts: the first plus five retries.
                if (!recoverable || attempt >= 5) {
                    throw error
                }
                // Waits grow from attempt 0 to 4 as 1, 2, 4 and 8 seconds, then 16 seconds capped
                // to 15.
                val waitMs = minOf(1_000L shl attempt, 15_000L)
                delay(waitMs)
                attempt++
            }
        }
    }

    /**
     * Fetches one media file, rejects non-2xx statuses and unexpected content types, then streams
     * the body to disk through saveStreamToFile. Its error messages carry the HTTP codes that
     * downloadWithRetry matches.
     */
    private suspend fun downloadMedia(context: Context, url: String, fileName: String, mediaType: String) {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 60_000
            requestMethod = "GET"
            instanceFollowRedirects = true
            // The Accept header prefers the format of the media type and still allows octet-stream
            // and any other type at lower weight.
            setRequestProperty(
                "Accept",
                when {
                    mediaType.equals("mp3", ignoreCase = true) -> "audio/mpeg,audio/*,application/octet-stream;q=0.9,*/*;q=0.1"
                    mediaType.equals("kar", ignoreCase = true) -> "audio/midi,audio/kar,application/octet-stream;q=0.9,*/*;q=0.1"
                    else -> "video/mp4,application/mp4,application/octet-stream;q=0.9,*/*;q=0.1"
                },
            )
        }

        connection.connect()
        // Yields "Download failed: HTTP <code>", so 429 and 500 to 504 are retried while other
        // codes fail at once.
        if (connection.responseCode !in 200..299) {
            error("Download failed: HTTP ${connection.responseCode}")
        }

        val reportedType = connection.contentType.orEmpty().lowercase(Locale.ROOT)
        // An HTML or JSON body is treated as a refusal page and reported with "HTTP 401" text,
        // which is not in RETRYABLE_ERRORS, so it is not retried.
        if (reportedType.contains("text/html") || reportedType.contains("json")) {
            error("Download failed: HTTP 401 server returned $reportedType (license not authorized)")
        }

        // octet-stream passes for every type; mp3 and kar also pass on a matching file-name
        // extension, while mp4 depends on the reported type alone. An mp3 sent as text/plain under
        // the name x.mp3 therefore passes.
        val hasExpectedType = reportedType.contains("octet-stream") || when {
            mediaType.equals("mp3", ignoreCase = true) -> reportedType.startsWith("audio/") || fileName.endsWith(".mp3", ignoreCase = true)
            mediaType.equals("kar", ignoreCase = true) -> reportedType.contains("midi") || reportedType.contains("kar") || fileName.endsWith(".kar", ignoreCase = true) || fileName.endsWith(".mid", ignoreCase = true) || fileName.endsWith(".midi", ignoreCase = true)
            else -> reportedType.startsWith("video/") || reportedType.contains("mp4")
        }
        if (!hasExpectedType) {
            error("Download failed: server returned $reportedType instead of ${mediaType.uppercase(Locale.ROOT)} content.")
        }

        connection.inputStream.use { input ->
            saveStreamToFile(context, fileName, input, mediaType)
        }
    }

    /**
     * Requires a base URL, joins it with the endpoint after normalizeApiBaseUrl and parses a 2xx
     * body as a JSON object. Any other status throws with the code and the first 180 characters of
     * the error body.
     */
    private fun getJson(baseUrl: String, endpoint: String): JSONObject {
        if (baseUrl.isBlank()) {
            error("API Base URL is required.")
        }

        val url = URL(normalizeApiBaseUrl(baseUrl).trimEnd('/') + "/" + endpoint.trimStart('/'))
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 30_000
            requestMethod = "GET"
            setRequestProperty("Accept", "application/json")
        }

        connection.connect()
        if (connection.responseCode !in 200..299) {
            val error = connection.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            error("Request failed: HTTP ${connection.responseCode} ${error.take(180)}")
        }

        val body = connection.inputStream.bufferedReader().use { it.readText() }
        // A body that is not a JSON object throws JSONException, which the public callers'
        // runCatching turns into a failure.
        return JSONObject(body)
    }

    /**
     * Posts body as UTF-8 JSON and reads the response from the input or error stream depending on
     * status. On non-2xx it throws the server's code field when present, such as
     * INVALID_CERTIFICATE, which isLicenseError looks for, and otherwise a message with the HTTP
     * code.
     */
    private fun postJson(baseUrl: String, endpoint: String, body: JSONObject): JSONObject {
        val url = URL(normalizeApiBaseUrl(baseUrl).trimEnd('/') + "/" + endpoint.trimStart('/'))
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 30_000
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json")
        }

        // The body is written before responseCode is read, since reading the status completes the
        // request.
        connection.outputStream.use { output ->
            output.write(body.toString().toByteArray(Charsets.UTF_8))
        }
        val stream = if (connection.responseCode in 200..299) connection.inputStream else connection.errorStream
        val responseBody = stream?.use { input ->
            input.bufferedReader().use { it.readText() }
        }.orEmpty()
        // A blank body becomes an empty object; a non-JSON body throws JSONException before the
        // status check below.
        val json = if (responseBody.isBlank()) JSONObject() else JSONObject(responseBody)

        if (connection.responseCode !in 200..299) {
            val failure = json.optString("code", "Request failed: HTTP ${connection.responseCode}")
            error(failure)
        }

        return json
    }

    private fun normalizeApiBaseUrl(baseUrl: String): String {
        val trimmed = baseUrl.trim().trimEnd('/')
        if (trimmed.endsWith("/api", ignoreCase = true) || trimmed.endsWith("/index.php/api", ignoreCase = true)) {
            return trimmed
        }
        return "$trimmed/api"
    }

    /**
     * Matches the certificate and hardware codes postJson can throw, as well as HTTP 401, 403 and
     * 422 texts.
     */
    private fun isLicenseError(message: String?): Boolean =
        message != null && (
            message.contains("INVALID_CERTIFICATE") ||
                message.contains("HARDWARE_MISMATCH") ||
                message.contains("HTTP 401") ||
                message.contains("HTTP 403") ||
                message.contains("HTTP 422")
            )

    /**
     * Two-step activation: verify returns an activation ticket, and activate exchanges it for a
     * UUID and certificate bound to this device's hardware ID. A missing ticket, UUID or
     * certificate throws IllegalArgumentException.
     */
    private fun activateLicense(context: Context, baseUrl: String, licenseKey: String): LicenseRecord {
        // Every non-alphanumeric character is removed and the rest uppercased, so "ab-12 cd"
        // becomes "AB12CD".
        val normalizedKey = licenseKey.replace(Regex("[^A-Za-z0-9]"), "").uppercase(Locale.US)
        if (normalizedKey.isBlank()) {
            throw IllegalArgumentException("License key is required.")
        }

        val hardwareId = hardwareId(context)
        val licenseType = "karaoke"
        val verifyResponse = postJson(
            baseUrl,
            "v1/license/verify",
            JSONObject()
                .put("license_key", normalizedKey)
                .put("hardware_id", hardwareId)
                .put("license_type", licenseType),
        )
        val ticket = verifyResponse.optString("activation_ticket")
        if (ticket.isBlank()) {
            throw IllegalArgumentException("Activation ticket missing.")
        }

        val activationResponse = postJson(
            baseUrl,
            "v1/license/activate",
            JSONObject()
                .put("license_key", normalizedKey)
                .put("hardware_id", hardwareId)
                .put("license_type", licenseType)
                .put("device_name", Build.MODEL ?: "Android")
                .put("activation_ticket", ticket),
        )

        // The license type falls back to the requested "karaoke" when the response omits it.
        val record = LicenseRecord(
            licenseKey = normalizedKey,
            licenseUuid = activationResponse.optString("license_uuid"),
            certificate = activationResponse.optString("certificate"),
            licenseType = activationResponse.optString("license_type", licenseType),
        )

        if (record.licenseUuid.isBlank()) {
            throw IllegalArgumentException("License UUID missing.")
        }
        if (record.certificate.isBlank()) {
            throw IllegalArgumentException("License certificate missing.")
        }

        return record
    }

    /**
     * Writes to a sibling .part file and moves it to the final name only after the stream ends and
     * any KAR check passes, so a partial file never sits under the final name.
     */
    private suspend fun saveStreamToFile(context: Context, fileName: String, input: InputStream, mediaType: String) {
        val dir = KioskFileRepository.mediaDir(context, mediaType).also { it.mkdirs() }
        val target = File(dir, fileName)
        val tmp = File(dir, "$fileName.part")

        try {
            tmp.outputStream().use { output ->
                val buffer = ByteArray(8 * 1024)
                while (true) {
                    // Checked once per 8 KiB chunk, so a cancelled batch stops mid-file instead of
                    // finishing the download.
                    coroutineContext.ensureActive()
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                }
                output.flush()
            }

            // Validate KAR files before accepting the download.
            if (mediaType.equals("kar", ignoreCase = true) && !tmp.isValidKarFile()) {
                error("Download failed: file is not a valid KAR/MIDI file.")
            }

            // When rename fails, the temp file is copied over the target and then deleted.
            if (!tmp.renameTo(target)) {
                tmp.copyTo(target, overwrite = true)
                tmp.delete()
            }
        } catch (t: Throwable) {
            // Both the temp file and the target are removed before rethrowing, so the caller
            // counts the song as failed with nothing left under its name.
            tmp.delete()
            target.delete()
            throw t
        }
    }

    /**
     * Reads the saved settings instead of a caller's copy; without both UUID and certificate the
     * URL is returned unchanged. Parameters are URL-encoded and joined with & or ?, so "x?a=1"
     * gains "&license_uuid=…" while "x" gains "?license_uuid=…".
     */
    private fun appendLicenseParams(context: Context, url: String): String {
        val settings = SettingsStore.load(context)
        val certificate = settings.certificate
        val licenseUuid = settings.licenseUuid
        if (licenseUuid.isBlank() || certificate.isBlank()) {
            return url
        }
        val separator = if ('?' in url) '&' else '?'
        val params = listOf(
            "license_uuid" to licenseUuid,
            "hardware_id" to hardwareId(context),
            "certificate" to certificate,
        ).joinToString("&") { (key, value) ->
            "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
        }
        return "$url$separator$params"
    }

    // File name for a song: optional book number prefix, then the file name or "title - artist" with an extension.
    private fun SongEntry.displayName(): String {
        val name = StringBuilder()
        if (songBookNumber.isNotBlank()) {
            name.append(songBookNumber)
            name.append(" - ")
        }
        // A server-provided file name wins; otherwise the title, or song_<id> when blank, plus the
        // artist if present.
        var baseName = fileName
        if (baseName.isBlank()) {
            baseName = buildString {
                append(sanitizeFileName(if (title.isBlank()) "song_$id" else title))
                if (artist.isNotBlank()) {
                    append(" - ")
                    append(sanitizeFileName(artist))
                }
            }
        }
        // Any dot in the name, not just a trailing extension, prevents an extension from being
        // added.
        val fullName = if (baseName.contains('.')) {
            sanitizeFileName(baseName)
        } else {
            val extension = when {
                mediaType.equals("kar", ignoreCase = true) -> "kar"
                mediaType.equals("mp3", ignoreCase = true) -> "mp3"
                else -> "mp4"
            }
            sanitizeFileName("$baseName.$extension")
        }
        // The book-number prefix is joined in, then the whole name is normalized, the same
        // treatment existingFiles applies to folder listings so the skip check lines up.
        return normalizeFileName(name.append(fullName).toString())
    }

    /**
     * Accepts songs as an array or as an object of entries, whose values are collected in key
     * iteration order; any other shape gives an empty array.
     */
    private fun JSONObject.songArray(): JSONArray {
        val songs = optJSONArray("songs")
        if (songs != null) {
            return songs
        }
        val mapped = optJSONObject("songs")
        if (mapped != null) {
            return JSONArray().also { array ->
                val keys = mapped.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Non-object values are stored as they are; fetchSongCatalog later skips them
                    // through optJSONObject.
                    array.put(mapped.optJSONObject(key) ?: mapped.opt(key))
                }
            }
        }
        return JSONArray()
    }

    /**
     * Hashes the first usable of device serial, ANDROID_ID or "manufacturer-model" with SHA-256
     * and returns the first 32 uppercase hex characters. When READ_PHONE_STATE is missing and the
     * app is device owner, it first tries to grant itself that permission.
     */
    private fun hardwareId(context: Context): String {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            val dpm = context.getSystemService(DevicePolicyManager::class.java)
            val receiver = ComponentName(context, KioskDeviceAdminReceiver::class.java)
            // Self-granting only works for a device owner; failures are swallowed and the checks
            // below fall back to other IDs.
            if (dpm != null && dpm.isDeviceOwnerApp(context.packageName)) {
                runCatching {
                    dpm.setPermissionGrantState(
                        receiver,
                        context.packageName,
                        Manifest.permission.READ_PHONE_STATE,
                        DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                    )
                }
            }
        }

        val serial = if (
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            // getSerial can throw without the needed privilege; runCatching maps that to null, and
            // the "unknown" placeholder is rejected as well.
            runCatching { Build.getSerial() }.getOrNull()
                ?.takeIf { it.isNotBlank() && !it.equals("unknown", ignoreCase = true) }
        } else {
            null
        }

        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val deviceKey = serial ?: run {
            if (androidId.isNotBlank()) androidId else "${Build.MANUFACTURER}-${Build.MODEL}"
        }
        val raw = MessageDigest.getInstance("SHA-256").digest(deviceKey.toByteArray(Charsets.UTF_8))
        val hex = buildString {
            raw.forEachIndexed { index, byte ->
                if (index > 0) append("")
                append("%02x".format(byte))
            }
        }.uppercase(Locale.US)
        // 32 hex characters are the first 16 bytes of the 32-byte digest.
        return hex.take(32)
    }

    /**
     * Plain GET that copies the whole body into this file, replacing its contents; unlike
     * downloadMedia it has no retry, content-type check or temp file.
     */
    private fun File.downloadToFile(url: String) {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 60_000
            requestMethod = "GET"
        }

        connection.connect()
        if (connection.responseCode !in 200..299) {
            error("Download failed: HTTP ${connection.responseCode}")
        }

        connection.inputStream.use { input ->
            outputStream().use { output ->
                input.copyTo(output)
            }
        }
    }

}
