/*
 * Collects a display name, sends it to the server on a background thread, and on success stores
 * the returned user with the existing session token before opening the chat list. The save button
 * is disabled while the request runs and is re-enabled only on failure, so a second tap cannot
 * start a parallel request.
 */
package tz.co.sc.pamojameet

import android.content.Intent
import android.os.Bundle
import android.view.View
import tz.co.sc.pamojameet.databinding.ActivityNameBinding

class NameActivity : PamojaActivity() {
    private lateinit var binding: ActivityNameBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNameBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.save.setOnClickListener { save() }
    }

    private fun save() {
        // Null text becomes an empty string, and surrounding spaces are trimmed before the length
        // check, so "  A " counts as one character and is rejected.
        val name = binding.name.text?.toString()?.trim().orEmpty()
        if (name.length < 2) {
            binding.error.visibility = View.VISIBLE
            binding.error.text = "Enter your name."
            return
        }

        binding.save.isEnabled = false
        Thread {
            try {
                val user = ChatApi.updateName(name)
                // Passes the current token back unchanged together with the id, name and email the
                // server returned.
                SessionStore.save(
                    SessionStore.token(),
                    user.id,
                    user.name,
                    user.email
                )
                // Navigation must run on the main thread, and finish removes this screen from the
                // back stack so back does not return to it.
                runOnUiThread {
                    startActivity(Intent(this, ChatListActivity::class.java))
                    finish()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    binding.save.isEnabled = true
                    binding.error.visibility = View.VISIBLE
                    // Shows the exception's message when it has one, otherwise a fixed fallback.
                    binding.error.text = e.message ?: "Could not save your name"
                }
            }
        }.start()
    }
}
