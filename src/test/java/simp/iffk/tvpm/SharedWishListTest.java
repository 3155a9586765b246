/*
 * Robolectric tests of the leaderboard of shared wish lists and of a single shared list, run
 * against the festival server that startServer fills with todayData. seedOtherUsers writes the
 * other users straight to the server over HTTP before the home screen opens. leaderboard() walks
 * from the home through the wish list to the leaderboard and waits for its rows, and open() clicks
 * one of those rows and waits for that user's films. row() turns a leaderboard row into "name
 * films upvotes downvotes", so that order and counts can be checked as plain strings. After each
 * test the server is restarted with sampleData, because these tests replace its data or stop it.
 */
package simp.iffk.tvpm;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import simp.iffk.tvpm.views.activities.MainActivity;
import simp.iffk.tvpm.views.activities.SharedUsersActivity;
import simp.iffk.tvpm.views.activities.SharedWishListActivity;
import simp.iffk.tvpm.views.activities.WishListActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static simp.iffk.tvpm.WishListTest.http;
import static simp.iffk.tvpm.WishListTest.rows;
import static simp.iffk.tvpm.WishListTest.titles;

public class SharedWishListTest extends AppTestBase {
    /**
     * Ids of the two other users, built from this device's id so that each run gets its own users.
     */
    private String anu;
    private String bala;
    private MainActivity home;

    /** Two other devices share their lists (Anu's has past films); a third likes Bala's. */
    @Before
    public void seedOtherUsers() throws Exception {
        // The server must be up before any http call below. The home screen opens last, so it
        // loads with these users already on the server.
        startServer(WishListTest.todayData());
        anu = deviceId + "-anu";
        bala = deviceId + "-bala";
        share(anu, "Anu", "f1", "f2", "f6");
        share(bala, "Bala", "f4");
        // A third device upvotes Bala's list (vote 1). This is the upvote in the "Bala 1 1 0" row
        // that the tests expect first on the leaderboard.
        http("PUT", "wishlist/" + deviceId + "-voter", "{\"wishlistId\":\"" + bala + "\",\"vote\":1}");
        home = WishListTest.home(this);
    }

    @After
    public void restoreServer() {
        // seedOtherUsers replaced the data with todayData and some tests stop the server, so the
        // sample festival is served again for the tests that follow.
        startServer(sampleData());
    }

    /**
     * Creates the user, favourites each film with one PUT per id, and only then sets the display
     * name and shared flag 1.
     */
    private static void share(String device, String name, String... filmIds) throws Exception {
        http("POST", "users/" + device, null);
        for (String filmId : filmIds) {
            http("PUT", "favorite/" + device + "/", "{\"filmId\":\"" + filmId + "\",\"favorite\":true}");
        }
        http("PUT", "users/" + device, "{\"name\":\"" + name + "\",\"shared\":1}");
    }

    private SharedUsersActivity leaderboard() {
        // The wish list must finish itself when the leaderboard button is clicked; the leaderboard
        // is then built from the intent it started. The rows load asynchronously, so it waits
        // until at least one is laid out.
        WishListActivity list = WishListTest.openWishList(this, home);
        list.findViewById(R.id.leaderboardButton).performClick();
        assertTrue(list.isFinishing());
        final SharedUsersActivity users = startNext(list, SharedUsersActivity.class);
        waitFor(() -> rows(root(users), R.id.wishlist_names).size() > 0);
        return users;
    }

    /**
     * row is a position in the current leaderboard order: with the seeded data, 0 is Bala and 1 is
     * Anu. The wait needs both the film list view and at least one laid-out film.
     */
    private SharedWishListActivity open(SharedUsersActivity users, int row) {
        rows(root(users), R.id.wishlist_names).get(row).findViewById(R.id.wishlistNamesCardView).performClick();
        final SharedWishListActivity shared = startNext(users, SharedWishListActivity.class);
        waitFor(() -> shared.findViewById(R.id.filmRecyclerView) != null
                && rows(root(shared), R.id.filmRecyclerView).size() > 0);
        return shared;
    }

    private static View root(Activity activity) {
        // The decor view holds the whole window, so rows() can find a list anywhere on the screen.
        return activity.getWindow().getDecorView();
    }

    /**
     * For example, Anu with three films and no votes reads "Anu 3 0 0".
     */
    private static String row(View row) {
        return text(row, R.id.wishlistNameText) + " " + text(row, R.id.moviesCount) + " "
                + text(row, R.id.upvotesCount) + " " + text(row, R.id.downvotesCount);
    }

    private static int shown(Activity activity, int id) {
        // Gives VISIBLE, INVISIBLE or GONE; a missing id fails with a NullPointerException.
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void leaderboardListsSearchesAndGoesBack() {
        SharedUsersActivity users = leaderboard();
        List<View> rows = rows(root(users), R.id.wishlist_names);
        assertEquals("Bala 1 1 0", row(rows.get(0)));
        assertEquals("Anu 3 0 0", row(rows.get(1)));
        // Anu's row shows a collage for three films: it has a third image slot but no fourth.
        View collage = ((ViewGroup) rows.get(1).findViewById(R.id.wishlistMovieImageViewLayout)).getChildAt(0);
        assertNotNull(collage.findViewById(R.id.imageView3));
        assertNull(collage.findViewById(R.id.imageView4));

        users.findViewById(R.id.searchButton).performClick();
        assertEquals(View.VISIBLE, shown(users, R.id.editTextSearch));
        ((EditText) users.findViewById(R.id.editTextSearch)).setText("aN");
        rows = rows(root(users), R.id.wishlist_names);
        assertEquals(1, rows.size());
        assertEquals("Anu 3 0 0", row(rows.get(0)));
        // After the filter rebinds the row, its image layout still holds a single collage and no
        // duplicate.
        assertEquals(1, ((ViewGroup) rows.get(0).findViewById(R.id.wishlistMovieImageViewLayout)).getChildCount());
        // The first back press only closes the search and brings both rows back. The second
        // finishes the leaderboard and starts the wish list, which carries the four festival dates
        // in DATE_LIST.
        users.findViewById(R.id.backButton).performClick();
        assertEquals(View.GONE, shown(users, R.id.editTextSearch));
        assertEquals(2, rows(root(users), R.id.wishlist_names).size());
        users.findViewById(R.id.backButton).performClick();
        assertTrue(users.isFinishing());
        Intent back = shadowOf(users).getNextStartedActivity();
        assertEquals(WishListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(4, back.getParcelableArrayListExtra("DATE_LIST").size());
    }

    @Test
    public void sharedWishListShowsFilmsAndTakesVotes() throws Exception {
        SharedUsersActivity users = leaderboard();
        final SharedWishListActivity shared = open(users, 1);
        // The Quiet Well's first screening today is gone, its second still ahead
        assertEquals(Arrays.asList("Salt Road", "The Quiet Well", "The Monsoon Ferry"), titles(root(shared)));
        List<View> films = rows(root(shared), R.id.filmRecyclerView);
        // Upcoming cards are fully opaque and keep the wish-list toggle. The past card is dimmed
        // to half alpha, loses the toggle and shows the expired badge.
        for (View upcoming : films.subList(0, 2)) {
            assertEquals(1f, upcoming.findViewById(R.id.filmCardView).getAlpha(), 0);
            assertEquals(View.VISIBLE, upcoming.findViewById(R.id.imageButtonWishlist).getVisibility());
        }
        View past = films.get(2);
        assertEquals(0.5f, past.findViewById(R.id.filmCardView).getAlpha(), 0);
        assertEquals(View.GONE, past.findViewById(R.id.imageButtonWishlist).getVisibility());
        assertEquals(View.VISIBLE, past.findViewById(R.id.badgeExpired).getVisibility());

        // Toggling a film on someone else's list adds it to this device's own list (f2 only). The
        // home's first-day card shows the same selected icon, so both screens read one stored
        // list.
        WishListTest.toggle(root(shared), "Salt Road").performClick();
        assertEquals("{\"filmIds\":[\"f2\"]}", WishListTest.stored());
        assertEquals(R.drawable.watchlist_sel, WishListTest.icon(WishListTest.toggle(root(shared), "Salt Road")));
        assertEquals(R.drawable.watchlist_sel, WishListTest.icon(WishListTest.toggle(WishListTest.day(home, 0), "Salt Road")));

        // This device's vote on Anu's list.
        String status = "wishlist/" + deviceId + "/status/" + anu;
        // Each step is {button clicked, button that must replace it, vote the server must then
        // hold}. Dislike stores 2, clicking the selected dislike clears the vote to 0, and like
        // stores 1.
        int[][] steps = {{R.id.dislikeButton, R.id.dislikeButtonSel, 2}, {R.id.dislikeButtonSel, R.id.likeButton, 0},
                {R.id.likeButton, R.id.likeButtonSel, 1}};
        for (final int[] step : steps) {
            shared.findViewById(step[0]).performClick();
            // The vote goes to the server asynchronously, so the test waits for the buttons to
            // swap before it reads the server.
            waitFor(() -> shown(shared, step[1]) == View.VISIBLE && shown(shared, step[0]) == View.GONE);
            assertEquals("{\"data\":{\"vote\":" + step[2] + "}}", http("GET", status, null));
        }
        assertEquals(View.VISIBLE, shown(shared, R.id.dislikeButton));

        shared.findViewById(R.id.backButton).performClick();
        // A back press after voting returns RESULT_OK. The test hands that result to the
        // leaderboard itself, which then reloads: Anu, with one upvote, is now expected above
        // Bala.
        assertEquals(Activity.RESULT_OK, shadowOf(shared).getResultCode());
        shadowOf(users).receiveResult(shared.getIntent(), Activity.RESULT_OK, shadowOf(shared).getResultIntent());
        waitFor(() -> row(rows(root(users), R.id.wishlist_names).get(0)).equals("Anu 3 1 0"));
        assertEquals("Bala 1 1 0", row(rows(root(users), R.id.wishlist_names).get(1)));
    }

    @Test
    public void aRefusedVoteChangesNothing() {
        // Row 0 is Bala's list. The server is stopped only after the list has loaded, so only the
        // vote request fails.
        SharedWishListActivity shared = open(leaderboard(), 0);
        startServer(null);
        shared.findViewById(R.id.likeButton).performClick();
        // Nothing visible changes on failure, so the test runs the main looper for about 200 ms to
        // let any answer arrive before it checks.
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, shown(shared, R.id.likeButton));
        assertEquals(View.GONE, shown(shared, R.id.likeButtonSel));
        shared.findViewById(R.id.backButton).performClick();
        // No vote took effect, so leaving gives RESULT_CANCELED and the leaderboard has nothing to
        // reload.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shared).getResultCode());
    }

    @Test
    public void aFailedLeaderboardShowsNoResultsAndStopsLoading() {
        // With the server stopped, the leaderboard must end in its no-results view with the
        // loading dialog closed. A search over the empty list then finds no rows and does not
        // fail.
        startServer(null);
        final SharedUsersActivity users = start(SharedUsersActivity.class);
        waitFor(() -> shown(users, R.id.relativeLayoutNotResult) == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        users.findViewById(R.id.searchButton).performClick();
        ((EditText) users.findViewById(R.id.editTextSearch)).setText("a");
        assertEquals(0, rows(root(users), R.id.wishlist_names).size());
    }

    @Test
    public void filmsThatArriveWhileTheListIsStoppedShowOnReturn() {
        SharedUsersActivity users = leaderboard();
        rows(root(users), R.id.wishlist_names).get(1).findViewById(R.id.wishlistNamesCardView).performClick();
        ActivityController<SharedWishListActivity> controller;
        // the stand-in answers only once the screen has stopped
        synchronized (server) {
            controller = Robolectric.buildActivity(SharedWishListActivity.class,
                    shadowOf(users).getNextStartedActivity()).setup().pause().stop();
        }
        final SharedWishListActivity shared = controller.get();
        // The list view exists once setup is done; the films it received while stopped must be
        // laid out on start and resume. These are Anu's three films.
        waitFor(() -> shared.findViewById(R.id.filmRecyclerView) != null);
        controller.start().resume();
        assertEquals(3, rows(root(shared), R.id.filmRecyclerView).size());
        // Destroying the controller ends the activity this test built itself.
        controller.pause().stop().destroy();
    }
}
