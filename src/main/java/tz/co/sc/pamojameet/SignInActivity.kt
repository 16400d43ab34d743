package tz.co.sc.pamojameet

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.lifecycle.lifecycleScope
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tz.co.sc.pamojameet.databinding.ActivitySignInBinding

class SignInActivity : PamojaActivity() {
    private lateinit var binding: ActivitySignInBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The session store must be initialised before hasToken() is read. The early return skips
        // inflating, so binding stays unset and nothing that uses it may run on this path.
        SessionStore.init(this)
        if (SessionStore.hasToken()) {
            openChats()
            return
        }
        binding = ActivitySignInBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.google.setOnClickListener { google() }
        binding.phone.setOnClickListener { startActivity(Intent(this, PhoneAuthActivity::class.java)) }
        binding.email.setOnClickListener { startActivity(Intent(this, LoginActivity::class.java)) }
        binding.register.setOnClickListener { startActivity(Intent(this, RegisterActivity::class.java)) }
    }

    private fun google() {
        val id = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
        if (id.isBlank()) {
            show("Google sign-in is not available yet.")
            return
        }
        // Disabling the button blocks a second request while one is open. show() or a cancellation
        // turns it back on, and success finishes the activity.
        binding.google.isEnabled = false
        binding.error.visibility = View.GONE
        val option = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(id)
            .setAutoSelectEnabled(false)
            .build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(option)
            .build()
        val manager = CredentialManager.create(this)
        lifecycleScope.launch {
            try {
                val result = manager.getCredential(this@SignInActivity, request)
                val credential = result.credential
                // Credential Manager can return other credential types, and only a Google ID token
                // credential is parsed here.
                if (credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    show("Google did not return an account.")
                    return@launch
                }
                val google = GoogleIdTokenCredential.createFrom(credential.data)
                accept(withContext(Dispatchers.IO) { ChatApi.google(google.idToken) })
            } catch (_: GetCredentialCancellationException) {
                binding.google.isEnabled = true
            } catch (_: GetCredentialException) {
                show("Google sign-in did not finish. If this is a new install, the app certificate still needs to be registered with Google.")
            } catch (error: Exception) {
                show(error.message ?: "Google sign-in failed")
            }
        }
    }

    private fun accept(auth: AuthResult) {
        // The session is saved first, so it is in place before the realtime and call services
        // start.
        SessionStore.save(auth.token, auth.user.id, auth.user.name, auth.user.email)
        ChatRealtime.start()
        CallIncomingPoller.start(this)
        if (auth.needsName) {
            startActivity(Intent(this, NameActivity::class.java))
        } else {
            openChats()
        }
        // Finishing in both branches keeps sign-in off the back stack.
        finish()
    }

    private fun openChats() {
        // Finishing here means Back from the chat list does not return to sign-in.
        startActivity(Intent(this, ChatListActivity::class.java))
        finish()
    }

    private fun show(message: String) {
        binding.google.isEnabled = true
        binding.error.visibility = View.VISIBLE
        binding.error.text = message
    }
}
