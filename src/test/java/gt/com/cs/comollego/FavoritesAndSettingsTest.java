/*
 * Drives the main screen's favorites, settings and about fragments, the settings list screen and
 * the pressed-image feedback through Robolectric, against the server replacement that AppTestBase
 * starts fresh for each test. Each test picks a menu entry by setting Global.gFragIdx before
 * MainActivity starts, then reads the fragment's own view. Lists are measured and laid out by hand
 * so their rows exist. Server data is changed behind the app's back with plain GET requests, as
 * another device of the user would.
 */
package gt.com.cs.comollego;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import gt.com.cs.comollego.activities.ConfigureActivity;
import gt.com.cs.comollego.activities.DispatchActivity;
import gt.com.cs.comollego.activities.LoginActivity;
import gt.com.cs.comollego.activities.MainActivity;
import gt.com.cs.comollego.activities.SocialResultActivity;
import gt.com.cs.comollego.activities.WebViewActivity;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesAndSettingsTest extends AppTestBase {

    @Test
    public void favoritesListOpensPointReloadsAndDeletes() throws Exception {
        get("/favorito?usuario=1&id=1");
        // The request above adds point 1 to user 1's favorites next to the seeded one, so two rows
        // are expected. signIn comes before main() because the fragment reads the user when it
        // loads.
        signIn();
        MainActivity main = main(1);
        View fav = frag(main);
        assertEquals(Arrays.asList("FiestaAna", "CasaAna"), names(fav));
        // The first row's expiry line is checked as the list formats it.
        assertEquals("Vence: 31 Dec 2098", text(row(fav, 0), R.id.txtExpires));

        // CasaAna is taken out of the favorites on its own screen
        row(fav, 1).findViewById(R.id.layoutFavorite).performClick();
        // The row opens the point's screen for a result, and the fragment decides on a reload from
        // that result.
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SocialResultActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Robolectric does not run the started screen, so it is built from the captured intent and
        // its result code is read back.
        SocialResultActivity social = start(SocialResultActivity.class, opened.intent);
        waitForServer();
        click(social, R.id.imgFavorite);
        waitForServer();
        assertEquals(Activity.RESULT_OK, shadowOf(social).getResultCode());
        // The result is handed to the main screen by hand, as the system would on return.
        // RESULT_OK makes the fragment reload, and the server no longer lists the removed point.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
        waitForServer();
        assertEquals(Arrays.asList("FiestaAna"), names(fav));

        // The delete icon only asks for confirmation. The server request is sent after confirm().
        row(fav, 0).findViewById(R.id.imgDelete).performClick();
        idle();
        assertEquals(main.getString(R.string.delete_favorite_confirm), alert());
        confirm();
        waitForServer();
        assertEquals(0, names(fav).size());
    }

    @Test
    public void favoritesAskGuestToLogIn() {
        // With nobody signed in, as AppTestBase leaves it, the fragment shows a note and an empty
        // list. Its login link hands over to DispatchActivity and closes the main screen.
        MainActivity main = main(1);
        View fav = frag(main);
        assertEquals("SOLO PARA USUARIOS REGISTRADOS", text(fav, R.id.txtNote));
        assertEquals(0, names(fav).size());
        fav.findViewById(R.id.txtLogin).performClick();
        nextIntent(main, DispatchActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void favoriteKeptWhenDeleteRefusedAndNotReloadedWithoutChange() throws Exception {
        signIn();
        // A fresh server holds only the seeded favorite, so a single row is expected.
        MainActivity main = main(1);
        View fav = frag(main);
        assertEquals(View.GONE, fav.findViewById(R.id.txtLogin).getVisibility());
        row(fav, 0).findViewById(R.id.imgDelete).performClick();
        idle();
        // Refusing the delete dialog must keep the row and send nothing to the server.
        refuse();
        assertEquals(Arrays.asList("FiestaAna"), names(fav));

        // Removed elsewhere, but the point's screen closed without a change: no reload
        row(fav, 0).findViewById(R.id.layoutFavorite).performClick();
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        get("/favorito?usuario=1&id=2");
        // The point was removed on the server before the canceled result arrives. The list still
        // shows it, which proves that RESULT_CANCELED does not trigger a reload.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        waitForServer();
        assertEquals(Arrays.asList("FiestaAna"), names(fav));
    }

    @Test
    public void settingsSaveCountryAndRouteAppAndSignOut() {
        signIn();
        Utils.setStringSetting(RuntimeEnvironment.getApplication(), "MyEmail", "ana@example.com");
        // Menu index 3 is the settings entry. The saved email is shown on its own line under the
        // user's name.
        Global.gFragIdx = 3;
        // A controller is kept instead of start() so the screen can be paused and resumed later,
        // which makes the fragment read the settings again.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View conf = frag(main);
        assertEquals("Ana López\nana@example.com", text(conf, R.id.txtUserName));

        conf.findViewById(R.id.layoutCountry).performClick();
        // Each settings list must offer exactly these entries in this order. Picking one saves it
        // and closes the screen.
        choose(next(main, ConfigureActivity.class), "Honduras",
                "Guatemala", "El Salvador", "Honduras", "México");
        conf.findViewById(R.id.layoutRoutes).performClick();
        choose(next(main, ConfigureActivity.class), "Waze", "Preguntar", "Google Maps", "Waze", "Uber");
        // A return from the picker screens is imitated by pause and resume, after which the
        // fragment shows both new choices.
        controller.pause().resume();
        assertEquals("Honduras", text(conf, R.id.txtCountry));
        assertEquals("Waze", text(conf, R.id.txtRoutes));
        // A brand-new main screen shows the same values, so they were saved in the settings and
        // not just held by the fragment.
        View again = frag(main(3));
        assertEquals("Honduras", text(again, R.id.txtCountry));
        assertEquals("Waze", text(again, R.id.txtRoutes));

        conf.findViewById(R.id.txtChangePassword).performClick();
        // Changing the password leaves the app: a VIEW intent opens the web page in a browser.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://admin.routefinder.example/password/email", web.getDataString());

        conf.findViewById(R.id.txtLogout).performClick();
        idle();
        assertEquals(main.getString(R.string.logout_confirm), alert());
        // Signing out needs a confirmation. It then clears the in-memory ID and the saved ID and
        // name, and returns to DispatchActivity.
        confirm();
        assertEquals("", Global.gStrMyID);
        assertEquals("", Utils.getStringSetting(main, "MyID"));
        assertEquals("", Utils.getStringSetting(main, "MyName"));
        nextIntent(main, DispatchActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsListMarksChoiceAndBackKeepsIt() {
        Utils.setStringSetting(RuntimeEnvironment.getApplication(), "ConfRoutes", "Uber");
        // The IsRoutes extra selects the route-app list, whose back label differs from the country
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigureActivity.class).putExtra("IsRoutes", true);
        ConfigureActivity routes = start(ConfigureActivity.class, intent);
        assertEquals(routes.getString(R.string.show_routes_using), text(routes, R.id.txtBack));
        ListView list = laidOut((ListView) routes.findViewById(R.id.listView));
        // Only the row of the saved choice, the fourth of four, shows its check mark.
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 3, list.getChildAt(i).findViewById(R.id.imgCheck).getVisibility() == View.VISIBLE);
        }
        click(routes, R.id.txtBack);
        assertTrue(routes.isFinishing());
        // Going back closes the screen and leaves the saved choice as it was.
        assertEquals("Uber", Utils.getStringSetting(routes, "ConfRoutes"));
    }

    @Test
    public void settingsOfferGuestLoginAndKeepUserWhenLogoutRefused() {
        MainActivity main = main(3);
        View conf = frag(main);
        // A guest sees no logout row, and the login link goes to DispatchActivity.
        assertEquals(View.GONE, conf.findViewById(R.id.layoutLogout).getVisibility());
        conf.findViewById(R.id.txtLogin).performClick();
        nextIntent(main, DispatchActivity.class);
        assertTrue(main.isFinishing());

        signIn();
        // A new main screen is needed because the previous one is already finishing.
        main = main(3);
        frag(main).findViewById(R.id.txtLogout).performClick();
        idle();
        // Refusing the logout keeps the user both in memory and in the settings, and nothing else
        // is started.
        refuse();
        assertEquals(SEED_ID, Global.gStrMyID);
        assertEquals(SEED_ID, Utils.getStringSetting(main, "MyID"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndOpensLinks() {
        // Menu index 4 is the about entry.
        MainActivity main = main(4);
        View about = frag(main);
        assertEquals("Versión 1.0.1 (28)", text(about, R.id.txtVersion));
        int[] links = {R.id.txtFollowUsOnTwitter, R.id.txtGiveUsLikeOnFacebook, R.id.txtVisitUsOnYoutube, R.id.txtOurWeb};
        String[] urls = {"https://twitter.com/routefinderapp", "https://www.facebook.com/routefinder",
                "https://www.youtube.com/channel/SAMPLE_CHANNEL_ID", "http://routefinder.example"};
        // links and urls must stay paired by index. Each link opens its page in a browser with a
        // VIEW intent.
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
        }
        // The tutorial and the FAQ stay inside the app: the page address goes to WebViewActivity
        // under the WebUrl extra.
        about.findViewById(R.id.txtTutorial).performClick();
        assertEquals("http://routefinder.example/index.php/tutorial",
                nextIntent(main, WebViewActivity.class).getStringExtra("WebUrl"));
        about.findViewById(R.id.txtFrequentQuestions).performClick();
        assertEquals("http://routefinder.example/index.php/faq",
                nextIntent(main, WebViewActivity.class).getStringExtra("WebUrl"));
    }

    @Test
    public void pressedImageDarkensAndClicksOnRelease() {
        DispatchActivity dispatch = start(DispatchActivity.class);
        ImageView image = (ImageView) dispatch.findViewById(R.id.imgEmailLogin);
        // Pressing darkens the drawable with a color filter but starts nothing. Releasing inside
        // the view removes the filter and counts as the click that opens LoginActivity.
        touch(image, MotionEvent.ACTION_DOWN, 1);
        assertNotNull(image.getDrawable().getColorFilter());
        assertNull(shadowOf(dispatch).getNextStartedActivity());
        touch(image, MotionEvent.ACTION_UP, 1);
        assertNull(image.getDrawable().getColorFilter());
        nextIntent(dispatch, LoginActivity.class);
    }

    @Test
    public void pressedImageGivesNoClickWhenLeftOrCancelled() {
        DispatchActivity dispatch = start(DispatchActivity.class);
        ImageView image = (ImageView) dispatch.findViewById(R.id.imgEmailLogin);
        touch(image, MotionEvent.ACTION_DOWN, 1);
        // A move to one and a half times the size lands outside the view and drops the darkening.
        touch(image, MotionEvent.ACTION_MOVE, 3);
        assertNull(image.getDrawable().getColorFilter());
        // Coming back inside neither darkens it again nor makes the release a click
        touch(image, MotionEvent.ACTION_MOVE, 1);
        assertNull(image.getDrawable().getColorFilter());
        touch(image, MotionEvent.ACTION_UP, 1);
        // The release after coming back starts nothing, because the press was already given up.
        assertNull(shadowOf(dispatch).getNextStartedActivity());

        touch(image, MotionEvent.ACTION_DOWN, 1);
        // A cancel clears the filter and never becomes a click.
        touch(image, MotionEvent.ACTION_CANCEL, 1);
        assertNull(image.getDrawable().getColorFilter());
        assertNull(shadowOf(dispatch).getNextStartedActivity());
    }

    /** Presses the negative button (No) of the dialog on screen. */
    private void refuse() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** A touch at half (1) or one and a half (3) times the view's width and height. */
    private void touch(View view, int action, int halves) {
        // The width is multiplied by halves as an int before the float division. For a 100-pixel
        // view, 1 gives 50, the centre, and 3 gives 150, outside.
        float x = view.getWidth() * halves / 2f, y = view.getHeight() * halves / 2f;
        // A zero width would mean the view was never laid out, so every touch would land at 0,0.
        assertTrue(view.getWidth() > 0);
        // Down time, event time and meta state are all zero. The event goes back to the pool once
        // it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // idle() runs the click that a View posts to the looper on release.
        idle();
    }

    /** A call to the server, as another device of the user would make. */
    private void get(String path) throws Exception {
        // Opening and closing the stream is enough to send the GET. The reply body is ignored.
        new URL(mServer.getUrl() + path).openStream().close();
    }

    private MainActivity main(int fragIdx) {
        // gFragIdx has to be set before start, because MainActivity chooses the shown entry from
        // it. The helper then waits for that fragment's first server answer.
        Global.gFragIdx = fragIdx;
        MainActivity main = start(MainActivity.class);
        waitForServer();
        return main;
    }

    private View frag(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private ListView laidOut(ListView list) {
        // A ListView creates its child rows during layout. A fixed 480 by 1600 size makes
        // getChildAt return rows, but only the rows that fit that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private View row(View root, int i) {
        // i counts from the topmost row laid out, which is the first item because the list has not
        // been scrolled.
        return laidOut((ListView) root.findViewById(R.id.listView)).getChildAt(i);
    }

    private List<String> names(View root) {
        ListView list = laidOut((ListView) root.findViewById(R.id.listView));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.txtName));
        return names;
    }

    /** Checks the offered names and taps the one chosen, which closes the screen. */
    private void choose(ConfigureActivity screen, String choice, String... offered) {
        // Any progress dialog must be gone before the offered names are compared, in order.
        waitForServer();
        View root = screen.findViewById(android.R.id.content);
        assertEquals(Arrays.asList(offered), names(root));
        int i = Arrays.asList(offered).indexOf(choice);
        ListView list = (ListView) root.findViewById(R.id.listView);
        // The row view, position and id are all given as i. The pick must close the screen.
        list.performItemClick(list.getChildAt(i), i, i);
        assertTrue(screen.isFinishing());
    }
}
