/*
 * Shows a list of strings as checkbox rows and keeps the checked ones in a filters list, which
 * callers read back through getFilters. Checks are capped at three entries for languages and four
 * otherwise, and a check past the cap is undone with a toast.
 */
package simp.iffk.tvpm.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import simp.iffk.tvpm.R;

public class MultiSelectAdapter extends ArrayAdapter<String> {

    private List<String> entities;
    private List<String> filters;
    private Context context;
    private boolean isLanguage;

    public MultiSelectAdapter(@NonNull Context context, List<String> entities, List<String> filters, boolean isLanguage) {
        super(context, R.layout.multi_select_item, entities);
        this.context = context;
        this.entities = entities;
        // A null filters argument becomes an empty list; a given list is used in place, so the
        // caller's list changes as boxes are ticked.
        this.filters = (filters == null) ? new ArrayList<>() : filters;
        this.isLanguage = isLanguage;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.multi_select_item, null);
        TextView tv = (TextView) view.findViewById(R.id.name);
        CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
        final String entity = entities.get(position);
        tv.setText(entity);

        if (filters.contains(entity)){
            // The box is checked before the listener is attached, so restoring a saved filter does
            // not add it a second time.
            cb.setChecked(true);
        }

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(isLanguage) {
                        if (filters.size() >= 3) {
                            // Unchecking here fires the listener again with isChecked false, and
                            // its remove finds no entry and changes nothing.
                            buttonView.setChecked(false);
                            Toast.makeText(getContext(), context.getString(R.string.alert_max_languages), Toast.LENGTH_LONG).show();
                        } else {
                            filters.add(entity);
                        }
                    } else {
                        if (filters.size() >= 4) {
                            buttonView.setChecked(false);
                            Toast.makeText(getContext(), context.getString(R.string.alert_max_categories), Toast.LENGTH_LONG).show();
                        } else {
                            filters.add(entity);
                        }
                    }
                } else {
                    filters.remove(entity);
                }
            }
        });

        return view;
    }

    public List<String> getFilters() {
        return filters;
    }
}
