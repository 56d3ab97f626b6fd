/*
 * Tests renaming the stored user through the settings screen's dialog and through
 * UpdateUsernameActivity. Each test gets its server from setUp and a user from Host. The success
 * and server-error toasts come after the click returns, so waitForToast polls for them. The
 * refusals for empty fields and for no network are read at once.
 */
package com.ralrarix.khatem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.ui.SettingsActivity;
import com.ralrarix.khatem.ui.UpdateUsernameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateNameTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls with Host.waitFor until the latest toast equals the given string resource, instead of
     * reading the toast right after the click.
     */
    private void waitForToast(int text) {
        Host.waitFor(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSettingsDialogUpdatesTheName() throws Exception {
        Host.registeredUser("Adam", "Rashid", "adam.rename@example.com");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The label opens a Dialog; getLatestDialog fetches it so its fields and update button can
        // be used.
        settings.findViewById(R.id.updateUsernameLabel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etFirstName)).setText("Adnan");
        ((EditText) dialog.findViewById(R.id.etLastName)).setText("Rashid Al Amin");
        dialog.findViewById(R.id.updateButton).performClick();
        waitForToast(R.string.update_done_successfully);
        // The new names are read from a fresh DBHelper only after the success toast, so the local
        // copy has been written by then.
        assertEquals("Adnan", new DBHelper(app).getUserInfo().getFirstName());
        assertEquals("Rashid Al Amin", new DBHelper(app).getUserInfo().getLastName());
    }

    @Test
    public void theScreenUpdatesTheNameAndRefusesEmptyFieldsOrNoNetwork() throws Exception {
        Host.registeredUser("Zaid", "Hamdan", "zaid.rename@example.com");
        UpdateUsernameActivity screen = Robolectric.buildActivity(UpdateUsernameActivity.class).setup().get();
        EditText first = screen.findViewById(R.id.etFirstName);
        EditText last = screen.findViewById(R.id.etLastName);
        // The screen fills its fields from the stored user before any click.
        assertEquals("Zaid", first.getText().toString());
        // A single space counts as empty, since the last-name refusal shows.
        last.setText(" ");
        screen.findViewById(R.id.updateButton).performClick();
        assertEquals(app.getString(R.string.fill_last_name), ShadowToast.getTextOfLatestToast());
        // With the first name empty and the last still a space, the first-name toast shows, so the
        // first name is checked before the last.
        first.setText("");
        screen.findViewById(R.id.updateButton).performClick();
        assertEquals(app.getString(R.string.fill_first_name), ShadowToast.getTextOfLatestToast());

        first.setText("Ziad");
        last.setText("Hamdan");
        screen.findViewById(R.id.updateButton).performClick();
        waitForToast(R.string.update_done_successfully);
        assertEquals("Ziad", new DBHelper(app).getUserInfo().getFirstName());

        // Offline, the refusal toast is there as soon as performClick returns; no wait is needed.
        Host.goOffline();
        screen.findViewById(R.id.updateButton).performClick();
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownOrMissingUserGetsTheServerError() throws Exception {
        // Id 999999 exists only locally, so the server refuses the update: the server_error toast
        // shows and the stored first name stays Ghost.
        Host.storeUser(999999, "Ghost", "User", "ghost@example.com");
        UpdateUsernameActivity screen = Robolectric.buildActivity(UpdateUsernameActivity.class).setup().get();
        screen.findViewById(R.id.updateButton).performClick();
        waitForToast(R.string.server_error);
        assertEquals("Ghost", new DBHelper(app).getUserInfo().getFirstName());

        new DBHelper(app).deleteAll("USER", null);
        // Clearing the earlier server_error toast makes the next assert prove that the second
        // click raised its own.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.etFirstName)).setText("Nobody");
        screen.findViewById(R.id.updateButton).performClick();
        // With the USER table emptied, the click shows server_error straight away and the latest
        // dialog is not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
    }
}
