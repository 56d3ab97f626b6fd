/*
 * Exercises the floating reader and the finished-khetmeh card, two services that add their views
 * to the window manager. fireReminder sets a real automatic or manual alarm, fires it, checks that
 * the receiver started QuraanPlayerService and builds that service from the started intent.
 * windowViews and find then reach the floating views through the shadow window manager, and Host's
 * server, started in setUp, receives what the reader sends.
 */
package com.ralrarix.khatem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.receivers.AutomaticAlarmReceiver;
import com.ralrarix.khatem.receivers.ManualAlarmReceiver;
import com.ralrarix.khatem.services.KhetmehNotificationService;
import com.ralrarix.khatem.services.QuraanPlayerService;
import com.ralrarix.khatem.ui.SplashScreen;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class FloatingReaderTest {

    private Context app;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Fires the reminder alarm the app set and starts the service it asks for. */
    private QuraanPlayerService fireReminder(Class<?> receiver) throws Exception {
        if (receiver == AutomaticAlarmReceiver.class) {
            KhatemAlQuraanUtil.setAutomaticAlarm(app);
        } else {
            DBHelper dbHelper = new DBHelper(app);
            dbHelper.createDataBase();
            // One stored time is enough, since only the first scheduled alarm is fired.
            dbHelper.insertReadingTimeObject("07:30 AM");
            KhatemAlQuraanUtil.setManualAlarm(app, dbHelper.getAllReadingTimes());
        }
        // Sending the alarm's PendingIntent directly runs the receiver at once instead of waiting
        // for the trigger time; idling the looper lets it start the service.
        Host.alarmsTo(receiver).values().iterator().next().operation.send();
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(QuraanPlayerService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(QuraanPlayerService.class, start).create().startCommand(0, 1).get();
    }

    private static java.util.List<View> windowViews(Context service) {
        // Lists every root view added through the service's window manager, where the floating
        // views live.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View find(QuraanPlayerService service, int id) {
        for (View root : windowViews(service)) {
            View view = root.findViewById(id);
            // isShown also requires visible ancestors, so a hidden copy of the same id in another
            // root is skipped and the visible one is returned.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        // The error names the resource entry, so the failure shows which view is missing.
        throw new AssertionError("no view " + app.getResources().getResourceEntryName(id));
    }

    private String text(QuraanPlayerService service, int id) {
        return ((TextView) find(service, id)).getText().toString();
    }

    @Test
    public void theReminderOpensTheReaderWhoseDoneSavesAndSendsTheAchievement() throws Exception {
        Host.registeredUser("Hana", "Jaber", "hana.floating@example.com");
        // Starting at page 21 puts the reader on the last page of juz 1, so one next crosses into
        // juz 2, as getJuzNumber gives.
        preferences.edit().putInt("reached_page_number", 21).commit();
        QuraanPlayerService service = fireReminder(AutomaticAlarmReceiver.class);
        find(service, R.id.opener).performClick();
        assertEquals("21", text(service, R.id.pageNumber));
        assertEquals(app.getString(R.string.juzLabel) + " 1", text(service, R.id.juzNumber));
        find(service, R.id.button_next).performClick();
        assertEquals("22", text(service, R.id.pageNumber));
        assertEquals(app.getString(R.string.juzLabel) + " 2", text(service, R.id.juzNumber));
        // Back, then next twice, lands on page 23.
        find(service, R.id.button_back).performClick();
        find(service, R.id.button_next).performClick();
        find(service, R.id.button_next).performClick();
        assertEquals(app.getString(R.string.sura_label) + " Al-Baqarah", text(service, R.id.soraName));
        // Done stores the current page, 23, and records 2 read pages.
        find(service, R.id.button_done).performClick();
        assertEquals(23, preferences.getInt("reached_page_number", 0));
        assertEquals(2, preferences.getInt("number_of_read_pages", 0));
        // A done while the first achievement is on its way counts only the page read since.
        find(service, R.id.button_next).performClick();
        find(service, R.id.button_done).performClick();
        assertEquals(3, preferences.getInt("number_of_read_pages", 0));
        // The toast shows the saved page, 24, and is awaited because the achievement completes
        // asynchronously.
        Host.waitFor(() -> (app.getString(R.string.page_is_saved_msg) + " 24").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(QuraanPlayerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The feed request must carry the registered user's full name.
        assertTrue(Host.get("http://api.example/feeds").contains("Hana Jaber"));
    }

    @Test
    public void withAchievementsOffDoneOnlySavesAndStops() throws Exception {
        // Page 603 is one before the last, and sending achievements is off, so done only saves.
        preferences.edit().putInt("reached_page_number", 603).putBoolean("send_achievements", false).commit();
        QuraanPlayerService service = fireReminder(ManualAlarmReceiver.class);
        find(service, R.id.read).performClick();
        View next = find(service, R.id.button_next);
        next.performClick();
        // On page 604 the next button is hidden rather than disabled.
        assertEquals(View.INVISIBLE, next.getVisibility());
        find(service, R.id.button_done).performClick();
        // Done on the last page wraps the saved page to 1 and counts one khetmeh and one read
        // page, while the toast still reports 604.
        assertEquals(1, preferences.getInt("reached_page_number", 0));
        assertEquals(1, preferences.getInt("number_of_khetmat", 0));
        assertEquals(1, preferences.getInt("number_of_read_pages", 0));
        assertEquals(app.getString(R.string.page_is_saved_msg) + " 604", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void closeAsksToExitShareOpensAChooserAndTheNotificationStopsIt() throws Exception {
        preferences.edit().putInt("reached_page_number", 100).commit();
        QuraanPlayerService service = fireReminder(AutomaticAlarmReceiver.class);
        find(service, R.id.opener).performClick();
        // Sharing opens a chooser and counts one share in share_value.
        find(service, R.id.button_share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(1, preferences.getLong("share_value", 0));

        find(service, R.id.close).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exit_message), ((TextView) exit.findViewById(R.id.message)).getText().toString());
        // The negative button of the exit dialog is the one that stops the service.
        exit.findViewById(R.id.negativeButton).performClick();
        assertEquals(QuraanPlayerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent stop = shadowOf(notification.contentIntent).getSavedIntent();
        // The foreground notification's own intent, fed back to onStartCommand, must make the
        // service stop itself.
        service.onStartCommand(stop, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theFinishedCardClosesStartsANewKhetmehAndShares() {
        ServiceController<KhetmehNotificationService> card = Robolectric.buildService(KhetmehNotificationService.class);
        // The card service is created and started directly, without any alarm.
        KhetmehNotificationService service = card.create().startCommand(0, 1).get();
        View root = windowViews(service).get(0);
        assertEquals(app.getString(R.string.Khetmeh_is_finished), ((TextView) root.findViewById(R.id.message)).getText().toString());
        root.findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals(1, preferences.getLong("khetmeh_share_value", 0));
        // The new-khetmeh button goes back to SplashScreen, and close then stops the card service.
        root.findViewById(R.id.newKhetmeh).performClick();
        assertEquals(SplashScreen.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.close).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
