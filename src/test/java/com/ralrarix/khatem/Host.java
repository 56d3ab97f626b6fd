/*
 * Static helpers shared by the Robolectric tests. startServer starts ApiServer. waitFor advances
 * the main looper until a condition holds, and nextActivity waits for and consumes the next
 * activity an activity starts. get sends a GET through the app's own RestClient. registeredUser
 * registers on the server with get and then stores the user in the device database with storeUser.
 * alarmsTo and goOffline read or change the shadowed system services.
 */
package com.ralrarix.khatem;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.os.Looper;

import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.User;
import com.ralrarix.khatem.stub.ApiServer;
import com.ralrarix.khatem.webservice.RestClient;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

/** What the tests share: the server stand-in, waiting on the main looper, a stored user. */
public final class Host {

    /**
     * Only static members, so no instance is ever made.
     */
    private Host() {
    }

    public static void startServer() throws Exception {
        ApiServer.start();
    }

    /** Runs the main looper until the condition holds, as the app's tasks and requests finish. */
    public static void waitFor(BooleanSupplier condition) {
        // Fifteen-second real-time limit, given in nanoseconds. Passing it fails the calling test
        // with "timed out".
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // Runs the tasks already posted to the main looper. The sleep then gives background
            // request threads time to post their results before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The alarms scheduled to the receiver, with the request code of each as its key. */
    public static java.util.Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarmsTo(Class<?> receiver) {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        java.util.Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarms = new java.util.TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            ShadowPendingIntent operation = shadowOf(alarm.operation);
            if (operation.getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                alarms.put(operation.getRequestCode(), alarm);
            }
        }
        return alarms;
    }

    public static void goOffline() {
        // With a null active network, the app's connectivity checks see no network for the rest of
        // the test.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    public static Intent nextActivity(Activity activity) {
        // Consumes the started intent, so a second call returns the one started after it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A GET through the app's RestClient, for a test's own setup of the server's state. */
    public static String get(String url) throws Exception {
        RestClient client = new RestClient(url);
        // Blocks the calling thread. The two 10000 values are passed through to RestClient
        // unchanged.
        client.execute(RestClient.RequestMethod.GET, 10000, 10000);
        return client.getResponse();
    }

    /** A user registered on the server and stored on the device, as registration leaves it. */
    public static User registeredUser(String firstName, String lastName, String email) throws Exception {
        String answer = get("http://api.example/register?First_name=" + firstName + "&Last_name=" + lastName
                + "&email=" + email + "&gender=male&age=30");
        // The server's JSON answer supplies the user_id. The gender and age stored with it are
        // fixed in storeUser.
        return storeUser(new JSONObject(answer).getLong("user_id"), firstName, lastName, email);
    }

    public static User storeUser(long userId, String firstName, String lastName, String email) throws Exception {
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        // Creates the database before storing, so the store has a table to write to.
        dbHelper.createDataBase();
        User user = new User(firstName, lastName, email, "male", 30);
        user.setUserId(userId);
        dbHelper.storeUserInfo(user);
        return user;
    }
}
