/*
 * Covers MainPlayer features beyond plain playback, all on the fixture list from PlayerTestBase:
 * the sleep timer, handing off to the popup service, and banner and interstitial ads driven by
 * stored preferences. Timing uses idleFor on the main looper's clock. Where a request from another
 * thread must reach the server, the tests use waitUntil instead.
 */
package com.zenrolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.zenrolin.app.playertype.PopupPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest extends PlayerTestBase
{
    /** The sleep timer closes the player once the chosen time has passed. */
    @Test
    public void sleepTimerClosesThePlayer()
    {
        start(0);
        activity.findViewById(R.id.menuSleepMode).performClick();
        // The assertions below expect item 1 of the sleep dialog to mean 15 minutes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // 899000 ms is one second short of 15 minutes, so the player must still be open. Two
        // seconds more reach 901000, past the 900000 mark.
        idleFor(15 * 60000 - 1000);
        assertFalse(activity.isFinishing());
        idleFor(2000);
        assertTrue(activity.isFinishing());
    }

    /** Without overlay permission only the settings dialog; with it the popup plays the item. */
    @Test
    public void popupPlayer() throws Exception
    {
        start(0);
        activity.findViewById(R.id.menuPopup).performClick();
        idleFor(600);
        assertEquals("Permission needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No service may start while the overlay permission is missing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.menuPopup).performClick();
        idleFor(600);
        // The popup gets the current item's URL through this preference.
        assertEquals(base + "one.m3u8", prefs().getString("PopupPlayer_MediaUrl", ""));
        assertTrue(activity.isFinishing());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PopupPlayer.class.getName(), service.getComponent().getClassName());
        // MainPlayer has already fetched the playlist, so the popup's own fetch is counted from
        // this baseline.
        long before = count("GET /one.m3u8");
        // Robolectric only records started services, so the service is run by hand from the
        // captured intent.
        Robolectric.buildService(PopupPlayer.class, service).create().startCommand(0, 1);
        waitUntil(() -> count("GET /one.m3u8") == before + 1);
    }

    /** The banner shows in portrait; interstitials come every AdsPeriod selections, AdsTimeout apart. */
    @Test
    public void ads() throws Exception
    {
        // Stored before start, so the values are in place when MainPlayer is created.
        prefs().edit().putBoolean("AdMobBannerAds", true).putBoolean("AdMobInterstitialAds", true)
                .putInt("AdsPeriod", 2).putInt("AdsTimeout", 60).commit();
        start(0);
        // Lets the posted answer of the AdView stub's load run.
        idleFor(10);
        ViewGroup banner = activity.findViewById(R.id.adMobView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        View right = activity.findViewById(R.id.RightButton);
        right.performClick();
        // At 1.5 s the usual preview delay has passed, but Two is not fetched yet. The
        // interstitial toast comes by 2.5 s, and only then does Two load.
        idleFor(1500);
        assertEquals(0, count("GET /two.m3u8"));
        idleFor(1000);
        assertTrue(ShadowToast.showedToast("Interstitial ad"));
        waitUntil(() -> count("GET /two.m3u8") == 2);
        ShadowToast.reset();

        right.performClick();
        idleFor(1500);
        waitUntil(() -> count("GET /four.m3u8") == 2);
        right.performClick();
        idleFor(1500);
        waitUntil(() -> count("GET /one.m3u8") == 3);
        // The later selections come only seconds of clock after the first interstitial, inside the
        // 60 s AdsTimeout, so no toast is expected.
        assertFalse(ShadowToast.showedToast("Interstitial ad"));
    }
}
