/*
 * Shows festival films as cards in a RecyclerView, each with a poster, a slash-joined details
 * line, an IMDb badge, show times per theatre and a wish-list toggle. The wish list is stored as
 * JSON in shared preferences under "WISHLIST_FILM_IDS". The adapter caches it in wishListDto,
 * reloads it in the constructor, on every toggle and in updateViews, and onBindViewHolder reads
 * that cache to pick each icon. A toggle writes the changed list back, sends the change to the
 * server through updateWishlist and asks the home screen to refresh its dashboard. Show times are
 * grouped by theatre, or limited to one theatre when a theatre id is given.
 */
package simp.iffk.tvpm.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import simp.iffk.tvpm.IFFKApp;
import simp.iffk.tvpm.R;
import simp.iffk.tvpm.dto.IFFKShow;
import simp.iffk.tvpm.dto.ShowWrapper;
import simp.iffk.tvpm.dto.WishListDto;
import simp.iffk.tvpm.entity.Show;
import simp.iffk.tvpm.entity.Theatre;
import simp.iffk.tvpm.retrofit.HttpListener;
import simp.iffk.tvpm.retrofit.IFFKService;
import simp.iffk.tvpm.retrofit.model.request.FavoriteBody;
import simp.iffk.tvpm.util.ActivityReferenceHolder;
import simp.iffk.tvpm.util.Constants;
import simp.iffk.tvpm.util.MoviesCallBacks;
import simp.iffk.tvpm.util.SharedPreferencesDB;
import simp.iffk.tvpm.views.activities.FilmDetailsActivity;
import simp.iffk.tvpm.views.fragments.FilmsFragment;

public class FilmsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private IFFKApp app;
    /**
     * When non-empty, cards list only this theatre's shows in one untitled block; otherwise every
     * theatre gets its own titled block.
     */
    private String filteredTheatreId;
    /**
     * Cached wish list shared by binding and the toggle listener; it stays null until a stored
     * value is read, and it keeps its previous value whenever the store returns null.
     */
    private WishListDto wishListDto;
    /**
     * Held by reference, not copied, so removals on the wish-list screen also change the caller's
     * list.
     */
    private List<IFFKShow> iffkShows;
    private Context context;
    private FilmsFragment filmsFragment;
    /**
     * Screen code compared with the Constants values to choose the card margins and whether a
     * toggle removes the card.
     */
    private int currentActivity;
    private SharedPreferencesDB db;

    private View.OnClickListener filmCardOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * One listener serves every card; it finds its film through the view tag set in
     * setFilmDetails.
     */
    private View.OnClickListener wishlistOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            IFFKShow item = (IFFKShow) v.getTag();

            if(item != null && item.getFilm() != null && item.getFilm().getId() != null){
                String filmId = item.getFilm().getId();
                FavoriteBody favBody = new FavoriteBody();
                favBody.setFilmId(filmId);
                SharedPreferencesDB db = app.getSharedPreferencesDB();
                // Reloaded on each click so that a change saved by another screen is seen before
                // toggling.
                String wishListFilmIds = db.get("WISHLIST_FILM_IDS");
                if(wishListFilmIds != null){
                    Gson gson = new Gson();
                    wishListDto = gson.fromJson(wishListFilmIds, WishListDto.class);
                }

                if(wishListDto != null){
                    // The film is not listed yet: it is added unless the list already holds 15
                    // ids.
                    if(wishListDto.getFilmIds() != null && wishListDto.getFilmIds().indexOf(filmId) == -1){
                        if(wishListDto.getFilmIds().size() >= 15){
                            Toast.makeText(context, "Maximum of 15 movies can only be added in wish list!", Toast.LENGTH_SHORT).show();
                            // This returns from onClick outright, so nothing is stored, no server
                            // call is made and the dashboard is not refreshed.
                            return;
                        }

                        ((ImageButton)v).setImageDrawable(ContextCompat.getDrawable(context, (wishListDto != null
                                && wishListDto.getFilmIds() != null
                                && wishListDto.getFilmIds().indexOf(filmId) != -1) ?
                                R.drawable.watchlist_nrml: R.drawable.watchlist_sel));

                        // The icon above was chosen before this add, so its test still saw the
                        // film as absent and picked watchlist_sel, the icon for the new listed
                        // state.
                        wishListDto.getFilmIds().add(filmId);
                        favBody.setFavorite(true);
                    } else if(wishListDto.getFilmIds() != null && wishListDto.getFilmIds().indexOf(filmId) != -1){
                        ((ImageButton)v).setImageDrawable(ContextCompat.getDrawable(context, (wishListDto != null
                                && wishListDto.getFilmIds() != null
                                && wishListDto.getFilmIds().indexOf(filmId) != -1) ?
                                R.drawable.watchlist_nrml: R.drawable.watchlist_sel));

                        // Here the icon was likewise chosen while the film was still listed, which
                        // gives watchlist_nrml; the first matching id is then removed by its
                        // index.
                        wishListDto.getFilmIds().remove(wishListDto.getFilmIds().indexOf(filmId));
                        favBody.setFavorite(false);
                    }

                    // If getFilmIds() was null neither branch ran, and the unchanged object is
                    // written back with favorite left unset in the body.
                    db.putComplex("WISHLIST_FILM_IDS", wishListDto);
                } else{
                    ((ImageButton)v).setImageDrawable(ContextCompat.getDrawable(context, (wishListDto != null
                            && wishListDto.getFilmIds() != null
                            && wishListDto.getFilmIds().indexOf(filmId) != -1) ?
                            R.drawable.watchlist_nrml: R.drawable.watchlist_sel));

                    // With no cached list the icon test sees a null dto and picks watchlist_sel,
                    // and a new one-item list is stored.
                    List<String> filmIds = new ArrayList<>();
                    filmIds.add(filmId);
                    wishListDto = new WishListDto();
                    wishListDto.setFilmIds(filmIds);
                    db.putComplex("WISHLIST_FILM_IDS", wishListDto);
                    favBody.setFavorite(true);
                }

                // On the wish list screen a toggled film leaves the list
                if(currentActivity == Constants.CURRENT_ACTIVITY_WISH_LIST){
                    // indexOf finds the first element equal to item, and a result of -1 skips the
                    // removal.
                    int index = iffkShows.indexOf(item);

                    if (index >= 0) {
                        removeAtPosition(index);
                    }
                }

                // The server call comes after the local store is written, and its outcome does not
                // change the stored list.
                updateWishlist(favBody);
            }

            // This runs even when the tag holds no usable film id, so the dashboard refreshes on
            // every click except the refusal at 15 items.
            MoviesCallBacks moviesCallBacks = ActivityReferenceHolder.getInstance().getReferenceHomeAct();
            if(moviesCallBacks != null){
                moviesCallBacks.refreshDashboard();
            }
        }

        // Removes one card with an item animation and tells the fragment to show its empty view
        // once the last card is gone; positions at or past the end are ignored.
        public void removeAtPosition(int position) {
            if(iffkShows != null && iffkShows.size() > 0 && position < iffkShows.size()){
                iffkShows.remove(position);
                notifyItemRemoved(position);
                if(iffkShows.size() == 0){
                    filmsFragment.changeVisibilityForEmptyView(true);
                }
            }
        }
    };

    /**
     * The near-to-you and wish-list screen codes change card margins, and the wish-list one makes
     * toggles remove cards; an empty or null theatreId shows all theatres.
     */
    public FilmsListAdapter(Context context, FilmsFragment filmsFragment, List<IFFKShow> iffkShows, IFFKApp app, int currentActivity, String theatreId) {
        this.context = context;
        this.filmsFragment = filmsFragment;
        this.iffkShows = iffkShows;
        this.app = app;
        this.currentActivity = currentActivity;
        this.filteredTheatreId = theatreId;
        // The stored wish list is read once here; later changes arrive through the click listener
        // or updateViews.
        db = app.getSharedPreferencesDB();
        String wishListFilmIds = db.get("WISHLIST_FILM_IDS");
        if(wishListFilmIds != null){
            Gson gson = new Gson();
            wishListDto = gson.fromJson(wishListFilmIds, WishListDto.class);
        }
    }

    @Override
    public FilmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_film_list_item, parent, false);

        return new FilmViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final IFFKShow iffkShow = iffkShows.get(position);

        if(iffkShow != null){
            FilmViewHolder filmViewHolder = (FilmViewHolder)holder;
            setFilmDetails(filmViewHolder, iffkShow, context);

            // This is set after setFilmDetails, so it replaces the no-op card listener assigned
            // there; context must be an Activity for the cast, and the film goes into the intent
            // under "FILM_DETAIL".
            filmViewHolder.filmCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FilmDetailsActivity.class);
                    intent.putExtra("FILM_DETAIL", iffkShow.getFilm());

                    ((Activity)context).startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return iffkShows.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so items that hash alike share an id.
        return getItem(position).hashCode();
    }

    public IFFKShow getItem(int position) {
        return iffkShows.get(position);
    }

    public List<IFFKShow> getIffkShows() {
        return iffkShows;
    }

    /**
     * Replaces the list reference and redraws every row, the same as updateWishlists.
     */
    public void updateIffkShowsList(List<IFFKShow> iffkShows){
        this.iffkShows = iffkShows;
        notifyDataSetChanged();
    }

    private void setFilmDetails(FilmViewHolder filmViewHolder, IFFKShow iffkShow, Context context){
        filmViewHolder.filmTitleText.setText(iffkShow.getFilm().getName());
        // Each field that is present is followed by "/", except the year: director "A", no
        // country, time 90, no language and year 2017 give "Director : A/90 minutes/2017", and
        // without a year the text ends in "/".
        StringBuilder stringBuilder = new StringBuilder();
        if(iffkShow.getFilm().getDirector() != null){
            stringBuilder.append("Director : " + iffkShow.getFilm().getDirector() + "/");
        }
        if(iffkShow.getFilm().getCountry() != null){
            stringBuilder.append(iffkShow.getFilm().getCountry() +"/");
        }
        if(iffkShow.getFilm().getTime() != null){
            stringBuilder.append(iffkShow.getFilm().getTime() + " minutes/");
        }
        if(iffkShow.getFilm().getLanguage() != null){
            stringBuilder.append(iffkShow.getFilm().getLanguage() + "/");
        }
        if(iffkShow.getFilm().getYear() != null){
            stringBuilder.append(iffkShow.getFilm().getYear());
        }

        if (iffkShow.getFilm().getImdb() > 0) {
            filmViewHolder.imdbText.setText(String.valueOf(iffkShow.getFilm().getImdb()));
            filmViewHolder.imdbLayout.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden because rows are recycled and may still show
            // an earlier film's rating.
            filmViewHolder.imdbText.setText("");
            filmViewHolder.imdbLayout.setVisibility(View.GONE);
        }

        filmViewHolder.filmMiscellaneousText.setText(stringBuilder.toString());

        RequestOptions requestOptions = new RequestOptions();

        // The poster is preferred, then the image; both Glide loads show df_img while loading and
        // on error, and with neither URL df_img is set directly.
        if (!TextUtils.isEmpty(iffkShow.getFilm().getPoster())) {
            Glide.with(context)
                    .applyDefaultRequestOptions(requestOptions
                            .placeholder(R.drawable.df_img)
                            .error(R.drawable.df_img))
                    .asBitmap().load(iffkShow.getFilm().getPoster())
                    .into(filmViewHolder.filmImageView);
        } else if (!TextUtils.isEmpty(iffkShow.getFilm().getImage())) {
            Glide.with(context)
                    .applyDefaultRequestOptions(requestOptions
                            .placeholder(R.drawable.df_img)
                            .error(R.drawable.df_img))
                    .asBitmap().load(iffkShow.getFilm().getImage())
                    .into(filmViewHolder.filmImageView);
        } else {
            filmViewHolder.filmImageView.setImageResource(R.drawable.df_img);
        }

        // With no cached wish list the icon is left as it is.
        if(wishListDto != null) {
            filmViewHolder.imageButtonWishlist.setImageDrawable(ContextCompat.getDrawable(context, (wishListDto.getFilmIds() != null && wishListDto.getFilmIds().indexOf(iffkShow.getFilm().getId()) != -1) ?
                    R.drawable.watchlist_sel : R.drawable.watchlist_nrml));
        }

        filmViewHolder.filmCardView.setOnClickListener(filmCardOnClickListener);
        filmViewHolder.imageButtonWishlist.setOnClickListener(wishlistOnClickListener);
        // The tag is how wishlistOnClickListener learns which show this button belongs to.
        filmViewHolder.imageButtonWishlist.setTag(iffkShow);

        if(!TextUtils.isEmpty(filteredTheatreId)){
            setFilteredTheatre(filmViewHolder, iffkShow);
        } else {
            setAllTheatres(filmViewHolder, iffkShow);
        }
    }

    private void setFilteredTheatre(FilmViewHolder filmViewHolder, IFFKShow iffkShow){
        List<ShowWrapper> showWrappers = iffkShow.getShowWrapperList();
        List<Show> shows = new ArrayList<>();
        // Cleared first because recycled rows still hold the blocks of their previous film.
        filmViewHolder.theatreShowsLayout.removeAllViews();

        if(showWrappers != null) {
            for(ShowWrapper showWrapper : showWrappers){
                // Wrappers whose theatre id is empty are skipped; the empty check also keeps a
                // null id away from equals.
                if(!TextUtils.isEmpty(showWrapper.getTheatre().getId()) && showWrapper.getTheatre().getId().equals(filteredTheatreId)){
                    shows.add(showWrapper.getShow());
                }
            }

            if(shows.size() > 0){
                LinearLayout theatreLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_show_wrapper_item, null);
                // INVISIBLE hides the theatre title but keeps its space; no block is added when no
                // show matches.
                theatreLayout.findViewById(R.id.theatreTitleLayout).setVisibility(View.INVISIBLE);
                setShowTimes(theatreLayout, shows);
                filmViewHolder.theatreShowsLayout.addView(theatreLayout);
            }
        }
    }

    private void setAllTheatres(FilmViewHolder filmViewHolder, IFFKShow iffkShow){
        List<ShowWrapper> showWrappers = iffkShow.getShowWrapperList();
        List<Theatre> theatres = new ArrayList<>();
        // A LinkedHashMap keeps theatres in the order first seen: wrappers (T1,s1), (T2,s2),
        // (T1,s3) give T1:[s1,s3] and then T2:[s2], drawn as two blocks in that order.
        Map<String, List<Show>> showsMap = new LinkedHashMap<>();
        filmViewHolder.theatreShowsLayout.removeAllViews();

        if(showWrappers != null) {
            for(ShowWrapper showWrapper : showWrappers){
                if(showsMap.get(showWrapper.getTheatre().getId()) == null){
                    List<Show> shows = new ArrayList<>();
                    shows.add(showWrapper.getShow());
                    showsMap.put(showWrapper.getTheatre().getId(), shows);
                    // theatres holds one Theatre per id, the first object seen for it, and this
                    // supplies the block title.
                    theatres.add(showWrapper.getTheatre());
                } else {
                    showsMap.get(showWrapper.getTheatre().getId()).add(showWrapper.getShow());
                }
            }

            for(Map.Entry<String, List<Show>> entry : showsMap.entrySet()) {
                // The theatre is looked up with a probe Theatre that holds only the id and an
                // empty name; when indexOf finds no match the block is skipped.
                int index = theatres.indexOf(new Theatre(entry.getKey(), ""));
                if(index != -1) {
                    Theatre theatre = theatres.get(index);
                    List<Show> shows = entry.getValue();
                    LinearLayout theatreLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_show_wrapper_item, null);
                    TextView theatreText = (TextView) theatreLayout.findViewById(R.id.theatreTitleText);
                    theatreText.setText(theatre.getName());
                    setShowTimes(theatreLayout, shows);
                    filmViewHolder.theatreShowsLayout.addView(theatreLayout);
                }
            }
        }
    }

    /**
     * Slots fill from the fourth one backwards, so n shows take the last n slots: two shows go to
     * slots 3 and 4 in list order. A size of 0 or above 4 matches no case and leaves every slot as
     * inflated.
     */
    private void setShowTimes(LinearLayout theatreLayout, List<Show> shows){
        switch(shows.size()){
            case 4:
                theatreLayout.findViewById(R.id.showTime1Layout).setVisibility(View.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime1Text)).setText(shows.get(0).getTime());
                theatreLayout.findViewById(R.id.showTime2Layout).setVisibility(View.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime2Text)).setText(shows.get(1).getTime());
                theatreLayout.findViewById(R.id.showTime3Layout).setVisibility(View.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime3Text)).setText(shows.get(2).getTime());
                theatreLayout.findViewById(R.id.showTime4Layout).setVisibility(View.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime4Text)).setText(shows.get(3).getTime());
                break;
            case 3:
                theatreLayout.findViewById(R.id.showTime2Layout).setVisibility(View.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime2Text)).setText(shows.get(0).getTime());
                theatreLayout.findViewById(R.id.showTime3Layout).setVisibility(View.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime3Text)).setText(shows.get(1).getTime());
                theatreLayout.findViewById(R.id.showTime4Layout).setVisibility(View.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime4Text)).setText(shows.get(2).getTime());
                break;
            case 2:
                theatreLayout.findViewById(R.id.showTime3Layout).setVisibility(View.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime3Text)).setText(shows.get(0).getTime());
                theatreLayout.findViewById(R.id.showTime4Layout).setVisibility(View.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime4Text)).setText(shows.get(1).getTime());
                break;
            case 1:
                theatreLayout.findViewById(R.id.showTime4Layout).setVisibility(View.VISIBLE);
                ((TextView)theatreLayout.findViewById(R.id.showTime4Text)).setText(shows.get(0).getTime());
                break;
        }
    }

    public void updateWishlist(FavoriteBody favoriteBody) {
        // Sends the device's ANDROID_ID with the film id and favourite flag; both callbacks are
        // empty, so the user sees the same thing on success and on failure.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        IFFKService.updateFavorite(new HttpListener() {
            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onData(Object data) {

            }
        }, android_id, favoriteBody);
    }

    /**
     * Same effect as updateIffkShowsList.
     */
    public void updateWishlists(List<IFFKShow> iffkshows) {
        this.iffkShows = iffkshows;
        notifyDataSetChanged();
    }

    /**
     * An inner, non-static class, so it can read currentActivity as each row is created.
     */
    public class FilmViewHolder extends RecyclerView.ViewHolder {
        private CardView filmCardView;
        private ImageView filmImageView;
        private TextView filmTitleText;
        private TextView filmMiscellaneousText;
        private LinearLayout imdbLayout;
        private TextView imdbText;
        private LinearLayout theatreShowsLayout;
        private ImageButton imageButtonWishlist;

        public FilmViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            filmCardView = (CardView) itemView.findViewById(R.id.filmCardView);
            filmImageView = (ImageView) itemView.findViewById(R.id.filmImageView);
            filmTitleText = (TextView) itemView.findViewById(R.id.filmTitleText);
            filmMiscellaneousText = (TextView) itemView.findViewById(R.id.filmMiscellaneousText);
            imdbLayout = (LinearLayout) itemView.findViewById(R.id.imdbLayout);
            imdbText = (TextView) itemView.findViewById(R.id.imdbText);
            theatreShowsLayout = (LinearLayout) itemView.findViewById(R.id.theatreShowsLayout);
            imageButtonWishlist = (ImageButton) itemView.findViewById(R.id.imageButtonWishlist);

            // On the near-to-you and wish-list screens the card gets full width and a 15 px bottom margin.
            if(currentActivity == Constants.CURRENT_ACTIVITY_NEAR_TO_YOU
                    || currentActivity == Constants.CURRENT_ACTIVITY_WISH_LIST){
                LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0,0,0,15);
                filmCardView.setLayoutParams(layoutParams);
            }
        }
    }

    public void updateViews() {
        // Re-reads the stored wish list and rebinds every row so the icons match changes made
        // elsewhere; when nothing is stored, the cached list is kept.
        db = app.getSharedPreferencesDB();
        String wishListFilmIds = db.get("WISHLIST_FILM_IDS");
        if(wishListFilmIds != null){
            Gson gson = new Gson();
            wishListDto = gson.fromJson(wishListFilmIds, WishListDto.class);
        }
        notifyDataSetChanged();
    }
}
