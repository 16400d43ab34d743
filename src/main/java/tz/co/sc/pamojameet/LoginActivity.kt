/*
 * Shows the sign-in screen, or skips straight to the chat list when a session token is already
 * stored. Tapping sign-in checks both fields, then runs the login request on a background thread.
 * On success it saves the session, then starts the realtime and incoming-call services on the UI
 * thread and opens the chat list. An unverified email opens the verification screen; any other
 * failure re-enables the button and shows the message.
 */
package tz.co.sc.pamojameet

import android.content.Intent
import android.os.Bundle
import android.view.View
import tz.co.sc.pamojameet.databinding.ActivityLoginBinding

class LoginActivity : PamojaActivity() {
    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Returns before any listeners are attached, because openChats finishes this activity.
        if (SessionStore.hasToken()) {
            openChats()
            return
        }

        binding.signIn.setOnClickListener { submit() }
        binding.forgot.setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
        binding.createAccount.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    private fun submit() {
        val email = binding.email.text?.toString()?.trim().orEmpty()
        val password = binding.password.text?.toString().orEmpty()
        if (email.isEmpty() || password.isEmpty()) {
            binding.error.text = "Email and password are required."
            binding.error.visibility = View.VISIBLE
            return
        }
        // Disabling the button before the thread starts stops a second tap from launching a
        // parallel login.
        binding.signIn.isEnabled = false
        binding.error.visibility = View.GONE
        binding.progress.visibility = View.VISIBLE

        Thread {
            try {
                val result = ChatApi.login(email, password)
                SessionStore.save(result.token, result.user.id, result.user.name, result.user.email)
                runOnUiThread {
                    ChatRealtime.start()
                    CallIncomingPoller.start(this)
                    openChats()
                }
            } catch (e: ChatApi.EmailUnverifiedException) {
                // Because this catch comes before the generic one, an unverified account passes
                // the typed email to the verification screen instead of showing an error.
                runOnUiThread {
                    binding.signIn.isEnabled = true
                    binding.progress.visibility = View.GONE
                    startActivity(
                        Intent(this, VerifyEmailPendingActivity::class.java)
                            .putExtra("email", email)
                    )
                }
            } catch (e: Exception) {
                runOnUiThread {
                    binding.signIn.isEnabled = true
                    binding.progress.visibility = View.GONE
                    binding.error.visibility = View.VISIBLE
                    binding.error.text = e.message ?: "Could not sign in"
                }
            }
        }.start()
    }

    /**
     * Calling finish removes the login screen, so Back from the chat list does not return here.
     */
    private fun openChats() {
        startActivity(Intent(this, ChatListActivity::class.java))
        finish()
    }
}
