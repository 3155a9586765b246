package simp.iffk.tvpm.util;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class AppUtils {

    private static final String RANDOM_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * One progress dialog at a time; showing a new one dismisses the one before.
     */
    private static ProgressDialog progressDialog;

    /**
     * Returns one Calendar field of the date in the default time zone, e.g. Calendar.HOUR_OF_DAY
     * gives 18 for 18:30; Calendar.MONTH is zero-based.
     */
    public static int getDateValue(Date date, int calendarField) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(calendarField);
    }

    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            stringBuilder.append(RANDOM_CHARACTERS.charAt(random.nextInt(RANDOM_CHARACTERS.length())));
        }
        return stringBuilder.toString();
    }

    public static void showProgressDialog(Context context) {
        cancelProgressDialog(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void cancelProgressDialog(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
