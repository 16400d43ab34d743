package tz.co.sc.pamojameet

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

object CallPermissions {
    fun missing(context: Context, voiceOnly: Boolean): Array<String> {
        val wanted = if (voiceOnly) listOf(Manifest.permission.RECORD_AUDIO)
        else listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        return wanted.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
    }

    /**
     * Must run in onCreate. The returned function asks for the given permissions; onResult gets
     * whether the microphone is granted, and the camera too when it was asked for (video calls).
     */
    fun register(activity: ComponentActivity, onResult: (Boolean) -> Unit): (Array<String>) -> Unit {
        val launcher = activity.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            val mic = result[Manifest.permission.RECORD_AUDIO]
                ?: (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            val camera = result[Manifest.permission.CAMERA] ?: true
            onResult(mic && camera)
        }
        return { launcher.launch(it) }
    }
}
