/*
 * Checks the single-user screens one by one: the welcome tour, the target period choice, the wall
 * buttons and dialogs, the sura index, the page reader and the settings screen. Each is built with
 * Robolectric after the server starts. Most cases seed or read the default shared preferences, for
 * example reached_page_number, which tells the reader and the index where the user stopped. next
 * and label read the started intent or a TextView's text. openReader seeds the page first and then
 * opens the reader.
 */
package com.ralrarix.khatem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrarix.khatem.entities.Sora;
import com.ralrarix.khatem.ui.AlarmTypesActivity;
import com.ralrarix.khatem.ui.AutomaticAlarmActivity;
import com.ralrarix.khatem.ui.SelectedSoraPageActivity;
import com.ralrarix.khatem.ui.SettingsActivity;
import com.ralrarix.khatem.ui.SowarListActivity;
import com.ralrarix.khatem.ui.WallActivity;
import com.ralrarix.khatem.ui.WelcomeActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Context app;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Consumes the next started intent and returns its class name. If nothing was started, the
     * intent is null and this throws.
     */
    private String next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theWelcomeTourStepsThroughThreeImagesThenOpensTheTargetScreen() {
        // The tour shows three images in turn. Back returns one step. A fourth next opens
        // AutomaticAlarmActivity with from_wlc_page set and finishes the tour.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView message = welcome.findViewById(R.id.wlc_message);
        assertEquals(R.drawable.img_wlc_msg_1, shadowOf(message.getDrawable()).getCreatedFromResId());
        welcome.findViewById(R.id.next).performClick();
        assertEquals(R.drawable.img_wlc_msg_2, shadowOf(message.getDrawable()).getCreatedFromResId());
        welcome.onBackPressed();
        assertEquals(R.drawable.img_wlc_msg_1, shadowOf(message.getDrawable()).getCreatedFromResId());
        welcome.findViewById(R.id.next).performClick();
        welcome.findViewById(R.id.next).performClick();
        assertEquals(R.drawable.img_wlc_msg_3, shadowOf(message.getDrawable()).getCreatedFromResId());
        welcome.findViewById(R.id.next).performClick();
        Intent target = shadowOf(welcome).getNextStartedActivity();
        assertEquals(AutomaticAlarmActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(target.getBooleanExtra("from_wlc_page", false));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theTargetPeriodIsStoredByTagAndCheckedAgain() {
        AutomaticAlarmActivity target = Robolectric.buildActivity(AutomaticAlarmActivity.class).setup().get();
        RadioGroup group = target.findViewById(R.id.targetRadioGroup);
        // With no stored tag, the one-month button is the default.
        assertEquals(R.id.eachOneMonth, group.getCheckedRadioButtonId());
        group.check(R.id.eachThreeMonths);
        target.findViewById(R.id.next).performClick();
        assertEquals(AlarmTypesActivity.class.getName(), next(target));
        // Three months is stored as the string "3" under target_tag. A new screen reads it back
        // and checks that button again.
        assertEquals("3", preferences.getString("target_tag", null));
        AutomaticAlarmActivity again = Robolectric.buildActivity(AutomaticAlarmActivity.class).setup().get();
        assertEquals(R.id.eachThreeMonths, ((RadioGroup) again.findViewById(R.id.targetRadioGroup)).getCheckedRadioButtonId());
    }

    @Test
    public void theWallButtonsOpenTheirScreensAndTheSadaqaDialogShares() {
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        // The wall writes FIRST_DAY_OF_USE into its own COM.RALRARIX.KHATEM preferences file when
        // it starts.
        assertTrue(app.getSharedPreferences("COM.RALRARIX.KHATEM", Context.MODE_PRIVATE).getLong("FIRST_DAY_OF_USE", 0) > 0);
        Dialog whatIsNew = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.whats_new_title), ((TextView) whatIsNew.findViewById(R.id.title)).getText().toString());
        whatIsNew.findViewById(R.id.done).performClick();
        assertFalse(whatIsNew.isShowing());

        wall.findViewById(R.id.quraanKareem).performClick();
        assertEquals(SowarListActivity.class.getName(), next(wall));
        wall.findViewById(R.id.continueButton).performClick();
        Intent reader = shadowOf(wall).getNextStartedActivity();
        // The continue button starts the reader with continue_reading set to true.
        assertTrue(reader.getBooleanExtra("continue_reading", false));
        wall.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), next(wall));

        wall.findViewById(R.id.sadaqa).performClick();
        Dialog sadaqa = ShadowDialog.getLatestDialog();
        sadaqa.findViewById(R.id.positiveButton).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(wall).getNextStartedActivity().getAction());
        // Sharing through the sadaqa dialog raises sadaqa_share_value from 0 to 1.
        assertEquals(1, preferences.getLong("sadaqa_share_value", 0));

        // A second wall shows no new dialog, so the latest dialog is still the sadaqa one.
        Robolectric.buildActivity(WallActivity.class).setup();
        assertEquals(sadaqa, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSuraIndexListsTheSurasAndOpensTheReaderAtOne() {
        // Page 51 shows in the label together with the sura name Al-Imran.
        preferences.edit().putInt("reached_page_number", 51).commit();
        SowarListActivity index = Robolectric.buildActivity(SowarListActivity.class).setup().get();
        ListView suras = index.findViewById(R.id.sowarsList);
        Host.waitFor(() -> suras.getAdapter() != null);
        assertEquals(114, suras.getAdapter().getCount());
        assertEquals(app.getString(R.string.where_u_reach_msg_1) + " 51 " + app.getString(R.string.where_u_reach_msg_2)
                + " Al-Imran", ((TextView) index.findViewById(R.id.reachedPageNumLabel)).getText().toString());
        // The item at position 3 opens the reader with a Sora whose page number is 77.
        suras.performItemClick(null, 3, 3);
        Intent reader = shadowOf(index).getNextStartedActivity();
        assertEquals(77, ((Sora) reader.getSerializableExtra("selected_sora")).getPageNumber());

        // Back from the index opens the wall with the flash_sadaqa_btn extra.
        index.onBackPressed();
        Intent wall = shadowOf(index).getNextStartedActivity();
        assertEquals(WallActivity.class.getName(), wall.getComponent().getClassName());
        assertTrue(wall.hasExtra("flash_sadaqa_btn"));
    }

    /**
     * Stores the page first, because the reader opens at reached_page_number.
     */
    private SelectedSoraPageActivity openReader(int page, boolean continueReading) {
        preferences.edit().putInt("reached_page_number", page).commit();
        return Robolectric.buildActivity(SelectedSoraPageActivity.class, new Intent(app, SelectedSoraPageActivity.class)
                .putExtra("continue_reading", continueReading)).setup().get();
    }

    private String label(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theReaderMovesWithinTheMushafAndItsLabelsFollow() {
        // Opening at 603, one next reaches 604, the last page, and hides the next button. A second
        // click leaves the page at 604.
        SelectedSoraPageActivity reader = openReader(603, true);
        reader.findViewById(R.id.button_next).performClick();
        assertEquals("604", label(reader, R.id.pageNumber));
        assertEquals(View.INVISIBLE, reader.findViewById(R.id.button_next).getVisibility());
        reader.findViewById(R.id.button_next).performClick();
        assertEquals("604", label(reader, R.id.pageNumber));
        assertEquals(app.getString(R.string.juzLabel) + " 30", label(reader, R.id.juzNumber));
        assertEquals(app.getString(R.string.sura_label) + " An-Nas", label(reader, R.id.soraName));

        // Opening at 2, two back clicks stop at page 1, where the back button is hidden.
        SelectedSoraPageActivity start = openReader(2, true);
        start.findViewById(R.id.button_back).performClick();
        start.findViewById(R.id.button_back).performClick();
        assertEquals("1", label(start, R.id.pageNumber));
        assertEquals(View.INVISIBLE, start.findViewById(R.id.button_back).getVisibility());
        assertEquals(app.getString(R.string.sura_label) + " Al-Fatihah", label(start, R.id.soraName));
    }

    @Test
    public void doneAtTheLastPageCountsAKhatmaAndStartsAgain() {
        preferences.edit().putBoolean("send_achievements", false).commit();
        SelectedSoraPageActivity reader = openReader(602, true);
        reader.findViewById(R.id.button_next).performClick();
        reader.findViewById(R.id.button_next).performClick();
        reader.findViewById(R.id.button_done).performClick();
        // Opened at 602, two nexts reach 604. Done on the last page resets the reached page to 1,
        // counts one khetma and records 2 read pages, one for each move.
        assertEquals(1, preferences.getInt("reached_page_number", 0));
        assertEquals(1, preferences.getInt("number_of_khetmat", 0));
        assertEquals(2, preferences.getInt("number_of_read_pages", 0));
        assertTrue(reader.isFinishing());

        SelectedSoraPageActivity again = openReader(10, true);
        again.findViewById(R.id.button_done).performClick();
        // Done on any other page keeps that page and toasts page_is_saved_msg followed by the page
        // number.
        assertEquals(10, preferences.getInt("reached_page_number", 0));
        assertEquals(app.getString(R.string.page_is_saved_msg) + " 10", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }

    @Test
    public void closeAndBackAskToSaveAndShareOpensAChooser() {
        // Offline for the whole test. Saving and sharing still work without a network.
        Host.goOffline();
        SelectedSoraPageActivity reader = openReader(30, false);
        // When not continuing a reading, the done button is gone.
        assertEquals(View.GONE, reader.findViewById(R.id.button_done).getVisibility());
        reader.findViewById(R.id.button_next).performClick();
        reader.findViewById(R.id.close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(31, preferences.getInt("reached_page_number", 0));
        // The screen finishes some time after the save, so the test waits for it.
        Host.waitFor(reader::isFinishing);

        SelectedSoraPageActivity other = openReader(30, false);
        other.onBackPressed();
        // The negative answer closes the screen and keeps the earlier page, 30.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertTrue(other.isFinishing());
        assertEquals(30, preferences.getInt("reached_page_number", 0));

        SelectedSoraPageActivity sharer = openReader(30, false);
        sharer.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(sharer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is where_u_reach_msg_1, the page number and share_text, separated by
        // spaces.
        assertEquals(app.getString(R.string.where_u_reach_msg_1) + " 30 " + app.getString(R.string.share_text),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsShowTheCountResetTheKhetmehToggleAchievementsAndOpenLinks() {
        // Four khetmat show in the count. Start new khetmeh resets the reached page from 300 to 1.
        preferences.edit().putInt("number_of_khetmat", 4).putInt("reached_page_number", 300).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("4", label(settings, R.id.khetmeCountsValue));
        settings.findViewById(R.id.startNewKhetmehLabel).performClick();
        assertEquals(1, preferences.getInt("reached_page_number", 0));

        CheckBox achievements = settings.findViewById(R.id.sendAchievements);
        // Unchecking stores send_achievements as false and changes the box text to
        // hide_achievements.
        achievements.performClick();
        assertFalse(preferences.getBoolean("send_achievements", true));
        assertEquals(app.getString(R.string.hide_achievements), achievements.getText().toString());

        // Each pair is a clickable view and the string resource whose text must be the data of the
        // ACTION_VIEW intent it starts.
        int[][] links = {{R.id.faceBookIcon, R.string.facebook_link}, {R.id.twitterIcon, R.string.twitter_link},
                {R.id.instgramIcon, R.string.instagram_link}, {R.id.rateOurAppLabel, R.string.google_play}};
        for (int[] link : links) {
            settings.findViewById(link[0]).performClick();
            Intent view = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(app.getString(link[1]), view.getDataString());
        }
        settings.findViewById(R.id.setAlarmTypesLable).performClick();
        assertEquals(AutomaticAlarmActivity.class.getName(), next(settings));

        // With no network, the our apps entry toasts no_internet_connection instead of opening its
        // screen.
        Host.goOffline();
        settings.findViewById(R.id.OurAppsLabel).performClick();
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }
}
