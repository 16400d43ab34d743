/*
 * Shows a waiting screen after sign-up until the user confirms their email. The hint text depends
 * on the "email" extra. The screen also lets the user resend the verification mail or go to the
 * login screen. Confirmation links reach handleDeepLink either at launch or, while the activity is
 * open, through onNewIntent. A link carrying a token is traded on a background thread for a
 * session. That session is saved, realtime chat is started and the chat list opens. Network work
 * always runs off the main thread, and every view change is posted back with runOnUiThread.
 */
package tz.co.sc.pamojameet

import android.content.Intent
import android.os.Bundle
import androidx.core.view.isVisible
import tz.co.sc.pamojameet.databinding.ActivityVerifyEmailBinding

class VerifyEmailPendingActivity : PamojaActivity() {
    private lateinit var binding: ActivityVerifyEmailBinding
    private var email = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVerifyEmailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra leaves email empty. That selects the generic hint and makes resend
        // refuse to contact the server.
        email = intent.getStringExtra("email") ?: ""
        binding.hint.text = if (email.isNotEmpty()) {
            "We sent a link to $email. Open it on this phone — PamojaMeet will open when you confirm."
        } else {
            "Open the link in your email on this phone. PamojaMeet will open after you confirm."
        }

        binding.resend.setOnClickListener { resend() }
        binding.signIn.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }

        handleDeepLink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent means later reads of intent see this link rather than the
        // one that first launched the activity.
        setIntent(intent)
        handleDeepLink(intent)
    }

    private fun handleDeepLink(intent: Intent?) {
        val data = intent?.data ?: return
        if (data.scheme != "pamojameet" || data.host != "verify-email") return
        if (data.getQueryParameter("done") != "1") return

        val token = data.getQueryParameter("token") ?: ""
        // A confirmed link without a token, whether absent or empty, cannot sign in automatically,
        // so the user is directed to password sign-in.
        if (token.isEmpty()) {
            binding.hint.text = "Email confirmed. Sign in with your password."
            return
        }

        binding.progress.isVisible = true
        binding.error.isVisible = false
        Thread {
            try {
                val session = ChatApi.sessionFromToken(token)
                // The session is stored before ChatRealtime.start runs on the UI thread, so
                // realtime starts with the saved session already in place.
                SessionStore.save(session.token, session.user.id, session.user.name, session.user.email)
                runOnUiThread {
                    ChatRealtime.start()
                    startActivity(Intent(this, ChatListActivity::class.java))
                    finish()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    binding.progress.isVisible = false
                    // done=1 was already seen, so the hint still reports confirmation even though
                    // automatic sign-in failed.
                    binding.hint.text = "Email confirmed. Sign in with your password."
                    show(e.message ?: "Could not finish sign-in")
                }
            }
        }.start()
    }

    private fun resend() {
        if (email.isEmpty()) {
            show("Enter your email on the sign-in screen first.")
            return
        }
        // The button stays disabled until the request returns, so repeated taps cannot queue
        // several resend requests.
        binding.resend.isEnabled = false
        binding.error.isVisible = false
        Thread {
            try {
                ChatApi.resendVerification(email)
                runOnUiThread {
                    binding.resend.isEnabled = true
                    binding.sent.isVisible = true
                }
            } catch (e: Exception) {
                runOnUiThread {
                    binding.resend.isEnabled = true
                    show(e.message ?: "Could not resend")
                }
            }
        }.start()
    }

    private fun show(message: String) {
        binding.error.isVisible = true
        binding.error.text = message
    }
}
