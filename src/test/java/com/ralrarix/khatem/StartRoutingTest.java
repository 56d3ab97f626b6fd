/*
 * Checks where SplashScreen sends the user, always through routeAfterSplash, which rebuilds the
 * splash from the launcher intent so each call sees the stored state as it is at that moment. With
 * no stored user the route is registration, and an EXIT start goes nowhere. A stored user sees
 * Welcome until reminders are set, then the wall. A third test shows that an analytics event kept
 * while offline is sent on the next online start.
 */
package com.ralrarix.khatem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.ui.SplashScreen;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    /**
     * Builds a fresh splash and idles 4 s so its delayed start fires. It returns the started class
     * relative to the package, such as .ui.WallActivity, so it can be called again after a test
     * changes preferences or the database.
     */
    private String routeAfterSplash() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher really is SplashScreen, so these routes match what a
        // launcher tap gives.
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(splash).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void noStoredUserGoesToRegistrationAndTheExitStartGoesNowhere() {
        assertEquals(".ui.RegistrationActivity", routeAfterSplash());

        Context app = RuntimeEnvironment.getApplication();
        // With EXIT set to true the splash finishes and starts nothing, even after the same 4 s of
        // looper time.
        SplashScreen exit = Robolectric.buildActivity(SplashScreen.class,
                new Intent(app, SplashScreen.class).putExtra("EXIT", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(exit.isFinishing());
        assertEquals(null, shadowOf(exit).getNextStartedActivity());
    }

    @Test
    public void aStoredUserGoesToWelcomeUntilTheRemindersAreSet() throws Exception {
        Host.storeUser(7, "Amina", "Haddad", "amina@example.com");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(".ui.WelcomeActivity", routeAfterSplash());
        // The predefined-time reminder type alone is not enough: the route stays Welcome until a
        // reading-time row exists.
        preferences.edit().putString("reminder_type", app.getString(R.string.pre_defined_time)).commit();
        assertEquals(".ui.WelcomeActivity", routeAfterSplash());
        DBHelper dbHelper = new DBHelper(app);
        dbHelper.insertReadingTimeObject("09:00 PM");
        assertEquals(".ui.WallActivity", routeAfterSplash());
        // With automatic alerts the wall is reached even after the only reading time is removed,
        // so for this type the stored times do not matter.
        preferences.edit().putString("reminder_type", app.getString(R.string.automatic_alert)).commit();
        dbHelper.removeReadingTimeObjectByValue("09:00 PM");
        assertEquals(".ui.WallActivity", routeAfterSplash());
    }

    @Test
    public void anEventKeptOfflineIsReplayedOnTheNextOnlineStart() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        Tracker tracker = ((SharedData) app).getTracker(SharedData.TrackerName.APP_TRACKER);
        preferences.edit().putLong("start_quraan_value", 2).commit();
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivityManager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(connectivityManager);
        // A null active network makes buildEvents keep the event: it sets rebuild_events and sends
        // nothing. getBoolean's default of false means the assert passes only if the flag was
        // really written as true.
        connectivity.setActiveNetworkInfo(null);
        KhatemAlQuraanUtil.buildEvents(app, tracker, "Quraan", "started", 3);
        assertTrue(preferences.getBoolean("rebuild_events", false));
        assertEquals(0, tracker.getHits().size());

        connectivity.setActiveNetworkInfo(online);
        // Setup alone, with no looper idling, is enough for the replay. The event being hit 0
        // shows it is the first hit sent during that setup.
        Robolectric.buildActivity(SplashScreen.class).setup();
        Map<String, String> replayed = tracker.getHits().get(0);
        assertEquals("started", replayed.get("action"));
        assertEquals("3", replayed.get("value"));
        // The default of true means this passes only if the flag is present and stored as false,
        // not merely absent.
        assertFalse(preferences.getBoolean("rebuild_events", true));
    }
}
