/*
 * Follows SplashActivity's routing as each stored step is completed, so the order of calls
 * matters. It starts at onboarding, then permissions setup, then sign-in, and reaches the chat
 * list once a session exists. A view intent with a meeting link goes to MainActivity and carries
 * the same URL.
 */
package tz.co.sc.pamojameet

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTest() {
    private fun next(intent: Intent? = null): Intent {
        // Each call builds a new splash screen, so it routes from whatever flags and session are
        // stored at that moment.
        val c = if (intent == null) Robolectric.buildActivity(SplashActivity::class.java) else Robolectric.buildActivity(SplashActivity::class.java, intent)
        return shadowOf(c.setup().get()).nextStartedActivity
    }

    @Test
    fun routesFirstRunThenSessionAndLinks() {
        assertEquals(OnboardingActivity::class.java.name, next().component?.className)
        val app = PamojaApplication.instance
        SessionStore.setOnboardingDone(app)
        assertEquals(PermissionsSetupActivity::class.java.name, next().component?.className)
        SessionStore.setPermissionsSetupDone(app)
        assertEquals(SignInActivity::class.java.name, next().component?.className)
        signIn()
        assertEquals(ChatListActivity::class.java.name, next().component?.className)
        // The link still opens MainActivity even though a signed-in session would otherwise lead
        // to the chat list.
        val link = next(Intent(Intent.ACTION_VIEW, Uri.parse("https://meeting-host.example/room/abc")))
        assertEquals(MainActivity::class.java.name, link.component?.className)
        assertEquals("https://meeting-host.example/room/abc", link.dataString)
    }
}
