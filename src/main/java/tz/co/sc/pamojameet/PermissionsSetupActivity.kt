/*
 * Shows the list of permissions for setup, asks for any that are missing, and then sends the user
 * on to the next screen. The allow button asks for only the permissions that are still missing.
 * Allowing, denying or skipping all end in finishSetup, which records that setup is done and then
 * picks the chat list or sign-in.
 */
package tz.co.sc.pamojameet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import tz.co.sc.pamojameet.databinding.ActivityPermissionsSetupBinding

/**
 * Lists every permission Pamoja Meet needs and, on "allow", asks for all
 * outstanding ones at once — one system dialog carrying every missing
 * permission.
 */
class PermissionsSetupActivity : PamojaActivity() {

    private lateinit var binding: ActivityPermissionsSetupBinding

    /**
     * Registered as a field initializer because the launcher must be created before the activity
     * starts.
     */
    private val requestPermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        // Whatever the user allowed or denied, setup is complete.
        finishSetup()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPermissionsSetupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        renderList()

        binding.allow.setOnClickListener {
            val missing = AppPermissions.missing(this)
            // If every permission is already granted, no dialog is shown and setup finishes
            // straight away.
            if (missing.isEmpty()) {
                finishSetup()
            } else {
                requestPermissions.launch(missing)
            }
        }

        binding.skip.setOnClickListener { finishSetup() }
    }

    private fun renderList() {
        // Each label becomes a bullet line, and a blank line separates the items.
        binding.permissionList.text = AppPermissions.allForSetup()
            .joinToString("\n\n") { permission ->
                "• " + AppPermissions.label(permission)
            }
    }

    private fun finishSetup() {
        // Marked done before routing, whatever the user granted.
        SessionStore.setPermissionsSetupDone(this)

        // Either the caller's flag or a saved session token is enough to route to chats. With no
        // flag and no token, the user goes to sign-in.
        val next = if (intent.getBooleanExtra(EXTRA_TO_CHATS, false) || SessionStore.hasToken()) {
            ChatListActivity::class.java
        } else {
            SignInActivity::class.java
        }
        // CLEAR_TOP removes any copy of the target screen left above it in the back stack.
        startActivity(
            Intent(this, next).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
        finish()
    }

    companion object {
        const val EXTRA_TO_CHATS = "to_chats"

        /** Routes to permissions setup, remembering where we came from. */
        fun intent(context: Context, toChats: Boolean): Intent =
            Intent(context, PermissionsSetupActivity::class.java)
                .putExtra(EXTRA_TO_CHATS, toChats)
    }
}
