/*
 * Covers the way into the app: the splash screen's routing, the dispatch screen's links, Facebook
 * and email sign-in, registration, and the advantages and web page screens. Each test checks the
 * intent started next, what is saved in the settings through Utils.getStringSetting, and the
 * Global user fields. The Facebook step after the SDK's profile answer is reached through
 * reflection, by calling the private loginWithFacebookTask with a map of that answer.
 */
package gt.com.cs.comollego;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import gt.com.cs.comollego.activities.AdvantageActivity;
import gt.com.cs.comollego.activities.DispatchActivity;
import gt.com.cs.comollego.activities.LoginActivity;
import gt.com.cs.comollego.activities.MainActivity;
import gt.com.cs.comollego.activities.RegisterActivity;
import gt.com.cs.comollego.activities.SplashActivity;
import gt.com.cs.comollego.activities.WebViewActivity;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndSignInTest extends AppTestBase {

    @Test
    public void splashGoesToDispatchForNewUserAfterOneSecond() {
        // The splash screen initialises ImageLoader and starts nothing until the main looper has
        // been advanced by one second. Then it opens dispatch and finishes.
        SplashActivity splash = start(SplashActivity.class);
        assertTrue(ImageLoader.getInstance().isInited());
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        nextIntent(splash, DispatchActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashGoesToMainForSavedUserOnTap() {
        signIn();
        // The global ID is cleared after signIn, so the tap has to restore it from the saved
        // settings before opening main.
        Global.gStrMyID = "";
        SplashActivity splash = start(SplashActivity.class);
        // The arguments are down time, event time, action, x, y and meta state, which gives a
        // single ACTION_UP at the origin.
        splash.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        nextIntent(splash, MainActivity.class);
        assertEquals(SEED_ID, Global.gStrMyID);
    }

    @Test
    public void dispatchOffersEachWayIn() throws Exception {
        DispatchActivity dispatch = start(DispatchActivity.class);
        // The test tries each link in turn. The tutorial is opened through WebViewActivity with
        // its address in the WebUrl extra, and skipping registration goes straight to main.
        click(dispatch, R.id.txtAdvantagesToRegister);
        nextIntent(dispatch, AdvantageActivity.class);
        click(dispatch, R.id.txtSeeTutorial);
        assertEquals("http://app-site.example/index.php/tutorial",
                nextIntent(dispatch, WebViewActivity.class).getStringExtra("WebUrl"));
        click(dispatch, R.id.txtJumpRegister);
        nextIntent(dispatch, MainActivity.class);
        click(dispatch, R.id.imgEmailLogin);
        nextIntent(dispatch, LoginActivity.class);

        click(dispatch, R.id.imgFBLogin);
        // Facebook login starts FacebookActivity for a result. The request extra's permissions are
        // read through reflection and must be exactly email and public_profile.
        Intent facebook = shadowOf(dispatch).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        Object request = facebook.getExtras().get("request");
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        assertEquals(new HashSet<>(Arrays.asList("email", "public_profile")), permissions.invoke(request));
    }

    @Test
    public void facebookUserIsSignedInThroughServer() throws Exception {
        // Once the server accepts the profile, the user's name and ID are saved, and the saved ID
        // matches the non-empty global one.
        DispatchActivity dispatch = loginWithFacebook("luis@example.com", "fb-77", "Luis Pérez");

        nextIntent(dispatch, MainActivity.class);
        assertEquals("Luis Pérez", Utils.getStringSetting(dispatch, "MyName"));
        assertEquals(Global.gStrMyID, Utils.getStringSetting(dispatch, "MyID"));
        assertTrue(Global.gStrMyID.length() > 0);
    }

    @Test
    public void facebookLoginErrorIsShown() throws Exception {
        // An empty profile is refused, so an alert is shown and nothing is started.
        DispatchActivity dispatch = loginWithFacebook("", "", "");
        assertTrue(alert() != null);
        assertNull(shadowOf(dispatch).getNextStartedActivity());
    }

    /** Facebook's "me" answer can't be had here: the code is followed from where it hands it on. */
    private DispatchActivity loginWithFacebook(String email, String facebookId, String name) throws Exception {
        DispatchActivity dispatch = start(DispatchActivity.class);
        HashMap<String, Object> me = new HashMap<>();
        me.put("email", email);
        me.put("facebookid", facebookId);
        me.put("nombre", name);
        // The map uses the keys email, facebookid and nombre. The private method is made
        // accessible and invoked on the started screen, and the test waits for the server's reply.
        Method login = DispatchActivity.class.getDeclaredMethod("loginWithFacebookTask", HashMap.class);
        login.setAccessible(true);
        login.invoke(dispatch, me);
        waitForServer();
        return dispatch;
    }

    @Test
    public void emailLoginSavesUserAndOpensMain() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editEmail, "ana@example.com");
        type(login, R.id.editPassword, "secreto");
        // txtDeposit is the login button. A successful login saves the ID, name, email and
        // password to the settings and shows a toast.
        click(login, R.id.txtDeposit);
        waitForServer();

        nextIntent(login, MainActivity.class);
        assertEquals(SEED_ID, Utils.getStringSetting(login, "MyID"));
        assertEquals(SEED_NAME, Utils.getStringSetting(login, "MyName"));
        assertEquals("ana@example.com", Utils.getStringSetting(login, "MyEmail"));
        assertEquals("secreto", Utils.getStringSetting(login, "MyPassword"));
        assertEquals(login.getString(R.string.logged_in), toast());
    }

    @Test
    public void loginChecksFieldsAndShowsServerMessage() {
        LoginActivity login = start(LoginActivity.class);
        // Empty fields put the error on the email field first. With the email filled in, the done
        // action on the password field runs the same check, and the error moves to the password
        // field.
        click(login, R.id.txtDeposit);
        assertEquals(login.getString(R.string.all_fields_are_required), ((EditText) login.findViewById(R.id.editEmail)).getError());

        type(login, R.id.editEmail, "ana@example.com");
        ((EditText) login.findViewById(R.id.editPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(login.getString(R.string.all_fields_are_required), ((EditText) login.findViewById(R.id.editPassword)).getError());

        type(login, R.id.editPassword, "mala");
        ((EditText) login.findViewById(R.id.editPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForServer();
        assertEquals("Correo o contraseña incorrectos", alert());
        assertEquals("", Utils.getStringSetting(login, "MyID"));
    }

    @Test
    public void loginLinksToRegisterAndBackToDispatch() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.txtRegister);
        nextIntent(login, RegisterActivity.class);

        login = start(LoginActivity.class);
        // Back from login returns to dispatch and closes login.
        login.onBackPressed();
        nextIntent(login, DispatchActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerSignsInNewUser() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.editName, "Luis Pérez");
        type(register, R.id.editEmail, "luis@example.com");
        type(register, R.id.editPassword, "clave");
        type(register, R.id.editRepeatPassword, "clave");
        // A successful registration signs the user in: the name goes into Global.gStrMyName, and
        // the ID and email are saved.
        click(register, R.id.txtRegister);
        waitForServer();

        nextIntent(register, MainActivity.class);
        assertEquals("Luis Pérez", Global.gStrMyName);
        assertEquals(Global.gStrMyID, Utils.getStringSetting(register, "MyID"));
        assertEquals("luis@example.com", Utils.getStringSetting(register, "MyEmail"));
    }

    @Test
    public void registerChecksFieldsAndUsedEmail() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.editName, "Ana");
        type(register, R.id.editEmail, "ana@example.com");
        type(register, R.id.editPassword, "uno");
        // A missing repeat password and then a mismatched one are each flagged on the repeat
        // field. Once they match, the server refuses the email already in use, so an alert is
        // shown, nothing is started and the global ID stays empty.
        click(register, R.id.txtRegister);
        EditText repeat = (EditText) register.findViewById(R.id.editRepeatPassword);
        assertEquals(register.getString(R.string.all_fields_are_required), repeat.getError());

        type(register, R.id.editRepeatPassword, "dos");
        click(register, R.id.txtRegister);
        assertEquals(register.getString(R.string.password_is_not_matched), repeat.getError());

        type(register, R.id.editRepeatPassword, "uno");
        repeat.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForServer();
        assertTrue(alert() != null);
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals("", Global.gStrMyID);
    }

    @Test
    public void advantagesClose() {
        AdvantageActivity advantages = start(AdvantageActivity.class);
        // Close only finishes this screen.
        click(advantages, R.id.txtClose);
        assertTrue(advantages.isFinishing());
    }

    @Test
    public void webPageLoadsUrlAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WebUrl", "http://app-site.example/index.php/faq");
        WebViewActivity web = start(WebViewActivity.class, intent);
        WebView webView = (WebView) web.findViewById(R.id.webView);
        // The page is loaded from the WebUrl extra, and back finishes the screen.
        assertEquals("http://app-site.example/index.php/faq", shadowOf(webView).getLastLoadedUrl());
        click(web, R.id.txtBack);
        assertTrue(web.isFinishing());
    }
}
