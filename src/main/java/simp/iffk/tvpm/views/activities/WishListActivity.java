/*
 * Shows the user's wishlist as the list of films from it that still have a screening ahead, and
 * lets the user share or unshare that wishlist under a name. onCreate runs a fixed sequence: it
 * reads the dates passed in the intent, takes the full show list from the running MainActivity and
 * the wishlist film ids from shared preferences. It then stamps each show with its next screening
 * time, sorts by it, filters down to upcoming wishlist films and hands the result to a
 * FilmsFragment. In parallel, the user record fetched by device id sets the name field and which
 * share buttons are visible; share and unshare requests update the same buttons on success.
 */
package simp.iffk.tvpm.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import simp.iffk.tvpm.IFFKApp;
import simp.iffk.tvpm.R;
import simp.iffk.tvpm.dto.IFFKShow;
import simp.iffk.tvpm.dto.ShowWrapper;
import simp.iffk.tvpm.dto.WishListDto;
import simp.iffk.tvpm.entity.IFFKDate;
import simp.iffk.tvpm.entity.User;
import simp.iffk.tvpm.retrofit.HttpListener;
import simp.iffk.tvpm.retrofit.IFFKService;
import simp.iffk.tvpm.retrofit.model.response.UserModel;
import simp.iffk.tvpm.util.Constants;
import simp.iffk.tvpm.views.fragments.FilmsFragment;

/**
 * The date list, show list and wishlist are filled once in onCreate. Clicks only change the share
 * state and the name panel; they never rebuild the film list.
 */
public class WishListActivity extends AbstractAppCompactActivity {

    private EditText wishlistNameEditText;
    private LinearLayout wishlistNameLayout;
    private RelativeLayout layoutWishlistFilmList;
    /**
     * Assigned the list MainActivity returns, so sorting it here orders that list in place.
     */
    private ArrayList<IFFKShow> fullShowList;
    /**
     * The only list the fragment receives; the tick button also checks it to refuse sharing an
     * empty wishlist.
     */
    private ArrayList<IFFKShow> upcomingWishlistShowList;
    private ArrayList<IFFKDate> datesList;
    private WishListDto wishListDto;
    private FilmsFragment filmsFragment;
    private ImageButton leaderboardButton;
    private ImageButton editButton;
    private ImageButton shareButton;
    private ImageButton unshareButton;
    private ImageButton tickButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_list);
        bindViews();
        wishlistNameLayout = (LinearLayout) findViewById(R.id.wishlistNameLayout);
        wishlistNameEditText = (EditText) findViewById(R.id.wishlistNameEditText);
        leaderboardButton = (ImageButton) findViewById(R.id.leaderboardButton);
        editButton = (ImageButton) findViewById(R.id.editButton);
        shareButton = (ImageButton) findViewById(R.id.shareButton);
        unshareButton = (ImageButton) findViewById(R.id.unshareButton);
        tickButton = (ImageButton) findViewById(R.id.tickButton);

        leaderboardButton.setOnClickListener(leaderboardButtonClick);
        // The edit button reuses the share handler, so both only open or close the name panel, and
        // the tick button sends the request.
        editButton.setOnClickListener(shareButtonClick);
        shareButton.setOnClickListener(shareButtonClick);
        unshareButton.setOnClickListener(unshareButtonClick);
        tickButton.setOnClickListener(tickButtonClick);
        // The lists must exist before getParcelableData may replace datesList and before the show
        // list is stamped with times.
        initValues();
        getParcelableData();
        // Asynchronous: the name and button visibility arrive later, independent of the film list
        // built below.
        loadUserData();
        getFullShowList();
        getWishListShowsList();
        addDateTimeToShowList();
        // Keeps only shows with a screening still ahead, with at most one show per
        // film, for films whose ids are in the stored wishlist. It must run after
        // addDateTimeToShowList, since it reads the show time that method sets.
        removeDuplicateAndCreateUpcomingWishlist();
        loadFragment();
    }

    private User currentUser;
    /**
     * Looks up the user by the device's ANDROID_ID. A shared user sees edit and unshare, otherwise
     * only share; a failed lookup leaves the layout defaults.
     */
    private void loadUserData() {
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        HttpListener httpListener = new HttpListener() {
            @Override
            public void onData(Object object) {
                UserModel userModel = (UserModel) object;
                currentUser = new User(userModel);
                wishlistNameEditText.setText(currentUser.getName());
                if (currentUser.getShared()) {
                    editButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.GONE);
                    unshareButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                    unshareButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        };
        IFFKService.getUser(httpListener, deviceId);
    }

    /**
     * Sends the name and a shared flag (1 to share, 0 to unshare) for this device's user. Buttons
     * flip and a confirmation dialog appears only on success; a failure changes nothing on screen.
     */
    private void shareWishlist(final String name, final int shared) {
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        UserModel userModel = new UserModel();
        userModel.setName(name);
        userModel.setShared(shared);
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onData(Object object) {
                if (shared==1) {
                    shareButton.setVisibility(View.GONE);
                    unshareButton.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                    showWishlistShareSuccess(true);
                } else {
                    editButton.setVisibility(View.GONE);
                    unshareButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.VISIBLE);
                    showWishlistShareSuccess(false);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        };
        IFFKService.updateUser(httpListener, deviceId, userModel);
    }

    private void navigateToLeaderboard() {
        // Lets move to the leaderboard activity
        Intent sharedUsersActivityIntent = new Intent(WishListActivity.this, SharedUsersActivity.class);
        sharedUsersActivityIntent.putParcelableArrayListExtra("DATE_LIST", datesList);
        startActivity(sharedUsersActivityIntent);
        // Finishing here means Back from the leaderboard does not return to this screen.
        finish();
    }

    private void showWishlistShareSuccess(boolean shared) {
        // Skipped when the activity is closing, since a dialog cannot be attached to a window that
        // is going away.
        if(!isFinishing()) {
            if (shared) {
                Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
                wishlistNameLayout.startAnimation(slideUpAnimation);
                // The panel is hidden only after 500 ms so the slide-up animation can play before
                // the view is removed from layout.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wishlistNameLayout.setVisibility(View.GONE);
                    }
                }, 500);
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            //Capture layoutInflater.

            LayoutInflater inflaterDialog = getLayoutInflater();


            builder.setCancelable(true);
            // The same builder shows one of two layouts, chosen by whether the wishlist was just
            // shared or unshared.
            if (shared) {
                builder.setView(inflaterDialog.inflate(R.layout.layout_share_succcess_dlg, null));
            } else {
                builder.setView(inflaterDialog.inflate(R.layout.layout_unshare_succcess_dlg, null));
            }
            builder.create();

            builder.show();
        }
    }

    private View.OnClickListener leaderboardButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigateToLeaderboard();
        }
    };

    private View.OnClickListener shareButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the name panel: slide down and show at once when hidden, slide up and hide
            // after the animation when shown.
            if (wishlistNameLayout.getVisibility() == View.GONE){
                // Slide down open
                Animation slideDownAnimation = AnimationUtils.loadAnimation(WishListActivity.this, R.anim.slide_down);
                wishlistNameLayout.startAnimation(slideDownAnimation);
                wishlistNameLayout.setVisibility(View.VISIBLE);
            }
            else {
                // Slide up close
                Animation slideUpAnimation = AnimationUtils.loadAnimation(WishListActivity.this, R.anim.slide_up);
                wishlistNameLayout.startAnimation(slideUpAnimation);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wishlistNameLayout.setVisibility(View.GONE);
                    }
                }, 500);
            }
        }
    };

    private View.OnClickListener unshareButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unsharing sends the current name text as is, even when empty, unlike sharing.
            shareWishlist(wishlistNameEditText.getText().toString().trim(),0);
        }
    };

    private View.OnClickListener tickButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String name = wishlistNameEditText.getText().toString().trim();
            // An empty name is ignored without any message; an empty upcoming list gets a toast
            // instead.
            if (TextUtils.isEmpty(name)) {
                return;
            }
            if (upcomingWishlistShowList == null || upcomingWishlistShowList.size() == 0) {
                Toast. makeText(WishListActivity.this, getString(R.string.empty_wishlist_error), Toast. LENGTH_SHORT).show();
                return;
            }
            shareWishlist(name,1);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle oldInstanceState) {
        super.onSaveInstanceState(oldInstanceState);
        // Clearing after super drops all saved state, including fragment state, so a recreated
        // activity rebuilds everything in onCreate.
        oldInstanceState.clear();
    }

    public void getWishListShowsList() {
        if(getApplication()==null)
            return;

        // The stored value is JSON for a WishListDto; when the key is absent, wishListDto stays
        // null.
        String wishlistArray = ((IFFKApp)getApplication()).getSharedPreferencesDB().get("WISHLIST_FILM_IDS");
        if(wishlistArray!=null) {
            Gson gson = new Gson();
            Log.e("SHAREDPRE", "Called");
            wishListDto = gson.fromJson(wishlistArray, WishListDto.class);
        }
    }

    public void bindViews(){
        layoutWishlistFilmList = (RelativeLayout)findViewById(R.id.layoutWishlistFilmList);
    }

    public void initValues(){
        fullShowList = new ArrayList<>();
        upcomingWishlistShowList = new ArrayList<>();
        datesList = new ArrayList<>();
        filmsFragment = null;
    }

    public void getParcelableData(){
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Replaces the empty list from initValues with the dates sent by the caller, matched
            // later against each screening's date index.
            datesList = b.getParcelableArrayList("DATE_LIST");
        }
    }

    public void getFullShowList(){
        // Reads the shows from the running MainActivity instance; if none is found, fullShowList
        // stays the empty list from initValues.
        MainActivity mainActivity = (MainActivity) AbstractAppCompactActivity.getActivityByClass(MainActivity.class);
        if (mainActivity != null) {
            fullShowList = mainActivity.getFullShowsList();
        }
    }

    public void loadFragment(){
        if (filmsFragment == null) {
            // The wish-list screen code and the upcoming wishlist are passed to the fragment, which
            // is created only once and then reused.
            filmsFragment = FilmsFragment.newInstance(upcomingWishlistShowList, Constants.CURRENT_ACTIVITY_WISH_LIST, null);

        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            // Replaces whatever sits in the container so only one film list fragment is shown.
            fm.beginTransaction().replace(R.id.layoutWishlistFilmList, filmsFragment).commit();
        }
    }

    public void onClickBackButton(View view) {
        onBackPressed();
    }

    public void sortShowList() {
        if(fullShowList!=null) {
            Collections.sort(fullShowList, new Comparator<IFFKShow>() {
                public int compare(IFFKShow o1, IFFKShow o2) {
                    // Ascending order, so the soonest show comes first and shows stamped
                    // Long.MAX_VALUE end up last.
                    return o1.getShowTimeTemp().compareTo(o2.getShowTimeTemp());
                }
            });
        }
    }

    public void addDateTimeToShowList() {
        // For each show, the time of its earliest screening still to come, or of its earliest one
        // when all have passed, is stored on the show and the list is then sorted by it. A show
        // with no screenings, or none that parse, keeps Long.MAX_VALUE, so it sorts last and
        // always counts as upcoming.
        if(fullShowList!=null && fullShowList.size()>0) {
            // The current minute, as removeDuplicateAndCreateUpcomingWishlist compares with it
            long now = new Date().getTime() / 60000 * 60000;
            for (IFFKShow iffkShow : fullShowList) {
                List<ShowWrapper> showWrappers = iffkShow.getShowWrapperList();
                // Example: screenings at 10:00 and 18:00 today with now at 12:00 leave this at
                // 10:00 and upcoming at 18:00, and 18:00 is stored. If both had passed, 10:00
                // would be stored and the show would later be filtered out.
                Long previousSmallestTimeStamp = Long.MAX_VALUE;
                Long upcomingTimeStamp = null;
                if (showWrappers != null && showWrappers.size() > 0) {
                    for (ShowWrapper sw : showWrappers) {
                        String time = sw.getShow().getTime();
                        int dateID = sw.getShow().getDateIndex();
                        String dateString = "";
                        // A date index with no matching entry leaves the date empty, and
                        // getTimeStamp then falls back to today's date.
                        for (IFFKDate iffkDate : datesList) {
                            if (iffkDate.getDateIndex() == dateID) {
                                dateString = iffkDate.getDate();
                                break;
                            }
                        }
                        // getTimeStamp returns null when parsing fails, and that time is skipped.
                        Long timeStamp = getTimeStamp(time, dateString);
                        if (timeStamp != null && previousSmallestTimeStamp > timeStamp) {
                            previousSmallestTimeStamp = timeStamp;
                        }
                        if (timeStamp != null && timeStamp >= now && (upcomingTimeStamp == null || upcomingTimeStamp > timeStamp)) {
                            upcomingTimeStamp = timeStamp;
                        }
                    }
                }
                iffkShow.setShowTimeTemp(upcomingTimeStamp != null ? upcomingTimeStamp : previousSmallestTimeStamp);
            }
            sortShowList();
        }
    }

    public Long getTimeStamp(String time, String dateString){
        String date = dateString;
        // Example: time "18:30" with an empty date parses as today at 18:30 in the device's time
        // zone.
        if(date==null || date.length()<=0){
            date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        }
        if(date!=null && time!=null) {
            String dateTime = date + " " + time;
            try{
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                Date mDate = sdf.parse(dateTime);
                return mDate.getTime();
            }catch (Exception e){
                Log.e("DateTime",""+e.getMessage());
            }
        }
        return null;
    }

    public void removeDuplicateAndCreateUpcomingWishlist(){
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            // Formatting and parsing back cuts the current time down to the minute, matching the
            // minute-based screening times.
            String currentDateTime = sdf.format(new Date());
            Date mDate = sdf.parse(currentDateTime);
            Long currentElapsedTime = mDate.getTime();
            if(currentElapsedTime!=null && currentElapsedTime>0L){
                // Holds film ids already added, so a film with several shows keeps only the first,
                // which after sorting is its soonest.
                ArrayList<String> duplicateFilter = new ArrayList<>();
                Log.e("WisLIstID","LIST INNER : " + wishListDto.getFilmIds());
                for (IFFKShow iffkShow : fullShowList) {
                    if (iffkShow.getShowTimeTemp() >= currentElapsedTime) {
                        if(!duplicateFilter.contains(iffkShow.getFilm().getId())) {
                            if (wishListDto.getFilmIds()!=null && wishListDto.getFilmIds().contains(iffkShow.getFilm().getId())) {
                                upcomingWishlistShowList.add(iffkShow);
                                duplicateFilter.add(iffkShow.getFilm().getId());
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.e("ERROR","TIMING : "+e.getMessage());
        }
    }
}
