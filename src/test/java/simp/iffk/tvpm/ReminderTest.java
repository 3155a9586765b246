/*
 * Checks adding show reminders from the film details screen. Before each test the festival's two
 * dates move to yesterday and tomorrow, so one day's show is past and the other's is ahead.
 * pickFirstTime clicks a day row's reminder button, picks the single offered time and returns it.
 * storedReminders counts the JSON list kept under REMINDER_LIST. A future pick stores one
 * reminder, shows a toast, and schedules an alarm 30 minutes ahead whose firing posts a
 * notification. A past or repeated pick adds nothing. For some device makers a notice follows,
 * counted in REMINDER_PROMPT_COUNT and stopping at five.
 */
package simp.iffk.tvpm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import simp.iffk.tvpm.entity.Reminder;
import simp.iffk.tvpm.entity.Show;
import simp.iffk.tvpm.util.SharedPreferencesDB;
import simp.iffk.tvpm.views.activities.FilmDetailsActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Monsoon Ferry shows at Thampanoor Screen at 18:00 on the first day, set to yesterday, and at
 * Pattom Talkies at 16:00 on the second, set to tomorrow.
 */
public class ReminderTest extends AppTestBase {
    /**
     * The real maker is kept so restore can put it back after a test overwrites the static Build
     * field.
     */
    private static final String MAKER = Build.MANUFACTURER;
    private Calendar tomorrow;
    private SharedPreferencesDB db;
    private ShadowAlarmManager alarms;

    @Before
    public void festivalAroundToday() {
        // Dates are written as dd-MM-yyyy. tomorrow is built first and yesterday is two days back
        // from it, so both lie one day from today.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Calendar yesterday = (Calendar) tomorrow.clone();
        yesterday.add(Calendar.DATE, -2);
        JsonObject data = sampleData();
        data.add("dates", new JsonParser().parse("[{\"dateIndex\":1,\"date\":\"" + format.format(yesterday.getTime())
                + "\"},{\"dateIndex\":2,\"date\":\"" + format.format(tomorrow.getTime()) + "\"}]"));
        startServer(data);
        // db and alarms come from the same application the screens use, so what the screen stores
        // and schedules can be read here.
        db = ((IFFKApp) RuntimeEnvironment.getApplication()).getSharedPreferencesDB();
        alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", MAKER);
        startServer(sampleData());
    }

    /** Clicks the reminder button of the day's first theatre and picks its first time. */
    private String pickFirstTime(FilmDetailsActivity details, int day) {
        FilmDetailsTest.dayRows(details).getChildAt(day).findViewById(R.id.addReminderButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter times = dialog.getListView().getAdapter();
        // Each day row here has one show time, so the time dialog must list exactly one item.
        assertEquals(1, times.getCount());
        shadowOf(dialog).clickOnItem(0);
        // The dialog's items are Show objects, so the chosen time can be read back from the item
        // itself.
        return ((Show) times.getItem(0)).getTime();
    }

    private int storedReminders() {
        String stored = db.get("REMINDER_LIST");
        // With no stored list, the count is zero instead of parsing null.
        return stored == null ? 0 : new Gson().fromJson(stored, Reminder[].class).length;
    }

    @Test
    public void futureShowIsStoredAndItsAlarmNotifies() {
        FilmDetailsActivity details = openFilm();
        assertEquals("16:00", pickFirstTime(details, 1));
        assertEquals("Reminder added for The Monsoon Ferry show at 16:00", ShadowToast.getTextOfLatestToast());
        Reminder reminder = new Gson().fromJson(db.get("REMINDER_LIST"), Reminder[].class)[0];
        // The stored reminder keeps show id 204 together with the film and theatre names.
        assertEquals("204 The Monsoon Ferry Pattom Talkies", reminder.getShowId() + " "
                + reminder.getFilmName() + " " + reminder.getTheatreName());

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // tomorrow becomes 16:00:00.000, the show's start. The alarm must come 30 × 60 × 1000 =
        // 1,800,000 ms earlier, i.e. at 15:30 tomorrow.
        tomorrow.set(Calendar.HOUR_OF_DAY, 16);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis() - 30 * 60 * 1000, alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        // Idling after firing runs the work the alarm sets off, so the notification exists before
        // it is read.
        shadowOf(getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) details.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("The Monsoon Ferry", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pattom Talkies at 16:00", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // not one of the listed makers: no autostart notice
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(db.get("REMINDER_PROMPT_COUNT"));
    }

    @Test
    public void pastOrRepeatedShowAddsNothingAndTheNoticeStopsAtFive() {
        // A listed maker with the counter at 4 leaves room for exactly one more notice.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        db.putComplex("REMINDER_PROMPT_COUNT", 4);
        FilmDetailsActivity details = openFilm();

        // Day 0 is yesterday, so its show is past: no toast, nothing stored, no alarm.
        pickFirstTime(details, 0);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, storedReminders());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // The first future pick shows the notice after a delay and raises the counter to 5, which
        // is read back from storage as the string "5".
        pickFirstTime(details, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("5", db.get("REMINDER_PROMPT_COUNT"));
        assertNotNull(snackbarText(details));

        // Picking the same show again keeps one reminder and one alarm, and at five the counter
        // stays at 5.
        pickFirstTime(details, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, storedReminders());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("5", db.get("REMINDER_PROMPT_COUNT"));
    }

    private FilmDetailsActivity openFilm() {
        // The details screen is opened through FilmDetailsTest's helper, given this test instance,
        // so it uses the dates set up before the test.
        return FilmDetailsTest.openFilm(this, "The Monsoon Ferry");
    }

    private static TextView snackbarText(FilmDetailsActivity details) {
        // The snackbar text is looked up from the window's decor view by the design library's id.
        return (TextView) details.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
    }
}
