/*
 * Reminds the user of an unpaid amount on a repeating schedule. Each alarm broadcast reads the
 * "DuePayment" amount from the "settings" preferences. When the amount is positive, the receiver
 * bumps a fire counter, arms an exact wake-up alarm 72 hours ahead that targets this same
 * receiver, and posts a notification showing the amount. When the amount is zero or missing,
 * nothing is posted and no further alarm is armed here.
 */
package com.elnelin.maahadi.my_broadcast_receivers;

import static android.content.ContentValues.TAG;
import static android.content.Context.ALARM_SERVICE;
import static android.content.Context.NOTIFICATION_SERVICE;
import static androidx.core.app.NotificationCompat.PRIORITY_HIGH;
import static androidx.core.app.NotificationCompat.VISIBILITY_PRIVATE;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.elnelin.maahadi.R;

public class DuePaymentsNotificationBroadcastReceiver extends BroadcastReceiver {
    /**
     * Reassigned on every onReceive from the context passed in, and no other method reads it.
     */
    private SharedPreferences broadcastPrefs;

    public DuePaymentsNotificationBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        broadcastPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A missing key reads as 0, the same as nothing owed. That ends the reminder chain,
        // because the re-arm below is skipped.
        final int duePayment = broadcastPrefs.getInt("DuePayment", 0);

        if (duePayment > 0) {
            // Counts the firings that found an amount owed. The value is only written back and
            // logged.
            final int counter = broadcastPrefs.getInt("counterIntDuePayment", 0);
            broadcastPrefs.edit().putInt("counterIntDuePayment", counter + 1).apply();
            Log.d(TAG, "onReceive: " + (counter + 1));

            // 72 * 3600 * 1000 = 259,200,000 ms, which is under the int maximum of 2,147,483,647,
            // so the int product does not overflow.
            setUpNewAlarm(context, 72 * 3600 * 1000);  // Set up a new alarm. (current time + 72 hours)

            displayNotification(context, 0, duePayment);
        }
    }

    /**
     * The intent and request code 0 are the same on every call, so the matching PendingIntent is
     * reused and the new time replaces any alarm already set for it rather than adding a second.
     * Exceptions are printed and swallowed, which leaves no next alarm armed.
     */
    private void setUpNewAlarm(@NonNull Context context, int milliseconds) {
        try {
            Intent intentReceiver = new Intent(context, DuePaymentsNotificationBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentReceiver, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            if (alarmManager != null) {
                // RTC_WAKEUP counts from wall-clock time and wakes the device when the alarm is
                // due.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + milliseconds, pendingIntent);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The builder's number and the notify ID are both notificationID + 1, so a call with 0 posts
     * ID 1 and a later reminder replaces the earlier one. The "DuePayment" tag keeps it apart from
     * the new-content notifications, which count their IDs from 1 as well.
     */
    protected void displayNotification(Context context, int notificationID, int payment) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentTitle("دفعات مستحقة")
                .setContentText("يرجى تسديد المبلغ المستحق وقيمته ("+payment+" ل.س.)، وشكرا")
                .setTicker("New Message Alert!")
                .setSmallIcon(R.drawable.app_logo)
                .setAutoCancel(true);
        mBuilder.setNumber(++notificationID);
        mBuilder.setVisibility(VISIBILITY_PRIVATE).setPriority(PRIORITY_HIGH);

        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify("DuePayment", notificationID, mBuilder.build());
        }
    }
}
