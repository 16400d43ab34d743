/*
 * Exercises the session store's rules in one ordered run on shared state, so each step starts from
 * what the step before left. It covers which token lengths count, how profile JSON fills the
 * fields and flags, what defaults preferences fall back to, and when a push poll address exists.
 */
package tz.co.sc.pamojameet

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SessionStoreTest : AppTest() {
    /**
     * Reads the four flags in a fixed order, so one list comparison checks them all.
     */
    private fun flags() = SessionStore.run { listOf(readReceipts(), lastSeenVisible(), notificationsEnabled(), backupReminder()) }

    @Test
    fun tokenPreferencesAndPollUrlRules() {
        SessionStore.save("x".repeat(31), 1, "A", "a@example.com")
        assertFalse(SessionStore.hasToken())
        SessionStore.save("x".repeat(32), 1, "A", "a@example.com")
        assertTrue(SessionStore.hasToken())

        val prefs = JSONObject().put("theme", "light").put("read_receipts", false).put("last_seen", "nobody")
            .put("notifications", false).put("backup_reminder", true)
        SessionStore.applyProfile(JSONObject().put("name", "Neema").put("email", "n@example.com").put("phone", "+255712")
            .put("bio", "Hi").put("picture", "http://p/1.jpg").put("preferences", prefs))
        SessionStore.run { assertEquals(listOf("Neema", "n@example.com", "+255712", "Hi", "http://p/1.jpg"), listOf(name(), email(), phone(), bio(), picture())) }
        // read_receipts false, last_seen "nobody" and notifications false give three false flags,
        // and backup_reminder true gives the fourth.
        assertEquals(listOf(false, false, false, true), flags())
        assertEquals("light", SessionStore.themeMode())
        // Without "preferences" the flags stay; absent profile fields are stored empty.
        SessionStore.applyProfile(JSONObject().put("name", "Neema"))
        assertEquals("", SessionStore.bio())
        assertEquals(listOf(false, false, false, true), flags())
        // Absent keys fall back to defaults; only "nobody" hides last seen; follow-system wins over the theme.
        SessionStore.applyPreferences(JSONObject().put("last_seen", "contacts").put("theme", "light").put("theme_follow_system", true))
        assertEquals(listOf(true, true, true, false), flags())
        assertEquals("system", SessionStore.themeMode())

        assertEquals("", SessionStore.ntfyJsonPollUrl())
        // The topic "a b" is form-encoded to "a+b" and placed between the base, which keeps its
        // trailing slash, and "json?poll=1".
        SessionStore.savePush(JSONObject().put("topic", "a b").put("ntfy_base", "http://h/push/"))
        assertEquals("http://h/push/a+b/json?poll=1", SessionStore.ntfyJsonPollUrl())
        // Saving push data without a base replaces the earlier save, so the address goes back to
        // empty.
        SessionStore.savePush(JSONObject().put("topic", "t"))
        assertEquals("", SessionStore.ntfyJsonPollUrl())
    }
}
