package tz.co.sc.pamojameet

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/** Runtime permissions the app asks for during setup. */
object AppPermissions {
    fun allForSetup(): List<String> = buildList {
        // Notification permission exists only from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
        add(Manifest.permission.RECORD_AUDIO)
        add(Manifest.permission.CAMERA)
    }

    fun label(permission: String): String = when (permission) {
        Manifest.permission.POST_NOTIFICATIONS -> "Notifications — new messages and incoming calls"
        Manifest.permission.RECORD_AUDIO -> "Microphone — calls and voice notes"
        Manifest.permission.CAMERA -> "Camera — video calls and meetings"
        else -> permission.substringAfterLast('.')
    }

    fun missing(context: Context): Array<String> = allForSetup()
        .filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        .toTypedArray()
}
