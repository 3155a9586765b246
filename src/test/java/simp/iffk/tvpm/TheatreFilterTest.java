/*
 * Tests of the theatre filter on the home screen. The home asks for a theatre with a request for a
 * result; openTheatres starts that TheatreActivity from the request's intent, and the test
 * searches and picks in it. FilterTest.returnResult then hands the outcome back to the home.
 * firstDay renders each first-day film card as text, so the narrowing of films, theatres and times
 * can be compared as strings.
 */
package simp.iffk.tvpm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import simp.iffk.tvpm.entity.Theatre;
import simp.iffk.tvpm.views.activities.MainActivity;
import simp.iffk.tvpm.views.activities.TheatreActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TheatreFilterTest extends AppTestBase {

    /**
     * The four time slots of a theatre row; an empty slot is left out of the text.
     */
    private static final int[] SHOW_TIMES = {R.id.showTime1Text, R.id.showTime2Text, R.id.showTime3Text,
            R.id.showTime4Text};

    /** Each card of the first day as "title: theatre time ...; ...", a hidden theatre title left out. */
    private List<String> firstDay(MainActivity home) {
        // For example "Salt Road: Kanakakunnu Hall 09:30; Pattom Talkies 15:00;". Once a theatre
        // is picked its title row is hidden, which gives "Salt Road: 15:00;".
        List<String> cards = new ArrayList<>();
        for (View card : FilterTest.firstDayCards(home)) {
            StringBuilder s = new StringBuilder(text(card, R.id.filmTitleText)).append(":");
            for (View row : children((ViewGroup) card.findViewById(R.id.theatreShowsLayout))) {
                if (row.findViewById(R.id.theatreTitleLayout).getVisibility() == View.VISIBLE) {
                    s.append(" ").append(text(row, R.id.theatreTitleText));
                }
                for (int id : SHOW_TIMES) {
                    if (!text(row, id).isEmpty()) {
                        s.append(" ").append(text(row, id));
                    }
                }
                s.append(";");
            }
            cards.add(s.toString());
        }
        return cards;
    }

    private List<String> names(TheatreActivity theatres) {
        List<String> names = new ArrayList<>();
        // The search filter posts its result to the main looper, so the looper is idled before the
        // rows are read.
        shadowOf(getMainLooper()).idle();
        for (View row : children((ListView) theatres.findViewById(R.id.theatre_list))) {
            names.add(text(row, R.id.theatreNameText));
        }
        return names;
    }

    /**
     * Set by openTheatres and read by returnResult, so a theatre screen must be opened before its
     * result is returned.
     */
    private IntentForResult request;

    private TheatreActivity openTheatres(MainActivity home) {
        home.findViewById(R.id.theatreButton).performClick();
        request = shadowOf(home).getNextStartedActivityForResult();
        return start(TheatreActivity.class, request.intent);
    }

    private void pickPattom(MainActivity home) {
        TheatreActivity theatres = openTheatres(home);
        // "pa" keeps Pattom Talkies but drops Thampanoor Screen, although that name contains "pa",
        // so the search is not a plain substring match. Clearing the text restores all four
        // theatres.
        assertEquals(Arrays.asList("Thampanoor Screen", "Kanakakunnu Hall", "Pattom Talkies", "East Fort Cinema"),
                names(theatres));
        EditText search = theatres.findViewById(R.id.search_edit_text);
        search.setText("pa");
        assertEquals(Arrays.asList("Pattom Talkies"), names(theatres));
        ListView list = theatres.findViewById(R.id.theatre_list);
        assertEquals("Pattom Talkies", ((Theatre) list.getItemAtPosition(0)).getName());
        search.setText("");
        assertEquals(4, names(theatres).size());
        // Upper-case "PA" must find the same single theatre, which is then clicked at position 0
        // and returned to the home.
        search.setText("PA");
        shadowOf(getMainLooper()).idle();
        list.performItemClick(children(list).get(0), 0, 0);
        FilterTest.returnResult(home, request, theatres);
    }

    @Test
    public void pickedTheatreNarrowsTheHomeToItsFilmsAndTimes() {
        MainActivity home = startHome();
        // Salt Road plays at two theatres; after the pick only its Pattom time is left, and films
        // without a Pattom show are dropped.
        assertEquals("Salt Road: Kanakakunnu Hall 09:30; Pattom Talkies 15:00;", firstDay(home).get(1));
        pickPattom(home);
        assertEquals(Arrays.asList("Salt Road: 15:00;", "A Winter of Letters: 12:15;"), firstDay(home));
    }

    @Test
    public void leavingWithoutAPickClearsTheTheatre() {
        MainActivity home = startHome();
        pickPattom(home);
        TheatreActivity theatres = openTheatres(home);
        // Leaving with back and no pick returns to the home with the filter cleared: all five
        // cards are back, with both theatres.
        theatres.onBackPressed();
        FilterTest.returnResult(home, request, theatres);
        assertEquals(5, firstDay(home).size());
        assertEquals("Salt Road: Kanakakunnu Hall 09:30; Pattom Talkies 15:00;", firstDay(home).get(1));
    }

    @Test
    public void searchingWithNoTheatresFindsNothing() {
        // Started on its own, without the home's intent, the screen has no theatres, so a search
        // finds nothing and does not fail.
        TheatreActivity theatres = start(TheatreActivity.class);
        ((EditText) theatres.findViewById(R.id.search_edit_text)).setText("pa");
        assertEquals(0, names(theatres).size());
    }
}
