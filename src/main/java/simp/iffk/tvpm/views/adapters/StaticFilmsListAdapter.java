/*
 * Shows a fixed list of films as cards and opens the details screen for a tapped card, with no way
 * to change the wishlist. Binding follows the same steps as the shared list: title, a slash-joined
 * details line, an optional rating, and a poster or fallback image, after which the wishlist
 * button is hidden. The constructor also reads the stored wishlist JSON into wishListDto.
 */
package simp.iffk.tvpm.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.List;

import simp.iffk.tvpm.IFFKApp;
import simp.iffk.tvpm.R;
import simp.iffk.tvpm.dto.WishListDto;
import simp.iffk.tvpm.entity.Film;
import simp.iffk.tvpm.util.SharedPreferencesDB;
import simp.iffk.tvpm.views.activities.FilmDetailsActivity;
import simp.iffk.tvpm.views.fragments.StaticFilmsFragment;

public class StaticFilmsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private StaticFilmsFragment filmsFragment;
    private List<Film> films;
    private IFFKApp app;
    private SharedPreferencesDB db;
    private WishListDto wishListDto;

    public StaticFilmsListAdapter(Activity activity, StaticFilmsFragment filmsFragment, List<Film> films, IFFKApp app) {
        this.activity = activity;
        this.filmsFragment = filmsFragment;
        this.films = films;
        this.app = app;
        db = app.getSharedPreferencesDB();
        // Parses the stored wishlist when present. With no stored value, wishListDto stays null.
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
        // A null entry still counts in getItemCount but gets no binding or click listener.
        final Film film = films.get(position);

        if (film != null) {
            FilmViewHolder filmViewHolder = (FilmViewHolder) holder;
            setFilmDetails(filmViewHolder,film,activity);

            // Each bind sets a fresh listener that captures the current film, which is passed to
            // the details screen under FILM_DETAIL.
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

    /**
     * Derives the row id from the hashCode of the film at that position.
     */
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

        // Only present fields are added, each followed by a slash except the year. With just
        // director X, country India and 120 minutes the line reads "Director : X/India/120
        // minutes/".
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

        // Zero or negative ratings hide the rating block, and the text is cleared so a recycled
        // card shows nothing stale.
        if(film.getImdb() > 0.0) {
            filmViewHolder.imdbText.setText(String.valueOf(film.getImdb()));
            filmViewHolder.imdbLayout.setVisibility(View.VISIBLE);
        }else{
            filmViewHolder.imdbText.setText("");
            filmViewHolder.imdbLayout.setVisibility(View.GONE);
        }

        filmViewHolder.filmMiscellaneousText.setText(stringBuilder.toString());

        // The poster URL is used first, then the image URL, each loaded as a bitmap with df_img as
        // placeholder and error image. With neither, df_img is set directly.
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

        // The button is hidden on every bind. The expired badge and card opacity are left as the
        // layout sets them.
        filmViewHolder.imageButtonWishlist.setVisibility(View.GONE);
    }

    /**
     * Finds each view once per holder and gives the card full width, content height and a 15 pixel
     * bottom margin, replacing the layout's own params.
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
}
