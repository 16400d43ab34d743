package tz.co.sc.pamojameet

import android.content.Context
import android.content.Intent
import org.json.JSONObject

/** Turns call payloads (realtime, push, poller) into ringing for the incoming call. */
object CallNotifier {
    @Volatile private var activeCallId = 0

    fun setActiveIncomingCallId(id: Int) {
        activeCallId = id
    }

    fun handlePayload(context: Context, payload: JSONObject) {
        val callId = payload.optInt("call_id")
        if (callId <= 0) return
        when (payload.optString("type")) {
            "call.incoming" -> {
                // The same call arrives from several sources; it rings once.
                if (callId == activeCallId) return
                activeCallId = callId
                CallRingingService.start(context, payload)
                context.startActivity(
                    IncomingCallActivity.intent(context, payload).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
            }
            "call.cancelled", "call.missed", "call.ended" -> if (callId == activeCallId) {
                CallRingingService.stop(context)
                activeCallId = 0
            }
        }
    }
}
