/*
 * Starts four independent loads (films, theatres, dates, shows) and counts them down in
 * onDataLoaded. Only when all four have succeeded does it group the shows by day and film and
 * build the date pager. The filter and theatre buttons open other activities, and their results in
 * onActivityResult change filterDto or filteredTheatreId, then rebuild the pager from the
 * unchanged iffkShowsMap. A device with no stored user is registered with the server, then read
 * back and saved in preferences. Public getters expose the unfiltered lists and the day map.
 */
package simp.iffk.tvpm.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import simp.iffk.tvpm.IFFKApp;
import simp.iffk.tvpm.R;
import simp.iffk.tvpm.dto.FilterDto;
import simp.iffk.tvpm.dto.IFFKShow;
import simp.iffk.tvpm.dto.ShowWrapper;
import simp.iffk.tvpm.entity.Film;
import simp.iffk.tvpm.entity.IFFKDate;
import simp.iffk.tvpm.entity.Show;
import simp.iffk.tvpm.entity.Theatre;
import simp.iffk.tvpm.entity.User;
import simp.iffk.tvpm.enums.Category;
import simp.iffk.tvpm.retrofit.HttpListener;
import simp.iffk.tvpm.retrofit.IFFKService;
import simp.iffk.tvpm.retrofit.model.response.ShowModel;
import simp.iffk.tvpm.retrofit.model.response.UserModel;
import simp.iffk.tvpm.util.ActivityReferenceHolder;
import simp.iffk.tvpm.util.AppUtils;
import simp.iffk.tvpm.util.Constants;
import simp.iffk.tvpm.util.MoviesCallBacks;
import simp.iffk.tvpm.views.adapters.DateFragmentPagerAdapter;
import simp.iffk.tvpm.views.custom.RoundDateTabLayout;
import simp.iffk.tvpm.views.fragments.FilmsFragment;

/**
 * The festival schedule: one date tab per festival day, each listing the films shown that day
 * with their theatres and times, narrowed by the current film filter and theatre.
 */
public class MainActivity extends AbstractAppCompactActivity implements MoviesCallBacks {

    private ViewPager filmViewPager;
    private RoundDateTabLayout dateTabLayout;
    private FloatingActionButton nearToYouFab;
    private DateFragmentPagerAdapter dateFragmentPagerAdapter;
    /**
     * The lists start empty rather than null, so code that runs before the loads answer finds
     * nothing instead of failing.
     */
    private ArrayList<Film> films = new ArrayList<>();
    private ArrayList<Theatre> theatres = new ArrayList<>();
    private ArrayList<IFFKDate> iffkDates = new ArrayList<>();
    private ArrayList<Show> shows = new ArrayList<>();
    /**
     * Festival day index (counted from 1, as in Show and IFFKDate) to one IFFKShow per film shown
     * that day; unfiltered.
     */
    private Map<Integer, ArrayList<IFFKShow>> iffkShowsMap = new TreeMap<>();
    /**
     * Every day's IFFKShow entries joined in ascending day order, unfiltered; filled once by
     * setShowsData.
     */
    private ArrayList<IFFKShow> fullShowsList = new ArrayList<>();
    /**
     * Null means no film filter and no sort.
     */
    private FilterDto filterDto;
    /**
     * Null means shows in all theatres count.
     */
    private String filteredTheatreId;
    /**
     * One per load started in onCreate; only successful answers lower it, so the schedule is built
     * only once all four have succeeded.
     */
    private int pendingRequests = 4;

    private HttpListener filmsListener = new HttpListener() {
        @Override
        public void onData(Object data) {
            // Replaces the list with a copy of the answer.
            films = new ArrayList<>((List<Film>) data);
            onDataLoaded();
        }

        @Override
        public void onFailure(String message) {
            onLoadFailure(message);
        }
    };

    private HttpListener theatresListener = new HttpListener() {
        @Override
        public void onData(Object data) {
            theatres = new ArrayList<>((List<Theatre>) data);
            onDataLoaded();
        }

        @Override
        public void onFailure(String message) {
            onLoadFailure(message);
        }
    };

    private HttpListener datesListener = new HttpListener() {
        @Override
        public void onData(Object data) {
            iffkDates = new ArrayList<>((List<IFFKDate>) data);
            onDataLoaded();
        }

        @Override
        public void onFailure(String message) {
            onLoadFailure(message);
        }
    };

    private HttpListener showsListener = new HttpListener() {
        @Override
        public void onData(Object data) {
            // Each ShowModel is turned into a Show entity before it is kept.
            for (ShowModel showModel : (List<ShowModel>) data) {
                shows.add(new Show(showModel));
            }
            onDataLoaded();
        }

        @Override
        public void onFailure(String message) {
            onLoadFailure(message);
        }
    };

    private HttpListener getUserListener = new HttpListener() {
        @Override
        public void onData(Object data) {
            ((IFFKApp) getApplication()).getSharedPreferencesDB().putComplex(Constants.USER_DETAILS_KEY, new User((UserModel) data));
        }

        @Override
        public void onFailure(String message) {
        }
    };

    private HttpListener createUserListener = new HttpListener() {
        @Override
        public void onData(Object data) {
            // Once the user exists, it is read back under the same ANDROID_ID, so what gets stored
            // is the server's version.
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            IFFKService.getUser(getUserListener, deviceId);
        }

        @Override
        public void onFailure(String message) {
        }
    };

    private View.OnClickListener filterOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, FilterActivity.class);
            // The current filter, possibly null, goes along with the request.
            intent.putExtra(Constants.INTENT_EXTRA_FILTER_OPTIONS, filterDto);
            startActivityForResult(intent, Constants.REQUEST_CODE_FILM_FILTER);
        }
    };

    private View.OnClickListener theatreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, TheatreActivity.class);
            // Theatres travel as a Parcelable list, which Theatre's Parcelable support allows.
            intent.putParcelableArrayListExtra(Constants.INTENT_EXTRA_THEATRE_LIST, theatres);
            startActivityForResult(intent, Constants.REQUEST_CODE_THEATRE_FILTER);
        }
    };

    private View.OnClickListener nearToYouOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, NearToYouActivity.class);
            intent.putParcelableArrayListExtra(Constants.INTENT_EXTRA_THEATRE_LIST, theatres);
            // The key of the shown day in the shows map, as DateFragmentPagerAdapter reads it.
            intent.putExtra(Constants.INTENT_EXTRA_NEAR_TO_YOU_POSITION, filmViewPager.getCurrentItem() + 1);
            startActivityForResult(intent, Constants.REQUEST_CODE_NEAR_TO_YOU);
        }
    };

    private View.OnClickListener menuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivityForResult(new Intent(MainActivity.this, MenuActivity.class), Constants.REQUEST_CODE_MENU);
        }
    };

    private Comparator<IFFKShow> nameComparator = new Comparator<IFFKShow>() {
        @Override
        public int compare(IFFKShow o1, IFFKShow o2) {
            // Case-insensitive, so "amour" sorts before "Birdman".
            return o1.getFilm().getName().compareToIgnoreCase(o2.getFilm().getName());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityReferenceHolder.getInstance().putReferenceHomeAct(this);
        filmViewPager = (ViewPager) findViewById(R.id.filmViewPager);
        dateTabLayout = (RoundDateTabLayout) findViewById(R.id.dateTabLayout);
        nearToYouFab = (FloatingActionButton) findViewById(R.id.nearToYouFab);
        nearToYouFab.setOnClickListener(nearToYouOnClickListener);
        findViewById(R.id.filterButton).setOnClickListener(filterOnClickListener);
        findViewById(R.id.theatreButton).setOnClickListener(theatreOnClickListener);
        findViewById(R.id.menuButton).setOnClickListener(menuOnClickListener);

        AppUtils.showProgressDialog(this);
        // The four requests run at the same time and may answer in any order, hence the
        // pendingRequests countdown.
        IFFKService.getFilms(filmsListener);
        IFFKService.getTheatres(theatresListener);
        IFFKService.getDates(datesListener);
        IFFKService.getShows(showsListener);

        // Registration happens only when no user is stored yet.
        if (((IFFKApp) getApplication()).getStoredUser() == null) {
            // The device's ANDROID_ID identifies the user to the server.
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            IFFKService.createUser(createUserListener, deviceId);
        }
    }

    private void onDataLoaded() {
        // With films, theatres and dates in, the count is 1; the shows answer brings it to 0 and
        // builds the schedule.
        pendingRequests--;
        if (pendingRequests == 0) {
            // Must run before setupViewPager, whose refreshPager filters the iffkShowsMap filled
            // here.
            setShowsData();
            setupViewPager();
            AppUtils.cancelProgressDialog(this);
        }
    }

    private void onLoadFailure(String message) {
        // The other requests keep running; with this one failed the count never reaches zero.
        AppUtils.cancelProgressDialog(this);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Groups the shows by day and film; a show whose film, theatre or day is unknown is left out.
     */
    private void setShowsData() {
        // Lookups by id; if two films share an id, the later one wins.
        Map<String, Film> filmsMap = new HashMap<>();
        for (Film film : films) {
            filmsMap.put(film.getId(), film);
        }
        Map<String, Theatre> theatresMap = new HashMap<>();
        for (Theatre theatre : theatres) {
            theatresMap.put(theatre.getId(), theatre);
        }
        // One empty list per known day, in index order since the map is a TreeMap; a show whose
        // day has no list is skipped below.
        for (IFFKDate iffkDate : iffkDates) {
            iffkShowsMap.put(iffkDate.getDateIndex(), new ArrayList<IFFKShow>());
        }
        // Keyed by day index and film id
        Map<String, IFFKShow> filmShowsMap = new HashMap<>();
        for (Show show : shows) {
            Film film = filmsMap.get(show.getFilmId());
            Theatre theatre = theatresMap.get(show.getTheatreId());
            ArrayList<IFFKShow> dayShows = iffkShowsMap.get(show.getDateIndex());
            if (film == null || theatre == null || dayShows == null) {
                continue;
            }
            // Day 3 and film id "abc" give the key "3/abc", so a film shown on two days gets two
            // IFFKShow entries.
            String key = show.getDateIndex() + "/" + film.getId();
            IFFKShow iffkShow = filmShowsMap.get(key);
            // The first show of a film on a day creates its IFFKShow and appends it to that day's
            // list, so within a day films keep the order of their first show in the answer.
            if (iffkShow == null) {
                iffkShow = new IFFKShow(new ArrayList<ShowWrapper>(), film);
                filmShowsMap.put(key, iffkShow);
                dayShows.add(iffkShow);
            }
            // Each show keeps its own theatre alongside it.
            iffkShow.getShowWrapperList().add(new ShowWrapper(show, theatre));
        }
        for (IFFKShow iffkShow : filmShowsMap.values()) {
            // Ordered by ShowWrapper's natural order.
            Collections.sort(iffkShow.getShowWrapperList());
        }
        // The TreeMap yields days in ascending index order.
        for (ArrayList<IFFKShow> dayShows : iffkShowsMap.values()) {
            fullShowsList.addAll(dayShows);
        }
    }

    /**
     * The tabs are made once and linked to the pager by hand rather than with setupWithViewPager,
     * which would rebuild them, and lose their date views, whenever refreshPager sets a new
     * adapter. The first adapter's tab listener keeps styling the tabs for the later ones.
     */
    private void setupViewPager() {
        // One tab per festival day, made only here.
        for (int i = 0; i < iffkDates.size(); i++) {
            dateTabLayout.addTab(dateTabLayout.newTab());
        }
        // Tab clicks move the pager and page swipes select tabs. These listeners sit on the pager
        // and the tab layout, not on the adapter, so they outlive each new adapter.
        dateTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(filmViewPager));
        filmViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(dateTabLayout));
        refreshPager();
        // Called after refreshPager, because the adapter exists only once refreshPager has made
        // it.
        dateFragmentPagerAdapter.initializeDates();
        if (iffkDates.size() > 0) {
            // Reselecting the first tab gives it the selected look.
            dateTabLayout.getTabAt(0).select();
        }
    }

    /**
     * A new adapter recreates the day pages from the filtered shows and the theatre id; the shown
     * day is kept.
     */
    private void refreshPager() {
        // Read first, because setting a new adapter puts the pager back on its first page.
        int position = filmViewPager.getCurrentItem();
        dateFragmentPagerAdapter = new DateFragmentPagerAdapter(getSupportFragmentManager(), this, dateTabLayout,
                iffkDates, getFilteredShowsMap(), Constants.CURRENT_ACTIVITY_HOME, filteredTheatreId);
        filmViewPager.setAdapter(dateFragmentPagerAdapter);
        filmViewPager.setCurrentItem(position, false);
    }

    private Map<Integer, ArrayList<IFFKShow>> getFilteredShowsMap() {
        // Every day keeps its key even when no film matches, so each tab still has a page.
        Map<Integer, ArrayList<IFFKShow>> filteredShowsMap = new TreeMap<>();
        for (Map.Entry<Integer, ArrayList<IFFKShow>> entry : iffkShowsMap.entrySet()) {
            ArrayList<IFFKShow> dayShows = new ArrayList<>();
            for (IFFKShow iffkShow : entry.getValue()) {
                if (isFilterMatch(iffkShow)) {
                    dayShows.add(iffkShow);
                }
            }
            // Sorting works on the new filtered list, so iffkShowsMap keeps its grouping order.
            sortShows(dayShows);
            filteredShowsMap.put(entry.getKey(), dayShows);
        }
        return filteredShowsMap;
    }

    /**
     * Every active condition must hold. A null language or category list means no such filter,
     * while an empty one matches no film. The film name is a case-insensitive substring test, so
     * "bird" matches "Birdman". The theatre test applies even when filterDto is null.
     */
    private boolean isFilterMatch(IFFKShow iffkShow) {
        Film film = iffkShow.getFilm();
        if (filterDto != null) {
            if (filterDto.getLanguages() != null && !filterDto.getLanguages().contains(film.getLanguage())) {
                return false;
            }
            if (filterDto.getCategories() != null && !isCategoryMatch(film)) {
                return false;
            }
            if (!TextUtils.isEmpty(filterDto.getFilmName())
                    && !film.getName().toLowerCase().contains(filterDto.getFilmName().toLowerCase())) {
                return false;
            }
        }
        if (filteredTheatreId != null) {
            // The film passes if at least one of its shows that day is in the chosen theatre.
            for (ShowWrapper showWrapper : iffkShow.getShowWrapperList()) {
                if (filteredTheatreId.equals(showWrapper.getTheatre().getId())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private boolean isCategoryMatch(Film film) {
        for (String category : filterDto.getCategories()) {
            // The filter holds category names, so each is turned into a code and compared with the
            // film's code.
            if (Category.getCategoryCode(category) == film.getCategory()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the one active sort; a descending sort negates the key, so equal keys keep their
     * order.
     */
    private void sortShows(List<IFFKShow> dayShows) {
        // Name sorting wins over the others. Otherwise the first of year, IMDb rating and duration
        // that is not NONE decides the order.
        if (filterDto == null) {
            return;
        }
        if (filterDto.getName() != FilterDto.SortMode.NONE) {
            Collections.sort(dayShows, nameComparator);
            if (filterDto.getName() == FilterDto.SortMode.DESCENDING) {
                // Reversing the ascending result also reverses films with equal names, unlike the
                // key sorts.
                Collections.reverse(dayShows);
            }
            return;
        }
        // Descending IMDb with ratings 7.5 and 8.1 gives keys -7.5 and -8.1, so 8.1 comes first.
        FilterDto.SortMode sortMode = filterDto.getYear() != FilterDto.SortMode.NONE ? filterDto.getYear()
                : filterDto.getImdb() != FilterDto.SortMode.NONE ? filterDto.getImdb() : filterDto.getDuration();
        if (sortMode == FilterDto.SortMode.NONE) {
            return;
        }
        for (IFFKShow iffkShow : dayShows) {
            Film film = iffkShow.getFilm();
            // Picks the same field, in the same priority, as sortMode above.
            float sortKey = filterDto.getYear() != FilterDto.SortMode.NONE ? toFloat(film.getYear())
                    : filterDto.getImdb() != FilterDto.SortMode.NONE ? (float) film.getImdb() : toFloat(film.getTime());
            iffkShow.setSortKey(sortMode == FilterDto.SortMode.DESCENDING ? -sortKey : sortKey);
        }
        Collections.sort(dayShows);
    }

    private float toFloat(Integer value) {
        // A missing year or running time counts as 0, so such films come first in an ascending
        // sort.
        return value == null ? 0 : value;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK applies the returned choice and RESULT_CANCELED clears it. Each change
        // rebuilds the pager, keeping the shown day; other result codes change nothing.
        switch (requestCode) {
            case Constants.REQUEST_CODE_FILM_FILTER:
                if (resultCode == RESULT_OK) {
                    filterDto = data.getParcelableExtra(Constants.INTENT_EXTRA_FILTER_OPTIONS);
                    refreshPager();
                } else if (resultCode == RESULT_CANCELED) {
                    // Leaving FilterActivity with back also gives RESULT_CANCELED, which clears
                    // the filter.
                    filterDto = null;
                    refreshPager();
                }
                break;
            case Constants.REQUEST_CODE_THEATRE_FILTER:
                if (resultCode == RESULT_OK) {
                    Theatre theatre = data.getParcelableExtra(Constants.INTENT_EXTRA_THEATRE_SELECTED);
                    // Only the id is kept; isFilterMatch compares show theatres against it.
                    filteredTheatreId = theatre.getId();
                    refreshPager();
                } else if (resultCode == RESULT_CANCELED) {
                    filteredTheatreId = null;
                    refreshPager();
                }
                break;
            case Constants.REQUEST_CODE_MENU:
                // A missing extra reads as false, so only an explicit wish-list choice opens it.
                if (resultCode == RESULT_OK && data.getBooleanExtra(Constants.INTENT_EXTRA_WISHLIST_SELECTED, false)) {
                    Intent intent = new Intent(this, WishListActivity.class);
                    // The festival days travel as a Parcelable list.
                    intent.putParcelableArrayListExtra(Constants.INTENT_EXTRA_DATE_LIST, iffkDates);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Redraws the wish-list icons of the day pages that are alive.
     */
    @Override
    public void refreshDashboard() {
        // The adapter is null until all four loads have finished. Pages that are not alive give
        // null and are skipped, and each live page is expected to be a FilmsFragment.
        if (dateFragmentPagerAdapter != null) {
            for (int i = 0; i < dateFragmentPagerAdapter.getCount(); i++) {
                Fragment fragment = dateFragmentPagerAdapter.getRegisteredFragment(i);
                if (fragment != null) {
                    ((FilmsFragment) fragment).updateViews();
                }
            }
        }
    }

    public void setFabVisibility(boolean visible) {
        // GONE, so the hidden button takes no space.
        nearToYouFab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public Map<Integer, ArrayList<IFFKShow>> getIffkShowsMap() {
        return iffkShowsMap;
    }

    public ArrayList<IFFKShow> getFullShowsList() {
        return fullShowsList;
    }

    public ArrayList<Film> getFullFilmsList() {
        return films;
    }

    /**
     * The date, as dd-MM-yyyy, of the festival day with that index; empty when there is none.
     */
    public String getDateFromIndex(int index) {
        // A linear search over the days; with seven days, index 9 gives an empty string.
        for (IFFKDate iffkDate : iffkDates) {
            if (iffkDate.getDateIndex() == index) {
                return iffkDate.getDate();
            }
        }
        return "";
    }
}
