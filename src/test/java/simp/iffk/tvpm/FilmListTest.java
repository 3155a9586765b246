/*
 * Checks the film list screen against the served sample data: every film appears as a card in data
 * order and a card opens its details. An empty film list shows the empty view, and with the server
 * down a toast appears and no dialog is left showing. Tests that change the server's data rely on
 * restoreServer to restart it with the sample afterwards.
 */
package simp.iffk.tvpm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import simp.iffk.tvpm.views.activities.FilmDetailsActivity;
import simp.iffk.tvpm.views.activities.FilmListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class FilmListTest extends AppTestBase {

    @After
    public void restoreServer() {
        startServer(sampleData());
    }

    @Test
    public void showsEveryFilmAsACardAndACardOpensItsDetails() {
        final FilmListActivity list = start(FilmListActivity.class);
        // Waits until the recycler view can be found before reading it, idling the main looper
        // between tries.
        waitFor(() -> list.findViewById(R.id.filmRecyclerView) != null);
        RecyclerView films = (RecyclerView) list.findViewById(R.id.filmRecyclerView);
        // Each card comes back as its title and director line joined by " | ", so the split below
        // isolates the title.
        List<String> cards = HomeTest.cards(films);
        JsonArray data = sampleData().getAsJsonArray("films");
        assertEquals(data.size(), cards.size());
        for (int i = 0; i < data.size(); i++) {
            assertEquals(data.get(i).getAsJsonObject().get("name").getAsString(), cards.get(i).split(" \\| ")[0]);
        }
        assertEquals("Salt Road | Director : Lucia Ferrer/Spain/104 minutes/Spanish/2029", cards.get(1));

        // Clicking the inner card view of the second row opens that film.
        films.getChildAt(1).findViewById(R.id.filmCardView).performClick();
        FilmDetailsActivity details = startNext(list, FilmDetailsActivity.class);
        assertEquals("Salt Road", ((TextView) details.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void noFilmsShowTheEmptyViewAndAFailureAToast() {
        JsonObject data = sampleData();
        data.add("films", new JsonArray());
        startServer(data);
        final FilmListActivity empty = start(FilmListActivity.class);
        waitFor(() -> empty.findViewById(R.id.empty_view) != null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());

        // startServer(null) stops the server without starting another, so the list's fetch fails.
        startServer(null);
        start(FilmListActivity.class);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // Whatever dialog was shown last must be closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
