/*
 * Drives RegistrationActivity against ApiServer. Registering stores the user and opens the welcome
 * screen. Bad fields, no network and a repeated email each produce a toast. Login by email
 * restores a deleted user. The splash screen starts LoginService, which refills first and last
 * names stored as a single space. Each test gets a freshly built activity, and fill and storedUser
 * are the shared ways in and out.
 */
package com.ralrarix.khatem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.User;
import com.ralrarix.khatem.services.LoginService;
import com.ralrarix.khatem.ui.RegistrationActivity;
import com.ralrarix.khatem.ui.SplashScreen;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndLoginTest {

    private RegistrationActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        // Built after the server starts, so the activity's requests have an answer.
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    /**
     * Sets all three fields on each call, so every case replaces what the previous one typed.
     */
    private void fill(String first, String last, String email) {
        ((EditText) activity.findViewById(R.id.etFirstName)).setText(first);
        ((EditText) activity.findViewById(R.id.etLastName)).setText(last);
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
    }

    private User storedUser() {
        // Reads the user stored in the device database through DBHelper.
        return new DBHelper(activity).getUserInfo();
    }

    @Test
    public void registerStoresTheUserAndOpensWelcome() {
        fill("Omar", "Saleh", "omar.register@example.com");
        activity.findViewById(R.id.registerButton).performClick();
        Intent next = Host.nextActivity(activity);
        // Compares the short class name, which is relative to the app package.
        assertEquals(".ui.WelcomeActivity", next.getComponent().getShortClassName());
        User user = storedUser();
        assertEquals("omar.register@example.com", user.getEmail());
        assertEquals("male", user.getGender());
        assertTrue(user.getUserId() > 0);
    }

    @Test
    public void registerRefusesMissingOrBadFieldsAndNoNetwork() {
        // Each row is first name, last name, email and the expected toast, with exactly one bad
        // field per row. A single space counts as a missing first name, and text without an at
        // sign fails the format check.
        String[][] cases = {
                {" ", "Saleh", "a@example.com", activity.getString(R.string.fill_first_name)},
                {"Omar", "", "a@example.com", activity.getString(R.string.fill_last_name)},
                {"Omar", "Saleh", "", activity.getString(R.string.fill_email)},
                {"Omar", "Saleh", "not-an-email", activity.getString(R.string.invalid_email_format)}};
        for (String[] c : cases) {
            fill(c[0], c[1], c[2]);
            activity.findViewById(R.id.registerButton).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Once every field is valid, having no network gives the no_internet_connection toast.
        Host.goOffline();
        fill("Omar", "Saleh", "a@example.com");
        activity.findViewById(R.id.registerButton).performClick();
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondRegistrationOfAnEmailShowsTheServersMessage() {
        fill("Omar", "Saleh", "omar.twice@example.com");
        activity.findViewById(R.id.registerButton).performClick();
        Host.nextActivity(activity);
        // Sends the same email a second time. The toast shows the server's message text as it
        // stands.
        activity.findViewById(R.id.registerButton).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginStoresTheUserAndTheReachedPage() {
        fill("Layla", "Nasser", "layla.login@example.com");
        activity.findViewById(R.id.registerButton).performClick();
        Host.nextActivity(activity);
        // Deleting the stored user makes login fetch the names from the server.
        new DBHelper(activity).deleteAll("USER", null);
        // Names are left empty because login uses only the email.
        fill("", "", "layla.login@example.com");
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals(".ui.WelcomeActivity", Host.nextActivity(activity).getComponent().getShortClassName());
        assertEquals("Layla", storedUser().getFirstName());
        assertEquals("Nasser", storedUser().getLastName());
    }

    @Test
    public void loginWithAnUnknownEmailToastsUserNotFound() {
        fill("", "", "nobody@example.com");
        activity.findViewById(R.id.loginButton).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.user_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashStartsLoginServiceThatRefreshesBlankNamesOverHttps() {
        fill("Huda", "Karim", "huda.refresh@example.com");
        activity.findViewById(R.id.registerButton).performClick();
        Host.nextActivity(activity);
        User user = storedUser();
        user.setFirstName(" ");
        user.setLastName(" ");
        new DBHelper(activity).storeUserInfo(user);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Four seconds of virtual time let the splash screen reach the point where it starts the
        // service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(LoginService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the stored user is already
        // updated on the next line.
        Robolectric.buildIntentService(LoginService.class, service).create().handleIntent();
        assertEquals("Huda", storedUser().getFirstName());
        assertEquals("Karim", storedUser().getLastName());
    }
}
