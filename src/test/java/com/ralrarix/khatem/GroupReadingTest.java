/*
 * Drives the group reading (khetmeh) flow from end to end under Robolectric, against the ApiServer
 * that Host starts: joining from the wall, the members list and its progress bar, the assigned
 * page screen and its done dialog, the hourly KhetmehReceiver check, and the finished card
 * service. Each test registers a user on the server and stores it on the device through Host. It
 * then either seeds the "khetmeh_number" preference by hand or lets the screens set it.
 * Host.waitFor runs the main looper while the app's requests finish. The default shared
 * preferences and the alarm manager are the state that the screens, the receiver and the
 * assertions all read.
 */
package com.ralrarix.khatem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.User;
import com.ralrarix.khatem.receivers.KhetmehReceiver;
import com.ralrarix.khatem.services.KhetmehNotificationService;
import com.ralrarix.khatem.ui.AssignedPageActivity;
import com.ralrarix.khatem.ui.MembersListActivity;
import com.ralrarix.khatem.ui.WallActivity;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupReadingTest {

    /**
     * Application context from RuntimeEnvironment; setUp assigns it again before every test.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // The server is started before any screen is built, so the requests those screens send on
        // creation get an answer.
        Host.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns 0 when the key is absent, so an assertion of 0 below means the key was removed or
     * never written.
     */
    private int preference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getInt(key, 0);
    }

    /**
     * Counts the live threads whose class belongs to the Volley package. The last test compares
     * this count before and after its later checks, to show that repeated receiver runs leave no
     * extra request threads behind.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().startsWith("com.android.volley.")).count();
    }

    /**
     * Clicking groups on the wall requests a page, stores the khetmeh number and opens the members
     * list with that page. A join sent from the list afterwards is refused with the
     * page_already_assigned toast.
     */
    @Test
    public void joiningFromTheWallAssignsAPageAndASecondRequestIsRefused() throws Exception {
        Host.registeredUser("Sami", "Aziz", "sami.join@example.com");
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        wall.findViewById(R.id.groups).performClick();
        Intent members = Host.nextActivity(wall);
        assertEquals(MembersListActivity.class.getName(), members.getComponent().getClassName());
        assertTrue(members.getIntExtra("page_number", 0) > 0);
        assertTrue(preference("khetmeh_number") > 0);

        MembersListActivity list = Robolectric.buildActivity(MembersListActivity.class).setup().get();
        // The reset means the wait on the next lines ends only on the answer to this click, not on
        // a toast left over from an earlier step.
        ShadowToast.reset();
        list.findViewById(R.id.joinButton).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.page_already_assigned), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void membersShowWithProgressAndTheJoinDialogOpensTheAssignedPage() throws Exception {
        User user = Host.registeredUser("Mona", "Fares", "mona.members@example.com");
        // Asks the server for a page directly, in place of going through the wall, then stores the
        // khetmeh number just as the wall's join would.
        JSONObject info = new JSONObject(Host.get("http://api.example/khetmeh_request/" + user.getUserId()))
                .getJSONObject("info");
        int page = info.getInt("page_number");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("khetmeh_number", info.getInt("khetmeh_number")).commit();
        MembersListActivity list = Robolectric.buildActivity(MembersListActivity.class,
                new Intent(app, MembersListActivity.class).putExtra("page_number", page)).setup().get();
        ListView members = list.findViewById(R.id.membersList);
        Host.waitFor(() -> members.getAdapter() != null);
        int count = members.getAdapter().getCount();
        assertTrue(count >= 1);
        ProgressBar progress = list.findViewById(R.id.progressBar2);
        // The bar's maximum is 604, one step per page. The label reads the existing_members text,
        // then the bar's progress, then a literal backslash, then the adapter's row count.
        assertEquals(604, progress.getMax());
        assertEquals(app.getString(R.string.existing_members) + " : " + progress.getProgress() + " \\ " + count,
                ((TextView) list.findViewById(R.id.membersNumberLabel)).getText().toString());

        list.findViewById(R.id.joinButton).performClick();
        // The positive button of the join dialog opens AssignedPageActivity with the same page
        // number the server handed out.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent assigned = shadowOf(list).getNextStartedActivity();
        assertEquals(AssignedPageActivity.class.getName(), assigned.getComponent().getClassName());
        assertEquals(page, assigned.getIntExtra("assigned_page_number", 0));
    }

    @Test
    public void finishingTheAssignedPageShowsTheDoneDialogThatSetsTheHourlyCheck() throws Exception {
        User user = Host.registeredUser("Rami", "Khalil", "rami.finish@example.com");
        JSONObject info = new JSONObject(Host.get("http://api.example/khetmeh_request/" + user.getUserId()))
                .getJSONObject("info");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("khetmeh_number", info.getInt("khetmeh_number")).commit();
        AssignedPageActivity page = Robolectric.buildActivity(AssignedPageActivity.class,
                new Intent(app, AssignedPageActivity.class).putExtra("assigned_page_number", info.getInt("page_number")))
                .setup().get();
        // Kept so that the wait on the members list further down can tell this warning apart from
        // the new dialog it is waiting for.
        Dialog warning = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.button_done).performClick();
        assertEquals(app.getString(R.string.reading_warning_message_2), ShadowToast.getTextOfLatestToast());

        warning.findViewById(R.id.positiveButton).performClick();
        page.findViewById(R.id.button_share).performClick();
        // The share click starts a chooser. The wrapped intent carries a stream Uri whose file
        // must exist and be non-empty.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // Forty-five seconds of virtual main-looper time pass before the second done click, which
        // this time is accepted and opens the members list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        page.findViewById(R.id.button_done).performClick();
        Intent back = Host.nextActivity(page);
        assertEquals(MembersListActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(page.isFinishing());

        MembersListActivity list = Robolectric.buildActivity(MembersListActivity.class, back).setup().get();
        // Waits until the latest dialog is no longer the warning, meaning the members list has
        // shown its own dialog.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != warning);
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        // Pressing done in that dialog schedules a repeating alarm every INTERVAL_HOUR. Its
        // pending intent targets KhetmehReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        assertEquals(KhetmehReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachFullyReadKhetmehEndsTheCheckAndShowsTheFinishedCardOnce() throws Exception {
        User user = Host.registeredUser("Nour", "Salem", "nour.status@example.com");
        // first holds the khetmeh number of the first answer, with 0 meaning not yet seen. khetmeh
        // holds the latest number that differs from first. read counts only the pages of that
        // later khetmeh. For example, if the answers are 5, 5, 6, 6, and so on, the pages of
        // khetmeh 5 are finished but not counted, and read reaches 604 after 604 pages of khetmeh
        // 6.
        int first = 0;
        int khetmeh = 0;
        int read = 0;
        // Reads every page of a khetmeh this user alone is given, from its first page on.
        while (read < 604) {
            JSONObject info = new JSONObject(Host.get("http://api.example/khetmeh_request/" + user.getUserId()))
                    .getJSONObject("info");
            if (first == 0) {
                first = info.getInt("khetmeh_number");
            }
            if (info.getInt("khetmeh_number") != first) {
                khetmeh = info.getInt("khetmeh_number");
                read++;
            }
            // Finishing each page moves the server on, so the next request returns another page.
            Host.get("http://api.example/finish_reading/" + user.getUserId() + "/" + info.getInt("page_number"));
        }
        // Stores the finished khetmeh and arms the hourly alarm by hand, the same way the done
        // dialog does. This uses request code 0 and FLAG_CANCEL_CURRENT, so a second arming
        // replaces the first.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("khetmeh_number", khetmeh).commit();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent check = new Intent(app, KhetmehReceiver.class);
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_HOUR,
                PendingIntent.getBroadcast(app, 0, check, PendingIntent.FLAG_CANCEL_CURRENT));

        // Calls the receiver directly instead of waiting for the alarm. Because this khetmeh is
        // fully read, the card service starts, the alarm is removed and khetmeh_number becomes 0.
        new KhetmehReceiver().onReceive(app, check);
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(KhetmehNotificationService.class.getName(), card.getComponent().getClassName());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0, preference("khetmeh_number"));
        assertNotNull(Robolectric.buildService(KhetmehNotificationService.class, card).create().get());
        // Baseline thread count, taken after the first check has finished.
        long threads = volleyThreads();

        // Joining again from the wall gives a page of the next khetmeh: once that page is read the
        // hourly check asks about the new khetmeh, which is not finished yet.
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        wall.findViewById(R.id.groups).performClick();
        int page = Host.nextActivity(wall).getIntExtra("page_number", 0);
        // The new join stores the next khetmeh number, one above the finished one.
        assertEquals(khetmeh + 1, preference("khetmeh_number"));
        Host.get("http://api.example/finish_reading/" + user.getUserId() + "/" + page);
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_HOUR,
                PendingIntent.getBroadcast(app, 0, check, PendingIntent.FLAG_CANCEL_CURRENT));
        // Two-second real-time window. The wait ends either when a service starts or when the
        // window runs out. The assertNull that follows then proves that no card was started for
        // the unfinished khetmeh and that the alarm is still scheduled.
        long answered = System.currentTimeMillis() + 2000;
        new KhetmehReceiver().onReceive(app, check);
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null
                || System.currentTimeMillis() > answered);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // The rest of it is read, and a join made meanwhile is kept as the next khetmeh until the card.
        for (read = page; read < 604; read++) {
            JSONObject info = new JSONObject(Host.get("http://api.example/khetmeh_request/" + user.getUserId()))
                    .getJSONObject("info");
            Host.get("http://api.example/finish_reading/" + user.getUserId() + "/" + info.getInt("page_number"));
        }
        // This join comes after every page of the new khetmeh is read but before the check runs.
        // So its number, two above the first finished one, goes to next_khetmeh_number rather than
        // khetmeh_number.
        wall.findViewById(R.id.groups).performClick();
        Host.nextActivity(wall);
        assertEquals(khetmeh + 2, preference("next_khetmeh_number"));
        // The check shows the card for the finished khetmeh, cancels the alarm, moves the pending
        // number into khetmeh_number and resets next_khetmeh_number to 0.
        new KhetmehReceiver().onReceive(app, check);
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals(KhetmehNotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(khetmeh + 2, preference("khetmeh_number"));
        assertEquals(0, preference("next_khetmeh_number"));
        // Two more receiver runs have happened since the baseline, and the Volley thread count has
        // not grown.
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void withNoStoredUserTheGroupScreensStopWaitingAndSaySo() throws Exception {
        Host.registeredUser("Lina", "Saad", "lina.nouser@example.com");
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        MembersListActivity list = Robolectric.buildActivity(MembersListActivity.class).setup().get();
        AssignedPageActivity page = Robolectric.buildActivity(AssignedPageActivity.class,
                new Intent(app, AssignedPageActivity.class).putExtra("assigned_page_number", 3)).setup().get();
        // Confirms the assigned page warning and lets 45 seconds of virtual time pass, so the
        // later done click reaches the step that needs the user.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // Removing every USER row leaves the screens with no stored user.
        new DBHelper(app).deleteAll("USER", null);

        ShadowToast.reset();
        MembersListActivity waiting = Robolectric.buildActivity(MembersListActivity.class).setup().get();
        assertEquals(View.GONE, waiting.findViewById(R.id.progressLayout).getVisibility());
        assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        for (View waitsForTheUser : new View[] {wall.findViewById(R.id.groups), list.findViewById(R.id.joinButton),
                page.findViewById(R.id.button_done)}) {
            ShadowToast.reset();
            waitsForTheUser.performClick();
            // The latest dialog must not be showing, so none of the clicks leaves a waiting dialog
            // open.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        }
    }
}
