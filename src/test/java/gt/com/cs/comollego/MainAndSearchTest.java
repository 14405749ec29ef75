/*
 * Drives the main screen's drawer menu and search, the not-found screen, the company and point
 * result screens and the choice of route app through Robolectric, against a fresh server
 * replacement. Result screens are started directly by result(), which passes a SearchInfo with an
 * id and a type after making sure Universal Image Loader is initialized. What a screen opens is
 * read back as its next started intent, and any chooser is unwrapped. Apps are marked as installed
 * through the shadow package manager, which changes how routes are opened.
 */
package gt.com.cs.comollego;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import gt.com.cs.comollego.activities.BusinessResultActivity;
import gt.com.cs.comollego.activities.LocationsActivity;
import gt.com.cs.comollego.activities.MainActivity;
import gt.com.cs.comollego.activities.NotExistActivity;
import gt.com.cs.comollego.activities.SocialResultActivity;
import gt.com.cs.comollego.fragments.AboutFragment;
import gt.com.cs.comollego.fragments.ConfigureFragment;
import gt.com.cs.comollego.fragments.FavoritesFragment;
import gt.com.cs.comollego.fragments.HowArriveFragment;
import gt.com.cs.comollego.fragments.MyPointFragment;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.structures.SearchInfo;
import gt.com.cs.comollego.structures.SectionInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainAndSearchTest extends AppTestBase {

    @Test
    public void mainMenuShowsEachEntryAndBackExitsOnSecondPress() {
        MainActivity main = start(MainActivity.class);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        ListView menu = (ListView) main.findViewById(R.id.listView);
        // The drawer offers five entries, matching the fragments and titles below index by index.
        assertEquals(5, menu.getAdapter().getCount());
        Class<?>[] fragments = {HowArriveFragment.class, FavoritesFragment.class, MyPointFragment.class,
                ConfigureFragment.class, AboutFragment.class};
        String[] titles = {"CómoLlego", "Favoritos", "Mis Puntos", "Configurar", "Acerca de"};
        // Going from the last entry down to the first makes every pick differ from the entry shown
        // before it, since entry 0 is shown at start. Each pick must close the drawer, swap the
        // fragment in content_frame, set the title and highlight only the picked row.
        for (int i = 4; i >= 0; i--) {
            drawer.openDrawer(menu);
            // The drawer only moves as frames are computed, so it has to be settled before its
            // state is checked.
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(menu));
            menu.performItemClick(null, i, i);
            settle(drawer);
            waitForServer();
            assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
            assertFalse(drawer.isDrawerOpen(menu));
            for (int j = 0; j < 5; j++) {
                // getView with a null convertView builds a fresh row, so its background shows the
                // current selection rather than a stale one.
                int color = ((ColorDrawable) menu.getAdapter().getView(j, null, menu).getBackground()).getColor();
                assertEquals(main.getResources().getColor(j == i ? R.color.menu_bg_selected_color
                        : R.color.menu_bg_normal_color), color);
            }
        }

        drawer.openDrawer(menu);
        settle(drawer);
        // Back first closes an open drawer. With the drawer closed, the first press only shows a
        // toast and the second finishes the screen.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(menu));
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_to_exit), toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void searchOpensTheScreenOfWhatWasFound() {
        MainActivity main = start(MainActivity.class);
        // The keyword is typed in lower case, and the company is still found. A company result
        // opens BusinessResultActivity with the found SearchInfo.
        type(main, R.id.editKeyword, "pollo dorado");
        click(main, R.id.imgSearch);
        waitForServer();
        SearchInfo found = (SearchInfo) nextIntent(main, BusinessResultActivity.class).getSerializableExtra("SearchResult");
        assertEquals("1", found.strID);
        assertEquals("Pollo Dorado", found.strSlug);

        type(main, R.id.editKeyword, "fiestaana");
        ((EditText) main.findViewById(R.id.editKeyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForServer();
        found = (SearchInfo) nextIntent(main, SocialResultActivity.class).getSerializableExtra("SearchResult");
        assertEquals("2", found.strID);
        assertEquals("FiestaAna", found.strSlug);

        type(main, R.id.editKeyword, "Nadie");
        // With no match, NotExistActivity gets the typed keyword.
        click(main, R.id.imgSearch);
        waitForServer();
        assertEquals("Nadie", nextIntent(main, NotExistActivity.class).getStringExtra("Keyword"));
    }

    @Test
    public void notFoundShowsKeywordAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotExistActivity.class).putExtra("Keyword", "Nadie");
        NotExistActivity notFound = start(NotExistActivity.class, intent);
        assertEquals("Nadie", text(notFound, R.id.txtKeyword));
        // Both "try again" and back just close the screen.
        click(notFound, R.id.txtTryAgain);
        assertTrue(notFound.isFinishing());

        notFound = start(NotExistActivity.class, intent);
        click(notFound, R.id.txtBack);
        assertTrue(notFound.isFinishing());
    }

    @Test
    public void companyShowsContactOfficesAndLinks() {
        // The user is signed in so the favorite icon is shown and works.
        signIn();
        final BusinessResultActivity company = company("1");
        assertEquals("Pollo Dorado", text(company, R.id.txtBusinessName));
        assertEquals("1717", text(company, R.id.txtTelephone));
        assertEquals("https://pollodorado.example.com.gt", text(company, R.id.txtWeb));
        assertEquals("info@pollodorado.example.com.gt", text(company, R.id.txtEmail));
        assertTrue(shown(company, R.id.layoutSocials));
        for (int id : SOCIALS) assertTrue(shown(company, id));
        // The logo loads asynchronously through the image loader. waitFor idles until the image
        // view holds a bitmap.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) company.findViewById(R.id.imgLogo)).getDrawable() instanceof BitmapDrawable;
            }
        });

        // several offices: the list; a row shows its details, back returns to the list
        ListView offices = (ListView) company.findViewById(R.id.listView);
        assertTrue(shown(company, R.id.listView));
        assertFalse(shown(company, R.id.layoutOfficeInfo));
        // With three offices the list is shown first. Picking row 1 replaces it with that office's
        // details.
        assertEquals(3, offices.getAdapter().getCount());
        offices.performItemClick(null, 1, 1);
        assertTrue(shown(company, R.id.layoutOfficeInfo));
        assertTrue(text(company, R.id.txtOfficeInfo).startsWith("Zona 1\n5a Calle 8-20"));
        // The coordinates are written with Locale.ENGLISH so the expected text always has a
        // decimal point.
        assertEquals(Intent.ACTION_VIEW + " geo:" + String.format(Locale.ENGLISH, "%f,%f", 14.6425, -90.5133),
                opened(company, R.id.imgHowArrive));
        // Back from the details returns to the list and does not close the screen.
        company.onBackPressed();
        assertTrue(shown(company, R.id.listView));
        assertFalse(company.isFinishing());

        assertEquals(R.drawable.icon_favorite_off, icon(company));
        // The favorite icon is off at first and turns on once the server has answered.
        click(company, R.id.imgFavorite);
        waitForServer();
        assertEquals(R.drawable.icon_favorite_on, icon(company));

        // opened() decodes the data, so the expected links are written unescaped, each with the
        // action it must use.
        String view = Intent.ACTION_VIEW + " ";
        assertEquals(Intent.ACTION_DIAL + " tel:1717", opened(company, R.id.txtTelephone));
        assertEquals(Intent.ACTION_SENDTO + " mailto:info@pollodorado.example.com.gt", opened(company, R.id.txtEmail));
        assertEquals(view + "https://pollodorado.example.com.gt", opened(company, R.id.txtWeb));
        assertEquals(view + "https://www.facebook.com/pollodorado", opened(company, R.id.imgFacebook));
        assertEquals(view + "twitter://user?screen_name=pollodorado", opened(company, R.id.imgTwitter));
        assertEquals(view + "https://www.youtube.com/user/pollodorado", opened(company, R.id.imgYouTube));
        assertEquals(view + "pinterest://www.pinterest.com/pollodorado", opened(company, R.id.imgPinterest));
        assertEquals(view + "http://instagram.com/_u/pollodorado", opened(company, R.id.imgInstagram));
        // The messaging icon is checked with its app installed. It sends an smsto: intent to the
        // number.
        install("com.whatsapp");
        assertEquals(Intent.ACTION_SENDTO + " smsto:50255551234", opened(company, R.id.imgWhatsApp));

        click(company, R.id.txtSeeMap);
        // The map link passes a SectionInfo with the company's section and all three offices.
        SectionInfo section = (SectionInfo) nextIntent(company, LocationsActivity.class).getSerializableExtra("SectionInfo");
        assertEquals("Restaurantes", section.strSection);
        assertEquals(3, section.officeList.size());
    }

    @Test
    public void socialPointAsksPasswordThenShowsIt() {
        signIn();
        SocialResultActivity point = point("2");
        // A point with a password shows the password field and hides the favorite until it is
        // unlocked.
        assertTrue(shown(point, R.id.editPassword));
        assertFalse(shown(point, R.id.imgFavorite));
        type(point, R.id.editPassword, "9999");
        ((EditText) point.findViewById(R.id.editPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A wrong password shows a toast and leaves the description empty.
        assertEquals(point.getString(R.string.invalid_password), toast());
        assertEquals("", text(point, R.id.txtDescription));

        type(point, R.id.editPassword, "1234");
        ((EditText) point.findViewById(R.id.editPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The right password hides the field and shows the description and the route button, whose
        // link ends with a label and the point's coordinates.
        assertFalse(shown(point, R.id.editPassword));
        assertEquals("Cumpleaños de Ana en el jardín", text(point, R.id.txtDescription));
        assertTrue(shown(point, R.id.imgHowArrive));
        assertTrue(opened(point, R.id.imgHowArrive).endsWith("comollego@" + String.format(Locale.ENGLISH, "%f,%f", 14.6011, -90.5267)));

        // seeded as a favorite of the user
        assertTrue(shown(point, R.id.imgFavorite));
        // Toggling the seeded favorite off sets RESULT_OK, which tells the favorites list to
        // reload.
        assertEquals(R.drawable.icon_favorite_on, icon(point));
        click(point, R.id.imgFavorite);
        waitForServer();
        assertEquals(R.drawable.icon_favorite_off, icon(point));
        assertEquals(Activity.RESULT_OK, shadowOf(point).getResultCode());
    }

    @Test
    public void routeAppFollowsConfRoutesSetting() {
        // a company with one office and a point, each with its coordinates; the links keep decimal
        // points where the device writes decimals with a comma
        Locale.setDefault(new Locale("es", "ES"));
        // The company has a single office and the point needs no password, so the route button is
        // on screen at once on both.
        Activity[] screens = {company("2"), point("1")};
        // The coordinates are in the same order as the screens.
        double[][] at = {{14.6308, -90.6071}, {14.6349, -90.5069}};
        for (int i = 0; i < 2; i++) {
            String ll = String.format(Locale.ENGLISH, "%f,%f", at[i][0], at[i][1]);
            // nothing installed: the chooser, also for Google Maps; Waze and Uber offer Google Maps
            for (String app : new String[]{"Preguntar", "Google Maps"}) {
                // With no map app installed, both "ask" and the maps app open a chooser for the
                // geo link.
                assertTrue(chooser(route(screens[i], app)).contains(ll));
            }
            for (String app : new String[]{"Waze", "Uber"}) {
                // A missing navigation or ride app starts nothing. An alert asks for another
                // program, and its OK opens the same chooser.
                assertNull(route(screens[i], app));
                assertEquals(screens[i].getString(R.string.select_program_you_want_to_use), alert());
                confirm();
                assertTrue(chooser(shadowOf(screens[i]).getNextStartedActivity()).contains(ll));
            }
        }

        // Once installed, each choice targets its own package with its own link format.
        install("com.google.android.apps.maps", "com.waze", "com.ubercab");
        for (int i = 0; i < 2; i++) {
            String lat = String.format(Locale.ENGLISH, "%f", at[i][0]);
            String lng = String.format(Locale.ENGLISH, "%f", at[i][1]);
            Intent maps = route(screens[i], "Google Maps");
            assertEquals("com.google.android.apps.maps", maps.getPackage());
            assertEquals("http://maps.google.com/maps?f=d&daddr=" + lat + "," + lng, maps.getDataString());
            Intent waze = route(screens[i], "Waze");
            assertEquals("com.waze", waze.getPackage());
            assertEquals("waze://?ll=" + lat + "," + lng + "&navigate=yes", waze.getDataString());
            Intent uber = route(screens[i], "Uber");
            assertEquals("com.ubercab", uber.getPackage());
            // Only the scheme and the trailing drop-off coordinates of the ride link are asserted.
            assertTrue(uber.getDataString().startsWith("uber://"));
            assertTrue(uber.getDataString().endsWith("dropoff[latitude]=" + lat + "&dropoff[longitude]=" + lng));
        }
    }

    @Test
    public void resultScreensHideWhatDoesNotApply() {
        // one office: its details at once, and back closes; no social links, no web, no logo
        BusinessResultActivity company = company("2");
        // One office means its details at once and no list. The socials row is shown, but each
        // icon in it is hidden.
        assertFalse(shown(company, R.id.listView));
        assertTrue(shown(company, R.id.layoutOfficeInfo));
        assertTrue(text(company, R.id.txtOfficeInfo).startsWith("Mixco\nCalzada San Juan"));
        assertTrue(shown(company, R.id.layoutSocials));
        for (int id : SOCIALS) assertFalse(shown(company, id));
        assertFalse(((ImageView) company.findViewById(R.id.imgLogo)).getDrawable() instanceof BitmapDrawable);
        // A company without a web address opens nothing when the web line is clicked.
        click(company, R.id.txtWeb);
        assertNull(shadowOf(company).getNextStartedActivity());
        // nobody signed in: no favorite, and its click asks nothing of the server
        assertFalse(shown(company, R.id.imgFavorite));
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        click(company, R.id.imgFavorite);
        // The same latest dialog before and after the click shows that no progress dialog opened,
        // so no request went out.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        company.onBackPressed();
        // Back closes the screen, since there is no list to return to.
        assertTrue(company.isFinishing());

        // a point without location nor password: no way to arrive, no favorite
        SocialResultActivity point = point("3");
        // A point with neither location nor password shows no password field, no route button and
        // no favorite.
        assertFalse(shown(point, R.id.editPassword));
        assertFalse(shown(point, R.id.imgHowArrive));
        assertFalse(shown(point, R.id.imgFavorite));
    }

    @Test
    public void serverErrorsAreShownAsAlerts() {
        MainActivity main = start(MainActivity.class);
        type(main, R.id.editKeyword, "");
        click(main, R.id.imgSearch);
        waitForServer();
        // An empty keyword brings back the server's message as an alert, and no screen is opened.
        assertEquals("Escriba una palabra para buscar", alert());
        assertNull(shadowOf(main).getNextStartedActivity());

        company("99");
        assertEquals("La empresa no existe", alert());

        SocialResultActivity point = point("99");
        assertEquals("El punto no existe", alert());
        confirm();
        // Confirming the error about a missing point closes its screen.
        assertTrue(point.isFinishing());

        // the favorite of a user the server doesn't know
        Global.gStrMyID = "99";
        // Only the in-memory ID is changed, so the screens act as for a signed-in user while the
        // server rejects that ID.
        Activity[] screens = {company("1"), point("1")};
        for (Activity screen : screens) {
            click(screen, R.id.imgFavorite);
            waitForServer();
            assertEquals("El usuario no existe", alert());
            confirm();
        }
    }

    /**
     * The six social icons, which are either all shown or all hidden in the cases tested here.
     */
    private static final int[] SOCIALS = {R.id.imgFacebook, R.id.imgTwitter, R.id.imgYouTube,
            R.id.imgPinterest, R.id.imgWhatsApp, R.id.imgInstagram};

    private <T extends Activity> T result(Class<T> cls, String id, String type) {
        ImageLoader loader = ImageLoader.getInstance();
        // Result screens load images through the loader, so it is initialized with defaults unless
        // something already did it.
        if (!loader.isInited()) loader.init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        SearchInfo info = new SearchInfo();
        info.strID = id;
        info.strType = type;
        // The SearchInfo extra carries only the id and the type. The screen fetches the rest and
        // is returned once the server has answered.
        T screen = start(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("SearchResult", info));
        waitForServer();
        return screen;
    }

    private BusinessResultActivity company(String id) {
        return result(BusinessResultActivity.class, id, "Empresa");
    }

    private SocialResultActivity point(String id) {
        return result(SocialResultActivity.class, id, "Social");
    }

    /** Lets the drawer's animation run out, as the frames drawn on screen do. */
    private void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms, one second in all. Each step advances the looper clock and calls
        // computeScroll, which moves the drawer as a drawn frame would.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int icon(Activity activity) {
        // The resource the favorite icon's drawable was created from tells whether it is on or
        // off.
        return shadowOf(((ImageView) activity.findViewById(R.id.imgFavorite)).getDrawable()).getCreatedFromResId();
    }

    private void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Marking packages as installed changes what the route and messaging buttons open.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Action and data of what a click opened, through a chooser if one is shown. */
    private String opened(Activity activity, int id) {
        click(activity, id);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A chooser wraps the real intent in EXTRA_INTENT, so that inner intent is the one
        // reported.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return intent.getAction() + " " + Uri.decode(intent.getDataString());
    }

    /** What the how-to-arrive button opens with the route app set. */
    private Intent route(Activity activity, String app) {
        // The setting is written just before the click, so the button reads the app chosen for
        // this call.
        Utils.setStringSetting(activity, "ConfRoutes", app);
        click(activity, R.id.imgHowArrive);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The geo data of a chooser of map apps. */
    private String chooser(Intent intent) {
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent view = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("geo", view.getData().getScheme());
        // The data is decoded so callers can match plain coordinates.
        return Uri.decode(view.getDataString());
    }
}
