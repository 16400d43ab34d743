/*
 * Shows two switches initialised from locally stored preferences. Each change is saved locally
 * first and then sent to the server on a background thread as a JSON object with a single key.
 */
package tz.co.sc.pamojameet

import android.os.Bundle
import org.json.JSONObject
import tz.co.sc.pamojameet.databinding.ActivityNotificationsSettingsBinding

class NotificationsSettingsActivity : PamojaActivity() {
    private lateinit var binding: ActivityNotificationsSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNotificationsSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.setOnClickListener { finish() }
        // Initial states are set before the listeners are attached, so loading them does not
        // trigger a save or a sync.
        binding.notifications.isChecked = SessionStore.notificationsEnabled()
        binding.backupReminder.isChecked = SessionStore.backupReminder()

        binding.notifications.setOnCheckedChangeListener { _, checked ->
            SessionStore.setNotificationsEnabled(checked)
            sync(JSONObject().put("notifications", checked))
        }
        binding.backupReminder.setOnCheckedChangeListener { _, checked ->
            SessionStore.setBackupReminder(checked)
            sync(JSONObject().put("backup_reminder", checked))
        }
    }

    private fun sync(prefs: JSONObject) {
        Thread {
            // Failures are swallowed, so the server may not receive a change even though the local
            // value was already stored, and no message is shown.
            try { ChatApi.updatePreferences(prefs) } catch (_: Exception) {}
        }.start()
    }
}
