/*
 * Shows three intro pages one at a time, and Next moves the page index forward. On the last page,
 * Next reads Continue and Skip is hidden. Both Continue and Skip mark onboarding done in
 * SessionStore and open PermissionsSetupActivity.
 */
package tz.co.sc.pamojameet

import android.os.Bundle
import android.view.View

import tz.co.sc.pamojameet.databinding.ActivityOnboardingBinding

class OnboardingActivity : PamojaActivity() {
    private lateinit var binding: ActivityOnboardingBinding
    /**
     * Index into pages, from 0 to pages.lastIndex.
     */
    private var page = 0
    private val pages = arrayOf(
        "Chats that stay" to "Talk with other PamojaMeet people. The thread is still there after the meeting ends.",
        "Meet from the chat" to "Start a video room from the conversation. The call uses the same PamojaMeet room as the website.",
        "Your account" to "Continue with Google or your phone number. This version is text. Messages are stored on the PamojaMeet server.",
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        show()
        binding.next.setOnClickListener {
            if (page < pages.lastIndex) {
                page++
                show()
            } else {
                finishIntro()
            }
        }
        binding.skip.setOnClickListener { finishIntro() }
    }

    private fun show() {
        binding.title.text = pages[page].first
        binding.body.text = pages[page].second
        // Shown one-based, so page 0 of three reads "1 of 3".
        binding.progress.text = "${page + 1} of ${pages.size}"
        binding.next.text = if (page == pages.lastIndex) "Continue" else "Next"
        binding.skip.visibility = if (page == pages.lastIndex) View.GONE else View.VISIBLE
    }

    private fun finishIntro() {
        SessionStore.setOnboardingDone(this)
        startActivity(PermissionsSetupActivity.intent(this, false))
        // Finishing removes the intro from the back stack, so Back does not return to it.
        finish()
    }
}
