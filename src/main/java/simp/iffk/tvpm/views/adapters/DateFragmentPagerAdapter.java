/*
 * Shows one page per festival date, each a FilmsFragment built from the shows map, and styles the
 * matching RoundDateTabLayout tabs with a zero-padded day of month and a short weekday. Tab index
 * i and page index i both stand for iffkDates.get(i), and that page reads map key i + 1. A shared
 * listener swaps the round and dull backgrounds as tabs are selected. instantiateItem, destroyItem
 * and setPrimaryItem keep a by-position registry of live fragments and a reference to the page
 * currently in front.
 */
package simp.iffk.tvpm.views.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import simp.iffk.tvpm.R;
import simp.iffk.tvpm.dto.IFFKShow;
import simp.iffk.tvpm.entity.IFFKDate;
import simp.iffk.tvpm.views.custom.RoundDateTabLayout;
import simp.iffk.tvpm.views.fragments.FilmsFragment;

public class DateFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Keys are 1-based day numbers, offset by one from page positions.
     */
    private Map<Integer, ArrayList<IFFKShow>> iffkShowsMap;
    private FilmsFragment mCurrentFragment;
    private List<IFFKDate> iffkDates;
    private int currentActivity;
    private Context context;
    private RoundDateTabLayout filmListTabs;
    private String filteredTheatreId;

    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public DateFragmentPagerAdapter(final FragmentManager fm,
                                    final Context context,
                                    final RoundDateTabLayout filmListTabs,
                                    final List<IFFKDate> iffkDates,
                                    final Map<Integer, ArrayList<IFFKShow>> iffkShowsMap,
                                    final int currentActivity,
                                    final String filteredTheatreId) {
        super(fm);
        this.context = context;
        this.filmListTabs = filmListTabs;
        this.iffkShowsMap = iffkShowsMap;
        this.currentActivity = currentActivity;
        this.iffkDates = iffkDates;
        this.filteredTheatreId = filteredTheatreId;
    }

    @Override
    public FilmsFragment getItem(final int position) {
        // Page 0 reads key 1 and page 3 reads key 4; a missing key passes null into newInstance.
        return FilmsFragment.newInstance(this.iffkShowsMap.get(position + 1), currentActivity, filteredTheatreId);
    }

    @Override
    public int getCount() {
        // The count comes from the dates list, not the map, so each date index i needs a map entry
        // at i + 1.
        return iffkDates.size();
    }

    public void initializeDates(){
        initDateViews();
    }

    /**
     * Selecting or reselecting a tab gives it round_bg and the selected flag; unselecting gives
     * round_bg_dull and clears the flag.
     */
    public TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(final TabLayout.Tab tab) {
            final RoundDateTabLayout.Builder builder = filmListTabs.with(tab.getPosition());
            builder.bgLayout(context.getResources().getDrawable(R.drawable.round_bg));
            builder.setDateSelectedBg(true);
            builder.build();
        }

        @Override
        public void onTabUnselected(final TabLayout.Tab tab) {
            final RoundDateTabLayout.Builder builder = filmListTabs.with(tab.getPosition());
            builder.bgLayout(context.getResources().getDrawable(R.drawable.round_bg_dull));
            builder.setDateSelectedBg(false);
            builder.build();
        }

        @Override
        public void onTabReselected(final TabLayout.Tab tab) {
            final RoundDateTabLayout.Builder builder = filmListTabs.with(tab.getPosition());
            builder.bgLayout(context.getResources().getDrawable(R.drawable.round_bg));
            builder.setDateSelectedBg(true);
            builder.build();
        }
    };

    public void initDateViews() {
        int position = 0;
        // Position advances with the loop, so tab i is styled from the i-th date.
        for (final IFFKDate date : iffkDates) {
            setBuilderForSettingDayAndDate(date, position);
            position++;
        }
        // The listener is added only after every tab has been styled dull, so this setup pass does
        // not go through it.
        filmListTabs.addOnTabSelectedListener(onTabSelectedListener);
    }

    public void setBuilderForSettingDayAndDate(final IFFKDate date, final int position){
        Date dateVal;
        final RoundDateTabLayout.Builder builder = filmListTabs.with(position);
        // Dates must be in "dd-MM-yyyy" form; if parsing fails, the trace is printed and build()
        // is never reached for that tab.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            dateVal = simpleDateFormat.parse(date.getDate());
            // Pads the day of month to two digits: 7 becomes "07" and 21 stays "21".
            builder.setDate((dateVal.getDate() > 9 ? "" : "0") + dateVal.getDate());
            builder.setDateSelectedBg(false);
            // "EEE" gives the short weekday name in the default locale.
            builder.setDay(new SimpleDateFormat("EEE").format(dateVal));
            builder.bgLayout(context.getResources().getDrawable(R.drawable.round_bg_dull));
            builder.build();
        } catch (final ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Parcelable saveState() {
        final Bundle bundle = (Bundle) super.saveState();
        // The base class can return null, so the guard avoids writing into a missing bundle.
        if (bundle != null) {
            bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
        }
        return bundle;
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because getItem only ever creates FilmsFragment pages.
        mCurrentFragment = (FilmsFragment) object;
    }

    /**
     * Returns null until the pager has called setPrimaryItem at least once.
     */
    public FilmsFragment getCurrentDetailsFragment() {
        return mCurrentFragment;
    }

    public Fragment getRegisteredFragment(final int position) {
        return registeredFragments.get(position);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Recording each page at creation lets getRegisteredFragment return it; pages not
        // currently created give null.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // The entry is dropped before the base class destroys the fragment, so the registry holds
        // no destroyed page.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

}
