package tz.co.sc.pamojameet

import android.content.Intent
import android.os.Bundle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

class SplashActivity : PamojaActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen() has to be called before super.onCreate().
        installSplashScreen()
        super.onCreate(savedInstanceState)
        SessionStore.init(this)
        val incoming = intent
        // Links and shares go straight to MainActivity, carrying over their data, action and
        // extras, and skip the onboarding, permission and sign-in checks. Otherwise the checks run
        // in the order onboarding, permissions, then token.
        val intent = when {
            incoming?.data != null || incoming?.action == Intent.ACTION_SEND -> Intent(this, MainActivity::class.java).apply {
                data = incoming?.data
                action = incoming?.action
                incoming?.extras?.let { putExtras(it) }
            }
            !SessionStore.onboardingDone(this) -> Intent(this, OnboardingActivity::class.java)
            !SessionStore.permissionsSetupDone(this) -> PermissionsSetupActivity.intent(this, SessionStore.hasToken())
            SessionStore.hasToken() -> Intent(this, ChatListActivity::class.java)
            else -> Intent(this, SignInActivity::class.java)
        }
        startActivity(intent)
        // The splash is finished so that Back never returns to it.
        finish()
    }
}
