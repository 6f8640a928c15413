/*
 * Runs the app end to end under Robolectric with no local test server. Main starts as on a device,
 * and the test polls until Main starts another activity. It then builds MainPlayer from that same
 * intent and prints what the screen shows. run interleaves moving the paused main looper forward
 * with real sleeps, so delayed main-thread tasks and network threads both make progress. Nothing
 * is asserted except that Main starts something within about ten seconds.
 */
package com.zenrolin.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrolin.app.activity.Main;
import com.zenrolin.app.playertype.MainPlayer;

import app.core.common.data.MediaItem;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: runs Main as Android would against the server at the default address, then
 * prints what MainPlayer's screen shows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    /**
     * Works in 100 ms slices and rounds up: run(150) takes two slices, which is 200 ms of looper
     * clock and about 200 ms of wall time.
     */
    private static void run(long ms) throws InterruptedException
    {
        for (long i = 0; i < ms; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void show(MainPlayer player)
    {
        ImageButton control = player.findViewById(R.id.ControlButton);
        // The pause icon on the control button is read as playback running, the same test
        // PlaybackTest.playing makes.
        boolean playing = shadowOf(control.getDrawable()).getCreatedFromResId() == R.drawable.control_pause_48dp;
        System.out.println("Control button: " + (playing ? "pause (playing)" : "play (not playing)")
                + ", progress bar " + (player.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("Latest toast: " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void start() throws Exception
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Intent intent = null;
        // Up to 100 polls of 100 ms each, about ten seconds, before giving up.
        for (int i = 0; i < 100 && intent == null; i++) {
            run(100);
            intent = shadowOf(main).getNextStartedActivity();
        }
        if (intent == null) throw new AssertionError("Main opened nothing; toasts: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Main opened MainPlayer on " + intent.getStringExtra("MediaNo") + " " + intent.getStringExtra("MediaName")
                + " at " + intent.getStringExtra("MediaUrl"));
        // Passing Main's own intent gives MainPlayer exactly the extras Main chose.
        MainPlayer player = Robolectric.buildActivity(MainPlayer.class, intent).setup().get();
        run(2000);
        show(player);
        ListAdapter rows = ((ListView) player.findViewById(R.id.MediaList)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            MediaItem item = (MediaItem) rows.getItem(i);
            System.out.println("Row " + i + ": " + item.getName() + " (" + item.getPlayer() + ")");
        }
        // Each Right press is followed by 4 s, so the 1.5 s preview delay passes and the new item
        // has time to load.
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.RightButton).performClick();
            System.out.println("Right: footer shows " + ((TextView) player.findViewById(R.id.footerMediaName)).getText()
                    + " / " + ((TextView) player.findViewById(R.id.footerDescription)).getText());
            run(4000);
            show(player);
        }
    }
}
