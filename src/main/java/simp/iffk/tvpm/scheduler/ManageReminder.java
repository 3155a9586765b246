package simp.iffk.tvpm.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import simp.iffk.tvpm.IFFKApp;
import simp.iffk.tvpm.entity.Reminder;
import simp.iffk.tvpm.util.Constants;
import simp.iffk.tvpm.util.SharedPreferencesDB;

/**
 * Keeps the show reminders under REMINDER_LIST as JSON and sets one alarm per show, which
 * ReminderReceiver turns into a notification.
 */
public class ManageReminder {

    /**
     * The alarm goes off this long before the show starts, or at once when the show is nearer.
     */
    private static final long ALARM_BEFORE_SHOW_MILLIS = 30 * 60 * 1000;

    /**
     * Parses "dd-MM-yyyy HH:mm" in the default time zone; returns the moment only when it lies
     * ahead, otherwise, or when the text does not parse, null.
     */
    public static Date isValidReminderTime(String dateTime) {
        try {
            Date date = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(dateTime);
            if (date.after(new Date())) {
                return date;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * showMonth is zero-based, as Calendar.MONTH gives it. A show that already has a reminder is
     * left as it is.
     */
    public static void addReminder(Context context, IFFKApp app, String filmId, String filmName,
                                   String theatreId, String theatreName, String showId, String poster,
                                   int showDay, int showMonth, int showYear, int showHour, int showMinute) {
        SharedPreferencesDB db = app.getSharedPreferencesDB();
        Gson gson = new Gson();
        List<Reminder> reminders = new ArrayList<>();
        String reminderList = db.get(Constants.KEY_IFFK_REMINDER_LIST);
        if (reminderList != null) {
            reminders = gson.fromJson(reminderList, new TypeToken<ArrayList<Reminder>>() {
            }.getType());
        }
        // Reminder.equals compares show ids only
        if (reminders.contains(new Reminder(showId))) {
            return;
        }
        Reminder reminder = new Reminder(filmId, filmName, theatreId, theatreName, showId, poster,
                showDay, showMonth, showYear, showHour, showMinute);
        reminders.add(reminder);
        db.putComplex(Constants.KEY_IFFK_REMINDER_LIST, reminders);

        Calendar calendar = Calendar.getInstance();
        calendar.set(showYear, showMonth, showDay, showHour, showMinute, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The reminder travels as JSON text: the alarm service cannot read app classes from the
        // extras.
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra(Constants.KEY_IFFK_REMINDER_DETAIL, gson.toJson(reminder));
        // One request code per show, so each show keeps its own alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, showId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long triggerAtMillis = calendar.getTimeInMillis() - ALARM_BEFORE_SHOW_MILLIS;
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }
}
