/*
 * Covers Main's start. Main reads the list from the server named in preferences, puts an All
 * category ahead of the served ones and opens MainPlayer on the first item. If the server is down
 * it shows a toast instead.
 */
package com.zenrolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenrolin.app.activity.Main;
import com.zenrolin.app.playertype.MainPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends PlayerTestBase
{
    /** Main loads the list from the server and opens MainPlayer on the first item. */
    @Test
    public void mainLoadsTheListAndOpensThePlayer() throws Exception
    {
        // Set before Main is built, so its load sees it. Eight has no URL or player and is still
        // kept.
        playlist = "{\"Categories\":[{\"Id\":\"10\",\"Name\":\"News\"}],\"Media\":["
                + "{\"MediaNo\":\"7\",\"MediaName\":\"Seven\",\"MediaUrl\":\"" + base + "seven.m3u8\",\"Player\":\"mainplayer\",\"Headers\":{\"A\":\"b\"}},"
                + "{\"MediaNo\":\"8\",\"MediaName\":\"Eight\"}]}";
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitUntil(main::isFinishing);
        // Replaces the four fixture items from PlayerTestBase.
        assertEquals(2, Main.mediaList.size());
        // All comes first even though the served list has only News.
        assertEquals("All", Main.categoryList.get(0).getName());
        assertEquals("News", Main.categoryList.get(1).getName());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MainPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("MediaNo"));
        assertEquals("Seven", started.getStringExtra("MediaName"));
        assertEquals(base + "seven.m3u8", started.getStringExtra("MediaUrl"));
        // The Headers object arrives as its JSON text, and a missing user agent gives an empty
        // string, not null.
        assertEquals("{\"A\":\"b\"}", started.getStringExtra("Headers"));
        assertEquals("", started.getStringExtra("UserAgent"));
    }

    /** A server that cannot be reached gives a toast and opens nothing. */
    @Test
    public void unreachableServerToasts() throws Exception
    {
        // Stopping the server before Main is built makes the load fail.
        server.stop(0);
        Robolectric.buildActivity(Main.class).setup();
        waitUntil(() -> "Could not load the list".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
