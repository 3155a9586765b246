/*
 * Drives the near-to-you screen, reached from the home's floating button, under a shadowed
 * location manager. The tests cover the permission request, the location-settings prompt, the
 * one-minute wait for a fix, and the film and theatre lists built once a fix arrives.
 * openNearToYou checks that the home passes four theatres and then runs the screen. fix() builds a
 * GPS location stamped now, rows() reads one text from each laid-out row of a list, and
 * assertSettingsOffered checks the settings alert and follows its positive button. Each test sets
 * provider state and permissions before opening the screen, and the sample data is restored
 * afterwards.
 */
package simp.iffk.tvpm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import simp.iffk.tvpm.util.Constants;
import simp.iffk.tvpm.views.activities.MainActivity;
import simp.iffk.tvpm.views.activities.NearToYouActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NearToYouTest extends AppTestBase {
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The application and its shadowed location manager are fields so every test can set provider
     * state and permissions before the screen starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locationManager =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    @After
    public void restoreServer() {
        startServer(sampleData());
    }

    /** Opens the home, waits for its day tabs, and follows its floating button for the shown day. */
    private NearToYouActivity openNearToYou() {
        MainActivity main = startHome();
        main.findViewById(R.id.nearToYouFab).performClick();
        // peek leaves the intent queued, so startNext can still run it after its theatre list is
        // checked.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(4, intent.getParcelableArrayListExtra(Constants.INTENT_EXTRA_THEATRE_LIST).size());
        return startNext(main, NearToYouActivity.class);
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The texts of the given view in each laid-out row of the list. */
    private static List<String> rows(View root, int listId, int textId) {
        List<String> texts = new ArrayList<>();
        for (View row : children((RecyclerView) root.findViewById(listId))) {
            texts.add(text(row, textId));
        }
        return texts;
    }

    @Test
    public void firstFixListsTheDaysShowsEarliestFirstAndTheatresNearestFirst() {
        JsonObject data = sampleData();
        // Adds a sixth first-day show whose time is TBA; its film, Kite Season, must sort after
        // every timed show.
        data.getAsJsonArray("shows").add(new JsonParser().parse("{'id':108,'filmId':'f5','theatreId':'t2','time':'TBA','dateIndex':1}"));
        startServer(data);
        // GPS is on before the screen opens, so the screen asks for the two location permissions
        // instead of offering settings.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NearToYouActivity near = openNearToYou();
        ShadowActivity.PermissionsRequest request = shadowOf(near).getLastRequestedPermission();
        assertArrayEquals(LOCATION_PERMISSIONS, request.requestedPermissions);

        // The grant is made on the app, then the screen's callback is called with the request's
        // own code so it sees both permissions granted.
        shadowOf(app).grantPermissions(LOCATION_PERMISSIONS);
        near.onRequestPermissionsResult(request.requestCode, LOCATION_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        locationManager.simulateLocation(fix(8.535, 76.94));
        // 200 ms of looper time lets the work posted by the location update run before the lists
        // are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));

        View pager = near.findViewById(R.id.viewpagerMovieTheaters);
        // The first day (tab 0), earliest show first: 09:30, 10:00, 12:15, 18:00, 23:59, a time not set last.
        assertEquals(Arrays.asList("Salt Road", "Coconut Telegraph", "A Winter of Letters", "The Monsoon Ferry",
                "Night Market", "Kite Season"), rows(pager, R.id.filmRecyclerView, R.id.filmTitleText));
        // Theatres are ordered nearest to the fix first.
        assertEquals(Arrays.asList("Pattom Talkies", "Kanakakunnu Hall", "Thampanoor Screen", "East Fort Cinema"),
                rows(pager, R.id.theatreRecyclerView, R.id.theatreTitleText));
        // Distances are shown with one decimal and a km suffix, rising down the list in the same
        // order as the names.
        assertEquals(Arrays.asList("1.2 km", "3.4 km", "5.4 km", "5.8 km"),
                rows(pager, R.id.theatreRecyclerView, R.id.theatreDistanceText));

        RecyclerView theatres = (RecyclerView) pager.findViewById(R.id.theatreRecyclerView);
        // The directions button of the nearest theatre opens a navigation view intent to that
        // theatre's coordinates.
        theatres.getChildAt(0).findViewById(R.id.layoutDirection).performClick();
        Intent directions = shadowOf(near).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("google.navigation:q=8.5241,76.9420", directions.getDataString());

        // Installing a package with that name makes the request button open the ride app's link.
        // The link carries the fix as pickup and the theatre as drop-off, with the theatre name
        // URL-encoded.
        PackageInfo ride = new PackageInfo();
        ride.packageName = "com.ubercab";
        shadowOf(app.getPackageManager()).installPackage(ride);
        theatres.getChildAt(0).findViewById(R.id.requestButton).performClick();
        String link = shadowOf(near).getNextStartedActivity().getDataString();
        assertTrue(link, link.startsWith("uber://") && link.contains("pickup[latitude]=8.535&")
                && link.contains("dropoff[latitude]=8.5241&") && link.contains("dropoff[nickname]=Pattom%20Talkies"));

        // no maps app: the browser takes the map page
        String web = "http://maps.google.com/maps?daddr=8.5241,76.9420";
        // After this setup the same directions click must produce the web map address instead of
        // the navigation one.
        onlyBrowserTakes(web);
        theatres.getChildAt(0).findViewById(R.id.layoutDirection).performClick();
        assertEquals(web, shadowOf(near).getNextStartedActivity().getDataString());
    }

    @Test
    public void locationOffOrPermissionDeniedOffersTheLocationSettings() {
        // Both providers are off while permissions are already granted, so the screen must not ask
        // for permissions and must go straight to the settings prompt.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app).grantPermissions(LOCATION_PERMISSIONS);
        NearToYouActivity near = openNearToYou();
        assertNull(shadowOf(near).getLastRequestedPermission());
        Intent settings = assertSettingsOffered(near);
        // back from the settings with location on but no fix: the wait ends after a minute
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Coming back from the settings arrives as a cancelled result; with GPS now on, the screen
        // waits for a fix behind a dialog.
        shadowOf(near).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // 61 seconds passes the one-minute limit, so the waiting dialog must be gone although no
        // fix came.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(waiting.isShowing());
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        // With the permissions now denied, opening the screen asks for them again, and the denial
        // must also lead to the settings prompt.
        shadowOf(app).denyPermissions(LOCATION_PERMISSIONS);
        near = openNearToYou();
        ShadowActivity.PermissionsRequest request = shadowOf(near).getLastRequestedPermission();
        assertArrayEquals(LOCATION_PERMISSIONS, request.requestedPermissions);
        near.onRequestPermissionsResult(request.requestCode, LOCATION_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertSettingsOffered(near);
    }

    private Intent assertSettingsOffered(NearToYouActivity near) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // A progress dialog still showing would mean the screen kept waiting instead of
            // offering the settings.
            assertFalse("still loading", shown instanceof ProgressDialog && shown.isShowing());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Location services not enabled", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled after the click so any work the button posted runs before the
        // started intent is read.
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(near).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        return settings;
    }

    @Test
    public void withNoFixTheRefreshButtonShowsAfterAMinuteAndListensAgain() {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(LOCATION_PERMISSIONS);
        NearToYouActivity near = openNearToYou();
        View refresh = near.findViewById(R.id.clickToRefreshButton);
        // 59 seconds and then 1 more bracket the one-minute mark: the refresh button is still gone
        // just before it and visible at it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(View.GONE, refresh.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // Refresh hides the button and listens again, so a fix arriving afterwards fills the
        // theatre list with all four theatres.
        refresh.performClick();
        assertEquals(View.GONE, refresh.getVisibility());
        locationManager.simulateLocation(fix(8.535, 76.94));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(4, rows(near.findViewById(R.id.viewpagerMovieTheaters), R.id.theatreRecyclerView,
                R.id.theatreTitleText).size());
    }
}
