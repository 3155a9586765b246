/*
 * Displays one film's details: text credits, poster and still images, an optional video thumbnail,
 * and per-date show times grouped by theatre, each theatre with a reminder picker and each date
 * with a ride-request button. onCreate fills the views from the Film passed in the intent, then
 * fetchShowsForFilm reads the schedule from the running MainActivity and passes each matching date
 * to addTheatreAndShows, which groups screenings by theatre and wires the buttons. The location
 * callbacks share myLocation with that path, because the ride links are built from it. The first
 * location fix therefore rebuilds the whole schedule so the links carry a pickup point. Location
 * listening starts from listenToLocationChanges, continues through the permission result, and
 * returns through the settings round trip in onActivityResult.
 */
package simp.iffk.tvpm.views.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import simp.iffk.tvpm.IFFKApp;
import simp.iffk.tvpm.R;
import simp.iffk.tvpm.dto.IFFKShow;
import simp.iffk.tvpm.dto.ShowWrapper;
import simp.iffk.tvpm.entity.Film;
import simp.iffk.tvpm.entity.Show;
import simp.iffk.tvpm.entity.Theatre;
import simp.iffk.tvpm.scheduler.ManageReminder;
import simp.iffk.tvpm.util.AppUtils;
import simp.iffk.tvpm.util.SharedPreferencesDB;
import simp.iffk.tvpm.views.adapters.ReminderAdapter;

/**
 * Activity to screen a specific film details screen.
 */

public class FilmDetailsActivity extends AbstractAppCompactActivity implements LocationListener{

    /**
     * Set once in onCreate from the intent extra; every view and every reminder uses it, so it
     * must be non-null before any other method runs.
     */
    private Film film;
    private TextView title;
    private TextView directorTitle;
    private TextView synopsis;
    private TextView cast;
    private TextView director;
    private TextView writer;
    private ImageView poster;
    private ImageView image;
    /**
     * Container for one row per screening date; fetchShowsForFilm empties it before refilling, so
     * rebuilding does not duplicate rows.
     */
    private LinearLayout theatreShowsLayout;
    /**
     * Root view that the autostart Snackbar attaches to.
     */
    private RelativeLayout baseLayout;

    /**
     * Hidden until onCreate extracts a usable video id; only then does it become visible and
     * clickable.
     */
    private RelativeLayout thumbnailLayout;
    private ImageView imgThumbnail;
    /**
     * Stays null unless a video id was extracted and stripped of line breaks; passed to
     * YoutubeActivity on thumbnail click.
     */
    private String youtubeVideoId;
    private ImageButton backButton;

    /**
     * Assigned in listenLocation or showLocationEnablingAlert, so onStop may find it null before
     * either has run, and catches that.
     */
    protected LocationManager locationManager;
    /**
     * Request code for the location settings screen; onActivityResult uses it to recheck providers
     * after the user returns.
     */
    protected static final int LOCATION_REQUEST_CODE = 0x01;
    /**
     * Separate code for the runtime permission request, matched in onRequestPermissionsResult.
     */
    protected static final int PERMISSION_REQUEST_CODE = 26537;
    /**
     * Ensures the permission dialog is requested at most once per activity instance, even if
     * listenToLocationChanges runs again after a denial.
     */
    private boolean isLocationPermissionAsked = false;

    private IFFKApp app;

    /**
     * Null until the first fix; its first assignment triggers a rebuild of the show rows, and it
     * feeds the pickup coordinates in the ride URLs.
     */
    private Location myLocation;

    /**
     * This method is responsible for showing the details
     * about the film.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_film_details);

        // Requires the launching intent to carry a FILM_DETAIL extra; without extras getExtras()
        // is null and this line throws.
        film = (Film)getIntent().getExtras().get("FILM_DETAIL");

        baseLayout = (RelativeLayout)findViewById(R.id.baseLayout);
        poster = (ImageView)findViewById(R.id.poster);
        image = (ImageView)findViewById(R.id.image);
        title = (TextView)findViewById(R.id.title);
        directorTitle = (TextView)findViewById(R.id.director_title);
        synopsis = (TextView)findViewById(R.id.synopsis);
        director = (TextView)findViewById(R.id.directors);
        writer = (TextView)findViewById(R.id.writers);
        cast = (TextView)findViewById(R.id.cast);
        theatreShowsLayout = (LinearLayout)findViewById(R.id.theatreShowsLayout);
        thumbnailLayout = (RelativeLayout)findViewById(R.id.thumbnailLayout);
        imgThumbnail = (ImageView)findViewById(R.id.imgThumbnail);
        backButton = (ImageButton) findViewById(R.id.backButton);

        // Kept so reminders and the prompt counter can reach the app-wide SharedPreferencesDB and
        // reminder scheduler.
        app = (IFFKApp)getApplication();

        title.setText(film.getName());
        // Builds a slash-separated summary line; see getDirectorLongDetails for how null fields
        // are skipped.
        directorTitle.setText(getDirectorLongDetails());
        // The labels are bold HTML; a null field is concatenated as the text "null".
        synopsis.setText(Html.fromHtml("<b>Synopsis: </b>"+film.getSynopsis()));
        director.setText(Html.fromHtml("<b>Director: </b>"+film.getDirector()));
        writer.setText(Html.fromHtml("<b>Writers: </b>"+film.getScreenplay()));
        cast.setText(Html.fromHtml("<b>Cast: </b>"+film.getCast()));

        // downloading poster image
        if(!TextUtils.isEmpty(film.getPoster())) {
            // The same placeholder/error drawable shows while loading and on failure; images load
            // only when the URL is non-empty, otherwise the layout's default stays.
            RequestOptions requestOptions = new RequestOptions();
            Glide.with(this).applyDefaultRequestOptions(
                    requestOptions.placeholder(R.drawable.df_img).
                            error(R.drawable.df_img)).asBitmap().load(film.getPoster()).
                    into(poster);
        }

        // downloading image
        if(!TextUtils.isEmpty(film.getImage())){
            RequestOptions requestOptions = new RequestOptions();
            Glide.with(this).applyDefaultRequestOptions(
                    requestOptions.placeholder(R.drawable.df_img).
                            error(R.drawable.df_img)).asBitmap().load(film.getImage()).
                    into(image);
        }

        // loading youtube thumbnail
        if(!TextUtils.isEmpty(film.getYoutubeUrl())){
            // Extraction can return null when the URL does not match the pattern; the thumbnail is
            // then left hidden.
            youtubeVideoId = extractYTId(film.getYoutubeUrl());
            if(!TextUtils.isEmpty(youtubeVideoId)){
                // Removes any carriage returns or newlines picked up from the stored URL, so the
                // thumbnail URL and the id passed on stay on one line.
                youtubeVideoId = youtubeVideoId.replaceAll("(\\r|\\n)","");
                RequestOptions requestOptions = new RequestOptions();
                // The thumbnail is fetched from the video site's image host by id, using the fixed
                // file name 0.jpg.
                Glide.with(this).applyDefaultRequestOptions(
                        requestOptions.placeholder(R.drawable.df_img).
                                error(R.drawable.df_img)).asBitmap().load("http://img.youtube.com/vi/"+youtubeVideoId+"/"+"0.jpg").
                        into(imgThumbnail);
                thumbnailLayout.setVisibility(RelativeLayout.VISIBLE);
                thumbnailLayout.setOnClickListener(youtubeThumbnailClickListener);
            }
        }

        // Builds the schedule now with myLocation possibly null, so ride links may lack a pickup
        // point until the first location fix rebuilds them.
        fetchShowsForFilm();

        backButton.setOnClickListener(backButtonClickListener);
    }

    /**
     * Clears everything super stored, including view state, so on recreation the screen is rebuilt
     * from the intent extra instead of restored state.
     */
    protected void onSaveInstanceState(Bundle oldInstanceState) {
        super.onSaveInstanceState(oldInstanceState);
        oldInstanceState.clear();
    }

    /**
     * This method used to show specific info like director name, release year etc
     * about the film.
     */
    private String getDirectorLongDetails(){
        // Each present field is appended with a trailing slash, except year. Example: director X,
        // country null, time 120, language L, year null gives "Director : X/120 minutes/L/". All
        // fields null gives an empty string.
        StringBuilder stringBuilder = new StringBuilder();

        if(film.getDirector()!=null){
            stringBuilder.append("Director : " + film.getDirector() +"/");
        }

        if(film.getCountry()!=null){
            stringBuilder.append(film.getCountry() + "/");
        }

        if(film.getTime()!=null){
            stringBuilder.append(film.getTime() +" minutes/");
        }

        if(film.getLanguage()!=null){
            stringBuilder.append(film.getLanguage() +"/");
        }

        if(film.getYear()!=null){
            stringBuilder.append(film.getYear());
        }

        return stringBuilder.toString();
    }

    /**
     * Opens the player screen with the id extracted in onCreate; only attached when that id is
     * non-empty.
     */
    private View.OnClickListener youtubeThumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigateToYoutubeActivity();
        }
    };

    private View.OnClickListener backButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FilmDetailsActivity.this.finish();
        }
    };

    /**
     * Passes the id under the key youtube_video_id, which YoutubeActivity is expected to read.
     */
    private void navigateToYoutubeActivity(){
        Intent youTubeActivityIntent =new Intent(this, YoutubeActivity.class);
        youTubeActivityIntent.putExtra("youtube_video_id",youtubeVideoId);
        startActivity(youTubeActivityIntent);
    }

    /**
     * This method extracts the video id from a youtube url.
     */
    public static String extractYTId(String ytUrl) {
        // Returns null when there is no match; the caller treats null and empty alike and hides
        // the thumbnail.
        String vId = null;
        // The whole URL must match; group 1 captures everything after the recognised path marker
        // up to the first #, & or ?, which becomes the id.
        Pattern pattern = Pattern.compile(
                "^https?://.*(?:youtu.be/|v/|u/\\w/|embed/|watch\\?v=)([^#&?]*).*$",
                Pattern.CASE_INSENSITIVE);
        // The input must be non-null; the only caller in this class passes a non-empty string.
        Matcher matcher = pattern.matcher(ytUrl);
        if (matcher.matches()){
            vId = matcher.group(1);
        }
        return vId;
    }

    /**
     * This method gets the show details of the film from the main activity and shows them.
     */
    private void fetchShowsForFilm(){

        // Called again on the first location fix, so existing rows must be removed before
        // rebuilding or every date would appear twice.
        theatreShowsLayout.removeAllViews();

        // getting shows information from main activity
        MainActivity activity = (MainActivity)AbstractAppCompactActivity.getActivityByClass(MainActivity.class);
        // If MainActivity is not running, no schedule is available and the section stays empty.
        if(activity!=null) {
            Map<Integer,ArrayList<IFFKShow>> iffkShowsMap = activity.getIffkShowsMap();

            for (Map.Entry<Integer,ArrayList<IFFKShow>> pair : iffkShowsMap.entrySet()) {
                // Map keys are day indexes; the activity turns each one into a date string in
                // dd-MM-yyyy form. An empty result skips that day entirely.
                String showDate = activity.getDateFromIndex(pair.getKey());

                if(!TextUtils.isEmpty(showDate)){
                    List<IFFKShow> listShow = pair.getValue();
                    for(IFFKShow show : listShow){

                        // Matches screenings by film id. The inner film and its id must be
                        // non-null for every listed show, or this line throws.
                        if(show.getFilm().getId().equals(film.getId())) {
                            // One date row per matching show entry; the theatre rows are added
                            // inside it by addTheatreAndShows.
                            RelativeLayout showTimeLayout = (RelativeLayout) LayoutInflater.from(FilmDetailsActivity.this).inflate(R.layout.layout_date_details, null);

                            // Stays null if parsing fails. The row is still added, with the
                            // inflated layout's default labels.
                            Date myDate = null;
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                // The date string is re-formatted two ways: "dd" gives the
                                // two-digit day, and "EEE" gives the short weekday name in the
                                // default locale, upper-cased for display.
                                myDate = sdf.parse(showDate);

                                SimpleDateFormat date = new SimpleDateFormat("dd");
                                String finalDate = date.format(myDate);

                                sdf = new SimpleDateFormat("EEE");
                                String day = sdf.format(myDate);

                                ((TextView) showTimeLayout.findViewById(R.id.date)).setText(finalDate);
                                ((TextView) showTimeLayout.findViewById(R.id.day)).setText(day.toUpperCase());

                            } catch (ParseException e) {
                            }

                            // Added before addTheatreAndShows fills it, so rows appear in map
                            // iteration order regardless of what the theatre loop adds.
                            theatreShowsLayout.addView(showTimeLayout);
                            addTheatreAndShows(show, showTimeLayout, myDate, showDate);
                        }
                    }

                }
            }
        }
    }

    /**
     * This method pushes all shows in UI.
     */
    private void addTheatreAndShows(final IFFKShow show,RelativeLayout showTimeLayout,Date myDate,final String showDate){
        // Inner container of the date row that receives one child per theatre.
        LinearLayout theatreLayout = (LinearLayout)showTimeLayout.findViewById(R.id.theatreLayout);

        // getting shows with respect to theatre
        List<ShowWrapper> showWrappers = show.getShowWrapperList();
        // Holds theatres in the order they were first seen, in parallel with the keys of showsMap.
        final List<Theatre> theatres = new ArrayList<>();
        // LinkedHashMap keeps theatres in first-appearance order, so the rows follow the order of
        // the wrapper list.
        final Map<String,List<Show>> showsMap = new LinkedHashMap<>();

        if(showWrappers!=null) {
            for (ShowWrapper wrapper : showWrappers) {
                // Groups screenings by theatre id: the first wrapper for an id creates its list
                // and records the Theatre object; later wrappers only append the show.
                if (showsMap.get(wrapper.getTheatre().getId()) == null) {
                    List<Show> li = new ArrayList<Show>();
                    li.add(wrapper.getShow());
                    showsMap.put(wrapper.getTheatre().getId(), li);
                    theatres.add(wrapper.getTheatre());
                } else {
                    showsMap.get(wrapper.getTheatre().getId()).add(wrapper.getShow());
                }
            }

            // pushing data in ui
            for (Map.Entry<String,List<Show>> showMapPair : showsMap.entrySet()) {
                // Finds the recorded Theatre with a probe object built from the id and an empty
                // second field. If Theatre equality does not match that probe, indexOf returns -1
                // and the theatre gets no row.
                final int position = theatres.indexOf(new Theatre(showMapPair.getKey(),""));
                if(position!=-1){
                    final Theatre theatre = theatres.get(position);
                    // Captured by the reminder dialog, so the dialog's position indexes directly
                    // into this theatre's screenings in wrapper order.
                    final List<Show> theatreShow = showMapPair.getValue();

                    LinearLayout theatreShowTimeLayout = (LinearLayout) LayoutInflater.from(FilmDetailsActivity.this).inflate(R.layout.layout_show_time_details, null);

                    // setting theatre name value
                    ((TextView)theatreShowTimeLayout.findViewById(R.id.theatreTitleText)).setText(theatre.getName());
                    theatreShowTimeLayout.findViewById(R.id.addReminderButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // adding reminders
                            ReminderAdapter arrayAdapter = new ReminderAdapter(FilmDetailsActivity.this,R.layout.simple_spinner,theatreShow);
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(FilmDetailsActivity.this);
                            builderSingle.setTitle(getString(R.string.set_reminder));
                            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position) {
                                    // Joins the dd-MM-yyyy date with the chosen show's time
                                    // string. The scheduler returns null when that moment cannot
                                    // be used, which here only logs.
                                    Date myDate = ManageReminder.isValidReminderTime(showDate+" "+theatreShow.get(position).getTime());
                                    if(myDate!=null) {
                                        // The Date is split into separate fields. Calendar.MONTH
                                        // is zero-based in java.util.Calendar, unless AppUtils
                                        // adjusts it.
                                        ManageReminder.addReminder(FilmDetailsActivity.this,app,
                                                film.getId(),
                                                film.getName(),
                                                theatre.getId(),
                                                theatre.getName(),
                                                theatreShow.get(position).getId(),
                                                film.getPoster(),
                                                AppUtils.getDateValue(myDate, Calendar.DATE),
                                                AppUtils.getDateValue(myDate, Calendar.MONTH),
                                                AppUtils.getDateValue(myDate, Calendar.YEAR),
                                                AppUtils.getDateValue(myDate, Calendar.HOUR_OF_DAY),
                                                AppUtils.getDateValue(myDate, Calendar.MINUTE));

                                        Toast.makeText(FilmDetailsActivity.this, "Reminder added for " + film.getName() + " show at " + theatreShow.get(position).getTime(), Toast.LENGTH_SHORT).show();
                                        // Delayed 2000 ms so the confirmation toast appears before
                                        // the autostart notice.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showAutostartAlert();
                                            }
                                        }, 2000);
                                    }else{
                                        Log.e("FilmDetailsActivity", "Alarm time elapsed");
                                    }
                                }
                            });
                            builderSingle.show();
                        }
                    });

                    // Must run before the row is attached; it reveals only as many time slots as
                    // there are screenings.
                    setShowTimes(theatreShowTimeLayout,theatreShow);
                    theatreLayout.addView(theatreShowTimeLayout);

                    // The location string is expected as "latitude,longitude". For example,
                    // "10.5,20.25" gives latitude 10.5 and longitude 20.25. Any other comma count
                    // skips the ride button setup.
                    String[] theatreLatLngValue = theatre.getLocation().split(",");
                    if(theatreLatLngValue!=null && theatreLatLngValue.length==2){
                        Double latitude = Double.parseDouble(theatreLatLngValue[0]);
                        Double longitude = Double.parseDouble(theatreLatLngValue[1]);

                        String url = "";
                        // With a location fix, the pickup fields carry its coordinates; otherwise
                        // they are left blank in the else branch. The drop-off is always the
                        // theatre's coordinates, name and address.
                        if(myLocation!=null){
                            url = "uber://?client_id="+getString(R.string.uber_client_id)+"&action=setPickup&pickup[latitude]="+myLocation.getLatitude()+"&pickup[longitude]="+myLocation.getLongitude()+"&pickup[nickname]=&pickup[formatted_address]=&dropoff["+
                                    "latitude]="+latitude+"&dropoff[longitude]="+longitude+"&dropoff[nickname]="+Uri.encode(theatre.getName())+"&dropoff[formatted_address]="+Uri.encode(theatre.getAddress());
                        }else {
                            url = "uber://?client_id="+getString(R.string.uber_client_id)+"&action=setPickup&pickup[latitude]=&pickup[longitude]=&pickup[nickname]=&pickup[formatted_address]=&dropoff[" +
                                    "latitude]=" + latitude + "&dropoff[longitude]=" + longitude + "&dropoff[nickname]=" + Uri.encode(theatre.getName()) + "&dropoff[formatted_address]=" + Uri.encode(theatre.getAddress());
                        }

                        // The button belongs to the date row, not the theatre row, so each theatre
                        // processed replaces its tag and listener; it ends up with the last
                        // theatre's URL.
                        RelativeLayout requestButton = (RelativeLayout)showTimeLayout.findViewById(R.id.requestButton);
                        // The URL travels in the view tag, so the click handler reads whatever URL
                        // the button currently holds.
                        requestButton.setTag(url);
                        requestButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = (String)v.getTag();
                                navigateUber(url);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Only the device manufacturers listed below get the prompt, which asks the user to allow
     * autostart so reminder notifications can arrive.
     */
    private void showAutostartAlert(){
        String manufacturer = Build.MANUFACTURER;
        if("xiaomi".equalsIgnoreCase(manufacturer)||
                "oppo".equalsIgnoreCase(manufacturer)||
                "vivo".equalsIgnoreCase(manufacturer)||
                "oneplus".equalsIgnoreCase(manufacturer)
                ){

            SharedPreferencesDB sharedPreferencesDB = app.getSharedPreferencesDB();
            int count = 0;
            try{
                // A missing or unreadable stored value falls back to 0, so the first prompt always
                // shows.
                count = Integer.parseInt(sharedPreferencesDB.get("REMINDER_PROMPT_COUNT"));
            }catch (Exception e){}

            // Shown at most five times in total (counts 0 through 4); the counter is stored after
            // each showing and persists across launches.
            if(count<5) {
                Snackbar snackbar = Snackbar
                        .make(baseLayout, "Please enable autostart in settings for receiving notifications. Ignore this message if already enabled.", Snackbar.LENGTH_LONG);

                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // Reaches into the Snackbar's own text view by the design library id to shrink and
                // recolour the message.
                TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextSize(13);
                textView.setTextColor(getResources().getColor(R.color.white));

                snackbar.show();

                sharedPreferencesDB.putComplex("REMINDER_PROMPT_COUNT",count+1);
            }
        }
    }

    /**
     * This method sets the show times.
     */
    private void setShowTimes(LinearLayout theatreLayout,List<Show> show){
        // Only sizes 1 to 4 reveal anything; zero or more than four screenings leave every slot
        // hidden; the slots fill in order from slot 1.
        switch (show.size()){
            case 1:
                theatreLayout.findViewById(R.id.showTime1Layout).setVisibility(RelativeLayout.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime1Text)).setText(show.get(0).getTime());
                break;
            case 2:
                theatreLayout.findViewById(R.id.showTime1Layout).setVisibility(RelativeLayout.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime1Text)).setText(show.get(0).getTime());

                theatreLayout.findViewById(R.id.showTime2Layout).setVisibility(RelativeLayout.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime2Text)).setText(show.get(1).getTime());
                break;
            case 3:
                theatreLayout.findViewById(R.id.showTime1Layout).setVisibility(RelativeLayout.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime1Text)).setText(show.get(0).getTime());

                theatreLayout.findViewById(R.id.showTime2Layout).setVisibility(RelativeLayout.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime2Text)).setText(show.get(1).getTime());

                theatreLayout.findViewById(R.id.showTime3Layout).setVisibility(RelativeLayout.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime3Text)).setText(show.get(2).getTime());
                break;
            case 4:
                theatreLayout.findViewById(R.id.showTime1Layout).setVisibility(RelativeLayout.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime1Text)).setText(show.get(0).getTime());

                theatreLayout.findViewById(R.id.showTime2Layout).setVisibility(RelativeLayout.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime2Text)).setText(show.get(1).getTime());

                theatreLayout.findViewById(R.id.showTime3Layout).setVisibility(RelativeLayout.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime3Text)).setText(show.get(2).getTime());

                theatreLayout.findViewById(R.id.showTime4Layout).setVisibility(RelativeLayout.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime4Text)).setText(show.get(3).getTime());
                break;
        }
    }

    /**
     * This method is used to navigate to Uber app or open play store for uber app
     */
    private void navigateUber(String url){
        // Checks whether the ride app's package is installed; if it is not, getPackageInfo throws
        // NameNotFoundException and the store is opened instead.
        PackageManager pm = getPackageManager();

        try {
            pm.getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
            Intent uberAppIntent = new Intent(Intent.ACTION_VIEW);
            uberAppIntent.setData(Uri.parse(url));
            startActivity(uberAppIntent);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                // Tries the store app's market: link first; if no activity handles it, falls back
                // to the web store page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ubercab"));
                startActivity(intent);
            } catch (ActivityNotFoundException activityNotFoundException) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ubercab")));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        listenToLocationChanges();
    }

    @Override
    protected void onStop() {
        // Stops location updates whenever the screen is no longer visible. If neither listening
        // nor the provider check has run, locationManager is null, and the exception is swallowed.
        super.onStop();
        // Stop the location updates
        try {
            locationManager.removeUpdates(this);
        } catch (Exception e) {
        }
    }

    /**
     * True once any fix has arrived; the wait loop in onActivityResult polls this.
     */
    private boolean hasLocation(){
        return (myLocation != null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // Only the first result is checked, which is fine location, listed first in the
                // request array. On denial the user is shown the provider check instead.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    listenLocation();
                } else {
                    showLocationEnablingAlert();
                }
                break;
            }
        }
    }

    /**
     * Starts location listening when permissions allow. On API 23 and later both location
     * permissions must be granted at runtime; below that they are granted at install, so listening
     * starts directly.
     */
    protected void listenToLocationChanges(){
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // When a provider is enabled, this starts listening; otherwise it shows the
                // settings prompt.
                showLocationEnablingAlert();
            } else if(!isLocationPermissionAsked){
                isLocationPermissionAsked = true;
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_REQUEST_CODE);
            }
        } else {
            listenLocation();
        }
    }

    protected void listenLocation(){
        try{
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // Default Criteria with enabledOnly true picks among enabled providers. Null means
            // none is enabled, and nothing is registered.
            String bestProvider = locationManager.getBestProvider(criteria, true);
            if(bestProvider != null) {
                Location location = locationManager.getLastKnownLocation(bestProvider);
                if(location!=null){
                    // A cached last-known fix is delivered at once, so the rebuild with pickup
                    // coordinates can happen before any live update.
                    onLocationChanged(location);
                }
                Log.d("IFFK","IFFK LOCATION UPDATES... ");
                // Asks for updates at least 2000 ms apart, with no minimum distance, delivered to
                // this activity's onLocationChanged.
                locationManager.requestLocationUpdates(bestProvider, 2000, 0,this);

                // fall back to the network provider if no location arrived yet
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(myLocation==null){
                            listenNetworkLocation();
                        }
                    }
                },1000);
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers network-provider updates at 1500 ms intervals on the same listener. It requires
     * listenLocation to have assigned locationManager first.
     */
    protected void listenNetworkLocation(){
        try{
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 1500, 0,this);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns whether GPS or network location is enabled. If either is, listening is restarted; if
     * neither is, a dialog offers the system location settings.
     */
    protected boolean showLocationEnablingAlert(){
        boolean gps_enabled = false;
        boolean network_enabled = false;
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        if(gps_enabled || network_enabled){
            listenLocation();
        }else{
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Location services not enabled");
            dialog.setPositiveButton("Open Location Services",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Started for a result so onActivityResult can recheck providers once
                            // the user comes back from settings.
                            startActivityForResult(myIntent,LOCATION_REQUEST_CODE);
                        }
                    });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });
            dialog.show();
        }
        return (gps_enabled || network_enabled);
    }

    /**
     * Only the first fix rebuilds the show rows, so ride URLs gain pickup coordinates. Later fixes
     * just update the field, and links already built keep the earlier coordinates.
     */
    public void onLocationChanged(Location location) {
        if(myLocation==null) {
            myLocation = location;
            fetchShowsForFilm();
        }else{
            myLocation = location;
        }
    }

    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    public void onProviderEnabled(String s) {
    }

    public void onProviderDisabled(String s) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==LOCATION_REQUEST_CODE){
            // Rechecks providers after the settings screen and, if one is now on, restarts
            // listening and waits for a fix.
            if (showLocationEnablingAlert()) {
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage("Waiting for Location...");
                dialog.show();

                final Handler handler = new Handler();
                // Polls 1000 ms after starting, then every 2000 ms, dismissing the progress dialog
                // once a fix exists, the screen closes or about a minute has passed.
                handler.postDelayed(new Runnable() {
                    private int polls;

                    @Override
                    public void run() {
                        if(hasLocation() || isFinishing() || ++polls >= 30){
                            dialog.dismiss();
                        }else{
                            handler.postDelayed(this,2000);
                        }
                    }
                },1000);
            }
        }
    }
}
