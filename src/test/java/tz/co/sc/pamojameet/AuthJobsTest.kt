/*
 * Drives the onboarding, permission, sign-in, registration, email verification, password reset and
 * phone sign-in screens through Robolectric. Each test asserts the text a screen shows and the
 * activity it starts next, with server state set up through Stub.api. Small helpers build an
 * activity, fill its EditTexts and click. Other helpers wait for a visible error or for the next
 * queued activity start, since results arrive asynchronously. Random emails and phone numbers give
 * each test fresh accounts. Later steps in a test depend on SessionStore state left by earlier
 * ones, so steps inside a test must keep their order.
 */
package tz.co.sc.pamojameet

import android.Manifest.permission.CAMERA
import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AuthJobsTest : AppTest() {
    private val app get() = PamojaApplication.instance

    /**
     * setup() runs the activity through create, start and resume before the test touches its
     * views. The default intent carries no extras, which is how screens are opened without a deep
     * link.
     */
    private fun <T : Activity> open(c: Class<T>, i: Intent = Intent(app, c)): T = Robolectric.buildActivity(c, i).setup().get()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    /**
     * A single check would race the asynchronous result, so this polls. It needs both VISIBLE and
     * the exact text, so a hidden view still holding the text does not pass.
     */
    private fun Activity.shows(id: Int, s: String) =
        waitFor(s) { findViewById<View>(id).visibility == View.VISIBLE && text(id) == s }

    /**
     * Waits until some activity start is queued, then consumes it with nextStartedActivity and
     * checks its class. Consuming means a second call waits for a further start rather than seeing
     * the same one again.
     */
    private fun Activity.opens(c: Class<*>): Intent {
        waitFor("${c.simpleName} opened") { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity.also { assertEquals(c.name, it.component?.className) }
    }

    /**
     * Returns the screen right after the click without waiting, so callers chain shows() or
     * opens() to observe the outcome.
     */
    private fun login(id: String, pw: String) = open(LoginActivity::class.java).apply {
        type(R.id.email, id); type(R.id.password, pw); click(R.id.signIn)
    }

    private fun newEmail() = "u${UUID.randomUUID().toString().take(8)}@example.com"
    /**
     * Registers through the API rather than the screen, which leaves the account unverified with
     * the password the tests later type.
     */
    private fun register(email: String) =
        Stub.api("register", JSONObject().put("name", "Amani").put("email", email).put("password", "secret123"))

    /**
     * Appends a random eight-digit number, for example "+255712345678". Tests remove "+255" to
     * type the local part into the number field.
     */
    private fun newPhone() = "+2557" + (10000000..99999999).random()
    /**
     * Returns a six-digit code that always differs from the real one: any code other than "000000"
     * maps to "000000", and "000000" maps to "111111".
     */
    private fun wrong(code: String) = if (code == "000000") "111111" else "000000"

    /** A phone account on the stand-in (named when [name] is given); returns its session. */
    private fun phoneUser(name: String = ""): JSONObject {
        val p = newPhone()
        Stub.api("phone-start", JSONObject().put("phone", p))
        // The code is read from the last message Stub recorded for this number, so phone-verify
        // only works after phone-start for the same number.
        val s = Stub.api("phone-verify", JSONObject().put("phone", p).put("code", Stub.last(p).getString("code")))
        // With the empty default no profile call is made, so the account stays unnamed;
        // nameScreenSavesName relies on this.
        if (name.isNotEmpty()) Stub.api("profile", JSONObject().put("name", name), s.getString("token"))
        return s
    }

    /**
     * Fills both password fields and submits. In phone mode the code field must be typed before
     * calling this, because it is not set here.
     */
    private fun ResetPasswordActivity.newPassword(p: String, c: String) {
        type(R.id.password, p); type(R.id.confirm, c); click(R.id.save)
    }

    @Test
    fun onboardingPagesSkipAndContinue() {
        // A fresh instance starts on the first of three pages.
        val s = open(OnboardingActivity::class.java)
        assertEquals(listOf("Chats that stay", "1 of 3", "Next"), listOf(s.text(R.id.title), s.text(R.id.progress), s.text(R.id.next)))
        s.click(R.id.skip)
        // The extra is read with a default of true, so false proves Skip set it explicitly. Skip
        // must also finish the screen and mark onboarding done.
        assertFalse(s.opens(PermissionsSetupActivity::class.java).getBooleanExtra(PermissionsSetupActivity.EXTRA_TO_CHATS, true))
        assertTrue(SessionStore.onboardingDone(app) && s.isFinishing)
        // A second instance starts again on page one, which exercises the Next path.
        val a = open(OnboardingActivity::class.java)
        a.click(R.id.next)
        assertEquals("Meet from the chat", a.text(R.id.title))
        a.click(R.id.next)
        assertEquals(listOf("Your account", "3 of 3", "Continue"), listOf(a.text(R.id.title), a.text(R.id.progress), a.text(R.id.next)))
        // On the last page Skip is hidden and Next reads Continue, which then leads on to
        // permission setup.
        assertEquals(View.GONE, a.findViewById<View>(R.id.skip).visibility)
        a.click(R.id.next)
        a.opens(PermissionsSetupActivity::class.java)
    }

    @Test
    fun permissionsSetupAsksForMissingOnesOrSkips() {
        // With camera already granted, only notifications and microphone are missing, yet the list
        // text below still names all three.
        shadowOf(app).grantPermissions(CAMERA)
        val a = open(PermissionsSetupActivity::class.java)
        assertEquals("• Notifications — new messages and incoming calls\n\n• Microphone — calls and voice notes\n\n" +
            "• Camera — video calls and meetings", a.text(R.id.permissionList))
        a.click(R.id.allow)
        val req = shadowOf(a).lastRequestedPermission
        // Only the missing permissions are requested, in the order shown.
        assertEquals(listOf(POST_NOTIFICATIONS, RECORD_AUDIO), req.requestedPermissions.toList())
        // The result is fed back by hand with one denial. Setup still moves on and is recorded as
        // done. No session is stored yet, so the next screen is sign-in.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_GRANTED))
        a.opens(SignInActivity::class.java)
        assertTrue(SessionStore.permissionsSetupDone(app))
        val s = open(PermissionsSetupActivity::class.java)
        // Skip takes the same route to sign-in.
        s.click(R.id.skip)
        s.opens(SignInActivity::class.java)
        // All granted: no system dialog; a stored session leads to chats.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS, RECORD_AUDIO)
        // signIn() stores a session, so the next permission screen sends the user to the chat list
        // instead of sign-in.
        signIn()
        val g = open(PermissionsSetupActivity::class.java)
        g.click(R.id.allow)
        // With nothing missing, Allow requests no permissions and moves straight on.
        assertNull(shadowOf(g).lastRequestedPermission)
        g.opens(ChatListActivity::class.java)
    }

    @Test
    fun emailSignInErrorsUnverifiedAndSuccess() {
        // Stub.account gives a verified account, unlike register(), which leaves one unverified.
        val email = Stub.account("Baraka").getJSONObject("user").getString("email")
        // An empty email is rejected on the screen before any request is sent.
        login("", "secret123").shows(R.id.error, "Email and password are required.")
        login(email, "wrongpass1").shows(R.id.error, "Wrong email or password.")
        val fresh = newEmail()
        register(fresh)
        // A correct password for an unverified account opens the pending-verification screen with
        // the email as an extra, and stores no token.
        assertEquals(fresh, login(fresh, "secret123").opens(VerifyEmailPendingActivity::class.java).getStringExtra("email"))
        assertFalse(SessionStore.hasToken())
        // Spaces around the email are trimmed. The stored email equals the trimmed form.
        login(" $email ", "secret123").opens(ChatListActivity::class.java)
        assertTrue(SessionStore.hasToken())
        assertEquals(email, SessionStore.email())
    }

    @Test
    fun registerOpensVerifyScreen() {
        val email = newEmail()
        val a = open(RegisterActivity::class.java)
        a.type(R.id.name, "Ali"); a.type(R.id.email, email); a.type(R.id.password, "short")
        a.click(R.id.create)
        // "short" is five characters, below the eight-character minimum named in the message.
        a.shows(R.id.error, "Enter your name, a valid email, and a password of at least 8 characters.")
        a.type(R.id.password, "secret123")
        a.click(R.id.create)
        assertEquals(email, a.opens(VerifyEmailPendingActivity::class.java).getStringExtra("email"))
        // A successful registration leaves a mail with purpose "verify" for this address.
        assertEquals("verify", Stub.last(email).getString("purpose"))
    }

    @Test
    fun verifyEmailResendAndLinkSignIn() {
        val email = newEmail()
        register(email)
        // The controller is kept so a later link can be delivered to this same instance through
        // newIntent.
        val c = Robolectric.buildActivity(VerifyEmailPendingActivity::class.java,
            Intent(app, VerifyEmailPendingActivity::class.java).putExtra("email", email)).setup()
        val a = c.get()
        assertTrue(a.text(R.id.hint).contains(email))
        a.click(R.id.resend)
        waitFor("sent") { a.findViewById<View>(R.id.sent).visibility == View.VISIBLE }
        val mails = Stub.outbox(email)
        // Two mails: one from registration and one from Resend.
        assertEquals(2, mails.length())
        // Wraps the i-th mail's link in a VIEW intent, as a tapped link would arrive.
        fun link(i: Int) = Intent(Intent.ACTION_VIEW, Uri.parse(mails.getJSONObject(i).getString("link")))
        // The first link opens the screen afresh; the resent one reaches the open screen.
        open(VerifyEmailPendingActivity::class.java, link(0)).opens(ChatListActivity::class.java)
        assertEquals(email, SessionStore.email())
        // Clearing the session lets the next assertion show that the second link signed the user
        // in again.
        SessionStore.clear()
        // Delivers the link to the running screen. It must act on onNewIntent, not only on a fresh
        // create.
        c.newIntent(link(1))
        a.opens(ChatListActivity::class.java)
        assertTrue(SessionStore.hasToken())
        // A link with done=1 but an invalid token shows the session-ended error, while the hint
        // still says the email is confirmed.
        val bad = open(VerifyEmailPendingActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("pamojameet://verify-email?done=1&token=bogus")))
        bad.shows(R.id.error, "Your session has ended. Sign in again.")
        assertEquals("Email confirmed. Sign in with your password.", bad.text(R.id.hint))
    }

    @Test
    fun forgotByEmailLinkResetsPassword() {
        val email = Stub.account("Rose").getJSONObject("user").getString("email")
        val f = open(ForgotPasswordActivity::class.java)
        // Submitting with an empty email is rejected before any request.
        f.click(R.id.submit)
        f.shows(R.id.error, "Enter your email.")
        f.type(R.id.email, email)
        f.click(R.id.submit)
        waitFor("done") { f.findViewById<View>(R.id.done).visibility == View.VISIBLE }
        val mail = Stub.last(email)
        assertEquals("reset", mail.getString("purpose"))
        // Without a link intent the reset screen refuses to save, whatever passwords are typed.
        open(ResetPasswordActivity::class.java).apply { newPassword("newpass123", "newpass123") }
            .shows(R.id.error, "Open the reset link from your email.")
        val r = open(ResetPasswordActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(mail.getString("link"))))
        // Link mode uses this title; phone mode shows "New password" instead.
        assertEquals("Choose a new password", r.text(R.id.title))
        r.newPassword("newpass123", "newpass123")
        r.opens(LoginActivity::class.java)
        login(email, "newpass123").opens(ChatListActivity::class.java)
    }

    @Test
    fun forgotByPhoneCodeResetsPassword() {
        val phone = phoneUser("Juma").getJSONObject("user").getString("phone")
        val f = open(ForgotPasswordActivity::class.java)
        f.click(R.id.phoneTab)
        // "12" is too short to count as a phone number.
        f.type(R.id.number, "12")
        f.click(R.id.submit)
        f.shows(R.id.error, "Enter your phone number.")
        f.type(R.id.number, phone.removePrefix("+255"))
        f.click(R.id.submit)
        val i = f.opens(ResetPasswordActivity::class.java)
        // The local part typed here comes back as the full international number in the "phone"
        // extra.
        assertEquals(phone, i.getStringExtra("phone"))
        val code = Stub.last(phone).getString("code")
        val r = open(ResetPasswordActivity::class.java, i)
        assertEquals("New password", r.text(R.id.title))
        r.newPassword("short", "short")
        // Checks run locally in order: length first, then match, then the server checks the code.
        r.shows(R.id.error, "Password must be at least 8 characters.")
        r.newPassword("newpass123", "newpass124")
        r.shows(R.id.error, "Passwords do not match.")
        r.type(R.id.code, wrong(code))
        r.newPassword("newpass123", "newpass123")
        r.shows(R.id.error, "That code is not valid or has expired.")
        r.type(R.id.code, code)
        // The passwords typed by the previous newPassword are still in the fields, so clicking
        // save again resubmits them with the correct code.
        r.click(R.id.save)
        r.opens(LoginActivity::class.java)
        login(phone, "newpass123").opens(ChatListActivity::class.java)
    }

    @Test
    fun phoneSignInNewAndKnownNumber() {
        val a = open(PhoneAuthActivity::class.java)
        a.type(R.id.number, "0712")
        a.click(R.id.sendCode)
        // A leading zero is rejected with its own message before any code is sent.
        a.shows(R.id.error, "Enter the phone number without the leading zero.")
        val phone = newPhone()
        a.type(R.id.number, phone.removePrefix("+255"))
        a.click(R.id.sendCode)
        a.shows(R.id.sentTo, "Code sent via WhatsApp to $phone")
        val code = Stub.last(phone).getString("code")
        a.type(R.id.code, "123")
        a.click(R.id.verify)
        // A three-digit code fails the local six-digit check before the server is asked.
        a.shows(R.id.error, "Enter the 6-digit code.")
        a.type(R.id.code, wrong(code))
        a.click(R.id.verify)
        a.shows(R.id.error, "That code is not valid or has expired.")
        a.type(R.id.code, code)
        a.click(R.id.verify)
        // A new number with no name goes to NameActivity, with the phone already stored in the
        // session.
        a.opens(NameActivity::class.java)
        assertEquals(phone, SessionStore.phone())
        val known = phoneUser("Asha").getJSONObject("user").getString("phone")
        val b = open(PhoneAuthActivity::class.java)
        // The dial field is set explicitly for the second number.
        b.type(R.id.dial, "+255")
        b.type(R.id.number, known.removePrefix("+255"))
        b.click(R.id.sendCode)
        waitFor("code step") { b.findViewById<View>(R.id.codeStep).visibility == View.VISIBLE }
        b.type(R.id.code, Stub.last(known).getString("code"))
        b.click(R.id.verify)
        // A number whose account already has a name skips NameActivity and stores that name.
        b.opens(ChatListActivity::class.java)
        assertEquals("Asha", SessionStore.name())
    }

    @Test
    fun nameScreenSavesName() {
        val s = phoneUser()
        val u = s.getJSONObject("user")
        // Stores the session with empty strings for the last two values, as a freshly verified
        // phone account would have no name yet.
        SessionStore.save(s.getString("token"), u.getInt("id"), "", "")
        val a = open(NameActivity::class.java)
        // After trimming, a single character is rejected.
        a.type(R.id.name, " A ")
        a.click(R.id.save)
        a.shows(R.id.error, "Enter your name.")
        // Outer spaces are trimmed and the inner space is kept, as both assertions below expect.
        a.type(R.id.name, "  Neema Said ")
        a.click(R.id.save)
        a.opens(ChatListActivity::class.java)
        assertEquals("Neema Said", SessionStore.name())
        // whoami confirms the name reached the server, not just the local session.
        assertEquals("Neema Said", Stub.api("whoami", token = s.getString("token")).getJSONObject("user").getString("name"))
    }
}
