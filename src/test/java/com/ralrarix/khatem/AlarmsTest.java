/*
 * Drives the reminder and notification flows under Robolectric and checks the alarms the app
 * leaves behind. setUp gives each test the app context, its default preferences and a created
 * database; storeTimes and setType seed the reading times and the reminder type that screens and
 * receivers read. Host is a shared helper used to inspect scheduled alarms per receiver, follow
 * started activities and wait for conditions that settle asynchronously.
 */
package com.ralrarix.khatem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.ReadingTime;
import com.ralrarix.khatem.receivers.ActionPowerConnectedReceiver;
import com.ralrarix.khatem.receivers.AutomaticAlarmReceiver;
import com.ralrarix.khatem.receivers.BootReceiver;
import com.ralrarix.khatem.receivers.KhetmehNotificationReceiver;
import com.ralrarix.khatem.receivers.ManualAlarmReceiver;
import com.ralrarix.khatem.receivers.NotificationNewKhetmehReceiver;
import com.ralrarix.khatem.ui.AlarmTypesActivity;
import com.ralrarix.khatem.ui.MembersListActivity;
import com.ralrarix.khatem.ui.RemindingTimesActivity;
import com.ralrarix.khatem.ui.SettingsActivity;
import com.ralrarix.khatem.ui.WallActivity;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private Context app;
    private SharedPreferences preferences;
    private DBHelper dbHelper;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        dbHelper = new DBHelper(app);
        dbHelper.createDataBase();
    }

    /**
     * Returns every stored time, not only the new ones, so earlier rows in the same test are
     * included; the ids in the result are the request codes setManualAlarm will use.
     */
    private List<ReadingTime> storeTimes(String... times) {
        for (String time : times) {
            dbHelper.insertReadingTimeObject(time);
        }
        return dbHelper.getAllReadingTimes();
    }

    private void setType(int type) {
        // Stores the text of the resource, matching the value the automatic-reminder test later
        // asserts under reminder_type.
        preferences.edit().putString("reminder_type", app.getString(type)).commit();
    }

    @Test
    public void automaticRemindersCancelTheManualOnesAndSetTheTargetsDailyAlarm() {
        // A manual alarm is set first so the test can show that choosing automatic reminders
        // removes it.
        KhatemAlQuraanUtil.setManualAlarm(app, storeTimes("08:30 PM"));
        preferences.edit().putString("target_tag", "2").commit();
        AlarmTypesActivity types = Robolectric.buildActivity(AlarmTypesActivity.class).setup().get();
        ((RadioGroup) types.findViewById(R.id.alertTimeRadioGroup)).check(R.id.automaticAlert);
        types.findViewById(R.id.next).performClick();
        assertEquals(WallActivity.class.getName(), Host.nextActivity(types).getComponent().getClassName());
        // With target_tag "2" the screen is expected to store 11 pages per day.
        assertEquals(11, preferences.getInt("required_page_num_per_day", 0));
        assertEquals(app.getString(R.string.automatic_alert), preferences.getString("reminder_type", null));
        assertTrue(Host.alarmsTo(ManualAlarmReceiver.class).isEmpty());
        // get(0) is the alarm with request code 0, the code setAutomaticAlarm uses.
        assertEquals(AlarmManager.INTERVAL_DAY, Host.alarmsTo(AutomaticAlarmReceiver.class).get(0).interval);
    }

    @Test
    public void automaticRemindersSetNoAlarmWhileAlarmsAreOff() {
        // With is_alarm_enabled false the screen still moves on but must not schedule anything.
        preferences.edit().putBoolean("is_alarm_enabled", false).commit();
        AlarmTypesActivity types = Robolectric.buildActivity(AlarmTypesActivity.class).setup().get();
        ((RadioGroup) types.findViewById(R.id.alertTimeRadioGroup)).check(R.id.automaticAlert);
        types.findViewById(R.id.next).performClick();
        Host.nextActivity(types);
        assertTrue(Host.alarmsTo(AutomaticAlarmReceiver.class).isEmpty());
    }

    private void pick(RemindingTimesActivity screen, int hours, int minutes, int amPm) {
        ((Spinner) screen.findViewById(R.id.hoursSpinner)).setSelection(hours);
        ((Spinner) screen.findViewById(R.id.minutesSpinner)).setSelection(minutes);
        ((Spinner) screen.findViewById(R.id.amOrpmSpinner)).setSelection(amPm);
        screen.findViewById(R.id.addTime).performClick();
    }

    @Test
    public void remindingTimesAreAddedCheckedDeletedAndScheduled() {
        // An automatic alarm exists beforehand so the final check can show that moving on with
        // manual times cancels it.
        KhatemAlQuraanUtil.setAutomaticAlarm(app);
        RemindingTimesActivity screen = Robolectric.buildActivity(RemindingTimesActivity.class).setup().get();
        ListView times = screen.findViewById(R.id.list1);
        // The list adapter arrives asynchronously, so the test waits for it before clicking.
        Host.waitFor(() -> times.getAdapter() != null);
        // Moving on with no time added must be refused with a toast.
        screen.findViewById(R.id.next).performClick();
        assertEquals(app.getString(R.string.please_select_a_time), ShadowToast.getTextOfLatestToast());

        pick(screen, 8, 30, 1);
        Host.waitFor(() -> times.getAdapter().getCount() == 1);
        pick(screen, 8, 40, 1);
        // This pick is rejected with the invalid-time toast and adds no row, so the next count
        // waited for is two, not three.
        assertEquals(app.getString(R.string.invalid_time_error_msg), ShadowToast.getTextOfLatestToast());
        pick(screen, 8, 45, 1);
        Host.waitFor(() -> times.getAdapter().getCount() == 2);
        pick(screen, 5, 0, 0);
        Host.waitFor(() -> times.getAdapter().getCount() == 3);

        // ListView creates row views only during layout, so it is measured and laid out at a fixed
        // size before getChildAt(2) can return the third row.
        times.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        times.layout(0, 0, 480, 2000);
        ReadingTime deleted = (ReadingTime) times.getAdapter().getItem(2);
        // The row about to be deleted is given a real alarm first, so the empty check afterwards
        // proves that deleting a time also cancels its alarm.
        KhatemAlQuraanUtil.setManualAlarm(app, Arrays.asList(deleted));
        times.getChildAt(2).findViewById(R.id.delete).performClick();
        Host.waitFor(() -> times.getAdapter().getCount() == 2);
        assertTrue(Host.alarmsTo(ManualAlarmReceiver.class).isEmpty());

        screen.findViewById(R.id.next).performClick();
        assertEquals(WallActivity.class.getName(), Host.nextActivity(screen).getComponent().getClassName());
        assertTrue(Host.alarmsTo(AutomaticAlarmReceiver.class).isEmpty());
        Map<Integer, ScheduledAlarm> manual = Host.alarmsTo(ManualAlarmReceiver.class);
        assertEquals(2, manual.size());
        for (ReadingTime time : dbHelper.getAllReadingTimes()) {
            ScheduledAlarm alarm = manual.get((int) time.getId());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            java.util.Calendar at = java.util.Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // Calendar.HOUR is the 12-hour field, so a trigger at 20:30 formats as "08:30 PM";
            // both remaining times must therefore be PM times, and an hour of 12 would format as
            // 00.
            assertEquals(time.getTimeValue(), String.format("%02d:%02d PM", at.get(java.util.Calendar.HOUR), at.get(java.util.Calendar.MINUTE)));
        }
    }

    @Test
    public void theSettingsSwitchCancelsAndSetsTheAlarmsOfTheReminderType() {
        setType(R.string.automatic_alert);
        KhatemAlQuraanUtil.setAutomaticAlarm(app);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox enable = settings.findViewById(R.id.enableAlarms);
        assertTrue(enable.isChecked());
        // Unchecking cancels the automatic alarm and stores false; checking again sets exactly
        // one.
        enable.performClick();
        assertTrue(Host.alarmsTo(AutomaticAlarmReceiver.class).isEmpty());
        assertEquals(false, preferences.getBoolean("is_alarm_enabled", true));
        enable.performClick();
        assertEquals(1, Host.alarmsTo(AutomaticAlarmReceiver.class).size());

        setType(R.string.pre_defined_time);
        List<ReadingTime> times = storeTimes("07:00 AM", "09:00 PM");
        enable.performClick();
        // The manual alarms are set only after the switch is turned off, and the test then waits
        // until none remain, so turning it off must also clear manual alarms set after the click
        // returns.
        KhatemAlQuraanUtil.setManualAlarm(app, times);
        Host.waitFor(() -> Host.alarmsTo(ManualAlarmReceiver.class).isEmpty());
        enable.performClick();
        // Turning it back on reschedules one alarm per stored time.
        Host.waitFor(() -> Host.alarmsTo(ManualAlarmReceiver.class).size() == 2);
    }

    @Test
    public void bootSetsTheAlarmsAgainByReminderTypeWhileEnabled() {
        setType(R.string.pre_defined_time);
        storeTimes("06:15 AM");
        // With manual reminders, boot schedules each stored time and no automatic alarm.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, Host.alarmsTo(ManualAlarmReceiver.class).size());
        assertTrue(Host.alarmsTo(AutomaticAlarmReceiver.class).isEmpty());

        setType(R.string.automatic_alert);
        preferences.edit().putBoolean("is_alarm_enabled", false).commit();
        // While alarms are off, boot schedules nothing, even for the automatic type.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(Host.alarmsTo(AutomaticAlarmReceiver.class).isEmpty());
        preferences.edit().putBoolean("is_alarm_enabled", true).commit();
        // Sending the broadcast instead of calling onReceive checks that a receiver is registered
        // for boot; idling the main looper delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, Host.alarmsTo(AutomaticAlarmReceiver.class).size());
    }

    @Test
    public void powerConnectedSetsTheKhetmehNotificationOnceAndItOpensTheWall() throws Exception {
        // A real broadcast checks that a receiver is registered for power connection; idling the
        // looper delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ScheduledAlarm alarm = Host.alarmsTo(KhetmehNotificationReceiver.class).get(0);
        assertNotNull(alarm);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        new ActionPowerConnectedReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(Host.alarmsTo(KhetmehNotificationReceiver.class).isEmpty());

        // Sending the saved PendingIntent runs the receiver as the alarm would, and notification
        // id 0 is the one it posts.
        alarm.operation.send();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.khetmeh_notification_text), shadowOf(notification).getContentText().toString());
        assertEquals(WallActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theNewKhetmehTapOpensTheMembersAndCancelsItsNotification() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 5 is posted first, so the receiver, given that id in its extras,
        // can be seen to cancel it.
        notifications.notify(5, new Notification.Builder(app).setSmallIcon(R.drawable.ic_notification).build());
        new NotificationNewKhetmehReceiver().onReceive(app, new Intent().putExtra("notificationId", 5));
        assertEquals(MembersListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, shadowOf(notifications).size());
    }
}
