/*
 * Shows and edits the signed-in user's profile. Fields are filled at once from SessionStore, then
 * overwritten if a background ChatApi fetch succeeds. Picking an image copies it to a cache file
 * and uploads it. Only the returned URL goes into the picture field, so nothing is stored yet.
 * Save sends name, bio and picture to ChatApi, applies the returned user to SessionStore and
 * closes the screen. Network calls run on plain threads, and every view change is posted back with
 * runOnUiThread.
 */
package tz.co.sc.pamojameet

import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import java.io.File
import java.io.FileOutputStream
import org.json.JSONObject
import tz.co.sc.pamojameet.databinding.ActivityProfileBinding

class ProfileActivity : PamojaActivity() {
    private lateinit var binding: ActivityProfileBinding
    /**
     * Registered as a field initializer so it exists before the activity starts, which the result
     * API needs. A null uri means the picker was cancelled and nothing happens.
     */
    private val pickPhoto: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) uploadPhoto(uri)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.back.setOnClickListener { finish() }
        binding.changePhoto.setOnClickListener { pickPhoto.launch("image/*") }

        // Filling from local values first keeps the screen populated while the fetch runs, and
        // those values stay if the fetch fails.
        bindLocal()
        Thread {
            try {
                val user = ChatApi.fetchProfile()
                runOnUiThread { bind(user) }
            } catch (_: Exception) {
                // local values stay shown
            }
        }.start()

        binding.save.setOnClickListener { save() }
    }

    private fun bindLocal() {
        binding.name.setText(SessionStore.name())
        binding.bio.setText(SessionStore.bio())
        // A blank email or phone shows a dash; save never reads these two fields, so the dash is
        // never sent.
        binding.email.setText(SessionStore.email().ifBlank { "—" })
        binding.phone.setText(SessionStore.phone().ifBlank { "—" })
        binding.pictureUrl.setText(SessionStore.picture())
        AvatarHelper.bind(binding.avatar, binding.initials, SessionStore.name(), SessionStore.picture())
    }

    private fun bind(user: JSONObject) {
        binding.name.setText(user.optString("name"))
        binding.bio.setText(user.optString("bio"))
        binding.email.setText(user.optString("email").ifBlank { "—" })
        binding.phone.setText(user.optString("phone").ifBlank { "—" })
        val pic = user.optString("picture")
        binding.pictureUrl.setText(pic)
        AvatarHelper.bind(binding.avatar, binding.initials, user.optString("name"), pic)
    }

    private fun uploadPhoto(uri: Uri) {
        // Blocks a second upload while one is running; both the success and failure paths turn it
        // back on.
        binding.changePhoto.isEnabled = false
        Toast.makeText(this, "Uploading photo…", Toast.LENGTH_SHORT).show()
        Thread {
            try {
                // A single fixed cache name, so each upload overwrites the previous copy.
                val tmp = File(cacheDir, "profile-upload.jpg")
                contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(tmp).use { input.copyTo(it) }
                }
                // Falls back to image/jpeg when the resolver reports no type for the picked
                // content.
                val mime = contentResolver.getType(uri) ?: "image/jpeg"
                val url = ChatApi.uploadProfilePhoto(tmp, mime)
                tmp.delete()
                runOnUiThread {
                    // The new URL only sits in the field until Save sends it with the rest of the
                    // profile.
                    binding.pictureUrl.setText(url)
                    AvatarHelper.bind(binding.avatar, binding.initials, binding.name.text.toString(), url)
                    binding.changePhoto.isEnabled = true
                    Toast.makeText(this, "Photo uploaded — tap Save to keep it", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    binding.changePhoto.isEnabled = true
                    Toast.makeText(this, e.message ?: "Upload failed", Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }

    private fun save() {
        // Null or padded text becomes a trimmed string; for example, "  Asha " is sent as "Asha".
        val name = binding.name.text?.toString()?.trim().orEmpty()
        val bio = binding.bio.text?.toString()?.trim().orEmpty()
        val picture = binding.pictureUrl.text?.toString()?.trim().orEmpty()
        binding.save.isEnabled = false
        Thread {
            try {
                val user = ChatApi.updateProfile(name, bio, picture)
                // The server's returned user is stored, so bindLocal shows the saved values next
                // time this screen opens.
                SessionStore.applyProfile(user)
                runOnUiThread {
                    binding.save.isEnabled = true
                    Toast.makeText(this, "Profile saved", Toast.LENGTH_SHORT).show()
                    finish()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    binding.save.isEnabled = true
                    Toast.makeText(this, e.message ?: "Could not save", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }
}
