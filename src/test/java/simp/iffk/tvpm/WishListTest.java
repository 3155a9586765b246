/*
 * Robolectric tests of the device's own wish list and of the server calls behind it, plus static
 * helpers that SharedWishListTest reuses. The helpers talk to the server over raw HTTP, build
 * dated variants of the sample festival (pastData, todayData), find cards and their wish-list
 * toggles in laid-out RecyclerViews, and read the list stored in shared preferences. Tests toggle
 * films on the home or wish-list screen, then compare icons, the stored JSON and what the server
 * holds. Some steps reach the server asynchronously, so checks on the server run through waitFor.
 * After each test the server is restarted with sampleData.
 */
package simp.iffk.tvpm;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import simp.iffk.tvpm.dto.WishListDto;
import simp.iffk.tvpm.retrofit.HttpListener;
import simp.iffk.tvpm.retrofit.IFFKService;
import simp.iffk.tvpm.retrofit.model.request.FavoriteBody;
import simp.iffk.tvpm.retrofit.model.request.WishlistVoteBody;
import simp.iffk.tvpm.retrofit.model.response.UserModel;
import simp.iffk.tvpm.views.activities.MainActivity;
import simp.iffk.tvpm.views.activities.MenuActivity;
import simp.iffk.tvpm.views.activities.WishListActivity;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WishListTest extends AppTestBase {

    @After
    public void restoreServer() {
        startServer(sampleData());
    }

    /** Talks to the stand-in over HTTP, as another device would or to read what it stored. */
    static String http(String method, String path, String body) throws IOException {
        // The path is appended straight to the iffk.api.url property, so that URL must end with a
        // slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("iffk.api.url") + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes next() return the whole body. An error status makes
        // getInputStream throw an IOException, and an empty body makes next() throw.
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return scanner.next();
        }
    }

    /** The sample festival with days 1 and 2 two and three days ago, days 3 and 4 still ahead. */
    static JsonObject pastData() {
        JsonObject data = sampleData();
        JsonArray dates = data.getAsJsonArray("dates");
        // Day offsets from now, in days of 86400000 ms. For example -3 gives the date three days
        // before the run, written as dd-MM-yyyy. The sample must have at least four dates.
        int[] offsets = {-3, -2, 2, 3};
        for (int i = 0; i < 4; i++) {
            dates.get(i).getAsJsonObject().addProperty("date", new SimpleDateFormat("dd-MM-yyyy")
                    .format(new Date(System.currentTimeMillis() + offsets[i] * 86400000L)));
        }
        return data;
    }

    /**
     * pastData with day 2 today, The Quiet Well there at 00:00, gone, and at 23:59, still ahead,
     * The Monsoon Ferry's show of that day moved to day 1, and a day-4 show whose time is not set yet.
     */
    static JsonObject todayData() {
        JsonObject data = pastData();
        // Index 1 is day 2.
        data.getAsJsonArray("dates").get(1).getAsJsonObject().addProperty("date",
                new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        for (JsonElement element : data.getAsJsonArray("shows")) {
            JsonObject show = element.getAsJsonObject();
            int id = show.get("id").getAsInt();
            // Show 202 at 00:00 has already passed and show 203 at 23:59 is still ahead; show 204
            // gets dateIndex 1.
            if (id == 202 || id == 203) {
                show.addProperty("time", id == 202 ? "00:00" : "23:59");
            } else if (id == 204) {
                show.addProperty("dateIndex", 1);
            }
        }
        // Gson's JsonParser.parse reads leniently, which is what allows the single-quoted JSON
        // here.
        data.getAsJsonArray("shows").add(new JsonParser().parse("{'id':401,'filmId':'f5','theatreId':'t1','time':'TBA','dateIndex':4}"));
        return data;
    }

    static IFFKApp app() {
        return (IFFKApp) RuntimeEnvironment.getApplication();
    }

    static String stored() {
        // The raw JSON stored under WISHLIST_FILM_IDS, for example {"filmIds":["f1"]}.
        return app().getSharedPreferencesDB().get("WISHLIST_FILM_IDS");
    }

    static MainActivity home(AppTestBase test) {
        final MainActivity home = test.startHome();
        // Waits until at least two day pages exist and the user is stored, so that toggles and the
        // wish list have a device user to work with.
        waitFor(() -> home.getSupportFragmentManager().getFragments().size() >= 2 && app().getStoredUser() != null);
        return home;
    }

    /** The home's page of that day (0 for the first). */
    static View day(MainActivity home, int day) {
        // Assumes the fragment manager lists the day pages in day order.
        return home.getSupportFragmentManager().getFragments().get(day).getView();
    }

    static WishListActivity openWishList(AppTestBase test, MainActivity home) {
        home.findViewById(R.id.menuButton).performClick();
        MenuActivity menu = test.startNext(home, MenuActivity.class);
        menu.findViewById(R.id.wishlistBtn).performClick();
        // The menu's result is delivered to the home by hand; the home then starts the wish list,
        // and idling lets it bind its cards.
        shadowOf(home).receiveResult(new Intent(home, MenuActivity.class), RESULT_OK, shadowOf(menu).getResultIntent());
        WishListActivity list = test.startNext(home, WishListActivity.class);
        shadowOf(getMainLooper()).idle();
        return list;
    }

    /** The laid-out rows of the list under root, less those on their way out. */
    static List<View> rows(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (View row : children(list)) {
            // Views still being animated out have NO_POSITION and are skipped, so a removed card
            // is not counted.
            if (list.getChildAdapterPosition(row) != RecyclerView.NO_POSITION) {
                rows.add(row);
            }
        }
        return rows;
    }

    static List<String> titles(View root) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(root, R.id.filmRecyclerView)) {
            titles.add(text(row, R.id.filmTitleText));
        }
        return titles;
    }

    static ImageButton toggle(View root, String title) {
        // Returns the first card with that exact title, or fails with an AssertionError.
        for (View row : rows(root, R.id.filmRecyclerView)) {
            if (text(row, R.id.filmTitleText).equals(title)) {
                return row.findViewById(R.id.imageButtonWishlist);
            }
        }
        throw new AssertionError("no card " + title);
    }

    static int icon(ImageButton toggle) {
        // The resource the drawable came from, compared against watchlist_sel or watchlist_nrml.
        return shadowOf(toggle.getDrawable()).getCreatedFromResId();
    }

    /** The text of the showing alert dialog, or null. */
    static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        // Assumes the message is the first child of the dialog's custom view and that it is a
        // TextView.
        TextView view = (TextView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        return view.getText().toString();
    }

    @Test
    public void toggleOnHomeCardAddsAndRemovesTheFilm() throws Exception {
        MainActivity home = home(this);
        // The same film on two day pages shares one state: selecting it on day 0 marks it on day 1
        // too. The local list changes at once, but the server copy is checked through waitFor.
        toggle(day(home, 0), "The Monsoon Ferry").performClick();
        assertEquals(R.drawable.watchlist_sel, icon(toggle(day(home, 0), "The Monsoon Ferry")));
        assertEquals(R.drawable.watchlist_sel, icon(toggle(day(home, 1), "The Monsoon Ferry")));
        assertEquals(R.drawable.watchlist_nrml, icon(toggle(day(home, 1), "A Winter of Letters")));
        assertEquals("{\"filmIds\":[\"f1\"]}", stored());
        waitFor(() -> http("GET", "favorite/" + deviceId + "/", null).equals("{\"data\":[\"f1\"]}"));

        toggle(day(home, 1), "The Monsoon Ferry").performClick();
        assertEquals(R.drawable.watchlist_nrml, icon(toggle(day(home, 0), "The Monsoon Ferry")));
        assertEquals("{\"filmIds\":[]}", stored());
        waitFor(() -> http("GET", "favorite/" + deviceId + "/", null).equals("{\"data\":[]}"));
    }

    @Test
    public void aSixteenthFilmIsRefusedButRemovingStillWorks() {
        MainActivity home = home(this);
        WishListDto wishList = new WishListDto();
        // Preloads fifteen ids, the limit, including f2 (Salt Road).
        wishList.setFilmIds(new ArrayList<>(Arrays.asList("f2", "x2", "x3", "x4", "x5", "x6", "x7", "x8", "x9", "x10",
                "x11", "x12", "x13", "x14", "x15")));
        app().getSharedPreferencesDB().putComplex("WISHLIST_FILM_IDS", wishList);
        toggle(day(home, 0), "The Monsoon Ferry").performClick();
        assertEquals("Maximum of 15 movies can only be added in wish list!", ShadowToast.getTextOfLatestToast());
        assertFalse(stored().contains("f1"));
        assertEquals(R.drawable.watchlist_nrml, icon(toggle(day(home, 0), "The Monsoon Ferry")));

        // Removing Salt Road frees a slot, so The Monsoon Ferry (f1) can then be added.
        toggle(day(home, 0), "Salt Road").performClick();
        toggle(day(home, 0), "The Monsoon Ferry").performClick();
        assertFalse(stored().contains("f2"));
        assertTrue(stored().contains("f1"));
    }

    @Test
    public void myWishListSharesEditsAndUnshares() throws Exception {
        MainActivity home = home(this);
        toggle(day(home, 0), "The Monsoon Ferry").performClick();
        toggle(day(home, 0), "A Winter of Letters").performClick();
        waitFor(() -> http("GET", "favorite/" + deviceId + "/", null).contains("f3"));
        WishListActivity list = openWishList(this, home);
        assertEquals(Arrays.asList("A Winter of Letters", "The Monsoon Ferry"), titles(list.getWindow().getDecorView()));
        // Removing a film on the wish-list screen drops its card at once and rewrites the stored
        // list.
        toggle(list.getWindow().getDecorView(), "A Winter of Letters").performClick();
        assertEquals(Arrays.asList("The Monsoon Ferry"), titles(list.getWindow().getDecorView()));
        assertEquals("{\"filmIds\":[\"f1\"]}", stored());

        View nameLayout = list.findViewById(R.id.wishlistNameLayout);
        list.findViewById(R.id.shareButton).performClick();
        assertEquals(View.VISIBLE, nameLayout.getVisibility());
        // An empty name must not share. Nothing appears to wait for, so the looper is run for
        // about 200 ms before checking that no alert showed.
        list.findViewById(R.id.tickButton).performClick();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertNull(alertText());
        ((EditText) list.findViewById(R.id.wishlistNameEditText)).setText(" Anu picks ");
        list.findViewById(R.id.tickButton).performClick();
        waitFor(() -> alertText() != null);
        assertEquals("Your wish list is shared: others can now see it and vote on it.", alertText());
        assertEquals(View.GONE, list.findViewById(R.id.shareButton).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.unshareButton).getVisibility());
        assertTrue(http("GET", "users/" + deviceId, null).contains("\"name\":\"Anu picks\",\"shared\":1"));
        // The name field hides after the looper runs 500 ms, and the edit button shows it again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, nameLayout.getVisibility());
        list.findViewById(R.id.editButton).performClick();
        assertEquals(View.VISIBLE, nameLayout.getVisibility());

        // A fresh wish-list screen must read the shared state and name back from the server.
        final WishListActivity again = start(WishListActivity.class, list.getIntent());
        waitFor(() -> again.findViewById(R.id.unshareButton).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.editButton).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.shareButton).getVisibility());
        assertEquals("Anu picks", ((EditText) again.findViewById(R.id.wishlistNameEditText)).getText().toString());
        again.findViewById(R.id.unshareButton).performClick();
        waitFor(() -> again.findViewById(R.id.shareButton).getVisibility() == View.VISIBLE);
        assertEquals("Your wish list is no longer shared.", alertText());
        assertEquals(View.GONE, again.findViewById(R.id.editButton).getVisibility());
        assertTrue(http("GET", "users/" + deviceId, null).contains("\"shared\":0"));
    }

    @Test
    public void aWishListOfPastFilmsShowsNothingAndCannotBeShared() throws Exception {
        // With pastData, The Quiet Well's day 2 lies two days back. The list then shows its empty
        // view, and sharing is refused with a toast while the server keeps shared 0.
        startServer(pastData());
        MainActivity home = home(this);
        toggle(day(home, 1), "The Quiet Well").performClick();
        WishListActivity list = openWishList(this, home);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
        list.findViewById(R.id.shareButton).performClick();
        ((EditText) list.findViewById(R.id.wishlistNameEditText)).setText("Anu");
        list.findViewById(R.id.tickButton).performClick();
        assertEquals(list.getString(R.string.empty_wishlist_error), ShadowToast.getTextOfLatestToast());
        assertTrue(http("GET", "users/" + deviceId, null).contains("\"shared\":0"));
    }

    @Test
    public void aFilmWithAScreeningLaterTodayStaysOnTheWishList() {
        // The Quiet Well's 23:59 screening today is still ahead, so the film stays on the list.
        startServer(todayData());
        MainActivity home = home(this);
        toggle(day(home, 1), "The Quiet Well").performClick();
        WishListActivity list = openWishList(this, home);
        assertEquals(Arrays.asList("The Quiet Well"), titles(list.getWindow().getDecorView()));
    }

    @Test
    public void everyServerCallReportsAnErrorAnswerAsAFailure() throws Exception {
        // With the server stopped, the test binds its own server on the API port, and it answers
        // every request with status 500.
        startServer(null);
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(System.getProperty("iffk.api.url")).getPort()), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        final List<String> failures = new ArrayList<>();
        HttpListener listener = new HttpListener() {
            @Override
            public void onData(Object data) {
            }

            @Override
            public void onFailure(String message) {
                failures.add(message);
            }
        };
        try {
            // Nine calls. Each must report through onFailure, so the wait for nine failures only
            // ends if none of them treats the error as data.
            IFFKService.getFavoritesForDeviceId(listener, deviceId);
            IFFKService.updateFavorite(listener, deviceId, new FavoriteBody());
            IFFKService.getAllUsers(listener);
            IFFKService.createUser(listener, deviceId);
            IFFKService.getUser(listener, deviceId);
            IFFKService.getUserDetails(listener, deviceId);
            IFFKService.getWishlistStatus(listener, deviceId, deviceId);
            IFFKService.updateUser(listener, deviceId, new UserModel());
            IFFKService.voteWishlist(listener, deviceId, new WishlistVoteBody());
            waitFor(() -> failures.size() == 9);
        } finally {
            // Frees the port so that restoreServer can start the server again.
            failing.stop(0);
        }
    }
}
