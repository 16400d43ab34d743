/*
 * Opens the splash screen, with the link in pamojameet.link when set. It starts each next screen
 * until none appears for three seconds, then prints the visible texts, or hints where a text is
 * empty.
 */
package tz.co.sc.pamojameet.stubs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import tz.co.sc.pamojameet.SplashActivity;
import tz.co.sc.pamojameet.Stub;
import static org.robolectric.Shadows.shadowOf;

/** The start: the app under Robolectric against stubs/chat-server.js; prints the screen reached and its texts. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Stub.INSTANCE.getUrl();
        String link = System.getProperty("pamojameet.link");
        Intent intent = new Intent(link == null ? null : Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        Activity a = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next == null) continue;
            a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            end = System.currentTimeMillis() + 3000;
        }
        System.out.println("Screen: " + a.getClass().getSimpleName());
        print(a.getWindow().getDecorView());
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
            if (t != null && t.length() > 0) System.out.println("  " + t);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
