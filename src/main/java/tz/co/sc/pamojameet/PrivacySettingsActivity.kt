/*
 * Shows the read-receipt and last-seen switches and keeps them in step with local storage and the
 * server. Each toggle first saves its value locally. It then sends just that one setting to the
 * server on a background thread, and any failure there is ignored.
 */
package tz.co.sc.pamojameet

import android.os.Bundle
import org.json.JSONObject
import tz.co.sc.pamojameet.databinding.ActivityPrivacySettingsBinding

class PrivacySettingsActivity : PamojaActivity() {

    private lateinit var binding: ActivityPrivacySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPrivacySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.back.setOnClickListener { finish() }

        // Reflect the saved state without firing the save loop.
        binding.readReceipts.isChecked = SessionStore.readReceipts()
        // These values are set before the listeners are attached, so loading them triggers no
        // upload.
        binding.lastSeen.isChecked = SessionStore.lastSeenVisible()

        binding.readReceipts.setOnCheckedChangeListener { _, on ->
            pushPrefs(readReceipts = on)
        }
        binding.lastSeen.setOnCheckedChangeListener { _, on ->
            pushPrefs(lastSeen = on)
        }
    }

    /**
     * A null argument leaves that setting untouched, so each toggle saves and sends only its own
     * key.
     */
    private fun pushPrefs(readReceipts: Boolean? = null, lastSeen: Boolean? = null) {
        // Save locally first so the UI is instant, then sync.
        readReceipts?.let { SessionStore.setReadReceipts(it) }
        lastSeen?.let { SessionStore.setLastSeenVisible(it) }

        val prefs = JSONObject().apply {
            readReceipts?.let { put("read_receipts", it) }
            // The boolean becomes an audience word: true gives "everyone" and false gives
            // "nobody".
            lastSeen?.let { put("last_seen", if (it) "everyone" else "nobody") }
        }
        // The local value is not rolled back if this fails, so the server copy may differ.
        Thread {
            try {
                ChatApi.updatePreferences(prefs)
            } catch (_: Exception) {
                // Best-effort — the local value still applies to the UI.
            }
        }.start()
    }
}
