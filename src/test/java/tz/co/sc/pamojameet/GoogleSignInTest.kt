/*
 * Checks the Google button on SignInActivity. The account email and display name are set as
 * pamojameet.google.* system properties before the activity is built. An account with a name signs
 * in, stores the session and opens the chat list. An account without a name opens NameActivity.
 * With no account, the screen shows an error and re-enables the button.
 */
package tz.co.sc.pamojameet

import android.view.View
import android.widget.TextView
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class GoogleSignInTest : AppTest() {
    @After
    fun noAccount() {
        System.clearProperty("pamojameet.google.account")
        System.clearProperty("pamojameet.google.name")
    }

    private fun google(email: String?, name: String?): SignInActivity {
        // A null value removes the property rather than setting it to an empty string.
        for ((k, v) in listOf("account" to email, "name" to name)) if (v == null) System.clearProperty("pamojameet.google.$k") else System.setProperty("pamojameet.google.$k", v)
        val a = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        a.findViewById<View>(R.id.google).performClick()
        return a
    }

    /**
     * Waits until the activity starts another screen, then returns that screen's class name.
     */
    private fun next(a: SignInActivity): String {
        waitFor("next screen") { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity.component!!.className
    }

    @Test
    fun googleAccountSignsInToChatsOrNameScreen() {
        val email = "g${UUID.randomUUID().toString().take(8)}@gmail.com"
        val a = google(email, "Asha Google")
        assertEquals(ChatListActivity::class.java.name, next(a))
        // Signing in finishes the sign-in screen and leaves a stored token.
        assertTrue(a.isFinishing && SessionStore.hasToken())
        assertEquals(listOf(email, "Asha Google"), listOf(SessionStore.email(), SessionStore.name()))
        SessionStore.clear()
        // Clearing the session first lets a second, nameless account take the name-entry path.
        assertEquals(NameActivity::class.java.name, next(google("n${UUID.randomUUID().toString().take(8)}@gmail.com", null)))
    }

    @Test
    fun noGoogleAccountShowsErrorAndEnablesButton() {
        val a = google(null, null)
        val error = a.findViewById<TextView>(R.id.error)
        waitFor("error") { error.visibility == View.VISIBLE }
        // The button is enabled again so the user can retry.
        assertTrue(error.text.startsWith("Google sign-in did not finish") && a.findViewById<View>(R.id.google).isEnabled)
        assertTrue(!SessionStore.hasToken() && shadowOf(a).nextStartedActivity == null)
    }
}
