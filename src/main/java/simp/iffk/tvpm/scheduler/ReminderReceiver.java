/*
 * Turns the reminder JSON in the broadcast's extra back into a Reminder and shows it as an
 * auto-cancelling notification on a fixed channel.
 */
package simp.iffk.tvpm.scheduler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;

import java.util.Locale;

import simp.iffk.tvpm.entity.Reminder;
import simp.iffk.tvpm.util.Constants;

/**
 * Receives the alarm set by ManageReminder and posts a notification naming the film, the theatre
 * and the show time.
 */
public class ReminderReceiver extends BroadcastReceiver {
    /**
     * Kept fixed so every reminder lands on the same channel.
     */
    private static final String CHANNEL_ID = "IFFK_REMINDERS";

    @Override
    public void onReceive(Context context, Intent intent) {
        Reminder reminder = new Gson().fromJson(intent.getStringExtra(Constants.KEY_IFFK_REMINDER_DETAIL), Reminder.class);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; creating one whose id already exists
        // does not add a second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Show reminders", NotificationManager.IMPORTANCE_HIGH));
        }

        // Two-digit fields: hour 9 and minute 5 give "09:05"; Locale.US keeps ASCII digits.
        String time = String.format(Locale.US, "%02d:%02d", reminder.getShowHour(), reminder.getShowMinute());
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(reminder.getFilmName())
                .setContentText(reminder.getTheatreName() + " at " + time)
                .setAutoCancel(true)
                .build();
        // The notification id is the show id's hash, the same value ManageReminder uses as the
        // alarm's request code, so a second alert for the same show replaces the first
        // notification.
        notificationManager.notify(reminder.getShowId().hashCode(), notification);
    }
}
