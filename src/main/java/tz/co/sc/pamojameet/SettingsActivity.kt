/*
 * Shows the settings hub: a profile card, a list of rows that open sub-screens, and a logout
 * button. The profile card is drawn at once from `SessionStore`. A background fetch then refreshes
 * the stored profile and redraws the card, and this runs on create and again on every resume.
 * Logout tears down the session off the main thread and then returns to sign-in.
 */
package tz.co.sc.pamojameet

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import android.view.View
import tz.co.sc.pamojameet.databinding.ActivitySettingsBinding

class SettingsActivity : PamojaActivity() {
    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.back.setOnClickListener { finish() }

        bindProfileCard()

        bindRow(binding.rowProfile.root, "Profile", "Name, about, photo") {
            startActivity(Intent(this, ProfileActivity::class.java))
        }
        bindRow(binding.rowChatSettings.root, "Chats", "Theme and appearance") {
            startActivity(Intent(this, ChatSettingsActivity::class.java))
        }
        bindRow(binding.rowPrivacy.root, "Privacy", "Read receipts, last seen") {
            startActivity(Intent(this, PrivacySettingsActivity::class.java))
        }
        bindRow(binding.rowNotifications.root, "Notifications", "Alerts and backup reminder") {
            startActivity(Intent(this, NotificationsSettingsActivity::class.java))
        }
        bindRow(binding.rowStorage.root, "Storage and data", "Local messages, export") {
            startActivity(Intent(this, StorageSettingsActivity::class.java))
        }
        // The only row that opens no screen; it just shows a toast.
        bindRow(binding.rowHelp.root, "Help", "PamojaMeet 1.5 — client-side chat storage") {
            Toast.makeText(this, "Chats are stored on your device. Server delivery only.", Toast.LENGTH_LONG).show()
        }

        binding.profileCard.setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }

        binding.logout.setOnClickListener {
            // Runs on a worker thread because these calls may block, while all UI work is posted
            // back through `runOnUiThread`.
            Thread {
                ChatApi.logout()
                ChatRealtime.stop()
                CallIncomingPoller.stop()
                PushRegistrar.stop(this)
                // Stored session data is wiped only after the network logout and the realtime,
                // call-poller and push stop calls have run.
                SessionStore.clear()
                // Local chat storage is cleared as well, so the next account starts with an empty
                // database.
                PamojaApplication.instance.db.clear()
                runOnUiThread {
                    startActivity(Intent(this, SignInActivity::class.java))
                    // Finishes this activity and every one below it in the task, so Back from
                    // sign-in cannot reach the signed-out screens.
                    finishAffinity()
                }
            }.start()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the card after returning from `ProfileActivity` or another sub-screen that may
        // have changed the profile.
        bindProfileCard()
    }

    private fun bindProfileCard() {
        binding.profileName.text = SessionStore.name().ifBlank { "Your name" }
        binding.profileBio.text = SessionStore.bio().ifBlank { "Hey there! I am using PamojaMeet." }
        AvatarHelper.bind(
            binding.profileAvatar,
            binding.profileInitials,
            SessionStore.name(),
            SessionStore.picture(),
        )
        // Any fetch failure is swallowed, leaving the cached values already on screen.
        Thread {
            try {
                val user = ChatApi.fetchProfile()
                SessionStore.applyProfile(user)
                // Redraws through the non-fetching variant; calling `bindProfileCard` here would
                // start another fetch on each redraw.
                runOnUiThread { bindProfileCardLocal() }
            } catch (_: Exception) {
            }
        }.start()
    }

    private fun bindProfileCardLocal() {
        binding.profileName.text = SessionStore.name().ifBlank { "Your name" }
        binding.profileBio.text = SessionStore.bio().ifBlank { "Hey there! I am using PamojaMeet." }
        AvatarHelper.bind(
            binding.profileAvatar,
            binding.profileInitials,
            SessionStore.name(),
            SessionStore.picture(),
        )
    }

    /**
     * Each row layout must contain `R.id.title` and `R.id.subtitle`, and the subtitle is forced
     * visible whatever the layout's default.
     */
    private fun bindRow(root: View, title: String, subtitle: String, onClick: () -> Unit) {
        root.findViewById<TextView>(R.id.title).text = title
        root.findViewById<TextView>(R.id.subtitle).apply {
            text = subtitle
            visibility = View.VISIBLE
        }
        root.setOnClickListener { onClick() }
    }
}
