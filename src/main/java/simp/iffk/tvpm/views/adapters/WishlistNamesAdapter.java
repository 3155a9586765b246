/*
 * Shows one card per User with the name, the movie count, upvotes, downvotes and a collage of up
 * to five poster images, whose layout depends on how many posters there are. Tapping a card asks
 * the hosting SharedUsersActivity, which the context must be, to open that user's shared wishlist
 * by id. updateUser moves or refreshes a single entry in place, found by equality, and removeUser
 * drops one. updateFilteredUsers replaces the list wholesale.
 */
package simp.iffk.tvpm.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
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

import java.util.ArrayList;
import java.util.List;

import simp.iffk.tvpm.R;
import simp.iffk.tvpm.entity.User;
import simp.iffk.tvpm.retrofit.model.response.UserDetailsModel;
import simp.iffk.tvpm.views.activities.SharedUsersActivity;

public class WishlistNamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    class ViewHolder extends RecyclerView.ViewHolder {
        public CardView wishlistNamesCardView;
        public RelativeLayout wishlistMovieImageViewLayout;
        public TextView wishlistNameText;
        public TextView moviesCount;
        public TextView upvotesCount;
        public TextView downvotesCount;

        public ViewHolder(View v) {
            super(v);
            wishlistNamesCardView = (CardView) v.findViewById(R.id.wishlistNamesCardView);
            wishlistMovieImageViewLayout = (RelativeLayout) v.findViewById(R.id.wishlistMovieImageViewLayout);
            wishlistNameText = (TextView) v.findViewById(R.id.wishlistNameText);
            moviesCount = (TextView) v.findViewById(R.id.moviesCount);
            upvotesCount = (TextView) v.findViewById(R.id.upvotesCount);
            downvotesCount = (TextView) v.findViewById(R.id.downvotesCount);
        }


    }

    /**
     * Kept by reference, so the in-place edits in updateUser and removeUser also change the list
     * the caller passed in.
     */
    private ArrayList<User> users;
    private Context context;

    public WishlistNamesAdapter(Context context, ArrayList<User> users) {
        this.context = context;
        this.users = users;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_wishlist_single_movie_item, parent, false);


        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final ViewHolder vh = (ViewHolder) holder;
        vh.wishlistNameText.setText(users.get(position).getName());
        // The count, upvotes and downvotes are turned into text with toString, so each must be
        // non-null for every user.
        vh.moviesCount.setText(users.get(position).getCount().toString());
        vh.upvotesCount.setText(users.get(position).getUpvotes().toString());
        vh.downvotesCount.setText(users.get(position).getDownvotes().toString());

        vh.wishlistNameText.setTag(users.get(position));
        // The click looks the user up by getAdapterPosition at tap time rather than by the bound
        // position, so the right user opens after rows above it are inserted or removed.
        vh.wishlistNamesCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SharedUsersActivity) context).navigateToSharedWishlistActivity(users.get(vh.getAdapterPosition()).getId());
            }
        });
        // A recycled holder drops the collage of its earlier bind.
        vh.wishlistMovieImageViewLayout.removeAllViews();
        populateImageLayout(users.get(position).getPosters(),vh.wishlistMovieImageViewLayout);
    }


    public void populateImageLayout(List<String> posters, RelativeLayout wishlistMovieImageViewLayout) {
        // Null posters leave the layout empty. Zero or one poster uses the single-image layout,
        // two to four each have their own layout, and five or more use the five-image one.
        if(posters != null) {
            View view = null;
            if (posters.size() <= 1) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_wishlist_image_one, wishlistMovieImageViewLayout, false);
                populateImage(view, posters);
            } else if (posters.size() == 2) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_wishlist_image_two, wishlistMovieImageViewLayout, false);
                populateImage(view, posters);
            } else if (posters.size() == 3) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_wishlist_image_three, wishlistMovieImageViewLayout, false);
                populateImage(view, posters);
            } else if (posters.size() == 4) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_wishlist_image_four, wishlistMovieImageViewLayout, false);
                populateImage(view, posters);

            } else {
                view = LayoutInflater.from(context).inflate(R.layout.layout_wishlist_image_five, wishlistMovieImageViewLayout, false);
                populateImage(view, posters);
            }
            // The view is inflated without attaching and is added only here. Because bind cleared
            // the layout first, exactly one collage is attached per bind.
            wishlistMovieImageViewLayout.addView(view);
        }
    }

    private void populateImage(View view, List<String> posters){
        // Fills at most five slots. With seven posters, iCount runs from 0 to 4 and looks up views
        // named imageView1 to imageView5 by resource name. With zero posters, the single-image
        // layout is left unfilled.
        for (int iCount = 0; iCount < (posters.size()>5?5:posters.size()); iCount++) {
            ImageView imageView = (ImageView) (view.findViewById(context.getResources().getIdentifier("imageView" + (iCount+1), "id", context.getPackageName())));
            // A blank URL gets the default drawable directly, with no Glide request.
            if (!TextUtils.isEmpty(posters.get(iCount))) {
                RequestOptions requestOptions = new RequestOptions();
                Glide.with(context).applyDefaultRequestOptions(
                        requestOptions.placeholder(R.drawable.df_img)
                                .error(R.drawable.df_img)
                )
                        .asBitmap()
                        .load(posters.get(iCount))
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.df_img);
            }
        }
    }

    public void updateFilteredUsers(ArrayList<User> users) {

        this.users = users;
        this.notifyDataSetChanged();

    }

    /**
     * Finds the entry equal to a User built from the response, and ignores a user that is not in
     * the list. If the reported position differs, the entry is removed and reinserted there with
     * remove and insert notifications. For example, found at 4 and reported at 1 gives remove at
     * 4, then insert at 1. Otherwise the entry is replaced in place and its row rebound.
     */
    public void updateUser(UserDetailsModel userDetailsModel) {
        User user = new User(userDetailsModel.getUser());
        int index = users.indexOf(user);
        if(index != -1){
           if(index != userDetailsModel.getPosition()){
               users.remove(index);
               notifyItemRangeRemoved(index, 1);
               users.add(userDetailsModel.getPosition(), user);
               notifyItemInserted(userDetailsModel.getPosition());
           }
           else{
               users.remove(index);
               users.add(userDetailsModel.getPosition(), user);
               notifyItemChanged(index);
           }
        }
    }

    public void removeUser(String userId) {
        // The lookup builds a User from only the id, so removal depends on User equality matching
        // that id-only instance. An unknown id changes nothing.
        int index = users.indexOf(new User(userId));
        if(index != -1){
            users.remove(index);
            notifyItemRangeRemoved(index, 1);
        }
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }


}
