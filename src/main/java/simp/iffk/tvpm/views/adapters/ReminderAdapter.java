/*
 * Lists reminder shows as rows that display each show's time text, taking the count and the items
 * straight from the list passed to the constructor.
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
import simp.iffk.tvpm.entity.Show;

public class ReminderAdapter extends ArrayAdapter<Show> {

    private List<Show> shows;
    private Activity activity;

    public ReminderAdapter(@NonNull Activity activity, @LayoutRes int resource, List<Show> shows) {
        super(activity, resource, shows);
        this.activity = activity;
        this.shows = shows;
    }

    @Override
    public int getCount() {
        // The count comes from the held list reference, the same list getView reads.
        return shows.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Show show = shows.get(position);
        // A fresh row is inflated for each position without reusing convertView, and only the
        // show's time is filled in.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_reminder_list_item, null);
        final TextView showText = (TextView) view.findViewById(R.id.showText);
        showText.setText(show.getTime());

        return view;
    }

    public List<Show> getShows() {
        return shows;
    }
}
