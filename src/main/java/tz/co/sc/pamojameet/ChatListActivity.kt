/*
 * Shows the signed-in user's conversations, drawing first from the local database and then from
 * the server on a background thread that also saves the fetched list back to the database. While
 * this screen holds the ChatRealtime listener slot, call events go to CallNotifier and message or
 * conversation events trigger another refresh. A new chat goes from the search dialog to a pick
 * from the results, then opens a direct conversation and passes it to ThreadActivity.
 */
package tz.co.sc.pamojameet

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import org.json.JSONObject
import tz.co.sc.pamojameet.databinding.ActivityChatsBinding

class ChatListActivity : PamojaActivity(), ChatRealtime.Listener {
    private lateinit var binding: ActivityChatsBinding
    /**
     * The adapter keeps this same list object, so show() replaces its contents in place rather
     * than assigning a new list.
     */
    private val rows = arrayListOf<Conversation>()
    private val adapter = ConvAdapter(rows) { open(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a token it redirects and returns before binding is assigned, so nothing below
        // touches the uninitialised lateinit field.
        if (!SessionStore.hasToken()) { startActivity(Intent(this, SignInActivity::class.java)); finish(); return }
        binding = ActivityChatsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.adapter = adapter
        binding.refresh.setColorSchemeResources(R.color.pm_accent, R.color.pm_primary)
        binding.refresh.setOnRefreshListener { refresh() }
        binding.newChat.setOnClickListener { searchDialog() }
        binding.settings.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        // Only API 33 and later need runtime notification permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 41)
        // Cached conversations appear at once, and the network refresh replaces them when it
        // finishes.
        show(PamojaApplication.instance.db.conversations()); refresh()
    }

    /**
     * Takes the realtime listener back, since another screen may have claimed it. It also clears
     * the open conversation id and reloads from the database to pick up changes made while this
     * screen was away.
     */
    override fun onResume() { super.onResume(); val app = PamojaApplication.instance; app.resumedActivity = "list"; app.openConversationId = 0; ChatRealtime.listener = this; show(app.db.conversations()) }

    /**
     * Clears the marker only if it still says "list", so a value set by a screen that resumed
     * first is kept.
     */
    override fun onPause() { if (PamojaApplication.instance.resumedActivity == "list") PamojaApplication.instance.resumedActivity = null; super.onPause() }

    /** A paused list keeps refreshing on events; a destroyed one hands the listener back. */
    override fun onDestroy() { if (ChatRealtime.listener === this) ChatRealtime.listener = null; super.onDestroy() }

    /**
     * The ready callback can arrive off the main thread, so refresh is posted to the UI thread.
     */
    override fun onReady() = runOnUiThread { refresh() }

    /**
     * Events starting with "call." are handled and then stop here. Only "message.new" and
     * "conversation.updated" cause a refresh, and all other types are ignored.
     */
    override fun onEvent(type: String, data: JSONObject) {
        if (type.startsWith("call.")) {
            CallNotifier.handlePayload(this, data)
            return
        }
        if (type == "message.new" || type == "conversation.updated") refresh()
    }

    private fun refresh() {
        binding.refresh.isRefreshing = true
        Thread {
            // A failed inbox sync is swallowed so the conversation fetch still runs.
            try { ChatApi.syncPendingInbox() } catch (e: Exception) {}
            try { val list = ChatApi.conversations(); PamojaApplication.instance.db.saveConversations(list)
                // If the fetch fails, the error view appears only while the list is empty;
                // otherwise a toast is shown and the stale rows stay.
                runOnUiThread { show(list); binding.refresh.isRefreshing = false; binding.error.visibility = View.GONE }
            } catch (e: Exception) { runOnUiThread { binding.refresh.isRefreshing = false; if (rows.isEmpty()) { binding.error.visibility = View.VISIBLE; binding.error.text = e.message ?: "Could not load chats" } else Toast.makeText(this, e.message ?: "Could not refresh", Toast.LENGTH_SHORT).show() } }
        }.start()
    }

    /**
     * Replaces every row and toggles the empty-state view from the new item count.
     */
    private fun show(items: List<Conversation>) { rows.clear(); rows.addAll(items); adapter.notifyDataSetChanged(); binding.empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE }

    /**
     * When the peer name is blank, the conversation title is sent as the peer name instead.
     */
    private fun open(c: Conversation) = startActivity(Intent(this, ThreadActivity::class.java)
        .putExtra("conversation_id", c.id)
        .putExtra("title", c.title)
        .putExtra("peer_user_id", c.peerUserId)
        .putExtra("peer_name", c.peerName.ifBlank { c.title })
        .putExtra("peer_avatar", c.avatarUrl))

    private fun searchDialog() {
        val input = EditText(this); input.setHint("Name or email")
        // Converts 16 dp to pixels, so a display density of 2.0 gives 32 px of padding.
        val pad = (16 * resources.displayMetrics.density).toInt(); input.setPadding(pad, pad, pad, pad)
        AlertDialog.Builder(this).setTitle("New chat").setMessage("Search for another PamojaMeet account.").setView(input).setPositiveButton("Search") { _, _ -> runSearch(input.text.toString().trim()) }.setNegativeButton("Cancel", null).show()
    }

    private fun runSearch(q: String) {
        // The query is already trimmed, so "  a " becomes "a" and is rejected here without a
        // network call.
        if (q.length < 2) { Toast.makeText(this, "Type at least 2 characters", Toast.LENGTH_SHORT).show(); return }
        // Each choice shows the name and email on two lines, and the tapped index maps straight
        // back into users.
        Thread { try { val users = ChatApi.search(q); runOnUiThread { if (users.isEmpty()) Toast.makeText(this, "No one matches that search", Toast.LENGTH_SHORT).show() else AlertDialog.Builder(this).setTitle("Start a chat").setItems(users.map { "${it.name}\n${it.email}" }.toTypedArray()) { _, idx -> openUser(users[idx].id) }.show() } } catch (e: Exception) { runOnUiThread { Toast.makeText(this, e.message ?: "Search failed", Toast.LENGTH_SHORT).show() } } }.start()
    }

    /**
     * The returned conversation is opened the same way as a tapped list row.
     */
    private fun openUser(userId: Int) = Thread { try { val c = ChatApi.openDirect(userId); runOnUiThread { open(c) } } catch (e: Exception) { runOnUiThread { Toast.makeText(this, e.message ?: "Could not open chat", Toast.LENGTH_SHORT).show() } } }.start()
}
