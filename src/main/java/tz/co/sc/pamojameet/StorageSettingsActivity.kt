package tz.co.sc.pamojameet

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import tz.co.sc.pamojameet.databinding.ActivityStorageSettingsBinding

class StorageSettingsActivity : PamojaActivity() {
    private lateinit var binding: ActivityStorageSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStorageSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.setOnClickListener { finish() }
        refreshStats()
        binding.exportBackup.setOnClickListener { exportBackup() }
        binding.clearLocal.setOnClickListener { confirmClear() }
    }

    private fun refreshStats() {
        val db = PamojaApplication.instance.db
        // The counts are read each time this runs, so they reflect the last clear.
        val messages = db.messageCount()
        val conversations = db.conversationCount()
        binding.stats.text = buildString {
            append("Local messages: ")
            append(messages)
            append("\nConversations cached: ")
            append(conversations)
            append("\n\nChats live on this phone. PamojaMeet’s server only holds undelivered copies for up to 7 days.")
        }
    }

    private fun exportBackup() {
        // The export call runs off the main thread. The share sheet and toasts are posted back
        // with runOnUiThread.
        Thread {
            try {
                val json = ChatApi.exportBackup()
                runOnUiThread {
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        // toString(2) pretty-prints the JSON with a two-space indent.
                        putExtra(Intent.EXTRA_TEXT, json.toString(2))
                    }
                    startActivity(Intent.createChooser(intent, "Share backup"))
                }
            } catch (e: Exception) {
                // An exception with no message falls back to "Export failed".
                runOnUiThread { Toast.makeText(this, e.message ?: "Export failed", Toast.LENGTH_SHORT).show() }
            }
        }.start()
    }

    private fun confirmClear() {
        AlertDialog.Builder(this)
            .setTitle("Clear local messages?")
            .setMessage("This removes chat history from this device only. It cannot be undone.")
            .setPositiveButton("Clear") { _, _ ->
                PamojaApplication.instance.db.clearMessages()
                // The stats are refreshed after the clear so the counts shown drop to the new
                // totals.
                refreshStats()
                Toast.makeText(this, "Local messages cleared", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
