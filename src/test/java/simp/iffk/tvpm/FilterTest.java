/*
 * Exercises the filter flow between the home screen, the filter screen and its option picker;
 * results travel back by hand through receiveResult. openFilter clicks the home's filter button
 * and starts FilterActivity from the recorded request, openPicker and pickDone do the same one
 * level deeper, and done hands the filter's result to the home. The request field links openFilter
 * to done, so each done must follow its own openFilter. Tests then read the first festival day's
 * card titles to check narrowing by language, category and name, sort order, the picker's limits,
 * and keeping on back versus clearing on reset.
 */
package simp.iffk.tvpm;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import simp.iffk.tvpm.views.activities.FilterActivity;
import simp.iffk.tvpm.views.activities.FilterSelectionActivity;
import simp.iffk.tvpm.views.activities.MainActivity;
import simp.iffk.tvpm.views.adapters.DateFragmentPagerAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterTest extends AppTestBase {

    /** The film cards of the first festival day. */
    static List<View> firstDayCards(MainActivity home) {
        ViewPager pager = home.findViewById(R.id.filmViewPager);
        // Fragment 0 is the first day's page; the looper is idled so its list reflects the newest
        // filter before children() lays it out.
        View page = ((DateFragmentPagerAdapter) pager.getAdapter()).getRegisteredFragment(0).getView();
        shadowOf(getMainLooper()).idle();
        return children((ViewGroup) page.findViewById(R.id.filmRecyclerView));
    }

    /** Hands what the finished screen set back to the activity that started it. */
    static void returnResult(Activity from, IntentForResult request, Activity finished) {
        // Fails unless the button really finished the screen; then its result code and intent are
        // delivered to from as the answer to request.
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(request.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private List<String> firstDayTitles(MainActivity home) {
        List<String> titles = new ArrayList<>();
        for (View card : firstDayCards(home)) {
            titles.add(text(card, R.id.filmTitleText));
        }
        return titles;
    }

    /**
     * Set by openFilter and read by done.
     */
    private IntentForResult request;

    private FilterActivity openFilter(MainActivity home) {
        home.findViewById(R.id.filterButton).performClick();
        // The filter is started for a result, and start builds it from that recorded intent.
        request = shadowOf(home).getNextStartedActivityForResult();
        return start(FilterActivity.class, request.intent);
    }

    private void done(MainActivity home, FilterActivity filter, int buttonId) {
        filter.findViewById(buttonId).performClick();
        returnResult(home, request, filter);
    }

    /** Opens the picker from the title (once its options are there) and checks the names. */
    private FilterSelectionActivity openPicker(final FilterActivity filter, final int titleId) {
        // The title is clicked on every try because the picker only starts once the filter screen
        // has its options; peek leaves the request recorded so pickDone can still take it.
        waitFor(() -> {
            filter.findViewById(titleId).performClick();
            return shadowOf(filter).peekNextStartedActivityForResult() != null;
        });
        return start(FilterSelectionActivity.class, shadowOf(filter).peekNextStartedActivityForResult().intent);
    }

    /**
     * Returns every row's name in list order and clicks the checkbox of each row among names; a
     * click on a checked row unchecks it, and clicks happen in row order, not argument order.
     */
    private List<String> check(FilterSelectionActivity picker, String... names) {
        List<String> shown = new ArrayList<>();
        shadowOf(getMainLooper()).idle();
        for (View row : children((ListView) picker.findViewById(R.id.filter_list))) {
            shown.add(text(row, R.id.name));
            if (Arrays.asList(names).contains(text(row, R.id.name))) {
                row.findViewById(R.id.checkbox).performClick();
            }
        }
        return shown;
    }

    private void pickDone(FilterActivity filter, FilterSelectionActivity picker) {
        picker.findViewById(R.id.doneButton).performClick();
        // Takes the picker request that openPicker only peeked at and returns the picker's result
        // to the filter.
        returnResult(filter, shadowOf(filter).getNextStartedActivityForResult(), picker);
    }

    private List<String> tags(FilterActivity filter, int listId) {
        List<String> tags = new ArrayList<>();
        shadowOf(getMainLooper()).idle();
        for (View tag : children((LinearLayout) filter.findViewById(listId))) {
            // Hidden tag views are not counted.
            if (tag.getVisibility() == View.VISIBLE) {
                tags.add(text(tag, R.id.tag));
            }
        }
        return tags;
    }

    private int icon(Activity activity, int imageViewId) {
        // The resource the drawable was created from tells which sort icon state is shown.
        return shadowOf(((ImageView) activity.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chosenFilterNarrowsAndSortsTheHome() {
        MainActivity home = startHome();
        FilterActivity filter = openFilter(home);

        FilterSelectionActivity picker = openPicker(filter, R.id.languageTitleText);
        // The picker lists the languages in a fixed order, and three of them are checked here.
        assertEquals(Arrays.asList("Malayalam", "Spanish", "French", "Korean", "Hindi", "Persian"),
                check(picker, "Malayalam", "Spanish", "Korean"));
        pickDone(filter, picker);
        assertEquals(Arrays.asList("Malayalam", "Spanish", "Korean"), tags(filter, R.id.languageList));
        // Deleting the third tag drops Korean from the filter.
        children((LinearLayout) filter.findViewById(R.id.languageList)).get(2)
                .findViewById(R.id.delete_tag).performClick();
        assertEquals(Arrays.asList("Malayalam", "Spanish"), tags(filter, R.id.languageList));

        picker = openPicker(filter, R.id.categoryTitleText);
        List<String> categories = check(picker, "Opening Film", "Malayalam Cinema Today", "Midnight Screening");
        // Twelve categories are offered; the tags show short codes in alphabetical order, whatever
        // order they were checked in.
        assertEquals(12, categories.size());
        assertEquals("Celebrating Ingmar Bergman", categories.get(0));
        pickDone(filter, picker);
        assertEquals(Arrays.asList("MCT", "MS", "OF"), tags(filter, R.id.categoryList));

        // The first click sorts ascending, with the dur_up icon; the second flips to descending,
        // with dur_down.
        filter.findViewById(R.id.durationSortLayout).performClick();
        assertEquals(R.drawable.dur_up, icon(filter, R.id.durationSortImageView));
        filter.findViewById(R.id.durationSortLayout).performClick();
        assertEquals(R.drawable.dur_down, icon(filter, R.id.durationSortImageView));
        done(home, filter, R.id.doneButton);

        // Spanish Salt Road is out by category, French and the removed Korean by language; longest first
        assertEquals(Arrays.asList("Coconut Telegraph", "The Monsoon Ferry"), firstDayTitles(home));
    }

    @Test
    public void pickerRefusesAFourthLanguageAndAFifthCategory() {
        MainActivity home = startHome();
        FilterActivity filter = openFilter(home);

        FilterSelectionActivity picker = openPicker(filter, R.id.languageTitleText);
        // The fourth check is refused with a toast and stays unchecked, so only three tags come
        // back.
        check(picker, "Malayalam", "Spanish", "French", "Korean");
        assertEquals("You can pick at most 3 languages", ShadowToast.getTextOfLatestToast());
        pickDone(filter, picker);
        assertEquals(Arrays.asList("Malayalam", "Spanish", "French"), tags(filter, R.id.languageList));

        picker = openPicker(filter, R.id.categoryTitleText);
        // Clicks follow row order, so the refused fifth pick is whichever comes last in the list;
        // the expected tags show that World Cinema was refused, and here Jury Films is unchecked
        // before World Cinema's row is reached and checked into the freed slot.
        check(picker, "Opening Film", "World Cinema", "Jury Films", "Potpourri India", "Midnight Screening");
        assertEquals("You can pick at most 4 categories", ShadowToast.getTextOfLatestToast());
        // Unchecking one makes room again
        check(picker, "Jury Films", "World Cinema");
        pickDone(filter, picker);
        assertEquals(Arrays.asList("MS", "OF", "PI", "WC"), tags(filter, R.id.categoryList));
    }

    @Test
    public void oneSortAtATimeAppliesBothWaysAndDoneWithDefaultsClearsIt() {
        MainActivity home = startHome();
        FilterActivity filter = openFilter(home);
        // Sorts are exclusive: choosing imdb puts year back to its neutral icon.
        filter.findViewById(R.id.yearSortLayout).performClick();
        filter.findViewById(R.id.imdbSortLayout).performClick();
        assertEquals(R.drawable.year_nrml, icon(filter, R.id.yearSortImageView));
        assertEquals(R.drawable.imdb_up, icon(filter, R.id.imdbSortImageView));
        done(home, filter, R.id.doneButton);
        assertEquals(Arrays.asList("Coconut Telegraph", "Salt Road", "A Winter of Letters", "The Monsoon Ferry",
                "Night Market"), firstDayTitles(home));

        filter = openFilter(home);
        // The reopened filter shows the sort that was last applied.
        assertEquals(R.drawable.imdb_up, icon(filter, R.id.imdbSortImageView));
        // A second click reverses the imdb order.
        filter.findViewById(R.id.imdbSortLayout).performClick();
        done(home, filter, R.id.doneButton);
        assertEquals(Arrays.asList("Night Market", "The Monsoon Ferry", "A Winter of Letters", "Salt Road",
                "Coconut Telegraph"), firstDayTitles(home));

        filter = openFilter(home);
        // A third click returns imdb to neutral; Done with every option at its default answers
        // RESULT_CANCELED, and the home goes back to its default order.
        filter.findViewById(R.id.imdbSortLayout).performClick();
        assertEquals(R.drawable.imdb_nrml, icon(filter, R.id.imdbSortImageView));
        done(home, filter, R.id.doneButton);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filter).getResultCode());
        assertEquals(Arrays.asList("The Monsoon Ferry", "Salt Road", "A Winter of Letters", "Night Market",
                "Coconut Telegraph"), firstDayTitles(home));
    }

    @Test
    public void backKeepsTheFilterAndResetClearsIt() {
        MainActivity home = startHome();
        FilterActivity filter = openFilter(home);
        FilterSelectionActivity picker = openPicker(filter, R.id.categoryTitleText);
        check(picker, "International Competition");
        pickDone(filter, picker);
        ((EditText) filter.findViewById(R.id.filmNameEditText)).setText("ROAD");
        done(home, filter, R.id.doneButton);
        assertEquals(Arrays.asList("Salt Road"), firstDayTitles(home));

        filter = openFilter(home);
        assertEquals("ROAD", ((EditText) filter.findViewById(R.id.filmNameEditText)).getText().toString());
        assertEquals(Arrays.asList("IC"), tags(filter, R.id.categoryList));
        // Back returns without changing the filter the home already applied.
        done(home, filter, R.id.backButton);
        assertEquals(Arrays.asList("Salt Road"), firstDayTitles(home));

        filter = openFilter(home);
        // Reset empties the name and detaches the category tags entirely; Done then shows all five
        // first-day films again.
        filter.findViewById(R.id.resetButton).performClick();
        assertEquals("", ((EditText) filter.findViewById(R.id.filmNameEditText)).getText().toString());
        assertEquals(0, ((LinearLayout) filter.findViewById(R.id.categoryList)).getChildCount());
        done(home, filter, R.id.doneButton);
        assertEquals(5, firstDayTitles(home).size());
    }
}
