/*
 * Lets the user edit a set of film filters and hands them back to the activity that started it.
 * Language and category choices are picked in FilterSelectionActivity under their own request
 * codes, then shown here as removable tags. The four sort cards share fields so that a click leaves
 * at most one of them active, and a text box supplies a film name. An incoming FILTER_OPTIONS
 * parcel seeds all of this in onCreate. Done packs the state into a FilterDto and returns
 * RESULT_OK, or RESULT_CANCELED when everything is at its defaults, while back returns
 * RESULT_FIRST_USER.
 */
package simp.iffk.tvpm.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import simp.iffk.tvpm.R;
import simp.iffk.tvpm.dto.FilterDto;
import simp.iffk.tvpm.entity.Language;
import simp.iffk.tvpm.enums.Category;
import simp.iffk.tvpm.retrofit.HttpListener;
import simp.iffk.tvpm.retrofit.IFFKService;
import simp.iffk.tvpm.retrofit.model.response.LanguageList;
import simp.iffk.tvpm.retrofit.model.response.LanguageModel;
import simp.iffk.tvpm.util.Constants;

public class FilterActivity extends AbstractAppCompactActivity {
    public static final String ACTIVITY_NAME = "FilterActivity";
    private RelativeLayout yearSortLayout;
    private RelativeLayout imdbSortLayout;
    private RelativeLayout nameSortLayout;
    private RelativeLayout durationSortLayout;
    private ImageView yearSortImageView;
    private ImageView imdbSortImageView;
    private ImageView nameSortImageView;
    private ImageView durationSortImageView;
    private TextView languageTitleText;
    private TextView categoryTitleText;
    private LinearLayout languageTagsLayout;
    private LinearLayout categoryTagsLayout;
    private ImageButton backButton;
    private ImageButton resetButton;
    private Button doneButton;
    private EditText filmNameEditText;
    /**
     * Current selections as plain strings. They are null until restored from the incoming DTO or
     * returned by the picker, and reset sets them to empty lists; null and empty both count as no
     * selection when the result is built.
     */
    private ArrayList<String> filteredLanguages;
    private ArrayList<String> filteredCategories;
    /**
     * Sort state for each card. After any click at most one is not NONE, because moving a card out
     * of NONE first clears all four.
     */
    FilterDto.SortMode yearMode;
    FilterDto.SortMode imdbMode;
    FilterDto.SortMode nameMode;
    FilterDto.SortMode durationMode;
    /**
     * Filled by the getLanguages callback and null until the service answers, which is why the
     * language picker will not open before then.
     */
    private List<Language> languageList;
    /**
     * Display names of every Category, built in onCreate.
     */
    private ArrayList<String> categoryList;
    private View.OnClickListener onLanguageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // languageList is null until the service callback runs, so a tap before then only
            // shows a toast.
            if (languageList != null) {
                Intent intent = new Intent(FilterActivity.this, FilterSelectionActivity.class);
                // The picker works on strings, so each Language is reduced to its getLanguage()
                // value; the current selection is sent along so the picker can show it as already
                // chosen.
                ArrayList<String> langs = new ArrayList<>();
                for (Language l : languageList) {
                    langs.add(l.getLanguage());
                }
                intent.putExtra("KEY_MULTI_FILTER", langs);
                intent.putExtra("FILTERED_VALUES", filteredLanguages);
                intent.putExtra("IS_LANGUAGE", true);
                // onActivityResult matches this code to replace filteredLanguages.
                startActivityForResult(intent, Constants.REQUEST_CODE_LANGUAGE_FILTER);
            } else {
                Toast.makeText(FilterActivity.this, "Language not loaded, Please wait...", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private View.OnClickListener onCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (categoryList != null) {
                Intent intent = new Intent(FilterActivity.this, FilterSelectionActivity.class);
                intent.putExtra("KEY_MULTI_FILTER", categoryList);
                intent.putExtra("FILTERED_VALUES", filteredCategories);
                intent.putExtra("IS_LANGUAGE", false);
                // onActivityResult matches this code to replace filteredCategories; IS_LANGUAGE false
                // tells the picker it is showing categories.
                startActivityForResult(intent, Constants.REQUEST_CODE_CATEGORY_FILTER);
            } else {
                Toast.makeText(FilterActivity.this, "Categories not loaded, Please wait...", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private View.OnClickListener onYearCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The returned mode must be stored back, because leaving NONE calls resetAllSort,
            // which also sets yearMode to NONE.
            yearMode = setSortLayoutOnClick(yearMode, yearSortImageView, R.drawable.year_nrml, R.drawable.year_up, R.drawable.year_down);
        }
    };

    private View.OnClickListener onImdbCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            imdbMode = setSortLayoutOnClick(imdbMode, imdbSortImageView, R.drawable.imdb_nrml, R.drawable.imdb_up, R.drawable.imdb_down);
        }
    };

    private View.OnClickListener onNameCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            nameMode = setSortLayoutOnClick(nameMode, nameSortImageView, R.drawable.name_nrml, R.drawable.name_up, R.drawable.name_down);
        }
    };

    private View.OnClickListener onDurationCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            durationMode = setSortLayoutOnClick(durationMode, durationSortImageView, R.drawable.dur_nrml, R.drawable.dur_up, R.drawable.dur_down);
        }
    };
    private View.OnClickListener doneButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            FilterDto filterDto = new FilterDto();
            // Empty lists are left out, so an empty selection and no selection look the same to
            // compareToDefaults.
            if (filteredLanguages != null && filteredLanguages.size() > 0) {
                filterDto.setLanguages(filteredLanguages);
            }
            if (filteredCategories != null && filteredCategories.size() > 0) {
                filterDto.setCategories(filteredCategories);
            }
            filterDto.setYear(yearMode);
            filterDto.setImdb(imdbMode);
            filterDto.setName(nameMode);
            filterDto.setDuration(durationMode);
            filterDto.setFilmName(filmNameEditText.getText().toString());

            // The launching intent is reused for the result, so the extras it arrived with go back
            // too; FILTER_OPTIONS is overwritten only on the RESULT_OK path.
            Intent intent = getIntent();
            // An all-default state, e.g. no tags, an empty name and every sort NONE, is reported
            // as RESULT_CANCELED with no new DTO.
            if (compareToDefaults(filterDto)) {
                setResult(RESULT_CANCELED, intent);
            } else {
                intent.putExtra("FILTER_OPTIONS", filterDto);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    };
    private View.OnClickListener resetButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetDefaults();
        }
    };
    private View.OnClickListener backButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = getIntent();
            // RESULT_FIRST_USER marks leaving without applying, which the caller can tell apart
            // from the RESULT_CANCELED that Done sends for an all-default filter.
            setResult(RESULT_FIRST_USER, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // The language request starts first; its answer can arrive at any point later, and nothing
        // below waits for it.
        getLanguages();
        doneButton = (Button) findViewById(R.id.doneButton);
        backButton = (ImageButton) findViewById(R.id.backButton);
        resetButton = (ImageButton) findViewById(R.id.resetButton);
        languageTagsLayout = (LinearLayout) findViewById(R.id.languageList);
        categoryTagsLayout = (LinearLayout) findViewById(R.id.categoryList);
        yearSortLayout = (RelativeLayout) findViewById(R.id.yearSortLayout);
        yearSortImageView = (ImageView) findViewById(R.id.yearSortImageView);
        yearSortLayout.setOnClickListener(onYearCardClickListener);
        imdbSortLayout = (RelativeLayout) findViewById(R.id.imdbSortLayout);
        imdbSortImageView = (ImageView) findViewById(R.id.imdbSortImageView);
        imdbSortLayout.setOnClickListener(onImdbCardClickListener);
        nameSortLayout = (RelativeLayout) findViewById(R.id.nameSortLayout);
        nameSortImageView = (ImageView) findViewById(R.id.nameSortImageView);
        nameSortLayout.setOnClickListener(onNameCardClickListener);
        durationSortLayout = (RelativeLayout) findViewById(R.id.durationSortLayout);
        durationSortImageView = (ImageView) findViewById(R.id.durationSortImageView);
        durationSortLayout.setOnClickListener(onDurationCardClickListener);
        languageTitleText = (TextView) findViewById(R.id.languageTitleText);
        languageTitleText.setOnClickListener(onLanguageClickListener);
        categoryTitleText = (TextView) findViewById(R.id.categoryTitleText);
        categoryTitleText.setOnClickListener(onCategoryClickListener);
        filmNameEditText = (EditText) findViewById(R.id.filmNameEditText);
        doneButton.setOnClickListener(doneButtonOnClickListener);
        backButton.setOnClickListener(backButtonOnClickListener);
        resetButton.setOnClickListener(resetButtonOnClickListener);
        // A passed-in DTO restores tags, sort modes and text. The tag layouts are bound above,
        // which setLanguageFilterList and setCategoryFilterList need, and each restored sort mode
        // must be non-null because setSortLayout switches on it.
        Bundle bundle = getIntent().getExtras();
        FilterDto filterDto = bundle != null ? bundle.getParcelable("FILTER_OPTIONS") : null;
        if (filterDto != null) {
            filteredLanguages = filterDto.getLanguages();
            filteredCategories = filterDto.getCategories();
            setLanguageFilterList();
            setCategoryFilterList();
            yearMode = filterDto.getYear();
            imdbMode = filterDto.getImdb();
            nameMode = filterDto.getName();
            durationMode = filterDto.getDuration();
            filmNameEditText.setText(filterDto.getFilmName());
            // Only icons are set here. Unlike a click, restoring does not clear the other sorts,
            // so every mode in the DTO is shown as given.
            setSortLayout(yearMode, yearSortImageView, R.drawable.year_nrml, R.drawable.year_up, R.drawable.year_down);
            setSortLayout(imdbMode, imdbSortImageView, R.drawable.imdb_nrml, R.drawable.imdb_up, R.drawable.imdb_down);
            setSortLayout(nameMode, nameSortImageView, R.drawable.name_nrml, R.drawable.name_up, R.drawable.name_down);
            setSortLayout(durationMode, durationSortImageView, R.drawable.dur_nrml, R.drawable.dur_up, R.drawable.dur_down);
        } else {
            // Without a DTO the selection lists stay null and the sort icons keep what the layout
            // gives them.
            yearMode = FilterDto.SortMode.NONE;
            imdbMode = FilterDto.SortMode.NONE;
            nameMode = FilterDto.SortMode.NONE;
            durationMode = FilterDto.SortMode.NONE;
        }
        // Categories come from the local enum, so they are ready as soon as onCreate ends.
        getCategories();
    }

    /**
     * Asks IFFKService for languages and wraps each LanguageModel in a Language. On failure the
     * error is only logged and languageList stays null, so the picker keeps showing the wait
     * toast.
     */
    public void getLanguages() {
        IFFKService.getLanguages(new HttpListener() {
            @Override
            public void onData(Object data) {
                Log.e("MainActivity", data.toString());

                // The data is cast to LanguageList, so the service must deliver that type to this
                // listener.
                List<LanguageModel> languageModels = ((LanguageList) data).getLanguages();

                languageList = new ArrayList<>();

                for (LanguageModel languageModel : languageModels) {
                    Language language = new Language(languageModel);
                    languageList.add(language);
                }
            }

            @Override
            public void onFailure(String error) {
                Log.e("MainActivity", error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes anything. The picker's back button sets no result, so the current
        // selection is kept.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.REQUEST_CODE_LANGUAGE_FILTER:
                    // The returned list replaces the old selection outright, and the tags are
                    // rebuilt from it.
                    filteredLanguages = (ArrayList<String>) data.getExtras().get("KEY_MULTI_FILTER");
                    setLanguageFilterList();
                    break;
                case Constants.REQUEST_CODE_CATEGORY_FILTER:
                    filteredCategories = (ArrayList<String>) data.getExtras().get("KEY_MULTI_FILTER");
                    setCategoryFilterList();
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle oldInstanceState) {
        super.onSaveInstanceState(oldInstanceState);
        // Clearing after super drops what the framework just saved, so a recreated activity starts
        // again from the launching intent alone.
        oldInstanceState.clear();
    }

    /**
     * Rounds to the given number of decimal places. For value 3.14159 and precision 2, scale is
     * 100, 314.159 rounds to 314, and 314 / 100 gives 3.14.
     */
    private double round(double value, int precision) {
        int scale = (int) Math.pow(10, precision);
        return (double) Math.round(value * scale) / scale;
    }

    /**
     * Sets only the icon that matches a mode, without touching other cards or fields. It is used
     * to show restored state.
     */
    private void setSortLayout(FilterDto.SortMode sortMode, ImageView imageView,
                               int nrml, int up, int down) {
        switch (sortMode) {
            case NONE:
                imageView.setImageResource(nrml);
                break;
            case ASCENDING:
                imageView.setImageResource(up);
                break;
            case DESCENDING:
                imageView.setImageResource(down);
                break;
        }
    }

    // Cycles NONE -> ASCENDING -> DESCENDING -> NONE; only one sort can be active at a time.
    private FilterDto.SortMode setSortLayoutOnClick(FilterDto.SortMode sortMode, ImageView imageView,
                                                    int nrml, int up, int down) {
        // Clearing must come before this card's up icon is set, since resetAllSort resets every
        // icon including this one. For example, with year ASCENDING and imdb NONE, tapping imdb
        // sets yearMode to NONE with the plain year icon, then returns ASCENDING for imdbMode with
        // the up icon. The later steps to DESCENDING and back to NONE touch only this card.
        switch (sortMode) {
            case NONE:
                resetAllSort();
                sortMode = FilterDto.SortMode.ASCENDING;
                imageView.setImageResource(up);
                break;
            case ASCENDING:
                sortMode = FilterDto.SortMode.DESCENDING;
                imageView.setImageResource(down);
                break;
            case DESCENDING:
                sortMode = FilterDto.SortMode.NONE;
                imageView.setImageResource(nrml);
                break;
        }
        return sortMode;
    }

    /**
     * Sets all four modes to NONE and their icons to the plain drawables. A caller that then sets
     * a mode must do so after this call.
     */
    private void resetAllSort() {
        yearMode = FilterDto.SortMode.NONE;
        imdbMode = FilterDto.SortMode.NONE;
        nameMode = FilterDto.SortMode.NONE;
        durationMode = FilterDto.SortMode.NONE;
        yearSortImageView.setImageResource(R.drawable.year_nrml);
        imdbSortImageView.setImageResource(R.drawable.imdb_nrml);
        nameSortImageView.setImageResource(R.drawable.name_nrml);
        durationSortImageView.setImageResource(R.drawable.dur_nrml);
    }

    /**
     * Collects the name of every Category constant and leaves the list in alphabetical order,
     * which is the order the picker receives.
     */
    public void getCategories() {
        Category[] categories = Category.values();
        categoryList = new ArrayList<String>();
        for (Category category : categories) {
            categoryList.add(category.getName());
            if (categoryList != null) {
                Collections.sort(categoryList);
            }
        }
    }

    /**
     * Rebuilds the language tags from filteredLanguages. Removing all views first keeps repeated
     * calls from stacking duplicate tags, and the row is hidden when the selection is null or
     * empty.
     */
    private void setLanguageFilterList() {
        languageTagsLayout.removeAllViews();
        if (filteredLanguages != null && filteredLanguages.size() > 0) {

            for (String filter : filteredLanguages) {
                LinearLayout tagLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tag_item, languageTagsLayout, false);
                TextView tag = (TextView) tagLayout.findViewById(R.id.tag);
                tag.setText(filter);
                ImageButton deleteTag = (ImageButton) tagLayout.findViewById(R.id.delete_tag);
                // The delete button carries its language string. Its click removes that value from
                // filteredLanguages, only the first match if it appears twice, and hides the tag's
                // row instead of rebuilding the list.
                deleteTag.setTag(filter);
                deleteTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (filteredLanguages != null) {
                            filteredLanguages.remove((String) v.getTag());
                            ((LinearLayout) v.getParent()).setVisibility(View.GONE);
                        }
                    }
                });
                languageTagsLayout.addView(tagLayout);
            }
            languageTagsLayout.setVisibility(View.VISIBLE);
        } else {
            languageTagsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same scheme as the language tags, but each tag shows Category.getAbbreviatedName while the
     * full name stays in the list and on the delete button.
     */
    private void setCategoryFilterList() {
        categoryTagsLayout.removeAllViews();
        if (filteredCategories != null && filteredCategories.size() > 0) {
            for (String filter : filteredCategories) {
                LinearLayout tagLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tag_item, categoryTagsLayout, false);
                TextView tag = (TextView) tagLayout.findViewById(R.id.tag);
                tag.setText(Category.getAbbreviatedName(filter));
                ImageButton deleteTag = (ImageButton) tagLayout.findViewById(R.id.delete_tag);
                deleteTag.setTag(filter);
                deleteTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (filteredCategories != null) {
                            filteredCategories.remove((String) v.getTag());
                            ((LinearLayout) v.getParent()).setVisibility(View.GONE);
                        }
                    }
                });
                categoryTagsLayout.addView(tagLayout);
            }
            categoryTagsLayout.setVisibility(View.VISIBLE);
        } else {
            categoryTagsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True only when every part of the filter is unset: both lists null, the film name null or
     * empty, and all four sorts NONE. Any single setting, such as one category or DESCENDING on
     * duration, makes it false.
     */
    private boolean compareToDefaults(FilterDto filterDto) {


        if (filterDto.getLanguages() == null
                && filterDto.getCategories() == null
                && TextUtils.isEmpty(filterDto.getFilmName())
                && filterDto.getYear() == FilterDto.SortMode.NONE
                && filterDto.getImdb() == FilterDto.SortMode.NONE
                && filterDto.getName() == FilterDto.SortMode.NONE
                && filterDto.getDuration() == FilterDto.SortMode.NONE)
            return true;

        return false;

    }

    /**
     * Lists become empty rather than null, and Done leaves empty lists out of the DTO. A reset
     * followed by Done therefore yields RESULT_CANCELED. The tag views are removed, but the
     * layouts' visibility is left as it was.
     */
    private void resetDefaults() {
        filteredLanguages = new ArrayList<>();
        filteredCategories = new ArrayList<>();
        languageTagsLayout.removeAllViews();
        categoryTagsLayout.removeAllViews();
        filmNameEditText.setText("");
        resetAllSort();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back acts like the back button and returns RESULT_FIRST_USER with the launching
        // intent; every other key goes to the superclass.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = getIntent();
            setResult(RESULT_FIRST_USER, intent);
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
