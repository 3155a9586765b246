/*
 * Shows a shared wishlist of festival films and lets this device vote on it. The festival dates
 * and the wishlist id come from the launching intent, and the full film and show lists are
 * borrowed from the running MainActivity. The server supplies the wishlist's film ids and this
 * device's current vote. Each show is stamped with its next screening time, so favourites with no
 * screening left can be flagged expired and sorted after the rest before SharedFilmsFragment lists
 * them. Any vote the server accepts makes leaving the screen return the wishlist id as an OK
 * result.
 */
package simp.iffk.tvpm.views.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import simp.iffk.tvpm.R;
import simp.iffk.tvpm.dto.IFFKShow;
import simp.iffk.tvpm.dto.ShowWrapper;
import simp.iffk.tvpm.entity.Film;
import simp.iffk.tvpm.entity.IFFKDate;
import simp.iffk.tvpm.retrofit.HttpListener;
import simp.iffk.tvpm.retrofit.IFFKService;
import simp.iffk.tvpm.retrofit.model.request.WishlistVoteBody;
import simp.iffk.tvpm.retrofit.model.response.WishlistStatusModel;
import simp.iffk.tvpm.views.fragments.SharedFilmsFragment;

public class SharedWishListActivity extends AbstractAppCompactActivity {
    // views
    private RelativeLayout layoutWishlistFilmList;
    /**
     * Two plain/selected pairs; in every state set below exactly one button of each pair is
     * visible, and the selected one marks the vote this device has cast.
     */
    private ImageButton likeButton, dislikeButton, likeButtonSel, dislikeButtonSel;
    // local members, data member
    private SharedFilmsFragment filmsFragment;
    private ArrayList<IFFKShow> fullShowList;
    private ArrayList<IFFKDate> datesList;
    private ArrayList<Film> fullFilmsList;
    /**
     * Ids of wishlisted films that still have a screening at or after the current minute; rebuilt
     * on each wishlist reply and used to flag the other favourites as expired.
     */
    private ArrayList<String> upcomingFilmIds;
    private ArrayList<Film> filmsList;
    /**
     * Read from the "DEVICE_ID" extra; it is compared with this device's ANDROID_ID to tell the
     * fragment whether the wishlist belongs to this device.
     */
    private String wishlistId;
    /**
     * Stays null until the wishlist request succeeds; the null checks in the list-building code
     * cover a reply before that.
     */
    private List<String> favFilmIds;
    /**
     * Set after any vote the server accepts; onBack reads it to decide whether the caller gets an
     * OK result.
     */
    private boolean updated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_wish_list);
        bindViews();
        // The empty lists must exist before the extras and MainActivity lists replace them, so a
        // missing source leaves an empty list rather than null.
        initValues();
        getParcelableData();
        getFullFilmList();
        getFullShowList();
        // Needs the dates from the extras and the full show list, and must run before the wishlist
        // reply arrives, because that reply compares each show's stamped time.
        addDateTimeToShowList();
        getWishListShowsList();
        getWishListStatus();

        // The vote callbacks change these buttons' visibility, so they are bound here before any
        // click can happen.
        likeButton = findViewById(R.id.likeButton);
        dislikeButton = findViewById(R.id.dislikeButton);
        likeButtonSel = findViewById(R.id.likeButtonSel);
        dislikeButtonSel = findViewById(R.id.dislikeButtonSel);

        likeButton.setOnClickListener(likeButtonClickListener);
        likeButtonSel.setOnClickListener(likeButtonSelClickListener);
        dislikeButton.setOnClickListener(dislikeButtonClickListener);
        dislikeButtonSel.setOnClickListener(dislikeButtonSelClickListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle oldInstanceState) {
        super.onSaveInstanceState(oldInstanceState);
        // Clearing the saved bundle means a recreated screen restores none of its saved view or
        // fragment state; onCreate rebuilds everything from the intent extras and fresh server
        // calls.
        oldInstanceState.clear();
    }

    public void getWishListShowsList() {
        IFFKService.getFavoritesForDeviceId(new HttpListener() {
            @Override
            public void onData(Object data) {
                // The reply is cast to a list of film ids; a failed request leaves the film list
                // unloaded.
                favFilmIds = (ArrayList<String>) data;
                removeDuplicateAndCreateUpcomingWishlist();
            }

            @Override
            public void onFailure(String errormessage) {

            }
        }, wishlistId);
    }

    public void getWishListStatus() {
        // The vote is looked up for this device's ANDROID_ID on the wishlist shown.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        IFFKService.getWishlistStatus(new HttpListener() {
            @Override
            public void onData(Object data) {
                WishlistStatusModel model = (WishlistStatusModel) data;
                // Vote 1 is a like and 2 a dislike, matching what the like and dislike listeners
                // send; any other value, including 0 from the undo buttons, selects neither.
                if(model.getVote() == 1){
                    likeButton.setVisibility(View.GONE);
                    likeButtonSel.setVisibility(View.VISIBLE);
                    dislikeButton.setVisibility(View.VISIBLE);
                    dislikeButtonSel.setVisibility(View.GONE);
                } else if(model.getVote() == 2){
                    likeButton.setVisibility(View.VISIBLE);
                    likeButtonSel.setVisibility(View.GONE);
                    dislikeButton.setVisibility(View.GONE);
                    dislikeButtonSel.setVisibility(View.VISIBLE);
                } else {
                    likeButton.setVisibility(View.VISIBLE);
                    likeButtonSel.setVisibility(View.GONE);
                    dislikeButton.setVisibility(View.VISIBLE);
                    dislikeButtonSel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String errormessage) {

            }
        }, deviceId, wishlistId);
    }

    public void bindViews() {
        layoutWishlistFilmList = findViewById(R.id.layoutWishlistFilmList);
    }


    public void initValues() {
        fullShowList = new ArrayList<>();
        datesList = new ArrayList<>();
        filmsList = new ArrayList<>();
        upcomingFilmIds = new ArrayList<>();
        fullFilmsList = new ArrayList<>();
        filmsFragment = null;
    }

    public void getParcelableData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Replaces the empty lists from initValues only when extras exist; the wishlist id
            // stays null without them.
            datesList = bundle.getParcelableArrayList("DATE_LIST");
            wishlistId = bundle.getString("DEVICE_ID");
        }
    }

    public void getFullShowList() {
        // Reuses the list held by the running MainActivity; if none is found, the empty list from
        // initValues stays and no show gets a time.
        MainActivity mainActivity = (MainActivity) AbstractAppCompactActivity.getActivityByClass(MainActivity.class);
        if (mainActivity != null) {
            fullShowList = mainActivity.getFullShowsList();
        }
    }

    public void getFullFilmList() {
        MainActivity mainActivity = (MainActivity) AbstractAppCompactActivity.getActivityByClass(MainActivity.class);
        if (mainActivity != null) {
            fullFilmsList = mainActivity.getFullFilmsList();
        }
    }

    public void loadFragment() {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (filmsFragment == null) {
            // Built once, from filmsList as createFilmList filled it; later calls put the same
            // instance back. The flag is true when the wishlist id equals this device's
            // ANDROID_ID.
            filmsFragment = SharedFilmsFragment.newInstance(filmsList, deviceId.equals(wishlistId));
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            // The films may arrive while the screen is stopped, after its state is saved.
            fragmentManager.beginTransaction().replace(R.id.layoutWishlistFilmList, filmsFragment).commitAllowingStateLoss();
        }
    }

    //DATA create data for fragment
    private void createFilmList() {
        // Only films whose id is in the wishlist are kept; a wishlisted film with no upcoming
        // screening is marked expired on the shared Film object itself.
        for (Film film : fullFilmsList) {
            if(favFilmIds != null && favFilmIds.contains(film.getId())){
                if(upcomingFilmIds != null && !upcomingFilmIds.contains(film.getId())){
                    film.setExpired(true);
                }
                filmsList.add(film);
            }
        }
        // Orders by the expired flag, so false (still showing) comes before true; the sort is
        // stable, so each group keeps the order of the full film list.
        Collections.sort(filmsList, new Comparator<Film>() {
            @Override
            public int compare(Film o1, Film o2) {
                return o1.getExpired().compareTo(o2.getExpired());
            }
        });
    }

    public void sortShowList() {
        if (fullShowList != null) {
            Collections.sort(fullShowList, new Comparator<IFFKShow>() {
                @Override
                public int compare(IFFKShow o1, IFFKShow o2) {
                    // Shows whose screenings all failed to parse carry Long.MAX_VALUE and
                    // therefore sort last.
                    return o1.getShowTimeTemp().compareTo(o2.getShowTimeTemp());
                }
            });
        }
    }

    /**
     * Gives each show the timestamp of its earliest screening still to come, or of its earliest
     * one when all have passed, and then sorts shows by it. Example: screenings at 10:00 and
     * 18:30 today give the 18:30 value at noon.
     */
    public void addDateTimeToShowList() {
        // The dates list is searched linearly for each screening; a show with no screenings, or
        // none that parse, gets Long.MAX_VALUE.
        if (fullShowList != null && fullShowList.size() > 0) {
            // The current minute, as removeDuplicateAndCreateUpcomingWishlist compares with it
            long now = new Date().getTime() / 60000 * 60000;
            for (IFFKShow iffkShow : fullShowList) {
                List<ShowWrapper> showWrappers = iffkShow.getShowWrapperList();
                Long smallestTimestamp = Long.MAX_VALUE;
                Long upcomingTimestamp = null;
                if(showWrappers != null && showWrappers.size() > 0){
                    for (ShowWrapper showWrapper : showWrappers) {
                        String timeString = showWrapper.getShow().getTime();
                        int dateIndex = showWrapper.getShow().getDateIndex();
                        String dateString = "";
                        // A screening whose date index has no match keeps the empty date string,
                        // which getTimeStamp treats as today.
                        for (IFFKDate iffkDate : datesList) {
                            if (iffkDate.getDateIndex() == dateIndex) {
                                dateString = iffkDate.getDate();
                                break;
                            }
                        }
                        Long time = getTimeStamp(timeString, dateString);
                        if(time != null && smallestTimestamp > time) {
                            smallestTimestamp = time;
                        }
                        if(time != null && time >= now && (upcomingTimestamp == null || upcomingTimestamp > time)) {
                            upcomingTimestamp = time;
                        }
                    }
                }
                // Falling back to the earliest screening keeps a stamp for finished shows, and
                // since every screening is then before now, that stamp fails the upcoming test
                // later.
                iffkShow.setShowTimeTemp(upcomingTimestamp != null ? upcomingTimestamp : smallestTimestamp);
            }
            // sort list
            sortShowList();
        }
    }

    public Long getTimeStamp(String time, String dateString) {
        String date = dateString;
        // With no date, the time is taken as today's, e.g. "10:00" becomes today at 10:00 in the
        // device's time zone.
        if (dateString == null || dateString.length() <= 0) {
            date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        }
        if(date != null && time != null) {
            String fullDateTime = date + " " + time;
            try {
                // A time not matching HH:mm, or a date not matching dd-MM-yyyy, throws here; the
                // error is logged and null is returned so callers skip that screening.
                SimpleDateFormat  formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                Date d = formatter.parse(fullDateTime);
                return d.getTime();
            } catch (Exception exp) {
                Log.e("DateTime", "" + exp.getMessage());
            }
        }
        return null;
    }

    public void removeDuplicateAndCreateUpcomingWishlist() {
        try {
            // Formatting and parsing the current time drops the seconds, so a show starting this
            // minute still counts as upcoming; e.g. 18:30:45 becomes 18:30:00.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            String date = formatter.format(new Date());
            Date dateNow = formatter.parse(date);
            Long now = dateNow.getTime();
            if (now != null && now > 0) {
                upcomingFilmIds = new ArrayList<>();
                Log.e("WisLIstID", "LIST INNER : " + favFilmIds );
                for (IFFKShow iffkShow : fullShowList) {
                    // Because each show carries its next screening, a film counts as upcoming if
                    // any of its screenings is at or after now, and the contains check keeps one
                    // id per film even when several shows share it.
                    if (iffkShow.getShowTimeTemp() >= now && !upcomingFilmIds.contains(iffkShow.getFilm().getId())) {
                        if(favFilmIds != null && favFilmIds.contains(iffkShow.getFilm().getId())){
                            upcomingFilmIds.add(iffkShow.getFilm().getId());
                        }
                    }
                }
            }
            // Any exception before this point skips building the list and loading the fragment; it
            // is only logged.
            createFilmList();
            loadFragment();
        } catch (Exception exp) {
            Log.e("ERROR", "TIMING : " + exp.getMessage());
        }
    }

    //Button Listeners
    public void onClickBackButton(View view) {
        onBack();
    }

    private View.OnClickListener likeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            WishlistVoteBody body = new WishlistVoteBody();
            // Vote 1 is a like; on success like shows as selected and dislike is cleared.
            body.setVote(1);
            body.setWishlistId(wishlistId);

            IFFKService.voteWishlist(new HttpListener() {
                @Override
                public void onData(Object data) {
                    Boolean status = (Boolean) data;
                    // Buttons change only when the server reports success; a failed call leaves
                    // them and the updated flag as they were.
                    if(status){
                        likeButton.setVisibility(View.GONE);
                        likeButtonSel.setVisibility(View.VISIBLE);
                        dislikeButton.setVisibility(View.VISIBLE);
                        dislikeButtonSel.setVisibility(View.GONE);
                        updated = true;
                    }
                }

                @Override
                public void onFailure(String errormessage) {
                }
            }, deviceId, body);
        }
    };

    private View.OnClickListener likeButtonSelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            WishlistVoteBody body = new WishlistVoteBody();
            // Tapping the selected like sends 0, removing the vote and showing both plain buttons.
            body.setVote(0);
            body.setWishlistId(wishlistId);

            IFFKService.voteWishlist(new HttpListener() {
                @Override
                public void onData(Object data) {
                    Boolean status = (Boolean) data;
                    if(status){
                        likeButton.setVisibility(View.VISIBLE);
                        likeButtonSel.setVisibility(View.GONE);
                        dislikeButton.setVisibility(View.VISIBLE);
                        dislikeButtonSel.setVisibility(View.GONE);
                        updated = true;
                    }
                }

                @Override
                public void onFailure(String errormessage) {
                }
            }, deviceId, body);
        }
    };

    private View.OnClickListener dislikeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            WishlistVoteBody body = new WishlistVoteBody();
            // Vote 2 is a dislike; on success dislike shows as selected and like is cleared.
            body.setVote(2);
            body.setWishlistId(wishlistId);

            IFFKService.voteWishlist(new HttpListener() {
                @Override
                public void onData(Object data) {
                    Boolean status = (Boolean) data;
                    if(status){
                        likeButton.setVisibility(View.VISIBLE);
                        likeButtonSel.setVisibility(View.GONE);
                        dislikeButton.setVisibility(View.GONE);
                        dislikeButtonSel.setVisibility(View.VISIBLE);
                        updated = true;
                    }
                }

                @Override
                public void onFailure(String errormessage) {
                }
            }, deviceId, body);
        }
    };

    private View.OnClickListener dislikeButtonSelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            WishlistVoteBody body = new WishlistVoteBody();
            // Tapping the selected dislike sends 0, which clears both selections like the undo of
            // a like.
            body.setVote(0);
            body.setWishlistId(wishlistId);

            IFFKService.voteWishlist(new HttpListener() {
                @Override
                public void onData(Object data) {
                    Boolean status = (Boolean) data;
                    if(status){
                        likeButton.setVisibility(View.VISIBLE);
                        likeButtonSel.setVisibility(View.GONE);
                        dislikeButton.setVisibility(View.VISIBLE);
                        dislikeButtonSel.setVisibility(View.GONE);
                        updated = true;
                    }
                }

                @Override
                public void onFailure(String errormessage) {
                }
            }, deviceId, body);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back-key press is sent through onBack so the vote result is returned; repeated
        // key events and other keys fall through to the default handling.
        if ((Integer.parseInt(Build.VERSION.SDK) > 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            Log.d("CDA", "onKeyDown Called");
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBack() {
        // Without a successful vote no result is set, so the caller sees the default cancelled
        // result.
        if(updated){
            Intent intent = new Intent();
            intent.putExtra("WISHLIST_SELECTED_ID", wishlistId);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Lets code outside this class mark the wishlist as changed so onBack reports it.
     */
    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
