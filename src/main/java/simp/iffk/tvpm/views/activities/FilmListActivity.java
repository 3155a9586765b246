/*
 * Shows a blocking progress dialog and asks IFFKService for every film. It puts a
 * StaticFilmsFragment built from the answer into filmListContainer. A failed load closes the
 * dialog and shows the message as a toast.
 */
package simp.iffk.tvpm.views.activities;

import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import simp.iffk.tvpm.R;
import simp.iffk.tvpm.entity.Film;
import simp.iffk.tvpm.retrofit.HttpListener;
import simp.iffk.tvpm.retrofit.IFFKService;
import simp.iffk.tvpm.util.AppUtils;
import simp.iffk.tvpm.views.fragments.StaticFilmsFragment;

/**
 * Every festival film as a read-only card; a card opens the film's details.
 */
public class FilmListActivity extends AbstractAppCompactActivity {

    private HttpListener filmsListener = new HttpListener() {
        @Override
        public void onData(Object data) {
            AppUtils.cancelProgressDialog(FilmListActivity.this);
            // Copied into an ArrayList, the type StaticFilmsFragment.newInstance takes.
            ArrayList<Film> films = new ArrayList<>((List<Film>) data);
            // The answer may come after the activity has stopped, when a plain commit would throw.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.filmListContainer, StaticFilmsFragment.newInstance(films))
                    .commitAllowingStateLoss();
        }

        @Override
        public void onFailure(String message) {
            // The dialog is not cancelable, so it must be closed here too or the screen stays
            // blocked.
            AppUtils.cancelProgressDialog(FilmListActivity.this);
            Toast.makeText(FilmListActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_list);
        // Shown before the request so it covers the wait; both listener methods close it.
        AppUtils.showProgressDialog(this);
        IFFKService.getFilms(filmsListener);
    }
}
