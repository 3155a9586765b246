package simp.iffk.tvpm;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.time.Duration;

import simp.iffk.tvpm.views.activities.MainActivity;
import simp.iffk.tvpm.views.activities.SplashActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README, `mvn -q test -Dtest=Start`, not a test of the suite (surefire's
 * default includes skip the name): runs the app from SplashActivity against the festival server
 * stand-in with the sample data and prints the screen that opens.
 */
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        final SplashActivity splash = start(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        final Activity screen = start(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
        System.out.println("Opened " + screen.getClass().getSimpleName());
        final View[] page = new View[1];
        waitFor(() -> (page[0] = screen instanceof MainActivity ? HomeTest.page((MainActivity) screen, 0) : screen.findViewById(R.id.filmRecyclerView)) != null);
        if (screen instanceof MainActivity) {
            System.out.println("Date tabs: " + HomeTest.tabs((TabLayout) screen.findViewById(R.id.dateTabLayout)));
            System.out.println("Films of the first day:");
        }
        for (String card : HomeTest.cards((RecyclerView) page[0].findViewById(R.id.filmRecyclerView))) {
            System.out.println("  " + card);
        }
    }
}
