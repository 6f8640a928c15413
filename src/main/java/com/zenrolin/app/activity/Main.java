/*
 * Launcher activity that downloads playlist.json from the server address on a background thread
 * and builds the category and media lists. Back on the main thread it stores them in static fields
 * for the player screens, starts MainPlayer with the first item's fields as extras, and finishes
 * itself. Any failure to fetch or parse shows a load-failed toast and leaves this activity open.
 */
package com.zenrolin.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zenrolin.app.R;
import com.zenrolin.app.playertype.MainPlayer;

import app.core.common.data.Category;
import app.core.common.data.MediaItem;
import app.core.common.util.StatsReporter;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher: loads the list from the app's server and opens MainPlayer on its first item.
 */
public class Main extends Activity
{
    /**
     * Shared with other screens through these static fields; open replaces the lists whole rather
     * than updating them in place.
     */
    public static List<MediaItem> mediaList = new ArrayList<>();
    public static List<Category> categoryList = new ArrayList<>();
    public static List<String> hiddenCategoryIds = new ArrayList<>();
    /** Seconds since the epoch before which no interstitial shows. */
    public static long nextInterstitialTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String playlistUrl = StatsReporter.serverUrl(this) + "playlist.json";
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                JSONObject playlist;
                // Reads the whole body as UTF-8 before parsing; try-with-resources closes the
                // stream even when parsing fails.
                try (InputStream in = new URL(playlistUrl).openStream()) {
                    playlist = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                List<Category> categories = new ArrayList<>();
                categories.add(new Category("0", getString(R.string.category_All)));
                JSONArray categoryArray = playlist.optJSONArray("Categories");
                // Categories is optional: a missing array leaves only "All".
                for (int i = 0; categoryArray != null && i < categoryArray.length(); i++) {
                    JSONObject category = categoryArray.getJSONObject(i);
                    categories.add(new Category(category.optString("Id"), category.optString("Name")));
                }
                List<MediaItem> media = new ArrayList<>();
                // Media is required: getJSONArray throws when it is missing, which lands in the
                // catch and shows the failure toast.
                JSONArray mediaArray = playlist.getJSONArray("Media");
                for (int i = 0; i < mediaArray.length(); i++) {
                    media.add(new MediaItem(mediaArray.getJSONObject(i)));
                }
                // The lists are built fully on the worker thread and handed over only on the main
                // thread, so other screens never see a half-filled list.
                handler.post(() -> open(categories, media));
            } catch (Exception e) {
                Log.w("Main", "Loading " + playlistUrl + " failed", e);
                handler.post(() -> Toast.makeText(this, getString(R.string.main_LoadFailed), Toast.LENGTH_LONG).show());
            }
        }).start();
    }

    private void open(List<Category> categories, List<MediaItem> media)
    {
        categoryList = categories;
        mediaList = media;
        // The lists are stored before this check, so an empty playlist still replaces older ones.
        if (media.isEmpty()) {
            Toast.makeText(this, getString(R.string.main_LoadFailed), Toast.LENGTH_LONG).show();
            return;
        }
        MediaItem first = media.get(0);
        // Only these seven fields travel as extras; no catch-up fields and no category id are
        // passed.
        Intent intent = new Intent(this, MainPlayer.class);
        intent.putExtra("MediaNo", first.getMediaNo());
        intent.putExtra("MediaName", first.getName());
        intent.putExtra("MediaUrl", first.getUrl());
        intent.putExtra("MediaType", first.getType());
        intent.putExtra("PlayerControl", first.getPlayerControl());
        intent.putExtra("Headers", first.getHeaders());
        intent.putExtra("UserAgent", first.getUserAgent());
        startActivity(intent);
        // Finishing takes the launcher off the back stack, so Back in the player does not return
        // here.
        finish();
    }
}
