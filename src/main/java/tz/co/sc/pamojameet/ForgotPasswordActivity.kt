/*
 * Lets a user ask for a password reset by email or by phone. Two tabs swap which input panel is
 * visible. Submit reads whichever panel is showing to pick the mode, sends the request on a
 * background thread, and posts the result back to the UI thread. A phone request moves on to
 * ResetPasswordActivity with the number, while an email request stays here and shows a
 * confirmation. Any failure, including empty input, shows the exception message and turns submit
 * back on.
 */
package tz.co.sc.pamojameet

import android.content.Intent
import android.os.Bundle
import android.view.View
import tz.co.sc.pamojameet.databinding.ActivityForgotPasswordBinding

class ForgotPasswordActivity : PamojaActivity() {
    private lateinit var binding: ActivityForgotPasswordBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.emailTab.setOnClickListener { showEmail() }
        binding.phoneTab.setOnClickListener { showPhone() }
        binding.submit.setOnClickListener { submit() }
        // Email is the starting mode, and submit reads the panel visibility to choose its branch.
        showEmail()
    }

    private fun showEmail() {
        binding.emailPanel.visibility = View.VISIBLE
        binding.phonePanel.visibility = View.GONE
    }

    private fun showPhone() {
        binding.emailPanel.visibility = View.GONE
        binding.phonePanel.visibility = View.VISIBLE
    }

    private fun submit() {
        // Submit stays off while a request runs so it cannot be sent twice; the email-success and
        // failure paths turn it back on, and the phone-success path closes the screen.
        binding.submit.isEnabled = false
        binding.error.visibility = View.GONE
        binding.progress.visibility = View.VISIBLE
        Thread {
            try {
                if (binding.phonePanel.visibility == View.VISIBLE) {
                    // Only digits are kept, so "712 345-678" becomes "712345678".
                    val number = binding.number.text?.toString()?.filter { it.isDigit() }.orEmpty()
                    // Dial code defaults to 255 when left empty
                    val dial = binding.dial.text?.toString()?.filter { it.isDigit() }.orEmpty().ifEmpty { "255" }
                    // Throwing sends control to the catch block, which shows this text in the
                    // error view.
                    if (number.length < 6) throw IllegalArgumentException("Enter your phone number.")
                    // With the dial field left empty and number 712345678, this gives
                    // "+255712345678".
                    val phone = "+$dial$number"
                    ChatApi.forgotPasswordPhone(phone)
                    runOnUiThread {
                        startActivity(
                            Intent(this, ResetPasswordActivity::class.java)
                                .putExtra("mode", "phone")
                                .putExtra("phone", phone),
                        )
                        finish()
                    }
                    // Stops here so the email branch below does not run as well.
                    return@Thread
                }
                val email = binding.email.text?.toString()?.trim().orEmpty()
                if (email.isEmpty()) throw IllegalArgumentException("Enter your email.")
                ChatApi.forgotPassword(email)
                runOnUiThread {
                    binding.progress.visibility = View.GONE
                    binding.submit.isEnabled = true
                    binding.done.visibility = View.VISIBLE
                    binding.done.text = "If that email is on your account, we sent a reset link. Open it on this phone or use the code from WhatsApp if you registered with phone."
                }
            } catch (e: Exception) {
                runOnUiThread {
                    binding.submit.isEnabled = true
                    binding.progress.visibility = View.GONE
                    binding.error.visibility = View.VISIBLE
                    // Some exceptions have no message, so a generic one is shown instead.
                    binding.error.text = e.message ?: "Request failed"
                }
            }
        }.start()
    }
}
