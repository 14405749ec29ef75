package gt.com.cs.comollego;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executor;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh API server replacement, with nobody signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    // The seeded user of the server's data file
    protected static final String SEED_ID = "1";
    protected static final String SEED_NAME = "Ana López";

    protected ApiServer mServer;

    @Before
    public void startServer() {
        // Facebook can't be reached here: its background calls are never run
        FacebookSdk.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        // Static fields survive between tests in one JVM, so each test starts signed out, on menu
        // entry 0, with no store items.
        Global.gStrMyID = "";
        Global.gStrMyName = "";
        Global.gFragIdx = 0;
        Global.gHasFreePoint = false;
        Global.gInAppItemList.clear();
        // Each test gets a new server, so what one test changes, such as a removed favorite, never
        // reaches the next.
        mServer = ApiServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Signs the seeded user in, as a saved login does. */
    protected void signIn() {
        // Sets both the saved settings and the globals, so screens reading either one see the
        // user.
        Utils.setStringSetting(RuntimeEnvironment.getApplication(), "MyID", SEED_ID);
        Utils.setStringSetting(RuntimeEnvironment.getApplication(), "MyName", SEED_NAME);
        Global.gStrMyID = SEED_ID;
        Global.gStrMyName = SEED_NAME;
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs the activity up to resumed; idle() then runs the work it posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The screen that `from` started, which must be `cls`, started in turn. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        return start(cls, nextIntent(from, cls));
    }

    protected Intent nextIntent(Activity from, Class<?> cls) {
        // Each call takes the intent off the queue; a second call gives the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, as the server's answers arrive on it. */
    protected void waitFor(Callable<Boolean> condition) {
        // Ten seconds in all; a condition that never holds fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) return;
                // The sleep gives the server's background threads time to answer between idles.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Any exception from the condition, including an interrupted sleep, becomes a test
            // failure.
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** Waits until no progress dialog shows, that is until the server has answered. */
    protected void waitForServer() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // Also true when no dialog was ever shown, since null is no ProgressDialog.
                return !(dialog instanceof ProgressDialog && dialog.isShowing());
            }
        });
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Types into a field, which gets the focus as it does under the user's finger. */
    protected void type(Activity activity, int id, String text) {
        EditText editText = (EditText) activity.findViewById(id);
        editText.requestFocus();
        // The activity's reported focus is set too, for code that reads getCurrentFocus().
        shadowOf(activity).setCurrentFocus(editText);
        editText.setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the alert on screen, if any. */
    protected String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Progress dialogs are not counted as alerts, and a dismissed alert gives null.
        return dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog
                ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Presses the positive button (OK, Yes) of the dialog on screen. */
    protected void confirm() {
        // Throws NullPointerException when no dialog has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
