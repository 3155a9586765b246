/*
 * Lets the user pick a theatre from the list passed in the "THEATRE_LIST" extra. Typing in the
 * search box narrows the list to names that start with the text, ignoring case. Tapping a row
 * returns that theatre to the caller as an OK result under "THEATRE_SELECTED". filteredTheatres
 * always mirrors what the adapter shows, so a tapped position maps to the right theatre.
 */
package simp.iffk.tvpm.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import simp.iffk.tvpm.R;
import simp.iffk.tvpm.entity.Theatre;
import simp.iffk.tvpm.views.adapters.TheatreAdapter;

public class TheatreActivity extends AbstractAppCompactActivity {
    // Constants
    public static final String ACTIVITY_NAME = "TheatreActivity";
    // Views
    private ListView theatreListView;
    private EditText searchEditText;
    // Local member, data member
    private TheatreAdapter theatreAdapter;
    private ArrayList<Theatre> theatres;
    /**
     * The list the adapter currently shows; click positions index into it, so it must change
     * together with the adapter's data.
     */
    private ArrayList<Theatre> filteredTheatres;
    // Listeners
    private TextWatcher onSearchEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filtering runs on every keystroke, each time starting from the full list.
            filterTheatreList(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private AdapterView.OnItemClickListener onTheatreClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //Get the theatre item that was clicked
            navigateBack(filteredTheatres.get(position));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theatre_list);
        theatreListView = findViewById(R.id.theatre_list);
        searchEditText = findViewById(R.id.search_edit_text);
        Bundle bundle = getIntent().getExtras();
        theatres = new ArrayList<>();
        filteredTheatres = new ArrayList<>();
        if (bundle != null) {
            // Both lists come from the same extra so filtering can start from the full set;
            // without the extra both stay empty and no adapter is set.
            theatres = bundle.getParcelableArrayList("THEATRE_LIST");
            filteredTheatres = bundle.getParcelableArrayList("THEATRE_LIST");
        }
        if (theatres != null) {
            theatreAdapter = new TheatreAdapter(this, R.layout.simple_spinner, theatres);
            if (theatreAdapter != null) {
                theatreListView.setAdapter(theatreAdapter);
            }
        }
        theatreListView.setOnItemClickListener(onTheatreClickListener);
        searchEditText.addTextChangedListener(onSearchEditTextWatcher);
    }

    private void filterTheatreList(String s) {
        filteredTheatres = new ArrayList<>();
        // Empty text restores the full list for both the adapter and click lookups.
        if (TextUtils.isEmpty(s)) {
            filteredTheatres = theatres;
            theatreAdapter.updateTheatres(theatres);
        } else {
            for (Theatre theatre : theatres) {
                // Prefix match ignoring case: typing "sr" keeps names beginning "Sr", "SR" or
                // "sr"; theatres with an empty name never match.
                if (!TextUtils.isEmpty(theatre.getName()) && theatre.getName().toLowerCase().startsWith(s.toLowerCase())) {
                    filteredTheatres.add(theatre);
                }
            }
            theatreAdapter.updateTheatres(filteredTheatres);
        }
    }

    private void navigateBack(Theatre theatre) {
        // The result reuses the launching intent, so the caller also gets back its original extras
        // alongside the chosen theatre.
        Intent intent = getIntent();
        intent.putExtra("THEATRE_SELECTED", theatre);
        setResult(RESULT_OK, intent);
        finish();
    }
}
