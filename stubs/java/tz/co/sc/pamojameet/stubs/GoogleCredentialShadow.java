/*
 * Answers the first Google ID token option with a credential holding the e-mail, the token and any
 * display name. Otherwise it reports no credential; both outcomes go through the given executor.
 */
package tz.co.sc.pamojameet.stubs;

import android.content.Context;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;
import android.util.Base64;
import java.util.concurrent.Executor;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google's credential provider under Robolectric: a shadow of the framework CredentialManager
 * (which androidx.credentials uses on API 34+) that answers a Google ID option with an unsigned JWT-shaped ID token
 * for the account in -Dpamojameet.google.account (e-mail) and -Dpamojameet.google.name, or with "no credential".
 */
@Implements(value = CredentialManager.class, minSdk = 34)
public class GoogleCredentialShadow {
    private static final String K = "com.google.android.libraries.identity.googleid.";

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal cancel,
            Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        String email = System.getProperty("pamojameet.google.account", "");
        String name = System.getProperty("pamojameet.google.name", "");
        for (CredentialOption o : request.getCredentialOptions()) {
            if (email.isEmpty() || !o.getType().equals(K + "TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) continue;
            try {
                long now = System.currentTimeMillis() / 1000;
                String sub = String.format("1%020d", email.toLowerCase().hashCode() & 0xffffffffL);
                JSONObject payload = new JSONObject().put("iss", "https://accounts.google.com").put("sub", sub)
                        .put("aud", o.getCredentialRetrievalData().getString(K + "BUNDLE_KEY_SERVER_CLIENT_ID", ""))
                        .put("email", email).put("name", name).put("iat", now).put("exp", now + 3600);
                // The token's third part is fixed text, not an RS256 signature as Google issues,
                // so it cannot pass verification against Google's keys.
                String token = b64("{\"alg\":\"RS256\",\"typ\":\"JWT\"}") + "." + b64(payload.toString()) + "." + b64("stand-in");
                Bundle data = new Bundle();
                data.putString(K + "BUNDLE_KEY_ID", email);
                data.putString(K + "BUNDLE_KEY_ID_TOKEN", token);
                if (!name.isEmpty()) data.putString(K + "BUNDLE_KEY_DISPLAY_NAME", name);
                GetCredentialResponse r = new GetCredentialResponse(new Credential(o.getType(), data));
                executor.execute(() -> callback.onResult(r));
                return;
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        executor.execute(() -> callback.onError(new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No Google account on this device")));
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
