package tz.co.sc.pamojameet

import android.content.Intent
import android.os.Bundle
import android.view.View
import tz.co.sc.pamojameet.databinding.ActivityResetPasswordBinding

class ResetPasswordActivity : PamojaActivity() {
    private lateinit var binding: ActivityResetPasswordBinding
    /**
     * This field and the two below start from the launch extras and may be changed by
     * parseDeepLink before save() reads them.
     */
    private var phoneMode = false
    private var token = ""
    private var phone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityResetPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Any other value, including a missing extra, selects link mode.
        phoneMode = intent.getStringExtra("mode") == "phone"
        phone = intent.getStringExtra("phone").orEmpty()
        token = intent.getStringExtra("token").orEmpty()
        if (phoneMode) {
            binding.codePanel.visibility = View.VISIBLE
            binding.title.text = "New password"
            binding.subtitle.text = "Enter the WhatsApp code and choose a new password."
        } else {
            binding.codePanel.visibility = View.GONE
            binding.title.text = "Choose a new password"
            binding.subtitle.text = "Your reset link is valid for one hour."
        }
        binding.save.setOnClickListener { save() }
        // The link is parsed after the extras, so a link's token replaces any token extra.
        parseDeepLink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        parseDeepLink(intent)
    }

    private fun parseDeepLink(intent: Intent?) {
        val uri = intent?.data
        // Only this scheme and host count, and other URIs leave the mode and token unchanged. A
        // matching link with no token query parameter sets the token to empty.
        if (uri?.scheme == "pamojameet" && uri.host == "reset-password") {
            token = uri.getQueryParameter("token").orEmpty()
            phoneMode = false
            binding.codePanel.visibility = View.GONE
        }
        // The token is copied into the intent only when it has no token extra, so later reads of
        // that extra see the link's token.
        if (token.isNotEmpty() && intent?.getStringExtra("token") == null) intent?.putExtra("token", token)
    }

    private fun save() {
        val password = binding.password.text?.toString().orEmpty()
        val confirm = binding.confirm.text?.toString().orEmpty()
        // The length is checked before the match, so a short password reports length even when the
        // confirmation differs.
        if (password.length < 8) return show("Password must be at least 8 characters.")
        if (password != confirm) return show("Passwords do not match.")
        binding.save.isEnabled = false
        binding.error.visibility = View.GONE
        binding.progress.visibility = View.VISIBLE
        Thread {
            try {
                if (phoneMode) {
                    // Only digits are kept, so "12 34-56" is sent as "123456".
                    val code = binding.code.text?.toString().orEmpty().filter { it.isDigit() }
                    ChatApi.resetPasswordWithCode(phone, code, password)
                } else {
                    // Throwing here sends the missing-token case through the same catch that
                    // re-enables the button and shows this message.
                    if (token.isEmpty()) throw IllegalArgumentException("Open the reset link from your email.")
                    ChatApi.resetPassword(token, password)
                }
                runOnUiThread { startActivity(Intent(this, LoginActivity::class.java)); finish() }
            } catch (error: Exception) {
                runOnUiThread {
                    binding.save.isEnabled = true
                    binding.progress.visibility = View.GONE
                    show(error.message ?: "Could not update password")
                }
            }
        }.start()
    }

    private fun show(message: String) {
        binding.error.visibility = View.VISIBLE
        binding.error.text = message
    }
}
