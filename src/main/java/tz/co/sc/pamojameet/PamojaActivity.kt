package tz.co.sc.pamojameet

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Base activity that applies the user's theme. */
open class PamojaActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so views created afterwards use it.
        ThemeManager.applyActivityTheme(this)
        super.onCreate(savedInstanceState)
    }
}
