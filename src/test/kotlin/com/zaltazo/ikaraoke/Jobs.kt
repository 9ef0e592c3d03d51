package com.zaltazo.ikaraoke

import android.os.Looper
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Test helpers: an admin job run as the channel handler runs it, and the reply it gives. */
object Jobs {
    /** What a job answered on its MethodChannel.Result: a value, or an error code and message. */
    class Reply : MethodChannel.Result {
        var replies = 0
        var value: Any? = null
        var code: String? = null
        var message: String? = null
        override fun success(result: Any?) { replies++; value = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies++; code = errorCode; message = errorMessage }
        override fun notImplemented() { replies++; code = "notImplemented" }
    }

    /** Launches [job] on the main dispatcher, as the handler does, and runs the main looper until it ends. */
    fun run(job: suspend CoroutineScope.(Reply) -> Unit): Reply {
        val reply = Reply()
        val launched = MainScope().launch { job(reply) }
        val end = System.currentTimeMillis() + 20_000
        while (!launched.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
        assertTrue("job still running", launched.isCompleted)
        return reply
    }
}
