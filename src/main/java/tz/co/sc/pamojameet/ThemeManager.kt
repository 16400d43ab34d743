package tz.co.sc.pamojameet

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import org.json.JSONObject

/** Applies app-wide dark/light/system/AMOLED theme and syncs with server preferences. */
object ThemeManager {
    const val THEME_LIGHT = "light"
    const val THEME_DARK = "dark"
    const val THEME_SYSTEM = "system"
    const val THEME_AMOLED = "amoled"

    fun init(app: Application) {
        applyGlobal(app)
    }

    fun applyGlobal(context: Context) {
        // nightMode() reads the session store, so it is initialised here, which lets this run
        // before anything else has done it.
        SessionStore.init(context)
        AppCompatDelegate.setDefaultNightMode(nightMode())
    }

    /**
     * AMOLED maps to night mode like dark, and its darker palette comes from applyActivityTheme.
     * Any mode outside the named cases follows the system.
     */
    fun nightMode(): Int =
        when (effectiveTheme()) {
            THEME_LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            THEME_DARK, THEME_AMOLED -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }

    /** The stored mode; "system" follows the system through nightMode(). */
    fun effectiveTheme(): String = SessionStore.themeMode()

    /**
     * setTheme only affects views inflated afterwards, so call this before setContentView. Only
     * AMOLED overrides the activity theme.
     */
    fun applyActivityTheme(activity: Activity) {
        if (SessionStore.themeMode() == THEME_AMOLED) {
            activity.setTheme(R.style.Theme_PamojaMeet_Amoled)
        }
    }

    fun saveLocal(mode: String) {
        SessionStore.setThemeMode(mode)
        applyGlobal(PamojaApplication.instance)
    }

    fun saveFromServer(prefs: JSONObject) {
        val follow = prefs.optBoolean("theme_follow_system", false)
        val saved = prefs.optString("theme", THEME_DARK)
        // The follow flag wins over "theme". For example,
        // {"theme":"light","theme_follow_system":true} gives system, and a missing or unknown
        // theme gives dark.
        val mode = when {
            follow -> THEME_SYSTEM
            saved == THEME_LIGHT -> THEME_LIGHT
            saved == THEME_AMOLED -> THEME_AMOLED
            saved == THEME_SYSTEM -> THEME_SYSTEM
            else -> THEME_DARK
        }
        // The mode is stored even if applying it below fails.
        SessionStore.setThemeMode(mode)
        try {
            applyGlobal(PamojaApplication.instance)
        } catch (_: UninitializedPropertyAccessException) {
            // Application instance not set yet; the mode is applied on the next init.
        }
    }

    /**
     * This is the inverse of saveFromServer. System is sent as dark with follow set to true, so a
     * round trip yields system again, and unknown modes are sent as dark.
     */
    fun toServerPreferences(mode: String): JSONObject =
        JSONObject().apply {
            when (mode) {
                THEME_LIGHT -> {
                    put("theme", THEME_LIGHT)
                    put("theme_follow_system", false)
                }
                THEME_SYSTEM -> {
                    put("theme", THEME_DARK)
                    put("theme_follow_system", true)
                }
                THEME_AMOLED -> {
                    put("theme", THEME_AMOLED)
                    put("theme_follow_system", false)
                }
                else -> {
                    put("theme", THEME_DARK)
                    put("theme_follow_system", false)
                }
            }
        }
}
