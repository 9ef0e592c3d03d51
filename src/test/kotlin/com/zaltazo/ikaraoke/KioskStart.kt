package com.zaltazo.ikaraoke

import android.graphics.Bitmap
import android.graphics.Canvas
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
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts MainActivity under Robolectric, runs its main looper, then acts
 * as the Dart side: each call of -Dstart.calls ("channel method json|channel method json|...") goes
 * to the channel's handler. Prints every reply, every call the app sends to Dart, the texts on
 * screen, and writes the window to target/screen.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KioskStart {
    @Test
    fun start() {
        val seconds = System.getProperty("start.seconds", "3").toLong()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screen.settle(seconds * 1000)
        for (line in System.getProperty("start.calls", "").split('|').map { it.trim() }.filter { it.isNotEmpty() }) {
            val parts = line.split(Regex("\\s+"), 3)
            val args = parts.getOrNull(2)?.let { plain(JSONTokener(it).nextValue()) }
            val reply = object : MethodChannel.Result {
                override fun success(result: Any?) = println("reply ${parts[1]}: $result")
                override fun error(code: String, message: String?, details: Any?) = println("error ${parts[1]}: $code $message")
                override fun notImplemented() = println("not implemented: ${parts[1]}")
            }
            if (!BinaryMessenger.callFromDart(parts[0], MethodCall(parts[1], args), reply)) {
                println("no handler on ${parts[0]}")
            }
            Screen.settle(seconds * 1000)
        }
        BinaryMessenger.SENT.forEach { (channel, call) -> println("sent to Dart on $channel: ${(call as MethodCall).method} ${call.arguments}") }
        println("texts on screen: ${Screen.texts(activity.window.decorView)}")
        org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("texts in the dialog: ${Screen.texts(it.window!!.decorView)}") }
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
}
