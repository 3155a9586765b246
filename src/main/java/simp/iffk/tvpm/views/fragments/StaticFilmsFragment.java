/*
 * Lists films in a RecyclerView through StaticFilmsListAdapter, falling back to an empty-state
 * view when there are none. The film list arrives through newInstance's arguments and is read back
 * in onCreate. onViewCreated then binds the views and chooses between the list and the empty view.
 * Hosted in MainActivity, the list hides that activity's floating button while it scrolls
 * vertically and shows it again when idle.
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

import java.util.ArrayList;

import simp.iffk.tvpm.IFFKApp;
import simp.iffk.tvpm.R;
import simp.iffk.tvpm.entity.Film;
import simp.iffk.tvpm.views.activities.MainActivity;
import simp.iffk.tvpm.views.adapters.StaticFilmsListAdapter;

public class StaticFilmsFragment extends Fragment {

    private RecyclerView filmRecyclerView;
    private ArrayList<Film> films;
    private StaticFilmsListAdapter filmsListAdapter;
    private View empty_view;

    public static StaticFilmsFragment newInstance(ArrayList<Film> films) {
        StaticFilmsFragment fragment = new StaticFilmsFragment();
        Bundle args = new Bundle();
        // Only the film list is passed; this fragment takes no flag or filter.
        args.putParcelableArrayList("IFFK_FILM_LIST",films);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            films = getArguments().getParcelableArrayList("IFFK_FILM_LIST");
            // Missing data becomes an empty list, which leads to the empty view.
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

        // The order matters: initializeData toggles views that bindViews looks up.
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
                    // A nonzero dy means vertical scrolling in either direction.
                    if (dy > 0 || dy < 0) {
                        ((MainActivity) activity).setFabVisibility(false);
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    // The button returns only in the idle state, not while the list is still
                    // settling.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        ((MainActivity) activity).setFabVisibility(true);
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
    }

    public void initializeData(){
        // The adapter is built only for a non-empty list.
        if(films!=null && films.size()>0){
            changeVisibilityForEmptyView(false);
            setFilmsAdapter();
        }else{
            changeVisibilityForEmptyView(true);
        }
    }

    public void changeVisibilityForEmptyView(boolean visibility){
        // INVISIBLE hides each view but keeps its layout space.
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
            // The adapter gets the activity, this fragment, the film list and the application
            // object.
            filmsListAdapter= new StaticFilmsListAdapter(getActivity(), this, films,app);
        filmRecyclerView.setAdapter(filmsListAdapter);
            filmRecyclerView.setLayoutManager(linearLayoutManager);
    }
}
