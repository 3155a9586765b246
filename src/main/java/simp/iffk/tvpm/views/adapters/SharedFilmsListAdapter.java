/*
 * Shows a list of films as cards for a shared wishlist screen and lets the user toggle each film
 * in a wishlist stored on the device. That wishlist is kept as JSON under "WISHLIST_FILM_IDS" in
 * SharedPreferencesDB. The constructor, updateViews and each wishlist click read it into the
 * shared wishListDto field, which setFilmDetails uses to pick each row's icon. A wishlist click
 * updates the stored list, removes the row when currentUser is set and the film was just taken
 * out, and sends the change through IFFKService.updateFavorite. It then asks the home screen to
 * refresh and casts the host activity to SharedWishListActivity, so the adapter has to live in
 * that activity.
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
import java.util.List;

import simp.iffk.tvpm.IFFKApp;
import simp.iffk.tvpm.R;
import simp.iffk.tvpm.dto.WishListDto;
import simp.iffk.tvpm.entity.Film;
import simp.iffk.tvpm.retrofit.HttpListener;
import simp.iffk.tvpm.retrofit.IFFKService;
import simp.iffk.tvpm.retrofit.model.request.FavoriteBody;
import simp.iffk.tvpm.util.ActivityReferenceHolder;
import simp.iffk.tvpm.util.MoviesCallBacks;
import simp.iffk.tvpm.util.SharedPreferencesDB;
import simp.iffk.tvpm.views.activities.FilmDetailsActivity;
import simp.iffk.tvpm.views.activities.SharedWishListActivity;
import simp.iffk.tvpm.views.fragments.SharedFilmsFragment;

public class SharedFilmsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private SharedFilmsFragment filmsFragment;
    private List<Film> films;
    private IFFKApp app;
    private SharedPreferencesDB db;
    /**
     * Last wishlist read from preferences. It stays null until a stored value exists and is
     * replaced each time the preferences are read again.
     */
    private WishListDto wishListDto;
    /**
     * When true, taking a film out of the wishlist also removes its row from this list.
     */
    private boolean currentUser;

    public SharedFilmsListAdapter(Activity activity, SharedFilmsFragment filmsFragment, List<Film> films, IFFKApp app,boolean currentUser) {
        this.activity = activity;
        this.filmsFragment = filmsFragment;
        this.films = films;
        this.app = app;
        this.currentUser = currentUser;
        db = app.getSharedPreferencesDB();
        // With no stored wishlist, wishListDto stays null and bound rows keep whatever wishlist
        // icon their view already had.
        String wishlistArray = db.get("WISHLIST_FILM_IDS");
        if(wishlistArray!=null) {
            Gson gson = new Gson();
            wishListDto = gson.fromJson(wishlistArray, WishListDto.class);
        }
    }

    @Override
    public FilmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_film_list_item, parent, false);
        return new FilmViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry still counts in getItemCount but gets no data or click listener here.
        final Film film = films.get(position);

        if (film != null) {
            FilmViewHolder filmViewHolder = (FilmViewHolder) holder;
            setFilmDetails(filmViewHolder,film,activity);

            // The listener captures this film, so each rebind replaces it with one for the current
            // item. The tapped film goes to the details screen as the FILM_DETAIL extra.
            filmViewHolder.filmCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, FilmDetailsActivity.class);
                    intent.putExtra("FILM_DETAIL", film);
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return films.size();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    public Film getItem(int position) {
        return films.get(position);
    }

    public List<Film> getFilms(){
        return films;
    }

    private void setFilmDetails(FilmViewHolder filmViewHolder, Film film, Context context) {

        filmViewHolder.filmTitleText.setText(film.getName());

        // Joins the present fields in a fixed order, each followed by a slash except the year. For
        // example, director X, country India and 120 minutes with no language or year give
        // "Director : X/India/120 minutes/".
        StringBuilder stringBuilder = new StringBuilder();

        if (film.getDirector() != null)
            stringBuilder.append("Director : "+film.getDirector()+"/");

        if (film.getCountry() != null)
            stringBuilder.append(film.getCountry()+"/");

        if (film.getTime() != null)
            stringBuilder.append(film.getTime()+" minutes/");

        if (film.getLanguage() != null)
            stringBuilder.append(film.getLanguage()+"/");

        if (film.getYear() != null)
            stringBuilder.append(film.getYear());

        // A rating of zero or below hides the rating block and clears its text, so a recycled row
        // never shows a previous film's rating.
        if(film.getImdb() > 0.0) {
            filmViewHolder.imdbText.setText(String.valueOf(film.getImdb()));
            filmViewHolder.imdbLayout.setVisibility(View.VISIBLE);
        }else{
            filmViewHolder.imdbText.setText("");
            filmViewHolder.imdbLayout.setVisibility(View.GONE);
        }

        filmViewHolder.filmMiscellaneousText.setText(stringBuilder.toString());

        // The poster is preferred over the image. Glide shows df_img while loading and on error,
        // and df_img is set directly when both are empty.
        if (!TextUtils.isEmpty(film.getPoster())) {
            RequestOptions requestOptions = new RequestOptions();
            Glide.with(context)
                    .applyDefaultRequestOptions(requestOptions.placeholder(R.drawable.df_img).error(R.drawable.df_img))
                    .asBitmap()
                    .load(film.getPoster())
                    .into(filmViewHolder.filmImageView);
        } else {
            if(!TextUtils.isEmpty(film.getImage())) {
                RequestOptions requestOptions = new RequestOptions();
                Glide.with(context)
                        .applyDefaultRequestOptions(requestOptions.placeholder(R.drawable.df_img).error(R.drawable.df_img))
                        .asBitmap()
                        .load(film.getImage())
                        .into(filmViewHolder.filmImageView);
            }else{
                filmViewHolder.filmImageView.setImageResource(R.drawable.df_img);
            }
        }

        // An expired film is dimmed to half opacity, shows the expired badge and hides the
        // wishlist button, so it cannot be toggled from this row.
        if(film.getExpired()){
            filmViewHolder.filmCardView.setAlpha(0.50f);
            filmViewHolder.badgeExpired.setVisibility(View.VISIBLE);
            filmViewHolder.imageButtonWishlist.setVisibility(View.GONE);
        }else{
            // Reset state a recycled holder may carry over from an expired film
            filmViewHolder.filmCardView.setAlpha(1.0f);
            filmViewHolder.imageButtonWishlist.setVisibility(View.VISIBLE);
            filmViewHolder.badgeExpired.setVisibility(View.GONE);
            // The icon is selected when the film id is in the stored list and normal otherwise.
            // With no stored wishlist the icon is not set at all.
            if(wishListDto!=null) {
                filmViewHolder.imageButtonWishlist.setImageDrawable(ContextCompat.getDrawable(context, wishListDto.getFilmIds() != null && wishListDto.getFilmIds().indexOf(film.getId()) != -1 ? R.drawable.watchlist_sel : R.drawable.watchlist_nrml));
            }
            // The button's tag carries the bound film, which is how the shared click listener
            // knows which film was tapped.
            filmViewHolder.imageButtonWishlist.setOnClickListener(wishlistOnClickListener);
            filmViewHolder.imageButtonWishlist.setTag(film);
        }
    }

    /**
     * Looks up the views of layout_film_list_item once per holder. It replaces the card's layout
     * params with full width, content height and a 15 pixel bottom margin.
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
        private ImageButton badgeExpired;

        public FilmViewHolder(View itemView) {
            super(itemView);
            filmCardView = (CardView) itemView.findViewById(R.id.filmCardView);
            filmImageView = (ImageView) itemView.findViewById(R.id.filmImageView);
            filmTitleText = (TextView) itemView.findViewById(R.id.filmTitleText);
            filmMiscellaneousText = (TextView) itemView.findViewById(R.id.filmMiscellaneousText);
            imdbLayout = (LinearLayout) itemView.findViewById(R.id.imdbLayout);
            imdbText = (TextView) itemView.findViewById(R.id.imdbText);
            theatreShowsLayout = (LinearLayout) itemView.findViewById(R.id.theatreShowsLayout);
            imageButtonWishlist = (ImageButton) itemView.findViewById(R.id.imageButtonWishlist);
            badgeExpired = (ImageButton) itemView.findViewById(R.id.badgeExpired);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 15);
            filmCardView.setLayoutParams(params);
        }
    }

    /**
     * One listener is shared by all wishlist buttons, and it moves the tapped film into or out of
     * the wishlist.
     */
    private View.OnClickListener wishlistOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Film film = (Film) v.getTag();

            if(film!=null) {
                if (film != null && film.getId() != null) {
                    String filmId = film.getId();

                    FavoriteBody favoriteBody = new FavoriteBody();
                    favoriteBody.setFilmId(filmId);

                    SharedPreferencesDB db = app.getSharedPreferencesDB();
                    // Reads the wishlist again before changing it, so changes made since the last
                    // read are kept.
                    String wishlistArray = db.get("WISHLIST_FILM_IDS");
                    if (wishlistArray != null) {
                        Gson gson = new Gson();
                        wishListDto = gson.fromJson(wishlistArray, WishListDto.class);
                    }

                    if (wishListDto != null) {
                        // Adding: when the list already holds 15 ids, a toast is shown and the
                        // method returns before storing, sending or refreshing anything.
                        if (wishListDto.getFilmIds() != null && wishListDto.getFilmIds().indexOf(filmId) == -1) {

                            //If 15 films already exist, do not add
                            if (wishListDto.getFilmIds().size() >= 15) {
                                Toast.makeText(activity, "Maximum of 15 movies can only be added in wish list!", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            ((ImageButton) v).setImageDrawable(ContextCompat.getDrawable(activity, wishListDto != null && wishListDto.getFilmIds() != null && wishListDto.getFilmIds().indexOf(filmId) != -1 ? R.drawable.watchlist_nrml : R.drawable.watchlist_sel));
                            wishListDto.getFilmIds().add(filmId);
                            favoriteBody.setFavorite(true);
                        } else if (wishListDto.getFilmIds() != null && wishListDto.getFilmIds().indexOf(filmId) != -1) {
                            ((ImageButton) v).setImageDrawable(ContextCompat.getDrawable(activity, wishListDto != null && wishListDto.getFilmIds() != null && wishListDto.getFilmIds().indexOf(filmId) != -1 ? R.drawable.watchlist_nrml : R.drawable.watchlist_sel));
                            wishListDto.getFilmIds().remove(wishListDto.getFilmIds().indexOf(filmId));
                            favoriteBody.setFavorite(false);
                        }

                        // If getFilmIds() is null, neither branch runs: the wishlist is stored
                        // unchanged and setFavorite is not called.
                        db.putComplex("WISHLIST_FILM_IDS", wishListDto);

                    } else {
                        ((ImageButton) v).setImageDrawable(ContextCompat.getDrawable(activity, wishListDto != null && wishListDto.getFilmIds() != null && wishListDto.getFilmIds().indexOf(filmId) != -1 ? R.drawable.watchlist_nrml : R.drawable.watchlist_sel));
                        List<String> filmIds = new ArrayList<>();
                        filmIds.add(filmId);
                        wishListDto = new WishListDto();
                        wishListDto.setFilmIds(filmIds);

                        db.putComplex("WISHLIST_FILM_IDS", wishListDto);
                        favoriteBody.setFavorite(true);
                    }

                    //Shared wishlist activity
                    if(currentUser && wishListDto.getFilmIds() != null && wishListDto.getFilmIds().indexOf(filmId) == -1){
                        // Only a removed film loses its row. The row is looked up by the tagged
                        // film, because adapter positions shift after earlier rows are removed.
                        int position = films.indexOf(film);
                        // indexOf gives -1 when the film is not in this adapter's list, and then
                        // no row is removed.
                        if (position >= 0) {
                            removeAtPosition(position);
                        }

                    }

                    // The server is told only after the local list is saved and any row removed,
                    // so the screen shows the change without waiting for the request.
                    updateWishlist(favoriteBody);
                }
            }

            //refresh dashboard
            MoviesCallBacks moviesCallBacks = ActivityReferenceHolder.getInstance().getReferenceHomeAct();
            // The home screen reference may be null, and then only this screen is marked as
            // updated.
            if (moviesCallBacks != null) {
                moviesCallBacks.refreshDashboard();
            }

            ((SharedWishListActivity) activity).setUpdated(true);

        }

        // Removes one row by index and notifies RecyclerView of that single removal. Indexes not
        // below the list size are ignored, and when the list becomes empty the fragment shows its
        // empty view.
        public void removeAtPosition(int position) {
            if (films!=null && films.size() > 0 && position < films.size()) {
                films.remove(position);
                notifyItemRemoved(position);

                //SHOW EMPTY VIEW IF LIST ARE EMPTY
                if(films.size() == 0){
                    filmsFragment.changeVisibilityForEmptyView(true);
                }
            }
        }

    };

    public void updateWishlist(FavoriteBody favoriteBody) {
        // ANDROID_ID identifies this device to the service, while the film id and favorite flag
        // travel in favoriteBody.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        IFFKService.updateFavorite(new HttpListener() {
            @Override
            public void onData(Object data) {

            }

            @Override
            public void onFailure(String message) {

            }
        }, deviceId, favoriteBody);
    }

    /**
     * Call this after the wishlist changes elsewhere: it rereads the list and rebinds every row so
     * the icons match. If nothing is stored, the previous wishListDto is kept.
     */
    public void updateViews(){
        db = app.getSharedPreferencesDB();
        String wishlistArray = db.get("WISHLIST_FILM_IDS");
        if(wishlistArray!=null) {
            Gson gson = new Gson();
            wishListDto = gson.fromJson(wishlistArray, WishListDto.class);
        }
        notifyDataSetChanged();
    }
}
