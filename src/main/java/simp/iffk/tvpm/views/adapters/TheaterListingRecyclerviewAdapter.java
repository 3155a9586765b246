/*
 * Binds a list of Theatre entries into cards that show the name, the distance, the address and an
 * image loaded through Glide, and gives each card two actions. The directions area carries its
 * Theatre as a view tag, and a click on it opens navigation to the theatre's location. The request
 * button carries a ride deep link as its tag. That link is built from the theatre's coordinates
 * and, when one is known, the current location of the hosting NearToYouActivity, and a click opens
 * the ride app or its store page. updateTheatreList swaps the whole list and redraws every row.
 */
package simp.iffk.tvpm.views.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import simp.iffk.tvpm.IFFKApp;
import simp.iffk.tvpm.R;
import simp.iffk.tvpm.entity.Theatre;
import simp.iffk.tvpm.views.activities.NearToYouActivity;

public class TheaterListingRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list read by position: getItemCount, getItem and binding all index into it, so a
     * caller that changes it must notify the adapter or pass it through updateTheatreList.
     */
    private List<Theatre> theatreList;
    private IFFKApp app;
    /**
     * Must be a NearToYouActivity, because setTheaterData casts it to read the user's location; it
     * is also used to start every outgoing activity.
     */
    private Context context;

    public TheaterListingRecyclerviewAdapter(Context context, List<Theatre> theatreList, IFFKApp app) {
        this.context = context;
        this.app = app;
        this.theatreList = theatreList;
    }

    @Override
    public TheatreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_show_screen_item, parent, false);

        return new TheatreViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry still counts toward getItemCount, but binding is skipped, so the holder
        // keeps whatever it showed for its previous theatre.
        Theatre theatre = theatreList.get(position);
        if (theatre != null) {
            TheatreViewHolder theatreViewHolder = (TheatreViewHolder) holder;
            setTheaterData(theatreViewHolder, theatre);
        }
    }

    @Override
    public int getItemCount() {
        return this.theatreList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the Theatre's hashCode, so equal theatres get equal ids; RecyclerView uses it
        // only when stable ids are enabled.
        return getItem(position).hashCode();
    }

    public Theatre getItem(int position) {
        return this.theatreList.get(position);
    }

    public List<Theatre> getTheatreList() {
        return theatreList;
    }

    /**
     * Stores the given reference rather than a copy; notifyDataSetChanged rebinds every visible
     * row.
     */
    public void updateTheatreList(List<Theatre> theatreList) {
        this.theatreList = theatreList;
        this.notifyDataSetChanged();
    }

    public class TheatreViewHolder extends RecyclerView.ViewHolder {

        private CardView theatreCardView;
        private ImageView theatreImageView;
        private TextView theatreTitleText;
        private TextView theatreDistanceText;
        private TextView theatreLocationText;
        private RelativeLayout layoutDirection,requestButton;

        public TheatreViewHolder(View itemView) {
            super(itemView);
            theatreCardView = (CardView) itemView.findViewById(R.id.theatreCardView);
            theatreImageView = (ImageView) itemView.findViewById(R.id.theatreImageView);
            theatreTitleText = (TextView) itemView.findViewById(R.id.theatreTitleText);
            theatreDistanceText = (TextView) itemView.findViewById(R.id.theatreDistanceText);
            theatreLocationText = (TextView) itemView.findViewById(R.id.theatreLocationText);
            layoutDirection = (RelativeLayout) itemView.findViewById(R.id.layoutDirection);
            requestButton = (RelativeLayout) itemView.findViewById(R.id.requestButton);
        }
    }

    public void setTheaterData(TheatreViewHolder theatreViewHolder, Theatre theatre) {
        setTagData(theatreViewHolder, theatre);
        theatreViewHolder.theatreTitleText.setText(theatre.getName());

        // A distance of 3.456 becomes "3.5 km"; String.format without a locale uses the device
        // default, so the separator may be a comma.
        String distanceText = String.format("%.1f", theatre.getDistance());
        distanceText = distanceText + " km";

        theatreViewHolder.theatreDistanceText.setText(distanceText);

        theatreViewHolder.theatreLocationText.setText(theatre.getAddress());

        setListeners(theatreViewHolder);

        setImageToView(theatreViewHolder, theatre);
        // Location is expected as "lat,lng". Any other shape leaves the ride button without a
        // listener, and a non-numeric part makes parseDouble throw.
        theatreViewHolder.requestButton.setOnClickListener(null);
        String[] locations = theatre.getLocation().split(",");
        if(locations != null && locations.length == 2){
            final Double latitude = Double.parseDouble(locations[0]);
            final Double longitude = Double.parseDouble(locations[1]);
            String rideUrl = "";
            // Both branches build the same link. The pickup coordinates are filled in only when
            // the activity reports a location; otherwise they stay blank and only the dropoff is
            // set.
            Location myLocation = ((NearToYouActivity) context).getMyLocation();
            if(myLocation != null){
                 // Name and address are passed through Uri.encode because they sit inside query
                 // values, where an unencoded "&" or "=" would start a new parameter.
                 rideUrl = "uber://?client_id="+context.getString(R.string.uber_client_id)+"&action=setPickup&pickup[latitude]="+ myLocation.getLatitude()+"&pickup[longitude]="+myLocation.getLongitude()+"&pickup[nickname]=&pickup[formatted_address]=&dropoff[latitude]="+latitude+"&dropoff[longitude]="+longitude+"&dropoff[nickname]="+Uri.encode(theatre.getName())+"&dropoff[formatted_address]="+Uri.encode(theatre.getAddress());
            }
            else{
                rideUrl = "uber://?client_id="+context.getString(R.string.uber_client_id)+"&action=setPickup&pickup[latitude]=&pickup[longitude]=&pickup[nickname]=&pickup[formatted_address]=&dropoff[latitude]="+latitude+"&dropoff[longitude]="+longitude+"&dropoff[nickname]="+Uri.encode(theatre.getName())+"&dropoff[formatted_address]="+Uri.encode(theatre.getAddress());
            }
            // The link rides on the view tag, so the listener reads whichever link the holder was
            // last bound with rather than one captured at creation.
            theatreViewHolder.requestButton.setTag(rideUrl);
            theatreViewHolder.requestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String)v.getTag();
                    navigateUber(url);
                }
            });
        }


    }

    public void setTagData(TheatreViewHolder theatreViewHolder, Theatre theatre) {
        // The card and the directions view carry the Theatre so their click handlers can recover
        // it without storing a position that goes stale when rows move.
        theatreViewHolder.theatreCardView.setTag(theatre);
        theatreViewHolder.layoutDirection.setTag(theatre);

    }

    /*
     * All the listeners
     */
    public void setListeners(TheatreViewHolder theatreViewHolder) {

        // The theatre is read from the tag at click time, so a rebound holder opens the theatre it
        // currently shows.
        theatreViewHolder.layoutDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Theatre theatre = (Theatre) view.getTag();
                if (theatre != null) {
                    gotoMapsApp(theatre);
                }
            }
        });

    }

    /*
     * Navigate to Maps App
     */
    public void gotoMapsApp(Theatre theatre) {
        // An empty location does nothing. Otherwise the location string is appended unchanged
        // after "q=" and, in the fallback, after "daddr=".
        if (theatre.getLocation().toString() != null
                && theatre.getLocation().toString().length() > 0) {
            Uri gmmIntentUri = Uri.parse("google.navigation:q="
                    + theatre.getLocation());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Limited to the Google Maps package. If it is missing, the browser opens the map
            // page.
            mapIntent.setPackage("com.google.android.apps.maps");
            try {
                context.startActivity(mapIntent);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + theatre.getLocation())));
            }
        }
    }

    public void setImageToView(TheatreViewHolder theatreViewHolder, Theatre theatre) {
        // A null or empty image URL skips Glide and shows the default drawable. Otherwise the same
        // drawable serves as the placeholder while loading and as the error image if the load
        // fails.
        if (!TextUtils.isEmpty(theatre.getImage())) {
            RequestOptions requestOptions = new RequestOptions();
            Glide.with(context).applyDefaultRequestOptions(
                    requestOptions.placeholder(R.drawable.df_img)
                            .error(R.drawable.df_img)
            )
                    .asBitmap()
                    .load(theatre.getImage())
                    .into(theatreViewHolder.theatreImageView);
        } else {
            // A recycled view drops the image of its earlier theatre.
            Glide.with(context).clear(theatreViewHolder.theatreImageView);
            theatreViewHolder.theatreImageView.setImageResource(R.drawable.df_img);
        }
    }

    private void navigateUber(String uri){
        try {
            context.getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ubercab")));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ubercab")));
            }
        }
    }
}
