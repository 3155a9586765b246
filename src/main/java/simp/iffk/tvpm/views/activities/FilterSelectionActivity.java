/*
 * Shows a multi-select list of either languages or categories and returns the chosen strings to
 * the caller. The options, the preselected values and an IS_LANGUAGE flag arrive as extras and are
 * handed to MultiSelectAdapter, which keeps track of what is checked. Done reads the adapter's
 * current picks back into the KEY_MULTI_FILTER extra with RESULT_OK.
 */
package simp.iffk.tvpm.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import simp.iffk.tvpm.R;
import simp.iffk.tvpm.views.adapters.MultiSelectAdapter;

public class FilterSelectionActivity extends AbstractAppCompactActivity{
    private ListView listView;
    private ImageButton doneButton;
    private ImageButton backButton;
    private MultiSelectAdapter multiSelectAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select);
        Intent intent = getIntent();
        // The extras must be present and IS_LANGUAGE must be set, since the Boolean is unboxed
        // without a check. FILTERED_VALUES may be null when the caller has no selection yet.
        Bundle bundleData = intent.getExtras();
        List<String> entities = (List<String>)bundleData.get("KEY_MULTI_FILTER");
        List<String> filters = (List<String>)bundleData.get("FILTERED_VALUES");
        boolean isLanguage = (Boolean) bundleData.get("IS_LANGUAGE");
        listView = (ListView) findViewById(R.id.filter_list);
        doneButton = (ImageButton) findViewById(R.id.doneButton);
        backButton = (ImageButton) findViewById(R.id.backButton);
        multiSelectAdapter = new MultiSelectAdapter(this, entities, filters, isLanguage);
        listView.setAdapter(multiSelectAdapter);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> entities = multiSelectAdapter.getFilters();
                Intent resultIntent = getIntent();
                // The cast needs getFilters to hand back an ArrayList at runtime.
                resultIntent.putExtra("KEY_MULTI_FILTER",(ArrayList<String>) entities);
                setResult(RESULT_OK,resultIntent);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED, so its earlier
                // selection stays.
                finish();
            }
        });
    }
}
