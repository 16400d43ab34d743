/*
 * Drives each settings screen under Robolectric against the stub server. For every action it
 * checks three things: what the screen shows, what the session store keeps and what the server
 * received. Each test signs in first, opens screens fresh through open and reads server state with
 * prefs or Stub.api. waitFor polls until results that arrive asynchronously are in place. The
 * theme tests also check the process-wide default night mode.
 */
package tz.co.sc.pamojameet

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SettingsJobsTest : AppTest() {
    /**
     * Builds the activity and runs it through create, start and resume before returning it.
     */
    private fun <T : Activity> open(c: Class<T>) = Robolectric.buildActivity(c).setup().get()
    /**
     * Reads the signed-in user's preferences back from the stub server, so a test sees what the
     * app sent.
     */
    private fun prefs(tok: String) = Stub.api("profile", token = tok).getJSONObject("user").getJSONObject("preferences")

    @Test
    fun hubShowsProfileOpensRowsAndLogsOut() {
        val tok = signIn("Ada Lovelace").getString("token")
        // The bio is set only on the server, so the hub can show it only after fetching the
        // profile.
        Stub.api("profile", JSONObject().put("bio", "First programmer"), tok)
        val db = PamojaApplication.instance.db
        // A cached conversation and a pending message give logout local data whose removal can be
        // checked.
        db.saveConversations(listOf(Conversation(7, "Chat", "hi", "", 0)))
        db.insertPending(7, SessionStore.userId(), "hi", "c1")
        val a = open(SettingsActivity::class.java)
        waitFor("server bio") { a.text(R.id.profileBio) == "First programmer" }
        assertEquals("Ada Lovelace", a.text(R.id.profileName))
        // From a two-word name, the initials are the first letter of each word.
        assertEquals("AL", a.text(R.id.profileInitials))
        val s = shadowOf(a)
        // nextStartedActivity removes the intent it returns, so each check sees only the screen
        // started by the click just made.
        for ((id, c) in listOf(R.id.profileCard to ProfileActivity::class, R.id.rowProfile to ProfileActivity::class,
                R.id.rowChatSettings to ChatSettingsActivity::class, R.id.rowPrivacy to PrivacySettingsActivity::class,
                R.id.rowNotifications to NotificationsSettingsActivity::class, R.id.rowStorage to StorageSettingsActivity::class)) {
            a.click(id)
            assertEquals(c.java.name, s.nextStartedActivity.component?.className)
        }
        a.click(R.id.rowHelp)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Chats are stored on your device"))
        a.click(R.id.logout)
        // Logout completes asynchronously, so the test waits for the sign-in screen to be started
        // before checking the rest.
        waitFor("sign-in") { s.peekNextStartedActivity() != null }
        assertEquals(SignInActivity::class.java.name, s.nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
        // Logout also stops the push connection service.
        assertEquals(NtfyConnectionService::class.java.name, shadowOf(a.application).nextStoppedService.component?.className)
        assertFalse(SessionStore.hasToken())
        // Both local tables are emptied, and the old token is no longer accepted by the server.
        assertEquals(0, db.messageCount() + db.conversationCount())
        assertFalse(Stub.api("whoami", token = tok).optBoolean("ok"))
    }

    @Test
    fun profileSavesNameAboutAndUploadedPhoto() {
        val tok = signIn("Old Name").getString("token")
        val a = open(ProfileActivity::class.java)
        val name = a.findViewById<EditText>(R.id.name)
        waitFor("profile") { name.text.toString() == "Old Name" }
        name.setText("Grace Hopper")
        a.findViewById<EditText>(R.id.bio).setText("Compilers")
        // Change photo asks for a content pick with a result, and the test answers it with a small
        // file from the app's files dir.
        a.click(R.id.changePhoto)
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val f = File(a.filesDir, "me.jpg").apply { writeText("jpeg-bytes") }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        // The upload counts as done once the shown picture address points at the stub server.
        waitFor("upload") { a.text(R.id.pictureUrl).startsWith(Stub.origin) }
        // Initials already follow the edited name before it is saved.
        assertEquals("GH", a.text(R.id.initials))
        a.click(R.id.save)
        // Saving is awaited through the screen finishing.
        waitFor("saved") { a.isFinishing }
        val u = Stub.api("profile", token = tok).getJSONObject("user")
        assertEquals(listOf("Grace Hopper", "Compilers"), listOf(u.getString("name"), u.getString("bio")))
        // The stored picture address serves back exactly the bytes that were picked.
        assertEquals("jpeg-bytes", Stub.http(u.getString("picture")))
        assertEquals(u.getString("picture"), SessionStore.picture())
        assertEquals("Grace Hopper", SessionStore.name())
    }

    // Light is left to the rule test: Robolectric loops when a live activity is recreated from light into night.
    @Test
    fun chatThemeIsKeptLocallyAndSentToServer() {
        val tok = signIn().getString("token")
        // Before any choice is made, dark is the checked option.
        assertEquals(R.id.themeDark, open(ChatSettingsActivity::class.java).findViewById<RadioGroup>(R.id.themeGroup).checkedRadioButtonId)
        // Each expected string is local mode, server theme and server follow flag. Choosing system
        // sends theme dark with the follow flag set, so the server still holds a concrete theme.
        for ((id, expect) in listOf(R.id.themeAmoled to "amoled/amoled/false", R.id.themeSystem to "system/dark/true", R.id.themeDark to "dark/dark/false")) {
            open(ChatSettingsActivity::class.java).click(id)
            val mode = expect.substringBefore('/')
            assertEquals(mode, SessionStore.themeMode())
            waitFor("server theme $mode") { prefs(tok).let { "$mode/${it.optString("theme")}/${it.optBoolean("theme_follow_system")}" } == expect }
            // A new screen must show the saved choice and apply it: only amoled gives a pure black
            // window background.
            val a = open(ChatSettingsActivity::class.java)
            assertEquals(id, a.findViewById<RadioGroup>(R.id.themeGroup).checkedRadioButtonId)
            val bg = TypedValue().also { a.theme.resolveAttribute(android.R.attr.colorBackground, it, true) }.data
            assertEquals(mode == "amoled", bg == Color.BLACK)
        }
        // The loop ends on dark, so the default night mode is yes.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    // The follow flag wins over "theme"; an unknown theme falls back to dark (ending on dark: see above).
    @Test
    fun serverThemePreferencesSetLocalTheme() {
        val tok = signIn().getString("token")
        for ((p, mode) in listOf("""{"theme":"light","theme_follow_system":true}""" to "system", """{"theme":"amoled","theme_follow_system":false}""" to "amoled",
                """{"theme":"light"}""" to "light", """{"theme":"sepia"}""" to "dark")) {
            // Each case replaces the server preferences, and the sync then pulls them into the
            // session.
            Stub.api("profile", JSONObject().put("preferences", JSONObject(p)), tok)
            ChatApi.syncPreferencesFromServer()
            assertEquals(mode, SessionStore.themeMode())
            // Light maps to night mode no and system to follow-system; every other mode maps to
            // yes. For example, "sepia" becomes dark and so night mode yes.
            assertEquals(mapOf("light" to AppCompatDelegate.MODE_NIGHT_NO, "system" to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)[mode] ?: AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        }
    }

    @Test
    fun privacySwitchesAreStoredAndSent() {
        val tok = signIn().getString("token")
        val a = open(PrivacySettingsActivity::class.java)
        // Both privacy switches start on.
        assertTrue(a.findViewById<CompoundButton>(R.id.readReceipts).isChecked && a.findViewById<CompoundButton>(R.id.lastSeen).isChecked)
        a.click(R.id.readReceipts)
        a.click(R.id.lastSeen)
        assertFalse(SessionStore.readReceipts() || SessionStore.lastSeenVisible())
        // optString gives "false" for a stored boolean false as well as for the string, so the
        // check holds for either JSON type.
        waitFor("server privacy") { prefs(tok).let { it.optString("read_receipts") == "false" && it.optString("last_seen") == "nobody" } }
    }

    @Test
    fun notificationSwitchesAreStoredAndSent() {
        val tok = signIn().getString("token")
        val a = open(NotificationsSettingsActivity::class.java)
        assertTrue(a.findViewById<CompoundButton>(R.id.notifications).isChecked)
        // These starting states match the flag defaults: notifications on, backup reminder off.
        assertFalse(a.findViewById<CompoundButton>(R.id.backupReminder).isChecked)
        a.click(R.id.notifications)
        a.click(R.id.backupReminder)
        assertFalse(SessionStore.notificationsEnabled())
        assertTrue(SessionStore.backupReminder())
        waitFor("server alerts") { prefs(tok).let { it.optString("notifications") == "false" && it.optString("backup_reminder") == "true" } }
    }

    @Test
    fun storageShowsCountsExportsAndClears() {
        val me = signIn().getJSONObject("user").getInt("id")
        // A second account opens a conversation with the signed-in user and posts two messages.
        // Both are then copied into the local database.
        val peer = Stub.account("Peer").getString("token")
        val cid = Stub.api("conversations", JSONObject().put("user_id", me), peer).getJSONObject("conversation").getInt("id")
        for (b in listOf("one", "backup me")) Stub.api("messages", JSONObject().put("conversation_id", cid).put("body", b), peer)
        val db = PamojaApplication.instance.db
        db.saveConversations(ChatApi.conversations())
        db.saveMessages(ChatApi.messages(cid))
        val a = open(StorageSettingsActivity::class.java)
        // The stats start with the local message count and the cached conversation count, each on
        // its own line.
        assertTrue(a.text(R.id.stats).startsWith("Local messages: 2\nConversations cached: 1"))
        a.click(R.id.exportBackup)
        // Export completes asynchronously and offers the backup through a chooser that wraps a
        // plain send.
        waitFor("share sheet") { shadowOf(a).peekNextStartedActivity() != null }
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("backup me"))
        // Clearing asks for confirmation, which is given by pressing the positive button of the
        // newest dialog.
        a.click(R.id.clearLocal)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Only messages are cleared; the cached conversation stays, so its count still reads 1.
        waitFor("cleared") { a.text(R.id.stats).startsWith("Local messages: 0\nConversations cached: 1") }
        assertEquals(0, db.messageCount())
    }
}
