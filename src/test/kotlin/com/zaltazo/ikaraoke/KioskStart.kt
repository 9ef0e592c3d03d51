package com.zaltazo.ikaraoke

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.DocumentsContract
import android.speech.tts.TextToSpeech
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import standin.CoinBox

/**
 * The start command (README): starts MainActivity under Robolectric, runs its main looper, then acts
 * as the Dart side and as the user: each entry of -Dstart.calls ("channel method json", "click TEXT",
 * "pick PATH...", "coins N", separated by |) goes to the channel's handler, the screen, the picker
 * the app opened last, or the coin box stand-in. Prints every reply, every call the app sends to Dart,
 * the texts on screen, and writes the window to target/screen.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KioskStart {
    @Test
    fun start() {
        val seconds = System.getProperty("start.seconds", "3").toLong()
        val app = RuntimeEnvironment.getApplication()
        // The host's parts: the coin box in range, Bluetooth allowed, pickers over real files, and the
        // media decoder (each file plays 10 s).
        val box = CoinBox(app)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        Robolectric.setupContentProvider(TreeProvider::class.java, DOCUMENTS)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        val activity = Kiosk.start()
        // Text-to-speech answers and writes the spoken digits; prepare (synchronized) returns once the app's own has loaded them.
        if (Screen.waitFor(5000) { ShadowTextToSpeech.getLastTextToSpeechInstance() != null }) {
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).apply {
                simulateSynthesizeToFileResult(TextToSpeech.SUCCESS)
                onInitListener.onInit(TextToSpeech.SUCCESS)
            }
            DigitVoice.prepare(app)
        }
        Screen.settle(seconds * 1000)
        val replies = mutableListOf<Dart.Reply>()
        for (line in System.getProperty("start.calls", "").split('|').map { it.trim() }.filter { it.isNotEmpty() }) {
            val parts = line.split(Regex("\\s+"), 3)
            when (parts[0]) {
                "click" -> {
                    val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
                    Screen.click((dialog?.window ?: activity.window).decorView, line.substringAfter(' '))
                }
                "pick" -> {
                    // A folder as a document tree, a file as a document, several files as a clip; "-" cancels.
                    // A path may hold spaces: words join until they name a file that exists.
                    val paths = mutableListOf<File>()
                    line.split(Regex("\\s+")).drop(1).fold("") { words, word ->
                        val path = if (words.isEmpty()) word else "$words $word"
                        if (File(path).exists()) "".also { paths += File(path).absoluteFile } else path
                    }
                    val uris = paths.map { if (it.isDirectory) DocumentsContract.buildTreeDocumentUri(DOCUMENTS, it.path) else DocumentsContract.buildDocumentUri(DOCUMENTS, it.path) }
                    println("picker ${shadowOf(activity).peekNextStartedActivityForResult().intent.action}: ${uris.ifEmpty { "cancelled" }}")
                    Kiosk.pick(Kiosk.picked(uris))
                    Screen.waitFor(10_000) { replies.all { it.done } }
                }
                "coins" -> repeat(parts[1].toInt()) { box.insertCoin() }
                else -> {
                    val args = parts.getOrNull(2)?.let { plain(JSONTokener(it).nextValue()) }
                    val reply = object : Dart.Reply() {
                        override fun success(result: Any?) = super.success(result).also { println("reply ${parts[1]}: $result") }
                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                            super.error(errorCode, errorMessage, errorDetails).also { println("error ${parts[1]}: $errorCode $errorMessage") }
                        override fun notImplemented() = super.notImplemented().also { println("not implemented: ${parts[1]}") }
                    }
                    if (BinaryMessenger.callFromDart(parts[0], MethodCall(parts[1], songIds(args)), reply)) replies += reply else println("no handler on ${parts[0]}")
                    // A call that opened a picker waits for the pick entry that follows.
                    Screen.waitFor(10_000) { reply.done || shadowOf(activity).peekNextStartedActivityForResult() != null }
                }
            }
            Screen.settle(seconds * 1000)
        }
        BinaryMessenger.SENT.forEach { (channel, call) -> println("sent to Dart on $channel: ${(call as MethodCall).method} ${call.arguments}") }
        println("texts on screen: ${Screen.texts(activity.window.decorView)}")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("texts in the dialog: ${Screen.texts(it.window!!.decorView)}") }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote target/screen.png (${view.width}x${view.height})")
    }

    /** JSON as the Flutter codec hands it over: maps, lists, strings, numbers, booleans, null. */
    private fun plain(v: Any?): Any? = when (v) {
        is JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it)) }
        is JSONArray -> (0 until v.length()).map { plain(v.get(it)) }
        JSONObject.NULL -> null
        else -> v
    }

    /** Song titles under "songIds" become the ids of those songs in the last "songs" push, as the home surface picks them. */
    @Suppress("UNCHECKED_CAST")
    private fun songIds(args: Any?): Any? {
        val map = args as? Map<String, Any?> ?: return args
        val titles = map["songIds"] as? List<*> ?: return args
        val songs = Dart.last<List<Map<String, Any?>>>(Dart.HOME, "songs").orEmpty().associate { it["title"] to it["id"] }
        return map + ("songIds" to titles.map { songs[it] ?: it })
    }

    companion object {
        const val DOCUMENTS = "com.zaltazo.ikaraoke.start.documents"
    }
}
