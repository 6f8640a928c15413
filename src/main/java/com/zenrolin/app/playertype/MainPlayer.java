/*
 * Runs full-screen playback of one media item taken from the launching intent, and lets the user
 * move through a filtered copy of the shared media list by the side list, channel and arrow keys,
 * typed digits, swipes or remote keys. Every switch goes through playWithAds, which may show an
 * interstitial once every adsPeriod selections, and then through playItem, which resolves the
 * item's link asynchronously and restarts the player on the result. The player listener retries
 * failed playback up to three times, sends one "ok" or "fail" status per item and reports watch
 * time when playback goes idle. Side panels, the footer preview, banner ads and the fullscreen
 * flags are kept in step through the visibility of the left and right layouts, which
 * isControlsShown reads. Favorites are stored as a JSON array string in the "DB" preferences and
 * handed to the adapter's filters. Nearly every handler assumes that onCreate has already bound
 * the views and built the player.
 */
package com.zenrolin.app.playertype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zenrolin.app.R;
import com.zenrolin.app.activity.Main;

import app.core.common.data.Category;
import app.core.common.data.MediaAdapter;
import app.core.common.data.MediaItem;
import app.core.common.util.AppUtils;
import app.core.common.util.LinkResolver;
import app.core.common.util.PlayerUtils;
import app.core.common.util.SleepTimer;
import app.core.common.util.StatsReporter;

import d.g.m.c_2;

import e.a.b.b.f0;
import e.a.b.b.g0;
import e.a.b.b.h_2;
import e.a.b.b.p0.s;
import e.a.b.b.r0.a;
import e.a.b.b.s0.l;
import e.a.b.b.w;
import e.a.b.b.y;
import e.c.a.b.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainPlayer extends Activity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
    /**
     * State of the current item. It starts from the intent extras, playItem replaces it with the
     * selected adapter entry, and the LinkResolver callback overwrites mediaUrl and mediaType with
     * resolved values. Retries, the ended-state restart and menuPopup all reuse whatever is stored
     * here at that moment.
     */
    private String userAgent, headers,
            mediaNo, mediaName, mediaUrl, mediaType, playerControl;
    private RelativeLayout footerLayout, adContainer, leftLayout, rightLayout, topMenuLayout, subMenuLayout;
    private Button categoryButton;
    private ImageView footerLogo;
    private TextView footerNameView, footerDescView, statusBar;
    private ProgressBar progressBar;
    private ListView mediaListView;
    private ImageButton favoriteButton, controlButton;
    private PlayerView playerView;
    /**
     * Created once in onCreate and released in onDestroy. Every playback path, retry, key handler
     * and the call-state receiver act on this single instance.
     */
    private f0 player;

    /**
     * adCounter counts down the selections left before the next interstitial may show, and
     * adsPeriod resets it after each shown ad. adsTimeout is a number of seconds added to
     * Main.nextInterstitialTime, so ads are also limited by wall-clock time. For example,
     * adsPeriod 5 shows an ad, then lets four more selections play without one.
     */
    private int adCounter = 0, adsPeriod, adsTimeout;
    private String bannerUnitId, interstitialUnitId;
    /**
     * interstitialAdsEnabled also acts as a readiness flag. loadInterstitialAd sets it false while
     * a load is in flight, and the listener's d() and failure callbacks set it true again.
     * categoryFiltered and favoritesOnly record which adapter filter menuFavorite must reapply.
     */
    private boolean exitPending = false, bannerAdsEnabled = false, interstitialAdsEnabled = false,
            categoryFiltered = false, favoritesOnly = false;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * adHandler exists only after a banner fails to load, to schedule a reload 60 seconds later.
     * It is cleared on destroy and on configuration change so that no stale retry fires. uiHandler
     * times the footer auto-play.
     */
    private Handler adHandler, uiHandler;
    /**
     * Holds the single pending footer task. showFooter and hideFooter cancel it through this
     * reference, so at most one delayed auto-play is ever queued.
     */
    private Runnable hideFooterTask;

    private c_2 gestureHelper;
    /**
     * Media numbers kept as strings. The same list object is passed to the adapter, so edits in
     * menuFavorite reach the favorite filter once it is reapplied.
     */
    private List<String> favorites = new ArrayList<>();
    /**
     * Shallow copy of the shared list, so the removals in filterPlayers do not change
     * Main.mediaList. The adapter is built over this same copy.
     */
    private List<MediaItem> playerEntries = new ArrayList<>(Main.mediaList);
    private List<Category> categories = new ArrayList<>(Main.categoryList);
    private MediaAdapter mediaAdapter;
    private SharedPreferences prefs;

    private AudioManager audioManager;
    /**
     * systemUiFlags builds up the system UI bits that setFullscreen toggles. savedVolume is the
     * last stream volume read back, and targetVolume is the last value set, which menuMute
     * restores when it unmutes.
     */
    private int systemUiFlags, savedVolume, maxVolume, targetVolume;
    /**
     * Vertical reference point for onScroll steps. onDown sets it and each completed step moves
     * it, so a long drag produces several equal steps.
     */
    private float touchDownY;
    private WindowManager.LayoutParams windowParams;

    /**
     * Media number of the last item given a status report. The "0" start value means the first
     * ready state always reports, and later ready states of the same item are skipped.
     */
    private String lastReportedNo = "0";
    /**
     * Category id picked in CategoryButton. "0" is treated as no category, which selects the all
     * filter.
     */
    private String selectedCategory = "0";
    /**
     * Consecutive playback failures. It is reset only when playback reaches the ready state while
     * set to play.
     */
    private int failCount = 0;
    /**
     * Epoch seconds when the "playing" event was recorded. Zero means no session is open, so no
     * "stopped" event is due.
     */
    private long startTime = 0;
    /**
     * Position in the adapter's current filtered view, not in playerEntries. Filter changes set it
     * to -1, and ControlButton clamps that back to 0.
     */
    private int currentIndex = 0;
    /**
     * Digits typed so far for direct channel entry. It is cleared by playItem, by hideFooter and
     * on an invalid number.
     */
    private String digitBuffer = "";
    /**
     * screenModeEnabled turns true at the first ready state and gates menuScreenMode. inBackground
     * stops the call receiver from resuming playback while paused. stalled marks a ready player
     * that is not set to play, which onResume restarts.
     */
    private boolean screenModeEnabled = false, inBackground = false, muted = false, stalled = false,
            darkTheme = false;
    /**
     * Cycles through 0 to 4 and is passed unchanged to setResizeMode.
     */
    private int screenModeIndex = 0;
    /**
     * Static, so it keeps its value across activity instances. It suppresses repeated broadcasts
     * of the same phone state, and onDestroy clears it.
     */
    private static String lastCallState;
    /**
     * Brightness as a percentage, kept between 10 and 100 by onScroll. It is divided by 100 for
     * the window attribute.
     */
    private float brightness = 100;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The "DB" preferences hold the theme, orientation, ad settings, favorites and the popup
        // hand-off values.
        prefs = getSharedPreferences("DB", MODE_PRIVATE);
        darkTheme = prefs.getBoolean("UseDarkTheme", false);
        // The theme must be set before setContentView for the layout to inflate with it.
        if (darkTheme) setTheme(R.style.BlackTheme);
        setContentView(R.layout.activity_player);
        AppUtils.setupWindow(true, getWindow());
        AppUtils.setupScreen(getWindow());

        // Either key forces sensor landscape, so the app-wide setting cannot be overridden here by
        // the player one.
        boolean sensorPlayer = prefs.getBoolean("APP_SENSOR_LANDSCAPE", false) || prefs.getBoolean("PLAYER_SENSOR_LANDSCAPE", false);
        if (sensorPlayer) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        uiHandler = new Handler();

        // With the default "[]" the list stays empty. A parse error keeps whichever entries were
        // added before the bad element and is only logged.
        String favoritesJson = prefs.getString("Favorites", "[]");
        try {
            favorites.clear();
            JSONArray jsonArray = new JSONArray(favoritesJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                favorites.add(jsonArray.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The null case leaves every volume field at 0, and each volume handler checks
        // audioManager again before acting.
        if (audioManager != null) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            targetVolume = savedVolume;
            // The stream volume should never exceed its maximum, but the clamp keeps targetVolume
            // inside the range setStreamVolume accepts.
            if (targetVolume > maxVolume) targetVolume = maxVolume;
        }
        windowParams = getWindow().getAttributes();

        // Defaults are one interstitial per 5 selections and no time gap between ads.
        adsPeriod = prefs.getInt("AdsPeriod", 5);
        adsTimeout = prefs.getInt("AdsTimeout", 0);
        bannerUnitId = getString(R.string.admob_bannerunitid2);
        bannerAdsEnabled = prefs.getBoolean("AdMobBannerAds", false);
        interstitialUnitId = prefs.getString("AdMobInterstitialAdUnitId", getString(R.string.admob_interstitialunitid));
        interstitialAdsEnabled = prefs.getBoolean("AdMobInterstitialAds", false);
        // Runs before the other views are bound. loadBannerAd looks up adContainer itself, and
        // loadInterstitialAd needs no views.
        loadAds();

        // A missing extra gives null. The first PlayerUtils.play below uses these raw values with
        // no link resolution.
        Intent intent = getIntent();
        mediaNo = intent.getStringExtra("MediaNo");
        mediaName = intent.getStringExtra("MediaName");
        mediaUrl = intent.getStringExtra("MediaUrl");
        mediaType = intent.getStringExtra("MediaType");
        playerControl = intent.getStringExtra("PlayerControl");
        headers = intent.getStringExtra("Headers");
        userAgent = intent.getStringExtra("UserAgent");

        // The adapter wraps playerEntries, which filterPlayers trims later in onCreate.
        mediaAdapter = new MediaAdapter(this, playerEntries);
        mediaAdapter.setFavorites(favorites);

        footerLayout = findViewById(R.id.footerLayout);
        footerLogo = findViewById(R.id.footerMediaLogo);
        footerNameView = findViewById(R.id.footerMediaName);
        footerDescView = findViewById(R.id.footerDescription);
        leftLayout = findViewById(R.id.leftLayout);
        rightLayout = findViewById(R.id.rightLayout);
        topMenuLayout = findViewById(R.id.topmenuLayout);
        subMenuLayout = findViewById(R.id.submenuLayout);
        progressBar = findViewById(R.id.progressBar);
        statusBar = findViewById(R.id.statusBar);
        playerView = findViewById(R.id.playerView);
        playerView.requestFocus();
        // When the playback controller hides, the overlay panels come back and the controller is
        // disabled again. The controller is therefore usable only after menuControlBar switches it
        // on.
        playerView.setControllerVisibilityListener(visibility -> {
            if (visibility != View.VISIBLE) {
                showControls();
                playerView.setUseController(false);
            }
        });

        l meter = new l();
        a.a_2 rateFactory = new a.a_2(meter);
        player = e.a.b.b.j_2.a(this, new e.a.b.b.r0.c_2(rateFactory));
        // Only the callback taking h_2 and the two-argument a(boolean, int) callback have bodies.
        // Every other override is an empty stub.
        player.a(new y.b() {
            @Override
            public void a(boolean isLoading) { }

            @Override
            public void a(g0 tl, Object mf, int r) { }

            @Override
            public void a(h_2 error) {
                // Failures one and two replay the same URL through PlayerUtils.play. The third
                // failure gives up, sends a "fail" status, sends an event when "contentReport" is
                // on, and shows the error toast. Since the counter is not reset on giving up, each
                // further failure before a ready state repeats the report.
                stalled = false;
                controlButton.setImageResource(R.drawable.control_play_48dp);
                failCount++;
                if (failCount >= 3) {
                    // Recording the number here means a later ready state of the same item will
                    // not also send an "ok" status.
                    lastReportedNo = mediaNo;
                    StatsReporter.reportStatus(MainPlayer.this, mediaNo, "fail", "exoplayer");
                    try {
                        JSONObject eventData = new JSONObject();
                        eventData.put("MediaNo", mediaNo);
                        eventData.put("MediaName", mediaName);
                        eventData.put("Action", "failed");
                        eventData.put("Player", "MainPlayer");
                        if (prefs.getBoolean("contentReport", false)) {
                            StatsReporter.sendEvent("event", eventData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(MainPlayer.this, getString(R.string.player_Error), Toast.LENGTH_LONG).show();
                } else {
                    PlayerUtils.play(MainPlayer.this, player, mediaUrl, mediaType, headers, userAgent, "true");
                }
            }

            // playback states: 1 idle, 3 ready, 4 ended, anything else buffering
            @Override
            public void a(boolean playWhenReady, int playbackState) {
                // Reaching state 3 while set to play clears the failure count, unlocks screen
                // modes and sends "ok" once per media number. Reaching it while not set to play
                // marks the player as stalled, so onResume can restart it.
                switch (playbackState) {
                    case 3:
                        if (playWhenReady) {
                            failCount = 0;
                            screenModeEnabled = true;
                            stalled = false;
                            controlButton.setImageResource(R.drawable.control_pause_48dp);
                            progressBar.setVisibility(View.GONE);
                            // A repeated ready state of the same item, such as after a pause and
                            // resume, returns here. startTime then keeps the first ready time, and
                            // watch time covers the whole session.
                            if (lastReportedNo.equals(mediaNo)) return;
                            lastReportedNo = mediaNo;
                            StatsReporter.reportStatus(MainPlayer.this, mediaNo, "ok", "exoplayer");
                            try {
                                startTime = System.currentTimeMillis() / 1000;
                                JSONObject eventData = new JSONObject();
                                eventData.put("MediaNo", mediaNo);
                                eventData.put("MediaName", mediaName);
                                eventData.put("Action", "playing");
                                eventData.put("Player", "MainPlayer");
                                if (prefs.getBoolean("contentReport", false)) {
                                    StatsReporter.sendEvent("event", eventData);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            stalled = true;
                            controlButton.setImageResource(R.drawable.control_play_48dp);
                        }
                        break;
                    // Closes the open session. For example, a startTime of 1000 and an idle state
                    // at 1095 send WatchTime 95. startTime is zeroed even when the report is off,
                    // so each session yields at most one "stopped" event.
                    case 1:
                        try {
                            if (startTime > 0) {
                                long duration = (System.currentTimeMillis() / 1000) - startTime;
                                JSONObject eventData = new JSONObject();
                                eventData.put("MediaNo", mediaNo);
                                eventData.put("MediaName", mediaName);
                                eventData.put("Action", "stopped");
                                eventData.put("Player", "MainPlayer");
                                eventData.put("WatchTime", duration);
                                if (prefs.getBoolean("contentReport", false)) {
                                    StatsReporter.sendEvent("event", eventData);
                                }
                                startTime = 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Only URLs whose guessed file name ends in ".bin" or ".ts" replay
                    // automatically when playback ends. Other items stay ended until ControlButton
                    // starts them again through playWithAds.
                    case 4:
                        stalled = false;
                        controlButton.setImageResource(R.drawable.control_play_48dp);
                        String fname = URLUtil.guessFileName(mediaUrl, null, null);
                        if (fname.endsWith(".bin") || fname.endsWith(".ts")) {
                            PlayerUtils.play(MainPlayer.this, player, mediaUrl, mediaType, headers, userAgent, "true");
                        }
                        break;
                    // Any other state, such as buffering, shows the spinner and the play icon
                    // until state 3 hides it.
                    default:
                        controlButton.setImageResource(R.drawable.control_play_48dp);
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void b(boolean enabled) { }

            @Override
            public void b(int reason) { }

            @Override
            public void a(s tracks, e.a.b.b.r0.g_2 selection) { }

            @Override
            public void a(w playbackParameters) { }

            @Override
            public void c(int mode) { }

            @Override
            public void b() { }
        });
        // A negative timeout keeps the controller on screen until something hides it, and hiding
        // it triggers the visibility listener above.
        playerView.setControllerShowTimeoutMs(-1);
        playerView.setPlayer(player);

        mediaListView = findViewById(R.id.MediaList);
        mediaListView.setAdapter(mediaAdapter);
        categoryButton = findViewById(R.id.CategoryButton);
        favoriteButton = findViewById(R.id.menuFavorite);
        controlButton = findViewById(R.id.ControlButton);

        if (favorites.contains(mediaNo)) {
            favoriteButton.setImageResource(R.drawable.ic_favorite_black_24dp);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }

        // The first playback uses the intent URL directly. Later selections go through
        // LinkResolver in playItem.
        PlayerUtils.play(this, player, mediaUrl, mediaType, headers, userAgent, "true");

        gestureHelper = new c_2(this, this);
        // onTouchEvent passes each touch event to gestureHelper.
        gestureHelper.a(this);

        // Starting in landscape hides the status and navigation bars at once.
        if (!isPortrait()) {
            setFullscreen(true);
        }

        // Registered for phone state changes. onDestroy unregisters it inside a try.
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(callStateReceiver, filter);

        // A tap hides every overlay panel before playing, while a long press below plays without
        // hiding them. Both set currentIndex first, because playWithAds and the interstitial
        // listener read it.
        mediaListView.setOnItemClickListener((parent, view, position, id) -> {
            if (!isPortrait()) setFullscreen(true);
            leftLayout.setVisibility(View.INVISIBLE);
            rightLayout.setVisibility(View.INVISIBLE);
            topMenuLayout.setVisibility(View.INVISIBLE);
            subMenuLayout.setVisibility(View.INVISIBLE);
            currentIndex = position;
            playWithAds();
        });

        mediaListView.setOnItemLongClickListener((parent, view, position, id) -> {
            currentIndex = position;
            playWithAds();
            return true;
        });

        // Must run after mediaListView is bound, because it calls setSelection on it when the
        // starting item is found.
        filterPlayers();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The player is torn down before the ad objects, so no player callback can touch views
        // after this point.
        if (player != null) {
            player.b();
            player.a();
        }

        // Drops any pending 60-second banner reload so it cannot run on a destroyed activity.
        if (adHandler != null) {
            adHandler.removeCallbacksAndMessages(null);
            adHandler = null;
        }

        if (bannerAd != null) {
            bannerAd.a();
            bannerAd = null;
        }

        if (interstitialAd != null) {
            interstitialAd = null;
        }

        // Clearing the static state means the next player instance treats the first phone-state
        // broadcast as a change.
        if (lastCallState != null && !lastCallState.equals("")) {
            lastCallState = "";
        }

        // unregisterReceiver throws when the receiver is not registered, and the catch only logs
        // it.
        try {
            unregisterReceiver(callStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The flag keeps the call receiver from restarting playback when a call ends while the
        // activity is in the background. hideFooter also cancels a pending footer auto-play.
        inBackground = true;
        if (player != null && player.J()) {
            player.a(false);
        }
        hideFooter();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        inBackground = false;
        // Playback restarts only when the player was left ready but not playing. Otherwise it
        // stays as it was.
        if (player != null && stalled) {
            player.a(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // After the first ready state, a rotation resets the resize mode to the first entry so the
        // picture refits the new shape.
        if (screenModeEnabled) {
            screenModeIndex = 0;
            setScreenMode(screenModeIndex);
        }

        // The banner is torn down fully, including its listener, and reloaded only in portrait or
        // while panels are visible. In landscape with panels hidden, showControls or a panel
        // toggle loads it later.
        if (adHandler != null) {
            adHandler.removeCallbacksAndMessages(null);
            adHandler = null;
        }

        if (bannerAd != null) {
            adContainer.setVisibility(View.GONE);
            adContainer.removeView(bannerAd);
            bannerAd.setAdListener(null);
            bannerAd.a();
            bannerAd = null;
        }
        if (bannerAdsEnabled && adContainer != null) {
            if (isPortrait() || isControlsShown()) loadBannerAd();
        }

        // The flag is forced true because loadInterstitialAd does nothing while it is false. It
        // turns false again until the new load calls back.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
            interstitialAdsEnabled = true;
            loadInterstitialAd();
        }

        // The bars are shown in portrait or while panels are open, and hidden otherwise.
        if (isPortrait() || isControlsShown()) {
            setFullscreen(false);
        } else {
            setFullscreen(true);
        }
    }

    private void playWithAds()
    {
        // No interstitial is possible while one is loading, is missing, or when adsPeriod is 0 or
        // less, so the item plays at once.
        if (!interstitialAdsEnabled || interstitialAd == null || adsPeriod <= 0) {
            playItem(currentIndex);
            return;
        }
        // With adsPeriod 3, the first selection finds adCounter at 0. If b() is true, the ad path
        // sets the counter to 3 and the decrement below leaves 2. The next two selections play
        // directly, bringing it to 0, and the fourth may show an ad again, provided
        // nextInterstitialTime has passed.
        if (adCounter <= 0 && Main.nextInterstitialTime < System.currentTimeMillis() / 1000) {
            // On this branch playItem is not called here. The interstitial listener's a() callback
            // starts playback of currentIndex later.
            if (interstitialAd.b()) {
                Main.nextInterstitialTime = System.currentTimeMillis() / 1000 + adsTimeout;
                final ProgressDialog pd = ProgressDialog.show(MainPlayer.this, "", getString(R.string.admob_loading), true);
                pd.show();
                // After the one-second delay the dialog is dismissed and c() is called only if the
                // ad is still present and b() still returns true.
                new Handler().postDelayed(() -> {
                    if (interstitialAd != null && interstitialAd.b()) {
                        pd.dismiss();
                        interstitialAd.c();
                    }
                }, 1000);
                adCounter = adsPeriod;
            } else {
                // When b() is false, the ad is reloaded with the flag lowered until its listener
                // reports back, and the item plays without an ad.
                interstitialAdsEnabled = false;
                AdRequest adRequest = PlayerUtils.createAdRequest(MainPlayer.this);
                interstitialAd.loadAd(adRequest);
                playItem(currentIndex);
            }
        } else {
            playItem(currentIndex);
        }
        // The counter goes down on every call that gets past the first check, so it drops below
        // zero between ads. Any value at or below zero allows the next ad.
        adCounter--;
    }

    private void playItem(int position)
    {
        // The player is stopped before the bounds check, so an invalid position leaves nothing
        // playing and shows only the not-found toast.
        digitBuffer = "";
        player.a(false);
        player.b();

        // The bound uses the adapter's filtered count, which is why currentIndex must refer to the
        // filtered view.
        if (mediaAdapter.getCount() <= position || position < 0) {
            Toast.makeText(this, getString(R.string.player_media_Notfound), Toast.LENGTH_SHORT).show();
            return;
        }

        // The fields are copied from the adapter entry before resolving. Favorites, popup hand-off
        // and retries then see the new item even before its link resolves.
        mediaListView.setSelection(position);
        mediaNo = mediaAdapter.getItem(position).getMediaNo();
        mediaName = mediaAdapter.getItem(position).getName();
        mediaUrl = mediaAdapter.getItem(position).getUrl();
        mediaType = mediaAdapter.getItem(position).getType();
        playerControl = mediaAdapter.getItem(position).getPlayerControl();
        headers = mediaAdapter.getItem(position).getHeaders();
        userAgent = mediaAdapter.getItem(position).getUserAgent();
        String playerType = mediaAdapter.getItem(position).getPlayer();
        String catchupDay = mediaAdapter.getItem(position).getCatchupDay();
        String catchupDuration = mediaAdapter.getItem(position).getCatchupDuration();
        String catchupDate = mediaAdapter.getItem(position).getCatchupDate();
        String catchupSource = mediaAdapter.getItem(position).getCatchupSource();

        if (favorites.contains(mediaNo)) {
            favoriteButton.setImageResource(R.drawable.ic_favorite_black_24dp);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }

        Toast.makeText(this, mediaName + " " + getString(R.string.main_Opening), Toast.LENGTH_SHORT).show();
        Toast.makeText(this, getString(R.string.main_PleaseWait), Toast.LENGTH_SHORT).show();

        // When offline, nothing plays after the toasts and the player stays stopped.
        if (AppUtils.isOnline(this)) {
            progressBar.setVisibility(View.VISIBLE);
            new LinkResolver().resolve(this, mediaNo, mediaName, mediaUrl, mediaType,
                    playerType, playerControl, catchupDay, catchupDuration, catchupDate, catchupSource,
                    headers, userAgent, msg -> {
                        // The resolver reports back through a message. A URL containing "/hls/" is
                        // forced to type "m3u8" whatever type the resolver gave.
                        String mediaUrl = msg.getData().getString("MediaUrl");
                        String mediaType;
                        if (mediaUrl != null && mediaUrl.contains("/hls/")) {
                            mediaType = "m3u8";
                        } else {
                            mediaType = msg.getData().getString("MediaType");
                        }
                        // These locals shadow the fields, so the resolved headers and user agent
                        // are used for this play call only. The stored headers and userAgent keep
                        // the adapter's values.
                        String headers = msg.getData().getString("Headers");
                        String userAgent = msg.getData().getString("UserAgent");
                        if (player != null) {
                            player.a(false);
                            player.b();
                            // Only the URL and type fields are overwritten with resolved values.
                            // Failure retries and menuPopup then reuse the resolved URL.
                            this.mediaUrl = mediaUrl;
                            this.mediaType = mediaType;
                            PlayerUtils.play(this, player, mediaUrl, mediaType, headers, userAgent, "true");
                        }
                        return false;
                    });
        }
    }

    /**
     * Only the fullscreen and hide-navigation bits are changed, and any other bits gathered in
     * systemUiFlags are kept. Below Jelly Bean the call does nothing.
     */
    private void setFullscreen(boolean flag)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (flag) {
                systemUiFlags |= (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                systemUiFlags &= ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            playerView.setSystemUiVisibility(systemUiFlags);
        }
    }

    /**
     * Passes the index from menuScreenMode or onConfigurationChanged straight to setResizeMode.
     */
    private void setScreenMode(int mode)
    {
        playerView.setResizeMode(mode);
    }

    private void showFooter()
    {
        // An entry with an empty logo string clears the image, so a previous item's logo is not
        // left showing.
        if (!mediaAdapter.getItem(currentIndex).getLogo().equals("")) {
            e.c.a.b.c_2.b options = new e.c.a.b.c_2.b();
            options.c(R.drawable.ic_launcher);
            options.a(R.drawable.ic_launcher);
            options.b(R.drawable.ic_launcher);
            options.a(true);
            options.b(true);
            options.c(true);
            e.c.a.b.c_2 imgoptions = options.a();
            d_2.b().a(mediaAdapter.getItem(currentIndex).getLogo(), footerLogo, imgoptions);
        } else {
            footerLogo.setImageDrawable(null);
        }
        // Shows the filtered position and the name. For example, index 12 named "News" gives "12 -
        // News".
        footerNameView.setText(String.format(Locale.getDefault(), "%d - %s", currentIndex, mediaAdapter.getItem(currentIndex).getName()));
        footerDescView.setText(mediaAdapter.getItem(currentIndex).getDescription());
        footerLayout.setVisibility(View.VISIBLE);

        // Each call cancels the earlier task, so quick arrow presses or digits only move the
        // preview. Auto-play fires 1.5 seconds after the last input.
        if (hideFooterTask != null) {
            uiHandler.removeCallbacks(hideFooterTask);
        }
        // When the task runs, it hides the footer and plays currentIndex through playWithAds, so
        // browsing with arrows or digits ends in playback unless hideFooter cancels it first.
        hideFooterTask = () -> uiHandler.post(() -> {
            footerLayout.setVisibility(View.INVISIBLE);
            playWithAds();
        });
        uiHandler.postDelayed(hideFooterTask, 1500);
    }

    private void hideFooter()
    {
        // Cancelling the task here is what aborts a browse. ControlButton, the back key, onPause
        // and the filter changes all rely on it.
        digitBuffer = "";
        footerLayout.setVisibility(View.INVISIBLE);
        if (hideFooterTask != null) {
            uiHandler.removeCallbacks(hideFooterTask);
        }
    }

    /**
     * Digits add up into one number. With 50 items, pressing 1 previews index 1, then 2 previews
     * 12, then 3 gives 123, which is out of range, so the buffer resets and the footer closes. The
     * catch covers a buffer too long to parse as an int.
     */
    private void searchByDigits(String digit)
    {
        if (mediaAdapter.getCount() > 0) {
            digitBuffer += digit;
            try {
                currentIndex = Integer.parseInt(digitBuffer);
                if (currentIndex < mediaAdapter.getCount()) {
                    showFooter();
                } else {
                    digitBuffer = "";
                    currentIndex = 0;
                    Toast.makeText(MainPlayer.this, getString(R.string.player_media_Notfound), Toast.LENGTH_SHORT).show();
                    hideFooter();
                }
            } catch (Exception ex) {
                digitBuffer = "";
                currentIndex = 0;
                Toast.makeText(MainPlayer.this, getString(R.string.player_media_Notfound), Toast.LENGTH_SHORT).show();
                hideFooter();
            }
        } else {
            Toast.makeText(MainPlayer.this, getString(R.string.player_media_Notfound), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadAds()
    {
        // The banner loads at start only in portrait. In landscape it waits for panels to open or
        // for a rotation to portrait.
        if (isPortrait()) loadBannerAd();
        loadInterstitialAd();
    }

    /**
     * Creates a new AdView on every call. Callers only call it when bannerAd or adContainer is
     * null, or after tearing the old view down.
     */
    private void loadBannerAd()
    {
        if (bannerAdsEnabled) {
            adContainer = findViewById(R.id.adMobView);
            bannerAd = new AdView(this);
            bannerAd.setAdSize(AdSize.m);
            bannerAd.setAdUnitId(bannerUnitId);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed load schedules one reload after 60 seconds on a fresh handler. The
                    // handler is kept in adHandler so destroy and rotation can cancel the reload.
                    adHandler = new Handler();
                    adHandler.postDelayed(() -> {
                        if (bannerAd != null) {
                            AdRequest adRequest = PlayerUtils.createAdRequest(MainPlayer.this);
                            bannerAd.loadAd(adRequest);
                        }
                    }, 60000);
                }

                @Override
                public void d() {
                    super.d();
                    // The container is revealed only from the listener's d() callback, not when
                    // the view is added.
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
            adContainer.addView(bannerAd);
            AdRequest adRequest = PlayerUtils.createAdRequest(this);
            bannerAd.loadAd(adRequest);
        }
    }

    private void loadInterstitialAd()
    {
        // A new instance is made each time. The flag is lowered before the load, and the
        // listener's d() and failure callbacks raise it, so playWithAds skips ads while a load is
        // pending.
        if (interstitialAdsEnabled) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(interstitialUnitId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void a() {
                    // The a() callback lowers the flag, starts the next load and plays
                    // currentIndex. This is where playback resumes after playWithAds takes the ad
                    // path.
                    if (interstitialAd != null) {
                        interstitialAdsEnabled = false;
                        AdRequest adRequest = PlayerUtils.createAdRequest(MainPlayer.this);
                        interstitialAd.loadAd(adRequest);
                        playItem(currentIndex);
                    }
                }

                @Override
                public void onAdFailedToLoad(int e) {
                    interstitialAdsEnabled = true;
                }

                @Override
                public void d() {
                    interstitialAdsEnabled = true;
                }
            });
            interstitialAdsEnabled = false;
            AdRequest adRequest = PlayerUtils.createAdRequest(this);
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Keeps only entries whose player value is one of these seven names. A null player is not in
     * the list, so that entry is removed too.
     */
    private void filterPlayers()
    {
        List<String> players = new ArrayList<>();
        players.add("defaultplayer");
        players.add("mainplayer");
        players.add("mediaplayer");
        players.add("vitamioplayer");
        players.add("backgroundplayer");
        players.add("defaultserviceplayer");
        players.add("vitamioserviceplayer");

        for (int i = 0; i < playerEntries.size(); i++) {
            if (!players.contains(playerEntries.get(i).getPlayer())) {
                // After a removal the next entry shifts into index i, so i-- makes the loop check
                // it. For example, removing index 2 of [ok, ok, x, x, ok] checks the second x at
                // index 2 again.
                playerEntries.remove(i);
                i--;
            } else if (playerEntries.get(i).getMediaNo().equals(mediaNo)) {
                // The starting item's index in the trimmed list becomes the current index. The
                // adapter is unfiltered at this point, so the index also fits the adapter.
                currentIndex = i;
                mediaListView.setSelection(i);
            }
        }
    }

    /**
     * Toggles between favorites only and the previous view. Leaving favorites restores the
     * category name saved in the button's tag by CategoryButton, and reapplies that category, or
     * the all filter for "0".
     */
    public void FavoriteButton(View view)
    {
        if (favoritesOnly) {
            categoryButton.setText(categoryButton.getTag().toString());
            favoritesOnly = false;
            categoryFiltered = true;
            mediaAdapter.resetFilter();
            if (!selectedCategory.equals("0")) {
                mediaAdapter.getCategoryFilter().filter(selectedCategory);
            } else {
                mediaAdapter.getAllFilter().filter("");
            }
        } else {
            categoryButton.setText(getString(R.string.player_media_Favorites));
            favoritesOnly = true;
            categoryFiltered = false;
            mediaAdapter.resetFilter();
            mediaAdapter.getFavoriteFilter().filter("1");
        }
        // After a filter change the list returns to the top, any preview is cancelled, and
        // currentIndex becomes -1 because old positions no longer match.
        mediaListView.setSelectionAfterHeaderView();
        hideFooter();
        currentIndex = -1;
    }

    public void CategoryButton(View view)
    {
        List<String> categoryNames = new ArrayList<>();
        List<Category> listed = new ArrayList<>();
        // Categories whose id is in Main.hiddenCategoryIds are left out. listed runs parallel to
        // categoryNames, so the dialog's index picks the right Category.
        for (int i = 0; i < categories.size(); i++) {
            if (!Main.hiddenCategoryIds.contains(categories.get(i).getId())) {
                categoryNames.add(categories.get(i).getName());
                listed.add(categories.get(i));
            }
        }
        CharSequence[] categoryArray = categoryNames.toArray(new CharSequence[categoryNames.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.b(getString(R.string.action_Category));
        builder.setItems(categoryArray, (dialog, i) -> {
            favoritesOnly = false;
            categoryFiltered = false;
            mediaAdapter.resetFilter();
            selectedCategory = listed.get(i).getId();
            categoryButton.setTag(listed.get(i).getName());
            categoryButton.setText(listed.get(i).getName());
            // Id "0" shows every entry through the all filter, and categoryFiltered stays false
            // for it.
            if (!selectedCategory.equals("0")) {
                categoryFiltered = true;
                mediaAdapter.getCategoryFilter().filter(selectedCategory);
            } else {
                mediaAdapter.getAllFilter().filter("");
            }
            mediaListView.setSelectionAfterHeaderView();
            hideFooter();
            currentIndex = -1;
        });
        builder.a().show();
    }

    /**
     * Checks in order. A visible footer means the press cancels the preview. Otherwise, when J()
     * is true, the player gets a(false). From state 1 or 4 it replays currentIndex through
     * playWithAds, clamping -1 or an out-of-range index to 0. Any other case gets a(true).
     */
    public void ControlButton(View view)
    {
        if (footerLayout.getVisibility() == View.VISIBLE) {
            hideFooter();
            Toast.makeText(MainPlayer.this, getString(R.string.player_media_Cancel), Toast.LENGTH_SHORT).show();
        } else if (player.J()) {
            player.a(false);
        } else if (player.getPlaybackState() == 1 || player.getPlaybackState() == 4) {
            if (mediaAdapter.getCount() > 0) {
                if (currentIndex < 0 || currentIndex >= mediaAdapter.getCount()) currentIndex = 0;
                playWithAds();
            }
        } else {
            player.a(true);
        }
    }

    public void LeftButton(View view)
    {
        // Wraps around. With 10 items, index 0 goes to 9, and RightButton takes 9 back to 0. Both
        // only preview through showFooter, and playback follows 1.5 seconds later.
        if (mediaAdapter.getCount() > 0) {
            if (currentIndex > 0) {
                currentIndex = currentIndex - 1;
            } else {
                currentIndex = mediaAdapter.getCount() - 1;
            }
            showFooter();
        } else {
            Toast.makeText(MainPlayer.this, getString(R.string.player_media_Notfound), Toast.LENGTH_SHORT).show();
        }
    }

    public void RightButton(View view)
    {
        if (mediaAdapter.getCount() > 0) {
            if (currentIndex < mediaAdapter.getCount() - 1) {
                currentIndex = currentIndex + 1;
            } else {
                currentIndex = 0;
            }
            showFooter();
        } else {
            Toast.makeText(MainPlayer.this, getString(R.string.player_media_Notfound), Toast.LENGTH_SHORT).show();
        }
    }

    public void VolDownButton(View view)
    {
        // The current volume is read again so that changes made by hardware keys are respected.
        // Clearing muted means the next mute press silences instead of restoring.
        if (audioManager != null) {
            muted = false;
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            targetVolume = savedVolume - 1;
            if (targetVolume < 0) targetVolume = 0;
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_SHOW_UI);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void VolUpButton(View view)
    {
        if (audioManager != null) {
            muted = false;
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            targetVolume = savedVolume + 1;
            if (targetVolume > maxVolume) targetVolume = maxVolume;
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_SHOW_UI);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The overlay panels are hidden and the built-in controller turned on. When the controller
     * later hides, its visibility listener brings the panels back and turns it off again.
     */
    public void menuControlBar(View view)
    {
        leftLayout.setVisibility(View.INVISIBLE);
        rightLayout.setVisibility(View.INVISIBLE);
        topMenuLayout.setVisibility(View.INVISIBLE);
        subMenuLayout.setVisibility(View.INVISIBLE);
        if (playerView != null) {
            playerView.setUseController(true);
            playerView.b();
        }
    }

    public void menuExit(View view)
    {
        // A second press within 2 seconds kills the whole process. A single press only arms the
        // window and shows a hint.
        if (exitPending) android.os.Process.killProcess(android.os.Process.myPid());
        else {
            exitPending = true;
            Toast.makeText(this, R.string.main_exit_Message, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> exitPending = false, 2000);
        }
    }

    public void menuFavorite(View view)
    {
        // Acts on mediaNo, the item playing or last selected, not the footer preview.
        if (!favorites.contains(mediaNo)) {
            favoriteButton.setImageResource(R.drawable.ic_favorite_black_24dp);
            favorites.add(mediaNo);
            Toast.makeText(this, getString(R.string.main_favorite_Added), Toast.LENGTH_SHORT).show();
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
            // Removes every copy of the number, stepping i back after each removal so adjacent
            // duplicates are not skipped.
            for (int i = 0; i < favorites.size(); i++) {
                if (mediaNo.equals(favorites.get(i))) {
                    favorites.remove(i);
                    i--;
                }
            }
            Toast.makeText(this, getString(R.string.main_favorite_Removed), Toast.LENGTH_SHORT).show();
        }

        // The whole list is rewritten as a JSON array string and saved with apply, which writes in
        // the background.
        JSONArray jsonArray = new JSONArray(favorites);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Favorites", jsonArray.toString());
        editor.apply();

        mediaAdapter.setFavorites(favorites);
        mediaAdapter.resetFilter();
        // A chosen category takes priority over the favorites-only view, and the all filter is the
        // fallback. The result is that the visible list reflects the new favorite state.
        if (categoryFiltered && selectedCategory != null && !selectedCategory.equals("0")) {
            mediaAdapter.getCategoryFilter().filter(selectedCategory);
        } else if (favoritesOnly) {
            mediaAdapter.getFavoriteFilter().filter("1");
        } else {
            mediaAdapter.getAllFilter().filter("");
        }
    }

    /**
     * Unmuting restores targetVolume, which is the last value set by these handlers or the volume
     * read in onCreate, not necessarily the level at the moment of muting.
     */
    public void menuMute(View view)
    {
        if (audioManager != null) {
            if (muted) {
                muted = false;
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_SHOW_UI);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                muted = true;
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void menuScreenMode(View view)
    {
        // Disabled until the first ready state. The index steps 1, 2, 3, 4, then wraps to 0, and
        // each label comes from the matching string resource, with index 2 and 4 both using the
        // zoom label.
        if (screenModeEnabled) {
            screenModeIndex++;
            if (screenModeIndex >= 5) screenModeIndex = 0;
            int labelId;
            switch (screenModeIndex) {
                case 1:
                    labelId = R.string.screenmode_Scale;
                    break;
                case 2:
                    labelId = R.string.screenmode_Zoom;
                    break;
                case 3:
                    labelId = R.string.screenmode_Stretch;
                    break;
                case 4:
                    labelId = R.string.screenmode_Zoom;
                    break;
                default:
                    labelId = R.string.screenmode_Origin;
                    break;
            }
            Toast.makeText(MainPlayer.this, getString(labelId), Toast.LENGTH_SHORT).show();
            setScreenMode(screenModeIndex);
        }
    }

    public void menuSleepMode(View view)
    {
        SleepTimer.show(this, darkTheme);
    }

    /**
     * The player is stopped and any running popup service stopped. The 500 ms delay gives the
     * service time to end before isServiceRunning is checked.
     */
    public void menuPopup(View view)
    {
        player.a(false);
        player.b();
        stopService(new Intent(this, PopupPlayer.class));

        new Handler().postDelayed(() -> {
            if (!AppUtils.isServiceRunning(MainPlayer.this, PopupPlayer.class)) {
                boolean canPopup = true;

                // On Android M and later, missing overlay permission shows a dialog whose OK opens
                // the system settings for this package, and the popup is not started.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MainPlayer.this)) {
                    canPopup = false;

                    final Intent permIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    DialogInterface.OnClickListener dialogClick = (dialog, button) -> {
                        try {
                            startActivity(permIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    AppUtils.showDialog(MainPlayer.this, getString(R.string.standoutplayer_Permission_Title),
                            getString(R.string.standoutplayer_Permission_Message), getString(android.R.string.ok), dialogClick, getString(android.R.string.cancel), null);
                }

                if (canPopup) {
                    Toast.makeText(MainPlayer.this, getString(R.string.standoutplayer_ToastMessage), Toast.LENGTH_LONG).show();
                    // commit writes synchronously, so the hand-off values are stored before the
                    // service starts. If commit fails, nothing starts and the activity stays open.
                    SharedPreferences.Editor editor = getSharedPreferences("DB", Context.MODE_PRIVATE).edit();
                    editor.putString("PopupPlayer_MediaNo", mediaNo);
                    editor.putString("PopupPlayer_MediaName", mediaName);
                    editor.putString("PopupPlayer_MediaUrl", mediaUrl);
                    editor.putString("PopupPlayer_MediaType", mediaType);
                    editor.putString("PopupPlayer_PlayerControl", playerControl);
                    editor.putString("PopupPlayer_Headers", headers);
                    editor.putString("PopupPlayer_UserAgent", userAgent);
                    if (editor.commit()) {
                        PlayerUtils.startService(MainPlayer.this, new Intent(MainPlayer.this, PopupPlayer.class));
                        finish();
                    }
                }
            }
        }, 500);
    }

    /**
     * Either side panel being visible counts as shown. Most visibility decisions, back-key
     * handling and onScroll depend on this.
     */
    private boolean isControlsShown()
    {
        return rightLayout.getVisibility() == View.VISIBLE || leftLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isPortrait()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void hideControls()
    {
        if (!isPortrait()) setFullscreen(true);
        leftLayout.setVisibility(View.INVISIBLE);
        rightLayout.setVisibility(View.INVISIBLE);
        topMenuLayout.setVisibility(View.INVISIBLE);
        subMenuLayout.setVisibility(View.INVISIBLE);
        // The banner is hidden only in landscape. In portrait it stays visible under the content.
        if (adContainer != null && !isPortrait()) adContainer.setVisibility(View.GONE);
    }

    private void showControls()
    {
        setFullscreen(false);
        leftLayout.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
        topMenuLayout.setVisibility(View.VISIBLE);
        subMenuLayout.setVisibility(View.VISIBLE);
        // An existing banner is only revealed again. A new one is built when none exists and
        // banners are enabled.
        if (adContainer != null && bannerAd != null) adContainer.setVisibility(View.VISIBLE);
        else if (bannerAdsEnabled) loadBannerAd();
    }

    private void toggleControls()
    {
        if (isControlsShown()) hideControls();
        else showControls();
    }

    /**
     * Reacts only when the reported state differs from lastCallState. Ringing calls a(false) and
     * shows the paused toast only if J() is true, off-hook always calls a(false), and idle calls
     * a(true) unless the activity is in the background. Any exception is logged and ignored.
     */
    BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String state = bundle.getString(TelephonyManager.EXTRA_STATE);
                    if (state != null && !state.equals(lastCallState)) {
                        lastCallState = state;
                        if (player != null) {
                            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                                if (player.J()) {
                                    player.a(false);
                                    Toast.makeText(context, context.getString(R.string.player_Paused), Toast.LENGTH_LONG).show();
                                }
                            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                                player.a(false);
                            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                                if (!inBackground) player.a(true);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Up and channel up move to the next item and down to the previous, through the footer
        // preview. The left and right arrow keys change the volume rather than the item.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP: {
                RightButton(null);
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN: {
                LeftButton(null);
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_VOLUME_UP: {
                VolUpButton(null);
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                VolDownButton(null);
                return true;
            }
            case KeyEvent.KEYCODE_MUTE: {
                menuMute(null);
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                ControlButton(null);
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_PLAY: {
                player.a(true);
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                player.a(false);
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_STOP: {
                player.a(false);
                player.b();
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_NEXT: {
                RightButton(null);
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                LeftButton(null);
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_REWIND: {
                // Rewind moves 10,000 ms back from U() and clamps at 0. Fast forward is ignored
                // when the target would not be below w().
                long timeTo = player.U() - 10000;
                if (timeTo > 0) player.a(timeTo);
                else player.a(0L);
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                long timeTo = player.U() + 10000;
                if (timeTo < player.w()) player.a(timeTo);
                return true;
            }
            case KeyEvent.KEYCODE_POWER: {
                menuExit(null);
                return true;
            }
            case KeyEvent.KEYCODE_BACK: {
                // Back is taken in stages: first the footer preview is closed, then the panels. A
                // null event, as from a direct call, also just hides them. Otherwise the key falls
                // through to the default handling.
                if (footerLayout.getVisibility() == View.VISIBLE) {
                    hideFooter();
                    Toast.makeText(MainPlayer.this, getString(R.string.player_media_Cancel), Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (isControlsShown()) {
                    hideControls();
                    return true;
                }
                if (event == null) {
                    hideControls();
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_MENU: {
                // The dialog appears only when both side panels are visible, and the menu key
                // otherwise reveals them. Item positions 0, 1 and 2 map to menuFavorite,
                // FavoriteButton and CategoryButton in that fixed order.
                if (leftLayout.getVisibility() == View.VISIBLE && rightLayout.getVisibility() == View.VISIBLE) {
                    List<String> menuList = new ArrayList<>();
                    if (!favorites.contains(mediaNo)) {
                        menuList.add(getString(R.string.player_menu_FavoriteAdd));
                    } else {
                        menuList.add(getString(R.string.player_menu_FavoriteRemove));
                    }
                    menuList.add(getString(R.string.player_menu_Favorite));
                    menuList.add(getString(R.string.player_menu_Category));
                    CharSequence[] menuItems = menuList.toArray(new CharSequence[menuList.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.b(getString(R.string.player_menu_Title));
                    builder.setItems(menuItems, (dialog, which) -> {
                        switch (which) {
                            case 0:
                                menuFavorite(null);
                                break;
                            case 1:
                                FavoriteButton(null);
                                break;
                            case 2:
                                CategoryButton(null);
                                break;
                        }
                    });
                    builder.c();
                } else {
                    showControls();
                }
                return true;
            }
            // Each digit key adds its digit to the number entry handled by searchByDigits.
            case KeyEvent.KEYCODE_1: {
                searchByDigits("1");
                return true;
            }
            case KeyEvent.KEYCODE_2: {
                searchByDigits("2");
                return true;
            }
            case KeyEvent.KEYCODE_3: {
                searchByDigits("3");
                return true;
            }
            case KeyEvent.KEYCODE_4: {
                searchByDigits("4");
                return true;
            }
            case KeyEvent.KEYCODE_5: {
                searchByDigits("5");
                return true;
            }
            case KeyEvent.KEYCODE_6: {
                searchByDigits("6");
                return true;
            }
            case KeyEvent.KEYCODE_7: {
                searchByDigits("7");
                return true;
            }
            case KeyEvent.KEYCODE_8: {
                searchByDigits("8");
                return true;
            }
            case KeyEvent.KEYCODE_9: {
                searchByDigits("9");
                return true;
            }
            case KeyEvent.KEYCODE_0: {
                searchByDigits("0");
                return true;
            }
            // These three key codes call the screen-mode, favorite-toggle and favorites-view
            // handlers directly, and the last also opens the panels.
            case 1001: {
                menuScreenMode(null);
                return true;
            }
            case 1002: {
                menuFavorite(null);
                return true;
            }
            case 1003: {
                FavoriteButton(null);
                showControls();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onSwipeUp()
    {
        // Nothing
    }

    private void onSwipeDown()
    {
        // Nothing
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
    {
        try {
            // A horizontal swipe needs more than 100 px of travel and a speed above 100. Rightward
            // calls togglePanelRight and leftward togglePanelLeft. Vertical swipes reach empty
            // handlers. Once both events exist the method returns true, even below the thresholds.
            if (event1 == null || event2 == null)
                return false;
            float diffY = event2.getY() - event1.getY();
            float diffX = event2.getX() - event1.getX();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                    if (diffX > 0) {
                        togglePanelRight();
                    } else {
                        togglePanelLeft();
                    }
                }
            } else {
                if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With the left panel visible and the right one not invisible, only the left panel hides. With
     * the left visible and the right invisible, everything hides. Otherwise the right panel and
     * both menus open along with the banner.
     */
    private void togglePanelLeft()
    {
        if (leftLayout.getVisibility() == View.VISIBLE && rightLayout.getVisibility() != View.INVISIBLE) {
            leftLayout.setVisibility(View.INVISIBLE);
        } else if (leftLayout.getVisibility() == View.VISIBLE && rightLayout.getVisibility() == View.INVISIBLE) {
            hideControls();
        } else {
            rightLayout.setVisibility(View.VISIBLE);
            subMenuLayout.setVisibility(View.VISIBLE);
            topMenuLayout.setVisibility(View.VISIBLE);
            if (adContainer != null && bannerAd != null) adContainer.setVisibility(View.VISIBLE);
            else if (bannerAdsEnabled) loadBannerAd();
        }
    }

    /**
     * Mirrors togglePanelLeft. With both panels up, only the right panel and menus hide. With the
     * right up and the left invisible, everything hides. Otherwise the left panel opens along with
     * the banner.
     */
    private void togglePanelRight()
    {
        if (rightLayout.getVisibility() == View.VISIBLE && leftLayout.getVisibility() != View.INVISIBLE) {
            rightLayout.setVisibility(View.INVISIBLE);
            subMenuLayout.setVisibility(View.INVISIBLE);
            topMenuLayout.setVisibility(View.INVISIBLE);
        } else if (rightLayout.getVisibility() == View.VISIBLE && leftLayout.getVisibility() == View.INVISIBLE) {
            hideControls();
        } else {
            leftLayout.setVisibility(View.VISIBLE);
            if (adContainer != null && bannerAd != null) adContainer.setVisibility(View.VISIBLE);
            else if (bannerAdsEnabled) loadBannerAd();
        }
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY)
    {
        try {
            // Scrolls are ignored while panels are open or when they start in the top twentieth of
            // the screen, which keeps the status bar area free.
            if (event1 == null || event2 == null || isControlsShown())
                return false;

            // One step needs a drag of heightPixels / 20, for example 96 px on a 1920-px-tall
            // screen. The starting x picks the action: the left third sets brightness, the middle
            // third changes item, and the right third sets volume.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenHeight = Math.round(dm.heightPixels / 20f);
            int screenWidth = dm.widthPixels / 3;

            if (event1.getRawY() < screenHeight)
                return false;
            // Distance is measured from touchDownY, and each completed step moves touchDownY to
            // the finger. A 200-px upward drag on that screen therefore gives two +10 brightness
            // steps.
            float scrollY = touchDownY - event2.getRawY();
            // Only scrolls that are more vertical than horizontal are handled and return true.
            // Other scrolls return false.
            if (Math.abs(event1.getRawY() - event2.getRawY()) > Math.abs(event1.getRawX() - event2.getRawX())) {
                if (event1.getRawY() - event2.getRawY() > 0) {
                    if (scrollY > screenHeight) {
                        touchDownY = event2.getRawY();
                        if (event1.getRawX() < screenWidth) {
                            brightness += 10f;
                            if (brightness > 100) {
                                brightness = 100;
                            }
                            statusBar.setText(getString(R.string.player_Brightness, String.valueOf(brightness)));
                            // 100 percent becomes a screenBrightness of 1.0. The status bar shows
                            // the percentage.
                            windowParams.screenBrightness = brightness / 100;
                            getWindow().setAttributes(windowParams);
                        } else if (event1.getRawX() < screenWidth * 2) {
                            RightButton(null);
                        } else {
                            if (audioManager != null) {
                                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                targetVolume = savedVolume + 1;
                                if (targetVolume > maxVolume) targetVolume = maxVolume;
                                try {
                                    // The volume is set with flag 0, so no system volume panel
                                    // appears, and the status bar shows the new level instead.
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                statusBar.setText(getString(R.string.player_Volume, String.valueOf(targetVolume)));
                            }
                        }
                    }
                } else {
                    if (scrollY * -1 > screenHeight) {
                        touchDownY = event2.getRawY();
                        if (event1.getRawX() < screenWidth) {
                            brightness -= 10f;
                            // Brightness stops at 10 percent (0.1 on the window), while the label
                            // shows 0.0 at that floor.
                            if (brightness < 10) {
                                brightness = 10;
                                statusBar.setText(getString(R.string.player_Brightness, String.valueOf(0.0)));
                            } else {
                                statusBar.setText(getString(R.string.player_Brightness, String.valueOf(brightness)));
                            }
                            windowParams.screenBrightness = brightness / 100;
                            getWindow().setAttributes(windowParams);
                        } else if (event1.getRawX() < screenWidth * 2) {
                            LeftButton(null);
                        } else {
                            if (audioManager != null) {
                                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                targetVolume = savedVolume - 1;
                                if (targetVolume < 0) targetVolume = 0;
                                try {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                statusBar.setText(getString(R.string.player_Volume, String.valueOf(targetVolume)));
                            }
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event)
    {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event)
    {
        // Double tap is the only touch gesture that opens or closes all panels together.
        toggleControls();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event)
    {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event)
    {
        // Records the start point that onScroll measures steps from. Returning true keeps the rest
        // of the gesture coming.
        touchDownY = event.getRawY();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event)
    {
        // Nothing
    }

    @Override
    public void onLongPress(MotionEvent event)
    {
        // Nothing
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every event goes to gestureHelper first. The status bar is shown while a finger is down,
        // then hidden and cleared on lift so that scroll readouts stay visible only during a drag.
        gestureHelper.a(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                statusBar.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                statusBar.setVisibility(View.INVISIBLE);
                statusBar.setText("");
                break;
        }
        return super.onTouchEvent(event);
    }
}
