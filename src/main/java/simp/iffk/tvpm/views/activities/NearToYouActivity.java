/*
 * Finds the device's location and then shows two tabs: the chosen films and the theatres ranked by
 * distance. onResume starts the location flow. On API 23 and above it asks for permission once. If
 * a provider is on it listens, and if none is on it offers the location settings screen. The first
 * fix, whether cached or live, runs initTheatresAndShows once, which orders the shows, sets
 * theatre distances, sorts the theatres and builds the pager. Timers switch to the network
 * provider after one second with no fix, and offer a manual refresh after a minute. Shows come
 * from a running MainActivity's map, keyed by the position passed in the intent.
 */
package simp.iffk.tvpm.views.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import simp.iffk.tvpm.R;
import simp.iffk.tvpm.dto.IFFKShow;
import simp.iffk.tvpm.dto.ShowWrapper;
import simp.iffk.tvpm.entity.Theatre;
import simp.iffk.tvpm.util.AppUtils;
import simp.iffk.tvpm.util.Constants;
import simp.iffk.tvpm.views.adapters.NearToYouViewpagerAdapter;
import simp.iffk.tvpm.views.custom.IconTextTabLayout;
import simp.iffk.tvpm.views.fragments.FilmsFragment;
import simp.iffk.tvpm.views.fragments.TheatreListingFragment;
import simp.iffk.tvpm.views.service.GeoService;

public class NearToYouActivity extends AbstractAppCompactActivity implements LocationListener {
    /**
     * Request code for the system location settings screen, matched in onActivityResult.
     */
    protected static final int LOCATION_REQUEST_CODE = 1;
    /**
     * Request code for the runtime permission prompt, matched in onRequestPermissionsResult.
     */
    protected static final int PERMISSION_REQUEST_CODE = 26537;

    private ImageButton clickToRefreshButton;
    private ViewPager viewpagerMovieTheaters;
    private IconTextTabLayout tabMovieTheater;
    /**
     * Theatres from the intent; their distances are filled in and the list is sorted in place once
     * a fix arrives.
     */
    private ArrayList<Theatre> theatreList;
    /**
     * Shows for showPosition in MainActivity's map; it stays null when MainActivity isn't found or
     * its map is null or empty.
     */
    private ArrayList<IFFKShow> showList;
    /**
     * Latest fix; null until the first one, and the change from null is what triggers the listing
     * build.
     */
    private Location myLocation;
    /**
     * Limits the permission prompt to one per activity instance; after that, a resume without
     * permission does nothing.
     */
    private boolean isLocationPermissionAsked = false;
    /**
     * Key into MainActivity's show map, read from the intent; 0 when there are no extras.
     */
    private int showPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_to_you);
        getParcelableData();
        showProgressDialog();
        // Must run here, before onResume, since listenToLocationChanges sets the refresh button's
        // visibility and the timeout reads it.
        bindViews();
    }

    /**
     * Opens the loading dialog and arms a one-minute timeout. Each call posts its own timer, so
     * several may be pending at once.
     */
    private void showProgressDialog(){
        AppUtils.showProgressDialog(this);
        final Handler handler = new Handler();
        // Give up after a minute without a location fix and offer a manual refresh
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fix that arrived in the meantime makes the timer do nothing.
                if(!hasLocation()){
                    clickToRefreshButton.setVisibility(View.VISIBLE);
                    try{
                        locationManager.removeUpdates(NearToYouActivity.this);
                    }catch(Exception e){}
                    AppUtils.cancelProgressDialog(NearToYouActivity.this);
                }
            }
        },60000);
    }

    public Location getMyLocation() {
        return myLocation;
    }

    /**
     * Runs only for the first fix. Distances must be set before the theatre sort, because the
     * comparator reads them. The dialog closes only after the pager exists.
     */
    private void initTheatresAndShows(){
        addDateTimeToShowList();
        setDistanceToTheatres();
        sortTheatreList();
        setupViewPager();
        AppUtils.cancelProgressDialog(this);
    }

    public void onClickBackButton(View view){
        onBackPressed();
    }

    /**
     * The list starts empty so that a missing bundle still leaves a non-null list. showPosition is
     * read before getShowList because it is the map key.
     */
    public void getParcelableData(){
        Bundle extras = getIntent().getExtras();
        theatreList = new ArrayList<>();
        if(extras != null){
            showPosition = extras.getInt("NEAR_TO_YOU_POSITION");
            theatreList = extras.getParcelableArrayList("THEATRE_LIST");
        }
        getShowList();

    }

    /**
     * Looks up a live MainActivity through the base class and takes its shows for showPosition.
     */
    public void getShowList(){
        MainActivity mainActivity = (MainActivity)AbstractAppCompactActivity.getActivityByClass(MainActivity.class);
        if (mainActivity != null){
            Map<Integer, ArrayList<IFFKShow>> showMap = mainActivity.getIffkShowsMap();
            if(showMap != null && showMap.size() > 0){
                showList = showMap.get(showPosition);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listening restarts on every resume, pairing with the removal of updates in onStop.
        listenToLocationChanges();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            // locationManager is null until listenLocation or showLocationEnablingAlert runs, so
            // this may throw; the catch absorbs that.
            locationManager.removeUpdates(this);
        }catch(Exception e){}
    }

    private boolean hasLocation(){
        return (myLocation != null);
    }

    /**
     * Only this screen's prompt code is handled. A grant starts listening; a denial goes through
     * the provider check, which may offer the settings screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, as from a cancelled prompt, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    listenLocation();
                } else {
                    showLocationEnablingAlert();
                }
        }
    }

    protected LocationManager locationManager;

    /**
     * Hides the refresh button for the new attempt. API 23 and above needs both coarse and fine
     * permission. Below that, permission is granted at install and listening starts directly.
     */
    protected void listenToLocationChanges() {
        clickToRefreshButton.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Checks providers and, if one is enabled, starts listening.
                showLocationEnablingAlert();
            } else if (!isLocationPermissionAsked){
                isLocationPermissionAsked = true;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_REQUEST_CODE);
                // The loading dialog closes while the system prompt is up; listenLocation reopens
                // it after a grant.
                AppUtils.cancelProgressDialog(this);
            }
        } else{
            listenLocation();
        }
    }

    /**
     * Seeds with the last known fix of the best enabled provider, then asks for updates every 2 s
     * with no minimum distance. With no enabled provider nothing is requested, and only the
     * one-minute timeout ends the dialog.
     */
    protected void listenLocation(){
        showProgressDialog();
        try {
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            // An empty Criteria accepts any provider; true limits the choice to enabled ones.
            String bestProvider = locationManager.getBestProvider(criteria, true);

            if (bestProvider != null) {
                Location location = locationManager.getLastKnownLocation(bestProvider);

                if (location != null) {
                    // A cached fix is handled at once, so the lists can appear before any live
                    // update.
                    onLocationChanged(location);
                }

                Log.d("IFFK", "IFFK LOCATION UPDATES... ");
                locationManager.requestLocationUpdates(bestProvider, 2000, 0, this);
                final Handler handler = new Handler();
                // Fall back to the network provider if the best provider gave nothing yet
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (myLocation == null) {
                            // Adds network updates alongside the best-provider ones, which are not
                            // removed.
                            listenNetworkLocation();
                        } else {
                            AppUtils.cancelProgressDialog(NearToYouActivity.this);
                        }
                    }
                }, 1000);
            }
        } catch(SecurityException e){
            e.printStackTrace();
            AppUtils.cancelProgressDialog(this);
        }
    }

    /**
     * Requests network-provider updates every 1.5 s through the manager that listenLocation set. A
     * missing permission only closes the dialog.
     */
    protected void listenNetworkLocation() {
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1500, 0, this);
        }
        catch (SecurityException e){
            e.printStackTrace();
            AppUtils.cancelProgressDialog(this);
        }
    }

    /**
     * Returns whether GPS or network is on; a failed check counts as off. With both off it prompts
     * to open settings; otherwise it starts listening.
     */
    protected boolean showLocationEnablingAlert() {
        boolean gps_enabled = false, network_enabled = false;
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!gps_enabled && !network_enabled) {
            // No fix can come while location is off, so the loading dialog goes.
            AppUtils.cancelProgressDialog(this);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Location services not enabled");
            dialog.setPositiveButton("Open Location Services", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Comes back through onActivityResult with LOCATION_REQUEST_CODE, which checks
                    // the providers again.
                    startActivityForResult(myIntent, LOCATION_REQUEST_CODE);
                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if(dialog != null){
                        dialog.show().dismiss();
                    }
                }
            });
            dialog.show();
        } else {
            listenLocation();
        }
        return gps_enabled || network_enabled;
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Only the first fix builds the lists. Later fixes just replace myLocation, so shown distances
     * stay those from the first fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        if(myLocation == null){
            this.myLocation = location;
            initTheatresAndShows();
        } else {
            this.myLocation = location;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }



    public void bindViews(){
        tabMovieTheater = (IconTextTabLayout)findViewById(R.id.tabMovieTheater);
        viewpagerMovieTheaters = (ViewPager)findViewById(R.id.viewpagerMovieTheaters);
        clickToRefreshButton = (ImageButton)findViewById(R.id.clickToRefreshButton);
        clickToRefreshButton.setOnClickListener(clickToRefreshButtonClickListener);
    }

    /**
     * Restarts the whole permission and provider flow.
     */
    private View.OnClickListener clickToRefreshButtonClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listenToLocationChanges();
        }
    };

    /**
     * Each theatre location is read as a "lat,lng" string. Entries that don't split into exactly
     * two parts keep the distance they had.
     */
    public void setDistanceToTheatres(){
        GeoService geoService = new GeoService();
        if(myLocation != null){
            for(Theatre theatre : theatreList){
                if(theatre != null){
                    String[] locations = theatre.getLocation().split(",");
                    if(locations != null && locations.length == 2){
                        Double latitude = Double.parseDouble(locations[0]);
                        Double longitude = Double.parseDouble(locations[1]);
                        Location location = new Location("");
                        location.setLatitude(latitude);
                        location.setLongitude(longitude);
                        Double distance = geoService.findDistance(myLocation,location);
                        // Divides findDistance's result by 1000, so 2500 is stored as 2.5.
                        distance = distance / 1000;
                        theatre.setDistance(distance);
                    }
                }
            }
        }
    }

    /**
     * Ascending, nearest first; it calls compareTo on each theatre's distance.
     */
    public void sortTheatreList(){
        if(theatreList != null){
            Collections.sort(theatreList, new Comparator<Theatre>() {
                @Override
                public int compare(Theatre t1, Theatre t2) {
                    return t1.getDistance().compareTo(t2.getDistance());
                }
            });
        }
    }

    /**
     * Tab 0 is films and tab 1 is theatres. setBuilderForTabs and the tab listener style tabs by
     * these same positions.
     */
    private void setupViewPager() {
        NearToYouViewpagerAdapter adapter = new NearToYouViewpagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FilmsFragment.newInstance(showList, Constants.CURRENT_ACTIVITY_NEAR_TO_YOU, null), "Movies");
        adapter.addFragment(TheatreListingFragment.newInstance(theatreList), "TheatreModel");
        viewpagerMovieTheaters.setAdapter(adapter);
        tabMovieTheater.setupWithViewPager(viewpagerMovieTheaters);
        setBuilderForTabs();
        tabMovieTheater.addOnTabSelectedListener(onTabSelectedListener);
        selectTabLayout();

    }

    /**
     * Posted 100 ms later. Selecting tab 0 fires either onTabSelected or onTabReselected, and both
     * give it the selected icon and background.
     */
    public void selectTabLayout(){
        if(tabMovieTheater != null){
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabMovieTheater.getTabAt(0).select();
                }
            },100);

        }
    }


    /**
     * Each callback restyles the tab at its position: 0 gets film icons and any other position
     * gets theatre icons.
     */
    public TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(final TabLayout.Tab tab) {
            IconTextTabLayout.Builder builder = tabMovieTheater.with(tab.getPosition());
            builder.setTabBg(getResources().getDrawable(R.drawable.icon_text_tab_bg));
            if (tab.getPosition() == 0) {
                builder.setIcon(R.drawable.movie_sel);
            } else {
                builder.setIcon(R.drawable.theater_sel);
            }
            builder.setTabSelectedBg(true);
            builder.build();
        }

        @Override
        public void onTabUnselected(final TabLayout.Tab tab) {
            IconTextTabLayout.Builder builder = tabMovieTheater.with(tab.getPosition());
            builder.setTabBg(getResources().getDrawable(R.color.trans));
            if (tab.getPosition() == 0) {
                builder.setIcon(R.drawable.movie_nrml);
            } else {
                builder.setIcon(R.drawable.theater_nrml);
            }
            builder.setTabSelectedBg(false);
            builder.build();
        }

        @Override
        public void onTabReselected(final TabLayout.Tab tab) {
            IconTextTabLayout.Builder builder = tabMovieTheater.with(tab.getPosition());
            builder.setTabBg(getResources().getDrawable(R.drawable.icon_text_tab_bg));
            if (tab.getPosition() == 0) {
                builder.setIcon(R.drawable.movie_sel);
            } else {
                builder.setIcon(R.drawable.theater_sel);
            }
            builder.setTabSelectedBg(true);
            builder.build();
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == LOCATION_REQUEST_CODE) {
            // Polls every 2 seconds until a fix arrives, the screen closes or about a minute has
            // passed, then closes the dialog.
            if (showLocationEnablingAlert()) {
                final ProgressDialog progressDialog=new ProgressDialog(this);
                progressDialog.setMessage("Waiting for Location...");
                progressDialog.show();
                final Handler handler = new Handler();
                // Poll until a location arrives, then close the dialog
                handler.postDelayed(new Runnable() {
                    // With a 1 s first run and 2 s steps, the thirtieth poll comes at 1 + 29 × 2 =
                    // 59 s.
                    private int polls;

                    @Override
                    public void run() {
                        if (hasLocation() || isFinishing() || ++polls >= 30) {
                            progressDialog.dismiss();
                        } else {
                            handler.postDelayed(this, 2000);
                        }
                    }
                }, 1000);

            }
        }
    }


    /**
     * Sets titles and the unselected look on both tabs before the listener and the posted
     * selection take over.
     */
    public void setBuilderForTabs() {
        final IconTextTabLayout.Builder moviesTabBuilder = tabMovieTheater.with(0);
        moviesTabBuilder.setTitle("Movies");
        moviesTabBuilder.setTabSelectedBg(false);
        moviesTabBuilder.setIcon(R.drawable.movie_nrml);
        moviesTabBuilder.setTabBg(getResources().getDrawable(R.color.trans));
        moviesTabBuilder.build();

        final IconTextTabLayout.Builder theatresTabBuilder = tabMovieTheater.with(1);
        theatresTabBuilder.setTitle("Theatres");
        theatresTabBuilder.setTabSelectedBg(false);
        theatresTabBuilder.setIcon(R.drawable.theater_nrml);
        theatresTabBuilder.setTabBg(getResources().getDrawable(R.color.trans));
        theatresTabBuilder.build();
    }

    /**
     * Joins today's date to an "HH:mm" time and parses it in the default time zone, so "18:30"
     * gives today at 18:30 in epoch ms. Returns null for a null time or a parse failure.
     */
    public Long getTimeStamp(String time){
        String date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        if(date != null && time != null){
            String fullDateTime = date + " " + time;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                Date dateFormatted = formatter.parse(fullDateTime);
                return dateFormatted.getTime();
            } catch (Exception e) {
                Log.e("DateTime",""+e.getMessage());
            }
        }

        return null;
    }

    /**
     * Ascending by each show's earliest timestamp; it relies on addDateTimeToShowList having set
     * showTimeTemp.
     */
    public void sortShowList(){
        if(showList != null){
            Collections.sort(showList, new Comparator<IFFKShow>() {
                @Override
                public int compare(IFFKShow i1, IFFKShow i2) {
                    return i1.getShowTimeTemp().compareTo(i2.getShowTimeTemp());
                }
            });
        }
    }

    /**
     * Runs only with at least two shows. Each show gets the earliest of its screening times today,
     * so 14:00 and 10:30 give 10:30. A show with no parsable time keeps Long.MAX_VALUE and sorts
     * last.
     */
    public void addDateTimeToShowList(){
        if(showList != null && showList.size() > 1){
            for(IFFKShow iffkShow : showList){
                List<ShowWrapper> showWrappers = iffkShow.getShowWrapperList();
                Long smallestTimestamp = Long.MAX_VALUE;
                if(showWrappers != null && showWrappers.size() > 0){
                    for(ShowWrapper showWrapper : showWrappers){
                        // An unparsable time gives null and is skipped.
                        Long timestamp = getTimeStamp(showWrapper.getShow().getTime());
                        if(timestamp != null && smallestTimestamp > timestamp){
                            smallestTimestamp = timestamp;
                        }
                    }

                }
                iffkShow.setShowTimeTemp(smallestTimestamp);
            }
            sortShowList();
        }
    }

}
