package com.zaltazo.ikaraoke

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Test helpers: run the main looper, find the Compose root and read the texts it shows. */
object Screen {
    fun settle(millis: Long = 200) = repeat((millis / 20).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    /** Runs the main looper, in real time too (coroutine delays in compositions use the wall clock), until [done]. */
    fun waitFor(millis: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            settle(20)
            Thread.sleep(10)
        }
        return done()
    }

    fun composeRoot(v: View): ViewRootForTest? = when (v) {
        is ViewRootForTest -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { composeRoot(v.getChildAt(it)) }
        else -> null
    }

    fun texts(v: View): List<String> = composeRoot(v)?.semanticsOwner?.unmergedRootSemanticsNode?.let { texts(it) }.orEmpty()

    private fun texts(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { texts(it) }

    /** Clicks the node showing [text] in the newest dialog window (Compose dialogs have their own window). */
    fun clickInDialog(text: String) = click(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView, text)

    /** Clicks the node showing [text] in the Compose content of [window]. */
    fun click(window: View, text: String) {
        val root = composeRoot(window)!!
        fun find(n: SemanticsNode): SemanticsNode? =
            if (n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }) n else n.children.firstNotNullOfOrNull { find(it) }
        val node = find(root.semanticsOwner.rootSemanticsNode) ?: error("no \"$text\" on screen")
        node.config[androidx.compose.ui.semantics.SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** The texts of the newest dialog window. */
    fun dialogTexts(): List<String> =
        texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView)

    fun <T : View> find(v: View, type: Class<T>): T? = when {
        type.isInstance(v) -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type) }
        else -> null
    }
}

/** Plays the Dart side of a Flutter channel: sends a call and keeps the reply. */
object Dart {
    const val HOME = "com.zaltazo.ikaraoke/home_methods"
    const val ADMIN = "com.zaltazo.ikaraoke/admin_methods"

    open class Reply : io.flutter.plugin.common.MethodChannel.Result {
        var value: Any? = null
        var code: String? = null
        var done = false
        override fun success(result: Any?) { value = result; done = true }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { code = errorCode; value = errorMessage; done = true }
        override fun notImplemented() { code = "notImplemented"; done = true }
    }

    fun call(channel: String, method: String, args: Any? = null, settleMillis: Long = 200): Reply {
        val reply = send(channel, method, args)
        Screen.waitFor(10_000) { reply.done }
        Screen.settle(settleMillis)
        return reply
    }

    /** Sends a call without waiting for its reply (a picker or a cancel may have to come first). */
    fun send(channel: String, method: String, args: Any? = null): Reply = Reply().also {
        check(io.flutter.plugin.common.BinaryMessenger.callFromDart(channel, io.flutter.plugin.common.MethodCall(method, args), it)) { "no handler on $channel" }
    }

    /** The arguments of the last call the app sent with this method name. */
    @Suppress("UNCHECKED_CAST")
    fun <T> last(channel: String, method: String): T? =
        io.flutter.plugin.common.BinaryMessenger.sentCalls(channel, method).lastOrNull()?.arguments as T?
}

/** Starts the kiosk as MainActivity does and opens its admin surface through the PIN keypad. */
object Kiosk {
    var running: org.robolectric.android.controller.ActivityController<MainActivity>? = null
        private set

    fun start(settings: AdminSettings = AdminSettings()): MainActivity {
        stop()
        KioskPrefs.save(org.robolectric.RuntimeEnvironment.getApplication(), settings)
        io.flutter.plugin.common.BinaryMessenger.SENT.clear()
        running = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
        // The songs load on an IO thread; the second "songs" push carries them.
        Screen.waitFor(10_000) { io.flutter.plugin.common.BinaryMessenger.sentCalls(Dart.HOME, "songs").size >= 2 }
        Screen.settle(300)
        return running!!.get()
    }

    /** Ends the running kiosk, so its composition lets go of the channels before the next test. */
    fun stop() {
        running?.pause()?.stop()?.destroy()
        running = null
        Screen.settle(100)
    }

    fun openAdmin(pin: String) {
        Dart.call(Dart.HOME, "openAdmin")
        pin.forEach { Screen.clickInDialog(it.toString()) }
        Screen.settle(300)
    }

    /** What a picker gives back for [uris]: one as the data, several as a clip; none: null (cancelled). */
    fun picked(uris: List<android.net.Uri>): android.content.Intent? = if (uris.isEmpty()) null else android.content.Intent().apply {
        if (uris.size == 1) data = uris[0]
        else clipData = android.content.ClipData.newRawUri("", uris[0]).apply { uris.drop(1).forEach { addItem(android.content.ClipData.Item(it)) } }
    }

    /** Answers the next picker the app opened, as the user would ([data] null: cancelled); gives the picker's intent. */
    fun pick(data: android.content.Intent?): android.content.Intent {
        val shadow = shadowOf(running!!.get())
        val intent = shadow.nextStartedActivityForResult.intent
        shadow.receiveResult(intent, if (data == null) android.app.Activity.RESULT_CANCELED else android.app.Activity.RESULT_OK, data)
        return intent
    }

    /** A small KAR: lyrics "\\Hel" "lo " "world" at 0, 250, 500 ms and "Next" at 3500 ms; A4 from 0 to 1000 ms. */
    fun kar(file: java.io.File): java.io.File {
        fun meta(type: Int, text: String) = listOf(0xFF, type, text.length) + text.map { it.code }
        fun track(vararg events: Pair<Int, List<Int>>) = events.flatMap { (delta, event) ->
            (if (delta < 128) listOf(delta) else listOf(0x80 or (delta shr 7), delta and 0x7F)) + event
        } + listOf(0, 0xFF, 0x2F, 0)
        val tracks = listOf(
            track(0 to meta(1, "@TTest Song"), 0 to meta(5, "\\Hel"), 240 to meta(5, "lo "), 240 to meta(5, "world"), 2880 to meta(5, "Next")),
            track(0 to listOf(0x90, 69, 100), 960 to listOf(0x80, 69, 0)),
        )
        val bytes = "MThd".map { it.code } + listOf(0, 0, 0, 6, 0, 1, 0, tracks.size, 1, 0xE0) +
            tracks.flatMap { "MTrk".map { c -> c.code } + listOf(0, 0, it.size shr 8, it.size and 0xFF) + it }
        return file.apply { parentFile?.mkdirs(); writeBytes(ByteArray(bytes.size) { bytes[it].toByte() }) }
    }
}

/** A document tree over a real folder, as a picker's provider gives it: a document id is the file's path. */
class TreeProvider : android.content.ContentProvider() {
    override fun onCreate() = true

    // A folder's children, or a file's own row.
    override fun query(uri: android.net.Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = android.database.MatrixCursor(p).apply {
        val file = java.io.File(android.provider.DocumentsContract.getDocumentId(uri))
        (file.listFiles() ?: arrayOf(file)).forEach {
            val mime = if (it.isDirectory) android.provider.DocumentsContract.Document.MIME_TYPE_DIR else ""
            val row = mapOf("document_id" to it.path, "_display_name" to it.name, "mime_type" to mime, "_size" to it.length())
            addRow(p!!.map { column -> row[column] })
        }
    }

    override fun openFile(uri: android.net.Uri, mode: String): android.os.ParcelFileDescriptor = android.os.ParcelFileDescriptor.open(
        java.io.File(android.provider.DocumentsContract.getDocumentId(uri)), android.os.ParcelFileDescriptor.MODE_READ_ONLY,
    )
    override fun getType(uri: android.net.Uri) = null
    override fun insert(uri: android.net.Uri, values: android.content.ContentValues?) = null
    override fun delete(uri: android.net.Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
}
