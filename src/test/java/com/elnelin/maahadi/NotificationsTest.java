/*
 * Checks the two broadcast receivers. The first asks InstituteServer which sections changed since
 * the stored times and posts a notification for each changed section. The second posts the due
 * amount and leaves an alarm set 72 hours later. Each test launches MainActivity first so the
 * device is validated. It then sends the receivers' broadcasts directly and reads what the
 * NotificationManager shadow holds.
 */
package com.elnelin.maahadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.elnelin.maahadi.my_broadcast_receivers.DuePaymentsNotificationBroadcastReceiver;
import com.elnelin.maahadi.my_broadcast_receivers.NewContentNotificationBroadcastReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationsTest extends AppTestBase {

    @SafeVarargs
    private static List<Notification> receive(Class<? extends BroadcastReceiver>... receivers) {
        Application application = RuntimeEnvironment.getApplication();
        NotificationManager notificationManager = application.getSystemService(NotificationManager.class);
        notificationManager.cancelAll();
        for (Class<? extends BroadcastReceiver> receiver : receivers) // delivered as the alarms deliver them
            application.sendBroadcast(new Intent(application, receiver));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notificationManager).getAllNotifications();
    }

    private static Intent tapIntent(Notification notification) {
        // A cancelled PendingIntent would open nothing when tapped.
        assertFalse(shadowOf(notification.contentIntent).isCanceled());
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // A PendingIntent built from several intents starts the last one on top, so that one is
        // what the tap opens.
        return intents[intents.length - 1];
    }

    @Test
    public void eachChangedSectionPostsANotificationThatOpensItsListAndNothingNewPostsNone() throws Exception {
        launchMain();
        add(student, "Payments", "PaymentID", 1, "PaymentValue", 5000, "PaymentDate", "2026-12-01", "ReceiptNumber", "R-1",
                "PaymentDescription", "", "ChangedAt", "2026-12-01 09:00:00");
        add(student, "Marks", "MarkID", 1, "TheTestName", "مذاكرة", "TheMark", 40, "TheMaxMark", 50, "MarkDescription", "",
                "TestDate", "2026-12-02", "ChangedAt", "2026-12-02 11:00:00");

        List<Notification> posted = receive(NewContentNotificationBroadcastReceiver.class);

        // Only payments and marks changed, so only those two sections post; attendance and news
        // get none.
        assertEquals(2, posted.size());
        Map<String, Intent> tapByTitle = new HashMap<>();
        for (Notification notification : posted)
            tapByTitle.put(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString(), tapIntent(notification));
        assertTrue(tapByTitle.get("الدفعات").getBooleanExtra("LoadPayments", false));
        assertTrue(tapByTitle.get("العلامات").getBooleanExtra("LoadMarks", false));
        // Each section's pref keeps the newest ChangedAt the server reported, which the next poll
        // sends back as that section's FinalUpdate field.
        assertEquals("2026-12-02 11:00:00", MainActivity.prefs.getString("MarksFinalUpdate", ""));
        assertEquals("2026-12-01 09:00:00", MainActivity.prefs.getString("PaymentsFinalUpdate", ""));

        // On the second poll, newestAfter finds no ChangedAt later than the time sent and answers
        // "0" for each section. For example, "2026-12-02 11:00:00" is not later than itself, so
        // nothing posts.
        assertTrue(receive(NewContentNotificationBroadcastReceiver.class).isEmpty());
    }

    @Test
    public void anInvalidDeviceIsNotPolled() throws Exception {
        // The device is marked invalid at launch, so the news row added afterwards must not be
        // picked up.
        student.put("IsValid", "0");
        launchMain();
        add(server.data, "News", "UpdateID", 1, "UpdateTitle", "خبر", "UpdateContent", "", "ChangedAt", "2026-12-01 09:00:00");
        assertTrue(receive(NewContentNotificationBroadcastReceiver.class).isEmpty());
    }

    @Test
    public void aDuePaymentPostsTheAmountAndComesBackIn72Hours() {
        launchMain();
        // Read before the broadcast, so the new alarm should fall about 72 hours after this.
        long now = System.currentTimeMillis();

        List<Notification> posted = receive(DuePaymentsNotificationBroadcastReceiver.class);

        assertEquals(1, posted.size());
        assertTrue(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("(25000 ل.س.)"));
        boolean reArmed = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms())
            reArmed |= Math.abs(alarm.getTriggerAtMs() - now - 72 * 3600 * 1000L) < 60 * 1000;
        assertTrue(reArmed);
    }

    @Test
    public void theReminderStaysBesideTheFirstChangedSectionsNotification() throws Exception {
        launchMain();
        add(student, "Payments", "PaymentID", 1, "PaymentValue", 5000, "PaymentDate", "2026-12-01", "ReceiptNumber", "R-1",
                "PaymentDescription", "", "ChangedAt", "2026-12-01 09:00:00");

        // The reminder is delivered first, then the poll. The count of two shows the payments
        // notification did not replace the reminder.
        List<Notification> posted = receive(DuePaymentsNotificationBroadcastReceiver.class, NewContentNotificationBroadcastReceiver.class);

        assertEquals(2, posted.size());
        Map<String, String> textByTitle = new HashMap<>();
        for (Notification notification : posted)
            textByTitle.put(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString(),
                    notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(textByTitle.get("دفعات مستحقة").contains("(25000 ل.س.)"));
        assertTrue(textByTitle.containsKey("الدفعات"));
    }

    @Test
    public void nothingDuePostsNoReminder() throws Exception {
        // With nothing due, the reminder receiver posts nothing.
        student.put("DuePayment", 0);
        launchMain();
        assertTrue(receive(DuePaymentsNotificationBroadcastReceiver.class).isEmpty());
    }
}
