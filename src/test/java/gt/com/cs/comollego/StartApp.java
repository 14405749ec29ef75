package gt.com.cs.comollego;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gt.com.cs.comollego.activities.SplashActivity;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app in its host, Robolectric, against the API server replacement.
 * Launches SplashActivity as the launcher does, lets its delay run out and prints the screen
 * reached. With -Dsaved=true the MyID and MyName settings of the seeded user are saved first.
 * Not a test: the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Started first: start() sets comollego.api to this server's URL.
        ApiServer server = ApiServer.start();
        // True only for -Dsaved=true, in any case; written before the splash is created.
        if (Boolean.getBoolean("saved")) {
            Utils.setStringSetting(RuntimeEnvironment.getApplication(), "MyID", "1");
            Utils.setStringSetting(RuntimeEnvironment.getApplication(), "MyName", "Ana López");
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Runs what the main looper has due within one second; the splash must start its next
        // screen by then.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Robolectric only records started intents; the screen is built from this one below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        // Runs tasks posted during setup, so texts they fill get printed.
        shadowOf(getMainLooper()).idle();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        printTexts(screen.getWindow().getDecorView());
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth first; a hidden view skips its subtree, and an empty text falls back to the hint.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
