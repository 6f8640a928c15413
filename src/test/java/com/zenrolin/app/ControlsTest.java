/*
 * Robolectric tests that drive the player activity through touches, keys, broadcasts and lifecycle
 * calls, using activity, controller, start, key, idleFor, waitUntil, player, prefs and item from
 * PlayerTestBase. The touch helpers build MotionEvents on a private clock. The assertions read
 * back audio volume, window brightness, panel visibility, resize mode, toasts, dialogs and whether
 * the process was killed. Each test calls start(0) early, so preference or list setup must happen
 * before it.
 */
package com.zenrolin.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends PlayerTestBase
{
    /**
     * Event clock for synthetic touches; each event moves it on by 50 ms, so the gesture code sees
     * steady, increasing times.
     */
    private long time = SystemClock.uptimeMillis();

    private void touch(int action, float x, float y)
    {
        time += 50;
        // Down time equals event time for every event passed here.
        activity.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** A vertical drag from fromY to toY in steps of 30 px, finger still down. */
    private void drag(float x, float fromY, float toY)
    {
        touch(MotionEvent.ACTION_DOWN, x, fromY);
        // Stops only when y equals toY exactly, so the distance must be a multiple of 30; e.g. 300
        // to 270 sends one move at 270, and 30 to 330 sends ten.
        for (float y = fromY; y != toY; ) {
            y += Math.signum(toY - fromY) * 30;
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
    }

    private String status()
    {
        return ((TextView) activity.findViewById(R.id.statusBar)).getText().toString();
    }

    private int visibility(int id)
    {
        return activity.findViewById(id).getVisibility();
    }

    /** Buttons, keys, mute and right-third drags step the music volume within 0..max. */
    @Test
    public void volume() throws Exception
    {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting at 5 makes each step visible: the volume-up button and the right D-pad key each
        // add one, giving 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        start(0);
        activity.findViewById(R.id.VolUpButton).performClick();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.findViewById(R.id.VolDownButton).performClick();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Key 91 toggles: first down to 0, then back to the level it had before, 6.
        key(91);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(91);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // One 30 px upward drag at x = 300, in the right third, raises 6 to 7 and writes the
        // status bar text.
        drag(300, 300, 270);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Volume: 7", status());

        // At max a volume-up key leaves the level at max, and at 0 the left D-pad key leaves it at
        // 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Left-third drags step the window brightness within 0.1..1.0. */
    @Test
    public void brightness()
    {
        start(0);
        // One 30 px upward drag at x = 50 already reaches the 1.0 ceiling, shown as 100.0.
        drag(50, 300, 270);
        assertEquals("Brightness: 100.0", status());
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        // Lifting the finger clears the status bar.
        touch(MotionEvent.ACTION_UP, 50, 270);
        assertEquals("", status());
        // A 300 px downward drag bottoms out at 0.1, which the status bar shows as 0.0; one step
        // up from there shows 20.0.
        drag(50, 30, 330);
        assertEquals("Brightness: 0.0", status());
        assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        drag(50, 300, 270);
        assertEquals("Brightness: 20.0", status());
    }

    /** Double tap, horizontal flings, Back and the Menu key. */
    @Test
    public void panels()
    {
        start(0);
        // Two down/up pairs at one point, 50 ms apart, count as a double tap and open both side
        // panels.
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, 160, 200);
            touch(MotionEvent.ACTION_UP, 160, 200);
        }
        assertEquals(View.VISIBLE, visibility(R.id.leftLayout));
        assertEquals(View.VISIBLE, visibility(R.id.rightLayout));
        // Back hides the side panels and the top menu together.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.INVISIBLE, visibility(R.id.leftLayout));
        assertEquals(View.INVISIBLE, visibility(R.id.topmenuLayout));

        // A leftward fling from 300 to 100 opens only the right panel.
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
        assertEquals(View.VISIBLE, visibility(R.id.rightLayout));
        assertEquals(View.INVISIBLE, visibility(R.id.leftLayout));

        // The first Menu press opens the left panel; a second press shows the three-item menu
        // dialog, whose first item adds the current item to favorites.
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, visibility(R.id.leftLayout));
        key(KeyEvent.KEYCODE_MENU);
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"Add to favorites", "Show favorites", "Choose a category"}, shadowOf(menu).getItems());
        shadowOf(menu).clickOnItem(0);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
    }

    /** After ready the screen mode steps 1..4 and back to 0; a configuration change resets it. */
    @Test
    public void screenMode() throws Exception
    {
        // Changes the shared Main.mediaList before start(0) runs.
        com.zenrolin.app.activity.Main.mediaList.set(0, item("1", "One", "dead", "mainplayer", "10"));
        start(0);
        PlayerView playerView = activity.findViewById(R.id.playerView);
        View button = activity.findViewById(R.id.menuScreenMode);
        // Before the player is ready, a click leaves the resize mode at 0.
        button.performClick();
        assertEquals(0, playerView.getResizeMode());

        key(KeyEvent.KEYCODE_DPAD_UP);
        idleFor(1500);
        // Waits for playback state 3; from then on each click steps the mode by one and toasts
        // that mode's label.
        waitUntil(() -> player().getPlaybackState() == 3);
        String[] labels = {"Scale", "Zoom", "Stretch", "Zoom"};
        for (int mode = 1; mode <= 4; mode++) {
            button.performClick();
            assertEquals(mode, playerView.getResizeMode());
            assertEquals(labels[mode - 1], ShadowToast.getTextOfLatestToast());
        }
        // Key 1001 after mode 4 goes back to mode 0 with the "Original" label.
        key(1001);
        assertEquals(0, playerView.getResizeMode());
        assertEquals("Original", ShadowToast.getTextOfLatestToast());
        // Leaves mode 1 set, so the configuration change has something to reset.
        button.performClick();
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertEquals(0, playerView.getResizeMode());
    }

    /** menuControlBar swaps the panels for the player's controller; hiding it brings them back. */
    @Test
    public void controllerBar()
    {
        start(0);
        key(KeyEvent.KEYCODE_MENU);
        // Turning the controller bar on hides the left panel; the PlayerView's first child is the
        // controller being checked.
        activity.findViewById(R.id.menuControlBar).performClick();
        PlayerView playerView = activity.findViewById(R.id.playerView);
        assertEquals(View.INVISIBLE, visibility(R.id.leftLayout));
        assertEquals(View.VISIBLE, ((ViewGroup) playerView).getChildAt(0).getVisibility());
        // A touch on the player view hides the controller as GONE and brings the left panel back.
        playerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(View.GONE, ((ViewGroup) playerView).getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, visibility(R.id.leftLayout));
    }

    /** The first exit press toasts, a second within 2 s ends the process. */
    @Test
    public void exit()
    {
        start(0);
        // The power key counts as an exit press, and the first press only toasts.
        key(KeyEvent.KEYCODE_POWER);
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms lets the 2 s window run out, so the next click is again a first press and does
        // not kill the process.
        idleFor(2100);
        activity.findViewById(R.id.menuExit).performClick();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        activity.findViewById(R.id.menuExit).performClick();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private void call(String state)
    {
        // Sent as a system broadcast; idleFor(10) lets the main looper deliver it to the
        // activity's receiver before the asserts run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        idleFor(10);
    }

    /** Ringing pauses with a toast, off-hook pauses, idle resumes unless in the background. */
    @Test
    public void phoneCalls()
    {
        start(0);
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(player().J());
        assertEquals("Paused for the call", ShadowToast.getTextOfLatestToast());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(player().J());
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(player().J());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(player().J());
        // Once paused through the lifecycle, ringing followed by idle must not resume playback.
        controller.pause();
        call(TelephonyManager.EXTRA_STATE_RINGING);
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(player().J());
    }

    /** Leaving pauses and hides the footer, coming back resumes; landscape goes full screen. */
    @Test
    public void lifecycle() throws Exception
    {
        start(0);
        waitUntil(() -> player().getPlaybackState() == 3);
        key(KeyEvent.KEYCODE_DPAD_UP);
        controller.pause();
        assertFalse(player().J());
        assertEquals(View.INVISIBLE, visibility(R.id.footerLayout));
        controller.resume();
        assertTrue(player().J());

        int fullscreen = View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(0, activity.findViewById(R.id.playerView).getSystemUiVisibility() & fullscreen);
        // Switches the Robolectric resource qualifiers to landscape; configurationChange then
        // delivers the change, and the player view gains the full-screen system UI flag.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(fullscreen, activity.findViewById(R.id.playerView).getSystemUiVisibility() & fullscreen);
    }

    /** UseDarkTheme applies BlackTheme; a sensor-landscape pref locks the orientation. */
    @Test
    public void themeAndOrientationSettings()
    {
        // commit writes synchronously, so the activity reads both prefs when start creates it.
        prefs().edit().putBoolean("UseDarkTheme", true).putBoolean("PLAYER_SENSOR_LANDSCAPE", true).commit();
        start(0);
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        // BlackTheme is checked through the window background resolving to the platform black
        // color.
        assertEquals(android.R.color.black, background.resourceId);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }
}
