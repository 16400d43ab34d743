/*
 * Creates the Firebase app from build-time settings and registers this device's messaging token
 * with the chat server. init must run first. registerIfSignedIn does nothing without a session
 * token or a Firebase app. Otherwise it fetches the token asynchronously and uploads it with the
 * app version on a background thread, ignoring failures.
 */
package tz.co.sc.pamojameet

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging

object FcmRegistrar {
  private const val TAG = "FcmRegistrar"

  fun init(context: Context) {
    // Returns early when an app already exists, so repeated calls initialize only once.
    if (FirebaseApp.getApps(context).isNotEmpty()) return
    // The sender id is not checked here. A blank app id, key or project id leaves no app, so later
    // registration is skipped.
    if (BuildConfig.FIREBASE_APP_ID.isBlank() || BuildConfig.FIREBASE_API_KEY.isBlank() || BuildConfig.FIREBASE_PROJECT_ID.isBlank()) {
      Log.i(TAG, "Firebase BuildConfig empty; push disabled until firebase.properties is configured")
      return
    }
    val options = FirebaseOptions.Builder()
      .setApplicationId(BuildConfig.FIREBASE_APP_ID)
      .setApiKey(BuildConfig.FIREBASE_API_KEY)
      .setProjectId(BuildConfig.FIREBASE_PROJECT_ID)
      .setGcmSenderId(BuildConfig.FIREBASE_SENDER_ID)
      .build()
    FirebaseApp.initializeApp(context, options)
  }

  fun registerIfSignedIn(context: Context) {
    if (!SessionStore.hasToken()) return
    if (FirebaseApp.getApps(context).isEmpty()) return
    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
      if (!task.isSuccessful) return@addOnCompleteListener
      val token = task.result ?: return@addOnCompleteListener
      Thread {
        try {
          ChatApi.registerDevice(token, BuildConfig.VERSION_NAME)
        } catch (_: Exception) {
        }
      }.start()
    }
  }
}
