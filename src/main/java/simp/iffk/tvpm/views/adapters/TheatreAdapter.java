/*
 * Supplies Theatre names to a spinner. getView renders the closed item and getDropDownView renders
 * each row of the open list, and each call inflates a new view filled from the current field list.
 * The closed item uses a theatre-item layout when the hosting activity's simple class name is
 * "TheatreActivity", and a plain spinner text view otherwise. updateTheatres swaps the list these
 * overrides read and triggers a redraw.
 */
package simp.iffk.tvpm.views.adapters;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import simp.iffk.tvpm.R;
import simp.iffk.tvpm.entity.Theatre;

public class TheatreAdapter extends ArrayAdapter<Theatre> {


    private List<Theatre> theatres;
    private Activity activity;

    public TheatreAdapter(@NonNull Activity context, @LayoutRes int resource,
                          List<Theatre> theatres) {
        super(context, resource, theatres);
        this.activity = context;
        this.theatres = theatres;
    }

    @Override
    public int getCount() {
        // Counts the field list, which updateTheatres can swap without touching the list held by
        // ArrayAdapter; getItem reads the same list.
        return theatres.size();
    }

    @Override
    public Theatre getItem(int position) {
        return theatres.get(position);
    }

    @Override
    public long getItemId(int position) {
        // ArrayAdapter returns the position itself as the id.
        return super.getItemId(position);
    }

    //This is displaying in the drop down list
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is not reused, so each drop-down row is freshly inflated.
        TextView tView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_dropdown, null);
        tView.setText(theatres.get(position).getName());
        return tView;
    }

    @Override
    public
    @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        // The check matches the runtime class's simple name as a string, so any other activity,
        // including a subclass, gets the spinner layout.
        if (activity.getClass().getSimpleName().equals("TheatreActivity")) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.layout_theatre_item, null);
            TextView theatreNameText = view.findViewById(R.id.theatreNameText);
            theatreNameText.setText(theatres.get(position).getName());
        } else {
            TextView tView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner, null);
            view = tView;
            tView.setText(theatres.get(position).getName());
        }
        return view;
    }

    public void updateTheatres(List<Theatre> theatres) {
        // Only this adapter's own reference is replaced; the list given to the constructor stays
        // as it was.
        this.theatres = theatres;
        notifyDataSetChanged();
    }
}
