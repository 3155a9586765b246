/*
 * Checks where the splash screen hands off. With the sample settings the schedule home opens, and
 * with settings false or the server down the film list opens. launch() advances the main looper to
 * just before and then past the splash delay, returns the intent the splash started, and checks
 * that the splash is finishing. restoreServer puts the sample data back after each test because
 * two tests replace it.
 */
package simp.iffk.tvpm;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;

import simp.iffk.tvpm.views.activities.FilmListActivity;
import simp.iffk.tvpm.views.activities.MainActivity;
import simp.iffk.tvpm.views.activities.SplashActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    @After
    public void restoreServer() {
        startServer(sampleData());
    }

    private Intent launch() {
        final SplashActivity splash = start(SplashActivity.class);
        // Idling 2900 ms and then 100 ms more brackets the hand-off. Nothing may have started at
        // 2.9 s, and the start is awaited only after the 3 s mark.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, since lambdas capture
        // only effectively final locals. getNextStartedActivity removes the intent it returns, so
        // the first non-null read must be stored.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(splash.isFinishing());
        return next[0];
    }

    @Test
    public void settingsTrueOpensTheSchedule() {
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void settingsFalseOpensTheFilmList() {
        JsonObject data = sampleData();
        data.addProperty("settings", false);
        startServer(data);
        assertEquals(FilmListActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void serverDownOpensTheFilmList() {
        // Even with no server to answer, the splash must still leave after the same delay, landing
        // on the film list.
        startServer(null);
        assertEquals(FilmListActivity.class.getName(), launch().getComponent().getClassName());
    }
}
