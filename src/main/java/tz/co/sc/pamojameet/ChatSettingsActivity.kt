/*
 * Shows a theme picker that starts on the saved theme mode. On each change it saves the mode
 * locally, sends it to the server on a background thread, and recreates the activity so the new
 * theme applies.
 */
package tz.co.sc.pamojameet

import android.os.Bundle
import android.widget.Toast
import tz.co.sc.pamojameet.databinding.ActivityChatSettingsBinding

class ChatSettingsActivity : PamojaActivity() {
  private lateinit var binding: ActivityChatSettingsBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityChatSettingsBinding.inflate(layoutInflater)
    setContentView(binding.root)
    binding.back.setOnClickListener { finish() }

    // Any stored mode other than light, system or AMOLED preselects the dark button. It is set
    // before the listener is attached, so this first selection neither saves nor recreates.
    binding.themeGroup.check(
      when (SessionStore.themeMode()) {
        ThemeManager.THEME_LIGHT -> R.id.themeLight
        ThemeManager.THEME_SYSTEM -> R.id.themeSystem
        ThemeManager.THEME_AMOLED -> R.id.themeAmoled
        else -> R.id.themeDark
      }
    )

    binding.themeGroup.setOnCheckedChangeListener { _, checkedId ->
      val mode = when (checkedId) {
        R.id.themeLight -> ThemeManager.THEME_LIGHT
        R.id.themeAmoled -> ThemeManager.THEME_AMOLED
        R.id.themeSystem -> ThemeManager.THEME_SYSTEM
        else -> ThemeManager.THEME_DARK
      }
      ThemeManager.saveLocal(mode)
      
      // Sync to server silently
      Thread {
        try {
          // Any exception is swallowed, so a failed upload leaves only the local setting changed.
          ChatApi.updatePreferences(ThemeManager.toServerPreferences(mode))
        } catch (_: Exception) {}
      }.start()

      recreate()
      Toast.makeText(this, "Theme updated", Toast.LENGTH_SHORT).show()
    }
  }
}
