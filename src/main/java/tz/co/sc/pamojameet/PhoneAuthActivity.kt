/*
 * Runs a two-step phone sign-in on one screen. sendCode checks the number and builds it, then asks
 * the server for a code and swaps the number step for the code step. verify sends that stored
 * number with the code and saves the returned session. It then starts the realtime and
 * call-polling services and opens either the name screen or the chat list. Each network call runs
 * on its own thread, and the results come back through runOnUiThread.
 */
package tz.co.sc.pamojameet

import android.content.Intent
import android.os.Bundle
import android.view.View
import tz.co.sc.pamojameet.databinding.ActivityPhoneBinding

/**
 * Phone-number sign-in.
 *
 * Step 1 asks for the number and requests a code; step 2 verifies the
 * 6-digit code.
 */
class PhoneAuthActivity : PamojaActivity() {

    private lateinit var binding: ActivityPhoneBinding
    /**
     * Set only by sendCode, and verify reuses it. It stays empty until a code has been requested.
     */
    private var phone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPhoneBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.sendCode.setOnClickListener { sendCode() }
        binding.verify.setOnClickListener { verify() }
        binding.change.setOnClickListener { showNumber() }
    }

    private fun sendCode() {
        val number = binding.number.text?.toString().orEmpty().filter { it.isDigit() }
        // Both fields keep digits only, and the dial code falls back to 255. For example, dial
        // "+255" with number "712 345 678" gives "+255712345678".
        val dial = binding.dial.text?.toString().orEmpty().filter { it.isDigit() }.ifEmpty { "255" }

        if (number.length < 6) {
            show("Enter the phone number without the leading zero.")
            return
        }
        phone = "+$dial$number"

        // Kept disabled while the request runs so it cannot be sent twice. Both outcomes enable it
        // again.
        binding.sendCode.isEnabled = false
        binding.error.visibility = View.GONE
        Thread {
            try {
                val channel = ChatApi.phoneStart(phone)
                runOnUiThread {
                    binding.sendCode.isEnabled = true
                    binding.numberStep.visibility = View.GONE
                    binding.codeStep.visibility = View.VISIBLE
                    // Any channel other than "whatsapp" is shown as SMS.
                    val where = if (channel == "whatsapp") "WhatsApp" else "SMS"
                    binding.sentTo.text = "Code sent via $where to $phone"
                }
            } catch (e: Exception) {
                runOnUiThread {
                    binding.sendCode.isEnabled = true
                    show(e.message ?: "Could not send the code")
                }
            }
        }.start()
    }

    private fun verify() {
        val code = binding.code.text?.toString().orEmpty().filter { it.isDigit() }
        if (code.length != 6) {
            show("Enter the 6-digit code.")
            return
        }

        binding.verify.isEnabled = false
        Thread {
            try {
                val result = ChatApi.phoneVerify(phone, code)
                // The session is saved before the realtime and poller services start.
                SessionStore.save(
                    result.token,
                    result.user.id,
                    result.user.name,
                    result.user.email
                )
                ChatRealtime.start()
                CallIncomingPoller.start(this)
                runOnUiThread {
                    // needsName sends new users to pick a name first.
                    val next = if (result.needsName) NameActivity::class.java
                               else ChatListActivity::class.java
                    startActivity(Intent(this, next))
                    finish()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    // Only a failure enables the button again, because success closes this screen.
                    binding.verify.isEnabled = true
                    show(e.message ?: "That code was not accepted")
                }
            }
        }.start()
    }

    /**
     * Returns to the number step. The stored phone is replaced on the next send.
     */
    private fun showNumber() {
        binding.codeStep.visibility = View.GONE
        binding.numberStep.visibility = View.VISIBLE
        binding.error.visibility = View.GONE
    }

    private fun show(message: String) {
        binding.error.visibility = View.VISIBLE
        binding.error.text = message
    }
}
