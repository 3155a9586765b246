/*
 * Drives the film details screen from the home screen: openFilm finds a film card by title across
 * the pager's attached pages, clicks it and starts the details activity that the click requested.
 * The tests check credits and per-day screening rows against sample data plus added shows, trailer
 * playback through the YouTube screen, parsing of YouTube link forms, and the ride button's link
 * with its fallbacks when the ride app or a store app is missing. Some tests serve altered data,
 * so restoreServer restarts the server with the plain sample after each test.
 */
package simp.iffk.tvpm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import simp.iffk.tvpm.views.activities.FilmDetailsActivity;
import simp.iffk.tvpm.views.activities.MainActivity;
import simp.iffk.tvpm.views.activities.YoutubeActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilmDetailsTest extends AppTestBase {

    @After
    public void restoreServer() {
        startServer(sampleData());
    }

    /** Starts the home, clicks the named film's card and opens the details screen it asks for. */
    static FilmDetailsActivity openFilm(AppTestBase test, final String name) {
        // startHome returns once the pager has an adapter, but its cards may not be laid out yet,
        // so the search below is retried.
        final MainActivity main = test.startHome();
        // A one-element array, because the lambda can only capture effectively final locals and
        // still has to hand the found card out.
        final View[] card = new View[1];
        // The assignment inside the condition keeps the card from the successful try; waitFor
        // idles the main looper between tries and fails after 500 of them.
        waitFor(() -> (card[0] = findCard(main, name)) != null);
        card[0].findViewById(R.id.filmCardView).performClick();
        // startNext asserts that the click started FilmDetailsActivity and builds it from that
        // exact intent, so whatever the card put in the intent reaches the details screen.
        return test.startNext(main, FilmDetailsActivity.class);
    }

    /**
     * Scans only the pages currently attached as pager children, lays out each page's recycler so
     * its rows exist, and returns the first row whose title text equals the name exactly, or null
     * when none does.
     */
    private static View findCard(MainActivity main, String name) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.filmViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            for (View card : children((RecyclerView) pager.getChildAt(i).findViewById(R.id.filmRecyclerView))) {
                if (name.equals(text(card, R.id.filmTitleText))) {
                    return card;
                }
            }
        }
        return null;
    }

    /** The date rows of the details screen, one per festival day that screens the film. */
    static ViewGroup dayRows(Activity details) {
        return (ViewGroup) details.findViewById(R.id.theatreShowsLayout);
    }

    @Test
    public void cardOpensCreditsAndOneRowPerDayWithTheTimesInOrder() {
        // Two more screenings of f1 at t1 with dateIndex 1 are added; with the 18:00 one already
        // in the sample, the first row then holds three times.
        JsonObject data = sampleData();
        data.getAsJsonArray("shows").add(new JsonParser().parse(
                "{\"id\":108,\"filmId\":\"f1\",\"theatreId\":\"t1\",\"time\":\"10:00\",\"dateIndex\":1}"));
        data.getAsJsonArray("shows").add(new JsonParser().parse(
                "{\"id\":109,\"filmId\":\"f1\",\"theatreId\":\"t1\",\"time\":\"14:00\",\"dateIndex\":1}"));
        // Restarted before the home opens, so the app fetches the altered data.
        startServer(data);
        FilmDetailsActivity details = openFilm(this, "The Monsoon Ferry");
        // The credits are read through the decor view, because text() looks the id up anywhere
        // beneath it.
        View root = details.getWindow().getDecorView();
        assertEquals("The Monsoon Ferry", text(root, R.id.title));
        assertEquals("Director : Anjali Varma/India/118 minutes/Malayalam/2030", text(root, R.id.director_title));
        assertEquals("Cast: Ravi Menon, Lakshmi Nair", text(root, R.id.cast));

        ViewGroup rows = dayRows(details);
        // One row per festival day that screens the film, not one per screening.
        assertEquals(2, rows.getChildCount());
        View day1 = rows.getChildAt(0);
        // Date number and weekday are separate views; joined, the first row reads the day of the
        // month followed by the weekday abbreviation.
        assertEquals("06FRI", text(day1, R.id.date) + text(day1, R.id.day));
        assertEquals("Thampanoor Screen", text(day1, R.id.theatreTitleText));
        // three screenings fill slots 1, 2, 3 in time order; slot 4 stays hidden
        assertEquals("10:00 14:00 18:00", text(day1, R.id.showTime1Text) + " "
                + text(day1, R.id.showTime2Text) + " " + text(day1, R.id.showTime3Text));
        assertEquals(View.VISIBLE, day1.findViewById(R.id.showTime3Layout).getVisibility());
        assertEquals(View.GONE, day1.findViewById(R.id.showTime4Layout).getVisibility());
        // The second day has a single screening at another theatre, so only slot 1 is filled and
        // slot 2 is hidden.
        View day2 = rows.getChildAt(1);
        assertEquals("07SAT Pattom Talkies 16:00", text(day2, R.id.date) + text(day2, R.id.day) + " "
                + text(day2, R.id.theatreTitleText) + " " + text(day2, R.id.showTime1Text));
        assertEquals(View.GONE, day2.findViewById(R.id.showTime2Layout).getVisibility());

        // Back finishes the details screen instead of starting another one.
        details.findViewById(R.id.backButton).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void trailerThumbnailPlaysTheVideo() {
        FilmDetailsActivity details = openFilm(this, "The Monsoon Ferry");
        View thumbnail = details.findViewById(R.id.thumbnailLayout);
        // The sample film has a trailer link, so the thumbnail shows, and its click starts
        // YoutubeActivity.
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        thumbnail.performClick();
        YoutubeActivity player = startNext(details, YoutubeActivity.class);
        // The video id extracted from the trailer link is read back as the text of the player
        // view's first child, which is a TextView under the test runner.
        assertEquals("Qm3xT7pLa2c", ((TextView) ((ViewGroup) player.findViewById(R.id.youtubeVideoView)).getChildAt(0)).getText());
        assertFalse(player.isFinishing());
        // An initialization failure finishes the player.
        player.onInitializationFailure(null, null);
        assertTrue(player.isFinishing());
        // Started with no intent, and so with no video id, the player finishes at once.
        assertTrue(start(YoutubeActivity.class).isFinishing());
    }

    @Test
    public void youtubeLinkForms() {
        // Short links, watch?v= links with more query parameters, and embed paths followed by a
        // query all yield the bare id; a URL of any other form yields null.
        assertEquals("abc123", FilmDetailsActivity.extractYTId("https://youtu.be/abc123"));
        assertEquals("abc123", FilmDetailsActivity.extractYTId("http://www.youtube.com/watch?v=abc123&t=10"));
        assertEquals("abc123", FilmDetailsActivity.extractYTId("https://www.youtube.com/embed/abc123?rel=0"));
        assertNull(FilmDetailsActivity.extractYTId("https://festival.example/trailer.mp4"));
    }

    @Test
    public void rideButtonCarriesTheFixAndOpensTheRideAppOrTheStore() {
        Context app = RuntimeEnvironment.getApplication();
        // The location permissions and an enabled GPS provider let the details screen take fixes;
        // until the first fix arrives, the link's pickup fields are empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FilmDetailsActivity details = openFilm(this, "The Monsoon Ferry");
        View button = dayRows(details).getChildAt(0).findViewById(R.id.requestButton);
        // The button's tag holds the ride link, and the message argument prints the whole link if
        // the check fails.
        assertTrue((String) button.getTag(), ((String) button.getTag()).contains("pickup[latitude]=&pickup[longitude]=&"));

        // the first fix rebuilds the rows, so the link carries the pickup point
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(8.5);
        fix.setLongitude(76.9);
        shadowOf(locationManager).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix and lets the rows be rebuilt before
        // they are read again.
        shadowOf(getMainLooper()).idle();
        // The button is looked up again because the rebuild replaces the row views.
        button = dayRows(details).getChildAt(0).findViewById(R.id.requestButton);
        String url = (String) button.getTag();
        assertTrue(url, url.startsWith("uber://?client_id="));
        assertTrue(url, url.contains("&pickup[latitude]=8.5&pickup[longitude]=76.9&"));
        // The dropoff nickname is the first row's theatre name, with its space percent-encoded as
        // %20.
        assertTrue(url, url.contains("&dropoff[latitude]=8.4875&dropoff[longitude]=76.9525&dropoff[nickname]=Thampanoor%20Screen&"));

        PackageInfo rideApp = new PackageInfo();
        rideApp.packageName = "com.ubercab";
        // With the ride app's package installed, a click starts a view of the ride link itself.
        shadowOf(app.getPackageManager()).installPackage(rideApp);
        button.performClick();
        assertEquals(url, shadowOf(details).getNextStartedActivity().getDataString());

        // Once the package is removed, the click opens the app's store page through a market link
        // instead.
        shadowOf(app.getPackageManager()).deletePackage("com.ubercab");
        button.performClick();
        assertEquals("market://details?id=com.ubercab", shadowOf(details).getNextStartedActivity().getDataString());

        // no store app: the market link has no taker, the browser takes the web page
        String web = "http://play.google.com/store/apps/details?id=com.ubercab";
        // Only a browser is registered for the web page and activity checks are turned on, so the
        // market link now resolves to nothing and the click falls back to the web address.
        onlyBrowserTakes(web);
        button.performClick();
        assertEquals(web, shadowOf(details).getNextStartedActivity().getDataString());
    }
}
