/*
 * Shows a list of festival shows in a RecyclerView, or an empty-state view when there are none.
 * newInstance packs the shows, a current-activity code and a filtered theatre id into the
 * arguments, and onCreate reads them back. onViewCreated binds the views and then builds the
 * adapter only for a non-empty list. When MainActivity hosts it, scrolling hides that activity's
 * floating button and stopping shows it again, while updateViews and updateWishlist forward later
 * changes to the adapter when one exists.
 */
package simp.iffk.tvpm.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import simp.iffk.tvpm.IFFKApp;
import simp.iffk.tvpm.R;
import simp.iffk.tvpm.dto.IFFKShow;
import simp.iffk.tvpm.views.activities.MainActivity;
import simp.iffk.tvpm.views.adapters.FilmsListAdapter;

public class FilmsFragment extends Fragment {

    private RecyclerView filmRecyclerView;
    private ArrayList<IFFKShow> iffkShows;
    private FilmsListAdapter filmsListAdapter;
    private HorizontalScrollView horizontalScrollView;
    private LinearLayout dateViewContainer;
    private String filteredTheatreId;
    /**
     * Kept in the arguments, so each instance keeps its own value across recreation.
     */
    private int currentActivity;
    private View empty_view;

    /**
     * The list is stored as a parcelable list, so IFFKShow items travel through the Bundle; a null
     * list is put as null and turned into an empty list in onCreate.
     */
    public static FilmsFragment newInstance(ArrayList<IFFKShow> iffkShows, int currentActivityVal,String filteredTheatreId) {
        FilmsFragment fragment = new FilmsFragment();
        Bundle args = new Bundle();
        args.putInt("CURRENT_ACTIVITY",currentActivityVal);
        args.putParcelableArrayList("IFFK_SHOW_LIST",iffkShows);
        args.putString("FILTERED_THEATRE_ID",filteredTheatreId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The arguments are restored by the framework after recreation.
            currentActivity = getArguments().getInt("CURRENT_ACTIVITY");
            filteredTheatreId = getArguments().getString("FILTERED_THEATRE_ID");
            iffkShows = getArguments().getParcelableArrayList("IFFK_SHOW_LIST");
            // A missing list becomes empty, which initializeData treats the same as having no
            // shows.
            if(iffkShows==null) iffkShows=new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_films, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound first because initializeData toggles the recycler and the empty view
        // found there.
        bindViews(view);
        initializeData();
    }

    public void bindViews(View view){
        filmRecyclerView= (RecyclerView) view.findViewById(R.id.filmRecyclerView);
        empty_view= view.findViewById(R.id.empty_view);

        Activity activity = getActivity();

        // The listener is only added for MainActivity, since it calls that activity's
        // setFabVisibility.
        if(activity instanceof MainActivity){
            filmRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Any nonzero vertical delta, up or down, hides the button; horizontal-only
                    // movement with a dy of 0 leaves it as it is.
                    if (dy > 0 || dy < 0) {
                        ((MainActivity)activity).setFabVisibility(false);
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    // Only the idle state restores the button, so it stays hidden through dragging
                    // and flinging.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        ((MainActivity)activity).setFabVisibility(true);
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
    }

    public void initializeData(){
        // An empty or null list leaves filmsListAdapter null, and nothing in this class creates it
        // later.
        if(iffkShows!=null && iffkShows.size()>0){
            changeVisibilityForEmptyView(false);
            setFilmsAdapter();
        }else{
            changeVisibilityForEmptyView(true);
        }
    }

    /**
     * True shows the empty view; INVISIBLE rather than GONE keeps the hidden view's layout space.
     */
    public void changeVisibilityForEmptyView(boolean visibility){
        if(visibility){
            filmRecyclerView.setVisibility(View.INVISIBLE);
            empty_view.setVisibility(View.VISIBLE);
        }else {
            filmRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.INVISIBLE);
        }
    }

    public void setFilmsAdapter(){
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            filmRecyclerView.setHasFixedSize(true);
        IFFKApp app = (IFFKApp) getActivity().getApplication();
            // The adapter receives this fragment, the application object, and the activity code
            // and theatre filter taken from the arguments.
            filmsListAdapter= new FilmsListAdapter(getContext(), this, iffkShows,app,currentActivity,filteredTheatreId);
        filmRecyclerView.setAdapter(filmsListAdapter);
            filmRecyclerView.setLayoutManager(linearLayoutManager);
    }

    public void updateViews(){
        if(filmsListAdapter!=null) {
            filmsListAdapter.updateViews();
        }
    }

    public void updateWishlist(List<IFFKShow> iffkshows){
        // The field is replaced only for an ArrayList; any other List type still goes to the
        // adapter but leaves the field on the old list.
        if(iffkshows instanceof ArrayList) {
            this.iffkShows=(ArrayList<IFFKShow>) iffkshows;
        }
        // The adapter is missing when the initial list was empty.
        if(filmsListAdapter!=null) {
            filmsListAdapter.updateWishlists(iffkshows);
        }
    }
}
