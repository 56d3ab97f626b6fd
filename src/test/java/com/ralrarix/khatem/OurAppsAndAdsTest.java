/*
 * Tests the OurAppsActivity list, whose rows come from the ApiServer answer, and the ads check
 * that the reader's done button starts. The second test sets the static ApiServer.fullAdsConfig
 * before the service runs and compares InterstitialAd's request counter before and after, so only
 * the requests made here are counted.
 */
package com.ralrarix.khatem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.InterstitialAd;
import com.ralrarix.khatem.services.AdsCheckerService;
import com.ralrarix.khatem.stub.ApiServer;
import com.ralrarix.khatem.ui.OurAppsActivity;
import com.ralrarix.khatem.ui.SelectedSoraPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OurAppsAndAdsTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theServersAppsShowWithTheirIconsAndOpenTheirLinks() {
        OurAppsActivity screen = Robolectric.buildActivity(OurAppsActivity.class).setup().get();
        ListView apps = screen.findViewById(R.id.list1);
        Host.waitFor(() -> apps.getAdapter() != null);
        // The server answer yields two rows. The first opens its market link, and the second only
        // toasts no_data_found when its details are clicked.
        assertEquals(2, apps.getAdapter().getCount());
        // A ListView creates no child rows until it is measured and laid out. An exact 480 by 4000
        // leaves room for both rows.
        apps.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 480, 4000);
        View first = apps.getChildAt(0);
        ImageView icon = first.findViewById(R.id.appIcon);
        // The icon loads in the background and becomes visible once its bitmap is set, which is
        // why the test waits for it. The loaded bitmap is 96 pixels wide.
        Host.waitFor(() -> icon.getVisibility() == View.VISIBLE);
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(96, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        first.findViewById(R.id.viewDetails).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("market://details?id=com.ralrarix.khatem", browser.getDataString());
        apps.getChildAt(1).findViewById(R.id.viewDetails).performClick();
        assertEquals(app.getString(R.string.no_data_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readingStartsTheAdsCheckThatRequestsAnInterstitialWhenTheServerEnablesAds() {
        // Set before the reader is built, so the ads check that the done click starts sees full
        // ads enabled.
        ApiServer.fullAdsConfig = 1;
        SelectedSoraPageActivity reader = Robolectric.buildActivity(SelectedSoraPageActivity.class,
                new Intent(app, SelectedSoraPageActivity.class).putExtra("continue_reading", true)).setup().get();
        reader.findViewById(R.id.button_done).performClick();
        Intent service = shadowOf(reader).getNextStartedService();
        assertEquals(AdsCheckerService.class.getName(), service.getComponent().getClassName());
        int before = InterstitialAd.getRequests();
        // create followed by startCommand with flags 0 and start id 1 runs the service the way a
        // start would. The wait below then expects exactly one new interstitial request.
        assertNotNull(Robolectric.buildService(AdsCheckerService.class, service).create().startCommand(0, 1).get());
        Host.waitFor(() -> InterstitialAd.getRequests() == before + 1);
    }
}
