/*
 * Tests the wall's feed list and the reading flow that feeds it. openWall builds WallActivity and
 * waits for its list adapter. Rows then appear as the main looper is advanced. The tests cover
 * feeds fetched online and stored locally, stored feeds shown offline, and a reading session that
 * sends an achievement and puts the user's own row first.
 */
package com.ralrarix.khatem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.Feeds;
import com.ralrarix.khatem.entities.User;
import com.ralrarix.khatem.ui.SelectedSoraPageActivity;
import com.ralrarix.khatem.ui.WallActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallFeedsTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns once the list has an adapter. The tests then advance the looper by 2 s to see rows
     * added later.
     */
    private ListView openWall() {
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        ListView feeds = wall.findViewById(R.id.list1);
        Host.waitFor(() -> feeds.getAdapter() != null);
        return feeds;
    }

    /**
     * Adapter items are Feeds objects, so a row's name and portion can be read directly.
     */
    private Feeds row(ListView feeds, int position) {
        return (Feeds) feeds.getAdapter().getItem(position);
    }

    @Test
    public void onlineFeedsShowOneAtATimeAndAreStored() throws Exception {
        User reader = Host.registeredUser("Karim", "Odeh", "karim.feeds@example.com");
        // Sends the achievement straight to the server, so the feed has exactly one reader before
        // the wall opens.
        Host.get("http://api.example/add_achievement?user_id=" + reader.getUserId() + "&status=0&page_number=45");
        ListView feeds = openWall();
        // The adapter starts empty and gains the row only after 2 s of looper time.
        assertEquals(0, feeds.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, feeds.getAdapter().getCount());
        assertEquals("Karim Odeh", row(feeds, 0).getName());
        // The server computes portion 3 from page 45 as min(30, (45 - 2) / 20 + 1) = 3.
        assertEquals(3, row(feeds, 0).getPortionNumber());
        // The fetched feeds are also written to the local database.
        assertEquals("Karim Odeh", new DBHelper(app).getAllFeeds().get(0).getName());
    }

    @Test
    public void offlineTheStoredFeedsShow() throws Exception {
        Feeds kept = new Feeds();
        kept.setName("Stored Reader");
        // Uses the same comma-separated text of six units that the server gives as a feed's date.
        kept.setDate("0 year(s),0 month(s),1 day(s),0 hour(s),0 minute(s),0 second(s)");
        kept.setPortionNumber(5);
        DBHelper dbHelper = new DBHelper(app);
        dbHelper.createDataBase();
        dbHelper.storeFeeds(Arrays.asList(kept));
        // Offline, the wall falls back to the stored row, which appears after the same 2 s step.
        Host.goOffline();
        ListView feeds = openWall();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, feeds.getAdapter().getCount());
        assertEquals("Stored Reader", row(feeds, 0).getName());
    }

    @Test
    public void aForwardReadSendsTheAchievementAndTheUsersOwnRowComesFirst() throws Exception {
        Host.storeUser(999999, "Ghost", "Reader", "ghost.reads@example.com");
        Intent continueReading = new Intent(app, SelectedSoraPageActivity.class).putExtra("continue_reading", true);
        // First, a user the server does not know: one page forward and then done still finish the
        // screen, with the server_error toast.
        SelectedSoraPageActivity refused = Robolectric.buildActivity(SelectedSoraPageActivity.class, continueReading).setup().get();
        refused.findViewById(R.id.button_next).performClick();
        refused.findViewById(R.id.button_done).performClick();
        Host.waitFor(refused::isFinishing);
        assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());

        Host.registeredUser("Dina", "Yasin", "dina.reads@example.com");
        // Saved page 40 plus two next clicks gives page 42, which the saved-page toast names.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("reached_page_number", 40).commit();
        SelectedSoraPageActivity reader = Robolectric.buildActivity(SelectedSoraPageActivity.class, continueReading).setup().get();
        reader.findViewById(R.id.button_next).performClick();
        reader.findViewById(R.id.button_next).performClick();
        reader.findViewById(R.id.button_done).performClick();
        Host.waitFor(reader::isFinishing);
        assertEquals(app.getString(R.string.page_is_saved_msg) + " 42", ShadowToast.getTextOfLatestToast());

        // The user's own record is row 0 and flagged before any looper time passes.
        ListView feeds = openWall();
        assertEquals("Dina Yasin", row(feeds, 0).getName());
        assertTrue(row(feeds, 0).isLoggedInUserRecordFound());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 s the server's row follows. Page 42 gives min(30, (42 - 2) / 20 + 1) = 3.
        assertEquals("Dina Yasin", row(feeds, 1).getName());
        assertEquals(3, row(feeds, 1).getPortionNumber());
    }
}
