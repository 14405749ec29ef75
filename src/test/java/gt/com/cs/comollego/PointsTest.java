/*
 * Drives the screens around a user's points through Robolectric: the my-points list, the store of
 * point kinds, the map picker, point creation, the free and paid point screens, and the paid
 * point's config. Each test checks what a screen does in return: the intents it starts, its toasts
 * and alerts, whether it finishes, and the broadcasts it sends. Tests that talk to the server sign
 * in first and wait for its answers. The assertions after signIn expect seeded points: a free one
 * with ID "1", a named paid one with ID "2" and an unnamed paid one with ID "3". The helpers at
 * the end build PointInfo extras, render list rows through the adapter, and read back started
 * intents and sent broadcasts.
 */
package gt.com.cs.comollego;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import gt.com.cs.comollego.activities.CreatePointActivity;
import gt.com.cs.comollego.activities.CreatedPointActivity;
import gt.com.cs.comollego.activities.DispatchActivity;
import gt.com.cs.comollego.activities.FreePointActivity;
import gt.com.cs.comollego.activities.LocationsActivity;
import gt.com.cs.comollego.activities.MainActivity;
import gt.com.cs.comollego.activities.PaidPointActivity;
import gt.com.cs.comollego.activities.PaidPointConfigActivity;
import gt.com.cs.comollego.activities.PointsActivity;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.iab_util.IabHelper;
import gt.com.cs.comollego.structures.OfficeInfo;
import gt.com.cs.comollego.structures.PointInfo;
import gt.com.cs.comollego.structures.SectionInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PointsTest extends AppTestBase {

    /**
     * Set by myPoints and read by open, which looks for the next intent started from this
     * activity; it stays null until myPoints runs, so open only works after it.
     */
    private MainActivity mMain;

    @Test
    public void myPointsListsFreeAndPaidSectionsAndOpensEach() {
        signIn();
        ListView list = myPoints();
        // Rows 0 to 4 are the free section's header and its one point, then the paid section's
        // header and its two points.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Puntos gratuitos", rowText(list, 0, R.id.txtTitle));
        assertEquals("CasaAna", rowText(list, 1, R.id.txtSlug));
        assertEquals("15 Jan 2099", rowText(list, 1, R.id.txtExpiration));
        assertEquals("Puntos pagados", rowText(list, 2, R.id.txtTitle));
        assertEquals("FiestaAna", rowText(list, 3, R.id.txtSlug));
        // The paid point with no slug yet shows "[Disponible]" in place of a slug, and
        // "Indefinido" in place of a date.
        assertEquals("[Disponible]", rowText(list, 4, R.id.txtSlug));
        assertEquals("Indefinido", rowText(list, 4, R.id.txtExpiration));
        assertTrue(Global.gHasFreePoint);

        // Each kind of row opens a different screen, and each passes its row's point on as the
        // PointInfo extra. The free point opens its own screen, the named paid point opens the
        // paid screen, and the unnamed paid point opens the map so the user can place it.
        assertEquals("1", pointOf(open(list, 1, FreePointActivity.class)).strID);
        assertEquals("2", pointOf(open(list, 3, PaidPointActivity.class)).strID);
        assertEquals("3", pointOf(open(list, 4, LocationsActivity.class)).strID);
        // The create-point link on the main screen leads to the store of point kinds.
        click(mMain, R.id.txtCreatePoint);
        nextIntent(mMain, PointsActivity.class);
    }

    @Test
    public void pointsOffersFreePointAndSellsStoreItems() {
        signIn();
        PointsActivity points = start(PointsActivity.class);
        ListView list = (ListView) points.findViewById(R.id.listView);
        // The free offer is row 0 and the three store items are rows 1 to 3. Compare
        // pointsHidesFreePointWhileUserHasOneAndUnpaidPurchaseFails, where gHasFreePoint is set
        // and only the three items remain.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("PUNTO GRATUITO", rowText(list, 0, R.id.txtName));
        assertEquals("GRATIS", rowText(list, 0, R.id.txtPrice));
        String[] names = {"PUNTO 1 AÑO", "PUNTO 2 AÑOS", "PUNTO INDEFINIDO"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], rowText(list, i + 1, R.id.txtName));
            assertEquals("$0.99", rowText(list, i + 1, R.id.txtPrice));
        }
        // Taking the free offer goes straight to the map, with no purchase step.
        clickRow(list, 0);
        nextIntent(points, LocationsActivity.class);

        // The product is marked as bought before the click. Without this the purchase fails, as
        // the test that sets gHasFreePoint shows.
        IabHelper.setBought("gt.com.cs.comollego3");
        clickRow(list, 3);
        // After the server records the purchase, the store thanks the user, finishes, and asks my
        // points to reload.
        waitForServer();
        assertEquals(points.getString(R.string.thanks_for_purchase), toast());
        assertTrue(points.isFinishing());
        assertNotNull(broadcast("ACTION_REFRESH_MY_POINT"));
    }

    @Test
    public void locationsTapSetsMarkerForNewPoint() {
        // The locations helper also consumes the permission request that the screen starts first.
        LocationsActivity locations = locations(new Intent(RuntimeEnvironment.getApplication(), LocationsActivity.class));
        assertEquals("Ubicación", text(locations, R.id.txtTitle));
        // Tapping next before any spot is chosen only shows a toast and starts nothing.
        click(locations, R.id.txtFollowing);
        assertEquals(locations.getString(R.string.please_select_location_first), toast());
        assertNull(shadowOf(locations).getNextStartedActivity());

        GoogleMap map = map(locations);
        // Two taps leave one marker at the second spot, because each tap replaces the last marker.
        // So 14.7, -90.6 is what goes on to the next screen.
        map.onMapClickListener.onMapClick(new LatLng(14.6, -90.5));
        map.onMapClickListener.onMapClick(new LatLng(14.7, -90.6));
        assertEquals(1, map.markers.size());
        assertEquals(14.7, map.markers.get(0).getPosition().latitude, 0);
        click(locations, R.id.txtFollowing);
        // With no PointInfo extra, only the Latitude and Longitude extras go on, and the map
        // screen stays open beneath the next one.
        Intent create = nextIntent(locations, CreatePointActivity.class);
        assertEquals(14.7, create.getDoubleExtra("Latitude", 0), 0);
        assertEquals(-90.6, create.getDoubleExtra("Longitude", 0), 0);
        assertNull(create.getSerializableExtra("PointInfo"));
        assertFalse(locations.isFinishing());

        // a paid point is handed on, and this screen gives way to the next
        locations = locations(new Intent(locations, LocationsActivity.class).putExtra("PointInfo", point("3", "", "01 Jan 2100")));
        // With a point passed in, one tap is enough to pick a spot.
        map(locations).onMapClickListener.onMapClick(new LatLng(14.6, -90.5));
        click(locations, R.id.txtFollowing);
        assertEquals("3", pointOf(nextIntent(locations, CreatePointActivity.class)).strID);
        assertTrue(locations.isFinishing());
    }

    @Test
    public void locationsOfCompanyShowOneMarkerPerOfficeWithCoordinates() {
        // There are three offices, and one has latitude -10000. The assertion of two markers shows
        // that this office gets none, so marker 1 belongs to the third office, at 14.5586.
        SectionInfo section = new SectionInfo();
        for (double lat : new double[] {14.5995, -10000, 14.5586}) {
            OfficeInfo office = new OfficeInfo();
            office.nLat = lat;
            office.nLng = -90.5;
            section.officeList.add(office);
        }
        LocationsActivity locations = start(LocationsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationsActivity.class).putExtra("SectionInfo", section));
        // Given a SectionInfo, the map only shows places. The title is plural, the next button is
        // hidden, and no map-click listener is set.
        assertEquals("Ubicaciones", text(locations, R.id.txtTitle));
        assertEquals(View.GONE, locations.findViewById(R.id.txtFollowing).getVisibility());
        GoogleMap map = map(locations);
        assertEquals(2, map.markers.size());
        assertNull(map.onMapClickListener);
        Marker marker = map.markers.get(1);
        assertEquals(14.5586, marker.getPosition().latitude, 0);
        // Tapping a marker toasts its latitude and longitude joined by a comma, each formatted
        // like %f.
        map.onMarkerClickListener.onMarkerClick(marker);
        assertEquals(String.format("%f,%f", 14.5586, -90.5), toast());
    }

    @Test
    public void createPointSendsPrefixedTextAndShowsCreatedPoint() throws Exception {
        // A user with no free point yet, so the server accepts a new free point.
        signInNewUser();
        CreatePointActivity create = start(CreatePointActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CreatePointActivity.class).putExtra("Latitude", 14.6).putExtra("Longitude", -90.5));
        // The option check boxes behave as a single choice. Checking option 1 unchecks option 3,
        // and the label shows the prefix of the box that is checked.
        CheckBox event = (CheckBox) create.findViewById(R.id.chkOptions3);
        event.performClick();
        assertEquals("Evento", text(create, R.id.txtOption));
        create.findViewById(R.id.chkOptions1).performClick();
        assertFalse(event.isChecked());
        assertTrue(((CheckBox) create.findViewById(R.id.chkOptions1)).isChecked());
        assertEquals("Casa", text(create, R.id.txtOption));
        // The slug sent is the prefix label followed by the typed text, so "Casa" plus "Luis"
        // gives "CasaLuis".
        type(create, R.id.editText, "Luis");
        click(create, R.id.txtSave);
        waitForServer();

        Intent created = nextIntent(create, CreatedPointActivity.class);
        assertEquals("CasaLuis", created.getStringExtra("Slug"));
        // The date must look like "20 Feb 2099": a two-digit day, a three-letter month and a
        // four-digit year.
        assertTrue(created.getStringExtra("Date").matches("\\d\\d [A-Z][a-z]{2} \\d{4}"));
        assertTrue(create.isFinishing());
    }

    @Test
    public void createPointNamesPaidPoint() {
        signIn();
        CreatePointActivity create = start(CreatePointActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CreatePointActivity.class).putExtra("PointInfo", point("3", "", "01 Jan 2100")).putExtra("Latitude", 14.6));
        // When a paid point is passed in, the prefix options are hidden and the typed text becomes
        // the whole slug.
        assertEquals(View.GONE, create.findViewById(R.id.layoutOptions).getVisibility());
        type(create, R.id.editText, "BodaAna");
        click(create, R.id.txtSave);
        waitForServer();

        // The paid point screen receives the same point, now carrying its new slug, and the
        // latitude is passed on.
        Intent paid = nextIntent(create, PaidPointActivity.class);
        assertEquals("BodaAna", pointOf(paid).strSlug);
        assertEquals("3", pointOf(paid).strID);
        assertEquals(14.6, paid.getDoubleExtra("Latitude", 0), 0);
        assertTrue(create.isFinishing());
    }

    @Test
    public void createdPointShowsItAndClosesTheWayThere() {
        // The map and store screens are started first so the test can check that closing this
        // screen finishes them too.
        LocationsActivity locations = start(LocationsActivity.class);
        PointsActivity points = start(PointsActivity.class);
        CreatedPointActivity created = start(CreatedPointActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CreatedPointActivity.class).putExtra("Slug", "CasaLuis").putExtra("Date", "20 Feb 2099"));
        assertEquals("CasaLuis", text(created, R.id.txtSlug));
        assertEquals("Su punto CómoLlego gratuito es válido hasta 20 Feb 2099", text(created, R.id.txtPointValid));
        click(created, R.id.txtCreateImage);
        // The image link is a VIEW intent whose name parameter is the point's slug.
        assertEquals("http://app-site.example/crear/nick.php?name=CasaLuis", viewedUrl(created));

        click(created, R.id.txtClose);
        assertTrue(created.isFinishing());
        assertTrue(points.isFinishing());
        assertTrue(locations.isFinishing());
        // Closing also asks my points to reload, so the new point appears there.
        assertNotNull(broadcast("ACTION_REFRESH_MY_POINT"));
    }

    @Test
    public void freePointShowsItAndRemovesIt() {
        signIn();
        FreePointActivity free = start(FreePointActivity.class, pointIntent(FreePointActivity.class, point("1", "CasaAna", "15 Jan 2099")));
        assertEquals("CasaAna", text(free, R.id.txtSlug));
        assertEquals("Su punto CómoLlego gratuito es válido hasta 15 Jan 2099", text(free, R.id.txtPointValid));
        click(free, R.id.txtCreateImage);
        assertEquals("http://sample-host.example/crear/nick.php?name=CasaAna", viewedUrl(free));

        // Removal asks for confirmation first. Once the server agrees, the screen broadcasts the
        // point's ID so my points can drop it, then finishes.
        click(free, R.id.txtRemove);
        assertEquals(free.getString(R.string.clean_free_point_confirm), alert());
        confirm();
        waitForServer();
        assertEquals("1", broadcast("ACTION_REMOVE_MY_POINT").getStringExtra("PointID"));
        assertTrue(free.isFinishing());
    }

    @Test
    public void paidPointShowsItOpensConfigAndCleansIt() {
        signIn();
        PointInfo info = point("2", "FiestaAna", "31 Dec 2098");
        info.strPassword = "1234";
        PaidPointActivity paid = start(PaidPointActivity.class, pointIntent(PaidPointActivity.class, info));
        assertEquals("FiestaAna", text(paid, R.id.txtSlug));
        assertEquals("Su punto CómoLlego pagado es válido hasta 31 Dec 2098", text(paid, R.id.txtPointValid));
        assertEquals("1234", text(paid, R.id.txtPassword));
        assertEquals("No configurado", text(paid, R.id.txtDescription));
        // On pass 0 the test taps the password row, and on pass 1 the description row. Each tap
        // starts the config screen for a result, with Type equal to the pass number and the same
        // point.
        for (int i = 0; i < 2; i++) {
            click(paid, i == 0 ? R.id.layoutPassword : R.id.layoutDescription);
            Intent config = shadowOf(paid).getNextStartedActivityForResult().intent;
            assertEquals(PaidPointConfigActivity.class.getName(), config.getComponent().getClassName());
            assertEquals(i, config.getIntExtra("Type", -1));
            assertEquals("2", pointOf(config).strID);
        }

        // Cleaning follows the same confirm, server, broadcast and finish path as removing a free
        // point.
        click(paid, R.id.txtClean);
        assertEquals(paid.getString(R.string.clean_paid_point_confirm), alert());
        confirm();
        waitForServer();
        assertEquals("2", broadcast("ACTION_REMOVE_MY_POINT").getStringExtra("PointID"));
        assertTrue(paid.isFinishing());
    }

    @Test
    public void paidPointWithoutEndIsIndefinite() {
        // parsed as the app parses the server's answer, which leaves out the keys it has no value for
        PointInfo info = new Gson().fromJson("{\"slugid\": \"3\", \"vencimiento\": \"01 Jan 2100\"}", PointInfo.class);
        PaidPointActivity paid = start(PaidPointActivity.class, pointIntent(PaidPointActivity.class, info));
        // A point parsed without an end date gets the indefinite wording, and its unset password
        // and description show "No configurado".
        assertEquals("Su punto CómoLlego pagado es válido indefinidamente", text(paid, R.id.txtPointValid));
        assertEquals("No configurado", text(paid, R.id.txtPassword));
        assertEquals("No configurado", text(paid, R.id.txtDescription));
    }

    @Test
    public void paidPointConfigSavesTextAndPaidPointShowsIt() {
        signIn();
        PointInfo info = point("2", "FiestaAna", "31 Dec 2098");
        info.strDescription = "Cumpleaños";
        PaidPointActivity paid = start(PaidPointActivity.class, pointIntent(PaidPointActivity.class, info));
        click(paid, R.id.layoutDescription);
        Intent intent = shadowOf(paid).getNextStartedActivityForResult().intent;
        // The config screen is started with the exact intent the paid screen requested, and it
        // opens prefilled with the current description.
        PaidPointConfigActivity config = start(PaidPointConfigActivity.class, intent);
        assertEquals("Texto adicional", text(config, R.id.txtTitle));
        assertEquals("Cumpleaños", text(config, R.id.editText));
        type(config, R.id.editText, "En el jardín");
        click(config, R.id.txtSave);
        waitForServer();

        assertTrue(config.isFinishing());
        // Saving returns RESULT_OK with the saved text in the Result extra.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        Intent result = shadowOf(config).getResultIntent();
        assertEquals("En el jardín", result.getStringExtra("Result"));
        // The result is delivered back by hand. The paid screen then marks the description as
        // configured and broadcasts the updated point.
        shadowOf(paid).receiveResult(intent, Activity.RESULT_OK, result);
        idle();
        assertEquals("Configurado", text(paid, R.id.txtDescription));
        assertEquals("En el jardín", pointOf(broadcast("ACTION_UPDATE_PAID_POINT")).strDescription);
    }

    // Rules, branches and error paths

    @Test
    public void myPointsAsksGuestToLogIn() {
        // gFragIdx 2 picks the my-points fragment, as in myPoints. A guest has no create link, and
        // the login link goes to dispatch and closes main.
        Global.gFragIdx = 2;
        MainActivity guest = start(MainActivity.class);
        assertEquals(View.GONE, guest.findViewById(R.id.txtCreatePoint).getVisibility());
        click(guest, R.id.txtLogin);
        nextIntent(guest, DispatchActivity.class);
        assertTrue(guest.isFinishing());
    }

    @Test
    public void myPointsFollowsBroadcasts() {
        signIn();
        final ListView list = myPoints();
        PointInfo update = point("2", "FiestaAna", "31 Dec 2098");
        update.strPassword = "nueva";
        update.bIsPaid = true;
        // The update broadcast replaces the password of item 3, the paid point with ID "2", in
        // place.
        send(new Intent("ACTION_UPDATE_PAID_POINT").putExtra("PointInfo", update));
        assertEquals("nueva", ((PointInfo) list.getAdapter().getItem(3)).strPassword);

        // the free point and its section header go; the paid section stays
        send(new Intent("ACTION_REMOVE_MY_POINT").putExtra("PointID", "1"));
        // Removing ID "1" drops two rows, the point and its now-empty header, so the count goes
        // from 5 to 3 and gHasFreePoint is cleared. Removing ID "3" drops only one row, from 3 to
        // 2, because ID "2" keeps the paid header.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Puntos pagados", rowText(list, 0, R.id.txtTitle));
        assertFalse(Global.gHasFreePoint);
        send(new Intent("ACTION_REMOVE_MY_POINT").putExtra("PointID", "3"));
        assertEquals(2, list.getAdapter().getCount());

        // refresh loads the list again from the server
        send(new Intent("ACTION_REFRESH_MY_POINT"));
        // Refreshing reloads in the background, so the test polls until the count is 5 again. The
        // server's data then replaces the local password "nueva" with "1234".
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 5;
            }
        });
        assertEquals("1234", ((PointInfo) list.getAdapter().getItem(3)).strPassword);
        assertTrue(Global.gHasFreePoint);
    }

    @Test
    public void pointsHidesFreePointWhileUserHasOneAndUnpaidPurchaseFails() {
        // With gHasFreePoint set, the free offer is hidden and row 0 is the first store item.
        // Nothing is marked bought, so the purchase fails: the screen stays open and sends no
        // refresh.
        Global.gHasFreePoint = true;
        PointsActivity points = start(PointsActivity.class);
        ListView list = (ListView) points.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("PUNTO 1 AÑO", rowText(list, 0, R.id.txtName));
        clickRow(list, 0);
        assertEquals("Failed in-app purchase.", toast());
        assertFalse(points.isFinishing());
        assertNull(broadcast("ACTION_REFRESH_MY_POINT"));
    }

    @Test
    public void createPointChecksPrefixAndText() {
        // With no extras, both a prefix and some text are required.
        CreatePointActivity create = start(CreatePointActivity.class);
        type(create, R.id.editText, "Luis");
        click(create, R.id.txtSave);
        assertEquals(create.getString(R.string.please_select_option), toast());
        CheckBox point = (CheckBox) create.findViewById(R.id.chkOptions4);
        // A second click unchecks the box again, leaving an empty label and no option chosen.
        point.performClick();
        point.performClick();
        assertEquals("", text(create, R.id.txtOption));
        click(create, R.id.txtSave);
        assertEquals(create.getString(R.string.please_select_option), toast());

        // Once a prefix is chosen, an empty text is refused with its own message.
        point.performClick();
        type(create, R.id.editText, "");
        click(create, R.id.txtSave);
        assertEquals(create.getString(R.string.enter_your_text), toast());

        // For a paid point there is no prefix, so only the text is checked, and an empty text
        // starts nothing.
        create = start(CreatePointActivity.class, pointIntent(CreatePointActivity.class, point("3", "", "01 Jan 2100")));
        click(create, R.id.txtSave);
        assertEquals(create.getString(R.string.enter_your_text), toast());
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void paidPointConfigRefusesEmptyText() {
        PointInfo info = point("2", "FiestaAna", "31 Dec 2098");
        PaidPointConfigActivity config = start(PaidPointConfigActivity.class,
                pointIntent(PaidPointConfigActivity.class, info).putExtra("Type", 0));
        // Type 0 edits the password and Type 1 the text. Each refuses an empty field with its own
        // toast and keeps the screen open.
        assertEquals("Contraseña", text(config, R.id.txtTitle));
        click(config, R.id.txtSave);
        assertEquals(config.getString(R.string.enter_your_password), toast());
        assertFalse(config.isFinishing());

        config = start(PaidPointConfigActivity.class, pointIntent(PaidPointConfigActivity.class, info).putExtra("Type", 1));
        click(config, R.id.txtSave);
        assertEquals(config.getString(R.string.enter_your_text), toast());
        assertFalse(config.isFinishing());
    }

    @Test
    public void paidPointConfigLeftUntouchedClosesAndSaves() {
        PointInfo info = point("2", "FiestaAna", "31 Dec 2098");
        info.strPassword = "1234";
        Intent intent = pointIntent(PaidPointConfigActivity.class, info).putExtra("Type", 0);
        PaidPointConfigActivity config = start(PaidPointConfigActivity.class, intent);
        // Both cancel and back close the screen.
        click(config, R.id.txtCancel);
        assertTrue(config.isFinishing());
        config = start(PaidPointConfigActivity.class, intent);
        config.onBackPressed();
        assertTrue(config.isFinishing());

        config = start(PaidPointConfigActivity.class, intent);
        click(config, R.id.txtSave);
        waitForServer();
        // Saving without typing sends back the value the screen was opened with.
        assertEquals("1234", shadowOf(config).getResultIntent().getStringExtra("Result"));
    }

    @Test
    public void pointScreensCloseWithoutPoint() {
        // Without a PointInfo extra, both point screens show a toast and finish straight away.
        FreePointActivity free = start(FreePointActivity.class);
        assertEquals(free.getString(R.string.invalid_info), toast());
        assertTrue(free.isFinishing());
        PaidPointActivity paid = start(PaidPointActivity.class);
        assertEquals(paid.getString(R.string.invalid_info), toast());
        assertTrue(paid.isFinishing());
    }

    @Test
    public void pointScreensShowServerRefusals() {
        signIn();
        // Ana already has a free point
        CreatePointActivity create = start(CreatePointActivity.class);
        create.findViewById(R.id.chkOptions2).performClick();
        type(create, R.id.editText, "Ana");
        click(create, R.id.txtSave);
        waitForServer();
        assertEquals("Ya tiene un punto gratis; bórrelo para crear otro", alert());
        assertNull(shadowOf(create).getNextStartedActivity());

        // a paid point can't take a name in use
        create = start(CreatePointActivity.class, pointIntent(CreatePointActivity.class, point("3", "", "01 Jan 2100")));
        type(create, R.id.editText, "casaana");
        click(create, R.id.txtSave);
        waitForServer();
        assertEquals("El nombre \"casaana\" ya está en uso", alert());
        assertNull(shadowOf(create).getNextStartedActivity());

        // removing or cleaning a point of the other kind
        FreePointActivity free = start(FreePointActivity.class, pointIntent(FreePointActivity.class, point("2", "FiestaAna", "")));
        click(free, R.id.txtRemove);
        confirm();
        waitForServer();
        assertEquals("El punto no existe", alert());
        assertFalse(free.isFinishing());
        PaidPointActivity paid = start(PaidPointActivity.class, pointIntent(PaidPointActivity.class, point("1", "CasaAna", "")));
        click(paid, R.id.txtClean);
        confirm();
        waitForServer();
        assertEquals("El punto no existe", alert());
        assertFalse(paid.isFinishing());
        assertNull(broadcast("ACTION_REMOVE_MY_POINT"));
    }

    // Helpers

    /** My points of the signed-in user, loaded. */
    private ListView myPoints() {
        // Selects the my-points fragment before start, then waits for the server so the list is
        // loaded before it is returned.
        Global.gFragIdx = 2;
        mMain = start(MainActivity.class);
        waitForServer();
        return (ListView) mMain.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getView().findViewById(R.id.listView);
    }

    /** Registers a second user, who has no free point yet, and signs them in. */
    private void signInNewUser() throws Exception {
        // Registers directly through the test server's HTTP endpoint, then sets gStrMyID by hand
        // so later requests act as this user without going through the login screen.
        new URL(mServer.getUrl() + "/registro?nombre=Luis&email=luis@example.com&password=clave").openStream().close();
        Global.gStrMyID = "2";
    }

    private static PointInfo point(String id, String slug, String expiration) {
        // Fields other than the three set here keep whatever the PointInfo constructor gives them.
        PointInfo info = new PointInfo("");
        info.strID = id;
        info.strSlug = slug;
        info.strExpiration = expiration;
        return info;
    }

    private static PointInfo pointOf(Intent intent) {
        return (PointInfo) intent.getSerializableExtra("PointInfo");
    }

    private static Intent pointIntent(Class<?> cls, PointInfo info) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("PointInfo", info);
    }

    private static View row(ListView list, int position) {
        // Passing null as the convertView makes the adapter build a fresh, freshly bound view on
        // each call, so no view is reused between rows.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private void clickRow(ListView list, int position) {
        // The position is also passed as the row id. The idle lets any work posted by the click
        // run before the test checks its results.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    /** Taps a row of my points, which must open `cls`. */
    private Intent open(ListView list, int position, Class<?> cls) {
        // The click goes to the row's inner layoutPoint view, which is what opens the point,
        // rather than to the list item.
        row(list, position).findViewById(R.id.layoutPoint).performClick();
        return nextIntent(mMain, cls);
    }

    /** The map screen, which asks a user who hasn't allowed location yet for it. */
    private LocationsActivity locations(Intent intent) {
        LocationsActivity locations = start(LocationsActivity.class, intent);
        // getNextStartedActivity removes the intent it returns, so the permission request is
        // consumed here and later checks see the intents that follow it.
        Intent request = shadowOf(locations).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        return locations;
    }

    private static GoogleMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.mapView)).getMap();
    }

    private static String viewedUrl(Activity activity) {
        // This also consumes the started intent, and it fails unless that intent is a VIEW.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling runs the registered receivers before the test checks their effect.
        idle();
    }

    private static Intent broadcast(String action) {
        // Searches every broadcast sent so far in this test and returns the first with the given
        // action, or null if there is none. An earlier broadcast with the same action therefore
        // also counts.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }
}
