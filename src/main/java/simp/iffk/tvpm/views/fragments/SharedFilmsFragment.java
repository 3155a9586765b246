/*
 * Shows a list of films in a RecyclerView through SharedFilmsListAdapter, or an empty-state view
 * when the list is empty. The films and a current-user flag come in through newInstance's
 * arguments and are read back in onCreate, and onViewCreated binds the views and then fills them.
 * When the host is MainActivity, scrolling hides its floating button and an idle list shows it
 * again. updateViews forwards a refresh to the adapter once one exists.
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

import simp.iffk.tvpm.IFFKApp;
import simp.iffk.tvpm.R;
import simp.iffk.tvpm.entity.Film;
import simp.iffk.tvpm.views.activities.MainActivity;
import simp.iffk.tvpm.views.adapters.SharedFilmsListAdapter;

public class SharedFilmsFragment extends Fragment {

    private RecyclerView filmRecyclerView;
    private ArrayList<Film> films;
    private SharedFilmsListAdapter filmsListAdapter;
    private HorizontalScrollView horizontalScrollView;
    private LinearLayout dateViewContainer;
    private boolean currentUser;
    private View empty_view;

    /**
     * The flag is stored under IS_CURRENT_USER and passed unchanged to the adapter.
     */
    public static SharedFilmsFragment newInstance(ArrayList<Film> films, boolean currentUser) {
        SharedFilmsFragment fragment = new SharedFilmsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("IFFK_FILM_LIST",films);
        args.putBoolean("IS_CURRENT_USER",currentUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            currentUser = getArguments().getBoolean("IS_CURRENT_USER");
            films = getArguments().getParcelableArrayList("IFFK_FILM_LIST");
            // A null list becomes empty, so the empty view is shown instead of the adapter.
            if(films==null) films=new ArrayList<>();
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

        // Binding comes first, since initializeData uses the views found there.
        bindViews(view);
        initializeData();
    }

    public void bindViews(View view){
        filmRecyclerView= (RecyclerView) view.findViewById(R.id.filmRecyclerView);
        empty_view= view.findViewById(R.id.empty_view);

        Activity activity = getActivity();

        if(activity instanceof MainActivity) {
            filmRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Hides the button on any vertical movement in either direction.
                    if (dy > 0 || dy < 0) {
                        ((MainActivity) activity).setFabVisibility(false);
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    // Shows the button again only once scrolling has fully stopped.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        ((MainActivity) activity).setFabVisibility(true);
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
    }

    public void initializeData(){
        // With no films the adapter stays null, which updateViews guards against.
        if(films!=null && films.size()>0){
            changeVisibilityForEmptyView(false);
            setFilmsAdapter();
        }else{
            changeVisibilityForEmptyView(true);
        }
    }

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
            // This adapter gets the activity as its context, plus this fragment, the application
            // object and the current-user flag.
            filmsListAdapter= new SharedFilmsListAdapter(getActivity(), this, films,app,currentUser);
        filmRecyclerView.setAdapter(filmsListAdapter);
            filmRecyclerView.setLayoutManager(linearLayoutManager);
    }

    public void updateViews(){
        if(filmsListAdapter!=null) {
            filmsListAdapter.updateViews();
        }
    }
}
