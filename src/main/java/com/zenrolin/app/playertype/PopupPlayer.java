/*
 * Foreground service that shows a small floating window with a player view in the top right
 * corner. onStartCommand promotes the service to foreground on Android O and later. On the first
 * start only, it inflates the overlay, wires the close button to stopSelf, creates the player and
 * starts the item read from preferences with autoplay. onDestroy removes the window and calls a()
 * on the player when they exist.
 */
package com.zenrolin.app.playertype;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer2.ui.PlayerView;
import com.zenrolin.app.R;

import app.core.common.util.PlayerUtils;

import e.a.b.b.f0;
import e.a.b.b.r0.a;
import e.a.b.b.s0.l;

/**
 * Plays the item that MainPlayer's menuPopup saved under the PopupPlayer_* prefs in a small
 * overlay window, until its close button is pressed.
 */
@SuppressWarnings("deprecation")
public class PopupPlayer extends Service
{
    private WindowManager windowManager;
    private View popupView;
    private f0 player;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Needed because PlayerUtils.startService uses startForegroundService from Android O on;
        // creating a channel that already exists does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("popup", getString(R.string.button_Popup), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this, "popup")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .build();
            startForeground(1, notification);
        }
        // A second start while the window is open only promotes the service again; the prefs are
        // not read again, so the popup keeps playing the first item.
        if (popupView != null) return START_NOT_STICKY;

        // A missing key falls back to an empty string, so the player then gets an empty URL.
        SharedPreferences prefs = getSharedPreferences("DB", MODE_PRIVATE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        popupView = LayoutInflater.from(this).inflate(R.layout.popup_player, null);
        // Stopping the service leads to onDestroy, which removes this window.
        popupView.findViewById(R.id.popupClose).setOnClickListener(v -> stopSelf());
        // From Android O, overlays must use TYPE_APPLICATION_OVERLAY, and both types need the
        // draw-over-other-apps permission; FLAG_NOT_FOCUSABLE leaves keys and focus with the app
        // underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager.addView(popupView, params);

        player = e.a.b.b.j_2.a(this, new e.a.b.b.r0.c_2(new a.a_2(new l())));
        ((PlayerView) popupView.findViewById(R.id.popupPlayerView)).setPlayer(player);
        PlayerUtils.play(this, player, prefs.getString("PopupPlayer_MediaUrl", ""), prefs.getString("PopupPlayer_MediaType", ""),
                prefs.getString("PopupPlayer_Headers", ""), prefs.getString("PopupPlayer_UserAgent", ""), "true");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The checks cover a destroy that comes before the first start has built the window or the
        // player.
        if (popupView != null) windowManager.removeView(popupView);
        if (player != null) player.a();
    }
}
