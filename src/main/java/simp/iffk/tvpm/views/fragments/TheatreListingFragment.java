/*
 * Shows a list of theatres in a RecyclerView, or an empty-state view when the list is empty or
 * missing. The list comes in through newInstance's arguments and is read back in onCreate.
 * onViewCreated binds the two views before choosing which one to show. Unlike the film fragments,
 * it adds no scroll listener and has no update method.
 */
package simp.iffk.tvpm.views.fragments;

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
import simp.iffk.tvpm.entity.Theatre;
import simp.iffk.tvpm.views.adapters.TheaterListingRecyclerviewAdapter;

public class TheatreListingFragment extends Fragment {

    private RecyclerView theatreRecyclerView;
    private ArrayList<Theatre> theatreList;
    private TheaterListingRecyclerviewAdapter theaterListingRecyclerviewAdapter;
    private View empty_view;

    public static TheatreListingFragment newInstance(ArrayList<Theatre> theatreLists) {
        TheatreListingFragment fragment = new TheatreListingFragment();
        Bundle args = new Bundle();
        // Theatre items go into the Bundle as parcelables under IFFK_THEATRE_LIST.
        args.putParcelableArrayList("IFFK_THEATRE_LIST",theatreLists);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            theatreList = getArguments().getParcelableArrayList("IFFK_THEATRE_LIST");
            // Turns a missing list into an empty one, so the empty view is shown.
            if(theatreList==null) theatreList=new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theatres, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound before the visibility switch, which uses both of them.
        bindViews(view);
        // The adapter is created only when there is at least one theatre.
        if(theatreList!=null && theatreList.size()>0){
            changeVisibilityForEmptyView(false);
            setTheatresAdapter();
        }else{
            changeVisibilityForEmptyView(true);
        }
    }

    public void bindViews(View view){
        empty_view= view.findViewById(R.id.empty_view);
        theatreRecyclerView= (RecyclerView) view.findViewById(R.id.theatreRecyclerView);
    }

    public void changeVisibilityForEmptyView(boolean visibility){
        if(visibility){
            // INVISIBLE hides the view but keeps its layout space.
            theatreRecyclerView.setVisibility(View.INVISIBLE);
            empty_view.setVisibility(View.VISIBLE);
        }else {
            theatreRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.INVISIBLE);
        }
    }

    public void setTheatresAdapter(){
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            theatreRecyclerView.setHasFixedSize(true);
        IFFKApp app = (IFFKApp) getActivity().getApplication();
            // The adapter gets the fragment's context, the theatre list and the application
            // object.
            theaterListingRecyclerviewAdapter= new TheaterListingRecyclerviewAdapter(getContext(),theatreList,app);
        theatreRecyclerView.setAdapter(theaterListingRecyclerviewAdapter);
            theatreRecyclerView.setLayoutManager(linearLayoutManager);
    }
}
