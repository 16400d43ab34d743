/*
 * Provides a Robolectric base class for tests and a helper object that drives a local chat server
 * over HTTP. Before each test the server URL is resolved, which starts the server at most once.
 * After each test the realtime, polling, call and session singletons are stopped and cleared.
 * Tests use waitFor to pump the main looper while background work posts back, texts and screen to
 * read what an activity shows, and signIn to store a freshly verified account's session.
 */
package tz.co.sc.pamojameet

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the chat-server stand-in once per JVM and resets the app's singletons after each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun startStub() {
        // Reading the lazy property is enough to start the server on first use; later reads return
        // the cached URL.
        Stub.url
    }

    @After
    fun resetApp() {
        // Realtime is stopped and its listener cleared before the reflective resets below. Those
        // resets look up private fields by exact name, so renaming globals, prefs or appContext
        // makes teardown throw NoSuchFieldException.
        ChatRealtime.stop()
        ChatRealtime.listener = null
        CallIncomingPoller.stop()
        CallNotifier.setActiveIncomingCallId(0)
        // The objects outlive each test's Application: old apps must not take the next test's events.
        (ChatRealtime::class.java.getDeclaredField("globals").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        // The object keeps the first test's preferences; the next Application starts it afresh.
        for (f in listOf("prefs", "appContext")) SessionStore::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper until [cond] holds, while threads post back. */
    fun waitFor(what: String = "condition", ms: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // idle runs each task already posted to the main looper, so callbacks from background
            // threads run before cond is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        // With the default 10_000 ms and 10 ms sleeps, cond is checked roughly a thousand times at
        // most before this fails.
        fail("timed out waiting for $what")
    }

    /** Every shown text under [v]. */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun tok(s: JSONObject): String = s.getString("token")

    fun screen(a: Activity): String = texts(a.window.decorView).joinToString(" | ")

    /** A verified account on the stand-in, signed in on the app. */
    fun signIn(name: String = "Test User"): JSONObject {
        val s = Stub.account(name)
        val u = s.getJSONObject("user")
        SessionStore.save(s.getString("token"), u.getInt("id"), u.getString("name"), u.getString("email"))
        return s
    }
}

object Stub {
    val url: String by lazy {
        System.getProperty("pamojameet.api.url") ?: run {
            // The first line of output, with stderr merged in, is taken as the API URL, so the
            // script must print that URL before anything else.
            val p = ProcessBuilder("node", "stubs/chat-server.js").redirectErrorStream(true).start()
            Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
            val line = p.inputStream.bufferedReader().readLine()
            // Saving it in the system property lets any later read in this JVM find the running
            // server instead of starting another.
            System.setProperty("pamojameet.api.url", line)
            line
        }
    }
    val origin get() = url.substringBefore("/api-chat.php")

    fun http(u: String, body: JSONObject? = null, token: String = ""): String {
        val c = URL(u).openConnection() as HttpURLConnection
        if (token.isNotEmpty()) c.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        // Error statuses are read from errorStream, so their body comes back as text instead of
        // getInputStream throwing an IOException.
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    }

    fun api(action: String, body: JSONObject? = null, token: String = "", query: String = "") =
        JSONObject(http("$url?action=$action$query", body, token))

    fun outbox(to: String): JSONArray = JSONArray(http("$origin/outbox?to=${java.net.URLEncoder.encode(to, "UTF-8")}"))

    /**
     * If the outbox for this address is empty, getJSONObject(-1) throws.
     */
    fun last(to: String): JSONObject = outbox(to).let { it.getJSONObject(it.length() - 1) }

    /** Registers, verifies and returns a session ({token, user}). */
    fun account(name: String, password: String = "secret123"): JSONObject {
        val email = "u${UUID.randomUUID().toString().take(8)}@example.com"
        api("register", JSONObject().put("name", name).put("email", email).put("password", password))
        // The verification token comes from the newest outbox entry for this address, so register
        // must have queued it before this call.
        api("verify-email", JSONObject().put("token", last(email).getString("token")))
        return api("session", JSONObject().put("email", email).put("password", password))
    }
}
