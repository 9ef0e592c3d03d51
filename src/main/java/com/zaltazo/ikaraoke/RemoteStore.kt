/*
 * Keeps a six-digit join code, plus a token and a display name for each remote id, in private
 * SharedPreferences, with tokens and names stored as JSON text. Every public method is
 * synchronized, and each read parses the stored JSON again. Regenerating the code also wipes all
 * stored tokens.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import org.json.JSONObject
import java.security.SecureRandom

/**
 * Persists the join code, the paired remote tokens and their display names in SharedPreferences.
 */
class RemoteStore(context: Context) {
    private val prefs = context.getSharedPreferences("remote_control", Context.MODE_PRIVATE)

    @Synchronized
    fun code(): String = prefs.getString(KEY_CODE, null) ?: regenerateCode()

    @Synchronized
    fun regenerateCode(): String {
        // nextInt yields 0 to 899999, so the code runs from 100000 to 999999 and always has six
        // digits.
        val code = (SecureRandom().nextInt(900_000) + 100_000).toString()
        prefs.edit().putString(KEY_CODE, code).putString(KEY_TOKENS, "{}").apply()
        return code
    }

    /**
     * optString gives an empty string for a missing id, which becomes null here.
     */
    @Synchronized
    fun tokenFor(id: String): String? = tokens().optString(id).takeIf { it.isNotBlank() }

    /** Issues a fresh token for [id], records [name] for it, and returns the token. */
    @Synchronized
    fun addToken(id: String, name: String): String {
        // Sixteen random bytes become 32 lowercase hex characters.
        val token = ByteArray(16).also { SecureRandom().nextBytes(it) }
            .joinToString("") { "%02x".format(it) }
        // Adding an id that already exists replaces its token and its name.
        prefs.edit()
            .putString(KEY_TOKENS, tokens().put(id, token).toString())
            .putString(KEY_NAMES, names().put(id, name).toString())
            .apply()
        return token
    }

    @Synchronized
    fun pairedNames(): List<String> {
        val tokens = tokens()
        val names = names()
        // A remote with no stored name is listed as "Remote".
        return tokens.keys().asSequence().toList().map { names.optString(it).ifBlank { "Remote" } }
    }

    /** Drops every paired token and name. */
    @Synchronized
    fun revokeAll() {
        prefs.edit().putString(KEY_TOKENS, "{}").putString(KEY_NAMES, "{}").apply()
    }

    /**
     * Stored text that fails to parse is treated as an empty object.
     */
    private fun tokens(): JSONObject =
        runCatching { JSONObject(prefs.getString(KEY_TOKENS, "{}") ?: "{}") }.getOrDefault(JSONObject())

    private fun names(): JSONObject =
        runCatching { JSONObject(prefs.getString(KEY_NAMES, "{}") ?: "{}") }.getOrDefault(JSONObject())

    private companion object {
        const val KEY_CODE = "code"
        const val KEY_TOKENS = "tokens"
        const val KEY_NAMES = "names"
    }
}
