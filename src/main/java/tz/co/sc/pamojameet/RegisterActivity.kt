/*
 * Registers a new account: submit() checks the form locally, then calls ChatApi.register on a
 * background thread and, on success, opens VerifyEmailPendingActivity with the email as an extra.
 * While the request runs, the button is disabled and progress shown. Any exception re-enables the
 * button and shows its message in the error view. The sign-in link opens LoginActivity and
 * finishes this screen.
 */
package tz.co.sc.pamojameet

import android.content.Intent
import android.os.Bundle
import android.view.View
import tz.co.sc.pamojameet.databinding.ActivityRegisterBinding

class RegisterActivity : PamojaActivity() {
    private lateinit var binding: ActivityRegisterBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.create.setOnClickListener { submit() }
        binding.signIn.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    private fun submit() {
        val name = binding.name.text?.toString()?.trim().orEmpty()
        val email = binding.email.text?.toString()?.trim().orEmpty()
        val password = binding.password.text?.toString().orEmpty()
        // Name and email are trimmed but the password is not, so spaces count toward its 8
        // characters; "  Al " trims to "Al" and passes, and the email only needs to be non-empty.
        if (name.length < 2 || email.isEmpty() || password.length < 8) {
            show("Enter your name, a valid email, and a password of at least 8 characters.")
            return
        }
        // Disabling the button keeps repeated taps from starting a second registration while the
        // thread runs.
        binding.create.isEnabled = false
        binding.error.visibility = View.GONE
        binding.progress.visibility = View.VISIBLE
        // The network call runs off the main thread, and every view change goes back through
        // runOnUiThread.
        Thread {
            try {
                ChatApi.register(name, email, password)
                runOnUiThread {
                    startActivity(Intent(this, VerifyEmailPendingActivity::class.java).putExtra("email", email))
                    finish()
                }
            } catch (error: Exception) {
                runOnUiThread {
                    binding.create.isEnabled = true
                    binding.progress.visibility = View.GONE
                    show(error.message ?: "Could not create account")
                }
            }
        }.start()
    }

    private fun show(message: String) {
        binding.error.visibility = View.VISIBLE
        binding.error.text = message
    }
}
