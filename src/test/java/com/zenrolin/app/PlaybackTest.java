/*
 * Tests playback in MainPlayer against the local server. It covers /status and /event reports when
 * contentReport is on, retries of a failing item, restart of a .ts item, and the delayed switch
 * with its footer preview. It also covers switching while offline, digit selection and the
 * transport keys. Request bodies are matched by prefix, so the JSON field order asserted here must
 * match the order the app sends.
 */
package com.zenrolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrolin.app.activity.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends PlayerTestBase
{
    private boolean playing()
    {
        ImageButton control = activity.findViewById(R.id.ControlButton);
        // Counts as playing only when the progress bar is GONE (INVISIBLE does not count) and the
        // pause icon shows, both at once.
        return activity.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && shadowOf(control.getDrawable()).getCreatedFromResId() == R.drawable.control_pause_48dp;
    }

    /** Ready and playing shows it, reports "ok" once, "playing", and "stopped" with WatchTime. */
    @Test
    public void reachableItemPlaysAndReports() throws Exception
    {
        prefs().edit().putBoolean("contentReport", true).commit();
        start(0);
        waitUntil(this::playing);
        waitUntil(() -> count("POST /event") == 1);
        // 86 is KeyEvent.KEYCODE_MEDIA_STOP. Stopping produces the second event.
        key(86);
        waitUntil(() -> count("POST /event") == 2);
        assertEquals(1, count("POST /status {\"MediaNo\":\"1\",\"Status\":\"ok\""));
        assertEquals(1, count("POST /event {\"MediaNo\":\"1\",\"MediaName\":\"One\",\"Action\":\"playing\""));
        // Only the presence of a WatchTime field is checked, not its value.
        assertEquals(1, requests.stream().filter(r -> r.contains("\"Action\":\"stopped\"") && r.contains("\"WatchTime\":")).count());
    }

    /** A failing URL is retried; the third failure reports "fail", "failed" and toasts. */
    @Test
    public void deadItemIsRetriedThenReportedFailed() throws Exception
    {
        prefs().edit().putBoolean("contentReport", true).commit();
        // A /dead path makes the server answer 404.
        Main.mediaList.set(0, item("1", "One", "dead", "mainplayer", "10"));
        start(0);
        waitUntil(() -> count("POST /event") == 1);
        // Three GETs in all: the first try and two retries.
        assertEquals(3, count("GET /dead"));
        assertEquals(1, count("POST /status {\"MediaNo\":\"1\",\"Status\":\"fail\""));
        assertEquals(1, count("POST /event {\"MediaNo\":\"1\",\"MediaName\":\"One\",\"Action\":\"failed\""));
        assertEquals("This media cannot be played", ShadowToast.getTextOfLatestToast());
    }

    /** A .ts item that ends starts again. */
    @Test
    public void endedTsItemStartsAgain() throws Exception
    {
        Main.mediaList.set(0, item("1", "One", "clip.ts", "mainplayer", "10"));
        start(0);
        // The 188-byte body ends at once, so a second GET shows the item was started again.
        waitUntil(() -> count("GET /clip.ts") >= 2);
    }

    /** Right previews the next row and plays it 1.5 s later at its final address; Back cancels. */
    @Test
    public void rightPreviewsThenPlaysTheNextRowAndBackCancels() throws Exception
    {
        // Row 1 points at /redirect, which the server answers with a 302 to /final.m3u8.
        Main.mediaList.set(1, item("2", "Two", "redirect", "mainplayer", "20"));
        start(0);
        activity.findViewById(R.id.RightButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footerLayout).getVisibility());
        // The footer number is the row index: Two is row 1.
        assertEquals("1 - Two", ((TextView) activity.findViewById(R.id.footerMediaName)).getText().toString());
        idleFor(1500);
        waitUntil(() -> count("GET /final.m3u8") == 2);
        // The redirect is followed once, and after that only the final address is fetched.
        assertEquals(1, count("GET /redirect"));

        // Back arrives within the 1.5 s delay of the preview Up began and cancels it. After 2 s
        // the footer is hidden and no GET of four.m3u8 has come.
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_BACK);
        idleFor(2000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.footerLayout).getVisibility());
        assertEquals(0, count("GET /four.m3u8"));
    }

    /** Offline, a switch stops the player and plays nothing new. */
    @Test
    public void offlineSwitchPlaysNothing() throws Exception
    {
        start(0);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // Down from One would go to Four, the last row.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        idleFor(1500);
        // The real sleep gives any background request time to reach the server before the count is
        // read. idleFor(10) then runs whatever was posted back.
        Thread.sleep(200);
        idleFor(10);
        assertEquals(0, count("GET /four.m3u8"));
        assertFalse(player().J());
    }

    /** Digits select a row; a number past the list is not found. */
    @Test
    public void digitsSelectARow() throws Exception
    {
        start(0);
        // Digit 2 picks row 2, Four, which shows in the footer before it plays 1.5 s later.
        key(KeyEvent.KEYCODE_2);
        assertEquals("2 - Four", ((TextView) activity.findViewById(R.id.footerMediaName)).getText().toString());
        idleFor(1500);
        waitUntil(() -> count("GET /four.m3u8") == 2);
        // 9 is past the three rows.
        key(KeyEvent.KEYCODE_9);
        assertEquals("Media not found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.footerLayout).getVisibility());
    }

    /** The control button and play, pause, stop, rewind and fast forward keys. */
    @Test
    public void transportControls() throws Exception
    {
        start(0);
        waitUntil(this::playing);
        View control = activity.findViewById(R.id.ControlButton);
        control.performClick();
        assertFalse(player().J());
        control.performClick();
        assertTrue(player().J());
        // 127, 126, 89 and 90 are the media pause, play, rewind and fast forward key codes.
        key(127);
        assertFalse(player().J());
        key(126);
        assertTrue(player().J());
        key(90);
        // Fast forward brings U() to about 10000 and rewind brings it back to about 0. The 500
        // delta absorbs drift.
        assertEquals(10000, player().U(), 500);
        key(89);
        assertEquals(0, player().U(), 500);

        key(86);
        // After stop the state reads 1. The control button then starts playback again, and the
        // state reads 3.
        assertEquals(1, player().getPlaybackState());
        control.performClick();
        waitUntil(this::playing);
        assertEquals(3, player().getPlaybackState());
    }
}
