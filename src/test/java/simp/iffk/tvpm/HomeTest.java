/*
 * Drives the schedule home screen against the server data and reads what it shows back as plain
 * strings. tabs() turns the date tab strip into "day date" entries. cards() turns each laid-out
 * film card into its title, its details line and the visible texts of each theatre row. page()
 * finds a day's fragment view through the pager adapter and gives null until that page exists.
 * home() starts the screen and waits for the first day page, and restoreServer puts the sample
 * data back after each test because one test replaces it.
 */
package simp.iffk.tvpm;

import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import simp.iffk.tvpm.dto.IFFKShow;
import simp.iffk.tvpm.util.SharedPreferencesDB;
import simp.iffk.tvpm.views.activities.MainActivity;
import simp.iffk.tvpm.views.adapters.DateFragmentPagerAdapter;

import static org.junit.Assert.assertEquals;

public class HomeTest extends AppTestBase {

    /**
     * Expected card texts in the cards() format: title, details line, then one "|" segment per
     * theatre row holding its visible texts. SALT covers a film at two theatres, and COCONUT
     * covers one theatre with two times.
     */
    private static final String FERRY = "The Monsoon Ferry | Director : Anjali Varma/India/118 minutes/Malayalam/2030 | Thampanoor Screen 18:00";
    private static final String SALT = "Salt Road | Director : Lucia Ferrer/Spain/104 minutes/Spanish/2029 | Kanakakunnu Hall 09:30 | Pattom Talkies 15:00";
    private static final String LETTERS = "A Winter of Letters | Director : Claire Dumont/France/97 minutes/French/2030 | Pattom Talkies 12:15";
    private static final String MARKET = "Night Market | Director : Park Min-ho/South Korea/126 minutes/Korean/2029 | East Fort Cinema 23:59";
    private static final String COCONUT = "Coconut Telegraph | Director : Sreeja Pillai/India/131 minutes/Malayalam/2030 | Thampanoor Screen 10:00 14:30";

    @After
    public void restoreServer() {
        // Resets the server to the sample data so a test that changed the shows cannot leak into
        // the next one.
        startServer(sampleData());
    }

    /** The view of the day page at that tab, or null while it is not made. */
    static View page(MainActivity home, int tab) {
        // The adapter can be null before the pager is set up, and the adapter only knows fragments
        // it has registered, so either step gives null instead of throwing; waitFor polls on that
        // null.
        DateFragmentPagerAdapter adapter = (DateFragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.filmViewPager)).getAdapter();
        Fragment page = adapter == null ? null : adapter.getRegisteredFragment(tab);
        return page == null ? null : page.getView();
    }

    /** Each tab as "day date", e.g. "Fri 06". */
    static List<String> tabs(TabLayout tabLayout) {
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // getTabAt is not null-checked because i stays below getTabCount; each tab must carry
            // a custom view holding day and date texts.
            View tab = tabLayout.getTabAt(i).getCustomView();
            tabs.add(text(tab, R.id.day) + " " + text(tab, R.id.date));
        }
        return tabs;
    }

    /** Each card of the list as "title | details | theatre time time | ...", laid out on a tall screen. */
    static List<String> cards(RecyclerView list) {
        List<String> cards = new ArrayList<>();
        // Only the list's current child views are read, which is why every card must fit on the
        // screen for the comparison to see them all.
        for (View card : children(list)) {
            StringBuilder text = new StringBuilder(text(card, R.id.filmTitleText))
                    .append(" | ").append(text(card, R.id.filmMiscellaneousText));
            ViewGroup rows = (ViewGroup) card.findViewById(R.id.theatreShowsLayout);
            for (int r = 0; r < rows.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) rows.getChildAt(r);
                // Each theatre row opens its own " |" segment, so a row whose texts are all hidden
                // still leaves a bare bar.
                text.append(" |");
                for (int i = 0; i < row.getChildCount(); i++) {
                    // Hidden children are skipped. Every visible child, the theatre name as well
                    // as each time, is cast to a group whose first child is the text, e.g.
                    // COCONUT's row yields " Thampanoor Screen 10:00 14:30".
                    if (row.getChildAt(i).getVisibility() == View.VISIBLE) {
                        text.append(' ').append(((TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(0)).getText());
                    }
                }
            }
            cards.add(text.toString());
        }
        return cards;
    }

    private MainActivity home() {
        final MainActivity home = startHome();
        // The first day page exists only some time after start, so reading it at once could find
        // null; tests using home() read page 0 straight after.
        waitFor(() -> page(home, 0) != null);
        return home;
    }

    @Test
    public void showsOneTabPerDayTheFirstDaysFilmsAndAnEmptyDay() {
        final MainActivity home = home();
        TabLayout tabLayout = (TabLayout) home.findViewById(R.id.dateTabLayout);
        // Four dates give four tabs; the last day has no shows and is checked below.
        assertEquals(Arrays.asList("Fri 06", "Sat 07", "Sun 08", "Mon 09"), tabs(tabLayout));
        // With the sample data the first day lists these five films. The last test reverses the
        // server's show order and gets them reversed, so this order follows the server's order.
        assertEquals(Arrays.asList(FERRY, SALT, LETTERS, MARKET, COCONUT),
                cards((RecyclerView) page(home, 0).findViewById(R.id.filmRecyclerView)));
        // a day's shows keep their ids through a parcel, as in a saved page
        Parcel parcel = Parcel.obtain();
        // The map is keyed by the server's dateIndex, so key 1 is the first day's shows.
        parcel.writeTypedList(home.getIffkShowsMap().get(1));
        // The read position must go back to 0 after writing, or createTypedArrayList would start
        // reading at the end of the data.
        parcel.setDataPosition(0);
        List<IFFKShow> copy = parcel.createTypedArrayList(IFFKShow.CREATOR);
        assertEquals("101", copy.get(0).getShowWrapperList().get(0).getShow().getId());

        ((View) tabLayout.getTabAt(3).getCustomView().getParent()).performClick();
        waitFor(() -> page(home, 3) != null);
        // An empty day shows the empty view and hides the list as INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, page(home, 3).findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.INVISIBLE, page(home, 3).findViewById(R.id.filmRecyclerView).getVisibility());
    }

    @Test
    public void registersTheDeviceUserAndStoresIt() {
        // Plain start() is used because only the registration matters here; it completes later, so
        // the test polls until user_details is stored and then compares its id with this device's
        // id.
        MainActivity home = start(MainActivity.class);
        final SharedPreferencesDB db = ((IFFKApp) home.getApplication()).getSharedPreferencesDB();
        waitFor(() -> db.get("user_details") != null);
        assertEquals(deviceId, new JsonParser().parse(db.get("user_details")).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void showTimesAreInTimeOrderAndShowsOfUnknownFilmsTheatresOrDaysAreLeftOut() {
        JsonObject data = sampleData();
        JsonArray sample = data.getAsJsonArray("shows");
        JsonArray shows = new JsonArray();
        // Copies the sample shows in reverse. The cards come out reversed, while the times inside
        // COCONUT's and SALT's cards keep their order, so times within a card are sorted by time
        // rather than by arrival.
        for (int i = sample.size() - 1; i >= 0; i--) {
            shows.add(sample.get(i));
        }
        // Three extra shows each refer to something the data lacks: film f9, theatre t9, and
        // dateIndex 5 beyond the four days. None of them may add a card or a time.
        shows.add(new JsonParser().parse("{'id':901,'filmId':'f9','theatreId':'t1','time':'08:00','dateIndex':1}"));
        shows.add(new JsonParser().parse("{'id':902,'filmId':'f1','theatreId':'t9','time':'08:00','dateIndex':1}"));
        shows.add(new JsonParser().parse("{'id':903,'filmId':'f1','theatreId':'t1','time':'08:00','dateIndex':5}"));
        data.add("shows", shows);
        startServer(data);

        MainActivity home = home();
        assertEquals(Arrays.asList(COCONUT, MARKET, LETTERS, SALT, FERRY),
                cards((RecyclerView) page(home, 0).findViewById(R.id.filmRecyclerView)));
    }
}
