/*
 * Keeps the signed-in user's session (token, id, profile fields) in one preferences file and
 * device-level flags (privacy toggles, theme mode, push settings, onboarding state) in a separate
 * plain file named "pamoja_flags". `init` must run before any other call: it opens the session
 * file and records the application context that `flags()` needs. Server JSON reaches the store
 * through `save`, `applyProfile` and `applyPreferences`, and each of these writes with
 * asynchronous `apply()`. `clear` empties the session file but removes only the push keys from the
 * flags file.
 */
package tz.co.sc.pamojameet

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.net.URLEncoder
import org.json.JSONObject

object SessionStore {
    private const val FILE = "pamoja_session"
    private lateinit var prefs: SharedPreferences
    private var appContext: Context? = null

    fun init(context: Context) {
        // Repeat calls are no-ops once `prefs` is set, so the first context passed in wins.
        if (::prefs.isInitialized) return
        // Set before the try so that `flags()` works whichever session file ends up opened.
        appContext = context.applicationContext
        // If encrypted storage fails, values go to the separate "pamoja_session_plain" file, so
        // anything written earlier to the encrypted file is not visible through `prefs`.
        prefs = try {
            val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            EncryptedSharedPreferences.create(
                FILE,
                masterKey,
                appContext!!,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        } catch (_: Exception) {
            // Fall back to plain preferences when encrypted storage can't be opened.
            context.applicationContext.getSharedPreferences("${FILE}_plain", Context.MODE_PRIVATE)
        }
    }

    fun save(
        token: String,
        userId: Int,
        name: String,
        email: String,
        preferences: JSONObject? = null,
    ) {
        prefs.edit()
            .putString("token", token)
            .putInt("user_id", userId)
            .putString("name", name)
            .putString("email", email)
            .apply()
        // Preferences are optional; passing null leaves the stored flags and theme untouched.
        preferences?.let { applyPreferences(it) }
    }

    fun applyProfile(user: JSONObject) {
        // `optString` yields an empty string for absent keys, so a profile missing a field
        // overwrites the stored value with "".
        prefs.edit()
            .putString("name", user.optString("name"))
            .putString("email", user.optString("email"))
            .putString("phone", user.optString("phone"))
            .putString("bio", user.optString("bio"))
            .putString("picture", user.optString("picture"))
            .apply()
        user.optJSONObject("preferences")?.let { applyPreferences(it) }
    }

    /**
     * The same JSON goes first to `ThemeManager`, then supplies the four privacy and notification
     * flags, each with a default for absent keys.
     */
    fun applyPreferences(prefsJson: JSONObject) {
        ThemeManager.saveFromServer(prefsJson)
        // The server sends last seen as a string, and only "nobody" maps to false; "everyone", a
        // missing key or any other value stores true.
        flags().edit()
            .putBoolean("read_receipts", prefsJson.optBoolean("read_receipts", true))
            .putBoolean("last_seen", prefsJson.optString("last_seen", "everyone") != "nobody")
            .putBoolean("notifications", prefsJson.optBoolean("notifications", true))
            .putBoolean("backup_reminder", prefsJson.optBoolean("backup_reminder", false))
            .apply()
    }

    fun setThemeMode(mode: String) {
        flags().edit().putString("theme_mode", mode).apply()
    }

    fun themeMode(): String = flags().getString("theme_mode", "dark") ?: "dark"

    fun token(): String = prefs.getString("token", "") ?: ""
    fun userId(): Int = prefs.getInt("user_id", 0)
    fun name(): String = prefs.getString("name", "") ?: ""
    fun email(): String = prefs.getString("email", "") ?: ""
    fun phone(): String = prefs.getString("phone", "") ?: ""
    fun bio(): String = prefs.getString("bio", "") ?: ""
    fun picture(): String = prefs.getString("picture", "") ?: ""

    fun hasToken(): Boolean {
        // A stored token shorter than 32 characters counts as absent, so the empty default gives
        // false.
        return token().length >= 32
    }

    fun readReceipts(): Boolean = flags().getBoolean("read_receipts", true)

    fun setReadReceipts(on: Boolean) {
        flags().edit().putBoolean("read_receipts", on).apply()
    }

    fun lastSeenVisible(): Boolean = flags().getBoolean("last_seen", true)

    fun setLastSeenVisible(on: Boolean) {
        flags().edit().putBoolean("last_seen", on).apply()
    }

    fun notificationsEnabled(): Boolean = flags().getBoolean("notifications", true)

    fun setNotificationsEnabled(on: Boolean) {
        flags().edit().putBoolean("notifications", on).apply()
    }

    fun backupReminder(): Boolean = flags().getBoolean("backup_reminder", false)

    fun setBackupReminder(on: Boolean) {
        flags().edit().putBoolean("backup_reminder", on).apply()
    }

    fun savePush(push: JSONObject) {
        flags().edit()
            .putString("push_topic", push.optString("topic"))
            .putString("push_ws", push.optString("ws_url"))
            .putString("push_base", push.optString("ntfy_base"))
            .apply()
    }

    fun pushTopic(): String = flags().getString("push_topic", "") ?: ""
    fun pushWsUrl(): String = flags().getString("push_ws", "") ?: ""
    fun pushNtfyBase(): String = flags().getString("push_base", "") ?: ""
    /**
     * "none" is the fallback when no since marker has been stored yet.
     */
    fun pushSince(): String = flags().getString("push_since", "none") ?: "none"

    fun setPushSince(id: String) {
        flags().edit().putString("push_since", id).apply()
    }

    /**
     * Builds `base/topic/json?poll=1`, with the base's trailing slashes trimmed and the topic
     * URL-encoded, e.g. a topic "a b" with base "host/" gives "host/a+b/json?poll=1". It returns
     * "" when either part is blank.
     */
    fun ntfyJsonPollUrl(): String {
        val base = pushNtfyBase().trimEnd('/')
        val topic = pushTopic()
        if (base.isBlank() || topic.isBlank()) return ""
        val enc = URLEncoder.encode(topic, "UTF-8")
        return "$base/$enc/json?poll=1"
    }

    fun clear() {
        // Wipes every key in the session file, including token, id and profile, whereas theme,
        // privacy toggles and onboarding flags in the flags file survive sign-out.
        prefs.edit().clear().apply()
        flags().edit()
            .remove("push_topic")
            .remove("push_ws")
            .remove("push_base")
            .remove("push_since")
            .apply()
    }

    private fun flags(): SharedPreferences {
        // Throws if `init` was never called, because this variant relies on the stored application
        // context.
        val ctx = appContext ?: throw IllegalStateException("SessionStore.init first")
        return ctx.getSharedPreferences("pamoja_flags", Context.MODE_PRIVATE)
    }

    fun onboardingDone(context: Context): Boolean =
        flags(context).getBoolean("onboarding_done", false)

    fun setOnboardingDone(context: Context) {
        flags(context).edit().putBoolean("onboarding_done", true).apply()
    }

    fun permissionsSetupDone(context: Context): Boolean =
        flags(context).getBoolean("permissions_setup_done", false)

    fun setPermissionsSetupDone(context: Context) {
        flags(context).edit().putBoolean("permissions_setup_done", true).apply()
    }

    /**
     * Opens the same flags file as `flags()` but takes a caller's context, so onboarding and
     * permission flags work before `init`.
     */
    private fun flags(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences("pamoja_flags", Context.MODE_PRIVATE)
}
