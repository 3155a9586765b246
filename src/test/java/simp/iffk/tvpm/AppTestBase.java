package simp.iffk.tvpm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import festival.FestivalServer;
import simp.iffk.tvpm.views.activities.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the festival server stand-in on 127.0.0.1, which the app finds through
 * the iffk.api.url property, under a device id of its own; the activities a test starts are
 * destroyed after it, so no screen outlives its test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static FestivalServer server;
    private static int port;
    private static int devices;
    protected String deviceId;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    static {
        startServer(sampleData());
        System.setProperty("iffk.api.url", "http://127.0.0.1:" + port + "/");
    }

    /** The sample festival, parsed anew so a test may change its copy. */
    protected static JsonObject sampleData() {
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/festival.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Restarts the stand-in on the same port with this data and empty state; null leaves it down. */
    protected static void startServer(JsonObject data) {
        if (server != null) {
            server.stop();
            server = null;
        }
        try {
            if (data != null) {
                server = new FestivalServer(data, port);
                port = server.getPort();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setDeviceId() {
        deviceId = "device-" + (++devices);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                controller.destroy();
            }
        }
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, null);
    }

    /** Starts the home and waits until its data has loaded. */
    protected MainActivity startHome() {
        final MainActivity home = start(MainActivity.class);
        waitFor(() -> ((ViewPager) home.findViewById(R.id.filmViewPager)).getAdapter() != null);
        return home;
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Activity from, Class<T> activityClass) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started", intent);
        org.junit.Assert.assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return start(activityClass, intent);
    }

    /** Leaves a view of this link to a browser alone, as on a device without the app it would open. */
    protected static void onlyBrowserTakes(String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** Runs the main looper, where the server's answers arrive, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("timed out waiting for the server's answer");
    }

    /** Lays the group out on a tall screen and returns its children. */
    protected static List<View> children(ViewGroup group) {
        group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        group.layout(0, 0, 1080, 8000);
        List<View> children = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.add(group.getChildAt(i));
        }
        return children;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
